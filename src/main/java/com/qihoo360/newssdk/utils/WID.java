/*
 * The context argument is unused; the result is whatever mid NewsSDK holds at call time.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 网页与评论接口用的设备标识，即 NewsSDK 的 mid。
 */
public class WID {

    public static String getWid(Context context) {
        return NewsSDK.getMid();
    }
}
