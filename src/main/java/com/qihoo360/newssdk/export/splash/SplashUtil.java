/*
 * A single static helper logs each shown ad's uniqueid, then hands the template to
 * SplashCache.addFrequency so the showing is counted.
 */
package com.qihoo360.newssdk.export.splash;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.cache.SplashCache;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.video.net.Logger;

/**
 * 开屏、插屏、退出、横幅广告展示后的公共处理。
 */
public class SplashUtil {
    private static final String TAG = "SplashUtil";

    /**
     * 广告已经展示：把这次展示计入它当天的展示次数（SplashCache 按次数判断缓存的开屏广告还能不能再展示）。
     */
    public static void adjustRelated(Context context, ApullTemplateBase template) {
        // A null template returns early, so nothing is logged or counted.
        if (template == null) {
            return;
        }
        Logger.d(TAG, "adjustRelated uniqueid:" + template.uniqueid);
        SplashCache.addFrequency(template);
    }
}
