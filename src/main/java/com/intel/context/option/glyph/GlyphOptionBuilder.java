package com.intel.context.option.glyph;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

/**
 * Wizard for creating the Option Bundle used in the glyph.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * GlyphType[] gt = {LEFT, FORWARD, ZEE, V}
 * GlyphOptionBuilder optionBuilder = new GlyphOptionBuilder().setFilter(gt);
 * GlyphRequestBuilder builder = new GlyphRequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class GlyphOptionBuilder extends OptionBuilder {
    private TreeSet<GlyphType> glyphTypes = new TreeSet<GlyphType>();
    private Bundle bundle;
    private InternalOption option;

    /**
     * <i>New Constructor</i>
     */
    public GlyphOptionBuilder() {
        // Starts at 1, so the first GlyphType is never in the default filter.
        for (int i = 1; i < GlyphType.values().length; i++)
            glyphTypes.add(GlyphType.values()[i]);
    }

    /**
     * Optional setter for the user to set the desired direction of the glyph that will trigger an interrupt.
     *
     * @param glyphTypes Types of glyphs that are relevant
     * @return GlyphOptionBuilder
     */
    public GlyphOptionBuilder setFilter(GlyphType[] glyphTypes) {
        // Replaces the filter. An empty array makes the mask 0.
        this.glyphTypes.clear();
        for (GlyphType type : glyphTypes)
            this.glyphTypes.add(type);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        // A fresh option and bundle are built on every call, replacing those from any earlier
        // call.
        option = new InternalOption();
        bundle = new Bundle();
        option.classMask = 0;
        // GlyphType i sets bit i-1. For example, constants 1, 2 and 4 give 0b1011 = 11.
        for (int i = 1; i < GlyphType.values().length; i++)
            if (glyphTypes.contains(GlyphType.values()[i]))
                option.classMask |= 1 << i - 1;

        Gson gson = new Gson();
        String json = gson.toJson(option);
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * The -1 default is never sent, since toBundle always resets the mask first.
     */
    static class InternalOption {
        public int classMask = -1;
    }
}
