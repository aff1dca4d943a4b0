package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

/**
 * A user defined gesture: an enrolment step, or the index of a matched gesture.
 * Index is null while enrolling, the enrol code is null while matching.
 */
public final class UDGItem extends Item {

    @SerializedName("mode")
    private Mode mMode;

    @SerializedName("index")
    private Index mIndex;

    @SerializedName("enrollCode")
    private EnrollCode mEnrollCode;

    public UDGItem(Mode mode, Index index, EnrollCode enrollCode) {
        mMode = mode;
        mIndex = index;
        mEnrollCode = enrollCode;
    }

    /**
     * @see ContextType#USER_DEFINED_GESTURE
     */
    @Override
    public final String getContextType() {
        return ContextType.USER_DEFINED_GESTURE.getIdentifier();
    }
}
