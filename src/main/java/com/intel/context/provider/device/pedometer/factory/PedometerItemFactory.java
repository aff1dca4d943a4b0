package com.intel.context.provider.device.pedometer.factory;

import com.intel.context.item.Pedometer;
import com.intel.context.item.pedometer.StepsByPartOfDay;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds pedometer items from the step counter's running total. The steps taken since the previous
 * total are added to the part of the day they were counted in; the parts start over each day. A
 * part with no steps counted that day stays unavailable.
 */
public class PedometerItemFactory {

    /** First hour of midnight, morning, noon, afternoon, evening and night. */
    private static final int[] PART_START_HOURS = {0, 6, 11, 14, 18, 22};

    private final Integer[] stepsByPart = new Integer[PART_START_HOURS.length];
    private int lastStepCount = 0;
    private int dayOfYear = -1;
    private int year = -1;

    public PedometerItemFactory() {
    }

    /**
     * @param date when the total was counted
     * @param stepCount the counter's total; a total below the previous one means the counter
     *                  started over
     * @return the item with the total and the steps by part of the day
     */
    public synchronized Pedometer createItem(Date date, int stepCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.DAY_OF_YEAR) != dayOfYear || calendar.get(Calendar.YEAR) != year) {
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            year = calendar.get(Calendar.YEAR);
            java.util.Arrays.fill(stepsByPart, null);
        }
        int newSteps = (stepCount >= lastStepCount) ? stepCount - lastStepCount : stepCount;
        lastStepCount = stepCount;

        int part = PART_START_HOURS.length - 1;
        while (calendar.get(Calendar.HOUR_OF_DAY) < PART_START_HOURS[part]) {
            part--;
        }
        stepsByPart[part] = (stepsByPart[part] == null ? 0 : stepsByPart[part]) + newSteps;

        StepsByPartOfDay parts = new StepsByPartOfDay();
        if (stepsByPart[0] != null) parts.setMidnight(stepsByPart[0]);
        if (stepsByPart[1] != null) parts.setMorning(stepsByPart[1]);
        if (stepsByPart[2] != null) parts.setNoon(stepsByPart[2]);
        if (stepsByPart[3] != null) parts.setAfternoon(stepsByPart[3]);
        if (stepsByPart[4] != null) parts.setEveninig(stepsByPart[4]);
        if (stepsByPart[5] != null) parts.setNight(stepsByPart[5]);
        return new Pedometer(stepCount, parts);
    }
}
