package com.intel.context.provider.device.delegated.provider.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.context.item.Music;
import com.intel.context.provider.IProviderPublisher;

/**
 * Does the work of the delegating provider: from construction until stop() it listens to the
 * music players' broadcasts and publishes a Music item for each change of track or play state.
 */
public final class DeviceDelegate extends BroadcastReceiver {

    private final IProviderPublisher publisher;
    private final Context context;

    public DeviceDelegate(IProviderPublisher publisher, Context context) {
        this.publisher = publisher;
        this.context = context;
        IntentFilter filter = new IntentFilter("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        // The players are other applications.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        publisher.updateState(new Music(intent.getStringExtra("artist"), intent.getStringExtra("album"),
                intent.getStringExtra("track"), intent.getBooleanExtra("playing", false)));
    }

    public void stop() {
        context.unregisterReceiver(this);
    }
}
