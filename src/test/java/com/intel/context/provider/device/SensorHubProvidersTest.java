/*
 * Runs each sensor-hub context type end to end through a started Sensing. Each test puts a fresh
 * temporary file's path in aware.hub.records, registers one shared listener for a type, and
 * enables that type. It then appends text records to the file and polls the main looper until the
 * listener holds the exact state string expected. The records file, the Sensing and the listener
 * belong to one test instance and are rebuilt around each test. States are compared as whole JSON
 * strings, so key order and spelling must match what ItemHelper.getStateValue gives.
 */
package com.intel.context.provider.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Environment;

import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.option.audio.AudioOptionBuilder;
import com.intel.context.option.audio.Mode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.UDGOptionBuilder;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The sensor-hub context types through Sensing: each provider family delivers the item its creator
 * makes from a record the run feeds to the hub (system property aware.hub.records).
 */
public class SensorHubProvidersTest extends SensingTestBase {

    /**
     * Its path goes into aware.hub.records; feed appends to it and dropRecords deletes it.
     */
    private File records;
    private Sensing sensing;
    /**
     * One listener per test instance, registered for every type the test enables, so its lists
     * hold items of all those types in arrival order.
     */
    private final Listener listener = new Listener();

    @Before
    public void startWithRecords() throws Exception {
        records = File.createTempFile("hub", ".records");
        // The property is set before newSensing and start run, so this test's Sensing is created
        // with the records path already in place.
        System.setProperty("aware.hub.records", records.getPath());
        sensing = newSensing(null);
        start(sensing);
    }

    @After
    public void dropRecords() {
        // Cleared before the file is deleted, so the next test's setup is the only place that sets
        // a path again.
        System.clearProperty("aware.hub.records");
        records.delete();
    }

    @Test
    public void activityRecognition() throws Exception {
        // The expected probability 9 is what the creator makes of confidence 95, so a change to
        // that conversion changes this string.
        sense("{\"activities\":[{\"name\":\"RUNNING\",\"probability\":9}]}",
                ContextType.ACTIVITY_RECOGNITION, "PHYAC {\"values\":[{\"activity\":2,\"confidence\":95}]}");
    }

    @Test
    public void audioClassificationOnChangeSkipsARepeatedRecord() throws Exception {
        // ON_CHANGE mode: the second of two identical records must not add an item.
        Bundle onChange = new AudioOptionBuilder().setMode(Mode.ON_CHANGE).toBundle();
        enable(ContextType.AUDIO, onChange, "LPE_P {\"audio\":6,\"db\":20}", "LPE_P {\"audio\":6,\"db\":20}",
                "LPE_P {\"audio\":0,\"db\":70}");
        // The test expects the first record to give SILENCE and the last to give CROWD_CHATTER, so
        // waiting for CROWD_CHATTER means all three records have been handled.
        await("{\"audio\":[{\"name\":\"CROWD_CHATTER\",\"probability\":100}]}");
        // From the first SILENCE on there must be exactly two states; a third would mean the
        // repeated record produced its own item.
        assertEquals(Arrays.asList("{\"audio\":[{\"name\":\"SILENCE\",\"probability\":100}]}",
                "{\"audio\":[{\"name\":\"CROWD_CHATTER\",\"probability\":100}]}"),
                await("{\"audio\":[{\"name\":\"SILENCE\",\"probability\":100}]}"));
    }

    @Test
    public void devicePosition() throws Exception {
        sense("{\"position\":\"IN_HAND\"}", ContextType.DEVICE_POSITION, "DVPOS {\"pos\":2}");
    }

    @Test
    public void flick() throws Exception {
        sense("{\"firstFlick\":\"RIGHT_FLICK\",\"secondFlick\":\"NO_FLICK\"}",
                ContextType.GESTURE_FLICK, "GSFLK {\"flick\":2}");
    }

    @Test
    public void earTouch() throws Exception {
        sense("{\"earTouch\":\"EAR_TOUCH\"}", ContextType.GESTURE_EAR_TOUCH, "GSETH {\"eartouch\":1}");
    }

    @Test
    public void glyph() throws Exception {
        sense("{\"glyph\":\"LETTER_A\"}", ContextType.GLYPH, "GSPX {\"prox_gesture\":11}");
    }

    @Test
    public void instantActivity() throws Exception {
        sense("{\"type\":\"RUNNING\"}", ContextType.INSTANT_ACTIVITY, "ISACT {\"typeclass\":2}");
    }

