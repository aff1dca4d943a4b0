package com.intel.context.provider.device.sms;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.sms.observer.SmsObserver;
import com.intel.util.Utils;

/**
 * Monitor the SMS state. In order to publish the SMS state, the monitor needs a content provider in
 * order to query the sms content.  In order to monitor the SMS State the monitor needs to keep
 * track of the SMS State.
 */
public final class SmsProvider implements IStateProvider {

    /** Uri to the sms content provider. */
    public static Uri smsUri = Uri.parse("content://sms/");

    /**Platform's manager. We are using it to publish the sms state. */
    private IProviderPublisher publisher;

    /** The monitor's context. */
    private Context context;

    /** It will query the sms content provider in order to get new sms. */
    private SmsObserver observer;

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options)
            throws ContextProviderException {

        // Kept so that stop() can unregister the observer. stop() therefore needs start() to have
        // run first.
        this.context = context;
        this.publisher = publisher;

        //Checks the permission need to use this monitor:
        Utils.checkPermission(context, "android.permission.RECEIVE_SMS");
        Utils.checkPermission(context, "android.permission.READ_SMS");
        Utils.checkPermission(context, "android.permission.READ_CONTACTS");

        // Each start() builds a fresh observer with the publisher passed to that start() call.
        observer = new SmsObserver(this.context, this.publisher);

        //Start monitoring the sms Uri
        this.context.getContentResolver().registerContentObserver(smsUri, true, observer);
    }


    @Override
    public void stop() {
        // This must be the same observer instance that start() registered.
        context.getContentResolver().unregisterContentObserver(observer);
        observer.cancelTimer();
        // Only this provider's references are cleared. The observer keeps its own publisher
        // reference.
        publisher = null;
        observer = null;
    }
}
