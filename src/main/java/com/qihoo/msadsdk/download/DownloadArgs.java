/*
 * Holds the metadata of one app download (id, app and package names, version, size, checksum, file
 * and image URLs, short description) and converts it to and from a JSONObject, its string form and
 * an Android Bundle. toJson and create use the same keys, so a string from toJsonString can be
 * read back by createFromJsonString. conventFromBundle instead reads KEY_DOWNLOAD_ keys and takes
 * the id as a separate parameter.
 */
package com.qihoo.msadsdk.download;

import android.os.Bundle;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class DownloadArgs {
    public String downloadid;
    public String app_name;
    public String pkgname;
    public String version;
    public String version_code;
    public long size;
    public String file_md5;

    public String file_url;
    public String image_url;
    public String short_desc;

    /**
     * Builds a new object with every field under its own name; the same key set is read back by
     * create.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "pkgname", pkgname);
        JsonHelper.putStringJo(jo, "version", version);
        JsonHelper.putStringJo(jo, "version_code", version_code);
        JsonHelper.putLongJo(jo, "size", size);
        JsonHelper.putStringJo(jo, "file_md5", file_md5);

        JsonHelper.putStringJo(jo, "file_url", file_url);
        JsonHelper.putStringJo(jo, "image_url", image_url);
        JsonHelper.putStringJo(jo, "short_desc", short_desc);
        return jo;
    }

    public String toJsonString() {
        String js = null;
        JSONObject jo = toJson();
        if (jo != null) {
            js = jo.toString();
        }
        return js;
    }

    /**
     * A null object gives null rather than an empty instance; otherwise missing keys become an
     * empty string through optString and 0 through optLong, never null.
     */
    public static DownloadArgs create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        DownloadArgs args = new DownloadArgs();
        args.downloadid = jo.optString("downloadid");
        args.app_name = jo.optString("app_name");
        args.pkgname = jo.optString("pkgname");
        args.version = jo.optString("version");
        args.version_code = jo.optString("version_code");
        args.size = jo.optLong("size");
        args.file_md5 = jo.optString("file_md5");

        args.file_url = jo.optString("file_url");
        args.image_url = jo.optString("image_url");
        args.short_desc = jo.optString("short_desc");
        return args;
    }

    /**
     * A null or malformed string makes the JSONObject constructor throw, which is swallowed, so
     * the caller just gets null.
     */
    public static DownloadArgs createFromJsonString(String js) {
        DownloadArgs args = null;
        try {
            JSONObject jo = new JSONObject(js);
            args = create(jo);
        } catch (Exception e) {
        }
        return args;
    }

    /**
     * Bundle.getString gives null and getLong gives 0 for absent keys. If reading fails, for
     * example on a null bundle, the exception is swallowed and the args come back with downloadid
     * and whatever fields were already read.
     */
    public static DownloadArgs conventFromBundle(String downloadid, Bundle bundle) {
        DownloadArgs args = new DownloadArgs();
        args.downloadid = downloadid;
        try {
            args.app_name = bundle.getString("KEY_DOWNLOAD_APPNAME");
            args.pkgname = bundle.getString("KEY_DOWNLOAD_PACKAGENAME");
            args.version = bundle.getString("KEY_DOWNLOAD_VERSION");
            args.version_code = bundle.getString("KEY_DOWNLOAD_VERSIONCODE");
            args.size = bundle.getLong("KEY_DOWNLOAD_SIZE");
            args.file_md5 = bundle.getString("KEY_DOWNLOAD_FILEMD5");

            args.file_url = bundle.getString("KEY_DOWNLOAD_FILEURL");
            args.image_url = bundle.getString("KEY_DOWNLOAD_IMAGEURL");
            args.short_desc = bundle.getString("KEY_DOWNLOAD_SHORTDESC");
        } catch (Exception e) {
        }
        return args;
    }
}
