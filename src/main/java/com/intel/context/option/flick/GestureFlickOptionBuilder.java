package com.intel.context.option.flick;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.flick.FlickType;
import com.intel.context.option.BiSensitivity;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

/**
 * Wizard for creating the Option Bundle used in the flick detection API.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * FlickType[] ft = {LEFT, FORWARD}
 * GestureFlickOptionBuilder optionBuilder = new GestureFlickOptionBuilder().setSensitivity(sensitivity).setFilter(ft);
 * GestureFlickRequestBuilder builder = new GestureFlickRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class GestureFlickOptionBuilder extends OptionBuilder {
    private TreeSet<FlickType> flickTypes = new TreeSet<FlickType>();
    private BiSensitivity sensitivity = BiSensitivity.HIGH;

    /**
     * <i>New Constructor</i>
     */
    public GestureFlickOptionBuilder() {
        // Starts at 1, so the first FlickType constant is never in the default filter and every
        // other one is.
        for (int i = 1; i < FlickType.values().length; i++)
            flickTypes.add(FlickType.values()[i]);
    }

    /**
     * Optional setter for the user to set the desired direction of the flick that will trigger an interrupt.
     *
     * @param flickTypes Types of flicks that are relevant
     * @return GestureFlickOptionBuilder
     */
    public GestureFlickOptionBuilder setFilter(FlickType[] flickTypes) {
        // Replaces the filter instead of adding to it. Duplicates collapse in the set, and an
        // empty array gives mask 0.
        this.flickTypes.clear();
        for (FlickType type : flickTypes)
            this.flickTypes.add(type);
        return this;
    }

    /**
     * (Optional) Sets the scope of flick sensitivity. Default Sensitivity: HIGH.
     *
     * @param sensitivity scope of the detection for the flick
     * @return GestureFlickOptionBuilder
     */
    public GestureFlickOptionBuilder setSensitivity(BiSensitivity sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();
        option.classMask = 0;
        // FlickType i sets bit i-1, so the first constant has no bit. For example, constants 1 and
        // 3 give 0b101 = 5.
        for (int i = 1; i < FlickType.values().length; i++)
            if (flickTypes.contains(FlickType.values()[i]))
                option.classMask |= 1 << i - 1;
        // LOW sends level 3 and HIGH sends -3. Any other constant keeps the default 0.
        switch (sensitivity) {
            case LOW:
                option.level = 3;
                break;
            case HIGH:
                option.level = -3;
        }
        Gson gson = new Gson();
        String json = gson.toJson(option);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * Gson serialises these public fields as the option keys. The -1 mask is always overwritten by
     * toBundle.
     */
    static class InternalOption {
        public int classMask = -1;
        public int level = 0;
    }
}
