package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.glyph.GlyphType;

/**
 * A glyph (digit or letter) drawn in the air with the device.
 */
public final class GlyphItem extends Item {

    @SerializedName("glyph")
    private GlyphType mGlyph;

    public GlyphItem(GlyphType glyph) {
        mGlyph = glyph;
    }

    /**
     * @see ContextType#GLYPH
     */
    @Override
    public final String getContextType() {
        return ContextType.GLYPH.getIdentifier();
    }
}
