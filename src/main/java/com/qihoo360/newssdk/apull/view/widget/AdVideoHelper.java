/*
 * Embeds an inline video ad player into a host container: it inflates a layout holding a
 * thumbnail, a video frame, a loading view, a duration label, play and sound buttons, a replay
 * area and a mini progress bar. The host builds an AdVideoData with one of the createFrom
 * factories and passes it to updateView, which resets the views, sets mCurrentStatus to 0 and
 * registers a scroll listener and a connectivity receiver. Scroll changes start auto-play when the
 * container is inside the scrolling ancestor's visible rect, and pause playback when it leaves;
 * taps go through onVideoPlayBtnClick and onVideoContainerClick, which switch on mCurrentStatus.
 * MediaPlayer callbacks post messages to a WeakHandler, and handleMsg then handles completion,
 * start detection, 500 ms progress polling and error teardown. VideoPlayListener and VideoTimer
 * are told of each start, pause, resume and exit, and host lifecycle hooks stop and reset the
 * player.
 */
package com.qihoo360.newssdk.apull.view.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.Adm;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.ui.common.CornerImageView;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.VideoTimer;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoHelper implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        WeakHandler.IWeakHandleMsg {

    private static final String TAG = "AdVideoHelper";

    /**
     * Message codes handled in handleMsg; they are sent by the MediaPlayer callbacks, and
     * MSG_VIDEOSTART and MSG_PROGRESS are also re-sent by the handler to poll.
     */
    private static final int MSG_COMPLETION = 0xf1;
    private static final int MSG_PROGRESS = 0xf2;
    private static final int MSG_VIDEOSTART = 0xf3;
    private static final int MSG_ERROR = 0xf4;

    private Context mContext;

    private ViewGroup mParentContainer;
    protected CornerImageView mImageA;
    FrameLayout mVideoContainer;
    /**
     * The views are looked up once in createView and kept for the helper's life; mVideoPlayer is
     * the only one created and dropped at runtime, by doPlay and stop.
     */
    VideoView mVideoPlayer;
    TextView mDurationView;
    private View mLoadingV;
    public View mStartBtn;
    public View mSoundBtn;
    private ViewGroup mReplayContainer;

    /**
     * Uptime in ms of the last accepted click; isClickTooFast compares new clicks against it with
     * mClickInterval.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    /**
     * Registered by updateView only while null, and unregistered and nulled in onDestroy.
     */
    private VideoReceiver videoReceiver;

    /**
     * Built on the first mobile-data tip and reused afterwards, with fresh listeners set on each
     * show.
     */
    private DialogPopupWindow netPopupWindow;
    AdVideoData mAdVideoData;
    /**
     * Set when the user confirms the mobile-data dialog; until updateView clears it, it allows
     * auto-play off Wi-Fi and stops the receiver from pausing.
     */
    public boolean hasTipNotWifi;

    private ProgressBar mVideoProgressbar;
    /**
     * Visible screen rect of the nearest ScrollView or AbsListView ancestor; it is captured once
     * and kept while non-empty, and mSrcLocation is a reused buffer for window coordinates.
     */
    Rect mSideRect = new Rect();
    int[] mSrcLocation = new int[2];

    /**
     * Progress and buffer values are scaled to 0..1000, so 30 s into a 120 s clip shows 250.
     */
    private final float maxProgress = 1000; //fixed max progress of the progress bar

    /**
     * Playback state: -1 stopped, 0 ready after updateView, 1 playing, 2 paused, 3 completed, 4
     * loading after doPlay; isPlaying checks only for 1.
     */
    public int mCurrentStatus;

    VideoPlayListener mVideoPlaylistener;

    /**
     * Last position in ms seen by checkProgress, or -1 after a new item, completion, replay or
     * prepare; doPlay seeks to it when it is positive.
     */
    private int lastPlayPosition;
    /**
     * Duration cache in ms, filled lazily by getVideoDuration and cleared to 0 by reset.
     */
    private int videoDuration;
    /**
     * Player handed over in onPrepared; it is used only to change the volume from the sound
     * button.
     */
    private MediaPlayer mMediaPlayer;

    WeakHandler mHandler;

    private VideoTimer mVideoTimer;

    /**
     * scrollRegisted keeps the observer from getting duplicate listeners; isPlayStarted becomes
     * true at the first rendered frame and gates most listener callbacks; isDestroyed makes
     * onDestroy run once per updateView.
     */
    private boolean scrollRegisted;
    private boolean isPlayStarted;
    private boolean isDestroyed;

    /** 滑动后调用此方法，检查播放情况 */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mCurrentStatus == -1 || mCurrentStatus == 3) {
                //停止播放或播放完成，不再自动播放
                return;
            }

            // videoTopY holds the container's bottom edge. The video counts as in view when that
            // edge is at most half the container height below the rect bottom and at least a
            // quarter of the height below the rect top; for a 400 px container in a rect from 100
            // to 1100, bottoms from 200 to 1300 qualify.
            mVideoContainer.getLocationInWindow(mSrcLocation);
            int videoTopY = mSrcLocation[1] + mVideoContainer.getHeight();

            int side = mVideoContainer.getHeight() / 2;
            if (videoTopY - side <= mSideRect.bottom
                    && videoTopY >= (mSideRect.top + mVideoContainer.getHeight() / 4)) {
                // Acts only when no player exists, so scrolling never resumes a paused player or
                // restarts a running one.
                if (mVideoPlayer == null) {
                    // Auto-play needs playType 0 and either Wi-Fi or earlier consent to mobile
                    // data.
                    boolean auto = NetUtil.isWifiConnected(getContext()) || hasTipNotWifi;
                    boolean played = false;
                    if (auto && mAdVideoData.playType == 0) {
                        played = doPlay();
                        if (played) {
                            mStartBtn.setVisibility(View.VISIBLE);

                            if (mVideoPlaylistener != null) {
                                mVideoPlaylistener.onPlayAuto();
                            }
                        }
                    }
                    // When auto-play did not start (manual type, mobile data, or doPlay failing),
                    // the duration label is shown instead.
                    if (!played && !TextUtils.isEmpty(mAdVideoData.videoDurationStr)) {
                        mDurationView.setText(mAdVideoData.videoDurationStr);
                        mDurationView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Out of view the video pauses; pause does nothing unless the status is 1.
                pause();
            }

        }
    };

    /**
     * The views, handler and timer exist only when parentContainer is non-null, and every other
     * method relies on them.
     */
    public AdVideoHelper(Context context, ViewGroup parentContainer) {
        if (parentContainer != null) {
            mContext = context;
            createView(parentContainer);
            mVideoTimer = new VideoTimer();
        }
    }

    final Context getContext() {
        return mContext;
    }

    private void createView(final ViewGroup parentContainer) {

        mParentContainer = parentContainer;

        // With the container as root, the layout is attached to it and the container itself is
        // returned, so the lookups search the inflated children.
        final View adVideoView = View.inflate(mContext, R.layout.newssdk_apull_videoad, mParentContainer);

        mImageA = (CornerImageView) adVideoView.findViewById(R.id.news_image_thumb);
        mImageA.setCornerGravity(Gravity.LEFT);
        mVideoContainer = (FrameLayout) adVideoView.findViewById(R.id.news_videoad_container);
        mLoadingV = adVideoView.findViewById(R.id.news_videoad_loading);
        mDurationView = (TextView) adVideoView.findViewById(R.id.news_videoad_duration);
        mSoundBtn = adVideoView.findViewById(R.id.news_videoad_soundbtn);
        mSoundBtn.setOnClickListener(this);

        mStartBtn = adVideoView.findViewById(R.id.news_videoad_playbtn);
        mReplayContainer = (ViewGroup) adVideoView.findViewById(R.id.news_videoad_replaycontainer);
        View replayBtn = adVideoView.findViewById(R.id.news_videoad_replay);
        if (replayBtn != null) {
            replayBtn.setOnClickListener(this);
        }

        mVideoProgressbar = (ProgressBar) adVideoView.findViewById(R.id.vp_progressbarmini);
        // Matches the 0..1000 scale that computeCurrentProgress and the buffer calculation use.
        int maxProgressInt = (int) maxProgress;
        mVideoProgressbar.setMax(maxProgressInt);

        if (mHandler == null) {
            mHandler = new WeakHandler(this);
        }
    }

    public CornerImageView getImageThumbV() {
        return mImageA;
    }

    /**
     * Played time as accumulated by VideoTimer from the start, pause, resume, replay and end
     * events sent below.
     */
    public long getPlayTime() {
        return mVideoTimer.computePlayLength();
    }

    /**
     * Returns 0 whenever there is no player, for example after stop.
     */
    public long getCurrentPosition() {
        if (mVideoPlayer != null) {
            return mVideoPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 设置播放完成的显示，如果要设置，会覆盖默认的设置
     *
     * @param customV
     */
    public void setReplayContainerView(View customV) {
        // A null view is ignored and the current replay content is kept.
        if (customV != null) {
            mReplayContainer.removeAllViews();
            mReplayContainer.addView(customV);
        }
    }

    /** 播放状态监听 */
    public void setVideoStatusListener(VideoPlayListener videoPlaylistener) {
        mVideoPlaylistener = videoPlaylistener;
    }

    /** 设置播放后默认的按钮显示 */
    public void setReplayContainerDefault() {
        // The default button reuses the id news_videoad_replay, so onClick routes its taps to
        // replay().
        mReplayContainer.removeAllViews();
        TextView replayBtn = new TextView(getContext());
        replayBtn.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable replayIcon = getContext().getResources().getDrawable(R.drawable.newssdk_ic_replay_seletor);
        replayIcon.setBounds(0, 0, replayIcon.getIntrinsicWidth(), replayIcon.getIntrinsicHeight());
        replayBtn.setCompoundDrawables(null, replayIcon, null, null);
        replayBtn.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 6));
        String replayText = getContext().getResources().getString(R.string.video_btn_replay);
        replayBtn.setText(replayText);
        replayBtn.setTextColor(Color.WHITE);
        replayBtn.setTextSize(14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        replayBtn.setLayoutParams(params);
        replayBtn.setId(R.id.news_videoad_replay);
        replayBtn.setOnClickListener(this);
        mReplayContainer.addView(replayBtn);
    }

    public void updateView(AdVideoData item) {

        if (item == null) {
            return;
        }
        // A different URL drops the saved resume position and, if the old ad was playing, reports
        // an incomplete exit before stop clears the state.
        if (mAdVideoData != null && mAdVideoData.videoUrl != null && !mAdVideoData.videoUrl.equals(item.videoUrl)) {
            //Item 发生变化时，reset 变量
            lastPlayPosition = -1;
            if (mVideoPlaylistener != null && isPlaying()) {
                mVideoPlaylistener.onExit(false);
            }
        }

        mAdVideoData = item;

        // stop releases the player and unregisters scrolling; reset then restores the thumbnail
        // and start button.
        stop();
        reset();
        mSoundBtn.setSelected(false);
        mDurationView.setVisibility(View.GONE);

        //手动播放的视频，直接显示视频时长
        if (mAdVideoData.playType == 1 && !TextUtils.isEmpty(mAdVideoData.videoDurationStr)) {
            mDurationView.setText(mAdVideoData.videoDurationStr);
            mDurationView.setVisibility(View.VISIBLE);
        }

        // Status 0 lets the scroll listener consider auto-play for the new item.
        mCurrentStatus = 0;

        hasTipNotWifi = false;
        isPlayStarted = false;
        isDestroyed = false;

        // Registered again because stop above may have unregistered it.
        registerScrollListener();
        registerReceiver();
    }

    /**
     * onDestroy tears down only once until the next updateView.
     */
    public void onDetachedFromWindow() {
        unregisterScrollListener();
        onDestroy();
    }

    public void onAttachedToWindow() {
        registerScrollListener();
    }

    @Override
    public void onClick(View v) {

        // A single debounce covers both replay and sound taps.
        if (isClickTooFast()) {
            return;
        }

        if (v.getId() == R.id.news_videoad_replay) {
            replay();
        } else if (v.getId() == R.id.news_videoad_soundbtn) {
            // Sound toggles only after onPrepared stored a player; the selected state means
            // audible, and onPrepared starts muted and unselected.
            if (mMediaPlayer != null) {
                if (mSoundBtn.isSelected()) {
                    mMediaPlayer.setVolume(0, 0);
                    mSoundBtn.setSelected(false);
                } else {
                    mMediaPlayer.setVolume(1, 1);
                    mSoundBtn.setSelected(true);
                }
            }
        }

    }

    /**
     * States -1 and 0 start through the network check, and the loading view shows only if playback
     * began at once, not while the mobile-data dialog is open; 1 pauses, 2 resumes, 3 and 4 ignore
     * the tap.
     */
    public void onVideoPlayBtnClick() {
        switch (mCurrentStatus) {
            case -1://播放还没开始
            case 0://播放还没开始
                if (playWithNetCheck()) {
                    mLoadingV.setVisibility(View.VISIBLE);
                    mVideoProgressbar.setVisibility(View.GONE);

                    if (mVideoPlaylistener != null) {
                        mVideoPlaylistener.onPlayByClick();
                    }
                }
                break;
            case 1://点击暂停
                pause();
                break;
            case 2://点击播放
                resumePlay();
                break;
            case 3://播放完成
                break;
            case 4://加载中,缓冲中
                break;
        }
    }

    /**
     * Container taps only toggle pause and resume; they never start playback.
     */
    public void onVideoContainerClick() {
        switch (mCurrentStatus) {
            case 1://暂停
                pause();
                break;
            case 2://恢复继续播放
                resumePlay();
                break;
        }
    }

    /**
     * Stops and resets without notifying the listener, unlike onFocus(false).
     */
    public void onPagePause() {
        stop();
        reset();
    }

    public void onResume() {
        registerScrollListener();
    }

    /**
     * Any exception during teardown is swallowed, so the host lifecycle call does not fail.
     */
    public void onDestroy() {
        try {
            if (isDestroyed) {
                return;
            }
            isDestroyed = true;
            stop();
            reset();
            if (videoReceiver != null) {
                getContext().unregisterReceiver(videoReceiver);
                videoReceiver = null;
            }
            if (mVideoPlaylistener != null && isPlayStarted) {
                mVideoPlaylistener.onExit(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Losing focus fully stops and reports an incomplete exit, but only if a frame was ever
     * rendered.
     */
    public void onFocus(boolean isFocus) {
        if (!isFocus) {
            stop();
            reset();

            if (mVideoPlaylistener != null && isPlayStarted) {
                mVideoPlaylistener.onExit(false);
            }
        }
    }

    /**
     * Because of Math.abs, a click within 500 ms either side of the last accepted one is dropped,
     * and dropped clicks do not move mLastClick; clicks at 1000, 1300 and 1600 ms accept the first
     * and third.
     */
    private boolean isClickTooFast() {
        boolean tooFast = false;
        long nowClick = SystemClock.uptimeMillis();
        if (Math.abs(nowClick - mLastClick) < mClickInterval) {
            tooFast = true;
        } else {
            mLastClick = nowClick;
        }
        return tooFast;
    }

    private void registerScrollListener() {

        Logger.d(TAG, "registerScrollListener");
        if (scrollRegisted) {
            return;
        }

        boolean regist = false;

        // Walks up to the first ScrollView or AbsListView; with no such ancestor or an empty rect
        // (for example before layout), nothing is registered and scrollRegisted stays false, so a
        // later call retries.
        if (mSideRect == null || mSideRect.isEmpty()) {

            ViewParent parent = mParentContainer.getParent();

            while (parent != null) {
                if (parent instanceof ScrollView || parent instanceof AbsListView) {
                    regist = true;
                    break;
                }
                parent = parent.getParent();
            }

            if (regist) {
                View viewParent = (View) parent;
                viewParent.getGlobalVisibleRect(mSideRect);

                regist = !mSideRect.isEmpty();
            }

        } else {
            regist = true;
        }

        if (regist) {
            // Removing first keeps the observer to one copy of the listener.
            mParentContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            mParentContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            Logger.d(TAG, "registerScrollListener success");
            scrollRegisted = true;
        }
    }

    /**
     * Runs unconditionally, so calling it twice is harmless.
     */
    public void unregisterScrollListener() {
        Logger.d(TAG, "unregisterScrollListener");
        mParentContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollRegisted = false;
    }

    /**
     * Returns true only when doPlay started at once; it returns false after a no-network toast, or
     * while the mobile-data dialog is shown, whose confirm button plays later.
     */
    public boolean playWithNetCheck(){
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
            tipNotWIFIAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming plays and records consent, so later auto-plays and this check
                    // skip the dialog.
                    doPlay();
                    hasTipNotWifi = true;

                    if (mVideoPlaylistener != null) {
                        mVideoPlaylistener.onPlayByClick();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reset();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing without confirming returns the view to its thumbnail state.
                    if (!hasTipNotWifi) {
                        reset();
                    }
                }
            });
            return false;
        } else {
            return doPlay();
        }
    }
    final boolean doPlay() {
        if (!NetUtil.isConnected(getContext()) || mAdVideoData == null || TextUtils.isEmpty(mAdVideoData.videoUrl)) {
            return false;//没有网络 或 没有视频数据，不播放
        }
        try {
            // The player is built lazily, fills the container and draws as a media overlay above
            // other surfaces.
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoView(getContext());
                mVideoPlayer.setOnCompletionListener(this);
                mVideoPlayer.setOnErrorListener(this);
                mVideoPlayer.setBackgroundColor(Color.BLACK);
                mVideoPlayer.setOnPreparedListener(this);
                mVideoPlayer.setZOrderMediaOverlay(true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mVideoContainer.addView(mVideoPlayer, layoutParams);
            }

            // Status moves to 4 until onVideoStart sets 1; if the status is already 1, nothing
            // changes and false is returned.
            if (!isPlaying()) {
                mCurrentStatus = 4;
                Uri url = Uri.parse(mAdVideoData.videoUrl);
                mVideoPlayer.setVideoURI(url);
                mVideoPlayer.start();
                // Resumes from the position stored by checkProgress before an earlier stop.
                if (lastPlayPosition > 0) {
                    mVideoPlayer.seekTo(lastPlayPosition);
                }
                mVideoContainer.setVisibility(View.VISIBLE);
                mReplayContainer.setVisibility(View.GONE);
                mVideoPlayer.setBackgroundColor(Color.BLACK);
                mStartBtn.setVisibility(View.GONE);
                mDurationView.setVisibility(View.GONE);
                Logger.d(TAG, "video start");
                return true;
            }
        } catch (Throwable e) {
            // Any failure is logged and reported as false.
            Log.e(TAG, "" + e);
        }
        return false;
    }

    private boolean isPlaying() {
        return mCurrentStatus == 1;
    }

    /**
     * Only acts when a player exists and the status is not 1; the listener hears onContinue only
     * after the first frame.
     */
    private void resumePlay() {
        if (mVideoPlayer != null&&!isPlaying()) {
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mStartBtn.setVisibility(View.GONE);
            Logger.d(TAG, "video resumePlay");
            mVideoTimer.onVideoResume();
            if (mVideoPlaylistener != null && isPlayStarted) {
                mVideoPlaylistener.onContinue();
            }
        }

    }

    /**
     * Acts only from status 1, so repeated calls from scrolling or the receiver are no-ops.
     */
    final void pause() {
        if (mVideoPlayer != null && isPlaying()) {
            mCurrentStatus = 2;
            mVideoPlayer.pause();
            mStartBtn.setVisibility(View.VISIBLE);
            mVideoTimer.onVideoPause();
            Logger.d(TAG, "video pause");
            if (mVideoPlaylistener != null && isPlayStarted) {
                mVideoPlaylistener.onPause();
            }
        }
    }

    /**
     * Discards the VideoView entirely and cancels every handler message, so no pending progress or
     * start poll runs against the null player; it also closes the timer segment and unregisters
     * scrolling.
     */
    private void stop() {
        if (mVideoPlayer != null) {
            mCurrentStatus = -1;
            mVideoPlayer.stopPlayback();
            mVideoContainer.setVisibility(View.INVISIBLE);
            mVideoContainer.removeAllViews();
            mVideoPlayer = null;
            mHandler.removeCallbacksAndMessages(null);
            Logger.d(TAG, "video stop");

            if(mVideoTimer!=null) {
                mVideoTimer.onVideoEnd();
            }

            unregisterScrollListener();
        }
    }

    /**
     * Rewinds an existing player and restarts the progress polling; the replay area is hidden even
     * when there is no player.
     */
    public void replay() {
        if (mVideoPlayer != null) {
            lastPlayPosition = -1;
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mVideoPlayer.seekTo(0);
            mVideoProgressbar.setProgress(0);
            mStartBtn.setVisibility(View.GONE);
            checkProgress();
            mVideoTimer.onVideoReplay();

            if (mVideoPlaylistener != null) {
                mVideoPlaylistener.onPlayByClick();
            }
        }
        mReplayContainer.setVisibility(View.GONE);
    }

    /**
     * Restores the thumbnail state; it neither changes mCurrentStatus nor drops the player
     * reference, which callers handle through stop.
     */
    final void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }

        if (mAdVideoData != null && !TextUtils.isEmpty(mAdVideoData.videoUrl)) {
            mStartBtn.setVisibility(View.VISIBLE);
        }
        mSoundBtn.setVisibility(View.GONE);
        mLoadingV.setVisibility(View.GONE);
        mImageA.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.GONE);
        videoDuration = 0;
    }

    /**
     * Reached through MSG_COMPLETION; status 3 stops auto-play on scroll and makes play taps do
     * nothing until the replay button is used.
     */
    private void setCompletion() {

        //单个视频播放结束的处理
        mReplayContainer.setVisibility(View.VISIBLE);
        mLoadingV.setVisibility(View.GONE);
        mCurrentStatus = 3;
        mStartBtn.setVisibility(View.GONE);

        lastPlayPosition = -1;

        // Fills the bar fully, whatever the last polled value was.
        mVideoProgressbar.setProgress((int) maxProgress);
        mVideoTimer.onVideoEnd();
        if (mVideoPlaylistener != null && isPlayStarted) {
            mVideoPlaylistener.onExit(true);
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion; the
     * handler then stops and resets.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.sendEmptyMessage(MSG_ERROR);
        return true;
    }

    /**
     * Runs each MediaPlayer event that the callbacks post as a message.
     */
    @Override
    public void handleMsg( Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_COMPLETION: {
                setCompletion();
                break;
            }
            case MSG_VIDEOSTART: {
                // Polls every 200 ms until the position moves past 0, then treats playback as
                // started.
                if (mVideoPlayer.getCurrentPosition() > 0) {
                    onVideoStart();
                    mHandler.removeMessages(MSG_VIDEOSTART);
                } else {
                    mHandler.removeMessages(MSG_VIDEOSTART);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEOSTART, 200);
                }
                break;
            }

            case MSG_PROGRESS:
                checkProgress();
                break;
            case MSG_ERROR:
                stop();
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion( MediaPlayer mp) {
        // Cancels pending progress and start polls, so completion is the last message handled.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_COMPLETION);
    }

    @Override
    public void onPrepared( MediaPlayer mp) {
        // Playback always starts muted; start is detected either by the rendering-start info
        // (after 100 ms) or by the MSG_VIDEOSTART position poll.
        this.mMediaPlayer = mp;
        if (mp != null) {
            mp.setVolume(0, 0);
            mSoundBtn.setSelected(false);
            //某些机型上 prepare 完成，但不代表视频马上就可以播放了，所以通过此判断状态，去改变UI
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo( MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onVideoStart();
                            }
                        }, 100);
                        return true;
                    }

                    return false;
                }
            });

            mHandler.sendEmptyMessage(MSG_VIDEOSTART);
        }
        // Clears the resume position so the stall check in checkProgress starts fresh.
        lastPlayPosition = -1;
        mHandler.sendEmptyMessage(MSG_VIDEOSTART);
    }

    private void checkProgress() {
        // Reschedules itself every 500 ms while the position is within the duration; listener
        // progress is skipped while paused.
        int currentPos = mVideoPlayer.getCurrentPosition();
        if (currentPos <= getVideoDuration()) {
            mHandler.removeMessages(MSG_PROGRESS);
            //循环播放进度
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
        }
        int currentProgress = computeCurrentProgress();
        mVideoProgressbar.setProgress(currentProgress);
        // Buffer percent 0..100 is scaled to the bar, so 40% becomes 400.
        int bufferProgress = (int) (maxProgress * mVideoPlayer.getBufferPercentage() / 100f);
        mVideoProgressbar.setSecondaryProgress(bufferProgress);

        if (mCurrentStatus == 2) {
            //暂停中，不回调播放进度
            return;
        }
        if (mVideoPlaylistener != null) {//更新已播放秒数
            mVideoPlaylistener.onPlayProgressChange(currentPos, getVideoDuration());
        }

        // The same position on two polls while playing counts as a stall and shows the loading
        // view; it hides again once the position moves and is positive.
        if (mLoadingV != null) {
            if (lastPlayPosition == currentPos && mCurrentStatus == 1) {
                //MediaPlayer.MEDIA_INFO_BUFFERING_START有延时存在 重用loading（没有加载视频中文字）
                mLoadingV.setVisibility(View.VISIBLE);
            } else if (mLoadingV.getVisibility() == View.VISIBLE && lastPlayPosition > 0) {
                mLoadingV.setVisibility(View.GONE);
            }
        }

        lastPlayPosition = currentPos;
    }

    /**
     * For example, 45000 ms of 180000 gives 45000*1000/180000 = 250.
     */
    private int computeCurrentProgress() {
        double current = mVideoPlayer.getCurrentPosition() * maxProgress * 1.0;
        double duration = getVideoDuration() * 1.0;
        return (int) (current * 1.0 / duration);
    }

    /**
     * Falls back to 100 when the player reports no positive duration; the value is cached until
     * reset sets it to 0.
     */
    private int getVideoDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        }
        videoDuration = mVideoPlayer.getDuration();
        if (videoDuration > 0) {
            return videoDuration;
        }
        videoDuration = 100;
        return videoDuration;
    }

    /**
     * Marks real playback: the thumbnail is hidden, the sound button and progress bar appear, and
     * polling begins.
     */
    final void onVideoStart() {
        Logger.d(TAG, "onVideoStart");
        mVideoTimer.onVideoStart();
        isPlayStarted = true;
        mLoadingV.setVisibility(View.GONE);
        mStartBtn.setVisibility(View.GONE);
        mVideoProgressbar.setVisibility(View.VISIBLE);
        mImageA.setVisibility(View.GONE);
        mCurrentStatus = 1;
        mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
        mSoundBtn.setVisibility(View.VISIBLE);
        checkProgress();
    }

    /**
     * Returns silently without item data; failures while showing the popup, such as a detached
     * anchor, are swallowed.
     */
    private void tipNotWIFIAction(View.OnClickListener certainListener, View.OnClickListener cancelListener, PopupWindow.OnDismissListener dismissListener) {
        if (mAdVideoData == null) {
            return;
        }

        if (netPopupWindow == null) {
            String wifiTip = getContext().getResources().getString(R.string.video_wifinet_tip);
            // The popup key joins a fixed prefix with this helper's hash code.
            String sLocalId = "APULL_ACTION_DIALOG_NET" + ":" + hashCode();
            netPopupWindow = new DialogPopupWindow(getContext(), null, wifiTip, sLocalId);
            String btnOK = getContext().getResources().getString(R.string.video_btn_ok);
            String btnCancel = getContext().getResources().getString(R.string.video_btn_cancel);
            netPopupWindow.setPopupBtnText(btnOK, btnCancel);
            netPopupWindow.setPopupTitleVisibility(View.GONE);
        }
        netPopupWindow.setPopupCertainClickL(certainListener);
        netPopupWindow.setPopupCancelClickL(cancelListener);
        netPopupWindow.setOnDismissListener(dismissListener);
        try {
            netPopupWindow.showAtLocation(mImageA, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
        }
    }

    /**
     * Registers at most once while videoReceiver is set; registration errors are ignored.
     */
    private void registerReceiver() {
        if (videoReceiver == null) {
            try {
                videoReceiver = new VideoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getContext().registerReceiver(videoReceiver, filter);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Pauses a playing video when the network changes to non-Wi-Fi and no consent was given;
     * errors in the check are swallowed.
     */
    private class VideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (NetUtil.isConnected(context) && mVideoPlayer.isPlaying() && !NetUtil.isWifiConnected(context) && !hasTipNotWifi) {
                        //有网络 & 正在播放中 & 非WIFI状态 & 没有提示过，暂停播放
                        pause();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Host callbacks for playback; onExit(true) comes only from completion, and the other exits
     * pass false.
     */
    public interface VideoPlayListener {

        void onPlayProgressChange(int currentPos, int duration);

        void onExit(boolean complete);

        void onPause();

        void onContinue();

        void onPlayByClick();

        void onPlayAuto();
    }

    /**
     * Plain holder for one ad's video fields, filled only by the two createFrom factories.
     */
    public static class AdVideoData {
        public String desc;
        public String videoUrl;
        public String imageThumbUrl;
        public String videoDurationStr;//视频时长
        public String adUrl;
        int playType;//0自动播放 1手动播放

        /**
         * Returns an empty instance, with playType 0, for a null item, empty extension or
         * unparsable JSON.
         */
        public static AdVideoData createFrom(ApullAppItem item) {
            AdVideoData adData = new AdVideoData();
            if (item == null || TextUtils.isEmpty(item.extension)) {
                return adData;
            }

            JSONObject videoad_ext = null;
            JSONObject game_extension = null;
            try {
                JSONObject extJson = new JSONObject(item.extension);
                videoad_ext = extJson.optJSONObject("videoad_ext");
                game_extension = extJson.optJSONObject("game_extension");
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }

            // Neither object present means no video data, and playType stays at its default 0.
            if (game_extension == null && videoad_ext == null) {
                return adData;
            }

            adData.playType = item.vp_type;

            // videoad_ext wins when both objects exist; optString yields an empty string for
            // missing keys.
            if (videoad_ext != null) {
                adData.videoUrl = videoad_ext.optString("video_url");
                adData.videoDurationStr = videoad_ext.optString("duration");
                adData.adUrl = videoad_ext.optString("ad_url");
            } else if (game_extension != null) {
                adData.videoUrl = game_extension.optString("rec_video");
                adData.desc = game_extension.optString("descr");
                adData.imageThumbUrl = game_extension.optString("rec_video_pic");
                adData.adUrl = game_extension.optString("adTargetUrl");
            }

            return adData;
        }

        /**
         * Returns an empty instance unless the item has a native video.
         */
        public static AdVideoData createFrom(ApullMvItem item) {
            AdVideoData adData = new AdVideoData();
            if (item == null || item.adm == null || item.adm._native == null
                    || item.adm._native.video == null) {
                return adData;
            }

            Adm.Video videoInfo = item.adm._native.video;

            adData.playType = item.vp_type;
            adData.videoUrl = videoInfo.url;
            // Formats seconds as mm:ss with zero padding: 125 gives "02:05", 754 gives "12:34",
            // and durations of 100 minutes or more keep three minute digits.
            int minute = videoInfo.duration / 60;
            int second = videoInfo.duration % 60;
            if (minute <= 9) {
                adData.videoDurationStr = "0" + minute + ":";
            } else {
                adData.videoDurationStr = minute + ":";
            }
            if (second <= 9) {
                adData.videoDurationStr += "0" + second;
            } else {
                adData.videoDurationStr += second;
            }
            adData.desc = item.adm._native.desc;
            adData.imageThumbUrl = item.getImageUrl();
            adData.adUrl = item.interaction_object.url;

            return adData;
        }
    }
}
