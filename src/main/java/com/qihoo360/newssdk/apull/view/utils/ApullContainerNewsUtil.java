/*
 * Keeps one static time of the last accepted click, shared by every caller in the process, so a
 * tap on one card also blocks a tap on another card within the interval.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.os.SystemClock;

/**
 * 广告卡片和广告页的公用工具。
 */
public class ApullContainerNewsUtil {
    private static long mLastClick = 0L;
    private static final long mClickInterval = 500L;

    /**
     * 点击防抖：距上一次被接受的点击不到 500ms 返回 true（本次点击应忽略），否则记下本次点击并返回 false。
     */
    public static boolean isClickTooFast() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = currentTime;
        return false;
    }
}
