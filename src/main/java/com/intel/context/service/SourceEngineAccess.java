/*
 * Client-side wrapper around the engine binder that a Context Source receives in init, used to
 * register and deregister identifiers and to report them online or offline. The two register calls
 * turn a RemoteException into a fatal framework CFException and rethrow any exception the remote
 * side put in the container. The two notify calls only print a RemoteException.
 */
package com.intel.context.service;

import android.os.RemoteException;

/**
 * Class that implements the methods that a Context Source can use to make requests to CAC.
 */
public class SourceEngineAccess {
	
	private ISourceEngineAccessBinder binder;
	
	/**
	 * Package-private; SourceAccess.init builds it from the binder it receives.
	 */
	SourceEngineAccess(ISourceEngineAccessBinder ref) {
		this.binder = ref;
	}
	
	public boolean registerIdentifier(IdentifierInfo info) throws CFException {
		CFExceptionContainer eContainer = new CFExceptionContainer();
		boolean ret;

		try{
		  ret = this.binder.RegisterIdentifier(info, eContainer);
		} catch(RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}

		// The remote side reports failure by filling the container, so ret is returned only when
		// the container stays empty.
		if (!eContainer.isEmpty()) {
			// Throw the exception
			throw eContainer.getE();
		}

		// Everything went as expected
		return ret;
	}
	
	public boolean deregisterIdentifier(String identifier) throws CFException {
		CFExceptionContainer eContainer = new CFExceptionContainer();
		boolean ret;

		try{
		  ret = this.binder.DeregisterIdentifier(identifier, eContainer);
		} catch(RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}
		
		if(!eContainer.isEmpty()) {
			// Throw the exception
			throw eContainer.getE();
		}

		// Everything went as expected
		return ret;
	}
	
	public void notifyIdentifierOnline(String identifier) {
		try {
			this.binder.NotifyIdentifierOnline(identifier);
		} catch (RemoteException e) {
          e.printStackTrace();
		}
	}
	
	public void notifyIdentifierOffline(String identifier) {
		try {
			this.binder.NotifyIdentifierOffline(identifier);
		} catch (RemoteException e) {
          e.printStackTrace();
		}
	}
}
