/*
 * Item pairing the face of the device that points up with the device's orientation. Both are fixed
 * by the constructor, and Gson writes them under "face" and "orientation".
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

/**
 * Which side of the device faces up, and its orientation.
 */
public final class TerminalContext extends Item {

    @SerializedName("face")
    private Face mFace;

    @SerializedName("orientation")
    private Orientation mOrientation;

    /**
     * Face comes first and orientation second. Both are stored as given, so either may be null.
     */
    public TerminalContext(Face face, Orientation orientation) {
        mFace = face;
        mOrientation = orientation;
    }

    /**
     * @see ContextType#TERMINAL_CONTEXT
     */
    @Override
    public final String getContextType() {
        return ContextType.TERMINAL_CONTEXT.getIdentifier();
    }
}
