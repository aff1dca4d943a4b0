/*
 * Binder stub that forwards each remote call to the SourceAccessService it was built with,
 * wrapping raw binder references in SourceEngineAccess and SourcePublisher. Failures go back to
 * the caller through the CFExceptionContainer argument, not as thrown exceptions. init,
 * ActivateContext, DeactivateContext and UpdateContext are synchronized, so those calls reach the
 * service one at a time.
 */
package com.intel.context.service;

import android.os.IBinder;

/**
 * Binder that implements {@link ISourceAccess}, and implements the methods through 
 * with the CAC communicates directly to a Context Source.
 * 
 */
public class SourceAccess extends ISourceAccess.Stub{
	
	private SourceAccessService service;
	
	public SourceAccess(SourceAccessService service){
	  this.service = service;
	}

	@Override
	public synchronized void init(ISourceEngineAccessBinder EngineRef) {
		if (EngineRef != null) {
			service.init(new SourceEngineAccess(EngineRef));
		}
	}

	@Override
	public synchronized boolean ActivateContext(SubscriptionTuplet subscription,
			DataSetIdent recInfo, ISourcePublisherBinder subscriber,
			CFExceptionContainer CFExc) {
		// On success the container still holds this default CFException; a thrown CFException
		// replaces it.
		CFExc.setE(new CFException());
		try {
			return (service.activateContext(subscription, recInfo, new SourcePublisher(subscriber)));
		} catch (CFException e) {
			CFExc.setE(e);
			return false;
		}
	}

	@Override
	public synchronized boolean DeactivateContext(DataSetIdent recInfo,
			CFExceptionContainer CFExc) {
		try {
			return (service.deactivateContext(recInfo));
		} catch (CFException e) {
			CFExc.setE(e);
		}
		return false;
	}

	@Override
	public synchronized void UpdateContext() {
		service.updateContext();
	}
	
	@Override
	public boolean FinalizeSource() {
		return this.service.FinalizeSource();
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
	
}
