/*
 * Each test enables one context type through a started Sensing, then stirs the matching Android
 * source and checks the item that a shared Received listener gets. The source is a broadcast, a
 * shadowed system service or a fake content provider. startSensing grants the permissions the
 * providers use and starts a fresh Sensing before every test. enable adds the listener before
 * enableSensing, so an item published while enabling is caught. lastValue serializes the newest
 * received item with ItemHelper, so most checks are substring matches on that text; FakeProvider
 * answers the contacts, calendar and SMS queries with fixed cursors chosen by path prefix.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Enabling a context type starts its provider, and the items it makes of what Android reports
 * reach the listeners; disabling stops them.
 */
public class SensingProvidersTest extends SensingTestBase {

    /**
     * Built and started anew in startSensing before each test.
     */
    private Sensing sensing;
    /**
     * Shared by every listener a test adds, so the items of all enabled types land in one list.
     */
    private final Received received = new Received();

    @Before
    public void startSensing() {
        // Granted before the Sensing starts, covering the phone, contacts, calendar, SMS, location
        // and network providers these tests enable.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        sensing = newSensing(null);
        start(sensing);
    }

    /**
     * Adds the listener first, then calls enableSensing, then idle(), so an item published while
     * enabling is not missed.
     */
    private void enable(ContextType type) throws ContextProviderException {
        sensing.addContextTypeListener(type, received);
        sensing.enableSensing(type, null);
        idle();
    }

    /** The item serialized as the app sends it. */
    private String lastValue() {
        // Fails with a readable message instead of an index error when nothing came.
        assertTrue("no item received", !received.items.isEmpty());
        // The newest item is last in the list.
        return ItemHelper.getStateValue(received.items.get(received.items.size() - 1));
    }

    /**
     * A charging-over-USB broadcast at the given level out of 100, sent sticky by the battery
     * tests.
     */
    private static Intent batteryIntent(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
    }

    @Test
    public void batteryByAliasUntilDisabled() throws Exception {
        // The alias "battery" stands for ContextType.BATTERY here.
        sensing.addContextTypeListener("battery", received);
        sensing.enableSensing("battery", null);
        app.sendStickyBroadcast(batteryIntent(42));
        idle();
        assertEquals(42, received.last(Battery.class).getLevel());

        // The list is cleared after disabling, so any item from the level-10 broadcast below would
        // leave it non-empty.
        sensing.disableSensing("battery");
        received.items.clear();
        app.sendStickyBroadcast(batteryIntent(10));
        idle();
        assertTrue(received.items.isEmpty());
    }

    @Test
    public void batteryModeInAnyLetterCase() throws Exception {
        Bundle options = new Bundle();
        // The key is upper case and the value lower case; the provider still accepts the option
        // and reports the level.
        options.putString("OPERATION_MODE", "full_mode");
        sensing.addContextTypeListener(ContextType.BATTERY, received);
        sensing.enableSensing(ContextType.BATTERY, options);
        app.sendStickyBroadcast(batteryIntent(42));
        idle();
        assertEquals(42, received.last(Battery.class).getLevel());
    }

    @Test
    public void networkOnConnectivityChange() throws Exception {
        Bundle options = new Bundle();
        // TIME_WINDOW is stored as a long of 0; an item must then follow the single connectivity
        // broadcast below.
        options.putLong("TIME_WINDOW", 0L);
        sensing.addContextTypeListener(ContextType.NETWORK, received);
        sensing.enableSensing(ContextType.NETWORK, options);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The serialized item must name a networkType field; the text doubles as the failure
        // message.
        assertTrue(lastValue(), lastValue().contains("networkType"));
    }

    @Test
    public void deviceInformationOfTheRunningService() throws Exception {
        // LocalService enables device information when it is created
        sensing.addContextTypeListener(ContextType.DEVICE_INFORMATION, received);
        // There is no enableSensing here: the item comes from the service's own enable and reaches
        // the listener once idle() runs.
        idle();
        // The serialized item holds the device model that Robolectric reports through Build.MODEL.
        assertTrue(lastValue(), lastValue().contains(android.os.Build.MODEL));
    }

    @Test
    public void callRingingAndMissed() throws Exception {
        enable(ContextType.CALL);
        // the state manager outlives a test: an earlier test's call item may have come
        int earlier = received.items.size();
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // RINGING then IDLE gives exactly two new items.
        assertEquals(earlier + 2, received.items.size());
        // The last item follows RINGING then IDLE with no OFFHOOK between them, and must carry
        // MISSED and the caller's number.
        String missed = lastValue();
        assertTrue(missed, missed.contains("MISSED") && missed.contains("5550100"));
    }

