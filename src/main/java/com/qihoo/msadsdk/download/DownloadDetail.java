/*
 * Runtime record of one download: its DownloadArgs plus save location, byte counts, speed, state
 * with its timestamp, completion times, and the counters used for automatic retry and pause.
 * toJsonString and createFromJsonString use the same keys, with args nested as an object, so a
 * record can be stored as text and restored. DownloadManager reads these records and changes
 * currentState-driven fields such as autoPaused and autoRetryTimes.
 */
package com.qihoo.msadsdk.download;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class DownloadDetail {
    public DownloadArgs args;
    public String fileSaveName;
    public String fileSavePath;
    public long fileSize;
    public long downloadFileSize;
    public long downloadSpeed;
    public int currentState;
    public long currentStateTs;
    public long downloadedTs;
    public long installedTs;
    public int iType;

    /**
     * autoRetryTimes counts restarts made by DownloadManager.checkTask; autoPaused is 1 only for a
     * pause checkTask made on a mobile network, so it can resume the task on Wi-Fi.
     */
    public int downloadFailTimes;
    public int autoRetryTimes;
    public int autoPaused;
    /**
     * Compared with NetUtil.TYPE_WIFI in checkTask to decide whether a running task started on
     * Wi-Fi.
     */
    public int netType;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        // args must be set before this call, since its toJson is called directly.
        JsonHelper.putJsonObjectJo(json, "args", args.toJson());
        JsonHelper.putStringJo(json, "fileSaveName", fileSaveName);
        JsonHelper.putStringJo(json, "fileSavePath", fileSavePath);
        JsonHelper.putLongJo(json, "fileSize", fileSize);
        JsonHelper.putLongJo(json, "downloadFileSize", downloadFileSize);
        JsonHelper.putLongJo(json, "downloadSpeed", downloadSpeed);
        JsonHelper.putIntJo(json, "currentState", currentState);

        JsonHelper.putLongJo(json, "currentStateTs", currentStateTs);
        JsonHelper.putLongJo(json, "downloadedTs", downloadedTs);
        JsonHelper.putLongJo(json, "installedTs", installedTs);
        JsonHelper.putIntJo(json, "iType", iType);

        JsonHelper.putIntJo(json, "downloadFailTimes", downloadFailTimes);
        JsonHelper.putIntJo(json, "autoRetryTimes", autoRetryTimes);
        JsonHelper.putIntJo(json, "autoPaused", autoPaused);
        JsonHelper.putIntJo(json, "netType", netType);
        return json.toString();
    }

    public static DownloadDetail createFromJsonString(String jsonStr) {
        // Null or empty input returns null without trying to parse.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        DownloadDetail detail = null;
        try {
            detail = new DownloadDetail();
            JSONObject json = new JSONObject(jsonStr);
            // optJSONObject gives null for a missing "args" key, and create then returns null, so
            // args can be null after a successful parse.
            detail.args = DownloadArgs.create(json.optJSONObject("args"));

            detail.fileSaveName = json.optString("fileSaveName");
            detail.fileSavePath = json.optString("fileSavePath");
            detail.fileSize = json.optLong("fileSize");
            detail.downloadFileSize = json.optLong("downloadFileSize");
            detail.downloadSpeed = json.optLong("downloadSpeed");
            // Missing numeric keys read as 0, which matches none of the DownloadConst state codes.
            detail.currentState = json.optInt("currentState");

            detail.currentStateTs = json.optLong("currentStateTs");
            detail.downloadedTs = json.optLong("downloadedTs");
            detail.installedTs = json.optLong("installedTs");
            detail.iType = json.optInt("iType");

            detail.downloadFailTimes = json.optInt("downloadFailTimes");
            detail.autoRetryTimes = json.optInt("autoRetryTimes");
            detail.autoPaused = json.optInt("autoPaused");
            detail.netType = json.optInt("netType");
        } catch (Exception e) {
            // On a parse error the partly filled record is dropped and null is returned.
            detail = null;
        }
        return detail;
    }
}
