/*
 * Loads and plays a GDT rewarded video in its own activity and turns the SDK's callbacks into
 * reports and plugin callbacks. The launcher checks that an app id and a position id are
 * configured, keeps the caller's listener statically and starts the portrait or landscape class.
 * onCreate starts the load, onADLoad shows the video if it is still fresh, onReward marks the
 * reward, and onADClose grants it and finishes. onError reports the failure, marks the position as
 * not shown, notifies both the stored listener and the plugin's reward callback, and finishes.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

/**
 *  广点通激励视频展示
 */

public class GDTRewardVideoActivity extends Activity implements MSSPVI, RewardVideoADListener {
    /**
     * Static so the launcher can hand it to the instance; it is cleared in onDestroy, so it serves
     * one launch at a time.
     */
    private static MSSPVI.AdListener mListener;

    private RewardVideoAD rewardVideoAD;
    /**
     * Set on load and returned by isAdLoaded; nothing here resets it.
     */
    private boolean adLoaded;
    /**
     * Set by onReward and read in onADClose.
     */
    private boolean isRewarded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载广告
        loadAD();
    }

    public static void jumpToRewardVideoActivity(Context context, MSSPVI.AdListener listener) {
        // Without both ids nothing starts, and the listener is neither stored nor called.
        if (context == null || TextUtils.isEmpty(MSAdConfig.GDTRewardVideo.getAppId())
                || TextUtils.isEmpty(MSAdConfig.GDTRewardVideo.getRewardVideoPosID())) {
            return;
        }
        Intent intent = new Intent();
        mListener = listener;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MSAdPlugin.isLandScape) {
            intent.setComponent(new ComponentName(context.getPackageName(), GDTRewardVideoLandScapeActivity.class.getName()));
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), GDTRewardVideoActivity.class.getName()));
        }
        context.startActivity(intent);
    }

    private void loadAD() {
        // The activity is both context and listener, so all load and play callbacks land on this
        // instance.
        rewardVideoAD = new RewardVideoAD(this, MSAdConfig.GDTRewardVideo.getAppId(), MSAdConfig.GDTRewardVideo.getRewardVideoPosID(), this);
        rewardVideoAD.loadAD();
        ReportHelper.countReport("ad_gdt_reward_video_request");
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
        //未展示过且距离过期超过1秒才展示
        boolean ready = adLoaded && rewardVideoAD != null && !rewardVideoAD.hasShown() && (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000));
        if (ready) {
            rewardVideoAD.showAD();
            ReportHelper.countReport("ad_gdt_reward_video_show");
        } else {
            finish();
        }
    }

    @Override
    public void onVideoCached() {
        LogUtils.LogD("GDTRewardVideoActivity onVideoCached");
    }

    @Override
    public void onADShow() {
        LogUtils.LogD("GDTRewardVideoActivity onADShow ");
        // The plugin callback is optional, so show and click events are dropped when it is null.
        if (MSAdPlugin.sRewardAdCallback != null) {
            MSAdPlugin.sRewardAdCallback.onShow();
        }
    }

    @Override
    public void onADExpose() {
        LogUtils.LogD("GDTRewardVideoActivity onADExpose ");
    }

    @Override
    public void onReward() {
        LogUtils.LogD("GDTRewardVideoActivity onReward ");
        isRewarded = true;
    }

    @Override
    public void onADClick() {
        LogUtils.LogD("GDTRewardVideoActivity onADClick ");
        ReportHelper.countReport("ad_gdt_reward_video_click");
        if (MSAdPlugin.sRewardAdCallback != null) {
            MSAdPlugin.sRewardAdCallback.onClick();
        }
    }

    @Override
    public void onVideoComplete() {
        LogUtils.LogD("GDTRewardVideoActivity onVideoComplete ");
    }

    @Override
    public void onADClose() {
        LogUtils.LogD("GDTRewardVideoActivity onADClose ");
        ReportHelper.countReport("ad_gdt_reward_video_close");
        // The reward is granted on close, once onReward has been called.
        if (isRewarded) {
            MSAdPlugin.doReward();
        }
        //播放关闭的时候，自动关闭界面
        finish();
    }

    @Override
    public void onError(AdError adError) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("error_code", String.valueOf(adError.getErrorCode()));
        props.put("error_msg", adError.getErrorMsg());
        ReportHelper.dataReport("ad_gdt_reward_video_error", props);
        //设置没有播放
        MSAdConfig.markShowAD(MSAdConfig.GDTRewardVideo.getRewardVideoPosID(), false);
        // The stored listener gets the raw SDK error code, while the plugin callback gets the code
        // inside a text message after finish has been called.
        if (mListener != null) {
            mListener.onNoAd(adError.getErrorCode());
        }
        if (MSAdPlugin.sDEBUG) {
            Toast.makeText(this, adError.getErrorCode() + "--" + adError.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
        LogUtils.LogD("GDTRewardVideoActivity onError:" + adError.getErrorCode() + "--" + adError.getErrorMsg());
        finish();
        if (MSAdPlugin.sRewardAdCallback != null) {
            MSAdPlugin.sRewardAdCallback.onErr("RewardAd错误码 " + adError.getErrorCode());
        }
    }

    @Override
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy, errors reach no caller listener.
        mListener = null;
    }
}
