/*
 * Embeds a VideoView-based player that either floats over a tracked item inside a scrolling
 * container, following it as the list scrolls, or fills the window in landscape. Playback runs as
 * a small state machine in currentStatus: MediaPlayer and SurfaceHolder callbacks post message
 * codes to loopHandler, and handleMsg advances progress, hides controls, confirms that frames are
 * showing and finishes playback. The entry points that start, resume or replay first check
 * connectivity and may show a non-WiFi dialog; the user's acceptance is kept in a static flag
 * shared by every instance. Orientation changes swap the containers between their saved portrait
 * layout params and match-parent. destory undoes the orientation lock, the receiver, the screen-on
 * flag and the view attachment, while reportAction and reportVideoFinishPlayLength send play,
 * pause, replay and finish events with the measured play length.
 */
package com.qihoo360.newssdk.video.widget;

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
import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FileUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import java.util.List;

/**
 * 横竖屏播放控件
 * <p>
 * 基本用法
 * <p>
 * 1. 通过 initWithTrackView(View, ViewGroup, boolean) 初始化播放控件位置
 * 2. 在播放时，通过 setVideoPlayData(VideoPlayData); doPlay() 开始播放
 * 3. 重写Activity#onBackPressed ，先判断 onBackPressed()
 */
public class ScreenVideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        WeakHandler.IWeakHandleMsg {

    /**
     * Codes for loopHandler messages; each value selects one branch in handleMsg, so any new code
     * needs a distinct value and a matching case there.
     */
    private final int MSGCODE_PROGRESS = 1;
    private final int MSGCODE_HIDEPRO = 2;
    private final int MSGCODE_SHOWPAUSE = 3;
    private final int MSGCODE_PREPARDONE = 4;
    private final int MSGCODE_COMPLETION = 5;
    private final int MSGCODE_PLAYINGOUT = 6;
    private final int MSGCODE_CHECK_ONINFOSTART = 7;
    private final int MSGCODE_AD_COUNTDOWN = 8;
    /**
     * Static, so once the user accepts mobile data in any player instance, later network checks in
     * every instance skip the dialog and play directly.
     */
    public static boolean hasTipNotWifi = false;//对网络的提示，会话级别，是否有做过
    ViewGroup mVideoContainer; // 用于播放视频的容器，主要做位置大小变化
    private ViewGroup mSideContainer; //作为全屏的容器，及竖屏时跟随滚动的容器
    VideoView mVideoView;//视频控件
    /**
     * Null until doPlay, setLoadingStatus or another transition first assigns it; pause treats
     * null as "nothing to pause".
     */
    STATUS currentStatus;

    private ImageView mPlayBtn;//播放按钮
    View mMirrorTrackView; //监控的View
    private View mProgressContainer; //进度条容器（进度条、暂停、时间、全屏按钮）
    private TextView mTitleV;//标题
    private ImageView mBackV;
    private FrameLayout mReplayContainer; //播放结束后，重新播放界面的容器
    ViewGroup mApullAdContainer; //视频暂停广告
    private View mReplayBtn;//重播按钮


    private SeekBar mSeekBar;//播放进度条
    private ProgressBar mMiniSeekBar;//收起状态进度条
    private TextView mSeekProgressText;//显示播放时间
    private TextView mSeekProgressDuration;//显示视频时长
    private ImageView mScreenBtn;//全屏按钮
    private View mLoadingView;//网络缓冲时显示
    ImageView mPagePauseThumbV;//跳转页面时暂停显示的缩略图
    /**
     * Driven by the playback callbacks (start, pause, resume, replay, end); its computePlayLength
     * value becomes the play_length sent in the finish report.
     */
    private VideoTimer mVideoTimer; //用于统计视频时长
    private  List<TemplateBase> resultTemplates; //广告结果
    /**
     * Set when initWithTrackView runs in landscape; onSizeChanged then re-runs the tracking setup,
     * and onScreenChange restores the saved portrait params only if they are taller than wide.
     */
    private boolean needRefreshOnPortrait = false; //是否需要在竖屏模式下属重新初始化;
    private ViewGroup mMirrorParentView; //定义监控

    private int videoDuration;//视频时长
    VideoPlayData mVideoData; //播放的数据
    private OnCompletionListener onCompletionListener; //播放完成监听
    private boolean isStoped; //是否已经被停止播放

    boolean isDestroyed; //判断对象是否已经失效
    private VideoReceiver videoReceiver;//用于网络变化监听
    private AudioManager mAudioManager; //音量大小管理
    private boolean pagePaused; //页面是否已暂停
    private STATUS pauseBeforeStatus; //页面退后台前的播放状态

    /**
     * Reset to -2 just before the orientation listener is enabled, so that the listener's first
     * callback stores the current angle as the baseline.
     */
    int startRotation; //开始播放时显示的重新方向
    private ViewTreeObserver remoteObserver; //滚动监听者
    private ViewTreeObserver.OnScrollChangedListener remoteChangeL; //视频对象位置变化
    /**
     * 是否正在拖动seek
     */
    private boolean isSeekbarTracking = false;
    /**
     * 视频结束后贴片广告显示时变为true
     */
    private boolean isVideoPatchAdShow = false;
    private String uniqueId; //传递的ID
    private WindowManager.LayoutParams mWindowAttr; //window的属性；
    private Rect mTrackRect; //定义监控View的位置
    private Point mTrackPoint; //定义监控View的坐标
    private Rect mSideRect; //跟随滚动容器的大小范围
    /**
     * Paired with currentSurfaceW, which holds "width,height" from surfaceChanged; it is copied
     * here once preparation finishes, letting onPrepared tell an unchanged surface from a resized
     * one.
     */
    private String lastSurfaceW = ""; //用于SureFace 重建时区分，是否已经加载过
    private Rect mRemoteRect; //当前视频对象的位置
    /**
     * -1 means no position recorded; otherwise it is the last position seen by setSeekProgress,
     * used to detect stalls, restore position after resume and pick the thumbnail frame.
     */
    int lastPlayPosition = -1; //上次记录的播放位置
    String currentSurfaceW = ""; //用于SureFace 重建时区分，是否已经加载过
    OrientationEventListener orientationL; //重力控制变向
    /**
     * -999 marks "not captured yet"; doPlay saves the activity's requested orientation the first
     * time it runs and destory restores it.
     */
    private int orginalOriType = -999; //初始化时，缓存的屏幕方向
    /**
     * Sent as the place argument of every report call.
     */
    private String playerPlace = "default";
    boolean autoOriEnable = true; //是否打开重力感应
    private boolean isSupportChangeFeture = false; //是否支持全屏播放功能
    private boolean isNeedReportTime = true; //是否需要统计时间
    private boolean isPortrait = true; //是否为竖屏模式
    private FrameLayout.LayoutParams origiLp; //竖屏模式下的大小
    /**
     * Holds the video container's size and its offset inside the side container in portrait;
     * onScreenChange puts it back when leaving full screen.
     */
    private FrameLayout.LayoutParams remoteLp; //竖屏模式下的大小

    private boolean isShowTitle = false; //是否显示标题
    private DialogPopupWindow netPopupWindow; //网络变化时提示窗口
    /**
     * Read by setPosition to decide whether a scrolled-out or mostly hidden video is paused or
     * stopped.
     */
    private boolean pauseOnSide = true; //视频滑出可视区域时是否暂停视频

