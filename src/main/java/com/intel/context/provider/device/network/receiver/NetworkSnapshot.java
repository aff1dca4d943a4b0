package com.intel.context.provider.device.network.receiver;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;

/**
 * Mutable holder for one reading, filled by NetworkReceiver through setters and then converted
 * into a Network item.
 */
public final class NetworkSnapshot {
    private String ipAddress;
    private PhoneType phoneType;
    private String cellLocation;
    private int networkType;
    private boolean roaming;
    private long onlineTime;
    private float trafficReceived;
    private float trafficSent;
    private WifiDetails wifiDetails;

    public NetworkSnapshot(final String ipAddress, final PhoneType phoneType, final String cellLocation,
            final int networkType, final WifiDetails wifiDetails, final boolean roaming,
            final long onlineTime, final float trafficReceived, final float trafficSent) {
        this.ipAddress = ipAddress;
        this.phoneType = phoneType;
        this.cellLocation = cellLocation;
        this.networkType = networkType;
        this.roaming = roaming;
        this.onlineTime = onlineTime;
        this.trafficReceived = trafficReceived;
        this.trafficSent = trafficSent;
        this.wifiDetails = wifiDetails;
    }

    /**
     * @return the IP address
     */
    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * @param ipAddress the IP address to set
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @return the phoneType
     */
    public PhoneType getPhoneType() {
        return this.phoneType;
    }

    /**
     * @param phoneType the phoneType to set
     */
    public void setPhoneType(PhoneType phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * @return the cellLocation
     */
    public String getCellLocation() {
        return this.cellLocation;
    }

    /**
     * @param cellLocation the cellLocation to set
     */
    public void setCellLocation(String cellLocation) {
        this.cellLocation = cellLocation;
    }

    /**
     * @return the networkType
     */
    public int getNetworkType() {
        return this.networkType;
    }

    /**
     * @param networkType the networkType to set
     */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * @return the roaming
     */
    public boolean isRoaming() {
        return this.roaming;
    }

    /**
     * @param roaming the roaming to set
     */
    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    /**
     * @return the onlineTime
     */
    public long getOnlineTime() {
        return this.onlineTime;
    }

    /**
     * @param onlineTime the onlineTime to set
     */
    public void setOnlineTime(long onlineTime) {
        // Negative values are ignored and the previous value (initially 0) is kept.
        // NetworkReceiver stores the session start timestamp in ms here, not a duration.
        if (onlineTime >= 0) {
            this.onlineTime = onlineTime;

        }
    }

    /**
     * @return the trafficReceived
     */
    public float getTrafficReceived() {
        return this.trafficReceived;
    }

    /**
     * @param trafficReceived the trafficReceived to set
     */
    public void setTrafficReceived(float trafficReceived) {
        // Negative values are ignored. A negative traffic delta, such as counters dropping below
        // the baseline, leaves the previous value.
        if (trafficReceived >= 0) {
            this.trafficReceived = trafficReceived;
        }
    }

    /**
     * @return the trafficSent
     */
    public float getTrafficSent() {
        return this.trafficSent;
    }

    /**
     * @param trafficSent the trafficSent to set
     */
    public void setTrafficSent(float trafficSent) {
        // Negative values are ignored, as with trafficReceived.
        if (trafficSent >= 0) {
            this.trafficSent = trafficSent;
        }
    }

    public boolean isWifiConnected() {
        // True only when networkType holds the WIFI code. NetworkReceiver writes that code over
        // the telephony type once the Wi-Fi supplicant reports COMPLETED.
        return (this.networkType == AwareClientUtils.networkTypeToCode(NetworkType.WIFI));
    }

    public WifiDetails getWifiDetails() {
        return this.wifiDetails;
    }

    public void setWifiDetails(WifiDetails wifiDetails) {
        this.wifiDetails = wifiDetails;
    }
}
