/*
 * Holds one app download task's record and converts it to and from JSON text, which
 * DownloadAppInfoDb stores per task key and DownloadHelper puts into broadcast extras. create
 * parses a string field by field and leaves any absent key at its Java default. It rejects records
 * missing app_name, app_md5 or path. toJson writes every field back under the same key names, so
 * create can read back a record written by toJsonString as long as those three fields are set.
 * updateSelf copies the serialized fields from another record; expanded is never serialized or
 * copied.
 */
package com.qihoo.msadsdk.downloadapp;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class DownloadAppInfo {
    // 下载状态, 1：开始下载，2：下载中，3：暂停，4：下载完，6：安装完，7：下载失败
    public String appkey;
    /**
     * Joined with appkey as appId + "|" + appkey to form the task key used by DownloadHelper and
     * DownloadAppInfoDb.
     */
    public String appId;
    public String path;
    public int progress;
    public boolean open;
    public boolean install;
    /**
     * Boxed, so null means unset. toJson fills a null value with the current time, and
     * DownloadAppInfoDb sorts and ages tasks by this field.
     */
    public Long starttime;
    /**
     * Uses the codes listed above; it stays 0 when the JSON has no state key.
     */
    public int state;
    public String app_pkg;
    public String app_name;
    public String app_md5;
    public int app_vc;
    public Long app_size;
    /**
     * Not read by create and not written by toJson or updateSelf, so it exists only on the
     * in-memory object.
     */
    public boolean expanded;
    public int retrytime; //重试次数
    public boolean isappretry = false; //下载失败后重试时的网络要求：false 是有网即可重新下载，true 是仅 wifi 下重新下载


    /**
     * Returns null for empty input, text that is not a JSON object, a value that cannot be coerced
     * to the field's type (the get* calls throw), or a record lacking app_name, app_md5 or path.
     * For example {"path":"a","app_name":"b"} yields null because app_md5 is empty.
     */
    public static DownloadAppInfo create(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            DownloadAppInfo appInfo = new DownloadAppInfo();
            JSONObject jo = new JSONObject(jsonStr);
            if (jo.has("path")) {
                appInfo.path = jo.getString("path");
            }
            if (jo.has("app_pkg")) {
                appInfo.app_pkg = jo.getString("app_pkg");
            }
            if (jo.has("app_name")) {
                appInfo.app_name = jo.getString("app_name");
            }
            if (jo.has("app_md5")) {
                appInfo.app_md5 = jo.getString("app_md5");
            }
            if (jo.has("app_vc")) {
                appInfo.app_vc = jo.getInt("app_vc");
            }
            if (jo.has("app_size")) {
                appInfo.app_size = jo.getLong("app_size");
            }

            if (jo.has("open")) {
                appInfo.open = jo.getBoolean("open");
            }
            if (jo.has("install")) {
                appInfo.install = jo.getBoolean("install");
            }

            if (jo.has("progress")) {
                appInfo.progress = jo.getInt("progress");
            }
            if (jo.has("starttime")) {
                appInfo.starttime = jo.getLong("starttime");
            }
            if (jo.has("state")) {
                appInfo.state = jo.getInt("state");
            }
            if (jo.has("appkey")) {
                appInfo.appkey = jo.getString("appkey");
            }
            if (jo.has("appId")) {
                appInfo.appId = jo.getString("appId");
            }
            if (jo.has("retrytime")) {
                appInfo.retrytime = jo.getInt("retrytime");
            }
            if (jo.has("isappretry")) {
                appInfo.isappretry = jo.getBoolean("isappretry");
            }
            if (!TextUtils.isEmpty(appInfo.app_name) && !TextUtils.isEmpty(appInfo.app_md5) && !TextUtils.isEmpty(appInfo.path)) {
                return appInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Overwrites each serialized field with newObj's value, nulls included, so any field left
     * unset in newObj also becomes unset here; expanded keeps its current value.
     */
    public void updateSelf(DownloadAppInfo newObj) {
        this.appId = newObj.appId;
        this.state = newObj.state;
        this.progress = newObj.progress;
        this.starttime = newObj.starttime;
        this.path = newObj.path;
        this.app_md5 = newObj.app_md5;
        this.app_name = newObj.app_name;
        this.app_pkg = newObj.app_pkg;
        this.app_size = newObj.app_size;
        this.app_vc = newObj.app_vc;
        this.appkey = newObj.appkey;
        this.install = newObj.install;
        this.open = newObj.open;
        this.retrytime = newObj.retrytime;
        this.isappretry = newObj.isappretry;
    }

    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }


    /**
     * Side effect: a null starttime is set to the current time on this object itself, not only in
     * the output, so serializing also stamps the record.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "path", path);
        JsonHelper.putStringJo(jo, "app_pkg", app_pkg);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "app_md5", app_md5);
        JsonHelper.putIntJo(jo, "app_vc", app_vc);
        JsonHelper.putLongJo(jo, "app_size", app_size);
        JsonHelper.putBooleanJo(jo, "open", open);
        JsonHelper.putBooleanJo(jo, "install", install);
        JsonHelper.putIntJo(jo, "progress", progress);
        if (starttime == null) {
            starttime = System.currentTimeMillis();
        }
        JsonHelper.putLongJo(jo, "starttime", starttime);
        JsonHelper.putIntJo(jo, "state", state);
        JsonHelper.putStringJo(jo, "appkey", appkey);
        JsonHelper.putStringJo(jo, "appId", appId);
        JsonHelper.putIntJo(jo, "retrytime", retrytime);
        JsonHelper.putBooleanJo(jo, "isappretry", isappretry);

        return jo;
    }

}
