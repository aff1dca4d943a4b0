/*
 * Tests looper creation by name through both CSDKDataLooperFactory and DataLooper.create, and the
 * options that the user-defined gesture looper refuses at start. Before each test, init loads the
 * hub's native libraries, and setup fails if that load does not succeed. The refused starts are
 * checked by assertStartFails, which expects a fixed outer message and the real reason in the
 * cause.
 */
package com.intel.aware.csp.datalooper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hub looper registry and the user-defined gesture looper's modes, on the native libraries
 * the build puts in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLooperTest {

    private Context context;

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        // Loopers are created only after DataLooper.init has succeeded for the application
        // context.
        assertTrue("hub libraries not loaded", DataLooper.init(context, 0, 0));
    }

    @Test
    public void looperNamesMapToTheirLoopersAndUnknownNamesToNone() {
        CSDKDataLooperFactory factory = CSDKDataLooperFactory.get();
        assertTrue(factory.create("Flick", true) instanceof ContextDataLooper);
        assertTrue(factory.create("PanZoomTilt", true) instanceof GyroDataLooper);
        assertTrue(factory.create("UserDefinedGesture", true) instanceof DtwGestureDataLooper);
        // Names are matched case-sensitively, so "flick" yields null rather than the Flick looper.
        assertNull(factory.create("flick", true));
        assertNull(factory.create("EnergyExpenditure", false));
        // Unknown names and a null name give null instead of throwing.
        assertNull(DataLooper.create("Gyro"));
        assertNull(DataLooper.create(null));
    }

    @Test
    public void userDefinedGestureStartsOnlyToEnrollOrMatch() {
        assertStartFails("{\"mode\":2}", "Unsupported operation mode");
        // Null options cannot be parsed, so the start fails at option parsing.
        assertStartFails(null, "option fromJson failed");
        // matching needs a template enrolled before
        assertStartFails("{\"mode\":4,\"classMask\":3}", "No template chosen");
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so a start that succeeds escapes
     * the catch and fails the test.
     */
    private void assertStartFails(String options, String cause) {
        try {
            // The callback does nothing because each start here is expected to throw before any
            // event arrives.
            DataLooper.create("UserDefinedGesture").start(context, new IDataLooper.Callback() {
                public void onStarted(IDataLooper who) {
                }

                public void onStopped(IDataLooper who) {
                }

                public void onError(IDataLooper who, String error) {
                }

                public void onData(IDataLooper who, String data) {
                }
            }, options);
            fail("started with " + options);
        } catch (Exception e) {
            // Every refused start reports the same outer message, so the reason is checked on the
            // cause.
            assertEquals("Sensor not available", e.getMessage());
            assertEquals(cause, e.getCause().getMessage());
        }
    }
}
