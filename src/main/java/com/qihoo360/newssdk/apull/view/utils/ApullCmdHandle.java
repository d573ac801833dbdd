/*
 * Turns an ad's JSON command into a launch of an app's default activity, taking the package name
 * from either an app item or an mv item. Both public overloads ignore the template and pass the
 * package name to one private method. That method parses the command, builds the launch Intent
 * from the package manager and starts it.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.utils.LogX;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 执行广告下发的打开命令（ad_extra_info / auto_extra_info_ui），格式如 {"type": "default-launcher-no-args"}。
 * <p>
 * type：default-launcher-no-args 启动应用的默认入口；default-launcher 同上并把 args 中的键值作为 extra 带上。
 * 命令为空、无法解析、类型未知或启动失败时返回 false，调用方再用自己的方式打开应用。
 */
public class ApullCmdHandle {
    private static final String TAG = "ApullCmdHandle";

    public static final String TYPE_DEFAULT_LAUNCHER_NO_ARGS = "default-launcher-no-args";
    public static final String TYPE_DEFAULT_LAUNCHER = "default-launcher";

    public static boolean applyCmd(Context context, String cmd, ApullTemplateBase template, ApullAppItem item) {
        // A null item gives a null package name, which the private method rejects for both
        // launcher types.
        return applyCmd(context, cmd, item != null ? item.pkgname : null);
    }

    public static boolean applyCmd(Context context, String cmd, ApullTemplateBase template, ApullMvItem item) {
        return applyCmd(context, cmd, item != null ? item.package_name : null);
    }

    private static boolean applyCmd(Context context, String cmd, String pkgname) {
        if (context == null || TextUtils.isEmpty(cmd)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(cmd);
            // optString returns an empty string when type is absent. That matches neither type, so
            // the intent stays null and false is returned.
            String type = jo.optString("type");
            Intent intent = null;
            if (TYPE_DEFAULT_LAUNCHER_NO_ARGS.equals(type) || TYPE_DEFAULT_LAUNCHER.equals(type)) {
                if (TextUtils.isEmpty(pkgname)) {
                    return false;
                }
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and that ends in false below.
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
                if (intent != null && TYPE_DEFAULT_LAUNCHER.equals(type)) {
                    JSONObject args = jo.optJSONObject("args");
                    if (args != null) {
                        Iterator<String> keys = args.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every arg is added as a string extra, so {"args":{"n":1}} puts the
                            // extra n with the value "1".
                            intent.putExtra(key, args.optString(key));
                        }
                    }
                }
            }
            if (intent == null) {
                return false;
            }
            // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP and
            // RESET_TASK_IF_NEEDED bring forward a task the app already has instead of stacking
            // another copy on it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            if (NewsSDK.isDebug()) {
                LogX.logDebug(TAG, "applyCmd type:" + type + " pkgname:" + pkgname);
            }
            return true;
        } catch (Exception e) {
            // Bad JSON and startActivity errors, such as no matching activity, all end here and
            // return false.
            if (NewsSDK.isDebug()) {
                LogX.logDebug(TAG, "applyCmd failed:" + e);
            }
            return false;
        }
    }
}
