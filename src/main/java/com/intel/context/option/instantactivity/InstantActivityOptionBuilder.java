package com.intel.context.option.instantactivity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.PlatformUtil;

import java.util.TreeSet;

/**
 * Wizard for creating the Option Bundle used in the Instant Activity API. This class builds the option for publicly supported parameters.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * InstantActivityType[] types = {WALKING, RUNNING, SEDENTARY}
 * InstantActivityOptionBuilder optionBuilder = new InstantActivityOptionBuilder().setFilter(types);
 * InstantActivityRequestBuilder builder = new InstantActivityRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class InstantActivityOptionBuilder extends OptionBuilder {
    /**
     * Array position is the mask bit. The two orders differ only by swapping SEDENTARY and JUMPING
     * at bits 2 and 3.
     */
    private static InstantActivityType[] defaultOrder = new  InstantActivityType[] {
        InstantActivityType.WALKING,
        InstantActivityType.RUNNING,
        InstantActivityType.SEDENTARY,
        InstantActivityType.JUMPING};

    private static InstantActivityType[] alternateOrder = new  InstantActivityType[] {
        InstantActivityType.WALKING,
        InstantActivityType.RUNNING,
        InstantActivityType.JUMPING,
        InstantActivityType.SEDENTARY};

    private TreeSet<InstantActivityType> activityTypes = new TreeSet<InstantActivityType>();
    private Bundle bundle;
    private InternalOption option;
    /**
     * Evaluated when the instance is created, before the constructor body runs, so the same order
     * drives both the default filter and the mask.
     */
    private InstantActivityType[] order = PlatformUtil.isProcUnitSupported(mProcUnit.toString().toLowerCase()) ? alternateOrder :
            defaultOrder;


    /**
     * <i>New Constructor</i>
     */
    public InstantActivityOptionBuilder() {
        // Starts at 0, so every type in the order, WALKING included, is in the default filter.
        for (int i = 0; i < order.length; i++)
            activityTypes.add(order[i]);
    }

    /**
     * Optional setter for the user to set the desired activities that will trigger an interrupt.
     *
     * @param activityTypes Types of instant activities that are relevant
     * @return InstantActivityOptionBuilder
     */
    public InstantActivityOptionBuilder setFilter(InstantActivityType[] activityTypes) {
        // Replaces the filter. An empty array makes the mask 0.
        this.activityTypes.clear();
        for (InstantActivityType type : activityTypes)
            this.activityTypes.add(type);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        bundle = new Bundle();
        option = new InternalOption();
        option.classMask = 0;
        // Here bit i maps to order[i] from 0. For example, WALKING and SEDENTARY give 0b101 = 5
        // with the default order but 0b1001 = 9 with the alternate one.
        for (int i = 0; i < order.length; i++)
            if (activityTypes.contains(order[i]))
                option.classMask |= 1 << i;

        Gson gson = new Gson();
        String json = gson.toJson(option);
        bundle.putString("option", processOption(json));
        return bundle;
    }

    static class InternalOption {
        public int classMask = -1;
        /**
         * Final, so the sensitivity key is always serialised as 1.
         */
        public final int sensitivity = 1;
    }
}
