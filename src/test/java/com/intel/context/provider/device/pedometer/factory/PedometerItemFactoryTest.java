/*
 * Checks that the pedometer factory turns a running step count into a daily total split by part of
 * the day. The factory keeps state between createItem calls: each call adds the rise since the
 * previous reading to the part of the day of its time, and a reading on a new day starts the
 * totals over. at() builds dates that differ only in day and hour, and state() returns an item's
 * state as JSON.
 */
package com.intel.context.provider.device.pedometer.factory;

import static org.junit.Assert.assertEquals;

import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PedometerItemFactoryTest {

    private final PedometerItemFactory factory = new PedometerItemFactory();

    @Test
    public void addsTheNewStepsToTheirPartOfTheDayAndStartsOverEachDay() {
        // The first reading of 100 at 7:00 sets the count that later readings are compared with;
        // its item is not checked.
        factory.createItem(at(1, 7), 100);
        // 130 − 100 = 30 more steps at 8:00, so the morning total is 100 + 30 = 130.
        assertEquals("{\"steps\":130,\"stepsByPartOfDay\":{\"morning\":130}}", state(at(1, 8), 130));
        // 150 − 130 = 20 steps at 15:00 go to the afternoon, while the morning keeps 130.
        assertEquals("{\"steps\":150,\"stepsByPartOfDay\":{\"morning\":130,\"afternoon\":20}}", state(at(1, 15), 150));
        // the next day; the counter started over
        assertEquals("{\"steps\":10,\"stepsByPartOfDay\":{\"midnight\":10}}", state(at(2, 1), 10));
    }

    private String state(Date date, int steps) {
        return ItemHelper.getStateValue(factory.createItem(date, steps));
    }

    private static Date at(int day, int hour) {
        // The calendar starts from the current time, and set() replaces year through second, so
        // only day and hour vary between calls.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }
}
