/*
 * Sends an article to an external share target. share() drops calls that come too soon after the
 * last one, and shows a toast and stops when there is no network. Otherwise, on a new thread, it
 * asks ShareInfoManager to shorten data.share_url and passes a Bundle to the ShareInterface
 * returned by NewsSDK. The Bundle holds the ShareNewsData fields and the shortened link.
 * lastShareTime is static, so every caller in the process shares the same throttle.
 */
package com.qihoo360.newssdk.support.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.protocol.ShareInfoManager;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;

public class ShareNewsUtil {

    private static final String TAG = "ShareNewsUtil";
    private static final Boolean DEBUG = NewsSDK.isDebug();

    /**
     * Time in milliseconds of the last call that passed the throttle; the starting value of 0 lets
     * the first call through.
     */
    private static long lastShareTime = 0L;
    private final static long SHARE_INTERVAL = 3000;

    /**
     * Keeps the text before the first '|', so "a.jpg|b.jpg" gives "a.jpg"; null, empty or '|'-free
     * input comes back unchanged.
     */
    public static String getFirstImage(String url) {

        String firstImageUrl = url;
        try {
            if (!TextUtils.isEmpty(firstImageUrl) && firstImageUrl.contains("|")) {
                firstImageUrl = firstImageUrl.substring(0, firstImageUrl.indexOf("|"));
            }
        } catch (Throwable e) {
        }

        return firstImageUrl;
    }

    public static void share(final Context context, final ShareNewsData data,
                             final String shareTo) {

        if (DEBUG) {
            LogX.logDebug(TAG, "share data : " + data.toJsonString());
        }

        // Math.abs also blocks calls when the clock has moved back: with the last share at 10000
        // ms, calls at 12999 or 7001 are dropped and a call at 13000 passes.
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastShareTime) < SHARE_INTERVAL) {
            return;
        }
        // The time is stamped before the network check, so an offline attempt also starts a new
        // 3-second window.
        lastShareTime = curTime;

        if (!NetUtil.isConnected(context)) {
            try {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.newssdk_webview_share_network_error), Toast.LENGTH_SHORT)
                        .show();
            } catch (Throwable e) {
            }
            return;
        }

        // The short-URL request and the share run off the caller's thread, and failures are only
        // printed, so the caller never learns the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    ShareInfoManager.requestShortUrl(context, data.share_url,
                            new ShareInfoManager.ShortUrlListener() {
                                @Override
                                public void onResponse(RequestBase request, ShareInfoManager.ShortUrlResponse shortUrlResponse) {
                                    // A null response ends the share silently, and the shortened
                                    // url, not share_url, is what goes into KEY_SHARE_URL.
                                    if (shortUrlResponse != null) {
                                        try {
                                            String realShareUrl = shortUrlResponse.url;

                                            Bundle bundle = new Bundle();
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_TITLE,
                                                    data.title);
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_URL,
                                                    realShareUrl);
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_DESCRIPTION,
                                                    data.content);
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_BIGIMAGEURL,
                                                    data.first_image_url);
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_FROM,
                                                    data.from);
                                            bundle.putString(
                                                    ShareInterface.KEY_SHARE_TO,
                                                    shareTo);

                                            try {
                                                // This inner catch stops an exception thrown by the
                                                // host's share handler from reaching the outer
                                                // handlers.
                                                NewsSDK.getShareInterface().doShare(context,
                                                        bundle);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
