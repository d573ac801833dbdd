/*
 * Serves 360 interstitial video ads through the ad framework; the other ad kinds are empty.
 * loadAdSource stores the app id and initializes the 360 ad SDK through QihooInitUtil.
 * loadIntersitial starts a pre-request and polls it every 3000 ms through mLoadVideoHandler until
 * it has a video, which marks adParam loaded, or has failed, which reports a load failure and
 * starts a new pre-request. openIntersitial shows the ad only when the current pre-request has a
 * video, and forwards show, click and error events to adParam and ADManager.onADTJ. onDestroy
 * clears pending polls.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.QihooUtils.QihooInitUtil;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.ads.video.PreVideoInterstitial;

/**
 *
 * 广告
 */

public class Ad360MAgent extends BaseADAgent {
    public static final String AGENTNAME="Ad360M";
    /**
     * Request code given to ActivityCompat.requestPermissions, which hands it back to the
     * activity's permission result callback.
     */
    public static final int REQUEST_PERMISSION_CODE = 1;
    static final String TAG="Ad360MAgent";
    String mAppid="";
    /**
     * Replaced on each loadIntersitial call; the poll handler and openIntersitial read this field,
     * so they always check the newest pre-request.
     */
    PreVideoInterstitial mPreVideoInterstitial;
    @Override
    public boolean init(Activity activity) {
        super.init(activity);

        onInitFinish();
        Log.d(TAG,"init end");
        return true;
    }
    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        Log.d(TAG,"loadAdSource");
        mAppid=adSourceParam.getAppId();
        QihooInitUtil.initMiSdk(mActivity.getApplicationContext());
    }
    /**
     * Requests only the permissions not yet granted. The names are joined with trailing commas and
     * split again, so with READ_PHONE_STATE granted and both location permissions missing, the
     * request holds just those two.
     */
    private void requestPermissionIfNeed() {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (!hasPermissions(permission)) {
                sb.append(permission+",");
            }
        }

        if (sb.length() > 0) {
            ActivityCompat.requestPermissions(mActivity, sb.toString().split(","), REQUEST_PERMISSION_CODE);
        }
    }
    /**
     * Below API level 23 permissions are granted at install time, so this returns true there;
     * otherwise anything but PERMISSION_DENIED counts as granted.
     */
    private boolean hasPermissions(String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permission) != PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }
    /**
     * Created with the default constructor, so it runs on the looper of the thread that built the
     * agent; only messages with what 1 are handled.
     */
    android.os.Handler mLoadVideoHandler=new android.os.Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1)
            {
                // The ADParam travels in the message Bundle as a Serializable.
                final ADParam adParam=(ADParam)msg.getData().getSerializable("ADParam");
                // A pre-request still loading is checked again 3000 ms later. Once all its tiers
                // have failed, load fail is reported and loadIntersitial makes a new one. Polling
                // repeats until hasVideo is true.
                if(mPreVideoInterstitial.hasVideo())
                {
                    Log.d("checkVideoStatus2","setStatusLoadSuccess");
                    adParam.setStatusLoadSuccess();
                    mLoadVideoHandler.removeCallbacks(checkVideoStatusRunnable);
                }
                else if(mPreVideoInterstitial.hasFailed()) {
                    // no ad: report failure and request again
                    Log.d("checkVideoStatus2","setStatusLoadFail");
                    adParam.setStatusLoadFail();
                    loadIntersitial(adParam);
                }
                else {
                    // not ready yet: check the same pre-request again
                    Log.d("checkVideoStatus2","not ready yet");
                    checkVideoStatus(adParam);
                }

            }

        }
    };
    /**
     * Called directly rather than posted, so it just queues the shared msg field 3000 ms ahead.
     */
    Runnable checkVideoStatusRunnable=new Runnable() {
        @Override
        public void run() {
            Log.d("checkVideoStatus2","mLoadVideoHandler.sendMessageDelayed");
            mLoadVideoHandler.sendMessageDelayed(msg,3000);
        }
    };

    /**
     * Rebuilt on each checkVideoStatus call, so the runnable always sends the newest poll message.
     */
    Message msg;
    private void checkVideoStatus(final ADParam adParam)
    {
        // A fresh Message is needed each time, because a Message already queued on a Handler
        // cannot be sent again.
        msg=new Message();
        msg.what=1;
        Bundle b=new Bundle();
        b.putSerializable("ADParam",adParam);
        msg.setData(b);
        checkVideoStatusRunnable.run();

    }
    @Override
    public void loadIntersitial(final ADParam adParam) {
        // Each call starts polling the new pre-request; a poll already queued is not removed, and
        // it also checks this newest one.
        mPreVideoInterstitial = QihooGameSDK.preRequestVideoInterstitial(mActivity);//预缓存广告资源
        checkVideoStatus(adParam);

        Log.d(TAG,"loadIntersitial end");
    }

    @Override
    public void openIntersitial(final ADParam adParam) {
        Log.d(TAG,"openIntersitial");
        Log.d(TAG,"ad_pre_show_insert_video PreVideo "+mPreVideoInterstitial+" mPreVideoInterstitial.hasVideo() "+(mPreVideoInterstitial != null && mPreVideoInterstitial.hasVideo()));
        // The null check covers a call before any loadIntersitial; without a ready video nothing
        // is shown and adParam gets no callback.
        if (mPreVideoInterstitial != null && mPreVideoInterstitial.hasVideo()) {
            mPreVideoInterstitial.showAd(mActivity, new QihooGameSDK.INativeAdCallback() {
                @Override
                public void onShow() {
                    Log.d(TAG,"PreVideo onShow");
                    adParam.openSuccess();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }

                @Override
                public void onClick() {
                    Log.d(TAG,"PreVideo onClick");
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }

                @Override
                public void onErr(String err) {
                    Log.d(TAG,"PreVideo onErr");
                    adParam.openFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }
            });
        } else {
            Log.d(TAG,"插屏视频广告未预加载完毕，稍等几秒");
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {
        Log.d(TAG,"closeIntersitial");
    }

    @Override
    public void loadVideo(ADParam adParam) {

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void loadSplash(ADParam adParam) {

    }

    @Override
    public void openSplash(ADParam adParam) {

    }
    @Override
    public void loadBanner(ADParam adParam) {

    }

    @Override
    public void openBanner(ADParam adParam) {

    }
    @Override
    public void closeBanner(ADParam adParam) {

    }


    @Override
    public void closeVideo(ADParam adParam) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Removes every pending message and callback on the handler, which ends the 3000 ms poll.
        mLoadVideoHandler.removeCallbacksAndMessages(null);
    }
}
