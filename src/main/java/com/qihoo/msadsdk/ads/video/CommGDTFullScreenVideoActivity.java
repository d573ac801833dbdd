/*
 * Shows a full-screen GDT native video ad in its own activity and passes its events to the host's
 * listener and callback. A static launcher stores the listener, an optional preloaded ad and a
 * callback in static fields, then starts this activity or its landscape subclass. onCreate builds
 * the views and either uses the preloaded ad or requests one through NativeUnifiedAD, whose result
 * arrives in onADLoaded or onNoAD. initAd fills the ad bar, binds clicks and the media view, and
 * once the video loads it starts a countdown that later reveals a skip button. The isClosePage
 * flag, changed by the video callbacks, decides whether the back key may close the page.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.R;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广点通全屏视频广告
 */
public class CommGDTFullScreenVideoActivity extends Activity implements NativeADUnifiedListener{

    /**
     * Static so the launcher methods can hand these to the instance Android creates from the
     * Intent; they are shared by every instance, so launching again replaces them.
     */
    static MSSPVI.AdListener mListener;
    static QihooGameSDK.INativeAdCallback mCallback;
    /**
     * Holds either the preloaded ad from the launcher or the ad loaded by this activity, and is
     * cleared in onDestroy so the next launch does not reuse a destroyed ad.
     */
    private static NativeUnifiedADData mAdData;

    private NativeUnifiedAD mAdManager;
    private Context context;
    /**
     * True while loading, after the video completes and after a video error; false only while a
     * loaded video is playing.
     */
    boolean isClosePage;//是否允许返回键关闭页面

    private NativeAdContainer nativeAdContainer;
    private MediaView mMediaView;
    private TextView tvAdTitle;
    private TextView tvAdDesc;
    private ImageView ivAdIcon;
    private LinearLayout llAdBar;
    TextProgressBar mAppProgress;
    RelativeLayout mRlSkip;