    /**
     * Watches connectivity broadcasts; if playback is running when the network changes to
     * something other than WiFi and mobile data has not been accepted, it pauses and shows the
     * dialog, resuming only on confirm.
     */
    class VideoReceiver extends BroadcastReceiver {
        private VideoReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // A lost connection does nothing here; a stream that stalls is instead caught
                    // by the loading check in setSeekProgress and the MSGCODE_PLAYINGOUT timeout.
                    if (!NetUtil.isConnected(context)) {
                        //无网络
                    } else if (mVideoView.isPlaying()) {
                        if (!NetUtil.isWifiConnected(context) && !hasTipNotWifi) {
                            //在播放过程中切换到其它网络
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
                                    // Dismissing the dialog without confirming keeps playback
                                    // paused; after a confirm the flag is already true, so the
                                    // dismiss call does nothing.
                                    if (!hasTipNotWifi) {
                                        //取消设置时
                                        pause();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Playback states held in currentStatus. Normal flow: doPlay sets PREPARING, onPrepared sets
     * PREPARED, MSGCODE_PREPARDONE sets PLAYING, pause sets PAUSING and MSGCODE_COMPLETION sets
     * COMPLETED; INITED comes only from setLoadingStatus.
     */
    public enum STATUS {
        INITED(0),
        PREPARING(1),
        PREPARED(5),
        PLAYING(2),
        PAUSING(3),
        COMPLETED(4);
        private int code;

        STATUS(int code) {
            this.code = code;
        }
    }


    /**
     * One video to play: uri is required by doPlay, duration is display text that also serves as a
     * fallback length, startPosition is a one-time millisecond seek consumed by prepareVideo, and
     * template chooses which report call is used.
     */
    public static class VideoPlayData {
        public String id;
        public String duration;
        public String title;
        public String wapUrl;
        public Uri uri;
        public int startPosition = 0;
        public TemplateBase template;//播放信息提交单独的上报信息
    }


    public ScreenVideoPlayer(Context context) {
        super(context);
    }

    public ScreenVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child lookups in initView need the inflated children, so setup waits for inflation; in edit
     * mode it is skipped so the layout preview does not register a receiver or a sensor listener.
     */
    @Override
    protected void onFinishInflate() {
        if (isInEditMode()) {
            return;
        }
        initView();
        super.onFinishInflate();
    }

    /**
     * Detaching always tears the player down through destory, which releases the receiver and the
     * orientation listener; destory itself returns at once if it already ran.
     */
    @Override
    protected void onDetachedFromWindow() {
        destory();
        super.onDetachedFromWindow();
    }

    /**
     * Only needed when setup happened in landscape, where the tracked view's position was measured
     * in the wrong orientation and must be measured again after the size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (needRefreshOnPortrait) {
            //保持竖屏时光要重新初始化 mMirrorTrackView
            initWithTrackView(mMirrorTrackView, mMirrorParentView, true);
        }
    }

    // 初始化界面UI，用户控制控件
    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.vp_videov);
        mPlayBtn = (ImageView) findViewById(R.id.vp_playbtn);
        mProgressContainer = findViewById(R.id.vp_progresscontainer);
        mTitleV = (TextView) findViewById(R.id.vp_title);
        mBackV = (ImageView) findViewById(R.id.vp_closebtn);
        mBackV.setOnClickListener(this);
        mReplayContainer = (FrameLayout) findViewById(R.id.vp_replaycontainer);
        mApullAdContainer = (ViewGroup) findViewById(R.id.vp_apulladcontainer);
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
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.newssdk_ic_seekbarthumb));
        mSeekBar.setThumbOffset(0);
        //最大进度调整1000
        mSeekBar.setMax(1000);
        mMiniSeekBar.setMax(1000);
        mPlayBtn.setOnClickListener(this);
        loopHandler = new WeakHandler(this);
        registerReceiver();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts the volume overlay at the current music volume fraction, for example 7 of a
        // maximum 15 gives about 0.47.
        mVolumeProgressView.setProgressPer(1.0f * currentV / maxVolume);
        initGesture();
        isDestroyed = false;
        isStoped = false;
        initOrientationListener();
        mTrackPoint = new Point();
        mVideoTimer = new VideoTimer();
    }

    /**
     * The touch listener on the video container forwards events to onTouch, which feeds this
     * detector only in full screen.
     */
    private void initGesture() {
        findViewById(R.id.vp_videoContainer).setOnTouchListener(this);
        mDetector = new GestureDetector(getContext(), new TouchGestureL());
    }

    private void initOrientationListener() {
        // Compares each reading with the baseline startRotation; once the device has turned more
        // than 30 degrees from it, the listener disables itself and, if auto orientation is on,
        // returns the activity to full-sensor rotation.
        orientationL = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    if (startRotation == -2) {
                        startRotation = orientation;
                    }
                    int offset = Math.abs(startRotation - orientation);
                    // Handles wrap-around: baseline 350 and reading 10 give 340, folded to 20
                    // degrees, so that small turn does not count.
                    if (offset > 180) {
                        offset = 360 - offset;
                    }
                    if (offset > 30) {
                        this.disable();
                        if (autoOriEnable) {
                            Activity activity = getActivity(getContext());
                            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // Starts disabled; transVideoOragation enables it 1 s after a manual switch, with the
        // baseline reset.
        orientationL.disable();
    }

    /**
     * 设置屏幕方向自动切换
     *
     * @param enable 当为true时为自动开启
     */
    public void setAutoOrientationEnable(boolean enable) {
        this.autoOriEnable = enable;
    }

    /**
     * 设置播放完成监听
     *
     * @param onCompletionListener
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * 是否显示标题
     *
     * @param show 当为true时显示，默认为false;
     */
    public void setShowTitleEnable(boolean show) {
        isShowTitle = show;
        // Only hides the title; turning it on takes effect the next time doPlay, rePlay or
        // MSGCODE_SHOWPAUSE shows the controls.
        if (!isShowTitle && mTitleV != null) {
            mTitleV.setVisibility(GONE);
        }
    }

    /**
     * 视频滑出可视区域时是否暂停视频
     *
     * @param enable 当为true时暂停，默认为true;
     */
    public void setAutoPauseOnSide(boolean enable) {
        pauseOnSide = enable;
    }


    /**
     * 设置视频结束后，暂停时显示的控件（未设置时使用重播按钮代替）
     *
     * @param view 显示的控件
     */
    public void replaceReplayContainer(View view) {
        // Drops whatever the container held, including the default replay button; the new view is
        // shown when playback completes.
        mReplayContainer.removeAllViews();
        mReplayContainer.addView(view);
    }

    /**
     * Accepts a new item; when it points at a different uri, the previous video's play length is
     * reported first if a finish report is still armed, and the report flag is re-armed.
     */
    public void setVideoPlayData(VideoPlayData data) {
        if (data == null) {
            return;
        }
        try {
            if (mVideoData != null && mVideoData != data) {
                // A different instance with the same uri keeps isNeedReportTime as it was, so a
                // finish already reported is not sent again for the same video.
                if (!mVideoData.uri.equals(data.uri)) {
                    if (isNeedReportTime) {
                        reportVideoFinishPlayLength();
                    }
                    //切换视频时才重新计时上报
                    isNeedReportTime = true;
                }
            }
        } catch (Throwable th) {

        }
        mVideoData = data;
        // Cleared so getVideoDuration measures the new video instead of returning the old cached
        // length.
        videoDuration = 0;
        // The duration text comes straight from the data and is not replaced by the measured
        // length later.
        mSeekProgressDuration.setText("" + data.duration);
        mTitleV.setText(data.title);
    }

    /**
     * A null list is ignored and keeps earlier templates; showVideoPatchAd uses only the first
     * entry.
     */
    public void setApullAdData(List<TemplateBase> templates) {
        if (templates == null) return;
        resultTemplates = templates;
    }

    private VideoInfoData infoData;

    public void setTempleteInfoData(VideoInfoData infoData) {
        this.infoData = infoData;
    }

    public VideoPlayData getVideoData() {
        return mVideoData;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        // Maps a null id to an empty string.
        return uniqueId != null ? uniqueId : "";
    }

    /**
     * 检测唯一ID
     *
     * @param id 对比的ID
     * @return 当为true时与当前ID相同;
     */
    public boolean checkUniqueIdEqual(String id) {
        // Case-sensitive String comparison against the stored id as it is, without the null
        // mapping of getUniqueId.
        return uniqueId.equals(id);
    }

    /**
     * 设置播放位置，用于日志上报
     *
     * @param place 播放位置，系统默认为default
     */
    public void setPlayerPlace(String place) {
        playerPlace = place;
    }

    /**
     * 用于日志上报，设置点击的来源
     *
     * @param refer
     */
    public void setRefer(String refer) {
        // Stored raw; getReportRef turns it into a "&referer=" parameter for every report.
        this.referer = refer;
    }

    private String referer;

    public void setSupportChangeFeture(boolean isSupportChange) {
        // When true, switching screen also changes the activity window between full screen and
        // normal through Tools and a saved copy of the window attributes.
        isSupportChangeFeture = isSupportChange;
    }

    /**
     * Walks up from the view until it finds a ScrollView or AbsListView ancestor; returns null
     * when the view is null or no such ancestor exists, otherwise inflates a player that tracks
     * the view inside that container and positions it once.
     */
    public static ScreenVideoPlayer createAutoScroll(Context context, View view, boolean autoAddToWindow) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        boolean hasScrollContainer = false;
        while (parent != null) {
            if ((parent instanceof ScrollView) || (parent instanceof AbsListView)) {
                hasScrollContainer = true;
                break;
            } else {
                parent = parent.getParent();
            }
        }
        if (hasScrollContainer) {
            ScreenVideoPlayer player = (ScreenVideoPlayer) View.inflate(context, R.layout.newssdk_widget_videoplay, null);
            // parent is the scrolling ancestor the loop stopped on, and becomes the side container
            // bounds.
            player.initWithTrackView(view, (ViewGroup) parent, autoAddToWindow);
            player.refreshPosition();
            return player;
        } else {
            return null;
        }
    }

    /**
     * Sizes only the video container to the given rect, with no side rect and no scroll tracking;
     * zero width or height becomes match-parent.
     */
    public static ScreenVideoPlayer createSimple(Context context, @NonNull Rect rect) {
        ScreenVideoPlayer player = (ScreenVideoPlayer) View.inflate(context, R.layout.newssdk_widget_videoplay, null);
        player.initSize(rect, null, null);
        return player;
    }

    /**
     * True only when the view or one of its ancestors belongs to an Activity whose window has a
     * decor view.
     */
    public static boolean isSupportScreenPlay(View view) {
        Window window = getWindow(view);
        if (window != null) {
            return window.getDecorView() != null;
        }
        return false;
    }

    /**
     * Measures the tracked view and its scrolling parent in screen coordinates, sizes both
     * containers from them, listens for scrolls of the tracked view, optionally attaches the
     * player to the activity's decor view, and switches to full-screen layout if the screen is
     * already landscape.
     */
    public void initWithTrackView(View trackView, ViewGroup parent, boolean addToWindow) {
        mMirrorTrackView = trackView;
        mMirrorParentView = parent;
        if (this.mTrackRect == null) {
            this.mTrackRect = new Rect();
        }
        mMirrorTrackView.getGlobalVisibleRect(mTrackRect);
        Rect sideRect = new Rect();
        int titleHeight = DensityUtil.dip2px(getContext(), 42);
        int sh = DensityUtil.getScreenHeight(getContext());
        // The screen-sized default below the 42 dp title is overwritten by the parent's global
        // visible rect on the next line.
        sideRect.set(0, titleHeight, DensityUtil.getScreenWidth(getContext()), sh);
        parent.getGlobalVisibleRect(sideRect);
        Window window = getWindow(mMirrorTrackView);
        if (window != null) {
            ViewGroup decor = (ViewGroup) window.getDecorView();
            // Restores the full height of a partly clipped view; e.g. a 300 px view with 120 px
            // visible and clipped at the top gets top = bottom - 300, so the rect extends above
            // the side rect.
            if (mTrackRect.height() < mMirrorTrackView.getHeight()) {
                //跟踪控件高度未全展开
                if (mTrackRect.top < sideRect.top) {
                    // 未全展开，且顶部被遮挡
                    mTrackRect.top = mTrackRect.bottom - mMirrorTrackView.getHeight();
                } else {
                    // 未全展开，但不是顶部被遮挡
                    mTrackRect.bottom = mTrackRect.top + mMirrorTrackView.getHeight();
                }
            }
            Rect contentRect = new Rect();
            decor.getGlobalVisibleRect(contentRect);
            initSize(mTrackRect, sideRect, contentRect);
            // Removing first keeps repeated calls, such as the one from onSizeChanged, from
            // registering the same listener twice.
            mMirrorTrackView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

            mMirrorTrackView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            // The same observer and listener are stored so doPlay can reattach them and stop can
            // detach them.
            setPositionChangeL(mMirrorTrackView.getViewTreeObserver(), scrollListener);
            // 如果没有加入需要加入窗口。
            if (addToWindow) {
                try {
                    // Added to the decor only if the player has no parent, so a player already
                    // placed in a layout is not moved; add failures are ignored.
                    if (this.getParent() == null) {
                        decor.addView(this);
                    }
                } catch (Exception e) {
                }
            }
            // Started while landscape: the layout goes full size now, and needRefreshOnPortrait
            // makes onSizeChanged measure again after rotation.
            int ori = getOrientation();
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                needRefreshOnPortrait = true;
                onScreenChange(false);
            } else {
                needRefreshOnPortrait = false;
            }
        }
    }

    /**
     * Anchors the side container to the bottom of the decor with the side rect's size and places
     * the video container at the track rect inside it. Example: side (0,200,1080,1920), content
     * (0,0,1080,1920) and track (0,500,1080,1108) give margins 0 for the side container and a
     * 1080x608 video container with topMargin 300.
     */
    public void initSize(Rect rect, Rect sideRect, Rect contentRect) {
        if (rect == null) {
            return;
        }
        log("initSize");
        mSideRect = sideRect;
        mRemoteRect = new Rect(rect);
        int tw = -1;
        int th = -1;
        if (mSideRect != null) {
            // A zero dimension becomes -1, which is match-parent in layout params.
            tw = mSideRect.width() == 0 ? -1 : mSideRect.width();
            th = mSideRect.height() == 0 ? -1 : mSideRect.height();
        }
        origiLp = new FrameLayout.LayoutParams(tw, th);
        origiLp.gravity = Gravity.BOTTOM;
        if (contentRect != null && contentRect.height() > 0) {
            // Callers pass contentRect only together with a side rect, as initWithTrackView does;
            // createSimple passes neither.
            origiLp.bottomMargin = Math.max(0, contentRect.bottom - mSideRect.bottom);
            origiLp.leftMargin = Math.max(0, mSideRect.left - contentRect.left);
            origiLp.rightMargin = Math.max(0, contentRect.right - mSideRect.right);
        }
        mSideContainer.setLayoutParams(origiLp);


        tw = rect.width() == 0 ? -1 : rect.width();
        th = rect.height() == 0 ? -1 : rect.height();
        remoteLp = new FrameLayout.LayoutParams(tw, th);
        if (mSideRect != null) {
            remoteLp.leftMargin = rect.left - mSideRect.left;
            remoteLp.topMargin = rect.top - mSideRect.top;
            remoteLp.rightMargin = mSideRect.right - rect.right;
        }
        mVideoContainer.setLayoutParams(remoteLp);
    }

    public void setOnShareClick(OnClickListener clickL) {
        // The share button is optional in the layout; without it the listener is dropped.
        View shareBtn = findViewById(R.id.vp_reshare);
        if (shareBtn != null) {
            shareBtn.setOnClickListener(clickL);
        }
    }

    public void setPositionChangeL(ViewTreeObserver mRemoteObserver, ViewTreeObserver.OnScrollChangedListener changeL) {
        remoteObserver = mRemoteObserver;
        remoteChangeL = changeL;
    }

    /**
     * Each scroll of the tracked view's tree moves the video container to match the view's new
     * visible position.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            if (mVideoContainer == null || mMirrorTrackView == null) {
                return;
            }
            refreshPosition();
        }
    };

    /**
     * 根据监控View当前的可见区域刷新视频位置
     */
    public void refreshPosition() {
        if (mMirrorTrackView != null) {
            // getGlobalVisibleRect fills mTrackRect and mTrackPoint and returns whether any part
            // is visible, which setPosition uses to decide on pausing.
            setPosition(mMirrorTrackView.getGlobalVisibleRect(mTrackRect, mTrackPoint), mTrackRect, mTrackPoint);
        }
    }

    /**
     * 设置在界面发生变化时，修改位置；
     *
     * @param show 是否可视
     * @param rect 区域位置
     * @param p    显示坐标
     */
    public void setPosition(boolean show, Rect rect, Point p) {
        if (isWholeScreen() || mMirrorTrackView == null) {
            return;
        }
        // A (0,0) offset with a rect as tall as the container is taken to mean the view has
        // scrolled fully out; p.y is then pushed 100 px beyond the side rect edge it left by,
        // judged from the last known mRemoteRect.
        if (p.x == 0 && p.y == 0 && rect.height() == mVideoContainer.getHeight()) {
            //不可显示位置，由滚动触发
            if (mRemoteRect.top < mSideRect.top) {
                //当前视频在跟随滚动容器上部
                p.y = mSideRect.top - mRemoteRect.height() - 100;
            } else if (mRemoteRect.bottom > mSideRect.bottom) {
                //当前视频在跟随滚动容器下部
                p.y = mSideRect.bottom + 100;
            }
        }
        if (rect != null) {
            try {
                int h = rect.bottom - rect.top;
                int per = 3; //可见高度不超过3/5时暂停播放
                // Integer threshold of three fifths; a 600 px view gives 360, so 350 px visible
                // counts as small and triggers the pause.
                boolean isSmall = h <= mMirrorTrackView.getHeight() * per / 5;
                if (!show || isSmall) {
                    if (pauseOnSide) {
                        // A playing video is paused and keeps its position; one still preparing is
                        // stopped and its container hidden, so doPlay must run again to show it.
                        switch (currentStatus) {
                            case PLAYING:
                                pause();
                                log("setPosition status === pause");
                                break;
                            case PREPARING:
                            case PREPARED:
                                log("setPosition status === stop -> reset");
                                stop();
                                mVideoContainer.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The rect is rebuilt at the container's full size at p, so mRemoteRect covers the
            // whole container even while it is partly clipped.
            rect.left = p.x;
            rect.top = p.y;
            rect.right = rect.left + mVideoContainer.getWidth();
            rect.bottom = rect.top + mVideoContainer.getHeight();
            mRemoteRect.set(rect);
            int left = rect.left - mSideRect.left;
            int top = rect.top - mSideRect.top;
            // layout() moves the container right away; the margins are updated as well so the next
            // layout pass keeps this position instead of reverting it.
            mVideoContainer.layout(left, top, mVideoContainer.getWidth() + left, mVideoContainer.getHeight() + top);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoContainer.getLayoutParams();
            lp.leftMargin = left;
            lp.topMargin = top;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.vp_playbtn) {
                onStartBtnClick();
            } else if (v.getId() == R.id.vp_replay) {
                rePlayWithNetCheck();
            } else if (v.getId() == R.id.vp_switchscreen) {
                switchScreenPlaySize();
            } else if (v.getId() == R.id.vp_closebtn) {
                // The close button and the screen button both toggle between full screen and the
                // inline size.
                switchScreenPlaySize();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to lastPlayPosition when the VideoView reports 0, for example after stopPlayback;
     * returns -1 when no position was ever recorded.
     */
    public int getCurrentPosition() {
        int ret = 0;
        if (mVideoView != null) {
            ret = mVideoView.getCurrentPosition();
        }
        if (ret == 0) {
            ret = lastPlayPosition;
        }
        return ret;
    }

    /**
     * Called once frames are actually showing, either after the rendering-start info or when the
     * position poll sees progress; it removes the black background, the thumbnail overlay and the
     * loading view.
     */
    final void onVideoPlayStart() {
        log("-----> onVideoPlayStart");
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
        mPagePauseThumbV.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * 视频点击时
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
                loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            }
        } else {
            if (!isLoading()) {
                //点击触发开始播放
                playWithNetCheck();
            }
        }
    }

    /**
     * 点击播放按键时触发
     */
    public void onStartBtnClick() {
        if (currentStatus == STATUS.COMPLETED) {
            return;
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            pause();
        } else {
            if (isPause()) {
                resumePlayWithNetCheck();
                reportAction("continuevideo");
            } else {
                playWithNetCheck();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        log("-----> pause");
        // Only acts from a non-null state other than COMPLETED or PAUSING, so repeated calls
        // neither pause twice nor send "stopvideo" again.
        if (currentStatus != null && currentStatus != STATUS.COMPLETED && currentStatus != STATUS.PAUSING) {
            hideLoading();
            loopHandler.removeMessages(MSGCODE_HIDEPRO);
            loopHandler.removeMessages(MSGCODE_PROGRESS);
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
            // Controls are shown so the play icon is visible while paused; since the pending hide
            // was removed above, they stay visible until the next action.
            loopHandler.sendEmptyMessage(MSGCODE_SHOWPAUSE);
            mVideoView.pause();
            currentStatus = STATUS.PAUSING;
            if (mVideoData != null) {
                reportAction("stopvideo");
            }
            mVideoTimer.onVideoPause();
        }
    }

    /**
     * 是否处于暂停状态
     *
     * @return
     */
    public boolean isPause() {
        return currentStatus == STATUS.PAUSING;
    }

    /**
     * 是否处于播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        return currentStatus == STATUS.PLAYING;
    }

    /**
     * 是否播放完成
     *
     * @return
     */
    public boolean isCompleteed() {
        return currentStatus == STATUS.COMPLETED;
    }

    /**
     * 带有网络检查的播放器恢复方式
     */
    public void resumePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            String errorMsg = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext())) {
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
                            //取消设置时
                            pause();
                        }
                    }
                });
            } else {
                if (currentStatus == STATUS.COMPLETED) {
                    rePlay();
                } else {
                    resumePlay();
                }
            }
        } else {
            if (currentStatus == STATUS.COMPLETED) {
                rePlay();
            } else {
                resumePlay();
            }
        }
    }

    /**
     * 继续播放
     */
    public void resumePlay() {
        log("-----> resumePlay");
        if (!NetUtil.isConnected(getContext())) {
            String errorMsg = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } else {
            Object tag = mLoadingView.getTag();
            if (tag != null) {
                if ("hasTip".equals(tag)) {
                    mLoadingView.setTag("knowTip");
                }
            }
            currentStatus = STATUS.PLAYING;
            mVideoView.start();
            // Seeks back only when the VideoView has lost its position, for example after the
            // surface was recreated, and a position was recorded before.
            if (lastPlayPosition > 0) {
                if (mVideoView.getCurrentPosition() == 0) {
                    mVideoView.seekTo(lastPlayPosition);
                }
            }
            hideViewByAni(mPlayBtn);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            // Restarts the 500 ms progress loop that pause removed.
            setSeekProgress();
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
            mVideoTimer.onVideoResume();
        }
    }

    private int maxVolume;

    /**
     * 带有网络检查的开始播放
     */
    public void playWithNetCheck() {
        reportClick();
        if (!NetUtil.isConnected(getContext())) {
            String errorMsg = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext())) {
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
            } else {
                doPlay();
            }
        } else {
            doPlay();
        }
    }

