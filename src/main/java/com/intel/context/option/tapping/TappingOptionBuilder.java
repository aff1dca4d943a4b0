package com.intel.context.option.tapping;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.tapping.TappingType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

import java.util.TreeSet;

/**
 * Wizard for creating the Option Bundle used in the tapping API.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * TappingOptionBuilder optionBuilder = new TappingOptionBuilder().setSensitivity(Sensitivity.MIDDLE);
 * TappingRequestBuilder builder = new TappingRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class TappingOptionBuilder extends OptionBuilder {
    private TreeSet<TappingType> tappingTypes = new TreeSet<TappingType>();
    private Sensitivity sensitivity = Sensitivity.MIDDLE;

    /**
     * <i>New Constructor</i>
     */
    public TappingOptionBuilder() {
        // Starts at 1, so the first TappingType is never in the default filter.
        for (int i = 1; i < TappingType.values().length; i++)
            tappingTypes.add(TappingType.values()[i]);
    }

    /**
     * Optional setter for the user to set the desired directions of the taps that will trigger an interrupt.
     *
     * @param tappingTypes Types of tapping that are relevant
     * @return TappingOptionBuilder
     */
    public TappingOptionBuilder setFilter(TappingType[] tappingTypes) {
        // Replaces the filter instead of adding to it. An empty array gives mask 0.
        this.tappingTypes.clear();
        for (TappingType type : tappingTypes)
            this.tappingTypes.add(type);
        return this;
    }

    /**
     * (Optional) Sets the scope of tapping sensitivity. Default Sensitivity: MIDDLE.
     *
     * @param sensitivity scope of the detection for the tapping
     * @return TappingOptionBuilder
     */
    public TappingOptionBuilder setSensitivity(Sensitivity sensitivity) {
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
        // TappingType i sets bit i-1. For example, constants 2 and 3 give 0b110 = 6.
        for (int i = 1; i < TappingType.values().length; i++)
            if (tappingTypes.contains(TappingType.values()[i]))
                option.classMask |= 1 << i - 1;
        // Higher sensitivity sends a lower level: LOW 5, MIDDLE 0, HIGH -5. A null sensitivity
        // throws NullPointerException at the switch.
        switch (sensitivity) {
            case LOW:
                option.level = 5;
                break;
            case MIDDLE:
                option.level = 0;
                break;
            case HIGH:
                option.level = -5;
                break;
            default:
                break;
        }
        Gson gson = new Gson();
        String json = gson.toJson(option);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * Gson writes these field names as the option keys. Both defaults are overwritten before
     * sending.
     */
    static class InternalOption {
        public int classMask = -1;
        public int level = 0;
    }
}
