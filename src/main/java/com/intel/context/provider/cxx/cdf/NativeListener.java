/*
 * Bridges context-framework callbacks to a native observer identified by an integer handle. Each
 * received item is reduced to its string state value and forwarded with that handle. Errors become
 * a subscription status for the handle and its data set. NativeSubscriber reports subscribe and
 * unsubscribe results through onError, so the message text decides which action a status
 * describes, and the GENERIC_ERROR code is read as success.
 */
package com.intel.context.provider.cxx.cdf;

import android.util.Log;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.CFSubscriptionState.CFActionCode;
import com.intel.context.service.CFSubscriptionState.CFActionStatus;
import com.intel.context.service.DataSetIdent;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

public class NativeListener implements ContextTypeListener
{
	private static final String TAG = NativeListener.class.getName();
	/**
	 * Handle passed back unchanged on every call into NativeLayerAccess.
	 */
	private int mNativeObserver;
	private DataSetIdent mdataSet;
	
	public NativeListener(int obs, DataSetIdent dataSet)
	{
		mNativeObserver = obs;
		mdataSet = dataSet;
	}

	@Override
	public void onReceive(Item ixrItem)
	{
		// Only the state value string crosses to the native side; the rest of the item is not
		// forwarded.
		String item =ItemHelper.getStateValue(ixrItem);
		com.intel.context.service.Item o = new com.intel.context.service.Item();
		o.setValue(item);
		NativeLayerAccess.itemReceived(mNativeObserver, o);
	}

	@Override
	public void onError(ContextError e) 
	{
		CFSubscriptionState status = new CFSubscriptionState();
		// NativeSubscriber reports "Successful"; the older spelling is accepted as well.
		if (e.getMessage().equals("Subscription Successfull") || e.getMessage().equals("Subscription Successful"))
		{
			status.action_code = CFActionCode.ACODE_ADD_ITEM_OBSERVER;
			// GENERIC_ERROR is the code NativeSubscriber attaches to its success messages, so here
			// it marks the add as OK; any other code marks it as failed.
			if (e.getCode() == ErrorCode.GENERIC_ERROR)
			{
				status.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_OK;
			}
			else
			{
				Log.e(TAG, "Error adding listener");
				status.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_ERROR;
			}
		} 
		else
		if (e.getMessage().equals("UnSubscription Successfull") || e.getMessage().equals("UnSubscription Successful"))
		{
			status.action_code = CFActionCode.ACODE_REMOVE_ITEM_OBSERVER;
			if (e.getCode() == ErrorCode.GENERIC_ERROR) 
			{
				status.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK;
			}
			else
			{
				Log.e(TAG, "Error removing listener");
				status.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR;
			}
		}
		else
		{
			// Failure messages from NativeSubscriber, such as "Error invalid Provider: x", land
			// here and are reported with undefined action and status codes.
			Log.e(TAG, "General error in NativeListener");
			status.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
			status.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		}
		// The message is copied in every branch so the native side receives the text.
		status.message = e.getMessage();
		NativeLayerAccess.subscriptionStatus(mNativeObserver, mdataSet, status);
	}
}
