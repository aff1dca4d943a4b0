/*
 * Turns connectivity and polling broadcasts into published Network items, but only while a data
 * network is connected and no more often than NetworkMonitorProvider.timeWindow allows. Each
 * accepted broadcast fills a NetworkSnapshot from the telephony, connectivity and Wi-Fi services,
 * converts it to a Network, and publishes it only when its state hash differs from the last one
 * published. Static fields hold the session start, traffic baselines, last update time and last
 * hash. Because they are static, they are shared by every instance and carry over between
 * broadcasts. A disconnected broadcast clears the session so the next connection starts fresh.
 */
package com.intel.context.provider.device.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Network;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.device.network.NetworkMonitorProvider;
import com.intel.context.provider.network.NetStats;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.util.ByteFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This class handles network-related broadcasts (connectivity changes and the scheduled polling
 * alarm) in onReceive(), which queries the ip address through {@link NetStats} as well as the
 * {@link TelephonyManager} in order to gather information about the phone (such as phone type,
 * network type, traffic and roaming).
 */
public final class NetworkReceiver extends BroadcastReceiver {

    /**
     * Hash of the last published item's state value, shared by all instances; 0 until the first
     * publish.
     */
    private static int lastStateHash = 0;
    private final IProviderPublisher publisher;
    /**
     * Time of the last processed connected broadcast. It is not cleared on disconnect, so the
     * time-window throttle still applies after a reconnect.
     */
    private static long lastUpdateTime = 0;

    private Context context;
    /**
     * Session start time and traffic counter values captured at the first processed connected
     * broadcast; zero means no session is open.
     */
    private static long sessionStartTime = 0;
    private static long rxBytesBaseline = 0;
    private static long txBytesBaseline = 0;

    /**
     * Constructor for NetworkReceiver.
     */
    public NetworkReceiver(IProviderPublisher publisher) {
        this.publisher = publisher;

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        NetworkSnapshot currentState = new NetworkSnapshot("", PhoneType.NONE, "", 0, null,
                false, 0, 0, 0);

        ConnectivityManager conectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // get details of current Active default data network
        NetworkInfo info = conectivityMgr.getActiveNetworkInfo();

        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();

        // True only when an active network exists and reports itself connected; a null NetworkInfo
        // counts as disconnected.
        boolean connected = info != null && (info == null || info.isConnected());

        if (connected) {
            if (this.publisher == null) {
                return;
            }

            // Broadcasts arriving within the time window after the last update are dropped
            // entirely, including the session bookkeeping below.
            if (now - lastUpdateTime > NetworkMonitorProvider.timeWindow) {
                // this is the start of this session
                if (sessionStartTime == 0) {
                    // Baselines let later readings report only the traffic of this session, not
                    // the device totals since boot.
                    sessionStartTime = Calendar.getInstance().getTimeInMillis();
                    rxBytesBaseline = getRxBytes();
                    txBytesBaseline = getTxBytes();
                }

                TelephonyManager tm = (TelephonyManager) this.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // this will get the ip address of the device.
                currentState.setIpAddress(NetStats.getIpAddress());
                int phoneCode = tm.getPhoneType();
                // map the telephony code onto the matching PhoneType
                PhoneType pt = PhoneType.NONE;
                // Maps the telephony phone-type code onto the enum by trying each value. If no
                // code matches, pt stays NONE.
                for (PhoneType candidate : PhoneType.values()) {
                    if (candidate == null) {
                        throw new IllegalArgumentException("Invalid NetworkType");
                    }
                    int candidateCode;
                    if (candidate.equals(PhoneType.CDMA)) {
                        candidateCode = TelephonyManager.PHONE_TYPE_CDMA;
                    } else if (candidate.equals(PhoneType.GSM)) {
                        candidateCode = TelephonyManager.PHONE_TYPE_GSM;
                    } else if (candidate.equals(PhoneType.NONE)) {
                        candidateCode = TelephonyManager.PHONE_TYPE_NONE;
                    } else if (candidate.equals(PhoneType.SIP)) {
                        candidateCode = TelephonyManager.PHONE_TYPE_SIP;
                    } else {
                        // Any PhoneType value without a mapping here aborts the whole broadcast
                        // with this exception.
                        throw new IllegalArgumentException("Invalid NetworkType");
                    }
                    if (candidateCode == phoneCode) {
                        pt = candidate;
                        break;
                    }
                }
                currentState.setPhoneType(pt);
                currentState.setNetworkType(tm.getNetworkType());
                currentState.setRoaming(info.isRoaming());
                if (tm.getCellLocation() != null) {
                    currentState.setCellLocation(tm.getCellLocation().toString());
                }
                // Stores the start instant, not a duration; the duration is computed when the
                // Network is built.
                currentState.setOnlineTime(sessionStartTime);

                // A delta that comes out negative, for example after the counters reset, is
                // ignored by the snapshot setter, which keeps its earlier value.
                currentState.setTrafficReceived(ByteFormatter
                        .toMegabytes(getRxBytes() - rxBytesBaseline));
                currentState.setTrafficSent(ByteFormatter
                        .toMegabytes(getTxBytes() - txBytesBaseline));

                // this will get the ip address of the device.
                currentState.setIpAddress(NetStats.getIpAddress());
                WifiManager wifiManager = (WifiManager) this.context
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager.isWifiEnabled()) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // Wi-Fi counts as the network only once the supplicant has finished
                    // association. That code is what isWifiConnected later checks.
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        currentState.setNetworkType(AwareClientUtils
                                .networkTypeToCode(NetworkType.WIFI));

                        WifiDetails wifiDetails = new WifiDetails(connectionInfo.getLinkSpeed(), "",
                                "", connectionInfo.getRssi(), null);

                        // Besides returning the nearby list, collectNearNetworks fills ssid and
                        // capabilities on wifiDetails when the connected BSSID appears in the
                        // scan. Otherwise both stay "", and the security type parses as OPEN.
                        wifiDetails.setNearNetworks(collectNearNetworks(wifiManager, wifiDetails));

                        currentState.setWifiDetails(wifiDetails);
                    }
                }

