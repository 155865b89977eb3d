/*
 * Answers network questions from ConnectivityManager's active network, through one shared instance
 * and LocalInfo's context, which must be set before any call. isNetworkEnabled and isOffline ask
 * the system on every call and keep nothing. getCurrentNetworkInfo builds a NetworkInfo snapshot
 * with the type, the subtype and a router id taken from the Wi-Fi BSSID or the telephony operator.
 * It moves the previous snapshot into lastNetworkInfo, so the two can be compared to spot a
 * switch.
 */
package com.videogo.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import unnamed.LocalInfo;

/**
 * Reads Android's active network and keeps the last two reads.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    /** The read before the latest one. */
    public volatile NetworkInfo lastNetworkInfo;
    /** The latest read; null without a network. */
    public volatile NetworkInfo networkInfo;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** True when the active network is connected. */
    public boolean isNetworkEnabled() {
        android.net.NetworkInfo active = getActiveNetwork();
        // A network that is present but still connecting counts as disabled.
        return active != null && active.isConnected();
    }

    public boolean isOffline() {
        return !isNetworkEnabled();
    }

    /** Reads the active network, null without one; the read before it becomes lastNetworkInfo. */
    public synchronized NetworkInfo getCurrentNetworkInfo() {
        // Synchronized, so two concurrent reads shift one after the other and lastNetworkInfo is
        // always the snapshot taken just before networkInfo. NetworkInfo has no equals, so compare
        // its fields rather than the objects.
        lastNetworkInfo = networkInfo;
        networkInfo = readNetworkInfo();
        return networkInfo;
    }

    private static android.net.NetworkInfo getActiveNetwork() {
        Context context = LocalInfo.getInstance().getContext();
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private static NetworkInfo readNetworkInfo() {
        android.net.NetworkInfo active = getActiveNetwork();
        if (active == null) {
            return null;
        }
        Context context = LocalInfo.getInstance().getContext();
        NetworkInfo info = new NetworkInfo();
        info.subTypeName = active.getSubtypeName();
        info.networkType = active.getTypeName();
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            // WifiManager is taken from the application context, which Android asks for to avoid
            // leaking an activity.
            WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();
            info.routerId = wifiInfo == null ? null : wifiInfo.getBSSID();
        } else {
            // Every type but Wi-Fi, not only mobile, takes the telephony operator.
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            info.routerId = operator;
            // An empty or non-numeric operator gives 0; a digits-only one is parsed, so "12345"
            // gives 12345.
            info.isp = TextUtils.isEmpty(operator) || !TextUtils.isDigitsOnly(operator) ? 0 : Integer.parseInt(operator);
        }
        return info;
    }

    public static class NetworkInfo {
        /** The Wi-Fi BSSID, or the mobile operator (MCC and MNC). */
        public String routerId;
        public String subTypeName;
        public String networkType;
        /** The mobile operator as a number; 0 on Wi-Fi. */
        public int isp;
    }
}
