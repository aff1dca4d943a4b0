/*
 * Subscribes and unsubscribes listeners on behalf of native code. subscribe checks the identifier,
 * enables sensing for the matching context type through one shared Sensing instance, and registers
 * the listener with the state manager. It then reports the outcome by calling the listener's
 * onError with a message string. Success and failure both use GENERIC_ERROR, so receivers tell
 * them apart by the message.
 */
package com.intel.context.provider.cxx.cdf;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.Sensing;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.statemanager.StateManager;

public class NativeSubscriber 
{
	private static final String TAG = NativeSubscriber.class.getName();
	/**
	 * Created on the first subscribe from the application context and reused by every later call.
	 */
	private static Sensing mSensing;

	private NativeSubscriber (){};
	
	public static void subscribe(SubscriptionTuplet tuplet, ContextTypeListener listener)
	{

    	// A null or empty identifier is reported to the listener, and nothing is enabled or
    	// registered.
    	if (tuplet.getIdentifier() == null || tuplet.getIdentifier().length() == 0)
    	{
    		Log.e(TAG, "Error invalid Provider");
    		listener.onError(new ContextError("Error invalid Provider" + ": " + tuplet.getIdentifier(), ErrorCode.GENERIC_ERROR));
    		return;
    	}

		ContextType contextType = ContextType.getValueOf(tuplet.getIdentifier());
		if (mSensing == null)
		{
			mSensing = new Sensing(LocalService.getAppContext(), null);
		}
				
		try 
		{
			Bundle options = null;
			// Options are wrapped under the key "option" only when non-empty; otherwise null is
			// passed.
			if(tuplet.getOptions().length() != 0)
			{
				options = new Bundle ();
				options.putString("option", tuplet.getOptions());
			}
			mSensing.enableSensing(contextType, options);
		} 
		catch (ContextProviderException e)
		{
			// Provider already enabled.
		}
		catch(IllegalArgumentException e)
		{
			// An identifier or options rejected by the sensing layer end here, and the listener is
			// not added to the state manager.
			Log.e(TAG, "Error enabling provider");
			listener.onError(new ContextError("Error enabling Provider" + ": " + e.getMessage(), ErrorCode.GENERIC_ERROR));
			return;
		}
		// Reached both after a fresh enable and when the provider was already enabled, so a second
		// subscriber to the same type is still registered.
		StateManager.getInstance().addListener(contextType, listener);
		listener.onError(new ContextError("Subscription Successful", ErrorCode.GENERIC_ERROR));
	}

	public static void unSubscribe( ContextTypeListener listener)
	{
		 // Removal goes by listener alone, and no provider is disabled here.
		 StateManager.getInstance().removeListener(listener);
		 listener.onError(new ContextError("UnSubscription Successful", ErrorCode.GENERIC_ERROR));
	}
}
