/*
 * Classifies the active network as Wi-Fi, a mobile generation, unknown or none, and records a
 * display name in CHANNEL_NAME as a side effect. A value passed to setCURRENT_CHANNEL overrides
 * detection: once CURRENT_CHANNEL leaves its sentinel -10, getNetChannel returns it without
 * querying the system. Detected values are not stored, so without an override each call queries
 * ConnectivityManager again.
 */
package com.solrinor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetChannelUtils {
    private static final String TAG = NetChannelUtils.class.getSimpleName();


    /**
     * Codes, not a speed ranking: WIFI_CHANNEL is 4, between SIM_CHANNEL_3G at 3 and
     * SIM_CHANNEL_4G at 5.
     */
    public final static int NOT_CHANNEL = -2;

    public final static int SIM_CHANNEL_UNKNOWN = -1;

    public final static int SIM_CHANNEL_G = 0;

    public final static int SIM_CHANNEL_E = 1;

    public final static int SIM_CHANNEL_H = 2;
    public final static int SIM_CHANNEL_3G = 3;

    public final static int SIM_CHANNEL_4G = 5;

    public final static int WIFI_CHANNEL = 4;





    private static int CURRENT_CHANNEL = -10;
    public static String CHANNEL_NAME = "";


    /**
     * Only SIM_CHANNEL_G and SIM_CHANNEL_E are named "2G"; every other value, including unknown or
     * negative ones, is named "3G or WIFI".
     */
    static public void setCURRENT_CHANNEL(int channel) {

        switch (channel) {
            case SIM_CHANNEL_G:
                CHANNEL_NAME = "2G";
                break;
            case SIM_CHANNEL_E:
                CHANNEL_NAME = "2G";
                break;
            case SIM_CHANNEL_H:
                CHANNEL_NAME = "3G or WIFI";
                break;
            case SIM_CHANNEL_3G:
                CHANNEL_NAME = "3G or WIFI";
                break;
            case WIFI_CHANNEL:
                CHANNEL_NAME = "3G or WIFI";
                break;

            case SIM_CHANNEL_4G:
                CHANNEL_NAME = "3G or WIFI";
                break;

            default:
                CHANNEL_NAME = "3G or WIFI";
                break;
        }
        CURRENT_CHANNEL = channel;
    }

    static public int getNetChannel(Context context) {
        // Any value other than -10 was stored by setCURRENT_CHANNEL and wins over the live
        // network.
        if (CURRENT_CHANNEL != -10) {
            return CURRENT_CHANNEL;
        }
        int netWorkState;
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // No active network and disabled background data both return NOT_CHANNEL.
        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            netWorkState = NOT_CHANNEL;
            CHANNEL_NAME = "当前无连接网络";
            return netWorkState;
        }

        int netType = info.getType();
        int netSubtype = info.getSubtype();

        if (netType == ConnectivityManager.TYPE_WIFI) {
            netWorkState = WIFI_CHANNEL;
            CHANNEL_NAME = "WIFI";

        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            // e.g. an LTE subtype gives SIM_CHANNEL_4G (5) named "4G". These names are finer than
            // the ones setCURRENT_CHANNEL assigns; EDGE here is named "2.75G".
            if (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA
                    || netSubtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                netWorkState = SIM_CHANNEL_G;
                CHANNEL_NAME = "2G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || netSubtype == TelephonyManager.NETWORK_TYPE_1xRTT) {
                netWorkState = SIM_CHANNEL_E;
                CHANNEL_NAME = "2.75G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS) {
                netWorkState = SIM_CHANNEL_3G;
                CHANNEL_NAME = "3G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || netSubtype == TelephonyManager.NETWORK_TYPE_HSUPA
                    || netSubtype == TelephonyManager.NETWORK_TYPE_HSPA
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || netSubtype == TelephonyManager.NETWORK_TYPE_HSPAP
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EHRPD) {

                netWorkState = SIM_CHANNEL_H;
                CHANNEL_NAME = "3.5G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_LTE) {
                netWorkState = SIM_CHANNEL_4G;
                CHANNEL_NAME = "4G";
            }
            else {
                // A mobile subtype outside the lists above gives SIM_CHANNEL_UNKNOWN.
                CHANNEL_NAME = "未知网络";
                netWorkState = SIM_CHANNEL_UNKNOWN;
            }


        }

        else {

            // Network types other than Wi-Fi and mobile, such as Ethernet, also give
            // SIM_CHANNEL_UNKNOWN.
            CHANNEL_NAME = "未知网络";
            netWorkState = SIM_CHANNEL_UNKNOWN;
        }

        return netWorkState;
    }


}
