package com.intel.context.provider.device.deviceinformation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.deviceinformation.collector.DeviceInfoCollector;
import com.intel.util.Utils;

/**
 * Provider for device information context.
 */
public final class DeviceInfoProvider implements IStateProvider {

	/** Publisher that will receive publications from this provider. */
	private IProviderPublisher publisher = null;
	/** Context within which this provider will operate. */
	private Context context;
	/** Collector for device information. */
	private DeviceInfoCollector collector = null;

	@Override
	public void start(final Context contextIn, final IProviderPublisher publisherIn, final Bundle bundle) throws ContextProviderException {
		context = contextIn;
		publisher = publisherIn;

		// With a null context the permission check is skipped. The collector then fails on its
		// first use, and that failure is rethrown as a ContextProviderException.
		if (context != null) {
			// We'll get phone number from Telephony manager that requires READ_PHONE_STATE permission
			Utils.checkPermission(context, android.Manifest.permission.READ_PHONE_STATE);
		}

		try {
			collector = new DeviceInfoCollector(context, publisher);
			collector.publishDeviceInfo();
		} catch (Exception e) {
			throw new ContextProviderException("Error enabling provider, check required permissions." + e.getMessage());
		}

		// Listen for the MEDIA_SCANNER_FINISHED event so that storage availability and size stay current:
		// every time the media scanner runs a new device information item is sent out.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// MEDIA_SCANNER_FINISHED broadcasts carry a file: data URI. A filter without a data scheme
		// would never match them.
		filter.addDataScheme("file");
		// The receiver is registered only after the first publication succeeded.
		context.registerReceiver(collector, filter);
	}

	@Override
	public void stop() {
		// The collector keeps its own publisher reference, so this does not stop it by itself.
		publisher = null;
		// This throws if start() failed before registration, because the receiver was never
		// registered.
		context.unregisterReceiver(collector); // Stops receiver
	}

}
