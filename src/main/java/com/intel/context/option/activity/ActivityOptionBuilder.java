package com.intel.context.option.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.PlatformUtil;

import java.util.TreeSet;

/**
 * ActivityOptionBuilder is used to collect any desired parameter to measure activity
 * from.
 * The parameters collected by the ActivityOptionBuilder instance is represented by an internal
 * class called InternalOption, a structure which any parameter regarded to activity should be
 * described. Once all parameters defined by the user is collected, and the user request
 * the measurement with that Option instance, ActivityOptionBuilder will convert it
 * into a Bundle object and send to the interface responsible to trade information with the host.<br>
 * Possible activities ordered from most likely to happen (position 1 of Array) to least likely to happen (last position):
 *            BIKING, WALKING, RUNNING, INCAR, INTRAIN, RANDOM, SEDENTARY.(<strong>ActivityName</strong>)<br><br>
 * Default filter includes all activities, and none of those can be UNKNOWN.
 *<br><br>
 * ReportType Descriptions:<br>
 * <li>Raw: returns the data related to the whole period of measure;
 * <li>Freq: returns the statistics of the measurement, grouped by scale (seconds, minutes, hours, days).
 *<br><br>
 * Mode Descriptions:<br>
 * Mode is a combination of parameters used by the CE Library to compute the classification. Selecting
 * between those modes will be a tradeoff between latency and accuracy. A quick tip to consider adopting:
 * for real time applications and to optimize power consumption, the POWER_SAVING mode is highly recomended, otherwise
 * for more accuracy in the measurement and less power optimization FAST and NORMAL modes are advised.
 * Default mode is FAST.
 * <br><br>
 * @see ActivityName
 *
 */
public class ActivityOptionBuilder extends OptionBuilder {
    /**
     * This internal class hold all parameters in order to any request of activity
     * measure could be re-done by using this instance.
     * This class is one holder of Modes, which represents a combination of parameters
     * to make reasonable profiles, so users can mainly set only the mode for a given option.
     */
    static class InternalOption {
        /**
         * Gson serializes these public fields by name, so renaming a field changes the keys sent
         * in "option".
         */
        public int mode;
        public int logN;
        public int logM;
        public int summary;

        /**
         * A final non-static field is still serialized by Gson, so "sensitivity" is always sent as
         * 1.
         */
        public final int sensitivity = 1;
        public int classMask;
    }
    
    /**
     * Bundle built by {@link #toBundle()}.
     */
    private Bundle bundle;
    
    private Mode mode = Mode.FAST;
    private InternalOption internalOption;
    private ReportType reportType = ReportType.RAW;

    /**
     * All possible activities
     */
    private static ActivityName[] defaultActivityOrder = new ActivityName[] {
            ActivityName.BIKING,
            ActivityName.WALKING,
            ActivityName.RUNNING,
            ActivityName.INCAR,
            ActivityName.INTRAIN,
            ActivityName.RANDOM,
            ActivityName.SEDENTARY };
    
    /**
     * Bit i of classMask means position i in this array when the host numbering is chosen. This
     * numbering includes UNKNOWN.
     */
    private static ActivityName[] hostActivityOrder = new ActivityName[] {
        ActivityName.WALKING, ActivityName.RUNNING, ActivityName.BIKING, ActivityName.INCAR, ActivityName.SEDENTARY, ActivityName.UNKNOWN, ActivityName.RANDOM };
    /**
     * The TreeSet collapses duplicates and iterates in natural (ordinal) order.
     */
    private TreeSet<ActivityName> activityFilter = new TreeSet<ActivityName>();

    /**
     * Default constructor, needed to set the mode to FAST, reportType=RAW and filter=ALL
     * @see Mode
     * @see ReportType
     */
    public ActivityOptionBuilder() {
        // Starts at 1, so the first declared ActivityName constant is left out of the default
        // filter.
        for (int i = 1; i < ActivityName.values().length; i++) {
            activityFilter.add(ActivityName.values()[i]);
        }
    }
    
