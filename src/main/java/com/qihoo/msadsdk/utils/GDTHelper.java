/*
 * Picks one native ad from a fetched list so the same creative is not shown over and over. Each ad
 * is identified by an MD5 hash of its image URL. For each ad source and style, chooseSuitable
 * keeps a colon-separated list of recently shown hashes and the time that list was started, both
 * in AdSharedPref's store. When the list is missing, stale or too long, it restarts the list with
 * the first ad. Otherwise chooseRefFromRecords picks an unseen ad, or else the least recently
 * shown one, and moves its hash to the end.
 */
package com.qihoo.msadsdk.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.sp.AdSharedPref;
import com.qihoo360.newssdk.utils.ByteConvertor;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对 GDT 的 AD 做的一些处理
 */

public class GDTHelper {
    private static final String RECENT_AD_HASH_ARRAY_KEY = "_recent_ad_hash_set";
    private static final String FIRST_COMMIT_TIME_KEY = "_first_commit_time";
    private static final String AD_HASH_SEPARATOR = ":";

    /**
     * 从返回的ad列表中选择一条展示
     *
     * @param source       广告来源
     * @param adStyle      广告样式
     * @param adList       广告列表
     */
    public static NativeADDataRef chooseSuitable(MSSource source, ADStyle adStyle, List<NativeADDataRef> adList) {
        if (adList == null || adList.size() == 0) {
            return null;
        }
        SharedPreferences sp = AdSharedPref.getSharedPreferences();
        if (sp == null) {
            // 如果没有SP，直接返回第一个
            return adList.get(0);
        }
        // 按广告来源和样式区分缓存
        String adHashKey = (source.toString() + "_" + adStyle.toString() + RECENT_AD_HASH_ARRAY_KEY).toLowerCase();
        // A source whose toString is "Feed" and a style "Big" give the keys
        // "feed_big_recent_ad_hash_set" and "feed_big_first_commit_time".
        String firstCommitTimeKey = (source.toString() + "_" + adStyle.toString() + FIRST_COMMIT_TIME_KEY).toLowerCase();

        String savedAdHash = sp.getString(adHashKey, null);
        // Defaults to 0 when absent, which puts now far outside the window and forces a restart.
        long firstCommitTime = sp.getLong(firstCommitTimeKey, 0);
        long now = System.currentTimeMillis();
        // 防止被用户修改了系统时间，引起广告长时间不回收
        boolean timeValid = Math.abs(now - firstCommitTime) <= 12 * 60 * 60 * 1000;
        // The window is 12*60*60*1000 = 43,200,000 ms, and abs() also restarts the list when the
        // clock has moved back by more than that. A list longer than 500 characters is restarted
        // too, which bounds its growth.
        if (!timeValid || TextUtils.isEmpty(savedAdHash) || savedAdHash.length() > 500) {
            // 超过12小时清理列表
            if (Math.abs(now - firstCommitTime) > 12 * 60 * 60 * 1000) {
                LogUtils.LogD("begin clean record");
            } else if (TextUtils.isEmpty(savedAdHash)) {
                LogUtils.LogD("record id empty");
            }
            // 更新第一次提交时间
            String hashcode = getUrlHash(adList.get(0));
            // If the first ad has no image URL or hashing fails, nothing is saved, but the first
            // ad is still returned.
            if (!TextUtils.isEmpty(hashcode)) {
                StringBuilder adHashArray = new StringBuilder();
                adHashArray.append(hashcode);
                // The start time is written only here, so the 12-hour window counts from the last
                // restart, not from the latest pick.
                sp.edit().putString(adHashKey, adHashArray.toString()).putLong(firstCommitTimeKey, now).apply();
                LogUtils.LogD("put hashCode = " + hashcode + "\ntime = " + now);
            }
            return adList.get(0);
        } else {
            return chooseRefFromRecords(sp, adHashKey, savedAdHash, adList);
        }
    }

    /* 优先选未展示过的广告，否则选记录中最早展示的，并更新记录 */
    private static NativeADDataRef chooseRefFromRecords(SharedPreferences sp, String adHashKey, String savedAdHash, List<NativeADDataRef> netRefList) {
        // Records are ordered oldest first; they are copied into an ArrayList so entries can be
        // removed later.
        List<String> savedRecordArray = new ArrayList<>(Arrays.asList(savedAdHash.split(AD_HASH_SEPARATOR)));
        if (MSAdPlugin.sDEBUG) {
            for (String str : savedRecordArray) {
                LogUtils.LogD("record = " + str);
            }
        }
        // 获取广告列表的缓存id
        List<String> netRecordIdList = new ArrayList<>();
        // 选中的缓存id
        String choosenRecordId = null;
        // 选中的ad
        NativeADDataRef choosenAdData = null;
        // In the first pass, the first ad with a non-empty hash absent from the records wins.
        // Every hash examined is added to netRecordIdList at the same index as its ad, so the
        // second pass can map a record back to an ad.
        for (NativeADDataRef ad : netRefList) {
            choosenRecordId = getUrlHash(ad);
            netRecordIdList.add(choosenRecordId);
            if (!TextUtils.isEmpty(choosenRecordId) && !savedRecordArray.contains(choosenRecordId)) {
                choosenAdData = ad;
                break;
            }
        }
        if (choosenAdData == null) {
            // 都展示过，就从记录中选最早的
            for (String record : savedRecordArray) {
                // Scanning the records from the oldest means the least recently shown ad still in
                // the list gets chosen. For example, with records "a:b:c" and ads hashed [b, a],
                // nothing is new, "a" is met first, and the stored list becomes "b:c:a".
                if (netRecordIdList.contains(record)) {
                    choosenAdData = netRefList.get(netRecordIdList.indexOf(record));
                    choosenRecordId = record;
                    break;
                }
            }
            if (choosenAdData == null) {
                // 还是没找到，用第一个为缓存
                choosenAdData = netRefList.get(0);
                // This hash matched no record, so nothing is removed; it is appended below only if
                // it is non-empty.
                choosenRecordId = getUrlHash(choosenAdData);
            } else {
                // 找到了，就替换到最后的位置
                savedRecordArray.remove(choosenRecordId);
            }
        }
        String newHashList = "";
        // choosenRecordId不为空，就一定在最后面
        if (!TextUtils.isEmpty(choosenRecordId)) {
            for (int i = 0; i < savedRecordArray.size(); i++) {
                if (i == 0) {
                    newHashList = savedRecordArray.get(i);
                    continue;
                }
                newHashList = newHashList + AD_HASH_SEPARATOR + savedRecordArray.get(i);
            }
            LogUtils.LogD("put hashCode = " + choosenRecordId);
            newHashList = newHashList + AD_HASH_SEPARATOR + choosenRecordId;// 更新列表id数组
        }
        sp.edit().putString(adHashKey, newHashList).apply();
        return choosenAdData;
    }

    /**
     * Returns "" for a null ad, an empty image URL or any hashing error, and callers treat "" as
     * an ad with no identity; the URL bytes use the platform default charset.
     */
    private static String getUrlHash(NativeADDataRef ad) {
        if (ad == null) {
            return "";
        }
        String urlOrigin = ad.getImgUrl();
        if (TextUtils.isEmpty(urlOrigin)) {
            return "";
        }
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(urlOrigin.getBytes());
            // The hex form of the digest is lowercased so that saved and freshly computed hashes
            // compare in the same case.
            return ByteConvertor.bytesToHexString(md.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
