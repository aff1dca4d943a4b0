/*
 * Runs a context source service against an AccessController in one Robolectric process, covering
 * registration, activation, publishing, subscription policies and finalization. bindSource()
 * registers a component for the source-registration action, bound to the controller's publisher
 * binder, has bindService connect directly, then binds the source and polls until the controller
 * reports it online. The tests then drive the controller and its subscription and access-control
 * binders, and read back what the source and an Observer received. Errors come back as thrown
 * CFExceptions or in a shared CFExceptionContainer that each failing call fills.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.intel.context.service.CFSubscriptionState.CFActionStatus;
import com.intel.context.service.cac.AccessController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * A context source bound by the access controller (CAC) stand-in; every call crosses a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SourceAccessServiceTest {

    private static final String IDENTIFIER = TestContextSource.IDENTIFIER;

    /**
     * Created anew before each test, so registrations and policies do not carry over between
     * tests.
     */
    private AccessController cac;
    /**
     * The intent returned by bindSource; it binds the service and holds the token.unique extra
     * used to finalize the source.
     */
    private Intent bound;
    private ServiceController<TestContextSource> service;

    @Before
    public void bindSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cac = new AccessController(app);
        // Connections are delivered directly inside bindService instead of through a later looper
        // pass.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // the CAC's registration service, as installed on a device
        ComponentName registration = new ComponentName("com.intel.cac", "com.intel.cac.Registration");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(registration);
        shadowOf(app.getPackageManager()).addIntentFilterForService(registration,
                new IntentFilter(Accessor.ACTION_REGISTER_SOURCE));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Accessor.ACTION_REGISTER_SOURCE).setComponent(registration), registration,
                cac.getPublisherBinder());
        bound = cac.bindSource(new ComponentName(app, TestContextSource.class));
        // Binding starts the source's registration, which completes asynchronously.
        service = Robolectric.buildService(TestContextSource.class, bound).create().bind();
        // the source registers from its own connection thread
        waitFor(() -> cac.isOnline(IDENTIFIER));
    }

    @After
    public void destroySource() {
        service.destroy();
    }

    @Test
    public void controllerActivatesSourceAndReceivesWhatItPublishes() throws Exception {
        TestContextSource source = service.get();
        // A max age of 60 is expected from the source's registration.
        assertEquals(60, cac.getIdentifier(IDENTIFIER).getMaxAge());
        // the CAC's error reaches the source through the engine binder's container
        assertEquals("Invalid identifier", source.registerError.getMessage());
        // and the source's error reaches the CAC
        try {
            cac.activate(IDENTIFIER, "hourly");
            fail("activated with unsupported options");
        } catch (CFException e) {
            assertEquals("Unsupported options: hourly", e.getMessage());
        }

        // An empty options string is accepted, unlike "hourly" above.
        DataSetIdent dataSet = cac.activate(IDENTIFIER, "");
        cac.update(IDENTIFIER);
        List<Item> items = cac.getItems(dataSet);
        assertEquals(1, items.size());
        assertEquals(TestContextSource.VALUE, items.get(0).getValue());
        assertEquals(dataSet, items.get(0).getDataSet());
        // The controller fills the item's data set and reference time from what the source
        // published.
        assertEquals(1000L, items.get(0).getReferenceTime().getGmtTime());

        // The source keeps one active data set, so activating again replaces the first one.
        DataSetIdent second = cac.activate(IDENTIFIER, "");
        try {
            cac.deactivate(dataSet);
            fail("deactivated a data set the source no longer has");
        } catch (CFException e) {
            assertEquals("Data set not active", e.getMessage());
        }
        cac.deactivate(second);
        // Deactivating the current data set leaves the source with nothing active.
        assertNull(source.active);

        // The token from the bind intent ends the registration, after which the identifier is no
        // longer known.
        assertTrue(cac.finalizeSource(bound.getStringExtra("token.unique")));
        assertNull(cac.getIdentifier(IDENTIFIER));
    }

    @Test
    public void observersSubscribeUnderThePoliciesOfTheIdentifier() throws Exception {
        ISubscriptionBinder subscriptions = ISubscriptionBinder.Stub.asInterface(cac.getSubscriptionBinder());
        IAccessControlBinder access = IAccessControlBinder.Stub.asInterface(cac.getAccessControlBinder());
        Observer observer = new Observer();
        ItemObserverWrapper wrapper = new ItemObserverWrapper(observer);
        SubscriptionTuplet tuplet = new SubscriptionTuplet(IDENTIFIER, false, "");
        // One container is shared by every call below, so each error check reads it right after
        // the failing call.
        CFExceptionContainer e = new CFExceptionContainer();

        assertTrue(access.addPolicy(policy("deny-all", "Deny", null), IDENTIFIER, e));
        // Under a deny policy the subscription returns null and the container holds the refusal.
        assertNull(subscriptions.addItemObserver(wrapper, tuplet, e));
        assertEquals("Access denied to " + IDENTIFIER, e.getE().getMessage());
        assertTrue(access.removePolicy("deny-all", IDENTIFIER, e));
        // Removing the same policy a second time returns false.
        assertFalse(access.removePolicy("deny-all", IDENTIFIER, e));

        assertTrue(access.addPolicy(policy("permit-signed", "Permit", "CERT-1"), IDENTIFIER, e));
        // The permit rule also requires the certificate, so without credentials the subscription
        // still fails.
        assertNull("subscribed without credentials", subscriptions.addItemObserver(wrapper, tuplet, e));
        // Empty credentials are rejected; only the bytes of CERT-1 match the policy's certificate.
        assertFalse(access.assertCredentials(Process.myUid(), new byte[0], e));
        assertTrue(access.assertCredentials(Process.myUid(), "CERT-1".getBytes(), e));
        DataSetIdent dataSet = subscriptions.addItemObserver(wrapper, tuplet, e);
        assertNotNull(dataSet);
        // The observer is told of the successful subscription before any item arrives.
        assertEquals(CFActionStatus.ASTATUS_SUBSCRIPTION_OK, observer.states.get(0).getActionStatus());
        PolicyMap policies = access.getPolicies(null, IDENTIFIER, e);
        assertEquals(Collections.singleton("permit-signed"), policies.getKeys());
        // The stored policy text equals the string that was added.
        assertEquals(policy("permit-signed", "Permit", "CERT-1"), policies.get("permit-signed").get(0));

        cac.update(IDENTIFIER);
        assertEquals(TestContextSource.VALUE, observer.items.get(0).getValue());
        assertEquals(dataSet, observer.items.get(0).getDataSet());

        assertTrue(subscriptions.removeItemObserver(wrapper, dataSet, e));
        assertEquals(CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK, observer.states.get(1).getActionStatus());
        // Removing the only subscription also deactivates the source.
        assertNull(service.get().active);
        // Nothing is left to remove, so this call fails and leaves its reason in the container.
        assertFalse(subscriptions.removeAllItemObservers(wrapper, e));
        assertEquals("No such subscription", e.getE().getMessage());
        // A bare Rule with no enclosing Policy is refused.
        assertFalse(access.addPolicy("<Rule Effect=\"Permit\"/>", IDENTIFIER, e));
    }

    /** An XACML policy on IDENTIFIER whose rule matches subscriptions, signed with a certificate if given. */
    static String policy(String id, String effect, String certificate) {
        // Builds an XACML policy whose target matches IDENTIFIER as the resource and whose single
        // rule matches the SUBSCRIPTION action, adding a certificate match only when certificate
        // is not null.
        return "<Policy PolicyId=\"" + id + "\"><Target><AnyOf><AllOf><Match>"
                + "<AttributeValue>" + IDENTIFIER + "</AttributeValue>"
                + "<AttributeDesignator Category=\"urn:oasis:names:tc:xacml:3.0:attribute-category:resource\""
                + " AttributeId=\"urn:intel:cac:4.0:resource:context-id\"/>"
                + "</Match></AllOf></AnyOf></Target>"
                + "<Rule RuleId=\"r\" Effect=\"" + effect + "\"><Target><AnyOf><AllOf><Match>"
                + "<AttributeValue>SUBSCRIPTION</AttributeValue>"
                + "<AttributeDesignator Category=\"urn:oasis:names:tc:xacml:3.0:attribute-category:action\""
                + " AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\"/></Match>"
                + (certificate == null ? "" : "<Match><AttributeValue>" + certificate + "</AttributeValue>"
                + "<AttributeDesignator Category=\"urn:oasis:names:tc:xacml:1.0:subject-category:codebase\""
                + " AttributeId=\"urn:intel:cac:4.0:signature:X509Certificate\"/></Match>")
                + "</AllOf></AnyOf></Target></Rule></Policy>";
    }

    /**
     * Polls every 10 ms, up to 500 times (about 5 seconds), then fails unless the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Records items and subscription statuses in arrival order, so the tests can read them by
     * index.
     */
    private static class Observer implements ItemObserver {
        final List<Item> items = new ArrayList<Item>();
        final List<CFSubscriptionState> states = new ArrayList<CFSubscriptionState>();

        @Override
        public void itemReceived(Item item) {
            items.add(item);
        }

        @Override
        public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState status) {
            states.add(status);
        }
    }
}
