/*
 * Device information item that Gson writes under the keys device, hardware, software and sensors;
 * its context type is always the device information identifier.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.Sensor;
import com.intel.context.item.deviceinformation.Software;

import java.util.List;

/**
 * Information on the device: maker and model, hardware, software and sensors.
 */
public final class DeviceInformation extends Item {

    @SerializedName("device")
    private Device mDevice;

    @SerializedName("hardware")
    private Hardware mHardware;

    @SerializedName("software")
    private Software mSoftware;

    @SerializedName("sensors")
    private List<Sensor> mSensors;

    /**
     * Sensors are not set here; they stay null, and Gson by default leaves them out, until
     * setSensorsInformation is called.
     */
    public DeviceInformation(Device device, Hardware hardware, Software software) {
        mDevice = device;
        mHardware = hardware;
        mSoftware = software;
    }

    public final void setSensorsInformation(List<Sensor> sensors) {
        mSensors = sensors;
    }

    /**
     * @see ContextType#DEVICE_INFORMATION
     */
    @Override
    public final String getContextType() {
        return ContextType.DEVICE_INFORMATION.getIdentifier();
    }
}