    /**
     * Sets the PowerConsumption/Latency tradeoff to the option. <strong>Default Mode FAST</strong>.
     * Mode is a combination of parameters used by the CE Library to compute the classification. Selecting
     * between those modes will be a tradeoff between latency and accuracy. A quick tip to consider adopting:
     * for real time applications and to optimize power consumption, the POWER_SAVING mode is highly recomended, otherwise
     * for more accuracy in the measurement and less power optimization FAST and NORMAL modes are advised.
     * Possible choices:
     * FAST, NORMAL or POWER_SAVING
     *
     * @param activityDetectionMode (FAST, NORMAL, POWER_SAVING)
     * @return this
     * @see Mode
     */
    public ActivityOptionBuilder setMode(Mode activityDetectionMode) {
        this.mode = activityDetectionMode;
        return this;
    }

    /**
     * Sets the Report type. <strong>Default Report type RAW</strong>.
     * After retrieval of raw data about activity(RAW), the library better summarizes the information about the activity
     * occurrence to return the frequency of each one, divided by seconds, minutes, days, etc. (FREQUENCY).
     *<br><br>
     * Report Types Information:<br>
     * <li>Raw: returns the data related to the whole period of measure;
     * <li>Freq: returns the statistics of the measurement, grouped by scale (seconds, minutes, hours, days).
     *<br><br>
     *
     * Possible choices:
     * RAW or FREQUENCY
     * @see ReportType
     * @param type ReportType choice
     * @return this
     */
    public ActivityOptionBuilder setReportType(ReportType type) {
        reportType = type;
        return this;
    }

    /**
     * Sets filtered human activity recognition. <strong>Default:</strong> -All filters (UNKNOWN excluded).
     * Specify a set of activities (<strong>ActivityName</strong>) recommended by the developer that should be
     * recognized by the classifier before reporting any information up to the client.<br>
     * <br><br>
     * All filters is default, with UNKNOWN activity excluded.
     * @param activities Array of ActivityName
     * @return this
     * @see ActivityName
     */
    public ActivityOptionBuilder setFilter(ActivityName[] activities) {
        // The filter is replaced, not extended. An empty array gives classMask 0. A null array
        // throws after the clear, leaving the filter empty.
        activityFilter.clear();
        for (ActivityName name : activities) {
            activityFilter.add(name);
        }
        return this;
    }
    
    @Override
    public Bundle toBundle() {
        // Built fresh on every call, so each bundle reflects the current settings.
        this.internalOption = new InternalOption();
        this.bundle = new Bundle();
        boolean reportFreq;

        // Only logN and logM differ between modes: FAST 0/0, NORMAL 3/0, POWER_SAVING 5/1. "mode"
        // and "summary" are 0 in every case.
        switch (mode) {
            case FAST:
                internalOption.mode = 0;
                internalOption.logN = 0;
                internalOption.logM = 0;
                internalOption.summary = 0;

                break;
            case NORMAL:
                internalOption.mode = 0;
                internalOption.logN = 3;
                internalOption.logM = 0;
                internalOption.summary = 0;

                break;
            case POWER_SAVING:
                internalOption.mode = 0;
                internalOption.logN = 5;
                internalOption.logM = 1;
                internalOption.summary = 0;

                break;
        }

        internalOption.classMask = 0;
        // The two processing units number the activity classes differently
        if( PlatformUtil.isProcUnitSupported(mProcUnit.toString().toLowerCase()) ){
            for (int i = 0; i < hostActivityOrder.length; i++) {
                if (activityFilter.contains(hostActivityOrder[i])) {
                    internalOption.classMask = internalOption.classMask | (1 << i);
                }
            }
        }else{
            for (int i = 0; i < defaultActivityOrder.length; i++) {
                if (activityFilter.contains(defaultActivityOrder[i])) {
                    // The default numbering is shifted up by one, so bit 0 is never set. BIKING is
                    // bit 1 and SEDENTARY bit 7. {WALKING, RUNNING} gives bits 2 and 3, so
                    // classMask 12.
                    internalOption.classMask = internalOption.classMask | (1 << (i + 1));
                }
            }
        }

        Gson gson = new Gson();
        // processOption appends "shCont" and "procUnit", and can return null.
        bundle.putString("option", processOption(gson.toJson(internalOption)));
        // calc-freq is true only for FREQUENCY.
        reportFreq = (reportType == ReportType.FREQUENCY) ? true : false;
        bundle.putBoolean("calc-freq", reportFreq);
        
        return bundle;
    }
}
