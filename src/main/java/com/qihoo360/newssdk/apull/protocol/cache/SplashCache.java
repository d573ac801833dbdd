/*
 * Keeps the most recent splash creative per scene key and decides whether a cached creative may
 * still be shown. saveToCache stores qualifying templates through SplashStatus under an id from
 * buildSplashId and records that id as the scene's latest; loadFromCache reads that id back and
 * wraps its template in a list. isVaild combines the display-window rule in isTimeValid with the
 * show-count rule in isFrequencyValid, and addFrequency raises the count that isFrequencyValid
 * reads. Because buildSplashId embeds the current day, cache keys and show counts are per day, so
 * a template saved one day maps to a different id the next.
 */
package com.qihoo360.newssdk.apull.protocol.cache;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.pref.SplashStatus;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplashCache {

    private static final String TAG = "SplashCache";

    /**
     * Returns null when the scene has no recorded splash id; otherwise a one-element list holding
     * whatever SplashStatus returns for that id, with no null check on the template and no
     * validity check, so isVaild has to be applied separately.
     */
    public static List<ApullTemplateBase> loadFromCache(Context context, String sceneKey) {
        Logger.d(TAG, "loadFromCache begin");
        String splashId = SplashStatus.getLastSceneSplashId(context, sceneKey);
        if (!TextUtils.isEmpty(splashId)) {
            ApullTemplateBase base = SplashStatus.getSplashTemplate(splashId);
            List<ApullTemplateBase> list = new ArrayList<>();
            list.add(base);
            return list;
        }
        return null;
    }

    /**
     * Only activity and video templates are stored; app and other types are skipped, and null or
     * empty input does nothing. Each stored item overwrites the scene's last splash id, so when
     * several items qualify the last one in the list is what loadFromCache later returns.
     */
    public static void saveToCache(Context context, String sceneKey, List<ApullTemplateBase> data) {
        Logger.d(TAG, "saveToCache begin");
        if (data == null || data.size() <= 0) {
            return;
        }
        for (ApullTemplateBase base : data) {
            if (base != null && (base instanceof TemplateApullActivity || base instanceof TemplateApullMv)) {
                String splashId = buildSplashId(base);
                if (!TextUtils.isEmpty(splashId)) {
                    Logger.d(TAG, "saveToCache splashId:" + splashId);
                    SplashStatus.setLastSceneSplashId(context, sceneKey, splashId);
                    SplashStatus.setSplashTemplate(splashId, base);
                }
            }
        }
    }

    /**
     * True only when base is non-null and both rules pass; isFrequencyValid is evaluated only if
     * the time rule already passed.
     */
    public static boolean isVaild(ApullTemplateBase base) {
        boolean ret = false;
        if (base != null && isTimeValid(base) &&
                isFrequencyValid(base)) {
            ret = true;
        }
        Logger.d(TAG, "isVaild ret:" + ret);
        return ret;
    }

    /**
     * Builds the key as fullId_date_uniqueid, where fullId comes from scene, subscene, action and
     * channel. Returns null for a null base, an empty fullId, or when the date string could not be
     * formed.
     */
    public static String buildSplashId(ApullTemplateBase base) {
        String splashId = null;
        if (base != null) {
            splashId = SceneKeyUtil.getFullId(base.scene, base.subscene, base.action, base.channel);
            String strDate = null;
            try {
                Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so the middle field is one less than the calendar
                // month and no field is zero-padded; the string is only used as part of a key and
                // is never parsed back here.
                strDate = String.valueOf(y) + "-" + String.valueOf(m) + "-" + String.valueOf(d);

            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(splashId)) {
                if (!TextUtils.isEmpty(strDate)) {
                    splashId = splashId + "_" + strDate + "_" + base.uniqueid;
                } else {
                    splashId = null;
                }
            } else {
                splashId = null;
            }
        }
        return splashId;
    }

    /**
     * 检查启动广创意是否在展示有效期内
     */
    public static boolean isTimeValid(ApullTemplateBase base) {
        // Each template type has its own rule; a failed check falls through to the later
        // instanceof tests and ends in false, so any type other than activity, video or app is
        // never time-valid.
        Logger.d(TAG, "isTimeValid begin");
        // 活动
        if (base != null && base instanceof TemplateApullActivity) {
            TemplateApullActivity templateApullActivity = (TemplateApullActivity) base;
            if (templateApullActivity.activity_list != null && templateApullActivity.activity_list.size() > 0) {
                ApullActivityItem item = templateApullActivity.activity_list.get(0);
                if (!TextUtils.isEmpty(item.begin_time) && !TextUtils.isEmpty(item.end_time)) {
                    Calendar beginTime = timeParser(item.begin_time);
                    Calendar endTime = timeParser(item.end_time);
                    Calendar timeNow = Calendar.getInstance();
                    // 有展示时间约束
                    if (beginTime != null && endTime != null && timeNow.after(beginTime) && timeNow.before(endTime)) {
                        return true;
                    }
                }
            }
        }
        // 视频
        if (base != null && base instanceof TemplateApullMv) {
            TemplateApullMv templateApullMv = (TemplateApullMv) base;
            if (templateApullMv.mv_list != null && templateApullMv.mv_list.size() > 0) {
                // 缓存30分钟
                if (Math.abs(System.currentTimeMillis() - base.responseTs) < 30 * 60 * 1000) {
                    return true;
                }
            }
        }
        if (base != null && base instanceof TemplateApullApp) {
            TemplateApullApp templateApullApp = (TemplateApullApp) base;
            if (templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                // 缓存30分钟
                if (Math.abs(System.currentTimeMillis() - base.responseTs) < 30 * 60 * 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFrequencyValid(ApullTemplateBase base) {
        // Counts are read under buildSplashId, the same key addFrequency increments, so a count
        // only applies to the current day's id.
        Logger.d(TAG, "isFrequencyValid begin");
        // 活动
        if (base != null && base instanceof TemplateApullActivity) {
            TemplateApullActivity templateApullActivity = (TemplateApullActivity) base;
            if (templateApullActivity.activity_list != null && templateApullActivity.activity_list.size() > 0) {
                ApullActivityItem item = templateApullActivity.activity_list.get(0);
                // A show_times of zero or less allows no shows and the method returns false.
                // Example: show_times 3 allows the creative while the stored count is 0, 1 or 2,
                // and blocks it at 3.
                if (item.show_times > 0) {
                    // 展示频率
                    int showTimes = SplashStatus.getSplashShowTimes(buildSplashId(base));
                    Logger.d(TAG, "isFrequencyValid showTimes:" + showTimes);
                    if (showTimes < item.show_times) {
                        return true;
                    }
                }
            }
        }
        // 视频
        if (base != null && base instanceof TemplateApullMv) {
            TemplateApullMv templateApullMv = (TemplateApullMv) base;
            if (templateApullMv.mv_list != null && templateApullMv.mv_list.size() > 0) {
                int showTimes = SplashStatus.getSplashShowTimes(buildSplashId(base));
                Logger.d(TAG, "isFrequencyValid showTimes:" + showTimes);
                // 一天展示一次
                if (showTimes < 1) {
                    return true;
                }
            }
        }
        if (base != null && base instanceof TemplateApullApp) {
            TemplateApullApp templateApullApp = (TemplateApullApp) base;
            if (templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                int showTimes = SplashStatus.getSplashShowTimes(buildSplashId(base));
                Logger.d(TAG, "isFrequencyValid showTimes:" + showTimes);
                // 一天展示一次
                if (showTimes < 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for an activity template whose first activity item has position_type 1; every
     * other case, including a null or empty list, gives false.
     */
    public static boolean isTopPosition(ApullTemplateBase base) {
        Logger.d(TAG, "isTopPosition");
        // 活动
        if (base != null && base instanceof TemplateApullActivity) {
            TemplateApullActivity templateApullActivity = (TemplateApullActivity) base;
            if (templateApullActivity.activity_list != null && templateApullActivity.activity_list.size() > 0) {
                ApullActivityItem item = templateApullActivity.activity_list.get(0);
                if (item.position_type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Increments the count under the current day's id, so a call made after the day changes counts
     * toward the new day rather than the day the creative was saved.
     */
    public static void addFrequency(ApullTemplateBase base) {
        String splashId = buildSplashId(base);
        SplashStatus.setSplashShowTimes(splashId, SplashStatus.getSplashShowTimes(splashId) + 1);
    }

    /**
     * 解析yyyy-MM-dd-hh-mm-ss时间戳成为一个Calendar对象
     */
    private static Calendar timeParser(String time) {
        // Expects exactly six dash-separated numeric fields (year, month, day, hour, minute,
        // second); any other shape, or a field that is not a number, returns null. The month is
        // reduced by 1 for Calendar's zero-based months, and milliseconds keep the current time's
        // value because they are not set.
        if (time.contains("-")) {
            String[] wholeTime = time.split("-");
            if (wholeTime != null && wholeTime.length == 6) {
                try {
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.set(Integer.valueOf(wholeTime[0]), Integer.valueOf(wholeTime[1]) - 1, Integer.valueOf(wholeTime[2]), Integer.valueOf(wholeTime[3]), Integer.valueOf(wholeTime[4]), Integer.valueOf(wholeTime[5]));
                    return beginTime;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
