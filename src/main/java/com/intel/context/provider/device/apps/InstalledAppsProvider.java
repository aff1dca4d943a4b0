/*
 * Publishes the list of installed applications to the given publisher: once after start returns,
 * and again on every package added or removed broadcast until stop. Each publish rebuilds the
 * whole list from the package manager, so every item holds the full set and not just the change.
 * stop must follow a start, because it uses the context and receiver that start stored.
 */
package com.intel.context.provider.device.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.AppsInstalled;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * State provider for installed applications: publishes the installed applications once start has
 * returned and whenever a package is added or removed.
 */
public final class InstalledAppsProvider implements IStateProvider {

    /**
     * Stored by start, read by the posted first publish and by stop to unregister the receiver.
     */
    private Context context;
    private BroadcastReceiver receiver = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void start(Context context, final IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {
        this.context = context;
        // Posted, so the wrapper counts the provider as started before its first item arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the stored context, as the start parameter is not final.
                publish(InstalledAppsProvider.this.context, publisher);
            }
        });
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                publish(context, publisher);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        this.context.registerReceiver(this.receiver, filter);
    }

    @Override
    public void stop() {
        // Drops the first publish if stop comes before the main looper has run it.
        handler.removeCallbacksAndMessages(null);
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
    }

    private static void publish(Context context, IProviderPublisher publisher) {
        PackageManager pm = context.getPackageManager();
        List<InstalledApplicationInfo> apps = new ArrayList<InstalledApplicationInfo>();
        // Flag 0 asks for no extra metadata; each entry pairs the package manager's label with the
        // package name.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.add(new InstalledApplicationInfo(pm.getApplicationLabel(info).toString(),
                    info.packageName));
        }
        publisher.updateState(new AppsInstalled(apps));
    }
}
