// Stand-in for the minified beacon library's region class (com.b.a.c_2), written from
// BeaconStateProvider's calls: a named region of iBeacon UUID, major and minor, where null matches any.
package com.b.a;

public class c_2 {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public c_2(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    /**
     * True when the beacon has this region's UUID (ignoring case), major and minor; null fields match any.
     */
    boolean contains(a_2 beacon) {
        return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.proximityUUID))
                && (major == null || major == beacon.major)
                && (minor == null || minor == beacon.minor);
    }

    @Override
    public String toString() {
        return identifier + "[" + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