    /**
     * 设置加载状态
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
     * 开始播放流程
     */
    public void doPlay() {
        if (mVideoData == null || mVideoData.uri == null) {
            return;
        }
        isDestroyed = false;
        isStoped = false;
        mVideoContainer.setVisibility(View.VISIBLE);
        currentStatus = STATUS.PREPARING;
        mProgressContainer.setVisibility(View.VISIBLE);
        if (this.isShowTitle) {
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
        // Removing before adding keeps repeated plays from registering the surface callback more
        // than once.
        mVideoView.getHolder().removeCallback(videoCallBack);
        mVideoView.getHolder().addCallback(videoCallBack);
        loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
        // Reattaches the scroll listener that stop removed, so the container follows the tracked
        // view again.
        if (remoteObserver != null && remoteChangeL != null) {
            remoteObserver.removeOnScrollChangedListener(remoteChangeL);
            remoteObserver.addOnScrollChangedListener(remoteChangeL);
        }
        showLoading();
        if (mVideoData.uri != null) {
            prepareVideo(mVideoData);
        }
        Activity activity = getActivity(getContext());
        if (activity != null && autoOriEnable) {
            // Captured only once per instance, so destory restores the orientation the activity
            // had before the first play.
            if (orginalOriType == -999) {
                orginalOriType = activity.getRequestedOrientation();
            }
            if (orginalOriType != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
        reportAction("playvideo");
        if (activity != null) {
            // Keeps the screen on during playback; destory clears the flag.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 准备视频流
     *
     * @param data
     */
    public void prepareVideo(VideoPlayData data) {
        if (data.uri != null) {
            try {
                mVideoView.setVideoURI(data.uri);
                mVideoView.start();
                if (data.startPosition > 0) {
                    mVideoView.seekTo(data.startPosition);
                    data.startPosition = 0;
                }
                currentStatus = STATUS.PREPARING;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 带有网络检查的重新播放
     */
    public void rePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            String errorMsg = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext())) {
            if (!hasTipNotWifi) {
                tipNotWIFIAction(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rePlay();
                        hasTipNotWifi = true;
                    }
                }, null, null);
            } else {
                rePlay();
            }
        } else {
            rePlay();
        }
    }

    /**
     * 重新开始播放
     */
    public void rePlay() {
        try {
            // Re-arms the finish report so this run can send it again near its end.
            isNeedReportTime = true;
            mProgressContainer.setVisibility(View.VISIBLE);
            if (this.isShowTitle) {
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
            loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
            mVideoView.start();
            mVideoView.seekTo(0);
            lastPlayPosition = -1;
            setSeekProgress();
            currentStatus = STATUS.PLAYING;
            if (mVideoData != null) {
                reportAction("replayvideo");
            }
            reportVideoFinishPlayLength();
            mVideoTimer.onVideoReplay();
        } catch (Exception e) {
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            if (isStoped) {
                return;
            }
            reportVideoFinishPlayLength();
            mVideoView.stopPlayback();
            if (remoteObserver != null && remoteChangeL != null) {
                remoteObserver.removeOnScrollChangedListener(remoteChangeL);
            }
            loopHandler.removeCallbacksAndMessages(null);
            isStoped = true;
        } catch (Exception e) {
        }
    }

    /**
     * 重置播放按钮与加载状态
     */
    public void reset() {
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
        mPlayBtn.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置播进度显示位置
     */
    public void setSeekProgress() {
        int progress = computeCurrentProgress();
        if (!isSeekbarTracking) {
            mSeekBar.setProgress(progress);
            mMiniSeekBar.setProgress(progress);
        }
        int position = mVideoView.getCurrentPosition();
        mSeekProgressText.setText(TimeUtils.transforSecond(position));
        // Buffer percent scaled to thousandths, for example 40 percent gives 400.
        int secondProgress = (int) (maxProgress * mVideoView.getBufferPercentage() / 100f);
        mSeekBar.setSecondaryProgress(secondProgress);
        mMiniSeekBar.setSecondaryProgress(secondProgress);
        if (progress <= maxProgress) {
            loopHandler.removeMessages(MSGCODE_PROGRESS);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PROGRESS, 500);
        }
        // Example: duration 180000 ms at position 177500 leaves 2500 ms, within 3000, so
        // "finishvideo" is sent; reportVideofinish then clears the flag so it goes out only once.
        if (isNeedReportTime
                && getVideoDuration() - position <= 3 * 1000) {
            reportVideofinish();
        }
        // While paused the position does not move, so stall detection is skipped to avoid showing
        // the spinner.
        if (currentStatus == STATUS.PAUSING) {
            return;
        }
        // An unchanged position while PLAYING means buffering, so the spinner shows; once the
        // position moves and a position exists, it hides.
        if (lastPlayPosition == mVideoView.getCurrentPosition()
                && currentStatus == STATUS.PLAYING) {
            showLoading();
        } else if (mLoadingView.getVisibility() == View.VISIBLE
                && lastPlayPosition > 0) {
            hideLoading();
        }
        lastPlayPosition = mVideoView.getCurrentPosition();
    }

    /**
     * Shows the spinner and arms MSGCODE_PLAYINGOUT, which pauses playback if loading lasts too
     * long: 6000 ms, or 12000 ms when the connection type is 1. No timer is armed once the tag
     * reads "knowTip".
     */
    private void showLoading() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
            loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
            Object tag = mLoadingView.getTag();
            if (tag != null) {
                if ("knowTip".equals(tag)) {
                    return;
                }
            }
            int duration = 6000;
            int type = NetUtil.getConnectionType(getContext());
            switch (type) {
                case 1:
                    duration = 12000;
                    break;
                default:
                    break;
            }
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PLAYINGOUT, duration);
        }
    }

    /**
     * Always cancels the pending loading timeout, even when the spinner was already hidden.
     */
    public void hideLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
    }

