/*
 * Hardware description built in two steps. The constructor fixes storage size, CPU architecture,
 * motherboard, storage availability and the nested Display, and setters add the hardware name and
 * total RAM afterwards. Gson nests the Display object under "display".
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Hardware of the device; storage and RAM sizes are in megabytes.
 */
public class Hardware {

    @SerializedName("externalStorageSize")
    private double mExternalStorageSize;

    @SerializedName("cpuArchitecture")
    private String mCpuArchitecture;

    @SerializedName("motherboard")
    private String mMotherboard;

    @SerializedName("storageAvailable")
    private boolean mStorageAvailable;

    @SerializedName("display")
    private Display mDisplay;

    /**
     * Null until setHardwareName runs.
     */
    @SerializedName("hardwareName")
    private String mHardwareName;

    /**
     * Reads 0.0 until setTotalRamSize runs, which cannot be told apart from a real zero.
     */
    @SerializedName("totalRamSize")
    private double mTotalRamSize;

    public Hardware(double externalStorageSize, String cpuArchitecture, String motherboard, boolean storageAvailable, Display display) {
        mExternalStorageSize = externalStorageSize;
        mCpuArchitecture = cpuArchitecture;
        mMotherboard = motherboard;
        mStorageAvailable = storageAvailable;
        mDisplay = display;
    }

    public final void setHardwareName(String hardwareName) {
        mHardwareName = hardwareName;
    }

    public final void setTotalRamSize(double totalRamSize) {
        mTotalRamSize = totalRamSize;
    }
}
