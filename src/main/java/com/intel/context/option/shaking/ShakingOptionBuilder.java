package com.intel.context.option.shaking;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

/**
 * Wizard for creating the Option Bundle used in the shaking API.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * ShakingOptionBuilder optionBuilder = new ShakingOptionBuilder();
 * ShakingRequestBuilder builder = new ShakingRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class ShakingOptionBuilder extends OptionBuilder {
    /**
     * <i>New Constructor</i>
     */
    public ShakingOptionBuilder() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();
        // The mask is always 0. With no setters, every bundle carries the same option.
        option.classMask = 0;
        Gson gson = new Gson();
        String json = gson.toJson(option);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * The -1 default is never sent, because toBundle overwrites it.
     */
    static class InternalOption {
        public int classMask = -1;
    }
}
