// Stand-in for the beacon library's region class (com.melvilia.sdk.Region), written from ResultCache's
// use: a named set of beacons by UUID, major and minor, where null matches any.
package com.melvilia.sdk;

public class Region {

    final String identifier;
    final String proximityUUID;
    final Integer major;
    final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }
}