    /**
     * 预览触控显示
     */
    private VideoSeekProgressView mTouchProgressView;
    private ValumeProgressView mVolumeProgressView;

    /**
     * 当前播放进度（按1000计）
     *
     * @return
     */
    private int computeCurrentProgress() {
        double position = mVideoView.getCurrentPosition() * 1000.0f;
        double duration = getVideoDuration();
        return (int) (position * 1.0 / duration);
    }

    WeakHandler loopHandler;
    /**
     * Float so that progress divided by it stays fractional.
     */
    private final float maxProgress = 1000f;
    /**
     * Milliseconds before shown controls hide themselves.
     */
    private final int hideDuration = 3000;

    /**
     * Runs posted work on the handler's thread; any exception thrown by a case is swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                case MSGCODE_PROGRESS: {
                    setSeekProgress();
                    break;
                }
                case MSGCODE_HIDEPRO: {
                    //收起progress;
                    hideViewByAni(mProgressContainer);
                    hideViewByAni(mPlayBtn);
                    if (mTitleV.getVisibility() == View.VISIBLE) {
                        hideViewByAni(mTitleV);
                    }
                    mBackV.setVisibility(View.GONE);
                    mMiniSeekBar.setVisibility(View.VISIBLE);
                    break;
                }
                case MSGCODE_SHOWPAUSE: {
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
                }
                case MSGCODE_PREPARDONE: {
                    log("handlemsg MSGCODE_PREPARDONE");
                    // Marks the current surface size as handled so a later onPrepared on the same
                    // surface posts this message without delay.
                    lastSurfaceW = currentSurfaceW;
                    lastPlayPosition = -1;
                    setSeekProgress();
                    currentStatus = STATUS.PLAYING;
                    // Starts a poll that confirms frames are moving: first check after 400 ms,
                    // then every 200 ms until the position is above 0.
                    loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 400);
                    break;
                }
                case MSGCODE_COMPLETION: {
                    currentStatus = STATUS.COMPLETED;
                    // Drops every pending message, including the progress loop and loading
                    // timeout, before switching to the replay screen.
                    loopHandler.removeCallbacksAndMessages(null);
                    showViewByAni(mReplayContainer);
                    mProgressContainer.setVisibility(View.GONE);
                    mTouchProgressView.setVisibility(View.GONE);
                    mVolumeProgressView.setVisibility(View.GONE);
                    mTitleV.setVisibility(View.GONE);
                    mBackV.setVisibility(View.GONE);
                    mMiniSeekBar.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    // Pins both bars at the end, since the last tick may have stopped short of
                    // 1000.
                    mSeekBar.setProgress((int) maxProgress);
                    mMiniSeekBar.setProgress((int) maxProgress);
                    // Completion always leaves full screen.
                    if (isWholeScreen()) {
                        switchScreenPlaySize();
                    }
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion();
                    }
                    mVideoTimer.onVideoEnd();
                    reportVideoFinishPlayLength();
                    // Runs after the timer and report so the ad is shown on the completed screen.
                    showVideoPatchAd();
                    break;
                }
                case MSGCODE_AD_COUNTDOWN: {
                    break;
                }
                case MSGCODE_PLAYINGOUT: {
                    //在一段时间后，开始播放，视频一直处于LOADING状态
                    pause();
                    String errorMsg = getResources().getString(R.string.video_error_timeout);
                    // Marks that the timeout fired; resumePlay changes it to "knowTip", which
                    // stops further loading timeouts.
                    mLoadingView.setTag("hasTip");
                    break;
                }
                case MSGCODE_CHECK_ONINFOSTART: {
                    //播放位置已前进时视为开始播放，否则200ms后再次检查
                    if (mVideoView.getCurrentPosition() > 0) {
                        onVideoPlayStart();
                        loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                    } else {
                        loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                        loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 200);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable th) {

        }
    }

    /**
     * Called from the completion message after the replay screen is set up and before the play
     * length is reported.
     */
    public static interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * 提示切换到非WiFi网络时的提示
     *
     * @param confirmL
     * @param cancelL
     * @param dismissL
     */
    private void tipNotWIFIAction(OnClickListener confirmL, OnClickListener cancelL, PopupWindow.OnDismissListener dismissL) {
        if (mVideoData == null) {
            return;
        }
        if (netPopupWindow == null) {
            String content = getResources().getString(R.string.video_wifinet_tip);
            // The popup tag includes the current video's duration text at creation time; later
            // calls reuse the same popup.
            String tag = "APULL_ACTION_DIALOG_NET:" + mVideoData.duration;
            netPopupWindow = new DialogPopupWindow(getContext(), null, content, tag);
            String okStr = getResources().getString(R.string.video_btn_ok);
            String cancelStr = getResources().getString(R.string.video_btn_cancel);
            netPopupWindow.setPopupBtnText(okStr, cancelStr);
            netPopupWindow.setPopupTitleVisibility(GONE);
        }
        netPopupWindow.setPopupCertainClickL(confirmL);
        netPopupWindow.setPopupCancelClickL(cancelL);
        netPopupWindow.setOnDismissListener(dismissL);
        try {
            netPopupWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
        } catch (Throwable th) {

        }
    }

