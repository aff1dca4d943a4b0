package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.calendar.CalendarEvent;

import java.util.List;

/**
 * An instance of this class represents calendar item.
 * <p>
 * Calendar class is a state item and need a list of
 * {@link com.intel.context.item.calendar.CalendarEvent} to be created.
 * 
 * @see CalendarEvent
 */
public final class Calendar extends Item {

	@SerializedName("events")
	private List<CalendarEvent> mEvents;

	/**
	 * Initializes a newly created Calendar object so that it represents the
	 * specified list of calendar events.
	 * 
	 * @param events
	 *            the list of object {@link CalendarEvent} to set. Using null
	 *            value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'events' is null.
	 */
	public Calendar(List<CalendarEvent> events) {
		setEvents(events);
	}

	/**
	 * Set the list of calendar events for the Calendar object.
	 * 
	 * @param events
	 *            the list of object {@link CalendarEvent} to set. Using null
	 *            value returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'events' is null.
	 */
	public final void setEvents(List<CalendarEvent> events) {
		// Only null is rejected; an empty list is a valid calendar with no events.
		if (events == null)
			throw new IllegalArgumentException("Events list can not be null");
		// Stored by reference, not copied, so the caller's later edits to the list show through.
		mEvents = events;
	}

	/**
	 * @return the list of events of a Calendar object.
	 */
	public final List<CalendarEvent> getEvents() {
		// Never null, since the constructor and the setter both reject null; returns the held list
		// itself.
		return mEvents;
	}

	/**
	 * @see ContextType#CALENDAR
	 */
	@Override
	public final String getContextType() {
		return ContextType.CALENDAR.getIdentifier();
	}
}
