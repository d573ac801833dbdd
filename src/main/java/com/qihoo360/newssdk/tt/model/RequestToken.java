/*
 * Describes the device for the token request. The constructor reads the OS, model, screen and
 * device IDs from the system. getURI puts the signed common params plus openudid, model, OS
 * version, udid and OS name into the token URL. RequestTtNews.getToken builds one and posts to
 * that URL when no valid token is saved.
 */
package com.qihoo360.newssdk.tt.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.TtRequestManager;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.net.URLEncoder;

public class RequestToken extends RequestBase {

    public int osApi;
    public String os;
    public String osVersion;
    public String deviceModel;
    public String resolution;
    public String language;
    public String displayDensity;
    public String mc;
    public String carrier;
    public String parter;
    public String udid;
    public String openudid;
    public String signature;

    /**
     * Every string starts as "" so that getURI can encode it. An exception inside the try, such as
     * a failing getDeviceId, leaves that field and all later ones at their defaults.
     */
    public RequestToken() {
        udid = "";
        openudid = "";
        os = "Android";
        osVersion = "";
        deviceModel = "";
        language = "";
        resolution = "";
        displayDensity = "";
        mc = "";
        carrier = "";
        parter = "";
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
            osApi = Build.VERSION.SDK_INT;
            deviceModel = Build.MODEL;


            // Holds the locale's country code; resolution puts height before width, for example
            // "1920x1080".
            language = NewsSDK.getContext().getResources().getConfiguration().locale.getCountry();
            resolution = DensityUtil.getScreenHeight(NewsSDK.getContext()) + "x" + DensityUtil.getScreenWidth(NewsSDK.getContext());
            openudid = Settings.Secure.getString(NewsSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) NewsSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            udid = tm.getDeviceId();
        } catch (Exception ex) {
        }
    }

    @Override
    public String getURI() {

        // openudid and udid are null-checked because the system calls that fill them can return
        // null.
        String url = "http://open.snssdk.com/auth/access/device/?" +TtRequestManager.getCommonParams()+"&openudid="+(openudid == null ? "" : URLEncoder.encode(openudid))+"&device_model="+URLEncoder.encode(deviceModel)+"&os_version="+URLEncoder.encode(osVersion)+"&udid="+(udid == null ? "" : URLEncoder.encode(udid))+"&os="+os;
        if(NewsSDK.isDebug()) {
            Log.d("RequestToken", url);
        }
        return url;
    }

    @Override
    public String getCookie() {
        return null;
    }
}
