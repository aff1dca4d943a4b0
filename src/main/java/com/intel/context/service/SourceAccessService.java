/*
 * Base Android service for a Context Source. The first onBind, if its intent carries a
 * "token.unique" extra, starts a background thread that creates an Accessor and registers a
 * SourceAccess built on this service under that token. Subclasses supply the abstract source
 * callbacks. onDestroy and the thread share destroyed and accessor under this object's lock, so
 * whichever runs last disconnects the Accessor.
 */
package com.intel.context.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Android service that must be extended to implement a Context Source service.
 * 
 */ 
public abstract class SourceAccessService extends Service {
	
	private final IBinder mBinder = new Binder();
	/**
	 * Set by the first onBind and never cleared, checked and set in one synchronized block, so at
	 * most one bind per service instance can start the connection thread.
	 */
	boolean inited = false;
	String tokenUnique;
	SourceAccess sa;
	Accessor accessor;
	boolean destroyed = false;

	
	// Service onCreate
	@Override
	public final void onCreate() {
		// These lifecycle callbacks are final, so subclasses cannot hook them and take part only
		// through the abstract methods below.
		android.util.Log.e("SOURCE", "onCreate() method called");
		super.onCreate();
	}
	
	// Service onLowMemory
	@Override
	public final void onLowMemory() {
		android.util.Log.e("SOURCE", "onLowMemory() method called");
		super.onLowMemory();
	}
	
	// Service onRebind
	@Override
	public final void onRebind(Intent intent) {
		android.util.Log.e("SOURCE","onRebind(intent) method called");
		super.onRebind(intent);
	}
	
	// Service onStart
	@Override
	public final void onStart(Intent intent, int startId) {
		android.util.Log.e("SOURCE","onStart(Intent intent, int startId) method called");
		super.onStart(intent, startId);
	}
	
	// Service onUnbind
	@Override
	public final boolean onUnbind(Intent intent) {
		android.util.Log.e("SOURCE","onUnbind(Intent intent) method called");
		return super.onUnbind(intent);
	}

	// Service onDestroy
	@Override
	public final void onDestroy() {
		// accessor is assigned by the connection thread, so it is only set once the first onBind
		// has started that thread and the CAC was reached.
		Accessor current;
		synchronized(this){
			// Set under the same lock the connection thread uses, so the Accessor is disconnected
			// at most once: here if the thread already stored it, otherwise by the thread itself.
			destroyed = true;
			current = accessor;
			accessor = null;
		}
		if (current != null)
			current.disconnect();
		android.util.Log.e("SOURCE", "onDestroy() method called");
		super.onDestroy();
	}

	// Service onBind
	@Override
	public final IBinder onBind(Intent intent) {
		String aux;
		android.util.Log.e("SOURCE", "onBind(Intent intent) method called");
		synchronized(this){
			if (this.inited) {
				return this.mBinder;
			}
			else {
				this.inited = true;
			}
		}
		aux = intent.getStringExtra("token.unique");
		// Without the token no thread is started, and because inited stays true no later bind will
		// start one either.
		if(aux == null){
			return mBinder;
		}
		tokenUnique = aux;
		android.util.Log.e("SOURCE", "The unique token is!!:" + tokenUnique);
		
		ConnectionThread ct = new ConnectionThread(getApplicationContext());
		android.util.Log.e("SOURCE", "Source connection thread just started");
		// tokenUnique and sa are written before ct.start(), which makes them visible to the new
		// thread's run.
		sa = new SourceAccess(this);
		ct.start();
		return mBinder;
	}
	
	//Service Context Source methods
	
	public final boolean FinalizeSource() {
		
		android.util.Log.e("SOURCE", "FinalizeSource() was called!");
		return true;
	}
	
	public abstract void init(SourceEngineAccess engRef);
	
	public abstract boolean activateContext(SubscriptionTuplet subscription, DataSetIdent recInfo, SourcePublisher subscriber);
	
	public abstract void updateContext();
	
	public abstract boolean deactivateContext(DataSetIdent recInfo);
	
	class ConnectionThread extends Thread {
		Context cs;
		
		public ConnectionThread(Context cs) {
			this.cs = cs;
		}
		
		public void run() {
			android.util.Log.e("SOURCE", "New accessor created");
			Accessor acc = null;
			
			try {
				// If the constructor succeeds but registration throws CFException, acc is still
				// non-null and is stored or disconnected below like a registered one.
				acc = new Accessor(cs);
				
				// Register the source with the CAC
				acc.getPublisherInterface().RegisterContextSource(tokenUnique, sa);
				
			} catch (CFException e) {
				android.util.Log.e("SOURCE", "Error registering the Context Source");
				e.printStackTrace();
			}
			synchronized(SourceAccessService.this) {
				if (!destroyed) {
					accessor = acc;
					acc = null;
				}
			}
			if (acc != null)
				acc.disconnect();

		}
		
	}
	
}
