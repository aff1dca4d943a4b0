/*
 * Checks a watch from start to finish against the cloud that CloudRule sets up. After sign-in, a
 * watch on activity recognition is activated with a callback, and one item is stored as history
 * through ContextFacade. Firing the watch's scheduled alarm by hand makes the watch fetch that
 * item and hand it to the callback. Deactivating must then leave no alarm scheduled. Received
 * items go into a copy-on-write list and the test waits through cloud.await, so the check holds
 * whichever thread delivers them.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.intel.context.core.ContextFacade;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.watch.Callback;
import com.intel.internal.cloud.CloudRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A watch is registered, polled for new items on its alarm, and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void newItemsReachTheCallbackUntilTheWatchIsRemoved() throws Exception {
        cloud.signIn();
        Context context = cloud.context();
        final List<Item> notified = new CopyOnWriteArrayList<Item>();
        Watch watch = new Watch();
        watch.setContextType(ContextType.ACTIVITY_RECOGNITION);
        watch.setInterval(1000);
        watch.activate(context, new Callback() {
            @Override
            public void onNotification(List<Item> items) {
                notified.addAll(items);
            }
        });
        // Activation must have given the watch an id before anything is stored.
        assertNotNull(watch.getId());

        ActivityRecognition running = new ActivityRecognition(
                new ArrayList<PhysicalActivity>(Arrays.asList(new PhysicalActivity(ActivityName.RUNNING, 70))));
        List<Item> items = new ArrayList<Item>();
        items.add(running);
        // The item is written only after the watch is active, so the poll below sees it as new.
        new ContextFacade().setHistoricalStates(context, items);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Sending the pending intent of the next scheduled alarm runs one poll at once instead of
        // waiting out the 1000 ms interval.
        alarms.getNextScheduledAlarm().operation.send();
        cloud.await(() -> !notified.isEmpty());
        // There is exactly one item, the one stored above, and its most probable activity is
        // RUNNING at 70.
        assertEquals(1, notified.size());
        assertEquals(ActivityName.RUNNING,
                ((ActivityRecognition) notified.get(0)).getMostProbableActivity().getActivity());

        watch.deactivate(context);
        // deactivate must cancel the watch's alarm, so none is left scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
