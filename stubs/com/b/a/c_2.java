// Stand-in for the minified beacon library's region class (com.b.a.c_2), written from
// BeaconStateProvider's calls: com.melvilia.sdk.Region under its minified name.
package com.b.a;

import com.melvilia.sdk.Region;

public class c_2 extends Region {

    public c_2(String identifier, String proximityUUID, Integer major, Integer minor) {
        super(identifier, proximityUUID, major, minor);
    }
}
