/*
 * Publishes the calendar events that occur between now and 24 hours from now whenever any
 * broadcast arrives. onReceive reads each event instance in that window (begin, end, title) into a
 * map keyed by event ID. fillEventDetails then looks up those IDs in the events table to add
 * description, duration, location and time zone. It passes the filled events to the publisher as
 * one Calendar item.
 */
package com.intel.context.provider.device.calendar;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Calendar;
import com.intel.context.item.calendar.CalendarEvent;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.IProviderPublisher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

final public class CalendarEventReceiver extends BroadcastReceiver {

    /**
     * The instances "when" URI takes the window's begin and end, in epoch milliseconds, as two
     * appended path segments. buildUpon makes a new builder, so this constant is never changed.
     */
    private final static Uri instancesUri = Uri.parse("content://com.android.calendar/instances/when");
    private final static Uri eventsUri = Uri.parse("content://com.android.calendar/events");

    private ContentQuery instanceQuery;
    private ContentQuery eventQuery;

    private IProviderPublisher publisher;


    /**
     * The queries are injected so the receiver never touches a resolver itself. The publisher may
     * be null, and that case is checked only at publish time.
     */
    public CalendarEventReceiver(IProviderPublisher publisher, ContentQuery instanceQuery,
                                 ContentQuery eventQuery){
        this.publisher = publisher;
        this.instanceQuery = instanceQuery;
        this.eventQuery = eventQuery;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri.Builder builder = instancesUri.buildUpon();
        // Example window: if now is 1,000,000 ms, the URI ends in /1000000/87400000, since
        // DAY_IN_MILLIS is 86,400,000.
        long now = new Date().getTime();
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, now + DateUtils.DAY_IN_MILLIS);
        Cursor instanceCursor = instanceQuery.query(builder.build(),new String[] {
                        Instances.EVENT_ID,
                        Instances.TITLE,
                        Instances.BEGIN,
                        Instances.END},
                null,
                null,
                Instances.START_DAY + " ASC, " +
                Instances.START_MINUTE + " ASC");
        // Keyed by event ID, so a recurring event with two instances in the window keeps only one.
        // Rows are sorted by ascending start and put replaces, so the later instance's times and
        // title win.
        HashMap<Integer,CalendarEvent> events = new HashMap<>();
        // A null cursor leaves the map empty, and then nothing is queried or published.
        if (instanceCursor != null) {
            while (instanceCursor.moveToNext()) {
                CalendarEvent event = new CalendarEvent(
                        AwareClientUtils.formatTimestamp(instanceCursor.getLong(instanceCursor.getColumnIndex(Instances.BEGIN))),
                        AwareClientUtils.formatTimestamp(instanceCursor.getLong(instanceCursor.getColumnIndex(Instances.END)))
                );
                event.setTitle(
                        instanceCursor.getString(instanceCursor.getColumnIndex(Instances.TITLE))
                );
                events.put(instanceCursor.getInt(instanceCursor.getColumnIndex(Instances.EVENT_ID)),event);
            }
            instanceCursor.close();
        }

        fillEventDetails(events);
    }

    private void fillEventDetails(HashMap<Integer,CalendarEvent> events){
        // An empty window publishes nothing, rather than an empty Calendar.
        if (events != null && events.size() > 0){
            // The IDs become the comma-separated IN list of the selection, for example keys 3 and
            // 7 give "_id IN(3,7)". Key order does not matter for IN.
            String ids = AwareClientUtils.join(events.keySet(), ",");
            List<CalendarEvent> eventsList = new ArrayList<>();
            Cursor eventCursor = eventQuery.query(eventsUri,
                    new String[]{
                            Events._ID,
                            Events.DESCRIPTION,
                            Events.DURATION,
                            Events.EVENT_LOCATION,
                            Events.EVENT_TIMEZONE,
                    }, Events._ID + " IN(" + ids + ")", null, null);
            if (eventCursor != null) {
                while (eventCursor.moveToNext()) {
                    // Each events row is matched back to the instance-built event through its _ID.
                    CalendarEvent event = events.get(eventCursor.getInt(eventCursor.getColumnIndex(Events._ID)));
                    event.setDescription(
                            eventCursor.getString(eventCursor.getColumnIndex(Events.DESCRIPTION))
                    );
                    event.setDuration(
                            eventCursor.getString(eventCursor.getColumnIndex(Events.DURATION))
                    );
                    event.setLocation(
                            eventCursor.getString(eventCursor.getColumnIndex(Events.EVENT_LOCATION))
                    );
                    // Example: a zone whose short standard-time name is "EST" is stored as
                    // "UTC/EST", while a UTC zone stays "UTC". Passing false asks for the
                    // standard-time name even during daylight time.
                    TimeZone timezone = TimeZone.getTimeZone(eventCursor.getString(eventCursor.getColumnIndex(Events.EVENT_TIMEZONE)));
                    String displayTimeZone = timezone.getDisplayName(false, TimeZone.SHORT);
                    if (!displayTimeZone.equals("UTC")) {
                        displayTimeZone = "UTC"+"/"+displayTimeZone;
                    }
                    event.setTimezone(displayTimeZone);
                    // The list follows the events query's order, not start order, because that
                    // query passes no sort order.
                    eventsList.add(event);
                }
                eventCursor.close();

                // Publishing happens only when the events cursor was non-null.
                Calendar calendar = new Calendar(eventsList);
                if (publisher != null) {
                    publisher.updateState(calendar);
                }
            }
        }
    }
}
