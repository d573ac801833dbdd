/*
 * Holds one ad stub's settings as public fields, and its identity is stubId alone, compared
 * without regard to case. The constructor fills the numeric and timing fields; interstitial,
 * channel, subId, sizes, source and style keep their defaults until they are set directly.
 */
package com.qihoo.msadsdk.config;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;

import java.util.List;

/**
 * 广告桩配置
 */
public class AdStub {
    public int version;
    public String stubId; // 桩ID
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    public int count = -1;
    public boolean local;
    public String start;
    public String end;
    public boolean interstitial;
    public int interval; // 间隔时间
    public int ratio;
    @Nullable
    public String channel; // 渠道
    @Nullable
    public String subId;
    @Nullable
    public List<Pair<Integer, Integer>> sizes; // 广告的长宽

    public MSSource source;
    public ADStyle style;

    public AdStub() {}

    public AdStub(int version, String stubId, int count,
                  boolean local, String start, String end, int interval, int ratio) {

        this.version = version;
        this.stubId = stubId;
        this.count = count;
        this.local = local;
        this.start = start;
        this.end = end;
        this.interval = interval;
        this.ratio = ratio;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AdStub) {
            AdStub adStub = (AdStub) obj;
            // Only stubId counts, ignoring case, so stubs with ids "Ab" and "aB" are equal
            // whatever their other fields hold.
            result = stubId.equalsIgnoreCase(adStub.stubId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (stubId != null) {
            for (int i = 0; i < stubId.length(); i++) {
                // Each char goes through upper case and then lower case, matching
                // equalsIgnoreCase, so equal stubs hash alike: "Ab" and "aB" both give 31*97+98 =
                // 3105. A null stubId gives 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(stubId.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public String toString() {
        // Gives an empty string unless debug mode is on.
        return MSAdPlugin.sDEBUG
                ? "{version:" + version
                + ", stubId:" + stubId
                + ", count:" + count
                + ", local:" + local
                + ", start:" + start
                + ", end:" + end
                + ", interstitial:" + interstitial
                + ", interval:" + interval
                + ", ratio:" + ratio + "}"
                : "";
    }

}
