/*
 * STAND-IN for the native side of the context framework: the JNI class of the x86 libraries
 * libnativewrapper, libcu and libcfcommon, which these machines lack. Plain Java, no native code.
 *
 * Context sources: activateContext "loads" the context source library at the path it is given.
 * No native code can run, so that file (supplied by the run, e.g. copied to the files directory by
 * LocalService from the class path entry /assets/<ABI>/<name>) holds what the source publishes:
 * one item value per line, e.g. a JSON object. A thread of the activation publishes them in order
 * through the source's ISourcePublisher, one every "cdf.native.period" milliseconds (system
 * property, default 1000), until the lines end or the data set is deactivated.
 *
 * Native clients: subscribe/unSubscribe make the calls a native client makes through this layer
 * into NativeSubscriber; what reaches its observers through itemReceived and subscriptionStatus is
 * kept, for getItems and getStatus.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.intel.context.service.CFException;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NativeLayerAccess
{
	private static final String TAG = NativeLayerAccess.class.getName();
	private static final Map<DataSetIdent, Thread> sources = new HashMap<DataSetIdent, Thread>();
	private static final Map<Integer, NativeListener> listeners = new HashMap<Integer, NativeListener>();
	private static final Map<Integer, List<Item>> items = new HashMap<Integer, List<Item>>();
	private static final Map<Integer, CFSubscriptionState> states = new HashMap<Integer, CFSubscriptionState>();
	private static int nextObserver = 1;

	private NativeLayerAccess() {}

	public static void init(Context context)
	{
		Log.i(TAG, "Native context framework layer ready for " + context.getPackageName());
	}

	public static DataSetIdent activateContext(String libPath, SubscriptionTuplet tuplet, final ISourcePublisher publisher, CFExceptionContainer e)
	{
		final List<String> values = new ArrayList<String>();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(new File(libPath)));
			try
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					if (line.trim().length() != 0)
					{
						values.add(line);
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException ex)
		{
			e.setE(new CFException("Unable to load context source library " + libPath,
					CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR));
			return null;
		}
		final DataSetIdent dataSet = newDataSet();
		final long period = Long.getLong("cdf.native.period", 1000L);
		Thread source = new Thread("cdf:" + tuplet.getIdentifier())
		{
			@Override
			public void run()
			{
				try
				{
					for (String value : values)
					{
						Thread.sleep(period);
						Item item = new Item();
						item.setDataSet(dataSet);
						item.getReferenceTime().setGmtTime(System.currentTimeMillis());
						item.setValue(value);
						publisher.PublishContextUpdate(dataSet, item);
					}
				}
				catch (InterruptedException ex)
				{
					// Deactivated.
				}
				catch (RemoteException ex)
				{
					Log.e(TAG, "Error publishing context update");
				}
			}
		};
		synchronized (sources)
		{
			sources.put(dataSet, source);
		}
		source.start();
		return dataSet;
	}

	public static boolean deactivateContext(DataSetIdent dataSet, CFExceptionContainer e)
	{
		Thread source;
		synchronized (sources)
		{
			source = sources.remove(dataSet);
		}
		if (source == null)
		{
			e.setE(new CFException("Unknown data set",
					CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR));
			return false;
		}
		source.interrupt();
		return true;
	}

	/**
	 * Subscribes a native observer to a context type, as a native client does.
	 *
	 * @return the handle of the observer.
	 */
	public static int subscribe(String identifier, String options)
	{
		NativeListener listener;
		int observer;
		synchronized (NativeLayerAccess.class)
		{
			observer = nextObserver++;
			listener = new NativeListener(observer, newDataSet());
			listeners.put(observer, listener);
			items.put(observer, new ArrayList<Item>());
			states.put(observer, new CFSubscriptionState());
		}
		NativeSubscriber.subscribe(new SubscriptionTuplet(identifier, false, options == null ? "" : options), listener);
		return observer;
	}

	public static void unSubscribe(int observer)
	{
		NativeListener listener;
		synchronized (NativeLayerAccess.class)
		{
			listener = listeners.remove(observer);
		}
		if (listener != null)
		{
			NativeSubscriber.unSubscribe(listener);
		}
	}

	public static synchronized void itemReceived(int observer, Item item)
	{
		List<Item> received = items.get(observer);
		if (received != null)
		{
			received.add(item);
		}
	}

	public static synchronized void subscriptionStatus(int observer, DataSetIdent dataSet, CFSubscriptionState status)
	{
		states.put(observer, status);
	}

	/**
	 * @return the items the observer has received so far.
	 */
	public static synchronized List<Item> getItems(int observer)
	{
		List<Item> received = items.get(observer);
		return received == null ? null : new ArrayList<Item>(received);
	}

	/**
	 * @return the last subscription state reported to the observer.
	 */
	public static synchronized CFSubscriptionState getStatus(int observer)
	{
		return states.get(observer);
	}

	private static DataSetIdent newDataSet()
	{
		UUID id = UUID.randomUUID();
		return new DataSetIdent(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
				.putLong(id.getLeastSignificantBits()).array());
	}
}