    @Test
    public void lift() throws Exception {
        sense("{\"look\":\"LOOK\",\"vertical\":\"VERTICAL\"}", ContextType.LIFT, "LIFT {\"look\":1,\"vertical\":1}");
    }

    @Test
    public void terminalContext() throws Exception {
        sense("{\"face\":\"FACE_UP\",\"orientation\":\"ORIENTATION_UNKNOWN\"}",
                ContextType.TERMINAL_CONTEXT, "TERMC {\"state\":4}");
    }

    @Test
    public void energyExpenditure() throws Exception {
        sense("{\"calorie\":120}", ContextType.ENERGY_EXPENDITURE, "EE {\"calorie\":120}");
    }

    @Test
    public void pedometer() throws Exception {
        // The pedometer state has no fixed full string, so this waits for any item instead of
        // calling await.
        enable(ContextType.PEDOMETER, null, "SCOUN {\"step_count\":42}");
        long end = System.currentTimeMillis() + 10000;
        // Same ten-second limit as await, but with no sleep between passes.
        while (listener.items.isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        // The newest item is read; if none came in time, get(-1) throws IndexOutOfBoundsException
        // instead of a test failure message.
        String steps = listener.items.get(listener.items.size() - 1);
        // Only the step count and the start of stepsByPartOfDay are fixed; the rest of that object
        // is not checked.
        assertTrue(steps, steps.startsWith("{\"steps\":42,\"stepsByPartOfDay\":{\""));
    }

    @Test
    public void tapping() throws Exception {
        sense("{\"tapping\":\"DOUBLE_TAP\"}", ContextType.TAPPING, "STAP {\"stap\":2}");
    }

    @Test
    public void shaking() throws Exception {
        // A shaking item's state value is an empty JSON object, so only its arrival is tested.
        sense("{}", ContextType.SHAKING, "SHAKI {\"shaking\":1}");
    }

    @Test
    public void panZoomTiltDropsStillReadings() throws Exception {
        // The first reading is nearly still; the second gives the expected deltas, with 0.5 and
        // -0.25 coming out as 100 and -50.
        sense("{\"deltX\":100,\"deltY\":-50,\"deltZ\":0}", ContextType.PANZOOMTILT,
                "GYRO {\"x\":0.001,\"y\":0,\"z\":0}", "GYRO {\"x\":0.5,\"y\":-0.25,\"z\":0}");
        // The nearly still reading must have been dropped, not reported as an all-zero delta.
        assertFalse(listener.items.contains("{\"deltX\":0,\"deltY\":0,\"deltZ\":0}"));
    }

    @Test
    public void userDefinedGestureEnrolls() throws Exception {
        // Templates live under the external storage directory, so storage is reported mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] still = new String[21];
        // Enrollment is expected to report READY after these twenty-one identical accelerometer
        // records.
        Arrays.fill(still, "ACCEL {\"x\":10,\"y\":-20,\"z\":1000}");
        enable(ContextType.USER_DEFINED_GESTURE, new UDGOptionBuilder().setIndex(Index.SECOND).toBundle(), still);
        await("{\"mode\":\"ENROLL\",\"enrollCode\":\"READY\"}");
        // Four samples: the first, third and fourth are close to one another and the second is
        // much smaller; the expected codes answer that small one with CONFUSED_WEAK_FORCE between
        // the two stages.
        feed("GS {\"sample\":[300,900,-400,200]}", "GS {\"sample\":[20,-10,5,0]}",
                "GS {\"sample\":[310,880,-380,190]}", "GS {\"sample\":[295,905,-410,215]}");
        await("{\"mode\":\"ENROLL\",\"enrollCode\":\"ALL_SUCCEED\"}");
        // The exact enrollment sequence from STAGE1_SUCCEED to ALL_SUCCEED, with nothing in
        // between.
        assertEquals(Arrays.asList("{\"mode\":\"ENROLL\",\"enrollCode\":\"STAGE1_SUCCEED\"}",
                "{\"mode\":\"ENROLL\",\"enrollCode\":\"CONFUSED_WEAK_FORCE\"}",
                "{\"mode\":\"ENROLL\",\"enrollCode\":\"STAGE2_SUCCEED\"}",
                "{\"mode\":\"ENROLL\",\"enrollCode\":\"ALL_SUCCEED\"}"),
                await("{\"mode\":\"ENROLL\",\"enrollCode\":\"STAGE1_SUCCEED\"}"));
        // Index.SECOND is stored as template file number 1.
        assertTrue(template(1).isFile());
    }

    @Test
    public void userDefinedGestureMatchesOnlyWithAnEnrolledTemplate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle match = new UDGOptionBuilder().setMode(com.intel.context.option.udg.Mode.MATCH).toBundle();
        try {
            // Before any template file exists, enabling MATCH must throw ContextProviderException.
            sensing.enableSensing(ContextType.USER_DEFINED_GESTURE, match);
            fail("matched without an enrolled gesture");
        } catch (ContextProviderException expected) {
        }
        // Writes template 0 by hand, creating its folder first, so matching can start without an
        // enrollment run.
        template(0).getParentFile().mkdirs();
        FileWriter writer = new FileWriter(template(0));
        writer.write("00082c01840370fec800\n");
        writer.close();
        // A DTWGS record naming gesture 1 must be reported as index FIRST, the one with template
        // 0.
        sense("{\"mode\":\"MATCH\",\"index\":\"FIRST\"}", ContextType.USER_DEFINED_GESTURE, match,
                "DTWGS {\"gsnum\":1}");
    }

