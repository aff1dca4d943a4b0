package com.intel.context.option.deviceposition;

import android.os.Bundle;

import com.intel.context.option.OptionBuilder;

/**
 * Wizard for creating the Option Bundle used in the device position API. It has no
 * options of its own: the bundle carries the sensor hub flag and the
 * processing unit of {@link OptionBuilder}.
 */
public class DevicePositionOptionBuilder extends OptionBuilder {

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption("{}"));
        return bundle;
    }
}
