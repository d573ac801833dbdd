/*
 * Full-screen activity that plays a rewarded video ad. When playback completes or its countdown
 * runs out, it hands the ad template as JSON to SSPRewardVideoEndActivity and finishes. A caller
 * starts it through jumpToRewardVideoActivity, which stores the listener, the callback and an
 * optional preloaded template in static fields. onCreate either uses that template or requests
 * one; the request listener posts to a main-looper Handler, which routes into handleResponse or a
 * no-ad exit. handleResponse starts a VideoView and adds the ad's info card, and MediaPlayer
 * callbacks then drive mute state, the skip-button countdown and the end page, while isClosePage
 * decides whether the back key may leave.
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
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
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

/**
 * 描述：激励视频
 */
public class SSPRewardVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, MSSPVI {

    /**
     * Static so a template passed to jumpToRewardVideoActivity reaches the new activity instance;
     * loadAD skips the network request when it is already set, and onDestroy clears it.
     */
    static ApullTemplateBase template;//需要显示的广告
    private NewsVideoAdPage.VideoAdInfo mVideoAdInfo;
    protected TemplateApullNews mTemplateApullNews;
    /**
     * Static listener set by both jump methods; handleMsg reports onNoAd(-404) to it when the
     * request returns no templates, and onDestroy nulls it.
     */
    public static AdListener mListener;
    /**
     * Set only by the four-argument jump method; nothing else in this class reads it.
     */
    public static QihooGameSDK.IRewardAdCallback mCallback;
    FrameLayout mVideoContainer;
    ImageView ivVoice;
    private RelativeLayout rlVideoControl;
    private FrameLayout mVideoInfo;
    ImageView iv_video_bg;
    VideoView mVideoPlayer;
    private TextView tvVideoClose;
    SplashSkipBtn mSkipBtn;

    View mLoadingV;

    /**
     * 0：开始播放 1：播放中 2：暂停中 3：播放完毕 -1：没有播放源
     */
    private int mCurrentStatus;

    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left when the countdown starts, truncated from milliseconds in
     * setVideoDownTimer.
     */
    private int mVideoTime;
    /**
     * 点击广告暂停的时候，恢复广告的时候需要调整到上次位置
     */
    private int lastPlayPosition = -1;

    /**
     * The player received in onPrepared; setVoiceState and the info listener change volume through
     * it because VideoView itself has no volume call.
     */
    MediaPlayer mMediaPlayer;

    /**
     * Guards rewardVideoEnd so the end page opens once, even though both onCompletion and the
     * countdown's onFinish call it.
     */
    private boolean isVideoPlayerEnd;
    /**
     * While false, onKeyDown swallows the back key. It turns true when the user is left without a
     * playable ad (no network, player error, empty video URL, unsupported template or unusable
     * info view), and videoResume sets it false again.
     */
    private boolean isClosePage;