    private static File template(int index) {
        // Index n maps to dtwgs_templaten.txt in user-defined-gesture under external storage; for
        // example, 1 gives dtwgs_template1.txt.
        return new File(Environment.getExternalStorageDirectory(), "user-defined-gesture/dtwgs_template" + index + ".txt");
    }

    @Test
    public void aBadRecordIsReportedAndTheStreamGoesOn() throws Exception {
        // The unparsable record comes first, and the valid one after it must still produce
        // ON_DESK, so one bad line does not end the stream.
        sense("{\"position\":\"ON_DESK\"}", ContextType.DEVICE_POSITION, "DVPOS not-json", "DVPOS {\"pos\":1}");
        // The bad record reaches onError, and the first error must carry this code.
        assertEquals(ErrorCode.CONTEXT_SENSING_ERROR, listener.errors.get(0).getCode());
    }

    /** Enables the type, feeds the records and waits for an item with the expected state. */
    private List<String> sense(String expected, ContextType type, String... lines) throws Exception {
        return sense(expected, type, null, lines);
    }

    private List<String> sense(String expected, ContextType type, Bundle options, String... lines) throws Exception {
        enable(type, options, lines);
        return await(expected);
    }

    private void enable(ContextType type, Bundle options, String... lines) throws Exception {
        // The listener is added before the type is enabled, and records are appended only after
        // both steps.
        sensing.addContextTypeListener(type, listener);
        sensing.enableSensing(type, options);
        feed(lines);
    }

    private void feed(String... lines) throws Exception {
        // Opened in append mode, so each call adds to what earlier calls wrote; closing after the
        // loop flushes every line.
        FileWriter writer = new FileWriter(records, true);
        for (String line : lines) {
            // One record per line: a tag, a space and a JSON body.
            writer.write(line + "\n");
        }
        writer.close();
    }

    /**
     * Runs the main looper until an item with the expected state has come, and gives the states
     * received from it on. (The SDK's state manager outlives a test, so an earlier test's item
     * may come first.)
     */
    private List<String> await(String expected) throws InterruptedException {
        // When the deadline passes, the loop stops and the check below fails with everything
        // received so far.
        long end = System.currentTimeMillis() + 10000;
        while (!listener.items.contains(expected) && System.currentTimeMillis() < end) {
            idle();
            // Sleeps 5 ms between looper passes rather than spinning.
            Thread.sleep(5);
        }
        if (!listener.items.contains(expected)) {
            // The message lists every state and error received, to show what came instead.
            fail("received " + listener.items + ", errors " + listener.errors);
        }
        // Starts at the first occurrence of expected and runs to the current end of the list.
        return listener.items.subList(listener.items.indexOf(expected), listener.items.size());
    }

    private static class Listener implements ContextTypeListener {
        /**
         * Copy-on-write lists, so the test thread can search and copy them while callbacks add
         * entries.
         */
        final List<String> items = new CopyOnWriteArrayList<String>();
        final List<ContextError> errors = new CopyOnWriteArrayList<ContextError>();

        @Override
        public void onReceive(Item item) {
            // Only the state value string is kept; it is the form every assertion compares.
            items.add(ItemHelper.getStateValue(item));
        }

        @Override
        public void onError(ContextError error) {
            // Errors are kept for the bad-record assertion and for await's failure message.
            errors.add(error);
        }
    }
}
