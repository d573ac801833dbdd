/*
 * Classifies the device's active network and SIM carrier into the int codes and names used as
 * request parameters. Every network query goes through getActiveNetwork, and any failure there
 * reads as no network. getConnectionType holds the mapping, and the other type methods only
 * restate its result. The carrier is read separately from the SIM operator code.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 网络状态。连接类型：0 无网络，1 2G，2 3G，3 4G，4 WiFi。
 */
public class NetUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_WIFI = 4;

    /** 运营商：0 未知，1 移动，2 联通，3 电信 */
    public static final int CARRIER_UNKNOWN = 0;
    public static final int CARRIER_CMCC = 1;
    public static final int CARRIER_UNICOM = 2;
    public static final int CARRIER_TELECOM = 3;

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when no network is active. The catch also covers the
            // SecurityException thrown when the network-state permission is missing.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Ethernet is reported as WiFi, so callers cannot tell the two apart.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Only mobile connections reach this switch; their subtype decides the generation.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is counted as TYPE_4G because there is no separate code above it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            // Every other subtype, including unknown and any subtype not listed, counts as 3G.
            default:
                return TYPE_3G;
        }
    }

    /** 与 getConnectionType 同值 */
    public static int getNetTypeInt(Context context) {
        return getConnectionType(context);
    }

    /** 请求参数用的网络类型名 */
    public static String getNetTypeString(Context context) {
        switch (getConnectionType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            // TYPE_NONE lands here, so no network gives "unknown".
            default:
                return "unknown";
        }
    }

    /** 与 getNetTypeString 相同，大写，如 "WIFI" */
    public static String getNetTypeName(Context context) {
        // With no network this gives "UNKNOWN".
        return getNetTypeString(context).toUpperCase();
    }

    public static int getCarrier() {
        // Uses the context stored in NewsSDK, so it returns CARRIER_UNKNOWN while NewsSDK has
        // none.
        return getCarrier(NewsSDK.getContext());
    }

    /** 按 SIM 的 MCC+MNC 判断运营商 */
    public static int getCarrier(Context context) {
        if (context == null) {
            return CARRIER_UNKNOWN;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is the MCC followed by the MNC. A code not listed below falls
            // through to CARRIER_UNKNOWN.
            String op = tm == null ? null : tm.getSimOperator();
            if (op == null) {
                return CARRIER_UNKNOWN;
            }
            if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
                return CARRIER_CMCC;
            }
            if (op.equals("46001") || op.equals("46006")) {
                return CARRIER_UNICOM;
            }
            if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
                return CARRIER_TELECOM;
            }
        } catch (Exception e) {
        }
        return CARRIER_UNKNOWN;
    }
}