    /**
     * 隐藏View
     *
     * @param v 需要隐藏的view
     */
    final void hideViewByAni(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(300L);
            alphaAnimation.setFillAfter(false);
            v.startAnimation(alphaAnimation);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 显示View
     *
     * @param v 需要显示的view
     */
    private void showViewByAni(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(300L);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a post-roll ad at most once per instance, built from the first template only, and only
     * for an apull proxy whose materials are already downloaded; the ad's buttons can toggle
     * screen size, replay with the network check or close the ad.
     */
    private void showVideoPatchAd() {
        if (isVideoPatchAdShow || resultTemplates == null) {
            return;
        }
        mApullAdContainer.removeAllViews();
        TemplateBase base = resultTemplates.get(0);
        if (base instanceof TemplateApullProxy) {
            ApullTemplateBase apull = ((TemplateApullProxy) base).getApullTemplate();
            if (!FileUtil.isMaterialsDownloaded(getContext(), apull)) {
                return;
            }
            ContainerBase containerBase = ContainerFactory.build(getContext(), base, new AdOperationListener() {
                @Override
                public void onSwitchScreen() {
                    switchScreenPlaySize();
                }

                @Override
                public void onReplay() {
                    rePlayWithNetCheck();
                }

                @Override
                public void onAdClose() {
                    hideViewByAni(mApullAdContainer);
                    mApullAdContainer.removeAllViews();
                }
            });
            if (containerBase != null) {
                mApullAdContainer.addView(containerBase);
                showViewByAni(mApullAdContainer);
                isVideoPatchAdShow = true;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loopHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String errorMsg = getResources().getString(R.string.video_error_notsupport);
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    reset();
                    loopHandler.removeCallbacksAndMessages(null);
                    mVideoView.setBackgroundColor(Color.BLACK);
                } catch (Exception e) {
                }
            }
        });
        return true;
    }