    /**
     * Stores listener, template and callback statically, then starts the portrait or landscape
     * activity by component name. It does nothing when context is null or the reward video app id
     * or position id is empty; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void jumpToRewardVideoActivity(Context context, AdListener mListener,ApullTemplateBase pTemplate, QihooGameSDK.IRewardAdCallback pCallback) {
        if (context == null || TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getAppId()) || TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getRewardVideoPosID())) {
            return;
        }
        Intent intent = new Intent();
        SSPRewardVideoActivity.mListener = mListener;
        SSPRewardVideoActivity.template = pTemplate;
        SSPRewardVideoActivity.mCallback = pCallback;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context.getPackageName(), MSAdPlugin.isLandScape ? SSPRewardVideoLandScapeActivity.class.getName() : SSPRewardVideoActivity.class.getName()));
        context.startActivity(intent);
    }

    /**
     * Same as the other overload but leaves template and mCallback as they are, so the new
     * activity requests an ad unless a template is already stored.
     */
    public static void jumpToRewardVideoActivity(Context context, AdListener mListener) {
        if (context == null || TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getAppId()) || TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getRewardVideoPosID())) {
            return;
        }
        Intent intent = new Intent();
        SSPRewardVideoActivity.mListener = mListener;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context.getPackageName(), MSAdPlugin.isLandScape ? SSPRewardVideoLandScapeActivity.class.getName() : SSPRewardVideoActivity.class.getName()));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout follows the same global flag that chose the activity class in
        // jumpToRewardVideoActivity.
        if (MSAdPlugin.isLandScape) {
            setContentView(R.layout.ssp_reward_video_layout_landscape);
        } else {
            setContentView(R.layout.ssp_reward_video_layout);
        }

        initView();
    }

    /**
     * Starts with the loading indicator showing; the controls, cover image, info card and voice
     * button stay hidden until playback reaches them. loadAD runs last, so all views are bound
     * before any ad data is handled.
     */
    private void initView() {
        mVideoContainer = (FrameLayout) findViewById(R.id.rl_nvv_video);
        rlVideoControl = (RelativeLayout) findViewById(R.id.rl_video_control);

        mLoadingV = findViewById(R.id.ariv_loading);

        rlVideoControl.setVisibility(View.GONE);
        mLoadingV.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mVideoInfo = (FrameLayout) findViewById(R.id.fl_rewardvideo_app_info);
        iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
        iv_video_bg.setVisibility(View.GONE);
        tvVideoClose = (TextView) findViewById(R.id.tv_video_ad_close);
        ivVoice = (ImageView) findViewById(R.id.iv_video_voice);
        mSkipBtn = (SplashSkipBtn) findViewById(R.id.ssb_video_time);

        // Tag true: at rendering start the info listener unmutes when the tag is true, and
        // setVoiceState flips it.
        ivVoice.setTag(true);
        mVideoInfo.setVisibility(View.GONE);
        ivVoice.setVisibility(View.GONE);
        ivVoice.setOnClickListener(this);
        mVideoInfo.setOnClickListener(this);
        tvVideoClose.setOnClickListener(this);

        loadAD();
    }

    /**
     * Resets both flags, creates the main-looper Handler that the request listener posts to,
     * builds scene data from config and sends the SSP request. The listener only stores the
     * template and sends a message, so all view work runs in handleMsg on the main looper.
     */
    private void reqRewardVideoDate() {
        isClosePage = false;
        isVideoPlayerEnd = false;
        weakHandlerAdSplash = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                handleMsg(msg);
                super.handleMessage(msg);
            }
        };

        SceneCommData pscd = new SceneCommData();
        // These fallbacks stay when the configured ids fail to parse as integers. Both parses
        // share one try block, so if the position id fails, the sub id is not parsed either.
        int centerPosId = 21004;
        int subId = 1;
        try {
            centerPosId = Integer.parseInt(MSAdConfig.SSPRewardVideo.getRewardVideoPosID());
            subId = Integer.parseInt(MSAdConfig.SSPRewardVideo.getSubId(MSAdConfig.SSPRewardVideo.getRewardVideoPosID()));
        } catch (Exception e) {
            // 解析失败时使用默认值
        }
        pscd.scene = centerPosId;
        pscd.subscene = subId;

        ApullRequestManager.requestSspSplash(SSPRewardVideoActivity.this, pscd, 0, MSAdConfig.SSPRewardVideo.getChannel(MSAdConfig.SSPRewardVideo.getRewardVideoPosID()), 1, 7
                , new ApullRequestManager.Listener() {
                    @Override
                    public void onResponse(ApullRequestBase request, List<ApullTemplateBase> templates, int errNo) {
                        LogUtils.LogD("AD_TEST onResponse templates:" + templates);
                        // Only the first template is used. A null or empty list counts as no ad:
                        // it reports errNo under ad_mv_reward_video_noad and notifies the global
                        // reward callback.
                        if (templates != null && templates.size() > 0) {
                            template = templates.get(0);
                            weakHandlerAdSplash.sendEmptyMessage(MSG_ON_RESPONSE);
                        } else {
                            weakHandlerAdSplash.sendEmptyMessage(MSG_NO_AD);
                            if (MSAdPlugin.sRewardAdCallback != null) {
                                MSAdPlugin.sRewardAdCallback.onErr("RewardAd错误码 " + MSG_NO_AD);
                            }
                            HashMap<String, String> adhashMap = new HashMap<>();
                            adhashMap.put("error_code", String.valueOf(errNo));
                            ReportHelper.dataReport("ad_mv_reward_video_noad", adhashMap);
                        }
                    }
                }
                , null
                , false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mVideoPlayer exists only after doVideoPlay, so a resume before an ad arrives does
        // nothing here. The skip button is hidden on every resume; only setVideoDownTimer shows
        // it.
        if (mVideoPlayer != null) {
            videoResume();
            mCurrentStatus = 1;
        }
        mSkipBtn.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 只有isClosePage为true的时候才可以退出当前页面
         */
        if (!isClosePage) {
            // Returning false without calling super keeps the default back handling, which would
            // finish the activity, from running.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the position and cancelling the countdown keeps time spent in the background from
        // counting toward the reward.
        videoPause();
    }

    /**
     * Acts only once a player exists. Status 2 makes isPlaying false, which lets videoResume
     * restart playback.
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
     * 恢复广告界面的时候，如果当前没有在播放，则从上次位置继续播放广告
     */
    private void videoResume() {
        // isPlaying reads mCurrentStatus, not the player, so this relies on videoPause having set
        // status 2. The loading indicator shows again, and only the rendering-start info callback
        // hides it.
        if (mVideoPlayer != null && !isPlaying()) {
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mLoadingV.setVisibility(View.VISIBLE);
            rlVideoControl.setVisibility(View.GONE);
            //恢复到上次位置
            mVideoPlayer.seekTo(lastPlayPosition);
            isClosePage = false;
        }
    }

    /**
     * With no network it only marks the page closable and shows a toast, leaving the loading view
     * up. Otherwise it creates the VideoView on the first call, attaches it full-size to the
     * container, and reuses it on later calls.
     */
    private void doVideoPlay(String videoSrcUrl) {
        //判断网络连接
        if (!NetUtil.isConnected(SSPRewardVideoActivity.this)) {
            isClosePage = true;
            Toast.makeText(SSPRewardVideoActivity.this, "请检查网络连接..", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoView(this);
                mVideoPlayer.setOnCompletionListener(this);
                mVideoPlayer.setOnErrorListener(this);
                mVideoPlayer.setOnPreparedListener(this);

                // Both calls stack the video surface above the window content.
                mVideoPlayer.setZOrderOnTop(true);
                mVideoPlayer.setZOrderMediaOverlay(true);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mVideoContainer.addView(mVideoPlayer, layoutParams);
            }
            // The status check keeps a second call from resetting the URI of a video already
            // playing. Setting status 1 before start makes isPlaying report playback before
            // onPrepared, and any exception is only logged.
            if (!isPlaying() && !TextUtils.isEmpty(videoSrcUrl)) {
                mCurrentStatus = 1;
                // 此处填入广告视频的地址
                Uri videoURI = Uri.parse(videoSrcUrl);
                mVideoPlayer.setVideoURI(videoURI);
                mVideoPlayer.start();
                mVideoContainer.setVisibility(View.VISIBLE);
                LogUtils.LogD("video start");
                // Shows the template's cover image until the rendering-start callback hides it.
                setVideoBg();
            }
        } catch (Exception e) {
            LogUtils.LogD("" + e);
        }
    }

    /**
     * Picks the cover URL: the default item's native image for TemplateApullMv, or the default app
     * item's large image for TemplateApullApp. Other types or missing fields leave it null, and
     * the cover stays hidden.
     */
    private void setVideoBg() {
        String imgurl = null;
        if (template != null) {
            if (template instanceof TemplateApullMv) {
                final TemplateApullMv t = (TemplateApullMv) template;
                if (t.getDefaultItem() != null) {
                    if (t.getDefaultItem().adm != null && t.getDefaultItem().adm._native != null && t.getDefaultItem().adm._native.img != null) {
                        imgurl = t.getDefaultItem().adm._native.img.url;
                    }
                }
            } else if (template instanceof TemplateApullApp) {
                final TemplateApullApp t = (TemplateApullApp) template;
                if (t.getDefaultAppItem() != null) {
                    imgurl = t.getDefaultAppItem().large_image_url;
                    LogUtils.LogD("template instanceof TemplateApullApp large_image_url=" + t.getDefaultAppItem().large_image_url);
                }
            }
        }
        LogUtils.LogD("video imgUrl=" + imgurl);
        if (!TextUtils.isEmpty(imgurl)) {
            ImageLoaderWrapper.getInstance().displayImage(imgurl, iv_video_bg, ImageDownloaderConfig.getDefaultBannerOptions(this));
            iv_video_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only status 1 counts as playing; the other values follow the comment on mCurrentStatus.
     */
    private boolean isPlaying() {
        return mCurrentStatus == 1;
    }

    /**
     * A preloaded template goes straight to handleResponse. Otherwise the page finishes only when
     * both position id and app id are empty; if just one is empty, it still sends the request.
     */
    private void loadAD() {
        if (template == null) {
            if (TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getRewardVideoPosID()) && TextUtils.isEmpty(MSAdConfig.SSPRewardVideo.getAppId())) {
                ReportHelper.countReport("ad_mv_reward_video_appId_or_posId_no");
                Toast.makeText(this, "no reward video appId or posId", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                reqRewardVideoDate();
                ReportHelper.countReport("ad_mv_reward_video_request");
            }
        } else {
            handleResponse();
        }
    }

    /**
     * Only the voice button acts here; clicks on the info card and the close text also arrive but
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_video_voice) {
            setVoiceState();
        }
    }

    /**
     * A tag of true means the next tap mutes: volume goes to 0, the icon to voice-off and the tag
     * to false, and the next tap reverses it. Volume changes only while status is 1 and a
     * MediaPlayer was prepared, but the icon and tag flip regardless.
     */
    private void setVoiceState() {
        boolean isMute = (boolean) ivVoice.getTag();
        if (mMediaPlayer != null && mCurrentStatus == 1) {
            try {
                if (isMute) {
                    mMediaPlayer.setVolume(0, 0);
                } else {
                    mMediaPlayer.setVolume(1, 1);
                }
            } catch (Exception e) {

            }
        }
        ivVoice.setImageResource(isMute ? R.drawable.video_icon_voice_off : R.drawable.video_icon_voice_on);
        ivVoice.setTag(!isMute);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentStatus = 3;
        rewardVideoEnd();
    }

    /**
     * Runs once per activity. adType is 501 for TemplateApullMv, 502 for TemplateApullApp and 0
     * otherwise. It opens the end page with the template JSON when a template exists, stops
     * playback, and finishes even when there is no template.
     */
    final void rewardVideoEnd() {
        if (!isVideoPlayerEnd) {
            isVideoPlayerEnd = true;
            //激励视频播放完毕，跳转到激励视频完成后页面
            int adType = 0;
            if (template instanceof TemplateApullMv) {
                adType = 501;
            } else if (template instanceof TemplateApullApp) {
                adType = 502;
            }
            if (template != null) {
                SSPRewardVideoEndActivity.jumpToRewardVideoEndActivity(SSPRewardVideoActivity.this, template.toJsonString(), adType);
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.stopPlayback();
            }
            finish();
        }
    }

    /**
     * Stops playback but keeps mVideoPlayer set, unlike stopVideo.
     */
    private void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        reset();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            if (mSkipBtn != null) {
                mSkipBtn.setVisibility(View.GONE);
            }
        }
        //隐藏预加载控件
        if (mLoadingV != null) {
            mLoadingV.setVisibility(View.GONE);
        }
        if (mVideoPlayer != null) {
            lastPlayPosition = mVideoPlayer.getCurrentPosition();
            LogUtils.LogD("onError lastPlayPosition =" + lastPlayPosition);
        }
        isClosePage = true;
        Toast.makeText(SSPRewardVideoActivity.this, "视频播放出错 " + i, Toast.LENGTH_SHORT).show();
        LogUtils.LogD("onError  what=" + i);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        LogUtils.LogD("onPrepared  mp=" + mp);
        if (mp != null) {
            ivVoice.setVisibility(View.VISIBLE);
            mp.setVolume(0, 0);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LogUtils.LogD("onPrepared  what=" + what);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mLoadingV.setVisibility(View.GONE);
                        mVideoContainer.setVisibility(View.VISIBLE);
                        iv_video_bg.setVisibility(View.GONE);
                        mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
                        boolean isMute = (boolean) ivVoice.getTag();
                        // The voice tag sets the volume only if the player is already playing.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            if (isMute) {
                                mMediaPlayer.setVolume(1, 1);
                            } else {
                                mMediaPlayer.setVolume(0, 0);
                            }
                        }
                        // The countdown measures from the player position at rendering start.
                        setVideoDownTimer(mp);
                    }
                    return true;
                }
            });
        }
        lastPlayPosition = -1;
    }

    /**
     * Counts down the remaining time, duration minus current position. Example: a 30000 ms video
     * at 500 ms leaves 29500 ms, so the button shows "29", ticks each second, and onFinish calls
     * rewardVideoEnd. Nothing starts when the remainder is zero or negative, such as when
     * getDuration returns -1.
     */
    final void setVideoDownTimer(MediaPlayer mp) {
        if (mp != null) {
            int duration = mp.getDuration();
            LogUtils.LogD("setVideoDownTimer duration =" + duration);
            int currentPosition = mp.getCurrentPosition();
            duration = duration - currentPosition;
            LogUtils.LogD("setVideoDownTimer currentPosition =" + currentPosition);
            LogUtils.LogD("setVideoDownTimer duration =" + duration);
            if (duration > 0) {
                mVideoTime = duration / 1000;
                mSkipBtn.init(String.valueOf(mVideoTime), Color.parseColor("#00000000"), Color.parseColor("#4d000000"), Color.parseColor("#ff46bb1d"), duration, new AccelerateDecelerateInterpolator(), new LevelAnimDrawable.LvlAnimListener() {
                    @Override
                    public void onLevelChanged(int currLvl) {
                    }

                    @Override
                    public void onAnimationEnd() {
                    }

                    @Override
                    public void onAnimStart() {
                    }
                });
                mSkipBtn.startAnim();
                mSkipBtn.setVisibility(View.VISIBLE);
                // Cancelling the earlier timer leaves a single timer able to reach rewardVideoEnd.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Shows whole seconds left, truncated: 14800 ms displays 14.
                        mSkipBtn.setText(String.valueOf(l / 1000));
                    }

                    @Override
                    public void onFinish() {
                        mSkipBtn.setVisibility(View.GONE);
                        //视频播放结束，跳转到激励视频完成后页面
                        rewardVideoEnd();

                    }
                };
                countDownTimer.start();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener and template keeps the next launch from reusing them;
        // stopVideo sets status -1 and drops the player.
        super.onDestroy();
        // 清除数据
        mListener = null;
        template = null;
        stopVideo();
    }

    private void stopVideo() {
        if (mVideoPlayer != null) {
            mCurrentStatus = -1;
            mVideoPlayer.stopPlayback();
            mVideoPlayer = null;
        }
    }

    /**
     * Message codes for weakHandlerAdSplash; the value of MSG_NO_AD also appears in the error text
     * sent to the global reward callback.
     */
    private final int MSG_ON_RESPONSE = 1;

    private final int MSG_NO_AD = 2;

    Handler weakHandlerAdSplash;

    /**
     * Handles one message, then drops pending messages and the handler itself, so each request
     * needs the fresh handler that reqRewardVideoDate creates. A no-ad result reports -404 to the
     * listener and finishes.
     */
    final void handleMsg(Message msg) {
        LogUtils.LogD("handleMsg: msg.what " + msg.what);
        switch (msg.what) {
            case MSG_ON_RESPONSE:
                handleResponse();
                break;
            case MSG_NO_AD:
                if (mListener != null) {
                    mListener.onNoAd(-404);
                }
                finish();
                break;
            default:
                break;
        }
        weakHandlerAdSplash.removeCallbacksAndMessages(null);
        weakHandlerAdSplash = null;
    }

    /**
     * Builds VideoAdInfo from an MV or App template; other template types only mark the page
     * closable. The video starts if its URL is non-empty. The info card from ApullContainerFactory
     * is shown only if it implements SplashInterface, and its clicks are counted.
     */
    private void handleResponse() {
        if (template != null) {
            LogUtils.LogD("template instanceof TemplateApullMv" + (template instanceof TemplateApullMv));
            LogUtils.LogD("template instanceof TemplateApullApp" + (template instanceof TemplateApullApp));
            if (template instanceof TemplateApullMv) {
                mVideoAdInfo = mVideoAdInfo.create((TemplateApullMv) template);
            } else if (template instanceof TemplateApullApp) {
                mVideoAdInfo = mVideoAdInfo.create((TemplateApullApp) template);
            } else {
                isClosePage = true;
            }
            if (mVideoAdInfo != null) {
                LogUtils.LogD("video  videoSrcUrl=" + mVideoAdInfo.videoSrcUrl);
                if (!TextUtils.isEmpty(mVideoAdInfo.videoSrcUrl)) {
                    doVideoPlay(mVideoAdInfo.videoSrcUrl);
                } else {
                    isClosePage = true;
                    Toast.makeText(this, "当前视频链接无效..", Toast.LENGTH_SHORT).show();
                }
                mVideoAdInfo.mTemplate.isLandScape = MSAdPlugin.isLandScape;
                ApullContainerBase view = ApullContainerFactory.build(this, template);
                LogUtils.LogD("template type=" + template.type);
                if (view != null && view instanceof SplashInterface) {
                    SplashInterface simpleSplashView = (SplashInterface) view;
                    simpleSplashView.registerActionListener(new SplashAction() {
                        @Override
                        public void onClick() {
                            ReportHelper.countReport("ad_mv_reward_video_click");
                        }

                        @Override
                        public void onEnd(int code) {

                        }

                        @Override
                        public void onSkip() {

                        }
                    });
                    // Removing old children keeps a single info card in the container.
                    mVideoInfo.removeAllViews();
                    mVideoInfo.addView(view);
                    mVideoInfo.setVisibility(View.VISIBLE);
                    ReportHelper.countReport("ad_mv_reward_video_show");
                } else {
                    isClosePage = true;
                    Toast.makeText(SSPRewardVideoActivity.this, "视频资源数据错误 ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }
}
