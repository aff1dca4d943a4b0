package com.intel.context.provider.device.network.receiver;

import com.intel.context.item.network.NetworkInformation;

import java.util.ArrayList;

/**
 * Wi-Fi values for the connected network. ssid, capabilities and near networks can also be set
 * after construction.
 */
public final class WifiDetails {
    private int linkSpeed;
    private String ssid;
    private String capabilities;
    /**
     * rssi is the only field fixed at construction; it has no setter.
     */
    private final int rssi;
    private ArrayList<NetworkInformation> nearNetworks;

    public WifiDetails(int linkSpeed, final String ssid, String capabilities, int rssi,
            ArrayList<NetworkInformation> nearNetworks) {

        // A negative link speed leaves linkSpeed at 0; for example, -1 is stored as 0.
        if (linkSpeed >= 0) {
            this.linkSpeed = linkSpeed;
        }
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.rssi = rssi;
        this.nearNetworks = nearNetworks;
    }

    /**
     * @return the linkSpeed
     */
    public int getLinkSpeed() {
        return this.linkSpeed;
    }

    /**
     * @return the ssid
     */
    public String getSsid() {
        return this.ssid;
    }

    /**
     * @param ssid the ssid to set
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * @return the capabilities
     */
    public String getCapabilities() {
        return this.capabilities;
    }

    /**
     * @param capabilities the capabilities to set
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * @return the rssi
     */
    public int getRssi() {
        return this.rssi;
    }

    /**
     * Returns null until a list is given, at construction or by setNearNetworks.
     */
    public ArrayList<NetworkInformation> getNearNetworks() {
        return this.nearNetworks;
    }

    public void setNearNetworks(ArrayList<NetworkInformation> nearNetworks) {
        this.nearNetworks = nearNetworks;
    }
}
