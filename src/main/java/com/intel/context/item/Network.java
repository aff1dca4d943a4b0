/*
 * Mutable item describing the phone radio, the data network, traffic and Wi-Fi, filled one field
 * at a time through setters. Gson writes each field under the key on that field. Scalar fields use
 * boxed types, so a value that was never set stays null instead of reading as zero or false. Only
 * the network type has a getter of its own.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;

import java.util.ArrayList;

/**
 * State of the network connection: radio, data network, traffic and Wi-Fi.
 * Fields stay null until set; Wi-Fi fields are set only while Wi-Fi is connected.
 */
public final class Network extends Item {

    @SerializedName("phoneType")
    private PhoneType mPhoneType;

    @SerializedName("networkType")
    private NetworkType mNetworkType;

    /**
     * Boxed so that "never set" stays distinct from false.
     */
    @SerializedName("roamingActive")
    private Boolean mRoamingActive;

    @SerializedName("cellLocation")
    private String mCellLocation;

    @SerializedName("onlineTime")
    private Integer mOnlineTime;

    @SerializedName("trafficReceived")
    private Float mTrafficReceived;

    @SerializedName("trafficSent")
    private Float mTrafficSent;

    @SerializedName("ip")
    private String mIp;

    @SerializedName("linkSpeed")
    private Integer mLinkSpeed;

    @SerializedName("ssid")
    private String mSsid;

    @SerializedName("securityType")
    private WifiSecurityType mSecurityType;

    @SerializedName("signalStrength")
    private WifiSignalStrength mSignalStrength;

    @SerializedName("nearNetworks")
    private ArrayList<NetworkInformation> mNearNetworks;

    public final void setPhoneType(PhoneType phoneType) {
        mPhoneType = phoneType;
    }

    public final void setNetworkType(NetworkType networkType) {
        mNetworkType = networkType;
    }

    /**
     * Read by rule conditions ("network.networkType").
     */
    public final NetworkType getNetworkType() {
        // Returns null until setNetworkType has been called.
        return mNetworkType;
    }

    /**
     * The primitive parameter is autoboxed, so once set the field can change value but cannot go
     * back to null through this setter.
     */
    public final void setRoamingActive(boolean roamingActive) {
        mRoamingActive = roamingActive;
    }

    public final void setCellLocation(String cellLocation) {
        mCellLocation = cellLocation;
    }

    /**
     * The same rule holds here and for the traffic and link-speed setters: they box on store and
     * never reset the field to null.
     */
    public final void setOnlineTime(int onlineTime) {
        mOnlineTime = onlineTime;
    }

    public final void setTrafficReceived(float trafficReceived) {
        mTrafficReceived = trafficReceived;
    }

    public final void setTrafficSent(float trafficSent) {
        mTrafficSent = trafficSent;
    }

    public final void setIp(String ip) {
        mIp = ip;
    }

    public final void setLinkSpeed(int linkSpeed) {
        mLinkSpeed = linkSpeed;
    }

    public final void setSsid(String ssid) {
        mSsid = ssid;
    }

    public final void setSecurityType(WifiSecurityType securityType) {
        mSecurityType = securityType;
    }

    public final void setSignalStrength(WifiSignalStrength signalStrength) {
        mSignalStrength = signalStrength;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes the caller makes to that
     * list also appear in the item. Passing null clears the field.
     */
    public final void setNearNetworks(ArrayList<NetworkInformation> nearNetworks) {
        mNearNetworks = nearNetworks;
    }

    /**
     * @see ContextType#NETWORK
     */
    @Override
    public final String getContextType() {
        return ContextType.NETWORK.getIdentifier();
    }
}
