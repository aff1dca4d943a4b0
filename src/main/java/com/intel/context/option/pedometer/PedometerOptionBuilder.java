package com.intel.context.option.pedometer;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

/**
 * Wizard for creating the Option Bundle used in the Pedometer API.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * PedometerOptionBuilder optionBuilder = new PedometerOptionBuilder().setMode(Mode.ON_CHANGE).setNHundreds(2);
 * PedometerRequestBuilder builder = new PedometerRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class PedometerOptionBuilder extends OptionBuilder {
    private Mode mode = Mode.ON_CHANGE;
    /**
     * Defaults send mode 1 (ON_CHANGE) with resolution 0.
     */
    private int nHundreds = 0;

    /**
     * <i>New Constructor</i>
     */
    public PedometerOptionBuilder() {
    }

    /**
     * Sets the mode which will include the types of pushes an application will receive, and when.
     *
     * @param mode specifies which type of interrupt will be fired
     * @return PedometerOptionBuilder
     */
    public PedometerOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Sets the resolution for the number of steps before an interrupt will fire.
     *
     * @param nHundreds update step resolution
     * @return PedometerOptionBuilder
     */
    public PedometerOptionBuilder setNHundreds(int nHundreds) {
        // Not range-checked. Zero or negative values are sent unchanged.
        this.nHundreds = nHundreds;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();

        // EVERY_N_HUNDREDS sends 0 and ON_CHANGE sends 1. Any other mode, including null, keeps
        // the default 1.
        if (mode == Mode.EVERY_N_HUNDREDS) {
            option.mode = 0;
        } else if (mode == Mode.ON_CHANGE) {
            option.mode = 1;
        }
        // Resolution is copied whatever the mode is.
        option.resolution = nHundreds;
        Gson gson = new Gson();
        String json = gson.toJson(option);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    static class InternalOption {
        public int mode = 1;
        public int resolution = 0;
    }
}
