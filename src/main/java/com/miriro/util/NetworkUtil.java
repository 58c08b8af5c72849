/*
 * Maps the active connection reported by ConnectivityManager to one of the TYPE_ codes. Each
 * boolean helper calls getNetworkType once and tests the code it returns. hasNetwork, isConnected,
 * isWifi and isMobile differ only in which codes they accept, so they can disagree for the same
 * state, for example when a network exists but is not connected.
 */
package com.miriro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * Package-private result codes from getNetworkType; the four mobile codes cover 2G through 5G.
     */
    static final int TYPE_UNKNOWN = -1;
    static final int TYPE_NONE = 0;
    static final int TYPE_DISCONNECTED = 1;
    static final int TYPE_ETHERNET = 2;
    static final int TYPE_WIFI = 3;
    static final int TYPE_2G = 4;
    static final int TYPE_3G = 5;
    static final int TYPE_4G = 6;
    static final int TYPE_5G = 7;

    // 网络是否可用, refreshed every second by BaseApplication
    public static boolean bNetWorkOK = true;

    /**
     * Unlike isConnected, this accepts TYPE_DISCONNECTED, so it returns true when an active
     * network exists but is not yet connected.
     */
    public static boolean hasNetwork(Context context) {
        int type = getNetworkType(context);
        return type != NetworkUtil.TYPE_NONE && type != NetworkUtil.TYPE_UNKNOWN;
    }

    public static boolean isConnected(Context context) {
        int type = getNetworkType(context);
        // True only for ethernet, Wi-Fi or a recognised mobile generation, because every other
        // code is excluded.
        return type != NetworkUtil.TYPE_NONE && type != NetworkUtil.TYPE_UNKNOWN && type!= NetworkUtil.TYPE_DISCONNECTED;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkUtil.TYPE_WIFI;
    }

    /**
     * A mobile link whose subtype getNetworkType did not recognise yields TYPE_UNKNOWN and makes
     * this false.
     */
    public static boolean isMobile(Context context) {
        int type = getNetworkType(context);
        return type == NetworkUtil.TYPE_2G || type == NetworkUtil.TYPE_3G || type == NetworkUtil.TYPE_4G || type == NetworkUtil.TYPE_5G;
    }

    /**
     * A null NetworkInfo gives TYPE_NONE and one that is not connected gives TYPE_DISCONNECTED.
     * Otherwise the transport decides, and mobile transports are further split by radio subtype.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // Every branch below assigns netState, so this starting value is never what gets returned.
        int netState = NetworkUtil.TYPE_NONE;

        if (networkInfo == null) {
            netState = NetworkUtil.TYPE_NONE;
        } else if (networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netState = NetworkUtil.TYPE_ETHERNET;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netState = NetworkUtil.TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Groups the radio subtypes into generations. For example, EDGE maps to TYPE_2G
                // and HSPA maps to TYPE_3G.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        netState = NetworkUtil.TYPE_2G;
                            break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        netState = NetworkUtil.TYPE_3G;
                        break;

                    // Only LTE maps to 4G and NR to 5G. Any other mobile subtype falls to
                    // TYPE_UNKNOWN, which hasNetwork and isConnected both treat as no network.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netState = NetworkUtil.TYPE_4G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_NR:
                        netState = NetworkUtil.TYPE_5G;
                        break;

                    default:
                        netState = NetworkUtil.TYPE_UNKNOWN;
                }
            } else {
                // Connected transports other than ethernet, Wi-Fi and mobile, such as Bluetooth or
                // VPN, are reported as TYPE_UNKNOWN.
                netState = NetworkUtil.TYPE_UNKNOWN;
            }
        } else {
            netState = NetworkUtil.TYPE_DISCONNECTED;
        }

        return netState;
    }
}
