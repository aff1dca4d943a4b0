// Stand-in for the minified beacon library's beacon class (com.b.a.a_2), written from
// BeaconStateProvider's calls: com.melvilia.sdk.Beacon under its minified name, parsed from one iBeacon
// advertisement heard by the Bluetooth radio.
package com.b.a;

import com.melvilia.sdk.Beacon;

public class a_2 extends Beacon {

    a_2(String proximityUUID, String macAddress, int major, int minor, int measuredPower, int rssi) {
        super(proximityUUID, macAddress, major, minor, measuredPower, rssi);
    }

    /**
     * Parses an iBeacon advertisement (manufacturer data 0x02 0x15, UUID, major, minor, measured power),
     * or returns null for any other advertisement.
     */
    static a_2 fromScanRecord(String macAddress, int rssi, byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xff;
            int type = scanRecord[i + 1] & 0xff;
            int data = i + 2;
            // Manufacturer specific data: company id (2 bytes), 0x02, 0x15, then 21 bytes of iBeacon payload.
            if (type == 0xff && length >= 26 && data + 25 <= scanRecord.length
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int b = 0; b < 16; b++) {
                    if (b == 4 || b == 6 || b == 8 || b == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", scanRecord[data + 4 + b] & 0xff));
                }
                int major = ((scanRecord[data + 20] & 0xff) << 8) | (scanRecord[data + 21] & 0xff);
                int minor = ((scanRecord[data + 22] & 0xff) << 8) | (scanRecord[data + 23] & 0xff);
                return new a_2(uuid.toString(), macAddress, major, minor, scanRecord[data + 24], rssi);
            }
            i += length + 1;
        }
        return null;
    }

    /** Proximity UUID. */
    public String a() {
        return proximityUUID;
    }

    /** MAC address. */
    public String c() {
        return macAddress;
    }

    /** RSSI, in dBm. */
    public int g() {
        return rssi;
    }
}
