package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.deviceposition.DevicePositionType;

/**
 * Position of the device: on a desk, in the hand, in a bag.
 */
public final class DevicePositionItem extends Item {

    @SerializedName("position")
    private DevicePositionType mPosition;

    public DevicePositionItem(DevicePositionType position) {
        mPosition = position;
    }

    /**
     * @see ContextType#DEVICE_POSITION
     */
    @Override
    public final String getContextType() {
        return ContextType.DEVICE_POSITION.getIdentifier();
    }
}
