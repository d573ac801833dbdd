/*
 * Keeps one card list per scene, subscene and channel in a static map, creating each list on first
 * use. Each list is guarded by locking on the list itself. Every method that returns cards hands
 * back a new ArrayList, so callers can iterate it while others change the shared list. New data
 * goes through merge, which first drops old cards whose uniqueid appears in the new batch and then
 * inserts the batch at the front or the end.
 */
package com.qihoo360.newssdk.page.sync;

import android.text.TextUtils;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.constant.DefineConst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个场景频道当前显示的卡片列表，由频道页共享：新请求的数据加在前面（下拉、首次）或后面（上拉），
 * 同一 uniqueid 的卡片只留一张。每个方法返回操作后的整个列表（副本）。
 */
public class ChannelStatusSync {

    private static final Map<String, List<TemplateBase>> sData = new ConcurrentHashMap<String, List<TemplateBase>>();

    /**
     * Double-checked creation: the second get inside the lock stops two threads from each putting
     * a different list under the same key, which would leave one thread writing to a list nobody
     * else reads.
     */
    private static List<TemplateBase> listOf(int scene, int subscene, String channel) {
        String key = SyncRegistry.key(scene, subscene, channel);
        List<TemplateBase> list = sData.get(key);
        if (list == null) {
            synchronized (sData) {
                list = sData.get(key);
                if (list == null) {
                    list = new ArrayList<TemplateBase>();
                    sData.put(key, list);
                }
            }
        }
        return list;
    }

    /**
     * Only makes sure the list exists; no cards change.
     */
    public static void register(int scene, int subscene, String channel) {
        listOf(scene, subscene, channel);
    }

    /** 前 count 张 */
    public static List<TemplateBase> getInitData(int scene, int subscene, String channel, int count) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            // count must not be negative, since subList rejects a negative end; a count larger
            // than the size returns the whole list.
            return new ArrayList<TemplateBase>(list.subList(0, Math.min(count, list.size())));
        }
    }

    public static List<TemplateBase> addTopData(int scene, int subscene, String channel, List<TemplateBase> data) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            merge(list, data, true);
            return new ArrayList<TemplateBase>(list);
        }
    }

    /** 上拉（REQUEST_PULL_UP）的数据接在后面，其余加在前面 */
    public static List<TemplateBase> refreshNetData(int scene, int subscene, String channel, int action, List<TemplateBase> data) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            // Any action other than pull-up, including an unknown value, merges at the top.
            merge(list, data, action != DefineConst.REQUEST_PULL_UP);
            return new ArrayList<TemplateBase>(list);
        }
    }

    public static List<TemplateBase> removeData(int scene, int subscene, String channel, TemplateBase template) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            Iterator<TemplateBase> it = list.iterator();
            while (it.hasNext()) {
                TemplateBase t = it.next();
                // Removes every card that is the same object or shares the template's non-empty
                // uniqueid, so all copies under one uniqueid go.
                if (t == template || (template != null && !TextUtils.isEmpty(t.uniqueid) && t.uniqueid.equals(template.uniqueid))) {
                    it.remove();
                }
            }
            return new ArrayList<TemplateBase>(list);
        }
    }

    public static void removeAllData(int scene, int subscene, String channel) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            list.clear();
        }
    }

    /** 只留前 size 张 */
    public static void cutToSize(int scene, int subscene, String channel, int size) {
        List<TemplateBase> list = listOf(scene, subscene, channel);
        synchronized (list) {
            // Trims from the end, so the cards at the front stay; a size of zero or less empties
            // the list.
            while (list.size() > size) {
                list.remove(list.size() - 1);
            }
        }
    }

    private static void merge(List<TemplateBase> list, List<TemplateBase> data, boolean top) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Ids come only from the new batch. Cards with an empty uniqueid are never treated as
        // duplicates, and duplicates inside the batch itself are kept.
        Set<String> ids = new HashSet<String>();
        for (TemplateBase t : data) {
            if (!TextUtils.isEmpty(t.uniqueid)) {
                ids.add(t.uniqueid);
            }
        }
        Iterator<TemplateBase> it = list.iterator();
        while (it.hasNext()) {
            TemplateBase t = it.next();
            if (!TextUtils.isEmpty(t.uniqueid) && ids.contains(t.uniqueid)) {
                it.remove();
            }
        }
        if (top) {
            // Example: list [A, B, C] and batch [B2, D], where B2 shares B's uniqueid. B is
            // dropped first; top then gives [B2, D, A, C] and bottom gives [A, C, B2, D].
            list.addAll(0, data);
        } else {
            list.addAll(data);
        }
    }
}
