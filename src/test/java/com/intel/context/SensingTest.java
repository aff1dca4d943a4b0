/*
 * Checks the Sensing lifecycle and its argument checks. Start reports SERVICE_STARTED through the
 * status listener, and a second Sensing fails to start while one runs. Stop reports
 * SERVICE_STOPPED, and a second stop throws. Calls made before start, or with null arguments,
 * throw.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Start and stop the service, and the error paths Sensing checks.
 */
public class SensingTest extends SensingTestBase {

    /**
     * Event codes in arrival order; startsStopsAndReportsStatus reads them by index.
     */
    private final List<SensingEvent.Code> events = new ArrayList<SensingEvent.Code>();

    private final SensingStatusListener statusListener = new SensingStatusListener() {
        @Override
        public void onEvent(SensingEvent event) {
            events.add(event.getCode());
        }

        @Override
        public void onFail(ContextError error) {
            // Any failure reported to the status listener fails the test.
            fail(error.getMessage());
        }
    };

    @Test
    public void startsStopsAndReportsStatus() {
        Sensing sensing = newSensing(statusListener);
        start(sensing);
        assertEquals(SensingEvent.Code.SERVICE_STARTED, events.get(0));

        final List<ErrorCode> errors = new ArrayList<ErrorCode>();
        // A second Sensing started while the first still runs; its error is read right after start
        // returns, with no idle() in between.
        newSensing(null).start(new InitCallback() {
            @Override
            public void onSuccess() {
                fail("second start succeeded");
            }

            @Override
            public void onError(ContextError error) {
                errors.add(error.getCode());
            }
        });
        assertEquals(ErrorCode.SERVICE_START_ERROR, errors.get(0));

        sensing.stop();
        // Read at index 1, following SERVICE_STARTED at index 0.
        assertEquals(SensingEvent.Code.SERVICE_STOPPED, events.get(1));
        try {
            // Stopping an already stopped Sensing throws IllegalArgumentException.
            sensing.stop();
            fail("stop without start");
        } catch (IllegalArgumentException expected) {
        }
        // a stopped SDK can be started again
        start(sensing);
    }

    @Test
    public void rejectsCallsBeforeStartAndNullArguments() throws Exception {
        Sensing sensing = newSensing(null);
        // Before start, the sensing calls throw ContextProviderException, whereas the
        // null-argument checks below throw IllegalArgumentException.
        try {
            sensing.enableSensing(ContextType.BATTERY, null);
            fail();
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.disableSensing(ContextType.BATTERY);
            fail();
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.addContextTypeListener(ContextType.BATTERY, new Received());
            fail();
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.disableSensing();
            fail();
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.start(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The cast selects the ContextType overload over the String one.
            sensing.enableSensing((ContextType) null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            sensing.getItem((ContextType) null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Sensing(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(events.contains(SensingEvent.Code.SERVICE_STARTED));
    }

    @Test
    public void unknownAliasAndUnregisteredTypeAreRejected() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        try {
            // A known type without a provider fails with IllegalArgumentException, while an
            // unknown alias fails with ContextProviderException.
            sensing.enableSensing(ContextType.SEARCH, null);
            fail("SEARCH has no provider");
        } catch (IllegalArgumentException expected) {
        }
        try {
            sensing.enableSensing("no-such-provider-alias", null);
            fail();
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.addContextTypeListener("no-such-provider-alias", new Received());
            fail();
        } catch (ContextProviderException expected) {
        }
    }
}
