package com.intel.context.option.lift;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

/**
 * Wizard for creating the Option Bundle used in the lift API.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * LiftOptionBuilder optionBuilder = new LiftOptionBuilder().setLookDetector(true);
 * </code>
 * </pre>
 */
public class LiftOptionBuilder extends OptionBuilder {
    /**
     * Both detectors are on by default, matching the mask default of 3.
     */
    private boolean lookDetector = true;
    private boolean verticalDetector = true;

    /**
     * <i>New Constructor</i>
     */
    public LiftOptionBuilder() {
    }

    /**
     * This enables the lift interrupts to be based on whether the user look at the phone (true).
     *
     * @param enable boolean used to enable the look detection
     * @return LiftOptionBuilder
     */
    public LiftOptionBuilder setLookDetector(boolean enable) {
        lookDetector = enable;
        return this;
    }

    /**
     * This enables the lift interrupts to be based on whether the phone is placed upright (true).
     *
     * @param enable boolean used to enable the vertical detection
     * @return LiftOptionBuilder
     */
    public LiftOptionBuilder setVerticalDetector(boolean enable) {
        verticalDetector = enable;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();
        // Look detection is bit 0 and vertical detection is bit 1, so mask = look + 2 * vertical.
        // Both off gives 0 and both on gives 3.
        if (!lookDetector && !verticalDetector) {
            option.classMask = 0;
        } else if (lookDetector && !verticalDetector) {
            option.classMask = 1;
        } else if (!lookDetector && verticalDetector) {
            option.classMask = 2;
        } else if (lookDetector && verticalDetector) {
            option.classMask = 3;
        }
        Gson gson = new Gson();
        String json = gson.toJson(option);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    static class InternalOption {
        /**
         * The four branches above cover every input, so this default is always overwritten.
         */
        public int classMask = 3;
    }
}