    /**
     * Both states carry the same incoming number, 5550100.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
    }

    @Test
    public void installedAndRunningApps() throws Exception {
        enable(ContextType.INSTALLED_APPS);
        // The installed apps list includes the test app itself.
        assertTrue(lastValue(), lastValue().contains(app.getPackageName()));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "com.example.Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // APPS is enabled after the fake task is set, so its item names com.example.Top.
        enable(ContextType.APPS);
        assertTrue(lastValue(), lastValue().contains("com.example.Top"));
    }

    @Test
    public void contactsFromTheContactsProvider() throws Exception {
        // The Data table columns the contacts provider reads, one phone row per contact.
        MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE});
        // a contact without a name is read first, and the others are still published
        rows.addRow(new Object[] {1, null,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550100",
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
        // The named contact, read after the nameless one.
        rows.addRow(new Object[] {2, "Ada Lovelace",
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550101",
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        // Registered under the contacts authority, so every query path beginning with /data gets
        // these rows.
        FakeProvider.register(ContactsContract.AUTHORITY).put("/data", rows);
        enable(ContextType.CONTACTS);
        // the provider's alarm asks for a harvest
        app.sendBroadcast(new Intent(
                "com.intel.context.provider.device.telephony.contacts.ContactsProvider"));
        idle();
        assertTrue(lastValue(), lastValue().contains("Ada Lovelace"));
    }

    @Test
    public void calendarEventsOfTheNextDay() throws Exception {
        // One hour ahead, 3,600,000 ms; the instance then lasts 900,000 ms, 15 minutes, which
        // matches the event's PT15M.
        long begin = System.currentTimeMillis() + 3600000L;
        MatrixCursor instances = new MatrixCursor(new String[] {"event_id", "title", "begin",
            "end"});
        instances.addRow(new Object[] {7, "Standup", begin, begin + 900000L});
        // This event row joins the instance above by the shared id 7.
        MatrixCursor events = new MatrixCursor(new String[] {"_id", "description", "duration",
            "eventLocation", "eventTimezone"});
        events.addRow(new Object[] {7, "daily", "PT15M", "Room 1", "UTC"});
        // The calendar authority, with separate cursors for the instances and events paths.
        FakeProvider calendar = FakeProvider.register("com.android.calendar");
        calendar.put("/instances", instances);
        calendar.put("/events", events);
        enable(ContextType.CALENDAR);
        // The action of the provider's alarm, sent by hand to ask for a harvest.
        app.sendBroadcast(new Intent("com.intel.context.provider.device.calendar.CalendarProvider"));
        idle();
        assertTrue(lastValue(), lastValue().contains("Standup") && lastValue().contains("Room 1"));
    }

    @Test
    public void smsOnNewMessage() throws Exception {
        // A read value of 0 marks the message as unread.
        MatrixCursor sms = new MatrixCursor(new String[] {"address", "body", "date", "protocol",
            "read"});
        sms.addRow(new Object[] {"5550102", "See you at noon", System.currentTimeMillis(), 0, 0});
        // The prefix "/" matches any path under the sms authority.
        FakeProvider.register("sms").put("/", sms);
        enable(ContextType.MESSAGE);
        // A change notice on the SMS URI is what makes the provider read the new message.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        idle();
        assertTrue(lastValue(), lastValue().contains("See you at noon"));

        // the unread message is polled for until the provider stops
        sensing.disableSensing(ContextType.MESSAGE);
        idle();
        // After disabling, no alarm is left in Robolectric's AlarmManager, so the polling for the
        // unread message has stopped.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
    }

    @Test
    public void locationFixesAreClassifiedIntoAreas() throws Exception {
        // Enabled while no network is connected.
        enable(ContextType.LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // without a network the provider listens to GPS
        long now = System.currentTimeMillis();
        // The first fix is at latitude 45.5; its longitude, accuracy and times come from fix().
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.5, now));
        idle();
        // Index 0 is the first item this test received: a lone fix gives a staying activity.
        assertEquals("urn:activity:staying", received.items.get(0).getActivity());
        assertTrue(lastValue(), lastValue().contains("45.5"));

        // with Wi-Fi up it takes the location client's fixes, from Android's network provider
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A connectivity broadcast carrying a connected Wi-Fi NetworkInfo switches the provider to
        // the network-based source.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        idle();
        // 0.02 degrees further north, about 2.2 km, one minute later; it falls outside the first
        // area.
        shadowOf(locationManager).simulateLocation(
                fix(LocationManager.NETWORK_PROVIDER, 45.52, now + 60000L));
        idle();
        // the fix is outside the first area, which becomes a route
        assertEquals("urn:activity:moving", received.items.get(1).getActivity());
    }

    /**
     * Every fix gets longitude -73.6 and 20 m accuracy, with elapsedRealtimeNanos set to the
     * current elapsed time.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(-73.6);
        fix.setAccuracy(20f);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** A content provider answering queries with fixed rows, by path prefix. */
    static class FakeProvider extends ContentProvider {
        /**
         * Maps a path prefix to its cursor; when prefixes overlap, whichever the HashMap iterates
         * first answers, in no set order.
         */
        private final Map<String, MatrixCursor> rows = new HashMap<String, MatrixCursor>();

        static FakeProvider register(String authority) {
            FakeProvider provider = new FakeProvider();
            // Robolectric's resolver routes queries for this authority to the new instance.
            ShadowContentResolver.registerProviderInternal(authority, provider);
            return provider;
        }

        /**
         * Returns this so that calls chain, as in the contacts test.
         */
        FakeProvider put(String pathPrefix, MatrixCursor cursor) {
            rows.put(pathPrefix, cursor);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            for (Map.Entry<String, MatrixCursor> entry : rows.entrySet()) {
                if (uri.getPath().startsWith(entry.getKey())) {
                    MatrixCursor cursor = entry.getValue();
                    // Rewinds to before the first row, so a cursor served again is read from its
                    // start; the same cursor object is returned on every query.
                    cursor.moveToPosition(-1);
                    return cursor;
                }
            }
            // Unmatched paths get an empty cursor with only an _id column, never null.
            return new MatrixCursor(new String[] {"_id"});
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up; true reports a successful create.
            return true;
        }

        /**
         * The tests never write or ask for types, so these methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
