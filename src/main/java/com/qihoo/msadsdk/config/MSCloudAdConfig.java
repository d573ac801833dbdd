/*
 * Turns a JSON cloud-control string into shared ad configuration, and picks a usable ad stub id
 * for a source and style from it. setCloudConfigInfo must run first: it fills sCloudAdData and
 * sCloudDataReady, and the lookups return null or false until both are set. getAdStubId first
 * checks the style's interval and daily count. It then starts at a remembered index, or a random
 * one, and walks the stub list in a circle until one stub passes the count, interval, ratio and
 * time checks. After an ad loads, markAdStubForDataLoaded stores the next index and updates
 * per-stub and per-style counts and times in SharedPreferences, which those checks later read.
 */
package com.qihoo.msadsdk.config;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.sp.AdSharedPref;
import com.qihoo.msadsdk.utils.DateUtils;
import com.qihoo.msadsdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSCloudAdConfig {

    private static final String TAG = "MS_AD_PLUGIN";
    private static final boolean DEBUG = MSAdPlugin.sDEBUG;

    /**
     * Shared by every lookup and assigned only in loadCloudConfig; a failed or "v"-less parse
     * leaves both the old data and the old flag in place.
     */
    private static MSCloudAdData sCloudAdData;
    static boolean sCloudDataReady = false;

    /**
     * Per-stub keys get the stub id appended and per-style keys get style.toString() appended, so
     * each stub and style keeps its own last-show time and daily count.
     */
    private static final String PREF_KEY_LAST_SHOW_TIME = "last_show_time_for_id_";
    private static final String PREF_KEY_TODAY_SHOW_COUNT = "today_show_count_for_id_";
    private static final String PREF_KEY_STYLE_TODAY_SHOW_COUNT = "today_show_count_for_style_";
    private static final String PREF_KEY_AD_LAST_SHOW_TIME = "ad_last_style_show_time_";

    /**
     * Public entry for new config text; the raw string is logged only in debug builds.
     */
    static void setCloudConfigInfo(@NonNull String result) {
        if (DEBUG) {
            Log.d(TAG, "setCloudConfigInfo:" + result);
        }
        loadCloudConfig(result);
    }

    /**
     * 通过云控配置数据和广告类型获取该广告类型的广告来源
     *
     * @param style  广告类型
     * @param needAllSources 是否加载全部广告来源
     * @param isInterstitialStyle  是否是插屏广告类型
     * @param cycleTimes 轮次
     * @param needParallelSources 是否需要适配并发广告
     */
    @Nullable
    static MSSource[] getCloudSourcesForStyle(@NonNull ADStyle style, boolean needAllSources,
                                              boolean isInterstitialStyle, int cycleTimes, boolean needParallelSources) {
        if (sCloudDataReady && (sCloudAdData != null)) {
            MSSource[] sources = sCloudAdData.getSourcesForStyle(style,
                    needAllSources, cycleTimes, needParallelSources);

            if (sources != null) {
                // Interstitial requests keep only the sources the config marks as interstitial for
                // this style.
                if (isInterstitialStyle) {
                    List<MSSource> sourceList = new ArrayList<>();
                    for (MSSource source : sources) {
                        if (sCloudAdData.isInterstitial(source, style)) {
                            sourceList.add(source);
                        }
                    }

                    // If no source matches, a non-custom (full) config falls back to every source,
                    // while a custom config falls through and returns null.
                    if (sourceList.size() > 0) {
                        return sourceList.toArray(new MSSource[sourceList.size()]);
                    } else if (!sCloudAdData.custom) {
                        // 全量配置
                        return sources;
                    }
                } else {
                    // 非插屏类型
                    return sources;
                }
            }
        }
        return null;
    }

    /**
     * 通过云控配置数据和广告来源获取该广告来源的key
     *
     * @param source 广告来源
     */
    static String getSourceKeyString(@NonNull MSSource source) {
        if (sCloudDataReady && (sCloudAdData != null)) {
            return sCloudAdData.getSourcesKey(source);
        }
        return null;
    }

    /**
     * 通过云控配置数据和广告来源获取该广告来源的key的高权重百分比
     *
     * @param style 广告类型
     */
    public static ConcurrentHashMap<String, Integer> getHighPercentMap(ADStyle style) {
        if (sCloudDataReady && (sCloudAdData != null)) {
            return sCloudAdData.getHighKeyPercent(style);
        }
        return null;
    }

    /**
     * 通过云控配置数据验证并发广告来源ID的优先级是否可用
     * 依据： 广告来源{style + source + priority}
     *
     * @param source   广告来源
     * @param priority 广告来源的优先级
     */
    static boolean isSourceMatchPriority(ADStyle style, @NonNull MSSource source, int priority) {
        // Returns false, never an exception, while the config is not ready.
        if (sCloudDataReady && (sCloudAdData != null)) {
            return sCloudAdData.isSourceMatchPriority(style, source, priority);
        }

        return false;
    }

    /**
     * 通过广告来源获取该来源最合适的 stubID，用于请求对应广告
     *
     * @param source 广告来源
     */
    static String getAdStubId(@NonNull MSSource source, @NonNull ADStyle style) {
        if (DEBUG) {
            Log.d(TAG, "getAdStubId source:" + source.toString() + " style:" + style.toString());
        }

        // Stays null when the config is not ready, the style is blocked, the stub list is empty,
        // preferences are unavailable or no stub passes validStub.
        String stubId = null;
        if (sCloudDataReady && (sCloudAdData != null)) {
            // Style limits come first, so a style over its interval or daily count returns null
            // without touching any stub.
            if (!validStyle(style)) {
                return null;
            }

            ArrayList<AdStub> adStubs = sCloudAdData.getStubsForStyle(style, source);
            if (adStubs != null && adStubs.size() > 0) {
                SharedPreferences pref = AdSharedPref.getSharedPreferences();
                if (pref != null) {
                    String key = getAdStubPrefIndexKey(source, style);

                    // 获取上次使用的广告位ID对应的index
                    int index = pref.getInt(key, -1);

                    // 如果index超出可用范围或下标小于0,则使用随机算法取一个可用ID
                    if (index < 0 || index >= adStubs.size()) {
                        // A stored index equal to the list size (written when the loaded stub was
                        // not found) or a list that has shrunk also lands here, e.g. index 3 with
                        // 3 stubs gives a random 0..2.
                        long seed = System.currentTimeMillis();
                        index = new Random(seed).nextInt(adStubs.size());
                    }

                    int nextIndex = index + 1;
                    AdStub adStub = adStubs.get(index);
                    if (DEBUG) {
                        Log.d(TAG, "getAdStubId id:" + adStub.stubId);
                    }

                    // validStub re-rolls the ratio check on each call, so the same stub can fail
                    // here and pass on a later call.
                    AdStub vStub = validStub(adStub);
                    if (vStub == null) {
                        // 随机取得的广告位不可用
                        // 在其余广告位中查询可用的广告位 id 并返回
                        if (DEBUG) {
                            Log.d(TAG, "adStub invalid and start find one in other stubs");
                        }
                        for (int i = 0; i < adStubs.size(); i++) {
                            // 访问结尾时请首尾相连
                            int stubIndex = (i + nextIndex) % adStubs.size();
                            AdStub otherStub = validStub(adStubs.get(stubIndex));
                            if (otherStub != null) {
                                stubId = otherStub.stubId;
                                if (DEBUG) {
                                    Log.d(TAG, "getAdStubId find stub id:" + stubId);
                                }
                                break;
                            }
                        }

                    } else {
                        stubId = vStub.stubId;
                    }

                    if (DEBUG) {
                        if (stubId != null) {
                            Log.d(TAG, "adStub valid");
                        } else {
                            Log.d(TAG, "adStub invalid");
                        }
                    }
                }
            }

        }

        return stubId;
    }

    /**
     * Source and style are joined with no separator to form the preference key for the round-robin
     * index.
     */
    private static String getAdStubPrefIndexKey(@NonNull MSSource source, @NonNull ADStyle style) {
        return "Pref_Index_" + source.toString() + style.toString();
    }

    /**
     * 加载云控配置数据并生成一个相关的AD信息类
     *
     * @param result 后台传递的云控配置内容
     */
    private static void loadCloudConfig(@NonNull String result) {
        try {
            JSONObject data = new JSONObject(result);
            // Only a payload with a "v" field replaces the current data; readiness comes from the
            // new data object itself.
            if (data.has("v")) {
                sCloudAdData = new MSCloudAdData(data);
                sCloudDataReady = sCloudAdData.isDataReady();
            }
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only that data exists, not sCloudDataReady, unlike the other lookups.
     */
    @Nullable
    public static AdStub getAdStubById(String stubId) {
        if (sCloudAdData != null) {
            return sCloudAdData.getStubForStubId(stubId);
        }
        return null;
    }

    /**
     * 客户端收到广告数据回调后，刷新统计数据
     *
     * @param isShowAd 请求到的广告是否可以显示
     */
    public static void markAdStubForDataLoaded(@NonNull String stubId, boolean isShowAd) {
        if (sCloudAdData != null) {
            AdStub currAdStub = sCloudAdData.getStubForStubId(stubId);

            if (currAdStub == null) {
                return;
            }

            ArrayList<AdStub> adStubs = sCloudAdData.getStubsForStyle(currAdStub.style, currAdStub.source);

            if (adStubs != null) {
                // 未找到当前 stub 时记录越界的 index，下次将随机选取
                int nextIndex = adStubs.size();
                // 遍历所有 stub 找到当前 stub 将其在 stub 列表中的下一个标识记录起来
                for (int i = 0; i < adStubs.size(); i++) {
                    AdStub stub = adStubs.get(i);
                    if (stub != null && stubId.equalsIgnoreCase(stub.stubId)) {
                        // 访问结尾时请首尾相连
                        nextIndex = (i + 1) % adStubs.size();
                        break;
                    }
                }

                // 保存下一个广告位对应的 index
                String key = getAdStubPrefIndexKey(currAdStub.source, currAdStub.style);
                SharedPreferences pref = AdSharedPref.getSharedPreferences();
                if (pref != null) {
                    // apply() writes asynchronously, so the next getAdStubId in this process
                    // already sees the new index from the in-memory preferences.
                    pref.edit().putInt(key, nextIndex).apply();
                }

                // 保存stub对应的统计数据
                saveStubData(currAdStub);

                if (isShowAd) {
                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "markAdStubForDataLoaded show AD:" + stubId);
                    }
                    // 如果广告能展示记录style展示统计信息
                    saveStyleData(currAdStub.style);
                } else {
                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "markAdStubForDataLoaded not show AD:" + stubId);
                    }
                }
            }
        }
    }

    /**
     * Reports the seconds since this style's last recorded show and the current hour of day, then
     * saves now as the last show time under a lower-cased key.
     */
    private static void recordInterval(ADStyle style) {
        SharedPreferences holder = AdSharedPref.getSharedPreferences();
        if (holder == null) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        String key = "last_show_" + style.toString();
        key = key.toLowerCase();

        long lastShowTime = holder.getLong(key, 0);
        // A stored 0 means no earlier show, so the first call reports no interval and only records
        // the time.
        if (lastShowTime > 0) {
            // 计算两次展示间隔
            long second = (currentTimeMillis - lastShowTime) / 1000;
            try {
                String fmt = "show_interval_" + style.toString();
                fmt = fmt.toLowerCase();
                ReportHelper.statusReport(fmt, (int) second);

                LogUtils.LogD(fmt + " = " + second);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 记录上次展示时间
        holder.edit().putLong(key, currentTimeMillis).apply();

        try {
            // "HH" gives a two-digit 24-hour value such as "07", which Integer.valueOf turns into
            // 7 for the report.
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.CHINA);
            String datestr = sdf.format(new Date());
            String fmt = "show_time_" + style.toString();
            fmt = fmt.toLowerCase();
            ReportHelper.statusReport(fmt, Integer.valueOf(datestr));

            LogUtils.LogD(fmt + " = " + datestr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stub itself when every check passes, else null. The debug branch runs each check
     * an extra time, which includes an extra random draw for the ratio.
     */
    private static AdStub validStub(AdStub stub) {
        if (DEBUG) {
            Log.d(TAG, "isStubCountValid(stub) = " + isStubCountValid(stub));
            Log.d(TAG, "isStubInternalValid(stub) = " + isStubInternalValid(stub));
            Log.d(TAG, "isStubRatioValid(stub) = " + isStubRatioValid(stub));
            Log.d(TAG, "isTimeValid(stub) = " + isTimeValid(stub));
        }
        // Evaluation stops at the first failure, so the random ratio draw and the time check run
        // only for stubs still under their count and interval.
        if (isStubCountValid(stub) &&
                isStubInternalValid(stub) &&
                isStubRatioValid(stub) &&
                isTimeValid(stub)) {
            return stub;
        } else {
            return null;
        }
    }

    /**
     * Keeps the stub count scoped to today: if the last load was on an earlier day, the count
     * restarts, so the new value is 1.
     */
    private static void saveStubData(AdStub stub) {

        long lastShowTime = getStubLastShowTime(stub.stubId);
        int showCount = getTodayStubShowCount(stub.stubId);

        // 判断上次展示是否是今天
        boolean isSameDay = DateUtils.isToday(lastShowTime);

        if (!isSameDay) {
            showCount = 0;
        }

        showCount++;
        saveTodayStubShowCount(stub.stubId, showCount);
        saveStubLastShowTime(stub.stubId, System.currentTimeMillis());
    }

    /**
     * Same daily reset as saveStubData. The read happens before the new show time is saved, so
     * that save cannot affect the same-day check.
     */
    private static void saveStyleData(ADStyle style) {
        long prevShowTime = getLastStyleShowTime(style);
        int todayCount = getTodayStyleShowCount(style);

        // 判断上次展示是否是今天
        boolean isSameDay = DateUtils.isToday(prevShowTime);
        if (!isSameDay) {
            todayCount = 0;
        }

        // 保存展示记录
        saveLastStyleShowTime(style, System.currentTimeMillis());
        todayCount++;
        saveTodayStyleShowCount(style, todayCount);
    }

    /**
     * Both style checks must pass; isStyleCountValid reads sCloudAdData without a null check, so
     * callers must have confirmed it exists.
     */
    private static boolean validStyle(ADStyle style) {
        return isStyleInternalValid(style) && isStyleCountValid(style);
    }

    private static boolean isTimeValid(AdStub stub) {
        long now = System.currentTimeMillis();

        String start = stub.start;
        String end = stub.end;
        String nowStr = DateUtils.getTime24(now);
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "isTimeValid: start = " + start + ", end = " + end + ", now = " + nowStr);
        }

        // Plain string comparison, so start, end and now must share one fixed-width format. If end
        // sorts before start, no time of day passes.
        return nowStr.compareTo(start) >= 0 && nowStr.compareTo(end) <= 0;
    }

    private static boolean isStubInternalValid(AdStub stub) {
        long lastShowTime = getStubLastShowTime(stub.stubId);
        // The configured interval is in minutes, e.g. 30 becomes 1,800,000 ms.
        long interval = stub.interval * 60 * 1000;
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "isStubInternalValid: interval = " + interval + ", current interval = "
                    + Math.abs(System.currentTimeMillis() - lastShowTime));
        }

        // A stub never loaded has last time 0, so the gap is the whole current epoch time and it
        // passes. Math.abs also counts a stored time in the future by its distance.
        return Math.abs(System.currentTimeMillis() - lastShowTime) > interval;
    }

    private static boolean isStubCountValid(AdStub stub) {
        int maxCount = stub.count;
        int showCount = getTodayStubShowCount(stub.stubId);
        long lastShowTime = getStubLastShowTime(stub.stubId);
        boolean isSameDay = DateUtils.isToday(lastShowTime);

        // A count from an earlier day is treated as 0, so the limit resets at the day boundary
        // without writing anything.
        if (!isSameDay) {
            showCount = 0;
        }
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "isStubCountValid: maxCount = " + maxCount + ", current count = " + showCount);
        }

        return showCount < maxCount;
    }

    private static boolean isStubRatioValid(AdStub stub) {
        int ratio = stub.ratio;
        // r is uniform over 0..99, so ratio 30 passes about 30 percent of calls, 100 or more
        // always passes and 0 or less never does.
        int r = new Random().nextInt(100);
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "isStubRatioValid: ratio = " + ratio + ", randomResult = " + r);
        }

        return r < ratio;
    }

    private static boolean isStyleInternalValid(ADStyle style) {
        long prevShowTime = getLastStyleShowTime(style);
        int interval = 0;
        if (sCloudAdData != null) {
            // Minutes to milliseconds as in isStubInternalValid. Without config data the interval
            // stays 0, so any nonzero gap since the last show passes.
            interval = sCloudAdData.getIntervalForStyle(style) * 60 * 1000;
            if (MSAdPlugin.sDEBUG) {
                Log.d(TAG, "isStyleInternalValid: interval = " + interval + ", current interval = "
                        + Math.abs(System.currentTimeMillis() - prevShowTime));
            }
        }

        return Math.abs(System.currentTimeMillis() - prevShowTime) > interval;
    }

    private static boolean isStyleCountValid(ADStyle style) {
        // Example: a limit of 5 with 5 shows already today gives false until the day changes.
        int maxCount = sCloudAdData.getCountForStyle(style);
        int showCount = getTodayStyleShowCount(style);
        long lastShowTime = getLastStyleShowTime(style);
        boolean isSameDay = DateUtils.isToday(lastShowTime);
        if (!isSameDay) {
            showCount = 0;
        }
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "isStyleCountValid: maxCount = " + maxCount + ", current count = " + showCount);
        }

        return showCount < maxCount;
    }

    /**
     * An empty style string reads as 0, the same as a style never shown.
     */
    private static long getLastStyleShowTime(ADStyle style) {
        long prevShowTime = 0L;
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            String key = style.toString();
            if (!TextUtils.isEmpty(key)) {
                prevShowTime = pref.getLong(PREF_KEY_AD_LAST_SHOW_TIME + key, 0);
            }
        }
        return prevShowTime;
    }

    private static void saveLastStyleShowTime(ADStyle style, long time) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            String key = style.toString();
            if (!TextUtils.isEmpty(key)) {
                pref.edit().putLong(PREF_KEY_AD_LAST_SHOW_TIME + key, time).apply();
            }
        }
    }

    private static int getTodayStyleShowCount(ADStyle style) {
        int todayShowCount = 0;
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            String key = style.toString();
            if (!TextUtils.isEmpty(key)) {
                todayShowCount = pref.getInt(PREF_KEY_STYLE_TODAY_SHOW_COUNT + key, 0);
            }
        }
        return todayShowCount;
    }

    private static void saveTodayStyleShowCount(ADStyle style, int count) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            String key = style.toString();
            if (!TextUtils.isEmpty(key)) {
                pref.edit().putInt(PREF_KEY_STYLE_TODAY_SHOW_COUNT + key, count).apply();
            }
        }
    }

    /**
     * Missing preferences read as 0, so the stub counts as never loaded and has no shows today.
     */
    private static long getStubLastShowTime(String stubId) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            return pref.getLong(PREF_KEY_LAST_SHOW_TIME + stubId, 0);
        }
        return 0;
    }

    private static void saveStubLastShowTime(String stubId, long time) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            pref.edit().putLong(PREF_KEY_LAST_SHOW_TIME + stubId, time).apply();
        }
    }

    private static int getTodayStubShowCount(String stubId) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            return pref.getInt(PREF_KEY_TODAY_SHOW_COUNT + stubId, 0);
        }
        return 0;
    }

    private static void saveTodayStubShowCount(String stubId, int count) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences();
        if (pref != null) {
            pref.edit().putInt(PREF_KEY_TODAY_SHOW_COUNT + stubId, count).apply();
        }
    }
}
