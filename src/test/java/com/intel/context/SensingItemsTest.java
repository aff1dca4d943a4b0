/*
 * Drives Sensing through SensingTestBase's helpers on Robolectric's Android. Each test builds a
 * Sensing, starts it, and then checks one of three things: getItem, setItem, or a provider
 * declared in the app's assets. The getItem helper turns the callback into a blocking call by
 * polling a one-slot holder that the callback fills. The asset test writes a zip holding a
 * providers XML and adds it to the app's AssetManager before the Sensing is built. It then relies
 * on MoodProvider recording its stop in a static field, which the test can read after
 * disableSensing.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.item.AppsRunning;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * getItem gives the last item of a running type, setItem hands a custom type's item to its
 * listeners, and providers declared in the app's assets load and run.
 */
public class SensingItemsTest extends SensingTestBase {

    /**
     * Matches the URN declared by installDescriptor and the one Mood reports; its last segment,
     * "mood", is the alias the asset test listens and enables by.
     */
    static final String MOOD_URN = "urn:x-test:context:mood";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; it holds the asset package
     * zip.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getItemReturnsTheLastItemOfARunningType() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        // Battery sensing is turned on before the broadcast, so its provider is already collecting
        // when the level arrives.
        sensing.enableSensing(ContextType.BATTERY, null);
        // A sticky broadcast with level 77 out of a scale of 100; the assertion below expects
        // getLevel to report 77.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 77).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
        idle();

        // Asked while the provider runs, so the item comes from the broadcast above.
        Item result = getItem(sensing, ContextType.BATTERY);
        assertEquals(77, ((Battery) result).getLevel());