                if (this.publisher != null) {
                    // Convert the snapshot into a Network to store the actual data
                    Network delegate = new Network();
                    if (currentState != null) {
                        delegate.setPhoneType(currentState.getPhoneType());
                        int networkCode = currentState.getNetworkType();
                        NetworkType networkType = AwareClientUtils.networkTypeFromCode(networkCode);

                        delegate.setNetworkType(networkType);
                        delegate.setRoamingActive(currentState.isRoaming());
                        if (currentState.getCellLocation() != null) {
                            // strip the brackets from the cell location text
                            String tempStr = currentState.getCellLocation();
                            // Removes every bracket character, so text such as "[a,b]" becomes
                            // "a,b".
                            tempStr = tempStr.replace("[", "");
                            tempStr = tempStr.replace("]", "");
                            delegate.setCellLocation(tempStr);
                        }

                        long onlineTime = currentState.getOnlineTime();
                        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                        long durationMillis = currentTimeMillis - onlineTime;

                        // Whole hours by integer division: a session of 9,000,000 ms gives
                        // 9,000,000 / 3,600,000 = 2, and anything under an hour gives 0.
                        delegate.setOnlineTime((sessionStartTime > 0)
                                ? (int) (durationMillis / (1000 * 60 * 60)) : 0);

                        delegate.setTrafficReceived(currentState.getTrafficReceived());
                        delegate.setTrafficSent(currentState.getTrafficSent());
                        delegate.setIp(currentState.getIpAddress());

                        if (currentState.isWifiConnected()) {
                            if (currentState.getWifiDetails() != null) {
                                WifiDetails wifiDetails = currentState.getWifiDetails();
                                delegate.setLinkSpeed(wifiDetails.getLinkSpeed());
                                delegate.setSsid(wifiDetails.getSsid());
                                delegate.setSecurityType(parseSecurityType(wifiDetails.getCapabilities()));
                                delegate.setSignalStrength(AwareClientUtils
                                        .signalStrengthFromRssi(wifiDetails.getRssi()));
                                delegate.setNearNetworks(wifiDetails.getNearNetworks());
                            }
                        }

                        // only report the item if there is a publisher and if this is
                        // a new reading
                        int hash = ItemHelper.getStateValue(delegate).hashCode();

                        // Publishing only on a changed hash means repeated identical readings
                        // produce no update.
                        if ((this.publisher != null) && (NetworkReceiver.lastStateHash != hash)) {
                            this.publisher.updateState(delegate);
                            NetworkReceiver.lastStateHash = hash;
                        }

                        // Set whether or not the item was published, so the throttle counts from
                        // every processed broadcast.
                        lastUpdateTime = Calendar.getInstance().getTimeInMillis();
                    }
                }
            }
        } else {
            // Clearing these makes the next connected broadcast open a new session with fresh
            // baselines and start time.
            rxBytesBaseline = 0;
            txBytesBaseline = 0;
            sessionStartTime = 0;
        }
    }

    /**
     * Falls back to NetStats when TrafficStats reports the total as UNSUPPORTED; getTxBytes does
     * the same for sent bytes.
     */
    private static long getRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = NetStats.getRxBytes();
        }
        return bytes;
    }

    private static long getTxBytes() {
        long bytes = TrafficStats.getTotalTxBytes();
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = NetStats.getTxBytes();
        }
        return bytes;
    }

    /**
     * Builds the nearby-network list keyed by SSID, so several access points with one SSID
     * collapse to a single entry. The scan entry whose BSSID matches the current connection is not
     * listed. Instead it supplies the connected network's SSID and capabilities.
     */
    private ArrayList<NetworkInformation> collectNearNetworks(WifiManager wifiManager, WifiDetails wifiDetails) {
        HashMap<String, NetworkInformation> networks = new HashMap<String, NetworkInformation>();

        WifiInfo current = wifiManager.getConnectionInfo();
        List<ScanResult> scanResults = wifiManager.getScanResults();

        for (ScanResult result : scanResults) {
            if ((current.getBSSID() != null) && (current.getBSSID().equals(result.BSSID))) {
                wifiDetails.setCapabilities(result.capabilities);
                wifiDetails.setSsid(result.SSID);
            } else if (networks.containsKey(result.SSID)) {
                // The stored entry keeps only a signal-strength value, so it is converted back to
                // RSSI before being compared with the raw scan level.
                int existingStrength = AwareClientUtils
                        .signalStrengthToRssi(networks.get(result.SSID).getSignalStrength());
                int candidateStrength = result.level;

                // use the values from the stronger of the two
                if (candidateStrength >= existingStrength) {
                    // With >= a later scan result of equal strength replaces the earlier one.
                    networks.put(result.SSID, toNetworkInformation(result));
                }
            } else {
                networks.put(result.SSID, toNetworkInformation(result));
            }
        }

        // cull out our own network if we got it
        if (networks.containsKey(wifiDetails.getSsid())) {
            // Removes any entry sharing the connected SSID. Other access points of the same
            // network are therefore dropped as well.
            networks.remove(wifiDetails.getSsid());
        }

        return new ArrayList<NetworkInformation>(networks.values());
    }

    private NetworkInformation toNetworkInformation(final ScanResult result) {
        NetworkInformation information = new NetworkInformation();
        information.setSsid(result.SSID);
        information.setSecurityType(parseSecurityType(result.capabilities));
        information.setSignalStrength(AwareClientUtils.signalStrengthFromRssi(result.level));
        return information;
    }

    private static WifiSecurityType parseSecurityType(final String capabilities) {
        WifiSecurityType securityType;
        // WPA2 is tested before WPA because a WPA2 capability string also contains "WPA". A string
        // with none of the markers, including "", is OPEN.
        if (capabilities.contains("WPA2")) {
            securityType = WifiSecurityType.WPA2;
        } else if (capabilities.contains("WPA")) {
            securityType = WifiSecurityType.WPA;
        } else if (capabilities.contains("WEP")) {
            securityType = WifiSecurityType.WEP;
        } else {
            securityType = WifiSecurityType.OPEN;
        }
        return securityType;
    }
}
