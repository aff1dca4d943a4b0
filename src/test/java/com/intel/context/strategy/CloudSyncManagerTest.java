/*
 * An end-to-end test against the local cloud server started by CloudRule. A PeriodicSyncStrategy
 * is set on activity recognition, activity states go up to the states service, and a battery state
 * triggers a fetch of those states back through the state API listener. With the server stopped
 * and the network reported down, history queries are then answered from the device. A second test
 * sets states while offline and checks that, after reconnecting, the cloud's current state is the
 * newest one.
 */
package com.intel.context.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.intel.context.Historical;
import com.intel.context.Sensing;
import com.intel.context.action.ExecutorRegistry;
import com.intel.context.core.ContextFacade;
import com.intel.context.error.ContextError;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.internal.cloud.CloudRule;
import com.intel.util.RulesEngineProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A type's strategy uploads its states, brings the cloud's states back when triggered, and
 * without a network the pages come from the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncManagerTest {
    /**
     * Starts a fresh server and clears the SDK singletons around each test, so the two tests share
     * no state.
     */
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void statesAreUploadedFetchedBackAndPagedOffline() throws Exception {
        cloud.signIn();
        final Context context = cloud.context();
        Sensing sensing = new Sensing(context);
        // Activity states are pushed to the states service and kept on the device; a battery
        // state fetches the activity states back from the cloud.
        RulesEngineProvider.getInstance(context).setStrategy(ContextType.ACTIVITY_RECOGNITION,
                new PeriodicSyncStrategy(ContextType.BATTERY, 0, false, true, false, true,
                        ExecutorRegistry.getInstance(), context));
        // Copy-on-write because the listener can add items while await's condition reads the list.
        final List<Item> received = new CopyOnWriteArrayList<Item>();
        RulesEngineProvider.getStateApi().addListener(ContextType.ACTIVITY_RECOGNITION, new ContextTypeListener() {
            @Override
            public void onReceive(Item item) {
                received.add(item);
            }

            @Override
            public void onError(ContextError error) {
            }
        });

        ActivityRecognition walking = new ActivityRecognition(
                new ArrayList<PhysicalActivity>(Arrays.asList(new PhysicalActivity(ActivityName.WALKING, 80))));
        // The timestamp is cut to whole seconds, for example 12345678 ms becomes 12345000, so it
        // can still equal the fetched state's timestamp at 317 after the round trip.
        walking.setTimestamp(System.currentTimeMillis() / 1000 * 1000);
        sensing.setItem(walking, null);
        final List<String> types = Collections.singletonList(ContextType.ACTIVITY_RECOGNITION.getIdentifier());
        // Waits until the states service holds at least one activity state, so the fetch that
        // follows has something to return.
        cloud.await(() -> !new ContextFacade().getContextStates(context, types, null, null).isEmpty());

        sensing.setItem(new Battery(50, true, BatteryStatus.DISCHARGING, false), null);
        cloud.await(() -> received.size() >= 2);
        // The test takes index 1 to be the state fetched back; assertNotSame shows it is a new
        // object rather than the one that was set.
        ActivityRecognition fetched = (ActivityRecognition) received.get(1);
        assertNotSame(walking, fetched);
        assertEquals(ActivityName.WALKING, fetched.getMostProbableActivity().getActivity());
        assertEquals(walking.getTimestamp(), fetched.getTimestamp());

        // Offline: the cloud is gone and the network is down.
        cloud.server.stop();
        network(context, NetworkInfo.State.DISCONNECTED);
        QueryOption option = new QueryOption();
        option.setContextTypes(Collections.singletonList(ContextType.ACTIVITY_RECOGNITION));
        // With the server stopped and the network down, these items can only come from the
        // device's storage.
        List<Item> local = new Historical(context).getItem(option).getItems();
        assertFalse(local.isEmpty());
        for (Item item : local) {
            assertEquals(ActivityName.WALKING, ((ActivityRecognition) item).getMostProbableActivity().getActivity());
        }
    }

    @Test
    public void afterReconnectingTheCloudHoldsTheLatestStateSetOffline() throws Exception {
        cloud.signIn();
        final Context context = cloud.context();
        Sensing sensing = new Sensing(context);
        RulesEngineProvider.getInstance(context).setStrategy(ContextType.ACTIVITY_RECOGNITION,
                new PeriodicSyncStrategy(null, 0, false, true, false, true, ExecutorRegistry.getInstance(), context));
        network(context, NetworkInfo.State.DISCONNECTED);
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (ActivityName name : new ActivityName[] {ActivityName.WALKING, ActivityName.RUNNING}) {
            ActivityRecognition state = new ActivityRecognition(
                    new ArrayList<PhysicalActivity>(Arrays.asList(new PhysicalActivity(name, 80))));
            // now is raised before each use: from a start T, WALKING gets T+1000 and RUNNING gets
            // T+2000, so RUNNING is the newer state.
            state.setTimestamp(now += 1000);
            sensing.setItem(state, null);
        }
        // back online, the SDK sends both in one batch, newest first
        network(context, NetworkInfo.State.CONNECTED);
        final List<String> types = Collections.singletonList(ContextType.ACTIVITY_RECOGNITION.getIdentifier());
        cloud.await(() -> !new ContextFacade().getContextStates(context, types, null, null).isEmpty());
        // Index 0 is read as the current state, which must be RUNNING, the newer of the two
        // states.
        ActivityRecognition current = (ActivityRecognition) new ContextFacade().getContextStates(context, types, null, null).get(0);
        assertEquals(ActivityName.RUNNING, current.getMostProbableActivity().getActivity());
    }

    /**
     * Keeps the active network's type and changes only its state, so getActiveNetworkInfo must not
     * be null here. The main looper is idled so that the broadcast receivers have run before this
     * returns.
     */
    private static void network(Context context, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType(),
                0, true, state);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
