// Stand-in for the beacon library's beacon class (com.melvilia.sdk.Beacon), written from ResultCache's
// use: one iBeacon reading. Equal beacons are the same device (UUID, MAC, major, minor); the
// signal values belong to the reading.
package com.melvilia.sdk;

public class Beacon {

    protected final String proximityUUID;
    protected final String macAddress;
    protected final int major;
    protected final int minor;
    /** Signal strength at 1 m, in dBm, as the beacon advertises it. */
    protected final int measuredPower;
    protected final int rssi;

    public Beacon(String proximityUUID, String macAddress, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor
                && proximityUUID.equalsIgnoreCase(other.proximityUUID) && macAddress.equals(other.macAddress);
    }

    @Override
    public int hashCode() {
        return ((proximityUUID.toLowerCase().hashCode() * 31 + macAddress.hashCode()) * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return "Beacon{macAddress=" + macAddress + ", proximityUUID=" + proximityUUID + ", major=" + major
                + ", minor=" + minor + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }
}
