/*
 * Plays one video in a FrameLayout laid over an activity's decor view, keeps its video box aligned
 * with a tracked view inside a ScrollView or AbsListView, and switches between that inline box and
 * a full-screen layout. The factories inflate the layout, then initWithTrackView and initSize
 * compute margins relative to the scroll container's visible rect, and a scroll listener re-aligns
 * the box through refreshPosition and setPosition. Playback moves through STATUS: doPlay sets
 * PREPARING, onPrepared sets PREPARED and queues MSGCODE_PREPARDONE, which sets PLAYING, and
 * completion sets COMPLETED. Timed UI work (progress ticks, control auto-hide, stall timeout,
 * volume restore) runs as messages on one WeakHandler, dispatched by handleMsg. Start paths check
 * the network first, and a static flag shared by all instances stops the non-Wi-Fi prompt once a
 * user has confirmed it.
 */
package com.qihoo360.newssdk.apull.video.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.ValumeProgressView;
import com.qihoo360.newssdk.video.widget.VideoSeekProgressView;
import com.qihoo360.newssdk.video.widget.VideoTimer;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class ScreenVideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, WeakHandler.IWeakHandleMsg {
    /**
     * Shared by every instance and set true only when the user confirms the non-Wi-Fi dialog;
     * while true, the play, resume and replay paths and the connectivity receiver skip the prompt
     * and go straight to playback.
     */
    public static boolean hasTipNotWifi = false;
    public ImageView mScreenBtn;
    /**
     * Message codes for loopHandler, dispatched in handleMsg; several are removed right before
     * being re-sent so that at most one copy is queued.
     */
    private final int MSGCODE_PROGRESS = 1;
    private final int MSGCODE_HIDEPRO = 2;
    private final int MSGCODE_SHOWPAUSE = 3;
    private final int MSGCODE_PREPARDONE = 4;
    private final int MSGCODE_COMPLETION = 5;
    private final int MSGCODE_PLAYINGOUT = 6;
    private final int MSGCODE_CHECK_ONINFOSTART = 7;
    private final int MSGCOE_REOPENVOLUME = 8;
    /**
     * The box that holds the VideoView; it is placed with margins inside mSideContainer, so moving
     * it means changing those margins.
     */
    VideoView mVideoView;
    ViewGroup mVideoContainer;
    /**
     * The view whose on-screen position the video box follows while the page scrolls; null for
     * players built by createSimple.
     */
    View mMirrorTrackView;
    private ViewGroup mMirrorParentView;
    boolean isDestroyed;
    /**
     * When true, doPlay switches the activity to FULL_SENSOR and the orientation listener may
     * switch it back after a manual mode change.
     */
    boolean autoOriEnable = true;
    /**
     * Stays null until setLoadingStatus or doPlay runs; pause and onTouch treat null as nothing
     * started.
     */
    STATUS currentStatus;
    /**
     * Holds "width,height" from the last surfaceChanged; onPrepared compares it with lastSurfaceW
     * to decide whether to delay the prepare-done step.
     */
    String currentSurfaceW = "";
    /**
     * Captured by onPagePause so that onPageResume resumes only if playback was running or
     * preparing before the page paused.
     */
    private STATUS pauseBeforeStatus;
    private View mLoadingView;
    private ProgressBar mMiniSeekBar;
    private ImageView mBackV;
    private View mProgressContainer;
    private View mReplayBtn;
    private FrameLayout mReplayContainer;
    private SeekBar mSeekBar;
    /**
     * Position in ms saved at each progress tick, and -1 after prepare-done or replay; used for
     * stall detection, the resume seek, the surface thumbnail and the position handed back on
     * destory.
     */
    int lastPlayPosition = -1;
    private TextView mSeekProgressText;
    private TextView mSeekProgressDuration;
    private TextView mTitleV;
    private ImageView mPlayBtn;
    private DialogPopupWindow netPopupWindow;
    private VideoReceiver videoReceiver;
    private VideoTimer mVideoTimer;
    /**
     * Cached duration in ms; 0 means not yet known, and setVideoPlayData resets it to 0 for each
     * new video.
     */
    private int videoDuration;
    /**
     * Both seek bars run from 0 to 1000, so one unit is a tenth of a percent; for example 30 s
     * into a 120 s video gives progress 250.
     */
    private final float maxProgress = 1000F;
    private String lastSurfaceW = "";
    /**
     * Inline-mode layout params saved by initSize; full screen replaces them with MATCH_PARENT,
     * and onScreenChange(true) applies these saved ones again.
     */
    private FrameLayout.LayoutParams remoteLp;
    private FrameLayout.LayoutParams origiLp;
    /**
     * Fires on any scroll in the tracked view's tree and moves the video box to follow it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mVideoContainer != null && mMirrorTrackView != null) {
                refreshPosition();
            }
        }
    };
    /**
     * Observer and listener pair stored by setPositionChangeL; doPlay attaches it again and stop
     * detaches it, so position tracking pauses while stopped.
     */
    private ViewTreeObserver.OnScrollChangedListener remoteChangeL;
    /**
     * Visible rect of the scroll container in screen coordinates; every margin of the video box is
     * measured from it.
     */
    private Rect mSideRect;
    /**
     * Last screen rect of the video box; setPosition uses it to tell which edge of the container
     * the box went past.
     */
    private Rect mRemoteRect;
    private ViewTreeObserver remoteObserver;
    VideoPlayData mVideoData;
    /**
     * Set when initWithTrackView ran in landscape; onSizeChanged then runs initWithTrackView again
     * so the inline geometry is measured once more after the size changes.
     */
    private boolean needRefreshOnPortrait;
    private Rect mTrackRect;
    private Point mTrackPoint;
    /**
     * seekbar touch proxy
     */
    private VideoSeekProgressView mTouchProgressView;
    private ValumeProgressView mVolumeProgressView;
    private GestureDetector mDetector;
    private AudioManager mAudioManager;
    /**
     * Starts at 1 so the volume fraction in initView never divides by zero when no AudioManager is
     * available.
     */
    private int maxVolume = 1;
    /**
     * True while the user drags the seek bar, so that progress ticks do not move the thumb under
     * the finger.
     */
    private boolean isSeekbarTracking;
    /**
     * Set when the first frame renders; gates onPlayStart, onPause, onContinue and onExit(true) so
     * the listener hears nothing for a video that never showed.
     */
    private boolean isPlayStarted;
    private boolean pagePaused;
    private String referer;
    /**
     * Copy of the activity window attributes taken when entering full screen, written back on
     * leaving it when isSupportChangeFeture is set.
     */
    private WindowManager.LayoutParams mWindowAttr;
    private ViewGroup mSideContainer;

    /**
     * When true, full-screen mode also sets FLAG_FULLSCREEN on the activity window and restores
     * the window afterwards.
     */
    private boolean isSupportChangeFeture = false;
    private String uniqueId;
    /**
     * True until the "finishvideo" report fires within the last 3 s; rePlay sets it back, and
     * setVideoPlayData sets it back when the uri changes.
     */
    private boolean isNeedReportTime = true;
    private VideoPlayListener videoPlayListener;
    /**
     * The player's own mode flag, not the device orientation; isWholeScreen returns its negation.
     */
    private boolean isPortrait = true;
    private boolean isShowTitle = false;
    private boolean pauseOnSide = true;

    private String playerPlace = "default";
    private VideoInfoData infoData;
    /**
     * Milliseconds to keep the audio muted after the first frame; set to -1 once the volume is
     * restored, so the delay applies to one start.
     */
    private int volumeDelay;
    /**
     * Captured in onPrepared; the volume mute and restore and the reset in destory act on it.
     */
    private MediaPlayer mediaPlayer;
    ImageView mPagePauseThumbV;
    /**
     * Frame grabbed when the surface is destroyed and shown while it is recreated; this class
     * recycles it on the next surface destroy or in destory.
     */
    Bitmap mLastthumb;
    WeakHandler loopHandler;
    OrientationEventListener orientationL;
    /**
     * Sensor angle the orientation listener compares against; -2 makes the next callback adopt the
     * current angle as the baseline.
     */
    int startRotation;
    // -999 means the activity's original orientation has not been saved yet
    private int orginalOriType = -999;

    private SurfaceHolder.Callback videoCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            log("-----> surfaceCreated");
            // These two checks only log; the branch below decides what is drawn.
            if (mLastthumb == null) {
                log("-----> mLastthumb == null");
            }
            if (mLastthumb != null && mLastthumb.isRecycled()) {
                log("-----> mLastthumb.isRecycled()");
            }
            // Covers the surface while it is recreated, with the saved frame if one exists or a
            // default shape otherwise; onVideoPlayStart hides the cover again.
            if (mLastthumb != null && !mLastthumb.isRecycled()) {
                log("-----> setImageBitmap");
                mPagePauseThumbV.setImageBitmap(mLastthumb);
                mPagePauseThumbV.setVisibility(View.VISIBLE);
            } else {
                mPagePauseThumbV.setImageResource(R.drawable.newssdk_videoplayer_default_rect_shape);
                mPagePauseThumbV.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            log("-----> surfaceChanged");
            // Stored as text such as "1080,608" so it can be compared with lastSurfaceW as a
            // whole.
            currentSurfaceW = width + "," + height;
            // If preparation already finished, run prepare-done again so status becomes PLAYING
            // against the surface at its new size.
            if (currentStatus == STATUS.PREPARED) {
                loopHandler.removeMessages(MSGCODE_PREPARDONE);
                loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
            } else {
                log("-----> currentSurfaceW:" + currentSurfaceW);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            log("-----> surfaceDestroyed");
            try {
                // The ImageView is cleared before recycle so it never draws a recycled bitmap.
                if (mLastthumb != null) {
                    mPagePauseThumbV.setImageBitmap(null);
                    mLastthumb.recycle();
                    log("-----> mLastthumb = null 1");
                    mLastthumb = null;
                }
                // Grabs a frame only after something has played; the ms position is multiplied by
                // 1000, so 12,500 ms is passed as 12,500,000.
                if (!isDestroyed && mVideoData != null && mVideoData.uri != null && lastPlayPosition > 0) {
                    // Copied into finals so the background thread is unaffected by later changes
                    // to mVideoData or lastPlayPosition.
                    final Uri thumbUri = mVideoData.uri;
                    final int thumbPosition = lastPlayPosition;
                    // grab a frame at the last position to show while the surface is gone
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            log("-----> createVideoThumbnail");
                            final Bitmap thumb = BitmapUtil.createVideoThumbnail(thumbUri.toString(),
                                    thumbPosition * 1000);
                            if (thumb == null) {
                                return;
                            }
                            // Hands the frame back on the handler's thread; it is dropped when the
                            // player was destroyed or a frame is already stored, so at most one
                            // bitmap is held.
                            loopHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed || mLastthumb != null) {
                                        thumb.recycle();
                                    } else {
                                        mLastthumb = thumb;
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e) {
                Log.e("ScreenVideoPlayer", "" + e);
            }
        }
    };

    public ScreenVideoPlayer(Context context) {
        super(context);
    }

    public ScreenVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the activity window from the view's own context, or else walks up the parents until
     * one whose context is an Activity; returns null when the walk reaches a non-View parent
     * first.
     */
    public static Window getWindow(View view) {
        Window result = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            return ((Activity) context).getWindow();
        }

        View child = view;
        while (true && child != null) {
            ViewParent parent = child.getParent();
            if (parent != null && parent instanceof View) {
                child = (View) parent;
                Context pCtx = child.getContext();
                if (pCtx != null && pCtx instanceof Activity) {
                    result = ((Activity) pCtx).getWindow();
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Walks up from trackV to the nearest ScrollView or AbsListView and uses it as the clipping
     * parent; returns null when there is none or trackV is null, otherwise inflates the player,
     * ties it to the track view and aligns it once.
     */
    public static ScreenVideoPlayer createAutoScroll(Context ctx, View trackV, boolean addToGlobal) {
        if (trackV == null) {
            return null;
        }
        View pView = null;
        boolean allowParam = false;
        ViewParent parent = trackV.getParent();
        while (true) {
            if (parent == null) {
                break;
            }
            if (parent instanceof ScrollView || parent instanceof AbsListView) {
                allowParam = true;
                pView = (View) parent;
                break;
            }
            parent = parent.getParent();
        }

        if (allowParam) {
            // The cast requires the inflated layout's root to be this class.
            ScreenVideoPlayer screenPlayer =
                    (ScreenVideoPlayer) ScreenVideoPlayer.inflate(ctx,
                            R.layout.newssdk_apull_widget_videoplay, null);

            screenPlayer.initWithTrackView(trackV, (ViewGroup) pView, addToGlobal);
            screenPlayer.refreshPosition();
            return screenPlayer;
        }

        return null;
    }

    /**
     * Builds a player with no tracked view: initSize gets no parent rect, so the side container
     * fills its parent and the video box takes the rect's size with no margins, and setPosition
     * returns early for it.
     */
    public static ScreenVideoPlayer createSimple(Context ctx, @NonNull Rect rect) {
        ScreenVideoPlayer screenPlayer =
                (ScreenVideoPlayer) ScreenVideoPlayer.inflate(ctx, R.layout.newssdk_apull_widget_videoplay, null);

        screenPlayer.initSize(rect, null, null);
        return screenPlayer;
    }

    /**
     * True when a window with a decor view can be found for trackV, the same lookup
     * initWithTrackView needs before it can attach the player.
     */
    public static boolean isSupportScreenPlay(View trackV) {
        boolean hasWindow = false;
        Window mWin = ScreenVideoPlayer.getWindow(trackV);
        if (mWin != null) {
            if (mWin.getDecorView() != null) {
                hasWindow = true;
            }
        }
        return hasWindow;
    }

    @Override
    protected void onFinishInflate() {
        // Layout previews skip initView, so no receiver or handler is created in the editor.
        if (isInEditMode()) {
            return;
        }
        initView();
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching runs destory, which stops playback, unregisters the receiver and restores the
        // activity orientation.
        destory();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After a landscape init the inline rects were measured in the wrong geometry, so each
        // size change measures them again.
        if (needRefreshOnPortrait) {
            initWithTrackView(mMirrorTrackView, mMirrorParentView, true);
        }
    }

    /**
     * Called once from onFinishInflate; looks up every child by id, wires the listeners, creates
     * the handler, receiver, gesture detector and orientation listener, and seeds the volume
     * indicator with the current music volume, for example 7 of 15 gives 0.466.
     */
    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.vp_videov);
        mPlayBtn = (ImageView) findViewById(R.id.vp_playbtn);
        mProgressContainer = findViewById(R.id.vp_progresscontainer);
        mTitleV = (TextView) findViewById(R.id.vp_title);
        mBackV = (ImageView) findViewById(R.id.vp_closebtn);

        mBackV.setOnClickListener(this);
        mReplayContainer = (FrameLayout) findViewById(R.id.vp_replaycontainer);
        mReplayBtn = findViewById(R.id.vp_replay);
        mSeekBar = (SeekBar) findViewById(R.id.vp_progressbar);
        mMiniSeekBar = (ProgressBar) findViewById(R.id.vp_progressbarmini);
        mSeekProgressText = (TextView) findViewById(R.id.vp_progresstext);
        mSeekProgressDuration = (TextView) findViewById(R.id.vp_progressduration);
        mScreenBtn = (ImageView) findViewById(R.id.vp_switchscreen);
        mLoadingView = findViewById(R.id.vp_loading);
        mPagePauseThumbV = (ImageView) findViewById(R.id.vp_shadow);
        mTouchProgressView = (VideoSeekProgressView) findViewById(R.id.vp_touchprogresscontainer);
        mVolumeProgressView = (ValumeProgressView) findViewById(R.id.vp_volumecontainer);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setZOrderMediaOverlay(true);
        mVideoContainer = (ViewGroup) findViewById(R.id.vp_videoContainer);
        mSideContainer = (ViewGroup) findViewById(R.id.vp_videocc);
        mScreenBtn.setOnClickListener(this);
        mReplayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.apullsdk_ic_seekbarthumb));
        mSeekBar.setThumbOffset(0);
        // Both bars use the 0 to 1000 scale that computeCurrentProgress produces.
        mSeekBar.setMax((int) maxProgress);
        mMiniSeekBar.setMax((int) maxProgress);
        mPlayBtn.setOnClickListener(this);
        loopHandler = new WeakHandler(this);
        registerReceiver();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = 0;
        if (mAudioManager != null) {
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        float proPer = currentVolume * 1F / maxVolume;
        mVolumeProgressView.setProgressPer(proPer);


        initGesture();
        isDestroyed = false;
        isStoped = false;

        // The listener is created disabled; only transVideoOragation enables it, one second after
        // a mode switch.
        initOrientationListener();
        mTrackPoint = new Point();
        mVideoTimer = new VideoTimer();
    }

    public void setAutoOrientationEnable(boolean enable) {
        autoOriEnable = enable;
    }

    private void initGesture() {
        // Touches on the video box go to onTouch, which passes them to the detector only in full
        // screen.
        findViewById(R.id.vp_videoContainer).setOnTouchListener(this);
        mDetector = new GestureDetector(getContext(), new TouchGestureL());
    }

    /**
     * After a manual mode switch the activity is pinned to one orientation; this listener waits
     * until the device turns more than 30 degrees from the baseline, then disables itself and sets
     * FULL_SENSOR so rotation follows the sensor again. Example: baseline 350 and reading 25 give
     * a difference of 325, folded to 35, which triggers; a reading of 20 folds to 30 and does not.
     */
    private void initOrientationListener() {
        orientationL = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                try {
                    if (startRotation == -2) {
                        startRotation = rotation;
                    }

                    int cDiff = Math.abs(startRotation - rotation);

                    // Folds the difference across the 0/360 wrap so 350 and 10 count as 20 degrees
                    // apart.
                    if (cDiff > 180) {
                        cDiff = 360 - cDiff;
                    }

                    if (cDiff > 30) {
                        this.disable();

                        if (autoOriEnable) {
                            Activity mActivity = getActivity(getContext());
                            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };

        orientationL.disable();
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    public void setShowTitleEnable(boolean enable) {
        isShowTitle = enable;
        // Only hides the title here; showing it again happens on the next play, replay or control
        // reveal.
        if (!isShowTitle && mTitleV != null) {
            mTitleV.setVisibility(View.GONE);
        }
    }

    public void setAutoPauseOnSide(boolean pause) {
        pauseOnSide = pause;
    }

    /**
     * Replaces whatever the replay container holds, so a custom view can stand in for the default
     * replay button.
     */
    public void replaceReplayContainer(View lv) {
        mReplayContainer.removeAllViews();
        mReplayContainer.addView(lv);
    }

    /**
     * Delay in ms; any value of 0 or less leaves the audio on at start.
     */
    public void setVolumeStartDelaytime(int delay) {
        volumeDelay = delay;
    }

    /**
     * A null argument is ignored. When replacing data whose uri differs, the listener hears
     * onExit(false) for the old video unless its finish was already reported; any exception in
     * that comparison is ignored. The cached duration and isPlayStarted are reset so the new video
     * starts fresh.
     */
    public void setVideoPlayData(VideoPlayData data) {
        if (data == null) {
            return;
        }
        try {
            if (mVideoData != null) {
                if (mVideoData != data) {
                    if (!mVideoData.uri.equals(data.uri)) {
                        if (isNeedReportTime) {
                            if (videoPlayListener != null) {
                                videoPlayListener.onExit(false);
                            }
                        }
                        isNeedReportTime = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        mVideoData = data;
        videoDuration = 0;
        isPlayStarted = false;
        // Shows the supplied duration text, or hides the label until getVideoDuration fills it in
        // from the player.
        if (!TextUtils.isEmpty(mVideoData.duration)) {
            mSeekProgressDuration.setText("" + mVideoData.duration);
            mSeekProgressDuration.setVisibility(View.VISIBLE);
        } else {
            mSeekProgressDuration.setVisibility(View.INVISIBLE);
        }
        mTitleV.setText(mVideoData.title);
    }

    public void setTempleteInfoData(VideoInfoData data) {
        infoData = data;
    }

    public VideoPlayData getVideoData() {
        return mVideoData;
    }

    public void setUniqueId(String id) {
        uniqueId = id;
    }

    public String getUniqueId() {
        // Never returns null, so callers can compare the result without a check.
        if (uniqueId != null) {
            return uniqueId;
        }
        return "";
    }

    public boolean checkUniqueIdEqual(String otherId) {
        if (uniqueId.equals(otherId)) {
            return true;
        }
        return false;
    }

    public void setPlayerPlace(String place) {
        playerPlace = place;
    }

    public void setRefer(String referer) {
        this.referer = referer;
    }

    public void setBackClickListener(View.OnClickListener l) {
        // A null listener keeps the default, where the close button toggles the screen mode.
        if (l != null) {
            mBackV.setOnClickListener(l);
        }
    }

    public void setSupportChangeFeture(boolean enable) {
        isSupportChangeFeture = enable;
    }

    /**
     * Measures the track view's visible rect and the scroll container's visible rect, rebuilds the
     * track rect at full height when it is partly clipped, then sizes the containers, hooks the
     * scroll listener and attaches the player to the decor view. Example: a 300 px tall track
     * visible from 100 to 380 becomes 80 to 380 if 100 lies above the parent's top, or 100 to 400
     * otherwise.
     */
    public void initWithTrackView(View v, ViewGroup pV, boolean addToGlobal) {
        mMirrorTrackView = v;
        mMirrorParentView = pV;
        if (mTrackRect == null) {
            mTrackRect = new Rect();
        }
        mMirrorTrackView.getGlobalVisibleRect(mTrackRect);
        Rect parentRect = new Rect();
        int titleHeight = DensityUtil.dip2px(getContext(), 42);
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        parentRect.set(0, titleHeight, DensityUtil.getScreenWidth(getContext()), screenHeight);
        pV.getGlobalVisibleRect(parentRect);
        Window gWindow = getWindow(mMirrorTrackView);

        if (gWindow != null) {
            View decorview = gWindow.getDecorView();
            ViewGroup gView = (ViewGroup) decorview;

            if (mTrackRect.height() < mMirrorTrackView.getHeight()) {
                if (mTrackRect.top < parentRect.top) {
                    mTrackRect.top = mTrackRect.bottom - mMirrorTrackView.getHeight();
                } else {
                    mTrackRect.bottom = mTrackRect.top + mMirrorTrackView.getHeight();
                }
            }
            Rect decorRect = new Rect();

            gView.getGlobalVisibleRect(decorRect);
            initSize(mTrackRect, parentRect, decorRect);

            // Removing first keeps repeated calls from registering the listener twice.
            mMirrorTrackView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            mMirrorTrackView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            // The same pair is stored as the remote pair so that doPlay and stop can attach or
            // detach it later.
            setPositionChangeL(mMirrorTrackView.getViewTreeObserver(), scrollListener);

            if (addToGlobal) {
                try {
                    // Added to the decor view only when it has no parent yet; an exception from
                    // addView is ignored.
                    if (getParent() == null) {
                        gView.addView(this);
                    }
                } catch (Exception ignored) {
                }
            }

            // When called in landscape, switch to the full-screen layout now and mark the inline
            // geometry for measuring again.
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                needRefreshOnPortrait = true;
                onScreenChange(false);
            } else {
                needRefreshOnPortrait = false;
            }
        }
    }

    /**
     * Sets the side container to the parent rect's size with bottom gravity and margins taken from
     * the decor bounds, and the video box to the track rect's size offset from the side rect; a
     * width or height of 0 becomes MATCH_PARENT. Example: side (0,200,1080,1800) in decor
     * (0,0,1080,1920) gives bottomMargin 120; track (40,500,1040,1062) gives a 1000x562 box with
     * margins 40 left, 300 top, 40 right.
     */
    public void initSize(final Rect rect, final Rect parentRect, final Rect globalRect) {
        if (rect == null) {
            return;
        }

        log("initSize");
        mSideRect = parentRect;
        mRemoteRect = new Rect(rect);
        int playerLpW = ViewGroup.LayoutParams.MATCH_PARENT;
        int playerLpH = ViewGroup.LayoutParams.MATCH_PARENT;

        if (mSideRect != null) {
            playerLpW = mSideRect.width() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mSideRect.width();
            playerLpH = mSideRect.height() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mSideRect.height();
        }
        origiLp = new FrameLayout.LayoutParams(playerLpW, playerLpH);
        origiLp.gravity = Gravity.BOTTOM;
        // initWithTrackView is the one caller here that passes a decor rect, and it always passes
        // a parent rect with it.
        if (globalRect != null && globalRect.height() > 0) {
            origiLp.bottomMargin = Math.max(0, globalRect.bottom - mSideRect.bottom);
            origiLp.leftMargin = Math.max(0, mSideRect.left - globalRect.left);
            origiLp.rightMargin = Math.max(0, globalRect.right - mSideRect.right);
        }


        mSideContainer.setLayoutParams(origiLp);

        playerLpW = rect.width() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : rect.width();
        playerLpH = rect.height() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : rect.height();
        remoteLp = new FrameLayout.LayoutParams(playerLpW, playerLpH);

        if (mSideRect != null) {
            remoteLp.leftMargin = rect.left - mSideRect.left;
            remoteLp.topMargin = rect.top - mSideRect.top;
            remoteLp.rightMargin = mSideRect.right - rect.right;
        }
        mVideoContainer.setLayoutParams(remoteLp);
    }

    public void setOnShareClick(View.OnClickListener shareClickL) {
        View shareBtnV = findViewById(R.id.vp_reshare);

        if (shareBtnV != null) {
            shareBtnV.setOnClickListener(shareClickL);
        }
    }

    /**
     * Stores the pair only; doPlay adds the listener and stop removes it.
     */
    public void setPositionChangeL(ViewTreeObserver observer,
                                   ViewTreeObserver.OnScrollChangedListener listener) {
        remoteObserver = observer;
        remoteChangeL = listener;
    }

    public void refreshPosition() {
        if (mMirrorTrackView != null) {
            // The point receives the track view's top-left offset in global coordinates, which is
            // used to place the box even when the visible rect is clipped.
            boolean visible = mMirrorTrackView.getGlobalVisibleRect(mTrackRect, mTrackPoint);
            setPosition(visible, mTrackRect, mTrackPoint);
        }
    }

    /**
     * Moves the video box to the track view's current offset and, when pauseOnSide is set, pauses
     * or stops once the track is mostly hidden; full screen and untracked players skip it.
     * Example: a 500 px track with 300 px visible gives 300 <= 300, so it counts as hidden.
     */
    public void setPosition(boolean visible, Rect rect, Point point) {
        if (isWholeScreen() || mMirrorTrackView == null) {
            return;
        }

        // A zero offset with a rect as tall as the box is treated as gone from view, so y is
        // pushed 100 px past the side-rect edge that the box last went beyond.
        if (point.x == 0 && point.y == 0 && rect.height() == mVideoContainer.getHeight()) {
            if (mRemoteRect.top < mSideRect.top) {
                point.y = mSideRect.top - mRemoteRect.height() - 100;
            } else if (mRemoteRect.bottom > mSideRect.bottom) {
                point.y = mSideRect.bottom + 100;
            }
        }

        if (rect != null) {
            try {
                boolean isBadP = false;

                if (rect.bottom - rect.top <= mMirrorTrackView.getHeight() * 3 / 5) {
                    isBadP = true;
                }

                if (!visible) {
                    isBadP = true;
                }

                if (isBadP) {
                    if (pauseOnSide) {
                        switch (currentStatus) {
                            // A play that has not yet started is stopped and hidden rather than
                            // paused, so it must be started again with doPlay.
                            case PREPARING:
                            case PREPARED:
                                log("setPosition status === stop -> reset");
                                stop();
                                mVideoContainer.setVisibility(View.GONE);
                                break;
                            case PLAYING:
                                pause();
                                log("setPosition status === pause");
                                break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // The box keeps its own size and is anchored at the track offset, so it can extend
            // past the container's clip.
            rect.left = point.x;
            rect.top = point.y;
            rect.right = rect.left + mVideoContainer.getWidth();
            rect.bottom = rect.top + mVideoContainer.getHeight();

            mRemoteRect.set(rect);

            int leftMargin = rect.left - mSideRect.left;
            int topMargin = rect.top - mSideRect.top;

            // layout moves the box at once, and the margins are updated as well so the next layout
            // pass keeps the new place.
            mVideoContainer.layout(leftMargin, topMargin, leftMargin + mVideoContainer.getWidth(),
                    topMargin + mVideoContainer.getHeight());

            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) mVideoContainer.getLayoutParams();
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress 400 of a 90,000 ms video seeks to 36,000 ms.
        if (fromUser) {
            double per = progress / (maxProgress * 1.0);
            int tempSeek = (int) (per * getVideoDuration());
            mVideoView.seekTo(tempSeek);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The two tracking callbacks only hold off progress ticks while the finger is down;
        // seeking itself happens in onProgressChanged.
        isSeekbarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekbarTracking = false;
    }

    @Override
    public void onClick(View v) {
        try {
            // The close and screen-switch buttons both toggle the mode; errors from any handler
            // are ignored.
            if (v.getId() == R.id.vp_playbtn) {
                onStartBtnClick();
            } else if (v.getId() == R.id.vp_replay) {
                rePlayWithNetCheck();
            } else if (v.getId() == R.id.vp_switchscreen) {
                switchScreenPlaySize();
            } else if (v.getId() == R.id.vp_closebtn) {
                switchScreenPlaySize();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing once COMPLETED, since replay is handled by the replay button; otherwise it
     * pauses a playing video, resumes a paused one, and starts playback in any other state.
     */
    public void onStartBtnClick() {
        if (currentStatus == STATUS.COMPLETED) {
            return;
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            pause();
        } else if (isPause()) {
            resumePlayWithNetCheck();
            reportAction("continuevideo");
        } else {
            playWithNetCheck();
        }
    }

    /**
     * Returns the cached value, else asks the player; a positive answer also fills an empty
     * duration label, while no answer falls back to the duration text parsed to seconds times
     * 1000, and a parse failure gives 1 so the divisions that use it still work.
     */
    private int getVideoDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        }
        videoDuration = mVideoView.getDuration();
        if (videoDuration > 0) {
            if (TextUtils.isEmpty(mVideoData.duration)) {
                mVideoData.duration = TimeUtils.transforSecond(videoDuration);
                mSeekProgressDuration.setText("" + mVideoData.duration);
                mSeekProgressDuration.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                videoDuration = TimeUtils.transforTime(mVideoData.duration) * 1000;
            } catch (Exception e) {
                videoDuration = 1;
            }
        }
        return videoDuration;
    }

    /**
     * Falls back to lastPlayPosition when the player reports 0, so it can return -1 right after a
     * prepare or replay.
     */
    public int getCurrentPosition() {
        int p = 0;
        if (mVideoView != null) {
            p = mVideoView.getCurrentPosition();
        }
        if (p == 0) {
            p = lastPlayPosition;
        }
        return p;
    }

    public long getPlayTime() {
        if (mVideoTimer != null) {
            return mVideoTimer.computePlayLength();
        } else {
            // Used only before initView creates the timer; the division truncates first, so 2,700
            // ms gives 2.
            return (long) (getCurrentPosition() / 1000 + 0.5d);
        }
    }

    /**
     * Reached from the rendering-start callback or the position poll, possibly both; the
     * isPlayStarted guard keeps the mute, the timer start and onPlayStart to one call per video.
     */
    final void onVideoPlayStart() {
        log("-----> onVideoPlayStart");
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
        mPagePauseThumbV.setVisibility(View.GONE);
        hideLoading();
        if (!isPlayStarted) {
            // Mutes now and queues the volume restore, so the first volumeDelay ms play silently.
            if (volumeDelay > 0 && mediaPlayer != null) {
                try {
                    mediaPlayer.setVolume(0, 0);
                } catch (Throwable ignored) {
                }
                loopHandler.removeMessages(MSGCOE_REOPENVOLUME);
                loopHandler.sendEmptyMessageDelayed(MSGCOE_REOPENVOLUME, volumeDelay);
            }

            isPlayStarted = true;
            mVideoTimer.onVideoStart();
            if (videoPlayListener != null) {
                videoPlayListener.onPlayStart();
            }
        }
    }

    /**
     * Does nothing when completed, not yet started or already paused. It cancels progress ticks
     * and auto-hide, shows the controls through SHOWPAUSE, pauses the view and tells the listener
     * only if a frame has rendered.
     */
    public void pause() {
        log("-----> pause");

        if (currentStatus == STATUS.COMPLETED) {
            return;
        }

        if (currentStatus == null || currentStatus == STATUS.PAUSING) {
            return;
        }

        hideLoading();
        loopHandler.removeMessages(MSGCODE_HIDEPRO);
        loopHandler.removeMessages(MSGCODE_PROGRESS);
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
        loopHandler.sendEmptyMessage(MSGCODE_SHOWPAUSE);
        mVideoView.pause();
        currentStatus = STATUS.PAUSING;
        if (mVideoData != null) {
            reportAction("stopvideo");
        }

        mVideoTimer.onVideoPause();
        if (videoPlayListener != null) {
            if (isPlayStarted) {
                videoPlayListener.onPause();
            }
        }
    }

    public boolean isPause() {
        return currentStatus == STATUS.PAUSING;
    }

    public boolean isPlaying() {
        return currentStatus == STATUS.PLAYING;
    }

    public boolean isCompleteed() {
        return currentStatus == STATUS.COMPLETED;
    }

    /**
     * Without a network it shows a toast and stops. On a mobile network with no prior confirmation
     * it shows the prompt: confirm resumes, or replays when completed, while cancel or dismissal
     * without confirming pauses. Otherwise it resumes or replays directly.
     */
    public void resumePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            String errorString = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetUtil.isWifiConnected(getContext())) {
            if (!hasTipNotWifi) {
                tipNotWIFIAction(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentStatus == STATUS.COMPLETED) {
                            rePlay();
                        } else {
                            resumePlay();
                        }
                        hasTipNotWifi = true;
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pause();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!hasTipNotWifi) {
                            pause();
                        }
                    }
                });

                return;
            }
        }

        if (currentStatus == STATUS.COMPLETED) {
            rePlay();
        } else {
            resumePlay();
        }
    }

    /**
     * Resumes and re-arms the tick and auto-hide timers. A "hasTip" tag left by the stall timeout
     * becomes "knowTip" so showLoading arms no further timeout for a user already warned.
     */
    public void resumePlay() {
        log("-----> resumePlay");

        if (!NetUtil.isConnected(getContext())) {
            String errorString = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        Object tag = mLoadingView.getTag();
        if (tag != null) {
            if ("hasTip".equals(tag)) {
                mLoadingView.setTag("knowTip");
            }
        }
        // Status is set before start so the progress tick started below sees PLAYING.
        currentStatus = STATUS.PLAYING;

        mVideoView.start();
        // If the player came back at 0, for example after its surface was recreated, jump back to
        // the last recorded position.
        if (lastPlayPosition > 0) {
            if (mVideoView.getCurrentPosition() == 0) {
                mVideoView.seekTo(lastPlayPosition);
            }
        }

        hideViewByAni(mPlayBtn);
        loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, 3000);
        setSeekProgress();
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
        mVideoTimer.onVideoResume();

        if (videoPlayListener != null) {
            if (isPlayStarted) {
                videoPlayListener.onContinue();
            }
        }
    }

    public void playWithNetCheck() {
        playWithNetCheck(false);
    }

    /**
     * jumpWIFICheck skips the mobile-network prompt; cancelling or dismissing the prompt without
     * confirming puts the play button back through reset.
     */
    public void playWithNetCheck(boolean jumpWIFICheck) {
        reportClick();
        if (!NetUtil.isConnected(getContext())) {
            String errorString = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!jumpWIFICheck) {
            if (!NetUtil.isWifiConnected(getContext())) {
                if (!hasTipNotWifi) {
                    tipNotWIFIAction(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doPlay();
                            hasTipNotWifi = true;
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!hasTipNotWifi) {
                                reset();
                            }
                        }
                    });

                    return;
                }
            }
        }

        doPlay();
    }

    /**
     * INITED shows only the spinner; onScroll does no horizontal seeking in this state or in
     * PREPARING.
     */
    public void setLoadingStatus() {
        currentStatus = STATUS.INITED;
        mVideoView.setBackgroundColor(Color.BLACK);

        mProgressContainer.setVisibility(View.GONE);
        mMiniSeekBar.setVisibility(View.GONE);

        mLoadingView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns silently without data or a uri. It sets the UI and state, attaches the surface
     * callback once, arms auto-hide, attaches the scroll listener again since stop removed it,
     * shows the spinner and starts preparing. It also switches orientation and keeps the screen
     * on.
     */
    public void doPlay() {
        if (mVideoData == null) {
            return;
        }
        if (mVideoData.uri == null) {
            return;
        }

        // Clearing both flags lets a stopped or destroyed player play again, and lets stop run
        // again later.
        isDestroyed = false;
        isStoped = false;
        mVideoContainer.setVisibility(View.VISIBLE);
        currentStatus = STATUS.PREPARING;
        mProgressContainer.setVisibility(View.VISIBLE);

        if (isShowTitle) {
            mTitleV.setVisibility(View.VISIBLE);

            if (isWholeScreen()) {
                mBackV.setVisibility(View.VISIBLE);
            }
        }
        mMiniSeekBar.setVisibility(View.GONE);
        mVideoView.setBackgroundColor(Color.BLACK);
        hideViewByAni(mReplayContainer);
        mPlayBtn.setVisibility(View.GONE);
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
        // Remove then add keeps one surface callback across repeated plays.
        mVideoView.getHolder().removeCallback(videoCallBack);
        mVideoView.getHolder().addCallback(videoCallBack);
        loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, 3000);
        if (remoteObserver != null && remoteChangeL != null) {
            remoteObserver.removeOnScrollChangedListener(remoteChangeL);

            remoteObserver.addOnScrollChangedListener(remoteChangeL);
        }
        showLoading();

        if (mVideoData.uri != null) {
            prepareVideo(mVideoData);
        }

        Activity mActivity = getActivity(getContext());

        if (mActivity != null) {
            if (autoOriEnable) {
                // The activity's orientation is saved only on the first play, so later plays do
                // not save FULL_SENSOR as the value destory restores.
                if (orginalOriType == -999) {
                    orginalOriType = mActivity.getRequestedOrientation();
                }

                if (orginalOriType != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        }


        reportAction("playvideo");

        // keep screen on
        if (mActivity != null) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * VideoView remembers start and seek requests made before preparation and applies them once
     * prepared; startPosition is in ms.
     */
    public void prepareVideo(com.qihoo360.newssdk.apull.video.widget.ScreenVideoPlayer.VideoPlayData data) {
        if (data.uri != null) {
            mVideoView.setVideoURI(data.uri);
            mVideoView.start();
            if (data.startPosition > 0) {
                mVideoView.seekTo(data.startPosition);
            }
            currentStatus = STATUS.PREPARING;
        }
    }

    /**
     * Unlike the other checked paths it passes no cancel or dismiss handler, so closing the prompt
     * just leaves the replay screen as it is.
     */
    public void rePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            String errorString = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetUtil.isWifiConnected(getContext())) {
            if (!hasTipNotWifi) {
                tipNotWIFIAction(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rePlay();
                        hasTipNotWifi = true;
                    }
                }, null, null);
                return;
            }
        }
        rePlay();
    }

    /**
     * Restarts from 0 and resets lastPlayPosition so no resume seek or stall check uses the old
     * position. isNeedReportTime is set back so the finish can be reported again, and onPlayStart
     * is called here because the isPlayStarted guard in onVideoPlayStart blocks it. Any exception
     * ends the replay quietly.
     */
    public void rePlay() {
        try {
            isNeedReportTime = true;
            mProgressContainer.setVisibility(View.VISIBLE);
            if (isShowTitle) {
                mTitleV.setVisibility(View.VISIBLE);

                if (isWholeScreen()) {
                    mBackV.setVisibility(View.VISIBLE);
                }
            }
            mMiniSeekBar.setVisibility(View.GONE);
            hideViewByAni(mPlayBtn);
            hideViewByAni(mReplayContainer);
            mVideoView.getHolder().removeCallback(videoCallBack);
            mVideoView.getHolder().addCallback(videoCallBack);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, 3000);
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
            mVideoView.start();
            mVideoView.seekTo(0);
            lastPlayPosition = -1;
            setSeekProgress();

            currentStatus = STATUS.PLAYING;
            if (mVideoData != null) {
                reportAction("replayvideo");
            }

            mVideoTimer.onVideoReplay();
            if (videoPlayListener != null) {
                videoPlayListener.onPlayStart();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes stop run once; doPlay and initView clear it.
     */
    private boolean isStoped;

    /**
     * Stops playback, detaches position tracking, drops every pending message or runnable on the
     * handler (progress, timeouts, volume restore) and tells the listener onExit(false).
     */
    public void stop() {
        try {
            if (isStoped) {
                return;
            }
            mVideoView.stopPlayback();

            if (remoteObserver != null && remoteChangeL != null) {
                remoteObserver.removeOnScrollChangedListener(remoteChangeL);
            }
            loopHandler.removeCallbacksAndMessages(null);
            isStoped = true;
            if (videoPlayListener != null) {
                videoPlayListener.onExit(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the idle play button and hides the spinner; currentStatus is left as it was.
     */
    public void reset() {
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
        mPlayBtn.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Single tap: while playing or paused it toggles the controls, which hide again after 3 s; in
     * other states except COMPLETED it starts playback unless the spinner is already showing.
     */
    public void onVideoClick() {
        if (currentStatus == STATUS.COMPLETED) {
            return;
        }

        if (currentStatus == STATUS.PLAYING || isPause()) {
            if (mProgressContainer.getVisibility() == View.VISIBLE) {
                loopHandler.sendEmptyMessage(MSGCODE_HIDEPRO);
            } else {
                loopHandler.removeMessages(MSGCODE_HIDEPRO);
                loopHandler.sendEmptyMessage(MSGCODE_SHOWPAUSE);
                loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, 3000);
            }
        } else {
            if (!isLoading()) {
                playWithNetCheck();
            }
        }
    }

    private boolean isLoading() {
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * One progress tick, re-arming itself every 500 ms. It updates both bars unless the user is
     * dragging, scales the buffer, for example 45% to 450, reports the finish once within 3000 ms
     * of the end, and detects stalls by comparing the position with the previous tick.
     */
    public void setSeekProgress() {
        int per = computeCurrentProgress();
        if (!isSeekbarTracking) {
            mSeekBar.setProgress(per);
            mMiniSeekBar.setProgress(per);
        }

        int curPosition = mVideoView.getCurrentPosition();
        mSeekProgressText.setText(TimeUtils.transforSecond(curPosition));

        int buffer = (int) (maxProgress * mVideoView.getBufferPercentage() / 100f);

        mSeekBar.setSecondaryProgress(buffer);
        mMiniSeekBar.setSecondaryProgress(buffer);

        // Ticks stop once progress passes 1000, as when the estimated duration is shorter than the
        // real one.
        if (per <= maxProgress) {
            loopHandler.removeMessages(MSGCODE_PROGRESS);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PROGRESS, 500);
        }

        if (isNeedReportTime) {
            if (getVideoDuration() - curPosition <= 3000) {
                reportVideofinish();
            }
        }

        // When paused, the listener update and stall check are skipped and lastPlayPosition keeps
        // its last playing value.
        if (currentStatus == STATUS.PAUSING) {
            return;
        }

        if (videoPlayListener != null) {
            videoPlayListener.onPlayProgressChange(per, getVideoDuration());
        }

        // position did not move since the last tick: playback is stalled
        if (lastPlayPosition == mVideoView.getCurrentPosition() &&
                currentStatus == STATUS.PLAYING) {
            showLoading();
        } else {
            if (mLoadingView.getVisibility() == View.VISIBLE && lastPlayPosition > 0) {
                hideLoading();
            }
        }
        lastPlayPosition = mVideoView.getCurrentPosition();
    }

    /**
     * Acts only when the spinner is hidden: shows it and arms the stall timeout for 12 s, or 18 s
     * on 2G, unless the user was already warned ("knowTip").
     */
    private void showLoading() {
        if (mLoadingView.getVisibility() != VISIBLE) {
            mLoadingView.setVisibility(VISIBLE);
            loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
            Object tag = mLoadingView.getTag();
            if (tag != null) {
                if ("knowTip".equals(tag)) {
                    return;
                }
            }
            int timeout = 12000;
            switch (NetUtil.getConnectionType(getContext())) {
                case NetUtil.TYPE_2G:
                    timeout = 18000;
                    break;
                default:
                    break;
            }
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PLAYINGOUT, timeout);
        }
    }

    /**
     * Always cancels the stall timeout, even if the spinner was already hidden.
     */
    public void hideLoading() {
        if (mLoadingView.getVisibility() == VISIBLE) {
            mLoadingView.setVisibility(GONE);
        }
        loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
    }

    /**
     * Position over duration on the 0 to 1000 scale: 45,000 ms of 180,000 ms gives 250.
     */
    private int computeCurrentProgress() {
        double per = mVideoView.getCurrentPosition() * maxProgress * 1.0 / (getVideoDuration());
        return (int) (per * 1.0d);
    }

    /**
     * Runs on the handler's thread; any exception from a case is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                // Fallback for players that never send a rendering-start event: poll every 200 ms
                // until the position moves past 0.
                case MSGCODE_CHECK_ONINFOSTART:
                    if (mVideoView.getCurrentPosition() > 0) {
                        onVideoPlayStart();
                        loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                    } else {
                        loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                        loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 200);
                    }
                    break;
                case MSGCOE_REOPENVOLUME:
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setVolume(1, 1);
                        } catch (Throwable ignored) {
                        }
                        // Setting -1 keeps onVideoPlayStart from muting again for this instance.
                        volumeDelay = -1;
                    }
                    break;
                case MSGCODE_PROGRESS:
                    setSeekProgress();
                    break;

                // Hides the full controls and title with a fade and shows the thin bar in their
                // place.
                case MSGCODE_HIDEPRO:
                    hideViewByAni(mProgressContainer);
                    hideViewByAni(mPlayBtn);
                    if (mTitleV.getVisibility() == VISIBLE) {
                        hideViewByAni(mTitleV);
                    }
                    mMiniSeekBar.setVisibility(VISIBLE);
                    break;

                case MSGCODE_SHOWPAUSE:
                    mProgressContainer.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);

                    mMiniSeekBar.setVisibility(View.GONE);
                    if (isShowTitle) {
                        mTitleV.setVisibility(View.VISIBLE);
                        if (isWholeScreen()) {
                            mBackV.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                // Records the surface size used, resets the stall baseline, starts the tick loop
                // and becomes PLAYING; first-frame detection is polled from 400 ms on.
                case MSGCODE_PREPARDONE:
                    log("handlemsg MSGCODE_PREPARDONE");
                    lastSurfaceW = currentSurfaceW;

                    lastPlayPosition = -1;
                    setSeekProgress();

                    currentStatus = STATUS.PLAYING;

                    loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 400);
                    break;

                // Stall timeout: pause, warn with a toast and tag the spinner "hasTip" so
                // resumePlay can tell the user has been warned.
                case MSGCODE_PLAYINGOUT:
                    pause();

                    String errorString = getResources().getString(R.string.video_error_timeout);
                    Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
                    mLoadingView.setTag("hasTip");
                    break;
                // Clearing all pending work stops the tick loop; the replay view replaces the
                // controls, both bars are set full, full screen is left, and onExit(true) goes out
                // only if a frame ever rendered.
                case MSGCODE_COMPLETION:
                    currentStatus = STATUS.COMPLETED;
                    loopHandler.removeCallbacksAndMessages(null);
                    showViewByAni(mReplayContainer);
                    mProgressContainer.setVisibility(View.GONE);
                    mTouchProgressView.setVisibility(View.GONE);
                    mVolumeProgressView.setVisibility(View.GONE);
                    mTitleV.setVisibility(View.GONE);
                    mMiniSeekBar.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    mSeekBar.setProgress(1000);
                    mMiniSeekBar.setProgress(1000);

                    if (isWholeScreen()) {
                        switchScreenPlaySize();
                    }

                    mVideoTimer.onVideoEnd();
                    if (videoPlayListener != null) {
                        if (isPlayStarted) {
                            videoPlayListener.onExit(true);
                        }
                    }

                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns without data. The popup is built once, with a key from the uri current at that time,
     * and its confirm, cancel and dismiss listeners are replaced on every call; a failure to show
     * is logged.
     */
    private void tipNotWIFIAction(OnClickListener pl, OnClickListener nl, PopupWindow.OnDismissListener dl) {
        if (mVideoData == null) {
            return;
        }
        if (netPopupWindow == null) {
            String tipString = getResources().getString(R.string.video_wifinet_tip);
            String actionKey = "APULL_ACTION_DIALOG_NET:" + mVideoData.uri;
            netPopupWindow = new DialogPopupWindow(getContext(), null, tipString, actionKey);

            String confirmString = getResources().getString(R.string.video_btn_ok);
            String cancelString = getResources().getString(R.string.video_btn_cancel);

            netPopupWindow.setPopupBtnText(confirmString, cancelString);
            netPopupWindow.setPopupTitleVisibility(View.GONE);
        }
        netPopupWindow.setPopupCertainClickL(pl);
        netPopupWindow.setPopupCancelClickL(nl);
        netPopupWindow.setOnDismissListener(dl);
        try {
            netPopupWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.e("ScreenVideoPlayer", "" + e);
        }
    }

    /**
     * Fades out over 300 ms while the view is already GONE for layout; views that are not VISIBLE
     * are left alone.
     */
    private void hideViewByAni(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            AlphaAnimation ani = new AlphaAnimation(1, 0);
            ani.setDuration(300);
            ani.setFillAfter(false);
            v.startAnimation(ani);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * fillAfter keeps the final full alpha after the 300 ms fade-in.
     */
    private void showViewByAni(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            AlphaAnimation ani = new AlphaAnimation(0, 1);
            ani.setDuration(300);
            ani.setFillAfter(true);
            v.startAnimation(ani);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Errors while paused get no toast; otherwise the play button is reset and pending work is
     * cleared on the handler's thread. Returning true marks the error handled, so VideoView shows
     * no dialog of its own and no completion follows.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isPause()) {
            loopHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String errorString = getResources().getString(R.string.video_error_notsupport);
                        Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();

                        reset();
                        loopHandler.removeCallbacksAndMessages(null);
                        mVideoView.setBackgroundColor(Color.BLACK);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        return true;
    }

    /**
     * Keeps the player for volume control, listens for the first rendered frame and, unless paused
     * or completed, moves to PREPARED and queues prepare-done; it is delayed 400 ms when the
     * surface size differs from the last prepare, as on a first play where lastSurfaceW is still
     * "".
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        log("onPrepared currentStatus ==" + currentStatus);
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                log("onInfo what ==" + what);
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Waits 100 ms after the rendering-start event before hiding the cover and
                    // notifying the listener.
                    loopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onVideoPlayStart();
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });

        if (currentStatus != STATUS.PAUSING && currentStatus != STATUS.COMPLETED) {
            currentStatus = STATUS.PREPARED;
            loopHandler.removeMessages(MSGCODE_PREPARDONE);
            if (!currentSurfaceW.equals(lastSurfaceW)) {
                loopHandler.sendEmptyMessageDelayed(MSGCODE_PREPARDONE, 400);
            } else {
                loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
            }
        }

    }

    /**
     * Completion is handled on the handler's thread, with at most one completion message queued.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        loopHandler.removeMessages(MSGCODE_COMPLETION);
        loopHandler.sendEmptyMessage(MSGCODE_COMPLETION);
        log("onCompletion");
    }

    /**
     * Runs once, guarded by isDestroyed. It leaves full screen, restores the saved orientation,
     * hands the last position to infoData, resets and stops the player, unregisters the receiver,
     * disables the orientation listener and hides the box. It also removes the player from its
     * parent after 400 ms, frees the frame and clears keep-screen-on.
     */
    public void destory() {
        try {
            if (isDestroyed) {
                return;
            }
            log("destory");
            isDestroyed = true;

            if (isWholeScreen()) {
                transVideoOragation();
            }
            Activity mA = getActivity(getContext());
            if (orginalOriType != -999) {
                if (mA != null) {
                    if (mA.getRequestedOrientation() != orginalOriType) {
                        mA.setRequestedOrientation(orginalOriType);
                    }
                }
            }

            if (infoData != null) {
                infoData.playPosition = lastPlayPosition;
            }
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
            } catch (Throwable ignored) {
            }
            stop();

            if (videoReceiver != null) {
                getContext().unregisterReceiver(videoReceiver);
                videoReceiver = null;
            }

            if (orientationL != null) {
                orientationL.disable();
            }

            mVideoContainer.setVisibility(View.GONE);

            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(ScreenVideoPlayer.this);
                    }
                }
            }, 400);

            if (mLastthumb != null) {
                mLastthumb.recycle();
                log("-----> mLastthumb = null 2");
                mLastthumb = null;
            }

            if (mA != null) {
                mA.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the mode and returns true when leaving full screen. If the device is already in the
     * target orientation the layout switches at once; otherwise it asks the activity for that
     * orientation and leaves the layout change to onConfigurationChanged. One second later the
     * orientation listener is re-armed from a fresh baseline.
     */
    private boolean transVideoOragation() {
        Activity mA = getActivity(getContext());

        if (isWholeScreen()) {
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                onScreenChange(true);
            } else {
                mA.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRotation = -2;

                    if (autoOriEnable && !isDestroyed) {
                        orientationL.enable();
                    }
                }
            }, 1000);

            return true;
        }

        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            onScreenChange(false);
        } else {

            mA.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRotation = -2;

                if (autoOriEnable && !isDestroyed) {
                    orientationL.enable();
                }
            }
        }, 1000);
        return false;
    }

    /**
     * Returns the context if it is an Activity; otherwise walks up from the scroll parent, the
     * track view or this view, in that order of choice, to the first parent whose context is an
     * Activity, and returns null when none is found.
     */
    final Activity getActivity(Context context) {
        Activity result = null;
        if (context instanceof Activity) {
            return (Activity) context;
        }

        View child = mMirrorParentView;

        if (child == null) {
            child = mMirrorTrackView;
        }

        if (child == null) {
            child = this;
        }

        while (true && child != null) {
            ViewParent parent = child.getParent();
            if (parent != null && parent instanceof View) {
                child = (View) parent;
                Context pCtx = child.getContext();
                if (pCtx != null && pCtx instanceof Activity) {
                    result = (Activity) pCtx;
                    break;
                }
            } else {
                child = null;
                break;
            }
        }

        return result;
    }

    public boolean isWholeScreen() {
        return !isPortrait;
    }

    /**
     * Orientation of the current configuration, or ORIENTATION_UNDEFINED when none is available.
     */
    private int getOrientation() {
        Configuration config = getResources().getConfiguration();

        if (config != null) {
            return config.orientation;
        }

        return Configuration.ORIENTATION_UNDEFINED;
    }

    public void switchScreenPlaySize() {
        transVideoOragation();
    }

    /**
     * The layout mode follows the new configuration: portrait gives the inline box, anything else
     * full screen.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig == null) {
            return;
        }

        try {
            onScreenChange(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when it consumed the back press by leaving full screen.
     */
    public boolean onBackPressed() {
        if (isWholeScreen()) {
            switchScreenPlaySize();
            return true;
        }

        return false;
    }

    /**
     * Saves the status before pausing so onPageResume can tell whether playback was running.
     */
    public void onPagePause() {
        try {
            pauseBeforeStatus = currentStatus;
            pause();
            pagePaused = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Resumes only if playback was running or preparing before the page paused; otherwise a lost
     * surface gets a black background.
     */
    public void onPageResume() {
        try {
            if (pagePaused) {
                pagePaused = false;
                if (pauseBeforeStatus == STATUS.PLAYING || pauseBeforeStatus == STATUS.PREPARING) {
                    resumePlayWithNetCheck();
                } else {
                    SurfaceHolder holder = mVideoView.getHolder();
                    if (holder != null) {
                        if (!holder.getSurface().isValid()) {
                            mVideoView.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Portrait puts back the saved inline params and, if set, the saved window attributes;
     * landscape makes both containers fill the screen and can set FLAG_FULLSCREEN. Gesture
     * overlays hide on return to portrait.
     */
    public void onScreenChange(boolean isPortrait) {
        log("-----> onScreenChange:isPortrait " + isPortrait);
        try {
            if (isPortrait) {
                this.isPortrait = true;

                // After a landscape init, the saved params are applied only when they are narrower
                // than tall.
                if (needRefreshOnPortrait) {
                    if (origiLp != null) {
                        if (origiLp.width < origiLp.height) {
                            mSideContainer.setLayoutParams(origiLp);

                            mVideoContainer.setLayoutParams(remoteLp);
                        }
                    }
                } else {
                    mSideContainer.setLayoutParams(origiLp);

                    mVideoContainer.setLayoutParams(remoteLp);
                }
                mScreenBtn.setSelected(false);

                if (isSupportChangeFeture) {
                    Activity mActivity = getActivity(getContext());

                    if (mWindowAttr != null) {
                        mActivity.getWindow().setAttributes(mWindowAttr);
                    } else {
                        cancelFullScreen(mActivity);
                    }
                }
                mTouchProgressView.setVisibility(View.GONE);
                mVolumeProgressView.setVisibility(View.GONE);
            } else {
                this.isPortrait = false;

                mSideContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mVideoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                mScreenBtn.setSelected(true);
                mTitleV.setVisibility(View.GONE);
                if (isSupportChangeFeture) {
                    Activity mActivity = getActivity(getContext());
                    // Attributes are copied before the fullscreen flag is set, so leaving full
                    // screen restores the earlier window state.
                    WindowManager.LayoutParams attr = mActivity.getWindow()
                            .getAttributes();

                    if (attr != null) {
                        mWindowAttr = new WindowManager.LayoutParams();

                        mWindowAttr.copyFrom(attr);
                    }

                    setFullScreen(mActivity);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers once per instance on this view's context; destory unregisters it and clears the
     * field.
     */
    private void registerReceiver() {
        if (videoReceiver == null) {
            try {
                videoReceiver = new VideoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getContext().registerReceiver(videoReceiver, filter);
            } catch (Exception ignored) {
            }
        }
    }

    final void log(String log) {
        Logger.d("ScreenVideoPlayer", log);
    }

    /**
     * Reports "finishvideo" once per playthrough by clearing isNeedReportTime first.
     */
    private void reportVideofinish() {
        if (isNeedReportTime) {
            isNeedReportTime = false;
            if (mVideoData != null) {
                reportAction("finishvideo");
            }
        }

    }

    /**
     * On a connectivity change that leaves a playing video on a mobile network without prior
     * confirmation, pauses and shows the prompt: confirm resumes, while cancel or dismissal
     * without confirming keeps it paused.
     */
    class VideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (NetUtil.isConnected(context)) {
                        if (mVideoView.isPlaying()) {
                            if (!NetUtil.isWifiConnected(context)) {
                                if (!hasTipNotWifi) {
                                    pause();
                                    tipNotWIFIAction(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            resumePlay();
                                            hasTipNotWifi = true;
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pause();
                                        }
                                    }, new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (!hasTipNotWifi) {
                                                pause();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * setFlags with the same flag as mask turns on FLAG_FULLSCREEN and leaves every other window
     * flag as it is.
     */
    private void setFullScreen(Activity mActivity) {
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void cancelFullScreen(Activity mActivity) {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void reportAction(String action) {
        return;
    }

    public void reportClick() {
        return;
    }

    /**
     * Picks the direction once per gesture, after the first move past the touch slop: mostly
     * horizontal previews a seek, mostly vertical changes the volume. onDown resets the choice for
     * the next gesture.
     */
    private class TouchGestureL implements GestureDetector.OnGestureListener {
        // -1: undecided, 0: horizontal seek, 1: vertical volume
        private int controllType = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            controllType = -1;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onVideoClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (currentStatus == STATUS.COMPLETED) {
                    return true;
                }
                // Moves smaller than the slop are consumed without choosing, so small jitter does
                // neither.
                if (controllType == -1) {
                    if (Math.abs(distanceX) >= ViewConfiguration.getTouchSlop()
                            || Math.abs(distanceY) >= ViewConfiguration.getTouchSlop()) {
                        if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                            controllType = 0;
                        } else {
                            controllType = 1;
                        }
                    } else {
                        return true;
                    }
                }

                // Seeking is not offered while loading. The first move shows the overlay seeded
                // from the seek bar; later moves shift it by distanceX over the bar width on the
                // 1000 scale, clamped at 0. With a 1000 px bar, dragging right 50 px (distanceX
                // -50) adds 50.
                if (controllType == 0
                        && currentStatus != STATUS.INITED
                        && currentStatus != STATUS.PREPARING) {

                    if (mTouchProgressView.getVisibility() != View.VISIBLE) {
                        mTouchProgressView.setVisibility(View.VISIBLE);
                        loopHandler.sendEmptyMessage(MSGCODE_HIDEPRO);
                        String durationStr = mVideoData.duration;

                        mTouchProgressView.setStatus(durationStr, (int) maxProgress);
                        mTouchProgressView.setProgress(distanceX > 0, mSeekBar.getProgress(), mSeekProgressText.getText().toString());
                    } else {
                        int seekP = (int) (mTouchProgressView.getProgress() - (distanceX * maxProgress) / mSeekBar.getWidth());

                        seekP = Math.max(seekP, 0);
                        double tmpP = seekP * 1.0f / maxProgress;
                        String textP = TimeUtils.transforSecond((int) (tmpP * mVideoView.getDuration()));

                        mTouchProgressView.setProgress(e2.getRawX() < e1.getRawX(), seekP, textP);
                    }
                } else if (controllType == 1) {
                    // Moving up gives a positive distanceY and raises the volume by distance over
                    // view height: 60 px on a 600 px view adds 0.1, and 0.5 of a maximum of 15
                    // sets level 7.
                    if (mVolumeProgressView.getVisibility() != View.VISIBLE) {
                        mVolumeProgressView.setVisibility(VISIBLE);
                        if (mAudioManager != null) {
                            int curV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mVolumeProgressView.setProgressPer(curV * 1F / maxVolume);
                        }
                    }

                    float per = mVolumeProgressView.getProgressPer();

                    per += distanceY * 1F / mVideoView.getHeight();
                    mVolumeProgressView.setProgressPer(per);

                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (per * maxVolume), 0);
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Works only in full screen once playback has been set up. On finger up a pending seek preview
     * is committed, for example 500 of 1000 on a 60,000 ms video seeks to 30,000 ms, and playback
     * resumes if it was stopped. In inline mode it returns false and the detector never sees the
     * touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isWholeScreen() && currentStatus != null) {
            try {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mTouchProgressView.getVisibility() == View.VISIBLE) {
                        int seekPosition = (int) (mTouchProgressView.getProgress() / maxProgress * getVideoDuration());
                        mVideoView.seekTo(seekPosition);
                        mSeekBar.setProgress(mTouchProgressView.getProgress());
                        mTouchProgressView.setVisibility(View.GONE);
                        if (!mVideoView.isPlaying()) {
                            resumePlay();
                        }
                    }
                    mVolumeProgressView.setVisibility(View.GONE);
                }
                return mDetector.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Passes the theme to the seek overlay and reads one progress drawable attribute from the
     * theme into both bars.
     */
    public void initTheme(int theme) {
        if (mTouchProgressView != null) {
            mTouchProgressView.initTheme(theme);
        }

        TypedArray a = getResources().obtainTypedArray(theme);
        if (a != null) {
            Drawable miniDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            Drawable progressDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            if (miniDrawable != null && progressDrawable != null) {
                if (mMiniSeekBar != null && mSeekBar != null) {
                    mMiniSeekBar.setProgressDrawable(miniDrawable);
                    mSeekBar.setProgressDrawable(progressDrawable);
                }
            }
            a.recycle();
        }
    }

    /**
     * Playback callbacks; onExit(true) comes after a rendered video completes, onExit(false) from
     * stop or when setVideoPlayData moves to another uri.
     */
    public interface VideoPlayListener {
        void onPlayStart();

        void onPause();

        void onContinue();

        void onExit(boolean finish);

        void onPlayProgressChange(int percent, int duration);
    }

    /**
     * Data for one video: duration is display text that getVideoDuration can parse or fill in, and
     * startPosition is a ms offset sought after start.
     */
    public static class VideoPlayData {
        public Uri uri;

        public ApullTemplateBase template;
        public String duration;
        public String title;
        public int startPosition = 0;
        public String id;
        public String wapUrl;
    }

    /**
     * Player states; currentStatus drives every control path, and the codes passed in are only
     * stored.
     */
    public enum STATUS {
        INITED(0), PREPARING(1), PREPARED(5), PLAYING(2), PAUSING(3), COMPLETED(4);

        private int code;

        private STATUS(int code) {
            this.code = code;
        }
    }
}
