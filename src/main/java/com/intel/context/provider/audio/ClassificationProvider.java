package com.intel.context.provider.audio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.itemcreator.ItemCreatorFactory;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.audio.AudioOptionBuilder;
import com.intel.context.option.audio.Mode;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Primary audio provider driving an IDataLooper. Each item built for the callback wakes the loop
 * thread so it can restart the looper.
 */
public final class ClassificationProvider implements IStateProvider {

	private CSDKDataLooperFactory looperFactory;
	private int mode = -1;
	Context context;
	IDataLooper dataLooper;
	String option = "";

	/**
	 * String literals are interned, so every instance waits and notifies on the same object.
	 */
	private String lock = "updatelock";
	private boolean notified = false;

	private boolean running = false;
	private IItemCreator itemCreator;
	private boolean fastMode;
	ItemPublisherCallback publisherCallback;
	PendingIntent alarmIntent = null;
	BroadcastReceiver receiver = null;
	private String lastItemName = "";

	/**
	 * Creates items for the publisher callback. In mode 1 a repeated value is
	 * skipped. Every call wakes the classification loop.
	 */
	private IItemFactory itemFactory = new IItemFactory() {
		@Override
		public Item create(String modelFile) {
			// Returning null publishes nothing. The signal still lets the loop restart the looper.
			if (mode == 1) {
				if (lastItemName.equals(modelFile)) {
					signalWaiters();
					return null;
				} else {
					lastItemName = modelFile;
				}
			}

			Item retValue = itemCreator.create(modelFile);
			signalWaiters();
			return retValue;
		}
	};

	/**
	 * A separate thread that handles audio classification. In modes 0 and 1
	 * the data looper is restarted each time a result has arrived; in mode 2
	 * a one-time alarm is scheduled and a receiver is registered for it.
	 */
	final class ClassificationLoopThread extends Thread {
		@Override
		public void run() {
			switch (mode) {
			case 0:
			case 1:
				// Each pass starts the looper, blocks until an item arrives or stop() signals,
				// then stops the looper. A failed start ends the loop.
				while (running) {
					try {
						dataLooper.start(context, publisherCallback, option);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					waitForNotify();
					try {
						dataLooper.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 2:
				/* Setup the delay parameter */
				Calendar now = java.util.Calendar.getInstance();
				// The alarm fires once, one minute from now in wall-clock time (RTC_WAKEUP).
				now.add(Calendar.MINUTE, 1);
				long delay = now.getTimeInMillis();

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				Intent intent = new Intent("");

				alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

				// Restarts the looper on every matching broadcast.
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						try {
							dataLooper.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							dataLooper.start(context, publisherCallback, option);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("");

				context.registerReceiver(receiver, intentFilter);

				alarmManager.set(AlarmManager.RTC_WAKEUP,
						delay,
						alarmIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Initializes the provider.
	 * 
	 * @param looperFactory
	 *            implementation of CSDKDataLooperFactory
	 * @param publisherCallback
	 *            callback that receives the item factory
	 */
	public ClassificationProvider(
			final CSDKDataLooperFactory looperFactory,
			final ItemPublisherCallback publisherCallback) {
		this.looperFactory = looperFactory;
		this.publisherCallback = publisherCallback;
		this.publisherCallback.setItemFactory(itemFactory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.intel.context.provider.IStateProvider#start(android.content.Context,
	 * com.intel.context.provider.IProviderPublisher, android.os.Bundle)
	 */
	@Override
	public void start(final Context context, final IProviderPublisher publisher,
			Bundle options) throws ContextProviderException {

		if (context == null)
			throw new ContextProviderException("Context cannot be null");

		// Missing options default to Mode.FAST.
		if (options == null)
			options = new AudioOptionBuilder().setMode(Mode.FAST).toBundle();

		this.context = context;
		try {
			option = options.getString("option");
			JSONObject jObject;
			jObject = new JSONObject(option);
			// A mode outside 0 to 2 is accepted, but the loop thread then does nothing.
			mode = jObject.getInt("mode");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ContextProviderException(
					"Failed to create audio classification provider. Invalid options");
		}
		// Must be set before the thread starts, or its loop condition fails immediately.
		running = true;

		// check if fast mode is supported
		fastMode = PlatformUtil.isSupportedFromOptions(options);

		// initialize item creator based on whether fast mode is supported or
		// not
		itemCreator = ItemCreatorFactory.getItemCreator(ContextType.AUDIO,
				fastMode);

		dataLooper = looperFactory.create("AudioClassification",
				fastMode);
		dataLooper.setTag(publisher);
		// Starting and stopping once makes a broken looper fail start() here rather than inside
		// the thread.
		try {
			dataLooper.start(this.context, publisherCallback, option);
			dataLooper.stop();
		} catch (Exception e) {
			throw new ContextProviderException(
					"Failed to create audio classification provider."
							+ e.getMessage());
		}
		new ClassificationLoopThread().start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.intel.context.provider.IStateProvider#stop()
	 */
	@Override
	public void stop() {
		// The waiting thread wakes, stops the looper, and exits after its current pass.
		running = false;
		signalWaiters();
		if (alarmIntent != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.cancel(alarmIntent);
			alarmIntent = null;
		}
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		if (mode == 2 && dataLooper != null) {
			try {
				dataLooper.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocks the calling thread until signalWaiters() is called.
	 */
	public void waitForNotify() {
		synchronized (lock) {
			// The loop guards against spurious wakeups. notified is reset once the signal is seen,
			// so a signal sent before this call is not lost. Interrupts do not end the wait.
			while (!notified) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			notified = false;
		}
	}

	public void signalWaiters() {
		synchronized (lock) {
			notified = true;
			lock.notifyAll();
		}
	}
}