        // a type whose provider is collecting can not be set by hand
        try {
            // The battery item belongs to a type whose provider is running, so setItem is expected
            // to throw before any callback; that is why the callback can be null.
            sensing.setItem(result, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void getItemOfATypeThatIsOffRunsItsProviderForOneItem() throws Exception {
        // A single running task whose top activity is com.example.Top, handed to Robolectric's
        // ActivityManager shadow for the APPS provider to read.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "com.example.Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Sensing sensing = newSensing(null);
        start(sensing);
        // APPS was never enabled here, so getItem runs its provider for one item; the class name
        // is the one set on the task above.
        AppsRunning apps = (AppsRunning) getItem(sensing, ContextType.APPS);
        assertEquals("com.example.Top", apps.getCurrentApplication().getClassName());
        // synchronized with the collector's enable, so it reads the provider's state after it
        assertFalse(LocalService.getInstance().isProviderRunning(ContextType.APPS));

        // getItem leaves no listener behind: the app's own sensing of the type keeps running,
        // its listener hears the current item, the first one and the timer's next two
        ShadowAlarmManager.setAutoSchedule(true);
        // Registered before enabling so that the first item is not missed.
        Received received = new Received();
        sensing.addContextTypeListener(ContextType.APPS, received);
        sensing.enableSensing(ContextType.APPS, null);
        // Waits for four items, for up to one minute: the current one, the first, and two from the
        // alarm timer that auto scheduling fires.
        received.await(4, Duration.ofMinutes(1));
        // Unlike right after getItem, the provider is now running for the app's own enableSensing.
        assertTrue(LocalService.getInstance().isProviderRunning(ContextType.APPS));
    }

    /**
     * Turns the callback API into a blocking call: it polls up to 500 times with 10 ms sleeps,
     * about 5 seconds in all, and returns null if no item came.
     */
    private static Item getItem(Sensing sensing, ContextType type) throws InterruptedException {
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand back its item.
        final Item[] result = new Item[1];
        sensing.getItem(type, new GetItemCallback() {
            @Override
            public void onResult(Item item) {
                // A second onResult finds the slot filled and fails the test.
                assertNull("callback called twice", result[0]);
                result[0] = item;
            }

            @Override
            public void onError(ContextError error) {
                fail(error.getMessage());
            }
        });
        // Stops as soon as the slot is filled; each pass calls idle() before checking again.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return result[0];
    }

    @Test
    public void setItemOfACustomTypeReachesItsListeners() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        Received received = new Received();
        // No provider is declared or enabled for this URN, so setItem is accepted for it, unlike
        // for the running battery type in the first test.
        sensing.addContextTypeListener("urn:x-test:context:weather", received);
        Custom item = new Custom("urn:x-test:context:weather");
        item.setCustomValue(new JSONObject("{\"sky\":\"clear\"}"));
        // A holder that onSuccess flips, checked after idle().
        final boolean[] set = new boolean[1];
        sensing.setItem(item, new SetItemCallback() {
            @Override
            public void onSuccess() {
                set[0] = true;
            }
        });
        idle();
        assertTrue(set[0]);
        // The listener's last Custom item carries the JSON value set above, so "clear" comes back.
        assertEquals("clear", received.last(Custom.class).getCustomValue().getString("sky"));
    }

    @Test
    public void customProviderFromAssetsLoadsAndRuns() throws Exception {
        // Runs before newSensing and start, so the descriptor is already among the assets.
        installDescriptor();
        Sensing sensing = newSensing(null);
        start(sensing);
        Received received = new Received();
        // by alias, the end of the URN
        sensing.addContextTypeListener("mood", received);
        Bundle options = new Bundle();
        // The options reach MoodProvider.start as its settings bundle, and the provider publishes
        // this value as the mood.
        options.putString("mood", "happy");
        sensing.enableSensing("mood", options);
        idle();
        assertEquals("happy", received.last(Mood.class).mood);
        // Disabling calls the provider's stop, which records the context the provider was started
        // with.
        sensing.disableSensing("mood");
        assertNotNull(MoodProvider.stopped);
    }

    /**
     * Installs a provider descriptor among the app's assets: an asset package holding
     * assets/providers/mood.xml is added to the app's asset manager.
     */
    private void installDescriptor() throws Exception {
        // A plain zip holding an assets/providers/mood.xml entry, added below as an extra asset
        // path.
        File apk = tmp.newFile("mood.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/providers/mood.xml"));
        // a declaration with an unknown item class and one whose class is no provider, both
        // skipped, before the good one
        zip.write(("<Providers><Provider><URN>urn:x-test:context:bad</URN>"
                + "<Class>" + MoodProvider.class.getName() + "</Class>"
                + "<ItemClass>com.example.Missing</ItemClass></Provider>"
                + "<Provider><URN>urn:x-test:context:plain</URN><Class>java.lang.Object</Class>"
                + "<ItemClass>java.lang.Object</ItemClass></Provider>"
                + "<Provider><URN>" + MOOD_URN + "</URN>"
                + "<Class>" + MoodProvider.class.getName() + "</Class>"
                + "<Description>mood of the user</Description>"
                + "<ItemClass>" + Mood.class.getName() + "</ItemClass>"
                + "<PushToCloudSensing>false</PushToCloudSensing></Provider></Providers>")
                .getBytes("UTF-8"));
        zip.close();
        // addAssetPath is looked up by name and invoked by reflection on the app's AssetManager,
        // so later reads of providers/mood.xml find the written file.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(),
                apk.getPath());
    }

    /** The item of the custom type. */
    public static class Mood extends Item {
        /**
         * Set directly by MoodProvider and read directly by the test.
         */
        String mood;

        @Override
        public String getContextType() {
            return MOOD_URN;
        }
    }

    /** A custom provider: publishes the mood given in its options. */
    public static class MoodProvider implements IStateProvider {
        /**
         * Static so the test can read it after the SDK has built and stopped its own instance; it
         * stays null until a stop runs.
         */
        static Context stopped;
        private Context context;

        @Override
        public void start(Context context, IProviderPublisher publisher, Bundle settings) {
            // Kept so that stop can report which context the provider ran with.
            this.context = context;
            Mood mood = new Mood();
            // settings is the options bundle given to enableSensing, so in the asset test this is
            // "happy".
            mood.mood = settings.getString("mood");
            publisher.updateState(mood);
        }

        @Override
        public void stop() {
            stopped = context;
        }
    }
}
