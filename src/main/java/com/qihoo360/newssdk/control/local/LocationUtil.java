/*
 * Collects nearby radio signals and packs them into one encrypted, URL-encoded query string for a
 * location request. getEnc is the entry point: combineEnc joins the connected Wi-Fi, the scanned
 * Wi-Fi list, the cell towers and the IMEI as key=value pairs through combineSingle, adds a
 * timestamp and the NewsSDK.getMid() value, and the result is RSA-encrypted with KEY. Each
 * collector yields null or an empty string when its source is unavailable, and combineSingle then
 * drops that field. Wi-Fi entries are bare BSSIDs with a two-digit signal suffix; cell entries are
 * comma-separated fields joined by '+'.
 */
package com.qihoo360.newssdk.control.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.RSA;
import com.qihoo360.newssdk.utils.SystemUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    private static final String TAG = "LocationUtil";

    /**
     * getEnc 加密用的 RSA 公钥
     */
    public static final String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB";
    /**
     * Read once when the class loads; every debug log below is gated on it.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Returns an empty string, not null, when encryption produces nothing or URL encoding throws.
     */
    public static String getEnc() {
        String temp = "";
        Context context = NewsSDK.getContext();
        String sb = combineEnc(context);
        String enc = RSA.encrypt(sb, KEY);
        if (!TextUtils.isEmpty(enc)) {
            try {
                temp = URLEncoder.encode(enc, "utf8");
            } catch (Exception e) {
            }
        }
        return temp;
    }

    private static String combineEnc(Context context) {
        StringBuilder builder = new StringBuilder();
        // One timestamp is shared by the wf_t, bt_t and t fields, so all three carry the same
        // collection time.
        long now = System.currentTimeMillis();
        String conntected = getConnectWifiInfo(context);
        // The call order fixes the field order, e.g.
        // wm=...&wf=...&wf_t=...&bt=...&bt_t=...&ie=...&t=...&vid=...; a field whose value is
        // empty is left out together with its timestamp extra.
        builder = combineSingle(builder, "wm", conntected, "");
        String scan = getScanWifiInfo(context);
        builder = combineSingle(builder, "wf", scan, "wf_t=" + now);
        String cell = getCellTowerInfo(context);
        builder = combineSingle(builder, "bt", cell, "bt_t=" + now);
        builder = combineSingle(builder, "ie", SystemUtil.getImei(context), "");
        // t and vid are appended unconditionally with a leading '&', so if no earlier field had a
        // value the string starts with "&t=".
        builder.append("&t=" + now);
        builder.append("&vid=" + NewsSDK.getMid());
        if (DEBUG) {
            LogX.logDebug(TAG, "combineEnc : " + builder.toString());
        }
        return builder.toString();
    }

    @SuppressLint("NewApi")
    public static String getCellTowerInfo(final Context context) {
        StringBuilder builder = new StringBuilder();
        // From API 17 every cell reported by getAllCellInfo is listed; older releases only expose
        // the serving cell through getCellLocation, handled in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    return null;
                }
                List<CellInfo> list = manager.getAllCellInfo();
                if (list == null) {
                    return null;
                }
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    CellInfo cellInfo = list.get(i);
                    // Each kept cell becomes one comma-separated entry; cells of other types or
                    // with an unavailable identity add nothing. CDMA entries hold mcc, mnc, system
                    // id, network id, base station id, signed dBm, latitude and longitude, while
                    // GSM, LTE and WCDMA entries hold mcc, mnc, area code, cell id and the
                    // absolute dBm.
                    if (cellInfo instanceof CellInfoCdma) {
                        CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                        if (!valid(cellIdentityCdma)) {
                            continue;
                        }
                        // CellIdentityCdma carries no mcc or mnc, so they come from the operator
                        // string: its first three digits are the mcc and the rest the mnc, e.g.
                        // "12345" gives 123 and 45. A string shorter than four characters throws
                        // and the method returns null through the catch.
                        String networkOperator = manager.getNetworkOperator();
                        int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                        int mnc = Integer.parseInt(networkOperator.substring(3));
                        builder.append(mcc + ",");
                        builder.append(mnc + ",");
                        builder.append(cellIdentityCdma.getSystemId() + ",");
                        builder.append(cellIdentityCdma.getNetworkId() + ",");
                        builder.append(cellIdentityCdma.getBasestationId() + ",");
                        builder.append(((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm() + ",");
                        // Same quarter-second to degree conversion as the legacy branch below:
                        // 14400 units make one degree, so 1296000 gives 90.0.
                        builder.append(1.0D * cellIdentityCdma.getLatitude() * 90.0D / 1296000.0D + ",");
                        builder.append(1.0D * cellIdentityCdma.getLongitude() * 90.0D / 1296000.0D);
                    } else if (cellInfo instanceof CellInfoGsm) {
                        CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                        if (!valid(cellIdentityGsm)) {
                            continue;
                        }
                        builder.append(cellIdentityGsm.getMcc() + ",");
                        builder.append(cellIdentityGsm.getMnc() + ",");
                        builder.append(cellIdentityGsm.getLac() + ",");
                        builder.append(cellIdentityGsm.getCid() + ",");
                        builder.append(Math.abs(((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm()));
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                        if (!valid(cellIdentityLte)) {
                            continue;
                        }
                        builder.append(cellIdentityLte.getMcc() + ",");
                        builder.append(cellIdentityLte.getMnc() + ",");
                        builder.append(cellIdentityLte.getTac() + ",");
                        builder.append(cellIdentityLte.getCi() + ",");
                        builder.append(Math.abs(((CellInfoLte) cellInfo).getCellSignalStrength().getDbm()));
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        if (!valid(cellIdentityWcdma)) {
                            continue;
                        }
                        builder.append(cellIdentityWcdma.getMcc() + ",");
                        builder.append(cellIdentityWcdma.getMnc() + ",");
                        builder.append(cellIdentityWcdma.getLac() + ",");
                        builder.append(cellIdentityWcdma.getCid() + ",");
                        builder.append(Math.abs(((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm()));
                    }
                    // A '+' follows each entry that added text; checking the last character keeps
                    // a skipped cell from producing a doubled '+'. Two kept cells A and B give
                    // "A+B+", trimmed below to "A+B".
                    if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '+') {
                        builder.append("+");
                    }
                }
                // Drops the trailing separator; when no cell was kept the result is an empty
                // string rather than null.
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '+') {
                    builder.setLength(builder.length() - 1);
                }
                if (DEBUG) {
                    LogX.logDebug(TAG, "getCellTowerInfo : " + builder.toString());
                }
                return builder.toString();
            } catch (Throwable throwable) {
                if (DEBUG) {
                    throwable.printStackTrace();
                }
            }
            return null;
        } else {
            try {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    return null;
                }
                // Only the serving cell is reported here, and this path reads no signal strength,
                // so the signal field is written as 0.
                CellLocation cellLocation = manager.getCellLocation();
                // mcc and mnc come from getMMData, which falls back to the device configuration
                // when the operator string yields nothing.
                MMData mmData = getMMData(context, manager);
                if (cellLocation instanceof GsmCellLocation) {

                    GsmCellLocation gsm = (GsmCellLocation) cellLocation;

                    builder.append(mmData.mcc + ",");
                    builder.append(mmData.mnc + ",");
                    builder.append(gsm.getLac() + ",");
                    builder.append(gsm.getCid() + ",");
                    builder.append("0");
                    return builder.toString();
                } else if (cellLocation instanceof CdmaCellLocation) {

                    CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;

                    builder.append(mmData.mcc + ",");
                    builder.append(mmData.mnc + ",");
                    builder.append(cdma.getSystemId() + ",");
                    builder.append(cdma.getNetworkId() + ",");
                    builder.append(cdma.getBaseStationId() + ",");

                    builder.append("0,");
                    int latittude = cdma.getBaseStationLatitude();
                    int longtitude = cdma.getBaseStationLongitude();

                    // 基站坐标以 0.25 秒为单位，换算成度
                    double lat = 0;
                    double lot = 0;
                    // Coordinates stay 0.0 unless both are non-zero, so a zero in either one
                    // writes no position.
                    if ((latittude != 0) && (longtitude != 0)) {
                        lat = 1.0D * latittude * 90.0D / 1296000.0D;
                        lot = 1.0D * longtitude * 90.0D / 1296000.0D;
                    }
                    builder.append(lat + ",");
                    builder.append(lot);
                    return builder.toString();
                }
            } catch (Exception e) {
            }
            // Reached when the serving cell is neither GSM nor CDMA, or when the lookup threw.
            return null;
        }
    }

    public static String getScanWifiInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager == null) {
                return null;
            }
            // Every scan result is included in the order returned, joined by '+', each as the
            // lowercase BSSID without separators followed by the two-digit signal; e.g.
            // 00:1A:2B:3C:4D:5E at -67 dBm becomes 001a2b3c4d5e67.
            List<ScanResult> list = manager.getScanResults();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ScanResult scanResult = list.get(i);
                    String mac = scanResult.BSSID;
                    // Colons, dashes and dots are all removed, so a BSSID written with any of
                    // those separators gives the same hex string.
                    String plainBssid = mac.toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");
                    int level = Math.abs(scanResult.level);
                    String wifiRssi = getWifiRssi(level);
                    if (DEBUG) {
                        LogX.logDebug(TAG, "getScanWifiInfo id : " + plainBssid);
                        Log.d(TAG, "level : " + level);
                        Log.d(TAG, "rssi : " + wifiRssi);
                    }
                    if (i == 0) {
                        builder.append(plainBssid + wifiRssi);
                    } else {
                        builder.append("+" + plainBssid + wifiRssi);
                    }
                }
                if (DEBUG) {
                    LogX.logDebug(TAG, "getScanWifiInfo : " + builder.toString());
                }
                return builder.toString();
            }
        } catch (Throwable throwable) {
            if (DEBUG) {
                throwable.printStackTrace();
            }
        }
        // An empty or missing scan list also ends here and yields null.
        return null;
    }

    /**
     * Returns an empty string when there is no valid connection or the lookup throws; only a
     * missing WifiManager gives null.
     */
    public static String getConnectWifiInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager == null) {
                return null;
            }
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (isValidWifiInfo(wifiInfo)) {
                String mac = wifiInfo.getBSSID();
                String plainBssid = mac.toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");
                int rssi = Math.abs(wifiInfo.getRssi());
                String wifiRssi = getWifiRssi(rssi);
                if (DEBUG) {
                    LogX.logDebug(TAG, "getConnectWifiInfo mac : " + wifiInfo.getMacAddress());
                    Log.d(TAG, "rssi un make :" + rssi);
                    Log.d(TAG, "rssi : " + wifiRssi);
                }
                builder.append(plainBssid + wifiRssi);
            }
        } catch (Exception e) {
        }
        if (DEBUG) {
            LogX.logDebug(TAG, "getConnectWifiInfo : " + builder.toString());
        }
        return builder.toString();
    }

    /**
     * A connection counts only with a non-empty SSID and BSSID and at least one non-zero octet:
     * the octets are ORed together, so 00:00:00:00:00:00 gives 0 and is rejected. Octets that are
     * not hex are skipped rather than failing the check.
     */
    private static boolean isValidWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null)
            return false;
        String ssid = wifiInfo.getSSID();
        String mac = wifiInfo.getBSSID();
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(mac)) {
            return false;
        }
        String[] macParts = mac.split(":");
        if ((macParts != null) && (macParts.length > 0)) {
            int macBits = 0;
            for (int j = 0; j < macParts.length; j++) {
                try {
                    macBits |= Integer.valueOf(macParts[j], 16).intValue();
                } catch (Throwable throwable) {
                    if (DEBUG) {
                        throwable.printStackTrace();
                    }
                }
            }
            return macBits > 0;
        }
        return false;
    }

    /**
     * Integer.MAX_VALUE is how the framework reports an unavailable identity field, so a CDMA cell
     * is kept only when its base station id is known.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityCdma cellIdentityCdma) {
        if (cellIdentityCdma == null) {
            return false;
        }
        int stationId = cellIdentityCdma.getBasestationId();
        return stationId != Integer.MAX_VALUE;
    }

    /**
     * -1 is the legacy API value for an unknown base station id.
     */
    private static boolean valid(CdmaCellLocation cdmaCellLocation) {
        if (cdmaCellLocation == null) {
            return false;
        }
        int stationId = cdmaCellLocation.getBaseStationId();
        return stationId != -1;
    }

    /**
     * A GSM cell is kept when its cell id is known; the other fields are written as reported.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityGsm cellIdentityGsm) {
        if (cellIdentityGsm == null) {
            return false;
        }
        int cid = cellIdentityGsm.getCid();
        return cid != Integer.MAX_VALUE;
    }

    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityLte cellIdentityLte) {
        if (cellIdentityLte == null) {
            return false;
        }
        int ci = cellIdentityLte.getCi();
        return ci != Integer.MAX_VALUE;
    }

    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityWcdma cellIdentityWcdma) {
        if (cellIdentityWcdma == null) {
            return false;
        }
        int cid = cellIdentityWcdma.getCid();
        return cid != Integer.MAX_VALUE;
    }

    /**
     * Rejected only when both LAC and CID are -1, the legacy unknown value; one known field is
     * enough.
     */
    private static boolean valid(GsmCellLocation gsmCellLocation) {
        if (gsmCellLocation == null) {
            return false;
        }
        return !((gsmCellLocation.getLac() == -1) && (gsmCellLocation.getCid() == -1));
    }

    /**
     * Rejected only when both CID and PSC are -1; either one being known is enough.
     */
    private static boolean valid(NeighboringCellInfo neighboringCellInfo) {
        if (neighboringCellInfo == null) {
            return false;
        }
        return !((neighboringCellInfo.getCid() == -1) && (neighboringCellInfo.getPsc() == -1));
    }

    /**
     * Appends key=value, prefixed with '&' unless the builder is still empty, then "&extra" when
     * extra is non-empty; an empty value adds nothing, extra included. An empty builder with key
     * "wm", value "x" and extra "" becomes "wm=x". The same builder is returned.
     */
    private static StringBuilder combineSingle(StringBuilder builder, String key, String value, String extra) {
        if (TextUtils.isEmpty(value)) {
            return builder;
        }
        if (!TextUtils.isEmpty(builder)) {
            builder.append("&" + key + "=" + value);
        } else {
            builder.append(key + "=" + value);
        }
        if(!TextUtils.isEmpty(extra)){
            builder.append("&"+extra);
        }
        return builder;
    }

    /**
     * Clamps an absolute signal value to exactly two digits, so every Wi-Fi entry ends in a
     * fixed-length suffix: 0 gives "00", 5 gives "05", 67 stays "67", 120 gives "99".
     */
    private static String getWifiRssi(int i) {
        if (i < 1) {
            return "00";
        } else if (i < 10) {
            return "0" + i;
        }
        if (i >= 100) {
            return "99";
        }
        return String.valueOf(i);
    }

    /**
     * Returns null only for a null manager or context. When mcc and mnc both remain 0, as when the
     * operator string is empty and the first parse throws, the values from the resource
     * configuration are used instead; a parsed mcc with a failed mnc keeps mnc at 0 without the
     * fallback.
     */
    private static MMData getMMData(Context context, TelephonyManager manager) {
        if ((manager == null) || (context == null)) {
            return null;
        }
        MMData data = new MMData();
        if (DEBUG) {
            Log.d(TAG, "origenal mcc : " + data.mcc);
            Log.d(TAG, "origenal mnc : " + data.mnc);
        }
        try {
            String networkOperator = manager.getNetworkOperator();
            manager.getCellLocation();
            data.mcc = Integer.parseInt(networkOperator.substring(0, 3));
            data.mnc = Integer.parseInt(networkOperator.substring(3));
        } catch (Exception ex) {
        }
        if ((data.mcc == 0) && (data.mnc == 0)) {
            data.mcc = context.getResources().getConfiguration().mcc;
            data.mnc = context.getResources().getConfiguration().mnc;
        }
        return data;
    }

    /**
     * Both codes start at 0, and 0 in both is what getMMData treats as not found.
     */
    private static class MMData {
        int mcc;//移动国家码
        int mnc;//移动网络码
    }

}
