/*
 * Listens for phone state broadcasts while started. start checks the phone state permission, then
 * registers a CallReceiver that publishes through the given publisher and looks up contacts
 * through a ContentQuery on the context. stop unregisters that receiver, so it must follow a
 * start.
 */
package com.intel.context.provider.device.telephony.call;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.telephony.call.receiver.CallReceiver;
import com.intel.util.Utils;

/**
 * State provider for incoming calls: publishes a Call item when a call rings and when it is
 * missed.
 */
public class CallProvider implements IStateProvider {

    private Context context;
    private CallReceiver receiver = null;

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {
        // check required permissions before we start
        Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
        // The context is kept so that stop unregisters the receiver from the same context it was
        // registered with.
        this.context = context;
        this.receiver = new CallReceiver(publisher, new ContentQuery(context));
        this.context.registerReceiver(this.receiver,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void stop() {
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
    }
}
