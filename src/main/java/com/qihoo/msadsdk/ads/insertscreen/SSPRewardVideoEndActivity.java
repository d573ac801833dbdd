/*
 * Shows the end card after a reward video. The launcher packs the ad JSON and a template type into
 * an intent. onCreate rebuilds the template from them, builds a container view and, if that view
 * is a SplashInterface, places it in the layout. Show and click events go to two static listeners,
 * MSAdPlugin.sRewardAdCallback and SSPRewardVideoActivity.mCallback, each checked for null before
 * use. The close button is the way out: it reports the close, fires the reward callback, calls
 * MSAdPlugin.doReward and finishes.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.R;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;

public class SSPRewardVideoEndActivity extends Activity implements View.OnClickListener {

    /**
     * Hosts the ad view; it is filled in onCreate only when the built container is a
     * SplashInterface.
     */
    private RelativeLayout videoInfoContainer;
    /**
     * Template parsed from the videoJson extra, with its type replaced by the temp_type extra.
     */
    private ApullTemplateBase templateBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssp_reward_video_end_layout);
        // initView must run before the extras are handled, because the container field it sets
        // receives the ad view.
        initView();
        if (getIntent() != null) {
            String string = getIntent().getStringExtra("videoJson");
            // temp_type is 0 when the launcher did not supply it.
            int tempType = getIntent().getIntExtra("temp_type", 0);
            templateBase = ApullTemplateBase.createFromJsonString(string);
            // The type from the intent overrides whatever the parsed JSON set, so the factory
            // builds by the caller's template type.
            templateBase.type = tempType;
            ApullContainerBase apullContainer = ApullContainerFactory.build(this, templateBase);
            // Any other result, including null, leaves the container untouched and sends no
            // onShow.
            if (apullContainer != null && apullContainer instanceof SplashInterface) {
                SplashInterface apullSplash = (SplashInterface) apullContainer;
                apullSplash.registerActionListener(new SplashAction() {
                    @Override
                    public void onEnd(int by) {

                    }

                    @Override
                    public void onClick() {
                        // Each ad click is counted and forwarded to both listeners; neither
                        // listener is cleared here, so repeated clicks repeat the callbacks.
                        ReportHelper.countReport("ad_mv_reward_video_click");
                        if (MSAdPlugin.sRewardAdCallback != null) {
                            MSAdPlugin.sRewardAdCallback.onClick();
                        }
                        if (SSPRewardVideoActivity.mCallback != null) {
                            SSPRewardVideoActivity.mCallback.onClick();
                        }
                    }

                    @Override
                    public void onSkip() {

                    }
                });
                // Removing any views already inside leaves the built container as the only child.
                videoInfoContainer.removeAllViews();
                videoInfoContainer.addView(apullContainer);
                videoInfoContainer.setVisibility(View.VISIBLE);
                if (MSAdPlugin.sRewardAdCallback != null) {
                    MSAdPlugin.sRewardAdCallback.onShow();
                }
                if (SSPRewardVideoActivity.mCallback != null) {
                    SSPRewardVideoActivity.mCallback.onShow();
                }
            }
        }
    }

    private void initView() {
        videoInfoContainer = (RelativeLayout) findViewById(R.id.rl_reward_video_end);
        findViewById(R.id.iv_video_ad_end_close).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's default back handling, so the
        // close button stays the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //back状态下返回
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 激励视频播放完成后打开自定义描述界面。
     *
     * @param ctx      ctx
     * @param videoRes json
     * @param tempType template type
     */
    public static void jumpToRewardVideoEndActivity(Activity ctx, String videoRes, int tempType) {
        // A null activity makes the call a no-op.
        if (ctx != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("videoJson", videoRes);
            intent.putExtra("temp_type", tempType);
            // The landscape subclass is chosen when MSAdPlugin.isLandScape is true; both classes
            // run this same code and read the same extras.
            ComponentName componentName = new ComponentName(ctx.getPackageName(), (MSAdPlugin.isLandScape ? SSPRewardVideoEndLandScapeActivity.class : SSPRewardVideoEndActivity.class).getName());
            intent.setComponent(componentName);
            ctx.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_video_ad_end_close) {
            ReportHelper.countReport("ad_mv_reward_video_close");
            // mCallback is nulled after onReward, so a later close cannot reward twice through it;
            // doReward is still called on every close.
            if (SSPRewardVideoActivity.mCallback != null) {
                SSPRewardVideoActivity.mCallback.onReward();
                SSPRewardVideoActivity.mCallback = null;
            }
            MSAdPlugin.doReward();
            finish();
        }
    }
}
