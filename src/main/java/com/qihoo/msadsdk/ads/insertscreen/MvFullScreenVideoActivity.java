/*
 * Plays one full-screen video ad and closes when the user taps skip. The ad template either
 * arrives through the static fields set by the four-argument launcher, or is fetched with an
 * ApullRequestManager request whose callback posts a message to a main-looper Handler.
 * handleResponse turns the template into a VideoAdInfo, starts a lazily built VideoView and
 * overlays a reward-ad info view. After the first frame renders, onInfo starts a countdown from
 * the remaining duration, and that countdown reveals the skip area. The static listener, template
 * and callback are shared by every instance, and onDestroy clears them.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.R;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.apull.page.NewsVideoAdPage;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullMvRewardVideoAd;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The landscape subclass reuses all of this behaviour; only the layout chosen in onCreate differs,
 * and it depends on MSAdPlugin.isLandScape rather than on the class.
 */
public class MvFullScreenVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        MSSPVI {

    /**
     * Static, so the launcher can hand it over before the activity exists; the MSG_NO_AD branch
     * reports to it and onDestroy nulls it.
     */
    private static MSSPVI.AdListener mListener;
    /**
     * Receives onShow when the ad view is attached and onClick when the ad is clicked; set only by
     * the four-argument launcher.
     */
    static QihooGameSDK.INativeAdCallback mCallback;

    VideoView mVideoPlayer;
    FrameLayout mVideoContainer;
    SplashSkipBtn mSkipBtn;
    ImageView iv_video_bg;
    View mLoadingV;

    ImageView ivVoice;
    /**
     * While false, onKeyDown swallows Back; play errors, bad or missing templates and a lost
     * connection set it to true.
     */
    private boolean isClosePage;
    /**
     * Guards rewardVideoEnd so its stop, report and finish steps run at most once.
     */
    private boolean isVideoPlayerEnd;
    private NewsVideoAdPage.VideoAdInfo mVideoAdInfo;
    private ContainerApullMvRewardVideoAd rewardVideoAd;

    RelativeLayout rlVideoSkip;

    /**
     * 当前播放器状态：-1 表已停止，1 表播放中，2 表暂停，3 表播放结束
     */
    private int mCurrentStatus;

    private FrameLayout mVideoInfo;

    private CountDownTimer countDownTimer;
    /**
     * A non-null value at onCreate skips the network request; onDestroy resets it so the next
     * launch starts fresh.
     */
    static ApullTemplateBase template;

    /**
     * Created per request and used for exactly one response message; handleMsg clears and nulls it
     * afterwards.
     */
    Handler weakHandlerAdSplash;
    /**
     * Playback position in ms saved on pause or error and restored by videoResume; -1 after
     * onPrepared.
     */
    private int lastPlayPosition = -1;
    private final int MSG_ON_RESPONSE = 1;
    private final int MSG_NO_AD = 2;
    MediaPlayer mMediaPlayer;
    /**
     * Remaining seconds shown on the skip button, from integer division of the remaining ms.
     */
    private int mVideoTime;