    /**
     * Counts countdown ticks and is never reset, so it keeps rising if the timer is restarted on
     * the same instance.
     */
    int showSkipTime;
    SplashSkipBtn videoCountDown;
    private CountDownTimer countDownTimer;
    private int mVideoTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before loadAd, because a preloaded ad is rendered synchronously into
        // these views.
        super.onCreate(savedInstanceState);
        if(MSAdPlugin.isLandScape) {
            setContentView(R.layout.gdt_fullscreen_video_layout_landscape);
        }else {
            setContentView(R.layout.gdt_fullscreen_video_layout);
        }
        context = this;
        initView();
        loadAd(context, MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID());
    }

    /**
     * Does nothing, not even storing the listener, when the context is null or either GDT id is
     * empty. NEW_TASK lets a non-activity context start the page.
     */
    public static  void  jumpToGdtFullScreenVideoActivity(Context context, MSSPVI.AdListener listener){
        if(context != null && !TextUtils.isEmpty(MSAdConfig.GDT_NATIVE.getAppId()) && !TextUtils.isEmpty(MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID())){
            Intent intent = new Intent();
            mListener = listener;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Class<?> activityClass = MSAdPlugin.isLandScape ? CommGDTFullScreenVideoLandScapeActivity.class : CommGDTFullScreenVideoActivity.class;
            intent.setComponent(new ComponentName(context.getPackageName(), activityClass.getName()));
            context.startActivity(intent);
        }
    }

    /**
     * The preloaded ad stored here makes loadAd skip the network request; the callback receives
     * show, click and error events.
     */
    public static  void  jumpToGdtFullScreenVideoActivity(Context context, MSSPVI.AdListener listener, NativeUnifiedADData adData, QihooGameSDK.INativeAdCallback callback){
        if(context != null && !TextUtils.isEmpty(MSAdConfig.GDT_NATIVE.getAppId()) && !TextUtils.isEmpty(MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID())){
            Intent intent = new Intent();
            mListener = listener;
            mAdData = adData;
            mCallback = callback;

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Class<?> activityClass = MSAdPlugin.isLandScape ? CommGDTFullScreenVideoLandScapeActivity.class : CommGDTFullScreenVideoActivity.class;
            intent.setComponent(new ComponentName(context.getPackageName(), activityClass.getName()));
            context.startActivity(intent);
        }
    }

    /**
     * The skip area, countdown ring and ad bar start hidden and appear only once a video ad is
     * rendered and loaded.
     */
    private void initView(){
        mRlSkip = (RelativeLayout) findViewById(R.id.rl_video_skip);
        tvAdTitle = (TextView) findViewById(R.id.app_name_vad);
        tvAdDesc = (TextView) findViewById(R.id.app_short_desc_vad);
        ivAdIcon = (ImageView) findViewById(R.id.app_default_image_vad);
        llAdBar = (LinearLayout) findViewById(R.id.ll_ad_bar);
        mMediaView = (MediaView) findViewById(R.id.gdt_media_view);
        nativeAdContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        mAppProgress = (TextProgressBar) findViewById(com.qihoo360.newssdk.R.id.app_progress_vad);
        videoCountDown = (SplashSkipBtn) findViewById(R.id.ssb_video_time);
        videoCountDown.setVisibility(View.GONE);
        mRlSkip.setVisibility(View.GONE);
        llAdBar.setVisibility(View.GONE);

        // The action button is first styled with the default font colour; a non-zero theme colour
        // then replaces both its background and progress drawable.
        int appAdColor = ApullThemeColorUtil.getThemeAppAdColor(this, ApullThemeManager.THEME_R_STYLE_DEFAULT);
        mAppProgress.setTextColor(getResources().getColor(com.qihoo360.newssdk.R.color.common_font_color_4));
        Drawable commonBg = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                this, 4),
                getResources().getColor(com.qihoo360.newssdk.R.color.common_font_color_4),
                0, false);
        mAppProgress.setBackgroundDrawable(commonBg);
        Drawable commonDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                this, 4),
                getResources().getColor(com.qihoo360.newssdk.R.color.common_font_color_4),
                Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(commonDrawable);
        mAppProgress.setTextDimen(DensityUtil.dip2px(this, 12));
        if(appAdColor != 0){
            mAppProgress.setTextColor(appAdColor);
            commonBg = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                    this, 4),
                    appAdColor,
                    0, false);
            mAppProgress.setBackgroundDrawable(commonBg);
            commonDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                    this, 4),
                    appAdColor,
                    Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(commonDrawable);
        }
    }
    /**
     * A preloaded ad is rendered at once; otherwise one ad is requested and the result comes back
     * through onADLoaded or onNoAD. Back is allowed in both cases until a video actually loads.
     */
    public void loadAd(Context context, String posId) {
        if(mAdData != null) {
            isClosePage = true;
            initAd(mAdData);
        }else {
            mAdManager = new NativeUnifiedAD(context, MSAdConfig.GDT_NATIVE.getAppId(), posId, this);
            if (mAdManager != null) {
                isClosePage = true;
                mAdManager.loadData(1);
                ReportHelper.countReport("ad_gdt_fullscreen_video_request");
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Lets the ad SDK resume playback or tracking when the page returns to the foreground.
        if(mAdData != null) {
            mAdData.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdData != null) {
            // Releases the ad and clears the static references; the listener is left in place.
            mAdData.destroy();
            mAdData = null;
        }
        mCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super.onKeyDown when back is blocked stops the default back handling from
        // closing the page during playback.
        if (!isClosePage && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广告数据加载成功后的回调
     *
     * @param adList 广告数据
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> adList) {
        // Only the first entry is used, matching the single ad requested in loadAd; it is stored
        // in the static field so onResume and onDestroy can reach it.
        mAdData = adList.get(0);
        initAd(mAdData);
    }

    /**
     * 广告数据加载成功后初始化广告
     *
     * @param ad 广告数据
     */
    private void initAd(final NativeUnifiedADData ad) {
        // A null ad only logs and leaves the page open with its views still hidden.
        if (ad == null) {
            LogUtils.LogD("ad==null");
            return;
        }
        // renderAdUi finishes the page for non-video ads, but the binding below still runs on that
        // ad.
        renderAdUi(ad);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mAppProgress);
        clickableViews.add(llAdBar);
        // Only the action button and the ad bar are registered as click areas, so taps on the
        // video itself are not passed to the SDK through this list.
        ad.bindAdToView(context, nativeAdContainer, null, clickableViews);
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                LogUtils.LogD("onADExposed");
            }

            @Override
            public void onADClicked() {
                LogUtils.LogD("onADClicked");
                ReportHelper.countReport("ad_gdt_fullscreen_video_click");

                if(mCallback != null){
                    mCallback.onClick();
                }
            }

            @Override
            public void onADError(AdError error) {
                // Any ad error is reported with its code and message, sent to the listener as
                // onNoAd and to the callback as onErr, and closes the page.
                LogUtils.LogD("onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                HashMap<String, String> map = new HashMap<>();
                map.put("error_code", String.valueOf(error.getErrorCode()));
                map.put("error_msg", error.getErrorMsg());
                ReportHelper.dataReport("ad_gdt_fullscreen_video_error", map);

                if(mListener != null) {
                    mListener.onNoAd(error.getErrorCode());
                }
                if(mCallback != null){
                    mCallback.onErr(error.getErrorMsg());
                }
                CommGDTFullScreenVideoActivity.this.finish();
            }

            @Override
            public void onADStatusChanged() {
                LogUtils.LogD("onADStatusChanged");
                // Refreshes the action button label when the app download or install status
                // changes.
                updateAdAction(mAppProgress, ad);
            }
        });
        // 2 为视频类型广告
        if (ad.getAdPatternType() == 2) {
            mMediaView.setVisibility(View.VISIBLE);
            // Autoplay is always on with sound, because false is passed for the muted flag.
            VideoOption option = getVideoOption(false, 0, 0);
            ad.bindMediaView(mMediaView, option, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    LogUtils.LogD("onVideoInit");
                }

                @Override
                public void onVideoLoading() {
                    LogUtils.LogD("onVideoLoading");
                }

                @Override
                public void onVideoReady() {
                    LogUtils.LogD("onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    LogUtils.LogD("onVideoLoaded");
                    // videoDuration is taken as milliseconds and drives both the countdown ring
                    // and the skip timer.
                    setVideoDownTimer(videoDuration);
                    // Locks the back key for the rest of playback, until completion or an error
                    // sets it back to true.
                    isClosePage = false;
                    ReportHelper.countReport("ad_gdt_fullscreen_video_show");

                    if(mCallback != null){
                        mCallback.onShow();
                    }
                }

                @Override
                public void onVideoStart() {
                    LogUtils.LogD("onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    LogUtils.LogD("onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    LogUtils.LogD("onVideoResume");
                }

                @Override
                public void onVideoCompleted() {
                    LogUtils.LogD("onVideoCompleted");
                    isClosePage = true;
                }

                @Override
                public void onVideoError(AdError error) {
                    LogUtils.LogD("onVideoError ");
                    if(mCallback != null){
                        mCallback.onErr("视频播放出错 ");
                    }
                    // Unlike onADError, a playback error leaves the page open and only unlocks the
                    // back key so the user can leave.
                    Toast.makeText(CommGDTFullScreenVideoActivity.this, "视频播放出错 " + error.getErrorCode(), Toast.LENGTH_SHORT).show();
                    isClosePage = true;
                }
            });
        }
        // Sets the initial button label; later changes arrive through onADStatusChanged.
        updateAdAction(mAppProgress, ad);
    }

    /**
     * 设置视频倒计时及close按钮
     * @param videoDuration 视频播放时长
     */
     final void setVideoDownTimer(int videoDuration) {
        LogUtils.LogD("setVideoDownTimer duration =" + videoDuration);
        // Example: 30000 ms gives a ring labelled 30 that animates over 30000 ms; zero or a
        // negative duration shows no ring and falls back to a 15000 ms timer.
        if (videoDuration > 0) {
            mVideoTime = videoDuration / 1000;
            videoCountDown.init(String.valueOf(mVideoTime),
                    Color.parseColor("#00000000"),
                    Color.parseColor("#4d000000"),
                    Color.parseColor("#ff46bb1d"),
                    videoDuration,
                    new AccelerateDecelerateInterpolator(),
                    new LevelAnimDrawable.LvlAnimListener() {
                        @Override
                        public void onAnimStart() {
                        }

                        @Override
                        public void onLevelChanged(int level) {
                        }

                        @Override
                        public void onAnimationEnd() {
                        }
                    });
            videoCountDown.startAnim();
            videoCountDown.setVisibility(View.VISIBLE);
        }
        int countDownTime = videoDuration > 0 ? videoDuration : 15000;
         // Cancels any earlier timer so two timers never tick on the same views.
         if (countDownTimer != null) {
             countDownTimer.cancel();
         }
        countDownTimer = new CountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left, rounded down by integer division.
                videoCountDown.setText(String.valueOf(millisUntilFinished / 1000));
                showSkipTime++;
                // The skip button appears on the sixth tick, roughly five seconds into the
                // countdown; the visibility check makes sure its click listener is attached only
                // once.
                if (showSkipTime > 5) {
                    if(mRlSkip.getVisibility() != View.VISIBLE){
                        mRlSkip.setVisibility(View.VISIBLE);
                        mRlSkip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReportHelper.countReport("ad_gdt_fullscreen_video_close");
                                CommGDTFullScreenVideoActivity.this.finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                // Only the countdown is hidden at the end; the skip button stays so the user can
                // close the page.
                videoCountDown.setVisibility(View.GONE);
            }
        };
         countDownTimer.start();
    }


    @Nullable
    public static VideoOption getVideoOption(boolean setAutoPlayMuted, int maxVideoDuration, int minVideoDuration) {
        VideoOption.Builder builder = null;
        // Options are built only for unmuted autoplay; passing true returns null, which the
        // Nullable annotation allows.
        if (!setAutoPlayMuted) {
            builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                    .setAutoPlayMuted(false);
        }
        return builder != null ? builder.build() : null;
    }

    /**
     * 更新广告条展示文案等
     *
     * @param progressBar 进度下载条
     * @param ad          广告数据
     */
    public void updateAdAction(TextProgressBar progressBar, NativeUnifiedADData ad) {
        // Ads that are not app ads always show the browse label and never reach the status switch.
        if (!ad.isAppAd()) {
            progressBar.setText("浏览", 0);
            return;
        }
        // Each app status sets a label: download, open, update, install or re-download, and any
        // unknown value falls back to browse. Statuses 1 and 8 also swap in an amber fill and the
        // font colour common_font_color_7, while status 4 shows the progress as a percentage, for
        // example 42 gives the label 42% with a bar at 42.
        switch (ad.getAppStatus()) {
            case 0:
                progressBar.setText("下载", 0);
                break;
            case 1:
                progressBar.setText("打开", 0);
                Drawable commonBg = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                        this, 4),
                        0,
                        Color.parseColor("#eb9e18"), false);
                progressBar.setProgressDrawable(commonBg);
                progressBar.setTextColor(getResources().getColor(com.qihoo360.newssdk.R.color.common_font_color_7));
                break;
            case 2:
                progressBar.setText("更新", 0);
                break;
            case 4:
                progressBar.setText(ad.getProgress() + "%", ad.getProgress());
                break;
            case 8:
                progressBar.setText("安装", 0);
                commonBg = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(
                        this, 4),
                        0,
                        Color.parseColor("#eb9e18"), false);
                progressBar.setProgressDrawable(commonBg);
                progressBar.setTextColor(getResources().getColor(com.qihoo360.newssdk.R.color.common_font_color_7));
                break;
            case 16:
                progressBar.setText("重新下载", 0);
                break;
            default:
                progressBar.setText("浏览", 0);
        }
    }

    /**
     * 将数据渲染到UI上
     *
     * @param ad 广告数据
     */
    private void renderAdUi(NativeUnifiedADData ad) {
        int patternType = ad.getAdPatternType();
        LogUtils.LogD("patternType = " + patternType);
        // Only pattern type 2, a video ad, fills the ad bar; any other type is reported under an
        // event name ending in that type, sent to the listener as onNoAd with the pattern type in
        // place of an error code, and closes the page.
        if (patternType == 2) {
            tvAdTitle.setText(ad.getTitle());
            tvAdDesc.setText(ad.getDesc());
            ImageLoaderWrapper.getInstance().displayImage(ad.getIconUrl(),
                    ivAdIcon, ImageDownloaderConfig.getRoundedIconOptions(this, 16));
            llAdBar.setVisibility(View.VISIBLE);
        } else {
            ReportHelper.countReport("ad_gdt_fullscreen_video_novideo_ad_" + patternType);
            LogUtils.LogD("patternType = " + patternType + " 当前不是广点通视频广告");
            if(mListener != null){
                mListener.onNoAd(patternType);
            }
            CommGDTFullScreenVideoActivity.this.finish();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // A failed request passes the SDK error code to the listener and closes the page without
        // retrying.
        if(mListener != null){
            mListener.onNoAd(adError.getErrorCode());
        }
        CommGDTFullScreenVideoActivity.this.finish();
        LogUtils.LogD("onNoAD code=" + adError.getErrorCode() + "----msg:" + adError.getErrorMsg());
    }
}