    private MediaPlayer mediaPlayer;//视频播放的句柄

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer = mp;
        if (mp == null) {
            return;
        }
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                log("onInfo what ==" + what);
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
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

        if (currentStatus == STATUS.PAUSING || currentStatus == STATUS.COMPLETED) {
            return;
        }
        log("onPrepared currentStatus ==" + currentStatus);
        currentStatus = STATUS.PREPARED;
        //避免SurfaceView创建会出现重复调用的问题
        loopHandler.removeMessages(MSGCODE_PREPARDONE);
        // With an unchanged surface size the prepare-done step runs at once; with a new size it
        // waits 400 ms, though surfaceChanged can send it sooner.
        if (currentSurfaceW.equals(lastSurfaceW)) {
            loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
        } else {
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PREPARDONE, 400);
        }
        mVideoTimer.onVideoStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        loopHandler.removeMessages(MSGCODE_COMPLETION);
        loopHandler.sendEmptyMessage(MSGCODE_COMPLETION);
        log("onCompletion");
    }

    /**
     * 对象销毁要执行的动作
     */
    public void destory() {
        try {
            if (isDestroyed) {
                return;
            }
            isDestroyed = true;
            // Leaving full screen first lets the orientation restore below start from the inline
            // layout.
            if (isWholeScreen()) {
                //恢复原来的方向
                transVideoOragation();
            }
            Activity mActivity = getActivity(getContext());
            if (orginalOriType != -999 && mActivity != null) {
                if (mActivity.getRequestedOrientation() != orginalOriType) {
                    mActivity.setRequestedOrientation(orginalOriType);
                }
            }
            if (infoData != null) {
                // Hands the last position to the template data so a later player can continue from
                // it.
                infoData.playPosition = lastPlayPosition;
            }
            log("destory");
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
            } catch (Throwable th) {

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
            // Removal waits 400 ms, after the container has already been hidden.
            postDelayed(new Runnable() {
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
            // Clears the shared static player reference only when it points at this instance.
            if (ContainerNews9.VIDEOPLAYER == this) {
                ContainerNews9.VIDEOPLAYER = null;
            }
            if (mActivity != null) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the screen mode and returns true when leaving full screen. If the configuration
     * already matches the target, only the layout changes; otherwise the activity orientation is
     * requested and onConfigurationChanged does the relayout. After 1 s the sensor listener is
     * re-armed with a fresh baseline.
     */
    private boolean transVideoOragation() {
        Activity activity = getActivity(getContext());
        if (isWholeScreen()) {
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                onScreenChange(true);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRotation = -2;
                    if (autoOriEnable && !isDestroyed) {
                        orientationL.enable();
                    }
                }
            }, 1000);
            return true;
        } else {
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                onScreenChange(false);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            postDelayed(new Runnable() {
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
    }

    /**
     * Get the Activity by the context
     *
     * @param cxt
     * @return
     */
    final Activity getActivity(Context cxt) {
        if (cxt instanceof Activity) {
            return (Activity) cxt;
        }
        View view = mMirrorParentView;
        if (view == null) {
            view = mMirrorTrackView;
        }
        if (view == null) {
            view = this;
        }
        while (view != null) {
            ViewParent firstParent = view.getParent();
            if (firstParent != null && (firstParent instanceof View)) {
                view = (View) firstParent;
                Context context = view.getContext();
                if (context != null && (context instanceof Activity)) {
                    return (Activity) context;
                }
            } else {
                view = null;
            }
        }
        return null;
    }

    /**
     * Simply the inverse of isPortrait, which only onScreenChange assigns.
     */
    public boolean isWholeScreen() {
        return isPortrait ? false : true
                ;
    }

    /**
     * Returns 0 without a configuration, which matches neither orientation constant.
     */
    private int getOrientation() {
        Configuration config = getResources().getConfiguration();
        if (config != null) {
            return config.orientation;
        }
        return 0;
    }

    /**
     * 切换播放状态（横竖屏切换）
     */
    public void switchScreenPlaySize() {
        transVideoOragation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig == null) {
            return;
        }
        try {
            // Any orientation other than portrait is treated as landscape and switches to full
            // screen.
            onScreenChange(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
    }

    /**
     * 系统拦截BackKey时调用，用于全屏时变化为窗口状态
     */
    public boolean onBackPressed() {
        if (isWholeScreen()) {
            switchScreenPlaySize();
            return true;
        }
        return false;
    }

    /**
     * 对应页面onPause，用于退后台时暂停视频播放
     */
    public void onPagePause() {
        try {
            pauseBeforeStatus = currentStatus;
            pause();
            pagePaused = true;
        } catch (Exception e) {
        }
    }

    /**
     * 对应页面onResume，用于恢复视频播放,不恢复时显示当前帧的图片
     */
    public void onPageResume() {
        try {
            if (pagePaused) {
                pagePaused = false;
                if (pauseBeforeStatus == STATUS.PLAYING) {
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
        } catch (Exception e) {
        }
    }

    /**
     * Portrait restores the saved layout params and window attributes (or cancels full screen when
     * none were saved) and hides the gesture overlays. Landscape makes both containers fill the
     * player, snapshots the window attributes and sets the window full screen.
     */
    private void onScreenChange(boolean isPortrait) {
        log("-----> onScreenChange:isPortrait " + isPortrait);
        try {
            if (isPortrait) {
                this.isPortrait = true;
                if (needRefreshOnPortrait) {
                    // After a landscape start, the saved params are reused only when taller than
                    // wide; otherwise they were measured in landscape and the refresh in
                    // onSizeChanged supplies new ones.
                    if (origiLp != null && origiLp.width < origiLp.height) {
                        mSideContainer.setLayoutParams(origiLp);
                        mVideoContainer.setLayoutParams(remoteLp);
                    }
                } else {
                    mSideContainer.setLayoutParams(origiLp);
                    mVideoContainer.setLayoutParams(remoteLp);
                }
                mScreenBtn.setSelected(false);
                if (isSupportChangeFeture) {
                    Activity activity = getActivity(getContext());
                    if (mWindowAttr != null) {
                        activity.getWindow().setAttributes(mWindowAttr);
                    } else {
                        Tools.cancelFullScreen(activity);
                    }
                }
                mTouchProgressView.setVisibility(GONE);
                mVolumeProgressView.setVisibility(GONE);
                mBackV.setVisibility(GONE);
            } else {
                this.isPortrait = false;
                mSideContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mVideoContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mScreenBtn.setSelected(true);
                mTitleV.setVisibility(View.GONE);
                mBackV.setVisibility(View.GONE);
                if (isSupportChangeFeture) {
                    Activity activity = getActivity(getContext());
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    if (attributes != null) {
                        // A copy, so changes made while in full screen do not alter the attributes
                        // restored later.
                        mWindowAttr = new WindowManager.LayoutParams();
                        mWindowAttr.copyFrom(attributes);
                    }
                    Tools.setFullScreen(activity);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 注册网络变化监听
     */
    private void registerReceiver() {
        if (videoReceiver == null) {
            try {
                videoReceiver = new VideoReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getContext().registerReceiver(videoReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    final void log(String msg) {
        Logger.d("VideoPlayActivity", msg);
    }

    /**
     * 上报视频结束，引导下一个播放视频
     */
    private void reportVideofinish() {
        if (!isNeedReportTime) {
            return;
        }
        isNeedReportTime = false;
        if (mVideoData != null) {
            reportAction("finishvideo");
        }
    }


    /**
     * 上送播放时长
     */
    private void reportVideoFinishPlayLength() {
        if (mVideoData == null || mVideoData.template == null) {
            return;
        }
        int len = (int) mVideoTimer.computePlayLength();
        if (mVideoData.template instanceof TemplateNews) {
            String extraParams = getReportRef() + "&play_length=" + len;
            ReportManager.reportNewsClickDetail(getContext(), (TemplateNews) (mVideoData.template), "finishvideo", playerPlace,
                    SdkConst.getNewsCommonClickReportUrl(), extraParams);
        } else if (mVideoData.template != null && !TextUtils.isEmpty(mVideoData.wapUrl)) {
            String extraParams = getReportRef() + "&play_length=" + len;
            ReportManager.reportNewsNormalClickByTem(getContext(), mVideoData.template, "finishvideo", playerPlace,
                    mVideoData.wapUrl, extraParams);
        }
    }


    private GestureDetector mDetector;

    /**
     * Handles gestures only in full screen; inline, it returns false so touches pass through. On
     * release, a visible seek preview is applied: progress 500 of a 120000 ms video seeks to 60000
     * ms, and a paused video resumes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isWholeScreen()) {
            try {
                //横屏时才需要处理
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        if (mTouchProgressView.getVisibility() == View.VISIBLE) {
                            int position = (int) (mTouchProgressView.getProgress() / maxProgress * getVideoDuration());
                            mVideoView.seekTo(position);
                            mSeekBar.setProgress(mTouchProgressView.getProgress());
                            mTouchProgressView.setVisibility(GONE);
                            if (!mVideoView.isPlaying()) {
                                resumePlay();
                            }
                        }
                        mVolumeProgressView.setVisibility(GONE);
                        break;
                    default:
                        break;
                }

                // Every event, including the release handled above, still goes to the detector.
                return mDetector.onTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Classifies each drag once: -1 while undecided, 0 for horizontal seek, 1 for vertical volume,
     * and it resets on every down event.
     */
    private class TouchGestureL implements GestureDetector.OnGestureListener {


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
                if (controllType == -1) {
                    // Movement within the touch slop on both axes leaves the gesture undecided.
                    if (Math.abs(distanceX) < ViewConfiguration.getTouchSlop()
                            && Math.abs(distanceY) < ViewConfiguration.getTouchSlop()) {
                        return true;
                    }
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        controllType = 0;
                    } else {
                        controllType = 1;
                    }
                }
                if (controllType == 0) {
                    // No seeking before preparation finishes.
                    if (currentStatus == STATUS.INITED || currentStatus == STATUS.PREPARING) {
                        return true;
                    }
                    if (mTouchProgressView.getVisibility() != View.VISIBLE) {
                        mTouchProgressView.setVisibility(View.VISIBLE);
                        // The first horizontal move opens the preview at the current bar progress
                        // and hides the controls.
                        loopHandler.sendEmptyMessage(MSGCODE_HIDEPRO);
                        String duration = mVideoData.duration;
                        int maxProgress = 1000;
                        mTouchProgressView.setStatus(duration, maxProgress);
                        mTouchProgressView.setProgress(distanceX > 0 ? true : false, mSeekBar.getProgress(),
                                mSeekProgressText.getText().toString());
                    } else {
                        // distanceX is the previous x minus the current x, so dragging right gives
                        // a negative value and raises progress; one full seek-bar width equals
                        // 1000. With an 800 px bar, distanceX -8 adds 10.
                        int seekProgress = (int) (mTouchProgressView.getProgress() - 1000 * distanceX / mSeekBar.getWidth());
                        seekProgress = Math.max(seekProgress, 0);
                        String time = TimeUtils.transforSecond((int) (mVideoView.getDuration() * 1.0f * (float) seekProgress / 1000));
                        mTouchProgressView.setProgress(e2.getRawX() < e1.getRawX() ? true : false, seekProgress, time);
                    }
                } else {
                    //音量控制的处理
                    if (mVolumeProgressView.getVisibility() != View.VISIBLE) {
                        mVolumeProgressView.setVisibility(View.VISIBLE);
                        int currentV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mVolumeProgressView.setProgressPer(1.0f * currentV / maxVolume);
                    }
                    // distanceY is positive when dragging up, raising volume; the video's full
                    // height spans the whole range. Example: 0.5 + 60/600 = 0.6, which at maximum
                    // 15 sets volume 9.
                    float per = mVolumeProgressView.getProgressPer() + 1.0f * distanceY / mVideoView.getHeight();
                    mVolumeProgressView.setProgressPer(per);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (per * maxVolume), 0);
                }
            } catch (Exception e) {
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
     * Only drags by the user seek; e.g. progress 250 of a 200000 ms video seeks to 50000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int duration = getVideoDuration();
            int position = (int) (progress / maxProgress * duration);
            mVideoView.seekTo(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, setSeekProgress stops moving the bars so the thumb stays under the
        // finger.
        isSeekbarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekbarTracking = false;
    }


    /**
     * Cached once positive. It takes the VideoView duration when available and otherwise parses
     * the data's duration text, scaled by 1000; it stays 0 if both fail.
     */
    private int getVideoDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        }
        videoDuration = mVideoView.getDuration();
        if (videoDuration > 0) {
            return videoDuration;
        }
        try {
            videoDuration = TimeUtils.transforTime(mVideoData.duration) * 1000;
        } catch (Exception e) {
        }
        return videoDuration;
    }


    /**
     * 获取View所在Activity的Window
     *
     * @param v
     * @return
     */
    public static Window getWindow(View v) {
        Context context = v.getContext();
        if (context != null && (context instanceof Activity)) {
            return ((Activity) context).getWindow();
        }
        while (v != null) {
            ViewParent firstParent = v.getParent();
            if (firstParent != null && (firstParent instanceof View)) {
                v = (View) firstParent;
                Context tempContext = v.getContext();
                if (tempContext != null && (tempContext instanceof Activity)) {
                    return ((Activity) tempContext).getWindow();
                }
            } else {
                v = null;
            }
        }
        return null;
    }

    /**
     * Called at the start of playWithNetCheck; as a public non-final method it can be overridden.
     */
    public void reportClick() {

    }

    Bitmap mLastthumb;
    /**
     * Manages the thumbnail shown across surface loss: destruction grabs a frame at the last
     * position on a background thread, creation shows that frame or a placeholder until frames
     * move again, and a size change finishes a pending prepare.
     */
    private SurfaceHolder.Callback videoCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            log("-----> surfaceDestroyed");
            try {
                if (mLastthumb != null) {
                    mPagePauseThumbV.setImageBitmap(null);
                    mLastthumb.recycle();
                    log("-----> mLastthumb = null 1");
                    mLastthumb = null;
                }
                if (!isDestroyed && mVideoData != null && mVideoData.uri != null) {
                    if (lastPlayPosition > 0) {
                        // Captured as finals so the thread uses the values from the moment the
                        // surface was destroyed.
                        final Uri thumbUri = mVideoData.uri;
                        final int thumbPosition = lastPlayPosition;
                        //视频Surface销毁时，才创建缩略图
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                log("-----> createVideoThumbnail");
                                final Bitmap thumb = BitmapUtil.createVideoThumbnail(thumbUri.toString(), thumbPosition * 1000);
                                if (thumb == null) {
                                    return;
                                }
                                loopHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Keeps only the first thumbnail; it is recycled when the
                                        // player is already destroyed or another one was stored
                                        // meanwhile.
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
                }
            } catch (Throwable th) {
                Log.e("ScreenVideoPlayer", "" + th);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            log("-----> surfaceCreated");
            if (mLastthumb == null) {
                log("-----> mLastthumb == null");
            }
            if (mLastthumb != null && mLastthumb.isRecycled()) {
                log("-----> mLastthumb.isRecycled()");
            }
            // The overlay stays until onVideoPlayStart hides it, covering the surface while it
            // starts.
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
            // Recorded so onPrepared and the prepare-done step can compare surface sizes.
            currentSurfaceW = width + "," + height;
            // If the player is already prepared, the prepare-done step runs now instead of waiting
            // out onPrepared's delay.
            if (currentStatus == STATUS.PREPARED) {
                loopHandler.removeMessages(MSGCODE_PREPARDONE);
                loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
            } else {
                log("-----> currentSurfaceW:" + currentSurfaceW);
            }
        }
    };

    /**
     * 上送点击日志
     *
     * @param point
     */
    private void reportAction(String point) {
        if (mVideoData == null || mVideoData.template == null) {
            return;
        }
        if (mVideoData.template instanceof TemplateNews) {
            ReportManager.reportNewsClickDetail(getContext(), (TemplateNews) (mVideoData.template), point, playerPlace,
                    SdkConst.getNewsCommonClickReportUrl(), getReportRef());
        } else if (mVideoData.template != null && !TextUtils.isEmpty(mVideoData.wapUrl)) {
            ReportManager.reportNewsNormalClickByTem(getContext(), mVideoData.template, point, playerPlace, mVideoData.wapUrl, getReportRef());
        }
    }

    /**
     * Empty when no referer is set, so the report parameters carry no referer field.
     */
    private String getReportRef() {
        if (referer == null) {
            return "";
        } else {
            return "&referer=" + referer;
        }
    }

    /**
     * 初始化主题
     *
     * @param theme
     */
    public void initTheme(int theme) {
        if (mTouchProgressView != null) {
            mTouchProgressView.initTheme(theme);
        }
        TypedArray arr = getResources().obtainTypedArray(theme);
        if (arr != null) {
            Drawable miniD = arr.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            Drawable d = arr.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            if (miniD != null && d != null) {
                if (mMiniSeekBar != null && mSeekBar != null) {
                    mMiniSeekBar.setProgressDrawable(miniD);
                    mSeekBar.setProgressDrawable(d);
                }
            }
            arr.recycle();
        }
    }
}