    /**
     * Counts countdown ticks since playback started; doVideoPlay resets it to 0.
     */
    int showSkipTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MSAdPlugin.isLandScape) {
            setContentView(R.layout.ssp_fullscreen_video_layout_landscape);
        } else {
            setContentView(R.layout.ssp_fullscreen_video_layout);
        }
        initView();
    }

    private void initView() {
        mVideoContainer = (FrameLayout) findViewById(R.id.rl_nvv_video);
        rlVideoSkip = (RelativeLayout) findViewById(R.id.rl_video_skip);
        mLoadingV = findViewById(R.id.ariv_loading);
        rlVideoSkip.setVisibility(View.GONE);
        mLoadingV.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mVideoInfo = (FrameLayout) findViewById(R.id.fl_rewardvideo_app_info);
        iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
        iv_video_bg.setVisibility(View.GONE);
        ivVoice = (ImageView) findViewById(R.id.iv_video_voice);
        mSkipBtn = (SplashSkipBtn) findViewById(R.id.ssb_video_time);
        // The tag holds the voice-on flag as a Boolean; true means audio goes to full volume once
        // the first frame renders.
        ivVoice.setTag(true);
        mVideoInfo.setVisibility(View.GONE);
        ivVoice.setVisibility(View.GONE);
        ivVoice.setOnClickListener(this);
        mVideoInfo.setOnClickListener(this);
        rlVideoSkip.setOnClickListener(this);
        // Loading runs from onCreate, so the views above must be looked up and hidden before it.
        loadAD();
    }

    /**
     * Requests one ad for the configured full-screen position and routes the answer to the main
     * thread through a message.
     */
    private void reqRewardVideoDate() {
        isClosePage = false;
        isVideoPlayerEnd = false;
        // The request callback may not run on the UI thread, so it only posts MSG_ON_RESPONSE or
        // MSG_NO_AD and handleMsg does the UI work.
        weakHandlerAdSplash = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
                super.handleMessage(msg);
            }
        };
        ApullRequestManager.Listener mListener = new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase base, List<ApullTemplateBase> templates, int errorCode) {
                LogUtils.LogD("AD_TEST onResponse templates:" + templates);
                // Only the first template is kept; an empty or null list counts as no ad and
                // reports the error code.
                if (templates != null && templates.size() > 0) {
                    template = templates.get(0);
                    weakHandlerAdSplash.sendEmptyMessage(MSG_ON_RESPONSE);
                } else {
                    weakHandlerAdSplash.sendEmptyMessage(MSG_NO_AD);
                    Map extras = new HashMap();
                    extras.put("error_code", String.valueOf(errorCode));
                    ReportHelper.dataReport("ad_mv_fullscreen_video_noad", extras);
                }
            }
        };
        SceneCommData mSceneCommData = new SceneCommData();
        // These defaults stay in force when either configured id fails to parse as an int.
        int adsceneid = 21004;
        int adgroupid = 1;
        try {
            adsceneid = Integer.parseInt(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID());
            adgroupid = Integer.parseInt(MSAdConfig.WSKP_COOPEN.getSubId(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID()));
        } catch (Exception e) {
            // 解析失败时使用默认场景值
        }
        mSceneCommData.scene = adsceneid;
        mSceneCommData.subscene = adgroupid;
        ApullRequestManager.requestSspSplash(this, mSceneCommData, 0, MSAdConfig.WSKP_COOPEN.getChannel(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID()), 1, 7, mListener, null, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            videoResume();
            mCurrentStatus = 1;
        }
        // The skip button reappears only when setVideoDownTimer starts a new countdown.
        mSkipBtn.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is swallowed, so the page won't close, until isClosePage is set by a play error,
        // bad ad data or a missing network connection.
        if (!isClosePage && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPause();

    }

    /**
     * Saves the position before pausing and cancels the countdown, so no ticks accumulate while
     * the page is hidden.
     */
    private void videoPause() {
        if (mVideoPlayer != null) {
            lastPlayPosition = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.pause();
            mCurrentStatus = 2;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Runs only when status is not 1, so a repeated onResume does not restart playback; status 1
     * is set before start.
     */
    private void videoResume() {
        if (mVideoPlayer != null && !isPlaying()) {
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mLoadingV.setVisibility(View.VISIBLE);
            // Seeks to the position saved by videoPause, and the loading view stays up until the
            // first frame renders again.
            mVideoPlayer.seekTo(lastPlayPosition);
            isClosePage = false;
        }
    }

    /**
     * Without a connection nothing is created; a toast appears and Back is unlocked so the user
     * can leave.
     */
    private void doVideoPlay(String url) {
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, "请检查网络连接..", Toast.LENGTH_SHORT).show();
            isClosePage = true;
            return;
        }
        try {
            // The VideoView is built once and added to the container; later calls reuse it and
            // only set a new URI.
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoView(this);
                mVideoPlayer.setOnCompletionListener(this);
                mVideoPlayer.setOnErrorListener(this);
                mVideoPlayer.setOnPreparedListener(this);
                mVideoPlayer.setZOrderOnTop(true);
                mVideoPlayer.setZOrderMediaOverlay(true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mVideoContainer.addView(mVideoPlayer, lp);
            }
            // Skips when status is already 1 or the URL is empty; in either case nothing starts
            // and showSkipTime is still reset.
            if (!isPlaying() && !TextUtils.isEmpty(url)) {
                mCurrentStatus = 1;
                Uri uri = Uri.parse(url);
                mVideoPlayer.setVideoURI(uri);
                mVideoPlayer.start();
                LogUtils.LogD("video start");
                setVideoBg();
            }
            showSkipTime = 0;
        } catch (Exception e) {
            LogUtils.LogD("" + e);
        }

    }

    /**
     * Shows the template's native image as a placeholder behind the video; the first rendered
     * frame hides it again.
     */
    private void setVideoBg() {
        String imgUrl = null;
        if (template != null && template instanceof TemplateApullMv) {
            TemplateApullMv mvTemplate = (TemplateApullMv) template;

            if (mvTemplate.getDefaultItem() != null &&
                    mvTemplate.getDefaultItem().adm != null &&
                    mvTemplate.getDefaultItem().adm._native != null &&
                    mvTemplate.getDefaultItem().adm._native.img != null) {
                imgUrl = mvTemplate.getDefaultItem().adm._native.img.url;
            }
        }
        LogUtils.LogD("video imgUrl=" + imgUrl);

        // With no image URL in the default item the background stays hidden.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoaderWrapper.getInstance().displayImage(imgUrl, iv_video_bg,
                    ImageDownloaderConfig.getDefaultBannerOptions(this));
            iv_video_bg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Depends only on mCurrentStatus, not on the player's real state.
     */
    private boolean isPlaying() {
        return mCurrentStatus == 1;
    }


    /**
     * Launches without a template, so the new activity issues its own ad request; it returns
     * silently if the context, app id or position id is missing.
     */
    public static void jumpToFullScreenVideoActivity(Context mActivity, MSSPVI.AdListener mAdListener) {
        if (mActivity == null || TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getAppId())
                || TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID())) {
            return;
        }
        Intent mIntent = new Intent();
        mListener = mAdListener;
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context needs a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Picks the landscape subclass when the plugin is in landscape mode; both classes share
        // every method.
        mIntent.setComponent(new ComponentName(mActivity.getPackageName(), (MSAdPlugin.isLandScape ? MvFullScreenVideoLandScapeActivity.class : MvFullScreenVideoActivity.class).getName()));
        mActivity.startActivity(mIntent);
    }

    /**
     * Hands over a ready template so the activity plays it at once without a network request; the
     * callback receives show and click events.
     */
    public static void jumpToFullScreenVideoActivity(Context mActivity, MSSPVI.AdListener mAdListener, ApullTemplateBase template, QihooGameSDK.INativeAdCallback mCallback) {
        if (mActivity == null || TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getAppId())
                || TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID())) {
            return;
        }
        Intent mIntent = new Intent();
        mListener = mAdListener;
        MvFullScreenVideoActivity.template = template;
        MvFullScreenVideoActivity.mCallback = mCallback;
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setComponent(new ComponentName(mActivity.getPackageName(), (MSAdPlugin.isLandScape ? MvFullScreenVideoLandScapeActivity.class : MvFullScreenVideoActivity.class).getName()));
        mActivity.startActivity(mIntent);
    }

    /**
     * Plays a preset template directly, otherwise requests one; it finishes at once only when both
     * position id and app id are empty.
     */
    private void loadAD() {
        if (null != template) {
            handleResponse();
        } else {
            if (TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID()) && TextUtils.isEmpty(MSAdConfig.WSKP_COOPEN.getAppId())) {
                ReportHelper.countReport("ad_mv_fullscreen_video_appId_or_posId_no");
                Toast.makeText(this, "no reward video appId or posId", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                reqRewardVideoDate();
                ReportHelper.countReport("ad_mv_fullscreen_video_request");
            }
        }
    }

    /**
     * Skip stops playback, detaches the ad's download listener and closes the page; the voice icon
     * toggles audio.
     */
    @Override
    public void onClick(View view) {

        int i_id = view.getId();
        if (i_id == R.id.iv_video_voice) {
            setVoiceState();
        } else if (i_id == R.id.rl_video_skip) {
            stopVideo();
            if (rewardVideoAd != null) {
                rewardVideoAd.unRegisterDownLoadListener();
            }
            finish();
            ReportHelper.countReport("ad_mv_fullscreen_video_close");
        }

    }

    /**
     * Volume changes only while status is 1 and a prepared player exists, but icon and tag always
     * flip. For example, tag true mutes, shows the off icon and stores false.
     */
    private void setVoiceState() {
        boolean isVoiceOn = (Boolean) ivVoice.getTag();
        if (mMediaPlayer != null && mCurrentStatus == 1) {
            if (isVoiceOn) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        }
        ivVoice.setImageResource(isVoiceOn ? R.drawable.video_icon_voice_off : R.drawable.video_icon_voice_on);
        ivVoice.setTag(!isVoiceOn);
    }

    /**
     * Only marks status 3; the page stays open until the user taps skip.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentStatus = 3;
    }

    private void rewardVideoEnd() {
        if (!isVideoPlayerEnd) {
            isVideoPlayerEnd = true;
            if (mVideoPlayer != null) {
                mVideoPlayer.stopPlayback();
            }
            if (rewardVideoAd != null) {
                rewardVideoAd.unRegisterDownLoadListener();
            }
            ReportHelper.countReport("ad_mv_fullscreen_video_close");
            finish();
        }
    }

    private void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
    }

    /**
     * Stops playback, hides the countdown and loader, and unlocks Back so the user can leave after
     * the toast.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reset();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            if (mSkipBtn != null) {
                mSkipBtn.setVisibility(View.GONE);
            }
        }
        if (mLoadingV != null) {
            mLoadingV.setVisibility(View.GONE);
        }
        if (mVideoPlayer != null) {
            lastPlayPosition = mVideoPlayer.getCurrentPosition();
            LogUtils.LogD("onError lastPlayPosition =" + lastPlayPosition);
        }
        isClosePage = true;
        Toast.makeText(this, "视频播放出错 " + what, Toast.LENGTH_SHORT).show();
        LogUtils.LogD("onError  what=" + what);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mMediaPlayer = mp;
        LogUtils.LogD("onPrepared  mp=" + mp);
        if (mp != null) {
            ivVoice.setVisibility(View.VISIBLE);
            mp.setVolume(0, 0);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LogUtils.LogD("onPrepared  what=" + what);
                    // Rendering start is when the loader and poster are dropped and the real
                    // volume is applied from the voice tag.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mLoadingV.setVisibility(View.GONE);
                        mVideoContainer.setVisibility(View.VISIBLE);
                        iv_video_bg.setVisibility(View.GONE);
                        mVideoPlayer.setBackgroundColor(0);
                        boolean isVoiceOn = (Boolean) ivVoice.getTag();

                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            if (isVoiceOn) {
                                mMediaPlayer.setVolume(1, 1);
                            } else {
                                mMediaPlayer.setVolume(0, 0);
                            }
                        }
                        // The countdown is timed from this moment, so it matches what remains of
                        // the video.
                        setVideoDownTimer(mp);
                    }
                    return true;
                }
            });
        }
        // A fresh preparation discards any position saved before it.
        lastPlayPosition = -1;
    }

    /**
     * Counts down the unplayed part of the video on the skip button and reveals the skip area
     * after enough ticks.
     */
    final void setVideoDownTimer(MediaPlayer mp) {
        if (mp != null) {

            int duration = mp.getDuration();
            LogUtils.LogD("setVideoDownTimer duration =" + duration);
            int currentPosition = mp.getCurrentPosition();
            // Remaining time is total minus current position; for example 30500 - 0 gives 30500 ms
            // and mVideoTime 30. A zero or negative result starts no timer.
            duration = duration - currentPosition;
            LogUtils.LogD("setVideoDownTimer currentPosition =" + currentPosition);
            LogUtils.LogD("setVideoDownTimer duration =" + duration);
            if (duration > 0) {
                mVideoTime = duration / 1000;

                mSkipBtn.init(String.valueOf(mVideoTime),
                        Color.parseColor("#00000000"),
                        Color.parseColor("#4d000000"),
                        Color.parseColor("#ff46bb1d"),
                        (long) duration, new AccelerateDecelerateInterpolator(), new LevelAnimDrawable.LvlAnimListener() {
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
                mSkipBtn.startAnim();
                mSkipBtn.setVisibility(View.VISIBLE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces any earlier timer; it ticks every 1000 ms for the remaining duration.
                countDownTimer = new CountDownTimer(duration, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        mSkipBtn.setText(String.valueOf(millisUntilFinished / 1000));
                        showSkipTime++;
                        // The skip area appears once showSkipTime passes 5, that is on the sixth
                        // tick, and is never hidden again here.
                        if (showSkipTime > 5 && rlVideoSkip.getVisibility() != View.VISIBLE) {
                            rlVideoSkip.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mSkipBtn.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListener = null;
        template = null;
        mCallback = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopVideo();
    }

    /**
     * Nulls the player after stopping so later pause and resume calls do nothing; status -1 means
     * stopped.
     */
    private void stopVideo() {
        if (mVideoPlayer != null) {
            mCurrentStatus = -1;
            mVideoPlayer.stopPlayback();
            mVideoPlayer = null;
        }
    }

    /**
     * Handles the one message posted for the ad response; no ad shows a toast, reports -404 to the
     * listener and closes the page.
     */
    final void handleMsg(Message msg) {
        LogUtils.LogD("handleMsg: msg.what " + msg.what);
        switch (msg.what) {
            case MSG_ON_RESPONSE:
                handleResponse();
                break;

            case MSG_NO_AD:
                Toast.makeText(this, "还未准备好视频资源！ ", Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onNoAd(-404);
                }
                finish();
                break;

            default:
                break;
        }
        // Drops any other queued messages and the handler itself, so only the first response is
        // acted on.
        weakHandlerAdSplash.removeCallbacksAndMessages(null);
        weakHandlerAdSplash = null;
    }


    /**
     * Builds the video info from an MV template, starts playback and attaches the reward-ad view;
     * any other template only unlocks Back.
     */
    private void handleResponse() {
        if (template != null && template instanceof TemplateApullMv) {
            mVideoAdInfo = NewsVideoAdPage.VideoAdInfo.create((TemplateApullMv) template);
            if (mVideoAdInfo != null) {
                doVideoPlay(mVideoAdInfo.videoSrcUrl);

                mVideoAdInfo.mTemplate.isLandScape = MSAdPlugin.isLandScape;
                rewardVideoAd = new ContainerApullMvRewardVideoAd(this, mVideoAdInfo.mTemplate);
                // Attaching the view, reporting the show and calling onShow happen only for a view
                // that implements SplashInterface.
                if (rewardVideoAd != null && rewardVideoAd instanceof SplashInterface) {
                    rewardVideoAd.registerActionListener(new SplashAction() {
                        @Override
                        public void onEnd(int i) {
                        }

                        @Override
                        public void onClick() {
                            ReportHelper.countReport("ad_mv_fullscreen_video_click");
                            if (mCallback != null) {
                                mCallback.onClick();
                            }
                        }

                        @Override
                        public void onSkip() {
                        }
                    });
                    mVideoInfo.removeAllViews();
                    mVideoInfo.addView(rewardVideoAd);
                    mVideoInfo.setVisibility(View.VISIBLE);
                    ReportHelper.countReport("ad_mv_fullscreen_video_show");
                    if (mCallback != null) {
                        mCallback.onShow();
                    }
                } else {
                    // Back is unlocked so the user can leave a page with broken ad data.
                    isClosePage = true;
                    Toast.makeText(this, "视频资源数据错误 ", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Reached for a null or non-MV template, for instance a preset template of another
            // type.
            isClosePage = true;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }
}
