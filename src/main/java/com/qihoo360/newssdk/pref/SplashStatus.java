/*
 * Records splash-ad state in one preferences file under three key prefixes: the last splash id for
 * each scene, the serialized template for each splash id, and the show count for each splash id.
 * The scene methods take a Context as a parameter, but the splash-id methods use
 * NewsSDK.getContext(). Through PrefWrapper, those reads therefore fall back to defaults, and
 * their writes are skipped, until that context exists.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 开屏广告状态：每个场景最后一次的开屏 id、开屏 id 对应的模板（JSON）以及展示次数。
 */
public class SplashStatus {

    public static final String XML = "newssdk_splash_status";
    /**
     * Each prefix is followed directly by a scene key or splash id, so the three kinds of entries
     * for the same id never collide.
     */
    private static final String KEY_LAST_SPLASH_ID = "last_splash_id_";
    private static final String KEY_TEMPLATE = "template_";
    private static final String KEY_SHOW_TIMES = "show_times_";

    public static String getLastSceneSplashId(Context context, String sceneKey) {
        return PrefWrapper.getString(context, KEY_LAST_SPLASH_ID + sceneKey, "", XML);
    }

    public static void setLastSceneSplashId(Context context, String sceneKey, String splashId) {
        PrefWrapper.setString(context, KEY_LAST_SPLASH_ID + sceneKey, splashId, XML);
    }

    /**
     * @return 没有或读不回来时为 null
     */
    public static ApullTemplateBase getSplashTemplate(String splashId) {
        // A missing entry is read as the default value and passed straight to
        // ApullTemplateBase.createFromJsonString, which decides what to return for it.
        String json = PrefWrapper.getString(NewsSDK.getContext(), KEY_TEMPLATE + splashId, "", XML);
        return ApullTemplateBase.createFromJsonString(json);
    }

    public static void setSplashTemplate(String splashId, ApullTemplateBase template) {
        // A null template removes the stored entry, so a later get does not find a stale template
        // for that splash id.
        if (template == null) {
            PrefWrapper.removeKey(NewsSDK.getContext(), KEY_TEMPLATE + splashId, XML);
        } else {
            PrefWrapper.setString(NewsSDK.getContext(), KEY_TEMPLATE + splashId, template.toJsonString(), XML);
        }
    }

    /**
     * The count starts at 0. The setter replaces the whole value, so to count a show the caller
     * must read the count, add one and write it back.
     */
    public static int getSplashShowTimes(String splashId) {
        return PrefWrapper.getInt(NewsSDK.getContext(), KEY_SHOW_TIMES + splashId, 0, XML);
    }

    public static void setSplashShowTimes(String splashId, int times) {
        PrefWrapper.setInt(NewsSDK.getContext(), KEY_SHOW_TIMES + splashId, times, XML);
    }
}
