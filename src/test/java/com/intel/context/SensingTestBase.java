package com.intel.context;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.InitCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the SDK as an app does: Android binds LocalService when Sensing.start asks for it.
 * Robolectric does not create bound services itself, so the service is created here and its
 * binder handed to Robolectric's bindService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SensingTestBase {

    protected Application app;
    private ServiceController<LocalService> controller;
    private final List<Sensing> created = new ArrayList<Sensing>();

    @Before
    public void createService() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Creates a Sensing and makes LocalService bindable, as Android would on bindService. */
    protected Sensing newSensing(com.intel.context.sensing.SensingStatusListener listener) {
        Sensing sensing = listener == null ? new Sensing(app) : new Sensing(app, listener);
        created.add(sensing);
        if (controller == null) {
            controller = Robolectric.buildService(LocalService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, LocalService.class),
                    controller.get().onBind(new Intent()));
        }
        return sensing;
    }

    /** Starts the given Sensing and waits for InitCallback.onSuccess. */
    protected void start(Sensing sensing) {
        final boolean[] ok = new boolean[1];
        sensing.start(new InitCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onError(ContextError error) {
            }
        });
        idle();
        assertTrue("Sensing did not start", ok[0]);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopSensing() {
        for (Sensing sensing : created) {
            try {
                sensing.stop();
            } catch (IllegalArgumentException notStarted) {
                // already stopped
            }
        }
        if (controller != null) {
            controller.destroy();
        }
        awaitHubStops();
    }

    /**
     * The hub streams are stopped on the poller's control thread: lets those stops run before
     * Robolectric clears every looper's queue at the test's end.
     */
    public static void awaitHubStops() {
        idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("poller-control".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * A listener keeping the items it receives, with a wait that runs the main looper (and, if
     * asked, moves the clock on) until the items have come.
     */
    public static class Received implements ContextTypeListener {
        public final List<Item> items = new CopyOnWriteArrayList<Item>();
        public final List<ContextError> errors = new CopyOnWriteArrayList<ContextError>();

        @Override
        public void onReceive(Item item) {
            items.add(item);
        }

        @Override
        public void onError(ContextError error) {
            errors.add(error);
        }

        <T extends Item> T last(Class<T> type) {
            assertTrue("no item received", !items.isEmpty());
            return type.cast(items.get(items.size() - 1));
        }

        /** Runs the main looper until count items have come, or fails after 10 s. */
        public Item await(int count) throws InterruptedException {
            return await(count, Duration.ZERO);
        }

        /** Like await(count), moving the clock on by step at each turn. */
        public Item await(int count, Duration step) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (items.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
                Thread.sleep(5);
            }
            if (items.size() < count) {
                fail("received " + items.size() + " items, expected " + count + "; errors " + errors);
            }
            return items.get(count - 1);
        }
    }
}
