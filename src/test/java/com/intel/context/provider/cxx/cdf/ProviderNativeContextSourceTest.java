/*
 * Runs ProviderNativeContextSource end to end. A file named libthermo.so in the app's files
 * directory holds one JSON value per line. The provider is registered for a custom URN through the
 * non-public registerProvider, and a native client subscription through NativeLayerAccess enables
 * it. Each value reaches ThermoPublisher, which builds a Custom item from it and publishes it, so
 * the Sensing listener and the native observer both see the same two readings. The test then
 * unsubscribes, disables sensing, and expects start with a library that is not there to throw
 * ContextProviderException.
 */
package com.intel.context.provider.cxx.cdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.CFSubscriptionState.CFActionStatus;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;

import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A context source of a native library, run by the native layer's stand-in, publishing through
 * Sensing; a native client subscribed through NativeSubscriber gets the same items.
 */
public class ProviderNativeContextSourceTest extends SensingTestBase {

    /**
     * The custom type that registration, the listener, the subscription and ThermoPublisher's
     * items all share.
     */
    static final String URN = "urn:x-test:context:type:thermo";

    @Test
    public void nativeSourcePublishesThroughSensing() throws Exception {
        // the native client below subscribes after enabling: the first item comes a period later
        System.setProperty("cdf.native.period", "300");
        Sensing sensing = newSensing(null);
        start(sensing);
        FileWriter library = new FileWriter(new File(app.getFilesDir(), "libthermo.so"));
        library.write("{\"celsius\":21}\n{\"celsius\":22}\n");
        library.close();
        // registered as ContextProviderManager does for a descriptor naming a <Library>
        Method register = ContextProviderManager.class.getDeclaredMethod("registerProvider", ContextType.class,
                IStateProvider.class);
        // setAccessible is needed because registerProvider is not public.
        register.setAccessible(true);
        register.invoke(LocalService.getInstance().getProviderRegistry(), new ContextType(URN, URN, Custom.class, true, false),
                new ProviderNativeContextSource("libthermo.so", URN, "", ThermoPublisher.class.getName()));
        Received sensed = new Received();
        // The listener is added before the subscription, so neither reading can arrive unseen.
        sensing.addContextTypeListener(URN, sensed);

        // a native client subscribes through NativeSubscriber, which enables the provider
        int observer = NativeLayerAccess.subscribe(URN, "");
        // Subscribing is what enables the provider, so this status must be OK before any item is
        // expected.
        assertEquals(CFActionStatus.ASTATUS_SUBSCRIPTION_OK, NativeLayerAccess.getStatus(observer).getActionStatus());
        // Polls up to 500 times, sleeping 10 ms and idling the looper each time, so it waits at
        // least five seconds before giving up unless both readings have come.
        for (int i = 0; i < 500 && sensed.size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2, sensed.size());
        // Readings arrive in file order, 21 then 22.
        assertEquals(21, ((Custom) sensed.items.get(0)).getCustomValue().getInt("celsius"));
        assertEquals(22, ((Custom) sensed.items.get(1)).getCustomValue().getInt("celsius"));
        List<com.intel.context.service.Item> nativeItems = NativeLayerAccess.getItems(observer);
        assertEquals(2, nativeItems.size());
        // The native item's value is raw text, and the assert message shows it if the check fails.
        assertTrue(nativeItems.get(1).getValue(), nativeItems.get(1).getValue().contains("22"));

        NativeLayerAccess.unSubscribe(observer);
        assertEquals(CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK, NativeLayerAccess.getStatus(observer).getActionStatus());
        // Sensing is disabled on its own after the native client has left.
        sensing.disableSensing(URN);

        try {
            // No libmissing.so was written, so start must throw, and its message must begin with
            // the library-load text.
            new ProviderNativeContextSource("libmissing.so", URN, "", ThermoPublisher.class.getName())
                    .start(app, LocalService.getInstance().getProviderRegistry(), null);
            fail("started without its library");
        } catch (ContextProviderException expected) {
            assertTrue(expected.getMessage().startsWith("Unable to load context source library"));
        }
    }

    /** The publisher class a native provider names: turns the values it publishes into items. */
    public static class ThermoPublisher implements ISourcePublisher {
        private final IProviderPublisher publisher;

        public ThermoPublisher(IProviderPublisher publisher) {
            this.publisher = publisher;
        }

        @Override
        public void PublishContextUpdate(DataSetIdent dataSet, com.intel.context.service.Item item) {
            Custom custom = new Custom(URN);
            try {
                custom.setCustomValue(new JSONObject(item.getValue()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            custom.setTimestamp(item.getReferenceTime().getGmtTime());
            publisher.updateState(custom);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Collects items; onReceive and size lock the same instance, so the polling loop reads a
     * consistent count, and the list is read directly only after polling ends. Errors are ignored.
     */
    private static class Received implements ContextTypeListener {
        final List<Item> items = new ArrayList<Item>();

        @Override
        public synchronized void onReceive(Item item) {
            items.add(item);
        }

        @Override
        public void onError(ContextError error) {
        }

        synchronized int size() {
            return items.size();
        }
    }
}
