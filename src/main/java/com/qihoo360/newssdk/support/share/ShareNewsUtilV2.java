/*
 * Each public method asks prepare for the host's ShareInterface and, if it gets one, calls the
 * matching share method with the fields that target takes. prepare drops null data and drops any
 * share within 3 seconds of the last accepted one. With no network it shows a toast and drops the
 * share; otherwise it records the time.
 */
package com.qihoo360.newssdk.support.share;

import android.content.Context;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;

/**
 * 第二版分享：直接按分享目标调用宿主 ShareInterface 的对应方法（不换短链）。
 * 3 秒内的重复分享和无网络时的分享被忽略（无网络时提示）。
 */
public class ShareNewsUtilV2 {

    private static final String TAG = "ShareNewsUtilV2";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final long SHARE_INTERVAL = 3000;
    /**
     * One timestamp covers all targets, so sharing to QQ right after WeChat is also dropped.
     */
    private static long lastShareTime = 0L;

    public static void shareToWechat(Context context, ShareNewsData data) {
        ShareInterface share = prepare(context, data, ShareInterface.SHARE_TO_WEIXINPENGYOU);
        if (share != null) {
            share.doShareToWechat(context, data.title, data.content, data.share_url, data.first_image_url);
        }
    }

    public static void shareToTimeline(Context context, ShareNewsData data) {
        ShareInterface share = prepare(context, data, ShareInterface.SHARE_TO_WEIXINPENGYOUQUAN);
        if (share != null) {
            // Unlike the friend, QQ and QZone calls, the timeline call passes no image.
            share.doShareToTimeline(context, data.title, data.content, data.share_url);
        }
    }

    public static void shareToQQ(Context context, ShareNewsData data) {
        ShareInterface share = prepare(context, data, ShareInterface.SHARE_TO_QQ);
        if (share != null) {
            share.doShareToQQ(context, data.title, data.content, data.share_url, data.first_image_url);
        }
    }

    public static void shareToQZone(Context context, ShareNewsData data) {
        ShareInterface share = prepare(context, data, ShareInterface.SHARE_TO_QQZONE);
        if (share != null) {
            share.doShareToQZone(context, data.title, data.content, data.share_url, data.first_image_url);
        }
    }

    public static void shareToWeibo(Context context, ShareNewsData data) {
        ShareInterface share = prepare(context, data, ShareInterface.SHARE_TO_XINLANGWEIBO);
        if (share != null) {
            // Only the title and the share URL are passed to Weibo.
            share.doShareToWeibo(context, data.title, data.share_url);
        }
    }

    /**
     * @return 可以分享时返回宿主的分享接口，否则为 null
     */
    private static ShareInterface prepare(Context context, ShareNewsData data, String shareTo) {
        if (data == null) {
            return null;
        }
        if (DEBUG) {
            LogX.logDebug(TAG, "share to " + shareTo + " : " + data.toJsonString());
        }
        long curTime = System.currentTimeMillis();
        // Math.abs also blocks a share when the clock has moved back by less than 3 seconds. For
        // example, with the last share at 10000 ms, a share at 12500 is dropped and one at 13000
        // passes.
        if (Math.abs(curTime - lastShareTime) < SHARE_INTERVAL) {
            return null;
        }
        if (!NetUtil.isConnected(context)) {
            try {
                // Any error from showing the toast is swallowed, so the share simply ends.
                Toast.makeText(context, context.getResources().getString(R.string.newssdk_webview_share_network_error),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
            return null;
        }
        // The time is recorded only after the network check, so a share dropped for lack of
        // network does not start the 3-second window. It is recorded even when the host returns no
        // ShareInterface.
        lastShareTime = curTime;
        return NewsSDK.getShareInterface();
    }
}
