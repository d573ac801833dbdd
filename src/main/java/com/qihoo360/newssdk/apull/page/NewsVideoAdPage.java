/*
 * Shows a video ad detail page: the template passed in the launch intent becomes a VideoAdInfo,
 * its video plays in a ScreenVideoPlayer at the top of a VideoAdScrollView, and below it sits
 * either the ad's landing page in an AdWebView or a paged comment list with a comment bar. Control
 * runs onCreate, then initView, then initData; the thumbnail's first global layout sizes the web
 * view, loads the first comment page, builds the player and starts playback. Scrolling past the
 * video releases the player and fades in a title bar. Player callbacks drive reports through
 * ApullReportManager, with delayed time-track and 3-second messages posted on mHandler and handled
 * in handleMsg. Comments sent from this page are kept in cacheList and written to disk in
 * onDestroy.
 */
package com.qihoo360.newssdk.apull.page;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.VideoTrack;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.ui.common.AdWebView;
import com.qihoo360.newssdk.apull.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullAppVideoAd;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullMvVideoAd;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.comment.AdCommentAdapter;
import com.qihoo360.newssdk.comment.CommentListView;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.support.cache.ApullStatusPersistence;
import com.qihoo360.newssdk.ui.common.ILoadingView;
import com.qihoo360.newssdk.ui.common.SettingPopupWindow;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.videoad.view.VideoAdScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页
 */
public class NewsVideoAdPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, InfoPageCommentBar.OnCommentDone,
        CommentListView.OnLoadNextPageListener, WeakHandler.IWeakHandleMsg, VideoAdScrollView.OnSizeChangedListener {
    /**
     * Extras key for the playback offset in milliseconds carried over from the launching view. It
     * is only written when positive, so initData reads it back as 0 otherwise, and reportPlayStart
     * and initData divide it by 1000 to get seconds.
     */
    public static final String KEY_PLAYPOSITION = "key_playposition";
    /**
     * Extras key for whether the user has already been warned about a non-Wi-Fi network; initData
     * reads it and playWithCheck passes it to playWithNetCheck.
     */
    public static final String KEY_HASTIPNOTWIFI = "key_hasTipNotWifi";

    private final String TAG = "NewsVideoAdPage";

    private FrameLayout mRootView;
    private FrameLayout videoContainer;
    /**
     * Shows the ad's target URL below the video. showCommentlist toggles it against the comment
     * list, and onDestroy detaches and destroys it.
     */
    AdWebView mWebView;
    private ImageView mVideoThumb;
    private ImageView mBackView;
    private ProgressBar mWebProgressBar;
    private TextView mDescriptionView;
    private VideoAdScrollView mScrollView;
    private View mCloseWebView;
    View mWebLoadingV;
    /**
     * Created on the first global layout by initVideoView and set back to null by releaseVideo.
     * Every use outside setup checks for null because the page keeps running after the video has
     * been released.
     */
    ScreenVideoPlayer mVideoPlayer;
    private ImageView mZanView;
    private ImageView mCaiView;
    AdCommentAdapter mCommentAdapter;
    CommentListView mCommentListV;
    InfoPageCommentBar mCommentBar;
    private TextView mTitleView;
    private ViewGroup mTitleBar;
    private ImageView mTitleBarSettingV;
    /**
     * Built by initData from the intent's template; every later step reads its URLs, title and
     * template from here.
     */
    VideoAdInfo mVideoAdInfo;

    private View mLookH5Btn;
    private View mLookH5btnContainer;
    private int mCurrentStatus; // 1 resume;2 pause
    private ScreenVideoPlayer.VideoPlayData videoData;
    /**
     * Set once the scroll passes the bottom of the video. It is never cleared, so onScrollChanged
     * releases the video and animates the title bar at most once.
     */
    private boolean isLocked;
    /**
     * Distance between the current scroll offset and the point where the title bar meets the
     * bottom of the description. It is only recomputed while isLocked is false because the
     * assignment sits after the short-circuiting !isLocked test. adjustScrollLength uses it to
     * decide which way to snap.
     */
    private int scrollLength;
    private SceneCommData sceneCommData;
    /**
     * Holds the current comment page request. loadCommentNext will not start another while this
     * one is unfinished, and onDestroy cancels it.
     */
    private AsyncTask<String, Integer, Object> loadCommentTask;
    private boolean hasTipNotWifi;

    /**
     * Carries the delayed MSG_REPORT_TIMETRACK and MSG_REPORT_PLAY3S messages that handleMsg
     * processes. All of them are removed on exit and in onDestroy.
     */
    WeakHandler mHandler;

    /**
     * Convenience overload that launches with the non-Wi-Fi warning flag set to false.
     */
    public static void startNewsVideoAdPage(Context context, SceneCommData info, ApullTemplateBase templateBase, int playPostion) {
        startNewsVideoAdPage(context, info, templateBase, playPostion, false);
    }

    /**
     * Packs the scene data, template JSON, start offset and warning flag into a Bundle and opens
     * the page through ApullActionJump. The method returns without launching when the template is
     * null or is not a news, Inmobi, app or Mv template; the scene data is optional.
     */
    public static void startNewsVideoAdPage(Context context, SceneCommData info, ApullTemplateBase templateBase, int playPostion, boolean hasTipNotWifi) {
        Bundle extras = new Bundle();
        if (info != null) {
            extras.putString("extra_key_scene_comm_data", info.toJsonString());
        }
        if (templateBase == null) {
            return;
        }
        if (!(templateBase instanceof TemplateApullNews || templateBase instanceof TemplateApullInmobi || templateBase instanceof TemplateApullApp || templateBase instanceof TemplateApullMv)) {
            return;
        }
        extras.putString("extra_key_initial_template", templateBase.toJsonString());
        // A zero or negative offset is left out, so the page starts from the beginning because
        // initData then reads the Bundle default of 0.
        if (playPostion > 0) {
            extras.putInt(KEY_PLAYPOSITION, playPostion);
        }
        extras.putBoolean(KEY_HASTIPNOTWIFI, hasTipNotWifi);

        ApullActionJump.actionJumpVideoAdPage(context, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scene data comes from the intent. The lock-screen and fullscreen window flags are added
        // only when GlobalControlManager enables them for this scene and subscene.
        sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene) ) {
            WindowManager.LayoutParams winParam = getWindow().getAttributes();
            winParam.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            winParam.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            winParam.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene) ) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // A blank SceneCommData replaces a missing one so that the comment adapter built in
        // initView always gets a non-null object.
        if(sceneCommData==null){
            sceneCommData=new SceneCommData();
        }
        // Failures while setting the window format or soft-input mode are ignored, so the page
        // still opens without them.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
        // If inflating the layout throws, the user sees a load-failure toast and the activity
        // finishes before initView, so no view field is ever touched.
        try {
            mRootView = (FrameLayout) View.inflate(this, R.layout.newssdk_activity_videoad, null);
            this.setContentView(mRootView);
        } catch (Throwable t) {
            Log.e("NewsVideoAdPage", "" + t);
            Toast.makeText(this, getString(R.string.common_webview_loadfail), Toast.LENGTH_SHORT).show();
            NewsVideoAdPage.this.finish();
            return ;
        }

        initView();
    }

    /**
     * Finds and wires the views, then calls initData. mDescriptionView and mTitleView must be
     * found first because initData writes the title into them. If initData fails it has already
     * called finish, so the remaining setup is skipped.
     */
    private void initView() {
        mHandler = new WeakHandler(this);
        videoContainer = (FrameLayout) findViewById(R.id.news_videoad_vcontainer);
        mVideoThumb = (ImageView) findViewById(R.id.news_videoad_thumb);
        mVideoThumb.setOnClickListener(this);
        mWebView = (AdWebView) findViewById(R.id.news_videoad_webview);
        mDescriptionView = (TextView) findViewById(R.id.news_videoad_description);
        mTitleBar = (ViewGroup) findViewById(R.id.news_videoad_titlebarcontainer);
        mTitleView = (TextView) findViewById(R.id.news_videoad_titlebar_title);
        findViewById(R.id.news_videoad_closebtn_black).setOnClickListener(this);
        mBackView = (ImageView) findViewById(R.id.news_videoad_closebtn);
        mBackView.setOnClickListener(this);
        mTitleBarSettingV = (ImageView) findViewById(R.id.news_videoad_titlebar_setting);
        mTitleBarSettingV.setOnClickListener(this);
        mScrollView = (VideoAdScrollView) findViewById(R.id.news_videoad_scrollview);

        mScrollView.setSizeListener(this);
        // When a finger lifts or the gesture is cancelled, the listener snaps the scroll position
        // with adjustScrollLength and consumes the event. All other events return false so the
        // scroll view still handles dragging.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        adjustScrollLength();
                        return true;

                    default:
                        return false;
                }
            }
        });

        mWebProgressBar = (ProgressBar) findViewById(R.id.news_videoad_webprogress);
        mWebLoadingV = findViewById(R.id.news_videoad_webloading);
        mCloseWebView = findViewById(R.id.news_videoad_closeweb);
        mCloseWebView.setOnClickListener(this);

        // Stops here when the template is missing or cannot be turned into a playable VideoAdInfo;
        // initData has already finished the activity.
        if (!initData()) {
            return ;
        }

        mLookH5btnContainer = findViewById(R.id.news_videoad_lookh5btncontainer);
        mLookH5Btn = findViewById(R.id.news_videoad_lookh5ad);
        mLookH5Btn.setOnClickListener(this);
        mZanView = (ImageView) findViewById(R.id.news_videoaddetail_like);
        mZanView.setOnClickListener(this);
        mCaiView = (ImageView) findViewById(R.id.news_videoaddetail_unlike);
        mCaiView.setOnClickListener(this);

        //update visual state
        int status = ApullStatusPersistence.getZanCaiStatus(mVideoAdInfo.videoSrcUrl);
        // The stored vote status is keyed by the video URL. Status 1 selects mZanView, status 2
        // selects mCaiView, and any other value clears both.
        if (status == 1) {
            mZanView.setSelected(true);
            mCaiView.setSelected(false);
        } else if (status == 2) {
            mZanView.setSelected(false);
            mCaiView.setSelected(true);
        } else {
            mZanView.setSelected(false);
            mCaiView.setSelected(false);
        }
        // Pull-to-refresh is off and load-more is on; each load-more request reaches
        // loadCommentNext through onLoadNextPage.
        mCommentListV = (CommentListView) findViewById(R.id.news_videoad_commentList);
        mCommentListV.setPullRefreshEnable(false);
        mCommentListV.setPullLoadEnable(true);
        mCommentListV.setOnLoadNextPageListener(this);
        mCommentListV.setFooterDividersEnabled(false);
        mCommentListV.setOnItemClickListener(this);
        mCommentAdapter = new AdCommentAdapter(this, mVideoAdInfo.videoSrcUrl, 0, sceneCommData);
        // The adapter's retry row opens the comment input on the bar, if the bar has been set up
        // by then.
        mCommentAdapter.setCommentRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCommentBar) {
                    mCommentBar.showCommentInput();
                }
            }
        });
        mCommentListV.setAdapter(mCommentAdapter);
        // 评论Bar
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.news_videoad_commentbar);
        mCommentBar.setCommentDoneListener(this);
        // The bar is keyed by the same video URL that the adapter and the comment cache use.
        mCommentBar.startInitData(mVideoAdInfo.videoSrcUrl, null);
        // 如果未配置登录插件  直接隐藏评论入口
        if (NewsSDK.getLoginInterface() == null) {
            mCommentBar.setVisibility(View.GONE);
        }

        // The listener removes itself after its first call, so this runs once, after the first
        // layout, when mScrollView has a real height for initWebView to use. hasSizeInited also
        // tells onResume that the player now exists.
        mVideoThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initViewContentHeight();
                if (!hasSizeInited) {
                    hasSizeInited = true;
                    initVideoView();
                    mVideoPlayer.setVolumeStartDelaytime(1000);
                    playWithCheck();
                }

                // Before Jelly Bean the removal method has the older removeGlobalOnLayoutListener
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    mVideoThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mVideoThumb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        initTemplateAdView();
        // Without a target URL there is no landing page to show, so the page opens on the comment
        // list; otherwise it opens on the web view.
        if (TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
            showCommentlist(true);
        } else {
            showCommentlist(false);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean initData() {
        ApullTemplateBase templateX = ApullActivityParamUtil.getTemplateWithIntent(getIntent());
        if (templateX == null) {
            finish();
            return false;
        }

        // An unmatched template type leaves mVideoAdInfo null, which the next check turns into
        // finish.
        if (templateX instanceof TemplateApullNews) {
            mVideoAdInfo = VideoAdInfo.create((TemplateApullNews) templateX);
        } else if (templateX instanceof TemplateApullInmobi) {
            mVideoAdInfo = VideoAdInfo.create(this, (TemplateApullInmobi) templateX);
        } else if (templateX instanceof TemplateApullApp) {
            mVideoAdInfo = VideoAdInfo.create((TemplateApullApp) templateX);
        } else if (templateX instanceof TemplateApullMv) {
            mVideoAdInfo = VideoAdInfo.create((TemplateApullMv) templateX);
        }

        if (mVideoAdInfo == null) {
            finish();
            return false;
        }
        mDescriptionView.setText(mVideoAdInfo.title);
        mTitleView.setText(mVideoAdInfo.title);

        videoData = new ScreenVideoPlayer.VideoPlayData();
        try {
            //生成播放的URL
            videoData.uri = Uri.parse(mVideoAdInfo.videoSrcUrl);
        } catch (Exception e1) {
            // The parse error is shown as a toast and the page closes, because the player has
            // nothing to play.
            Toast.makeText(this, getResources().getString(R.string.apull_video_error_parse), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        videoData.duration = mVideoAdInfo.duration;

        Bundle extras = ApullActivityParamUtil.getExtrasWithIntent(getIntent());
        if (extras != null) {
            hasTipNotWifi = extras.getBoolean(KEY_HASTIPNOTWIFI);
            videoData.startPosition = extras.getInt(KEY_PLAYPOSITION);
            // For Mv templates the __VIDEO_DURATION__ placeholder in the target URL becomes the
            // start offset in whole seconds; for example, an offset of 12500 ms gives "12". This
            // only happens when the intent carries extras.
            if (templateX instanceof TemplateApullMv && !TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
                int dTime = videoData.startPosition /1000;
                mVideoAdInfo.adTargetUrl = mVideoAdInfo.adTargetUrl.replace("__VIDEO_DURATION__", dTime+"");
            }
        }
        return true;
    }

    /**
     * Adds an extra ad container at index 1 of news_videoad_container: an app container for app
     * items with form_type 0, or an Mv container for Mv items with interaction_type 3. Other
     * templates, or a null default item, add nothing.
     */
    private void initTemplateAdView() {
        if (mVideoAdInfo.mTemplate != null) {
            if (mVideoAdInfo.mTemplate instanceof TemplateApullApp) {
                TemplateApullApp t = (TemplateApullApp) mVideoAdInfo.mTemplate;
                ApullAppItem item = t.getDefaultAppItem();
                if (item != null && item.form_type == 0) {
                    ContainerApullAppVideoAd v = new ContainerApullAppVideoAd(this, t);
                    ((ViewGroup) findViewById(R.id.news_videoad_container)).addView(v, 1);
                }
            } else if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
                TemplateApullMv t = (TemplateApullMv) mVideoAdInfo.mTemplate;
                ApullMvItem item = t.getDefaultItem();
                if (item != null && item.interaction_type == 3) {
                    ContainerApullMvVideoAd v = new ContainerApullMvVideoAd(this, t);
                    ((ViewGroup) findViewById(R.id.news_videoad_container)).addView(v, 1);
                }
            }
        }
    }

    /**
     * Set by the first background comment load so the on-disk cache is merged into the list only
     * once per page.
     */
    boolean hasCheckCache;

    @SuppressWarnings("ConstantConditions")
    final void initVideoView() {
        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
            mVideoPlayer = null;
        }
        mVideoPlayer = ScreenVideoPlayer.createAutoScroll(this, mVideoThumb, false);
        mVideoPlayer.setAutoOrientationEnable(false);
        mVideoPlayer.setSupportChangeFeture(true);
        mVideoPlayer.setShowTitleEnable(true);
        mVideoPlayer.setAutoPauseOnSide(false);
        // The player's own close button, vp_closebtn, is routed to onClick through this listener.
        mVideoPlayer.setBackClickListener(this);

        boolean hasReplaceReplayContainer = false;
        if (mVideoAdInfo.mTemplate != null) {
            if (mVideoAdInfo.mTemplate instanceof TemplateApullApp) {
                ApullAppItem item = ((TemplateApullApp) mVideoAdInfo.mTemplate).getDefaultAppItem();
                if (item.form_type == 1) {
                    if (!TextUtils.isEmpty(mVideoAdInfo.adTargetUrl) || !TextUtils.isEmpty(item.ad_extra_info)) {
                        View v = View.inflate(this, R.layout.newssdk_app_relpaycontainer, null);
                        v.findViewById(R.id.news_videoad_replay2).setOnClickListener(this);
                        TextView tView = (TextView) v.findViewById(R.id.news_videoad_looktitle);
                        if (!TextUtils.isEmpty(item.app_name)) {
                            tView.setText(ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.app_name, item.app_name_patch));
                        }

                        TextView tClick = (TextView) v.findViewById(R.id.news_videoad_lookmore);
                        tClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleAdjumpClick();
                            }
                        });
                        // The button label is the formatted button_text when one is given, and the
                        // default download string otherwise.
                        if (!TextUtils.isEmpty(item.button_text)) {
                            tClick.setText(ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch).toString());
                        } else {
                            tClick.setText(NewsSDK.getContext().getString(R.string.newssdk_app_download));
                        }
                        mVideoPlayer.replaceReplayContainer(v);
                        hasReplaceReplayContainer = true;
                    }
                }
            } else if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
                ApullMvItem item = ((TemplateApullMv) mVideoAdInfo.mTemplate).getDefaultItem();
                if (item.interaction_type == 2) {
                    if (!TextUtils.isEmpty(mVideoAdInfo.adTargetUrl) || !TextUtils.isEmpty(item.interaction_object.deeplink)) {
                        View v = View.inflate(this, R.layout.newssdk_app_relpaycontainer, null);
                        v.findViewById(R.id.news_videoad_replay2).setOnClickListener(this);
                        TextView title = (TextView) v.findViewById(R.id.news_videoad_looktitle);
                        String name = item.getAppNameOrTitle();
                        if (!TextUtils.isEmpty(name)) {
                            title.setText(name);
                        }

                        TextView tClick = (TextView) v.findViewById(R.id.news_videoad_lookmore);
                        tClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleAdjumpClick();
                            }
                        });
                        tClick.setText(NewsSDK.getContext().getString(R.string.newssdk_mv_lookinfo));
                        mVideoPlayer.replaceReplayContainer(v);
                        hasReplaceReplayContainer = true;
                    }
                }
            }
        }
        if (!hasReplaceReplayContainer) {
            View v = View.inflate(this, R.layout.newssdk_videoad_replay, null);
            v.findViewById(R.id.news_videoad_replay).setOnClickListener(this);
            mVideoPlayer.replaceReplayContainer(v);
        }
        // onPlayStart runs on every start, including replays. It reports the start, then removes
        // and reposts the 3-second message with a 3300 ms delay so that restarts never stack more
        // than one. Errors while reporting the start are swallowed so playback is not disturbed.
        mVideoPlayer.setVideoPlayListener(new ScreenVideoPlayer.VideoPlayListener() {
            @Override
            public void onPlayProgressChange(int currentPosition, int duration) {
            }

            @Override
            public void onPlayStart() {
                try {
                    reportPlayStart();
                    mHandler.removeMessages(MSG_REPORT_PLAY3S);
                    mHandler.sendEmptyMessageDelayed(MSG_REPORT_PLAY3S, 3300);
                    // This does nothing unless the template is an Inmobi one with a linear ad.
                    mVideoAdInfo.reportInmobiVideoPlayEvents("start");
                } catch (Exception e) {

                }
            }

            @Override
            public void onPause() {
                reportPlayPause();
            }

            @Override
            public void onContinue() {
                reportPlayContinue();
            }

            // Exit reports cover both a finished video and an early stop; the flag tells
            // reportPlayComplete which one happened.
            @Override
            public void onExit(boolean isPlayComplete) {
                reportPlayComplete(isPlayComplete);
            }
        });
        videoContainer.addView(mVideoPlayer);
        // Sends the Inmobi creativeView tracking URLs when the player is built; the flag bit kept
        // on the template stops a second send for the same template.
        if(mVideoAdInfo!=null){
            mVideoAdInfo.reportInmobiVideoPlayEvents("creativeView");
        }
    }

    /**
     * Set on the first global layout once the player has been created; onResume only resumes the
     * player after that.
     */
    boolean hasSizeInited;

    final void initViewContentHeight() {
        initWebView();
        initCommentListView();
    }

    private void initCommentListView() {
        if (null != mCommentListV) {
            loadCommentNext();
        }
    }

    /**
     * Only runs when there is a target URL. The web view height is the scroll view height minus
     * the title bar height; for example, 1200 px and 144 px give 1056 px, so the page fills the
     * space below the title bar once the video has scrolled away.
     */
    private void initWebView() {
        if (mWebView != null && !TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
            int titleHeight = (int) getResources().getDimension(R.dimen.videoad_titleheight);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, mScrollView.getHeight() - titleHeight);
            mWebView.setLayoutParams(lp);
            View errorV = findViewById(R.id.news_videoad_weberror);
            // Tapping the error view retries both the video with a network check and the page, and
            // re-sends the Inmobi start event.
            errorV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.playWithNetCheck();
                    }
                    if (mWebView != null) {
                        mWebView.reload();
                    }

                    if (mVideoAdInfo != null) {
                        mVideoAdInfo.reportInmobiVideoPlayEvents("start");
                    }
                }
            });
            // Chains the progress bar, retry view and loading view onto the web view, then loads
            // the target URL. The loading view's start and stop calls do nothing; only its
            // visibility changes reach mWebLoadingV.
            mWebView.buildProgressBar(mWebProgressBar).buildRetryView(errorV).buildLoadingView(new ILoadingView() {
                @Override
                public void startLoading() {

                }

                @Override
                public void stopLoading() {

                }

                @Override
                public void setVisibility(int visibility) {
                    mWebLoadingV.setVisibility(visibility);
                }
            }).loadUrl(mVideoAdInfo.adTargetUrl);
        }
    }

    /**
     * Needs both the play data from initData and a created player. The play data is handed over
     * before playWithNetCheck starts playback.
     */
    final void playWithCheck() {
        if (videoData != null && mVideoPlayer != null) {
            mVideoPlayer.setVideoPlayData(videoData);
            mVideoPlayer.playWithNetCheck(hasTipNotWifi);
        }
    }

    /**
     * Destroys the player, removes the first child of news_videoad_container, and gives the
     * description the title bar's height. The web view's parent is then told not to intercept
     * touches and the scroll view's forced intercept is set to 0. Nulling mVideoPlayer makes every
     * later player call skip, and a second call does nothing.
     */
    private void releaseVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
            mCurrentStatus = -1;
            ((ViewGroup) findViewById(R.id.news_videoad_container)).removeViewAt(0);
            if (mTitleBar.getHeight() != mDescriptionView.getHeight()) {
                mDescriptionView.setHeight(mTitleBar.getHeight());
            }
            mWebView.getParent().requestDisallowInterceptTouchEvent(true);
            mScrollView.setForceIntercept(0);
            mVideoPlayer = null;
        }
    }

    /**
     * true shows the comment list and comment bar and hides the web view; the "look H5" button
     * only appears when a target URL exists. false shows the web view and its close button
     * instead. Each branch also sets the forced-intercept mode of the scroll view: 2 for the list,
     * 0 for the web view.
     */
    private void showCommentlist(boolean show) {
        if (show) {
            mWebView.setVisibility(View.GONE);
            mLookH5btnContainer.setVisibility(View.VISIBLE);
            mWebLoadingV.setVisibility(View.GONE);
            mCloseWebView.setVisibility(View.GONE);
            mCommentListV.setVisibility(View.VISIBLE);
            mCommentBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
                mLookH5Btn.setVisibility(View.VISIBLE);
            } else {
                mLookH5Btn.setVisibility(View.GONE);
            }
            mScrollView.setForceIntercept(2);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mCloseWebView.setVisibility(View.VISIBLE);
            mCommentListV.setVisibility(View.GONE);
            mCommentBar.setVisibility(View.GONE);
            mLookH5btnContainer.setVisibility(View.GONE);
            mScrollView.setForceIntercept(0);
        }
    }

    /**
     * Taps that come too quickly after the previous one are dropped. The close buttons first leave
     * full-screen playback and only finish the page when the player is not full screen.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        if (ApullContainerNewsUtil.isClickTooFast()) {
            return;
        }
        if (v.getId() == R.id.news_videoad_closebtn || v.getId() == R.id.news_videoad_closebtn_black) {
            if (mVideoPlayer != null && mVideoPlayer.isWholeScreen()) {
                mVideoPlayer.switchScreenPlaySize();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.news_videoad_thumb) {
            if (mVideoPlayer != null) {
                mVideoPlayer.onVideoClick();
            }
        } else if (v.getId() == R.id.news_videoad_replay || v.getId() == R.id.news_videoad_replay2) {
            if (mVideoPlayer != null) {
                mVideoPlayer.rePlayWithNetCheck();
            }
        } else if (v.getId() == R.id.news_videoad_closeweb) {
            showCommentlist(true);
        } else if (v.getId() == R.id.news_videoad_lookh5ad) {
            showCommentlist(false);
        } else if (v.getId() == R.id.news_videoad_titlebar_setting) {
            SettingPopupWindow window = SettingPopupWindow.create(this, mScrollView, mVideoAdInfo.adTargetUrl);
            window.show();
        } else if (v.getId() == R.id.news_videoaddetail_like) {
            // Votes are stored per video URL and can be set only once. After either vote is
            // recorded, both buttons just show a toast and never switch the stored status.
            int zan = ApullStatusPersistence.getZanCaiStatus(mVideoAdInfo.videoSrcUrl);
            if (zan == 1) {
                //您已经赞过
                Toast.makeText(this, "\u60a8\u5df2\u7ecf\u8d5e\u8fc7", Toast.LENGTH_SHORT).show();
                mZanView.setSelected(true);
            } else if (zan == 2) {
                Toast.makeText(this, "\u60a8\u5df2\u7ecf\u8e29\u8fc7", Toast.LENGTH_SHORT).show();
            } else {
                ApullStatusPersistence.setZanCaiStatus(mVideoAdInfo.videoSrcUrl, 1);
                //点赞成功
                Toast.makeText(this, "\u70b9\u8d5e\u6210\u529f", Toast.LENGTH_SHORT).show();
                mZanView.setSelected(true);
            }
        } else if (v.getId() == R.id.news_videoaddetail_unlike) {
            int zan = ApullStatusPersistence.getZanCaiStatus(mVideoAdInfo.videoSrcUrl);
            if (zan == 1) {
                //您已经赞过
                Toast.makeText(this, "\u60a8\u5df2\u7ecf\u8d5e\u8fc7", Toast.LENGTH_SHORT).show();
            } else if (zan == 2) {
                Toast.makeText(this, "\u60a8\u5df2\u7ecf\u8e29\u8fc7", Toast.LENGTH_SHORT).show();
                mCaiView.setSelected(true);
            } else {
                ApullStatusPersistence.setZanCaiStatus(mVideoAdInfo.videoSrcUrl, 2);
                //点踩成功
                Toast.makeText(this, "\u70b9\u8e29\u6210\u529f", Toast.LENGTH_SHORT).show();
                mCaiView.setSelected(true);
            }
        } else if (v.getId() == R.id.vp_closebtn) {//点击关闭按钮的点击事件
            if (mVideoPlayer != null) {
                if (mVideoPlayer.isWholeScreen()) {
                    mVideoPlayer.switchScreenPlaySize();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The player is resumed only after the first layout has created it. The adapter is refreshed
     * in case comment data changed while the page was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasSizeInited && mVideoPlayer != null) {
            mVideoPlayer.onPageResume();
            mCurrentStatus = 1;
        }

        if (null != mCommentAdapter) {
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses the player if one exists and records status 2; any exception from the player is
     * ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPagePause();
            }
            mCurrentStatus = 2;
        } catch (Exception e) {

        }
    }

    /**
     * The web view is removed from its parent before being destroyed. Comments sent here or
     * changed by the cache merge are written to disk, the comment task is cancelled, and all
     * handler messages are dropped so no delayed report fires after the page is gone. Any
     * exception is ignored so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mWebView != null) {
                try {
                    ((ViewGroup) mWebView.getParent()).removeAllViews();
                    mWebView.destroy();
                    mWebView = null;
                } catch (Exception e) {

                }
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.destory();
                mCurrentStatus = -1;
            }
            if (needSaveCache && mVideoAdInfo != null) {
                CommentUtils.writeCachetoDisk(this, mVideoAdInfo.videoSrcUrl, cacheList);
            }
            Tools.checkTaskAndCancle(true, loadCommentTask);
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is offered to the player first; if the player handles it, the page stays
        // open.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACK) && mVideoPlayer != null) {
            if (mVideoPlayer.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // scrollLength = t - thumb height - description height + title bar height. With heights of
        // 600, 120 and 144 px, the video is released once t reaches 576 (and passes 100); at t =
        // 580, scrollLength is 4, so the page locks, releases the video, fades in the title bar
        // and forces intercept mode 2.
        if (!isLocked && (scrollLength = t - mVideoThumb.getHeight() - mDescriptionView.getHeight() + mTitleBar.getHeight()) >= 0 && t > 100) {
            isLocked = true;
            releaseVideo();
            showTitleBar();
            mScrollView.setForceIntercept(2);
            mCommentListV.requestDisallowInterceptTouchEvent(true);
        } else {
            // Before the lock, while the web page is still loading, the loading view is kept
            // centred in the visible part of the video and description. For example, at t = 200
            // with 600 and 120 px heights, the top margin is (600 + 120 - 200) / 2 = 260.
            if (mWebLoadingV != null && mWebLoadingV.getVisibility() == View.VISIBLE) {
                if (mVideoThumb != null && mDescriptionView != null) {
                    FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) mWebLoadingV.getLayoutParams();
                    lParam.topMargin = (mVideoThumb.getHeight() + mDescriptionView.getHeight() - t) / 2;
                    lParam.gravity = Gravity.CENTER;
                    mWebLoadingV.setLayoutParams(lParam);
                }
            }
        }
    }

    /**
     * Snaps the scroll when a touch ends. If scrollLength is more than a quarter of the thumbnail
     * height away from zero, it goes back to the top; otherwise it goes to just below the
     * description. With a 600 px thumbnail the limit is 150, so -100 snaps down to 720 (600 + 120)
     * and -300 snaps back to 0.
     */
    final void adjustScrollLength() {
        Log.d(TAG, "adjustScrollLength ==" + scrollLength);
        if (Math.abs(scrollLength) > mVideoThumb.getHeight() / 4) {
            mScrollView.smoothScrollTo(0, 0);
        } else {
            mScrollView.smoothScrollTo(0, mVideoThumb.getHeight() + mDescriptionView.getHeight());
        }
    }

    /**
     * Over 300 ms, fades out the description and the light close button while fading in the title
     * background, dark close button and title. The settings icon only fades in when there is a
     * target URL for its popup.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showTitleBar() {
        ObjectAnimator.ofFloat(mDescriptionView, "Alpha", 1.0f, 0.0f)
                .setDuration(300).start();
        ObjectAnimator.ofFloat(findViewById(R.id.news_videoad_titlebg), "Alpha", 0.0f, 1.0f)
                .setDuration(300).start();
        ObjectAnimator.ofFloat(findViewById(R.id.news_videoad_closebtn_black), "Alpha", 0.0f, 1.0f)
                .setDuration(300).start();
        ObjectAnimator.ofFloat(mBackView, "Alpha", 1.0f, 0.0f)
                .setDuration(300).start();
        ObjectAnimator.ofFloat(mTitleView, "Alpha", 0.0f, 1.0f)
                .setDuration(300).start();//标题栏由无变有
        if (!TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
            ObjectAnimator.ofFloat(mTitleBarSettingV, "Alpha", 0.0f, 1.0f)
                    .setDuration(300).start();
        }
    }

    /**
     * The play-start dot and the Mv start tracks are only sent when playback began at offset 0,
     * not from a handed-over position. For Mv templates, it then schedules one time-track message
     * for each track time t (in seconds) later than the start. For example, a start of 12000 ms
     * gives 12 s, so t = 15 is scheduled 3 s later and t = 10 is skipped. Resetting startPosition
     * at the end makes any replay count as a start from 0.
     */
    final void reportPlayStart() {
        if (mVideoAdInfo != null && mVideoAdInfo.mTemplate != null) {
            if (videoData.startPosition == 0) {
                ApullReportManager.reportApullSSpDotEvent(NewsSDK.getContext(), mVideoAdInfo.mTemplate, ApullReportManager.REPORTDOT.ADPLAYSTART, null);
                if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
                    ApullReportManager.reportApullMvStartTracks(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate);
                }
            }

            if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
                ApullMvItem item = ((TemplateApullMv) mVideoAdInfo.mTemplate).getDefaultItem();
                // Pending track messages are cleared first so a restart does not leave duplicates
                // from the previous run.
                mHandler.removeMessages(MSG_REPORT_TIMETRACK);
                int startPosition = videoData.startPosition / 1000;
                if (item != null && item.getTShowtrack() != null) {
                    for (VideoTrack.TShowTrack tShowTrack : item.getTShowtrack()) {
                        if (tShowTrack != null && tShowTrack.t > 0 && tShowTrack.t > startPosition) {
                            Message msg = mHandler.obtainMessage(MSG_REPORT_TIMETRACK);
                            msg.arg1 = tShowTrack.t;
                            msg.arg2 = startPosition;
                            int delay = tShowTrack.t - startPosition;
                            mHandler.sendMessageDelayed(msg, delay * 1000);
                        }
                    }
                }
            }
        }
        videoData.startPosition = 0;
    }

    /**
     * Sends the time-track report for the given track time; only Mv templates have one.
     */
    private void reportPlayTimetrack(int playTime) {
        if (mVideoAdInfo == null || mVideoAdInfo.mTemplate == null) {
            return;
        }
        if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
            ApullReportManager.reportApullMvTShowTrack(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate,playTime);
        }
    }
    /**
     * Pause and continue reports exist only for Mv templates; any other template returns without
     * reporting.
     */
    final void reportPlayPause() {
        if (mVideoAdInfo == null || mVideoAdInfo.mTemplate == null) {
            return;
        }
        if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
            ApullReportManager.reportApullMvPauseTracks(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate);
        }
    }

    final void reportPlayContinue() {
        if (mVideoAdInfo == null || mVideoAdInfo.mTemplate == null) {
            return;
        }
        if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
            ApullReportManager.reportApullMvContiTracks(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate);
        }
    }

    final void reportPlayComplete(boolean isPlayComplete) {
        // Completion is flagged only when playback finished, and the measured play time is always
        // reported. Pending track and 3-second messages are always cleared, even without a player.
        if (mVideoAdInfo != null && mVideoPlayer != null) {
            if (isPlayComplete) {
                mVideoAdInfo.isVideoCompleteReported = true;
            }
            if (mVideoAdInfo.mTemplate != null) {
                // The player's measured play time is sent as "pTime" with the play-time dot. A
                // JSON error only leaves the object empty.
                long playTime = mVideoPlayer.getPlayTime();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pTime", playTime);
                } catch (JSONException e) {
                }
                ApullReportManager.reportApullSSpDotEvent(NewsSDK.getContext(), mVideoAdInfo.mTemplate, ApullReportManager.REPORTDOT.ADPLAYTIME, jsonObject);
                // Mv templates also send complete tracks for a finished video or exit tracks for
                // an early stop.
                if (mVideoAdInfo.mTemplate instanceof TemplateApullMv) {
                    if (isPlayComplete) {
                        ApullReportManager.reportApullMvCompTracks(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate);
                    } else {
                        ApullReportManager.reportApullMvExitTracks(NewsSDK.getContext(), (TemplateApullMv) mVideoAdInfo.mTemplate);
                    }
                }
            }
            if (isPlayComplete) {
                mVideoAdInfo.reportInmobiVideoPlayEvents("complete");
            }
        }
        // Removing the messages here stops time-track and 3-second reports from firing after
        // playback has ended.
        mHandler.removeMessages(MSG_REPORT_TIMETRACK);
        mHandler.removeMessages(MSG_REPORT_PLAY3S);
    }


    /**
     * Sends the 3-second play dot, marked as coming from the detail page, at most once per
     * VideoAdInfo because isVideoMiddleReported is set first. Nothing is sent once the player has
     * been released.
     */
    private void reportVideoPLay3S() {
        if (mVideoAdInfo != null && !mVideoAdInfo.isVideoMiddleReported && mVideoPlayer != null) {
            mVideoAdInfo.isVideoMiddleReported = true;
            if (mVideoAdInfo.mTemplate != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vad_detail", true);
                } catch (JSONException e) {
                }
                ApullReportManager.reportApullSSpDotEvent(NewsSDK.getContext(), mVideoAdInfo.mTemplate, ApullReportManager.REPORTDOT.ADPLAY3S, jsonObject);
            }
        }
    }

    /**
     * On errno 0 the new comment goes to the top of the list. The "no_comments" placeholder is
     * removed first, but only when the adapter has two or fewer rows. The comment is also queued
     * for the disk cache.
     */
    @Override
    public void onCommentDone(CommentSendReturn csr) {
        if (null != csr && csr.errno == 0) {
            if (mCommentAdapter.getCount() <= 2) {
                if (mCommentAdapter.containData("no_comments")) {
                    mCommentAdapter.removeData("no_comments");
                }
            }
            mCommentAdapter.addData(csr.commentData, 0);
            mCommentAdapter.notifyDataSetChanged();
            saveToCache(csr.commentData);
        }
    }

    /**
     * Comments merged from disk plus those sent from this page. needSaveCache tells onDestroy
     * whether the list must be written back.
     */
    List<InfoCommentData> cacheList;
    boolean needSaveCache;

    /**
     * Puts the newest comment first and marks the cache for writing; a null comment changes
     * nothing.
     */
    private void saveToCache(InfoCommentData data) {
        if (data != null) {
            if (cacheList == null) {
                cacheList = new ArrayList<>();
            }
            cacheList.add(0, data);
            needSaveCache = true;
        }
    }

    /**
     * Next comment page to request, starting at 1 and advancing only when the server reports more
     * pages; each page asks for num_comment (12) items.
     */
    int pageNum_Comment = 1;
    int num_comment = 12;

    @Override
    public void onLoadNextPage() {
        loadCommentNext();
    }

    /**
     * Rows of view type 0 are cast to InfoCommentData and opened in the comment detail page when
     * the SDK has that interface configured. Any error is printed and the click is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (mCommentAdapter.getItemViewType(position) == 0) {
                if (null != NewsSDK.getCommentInfoActivityInterface()) {
                    InfoCommentData commentdata = (InfoCommentData) mCommentAdapter.getItem(position);
                    NewsSDK.getCommentInfoActivityInterface().startCommentInfoPage(this, commentdata, mVideoAdInfo.videoSrcUrl, null,mVideoAdInfo.mTemplate.getSceneCommData());
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * The size callback from VideoAdScrollView is not used.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_REPORT_TIMETRACK:
                int showDelay = msg.arg1;
                int mStartPosition = msg.arg2;
                if (mStartPosition <= showDelay) {
                    long checkDelay = mStartPosition + mVideoPlayer.getPlayTime() - showDelay;
                    Logger.d(TAG, "MSG_MIDDLE_REPORT playtime===" + showDelay + ",checkDelay==" + checkDelay);
                    if (checkDelay >= 0) {
                        reportPlayTimetrack(showDelay);
                    } else {
                        Message message = mHandler.obtainMessage(MSG_REPORT_TIMETRACK);
                        message.arg1 = showDelay;
                        message.arg2 = mStartPosition;
                        // A retry waits at least 2000 ms even when the track is less than 2 s
                        // away.
                        long delay = Math.max(-checkDelay * 1000L, 2000L);
                        mHandler.sendMessageDelayed(message, delay);
                    }
                }
                break;
            case MSG_REPORT_PLAY3S:
                reportVideoPLay3S();
                break;
        }
    }

    public final int MSG_REPORT_TIMETRACK = 241;
    public final int MSG_REPORT_PLAY3S = 242;

    /**
     * Returns at once while a previous load is still running, so several load-more triggers fetch
     * a page only once. The background step fetches page pageNum_Comment. On its first run it
     * merges the disk cache into the result and flags a save when the merge changed the cache
     * size. It also raises total to at least the number of items. Exceptions are swallowed, so the
     * result may be null or only partly filled.
     */
    private void loadCommentNext() {
        if (null != loadCommentTask && loadCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadCommentTask = new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn clr = null;
                try {
                    clr = CommentsHelper.getCommentList(NewsVideoAdPage.this, 1, null, mVideoAdInfo.videoSrcUrl, null,
                            pageNum_Comment, num_comment);
                    if (!hasCheckCache) {
                        hasCheckCache = true;
                        cacheList = CommentUtils.getCacheData(NewsVideoAdPage.this, mVideoAdInfo.videoSrcUrl);
                        if (cacheList != null && cacheList.size() > 0) {
                            int size = cacheList.size();
                            clr.commentListData = CommentUtils.combineComments(clr.commentListData, cacheList);
                            if (size != cacheList.size()) {
                                needSaveCache = true;
                            }
                        }
                    }
                    if (clr.total < clr.commentListData.size()) {
                        clr.total = clr.commentListData.size();
                    }
                } catch (Throwable e) {
                }
                return clr;
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    int preCount = mCommentAdapter.getCount();
                    if (result != null) {
                        CommentListReturn clr = (CommentListReturn) result;
                        if (clr.errno == 0) {
                            mCommentAdapter.addAll(clr.commentListData);
                            mCommentAdapter.notifyDataSetChanged();
                            if (clr.next == 0) {
                                mCommentListV.loadFinish(2);
                                if (clr.commentListData != null && clr.commentListData.size() > 0) {
                                    mCommentListV.setPullLoadEnable(false);
                                }
                            } else {
                                mCommentListV.loadFinish(1);
                                pageNum_Comment++;
                            }
                        } else {
                            mCommentListV.loadFinish(2);
                        }
                    } else {
                        mCommentListV.loadFinish(2);
                    }
                    // If the first page added no rows, one "no_comments" placeholder is shown. It
                    // is removed before being added so repeated empty loads never show it twice.
                    if (pageNum_Comment == 1 && preCount >= mCommentAdapter.getCount()) {
                        mCommentAdapter.removeData("no_comments");
                        mCommentAdapter.addData("no_comments");
                        mCommentAdapter.notifyDataSetChanged();
                        mCommentListV.loadFinish(2);
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }


        };
        loadCommentTask.execute("");
    }

    /**
     * Holds the fields the page needs from any of the four template kinds: video URL, target URL,
     * title, display duration, and report flags. Each factory returns null when its template
     * cannot supply a video.
     */
    public static class VideoAdInfo {
        public ApullTemplateBase mTemplate;
        public String videoSrcUrl;
        public String adTargetUrl;
        public String title;
        public String duration;
        public boolean isVideoStartReported, isVideoCompleteReported, isVideoMiddleReported;

        /**
         * Only the Inmobi factory sets this, and reportInmobiVideoPlayEvents does nothing without
         * it.
         */
        private TemplateApullInmobi.LinearAd mLinearAd;

        /**
         * Uses the first news item and returns null without one. The video URL, target URL and
         * duration come from the "videoad_ext" object in the item's extension JSON. If that JSON
         * is missing or fails to parse, those fields stay null but the info is still returned with
         * the title.
         */
        public static VideoAdInfo create(TemplateApullNews t) {
            if (t == null) {
                return null;
            }
            ApullNewsItem newItem = null;
            if (t.news_list != null && t.news_list.size() > 0) {
                newItem = t.news_list.get(0);
            }
            if (newItem == null) {
                return null;
            }

            VideoAdInfo info = new VideoAdInfo();
            info.mTemplate = t;
            if (!TextUtils.isEmpty(newItem.extension)) {
                try {
                    JSONObject videoAdExt = new JSONObject(newItem.extension).optJSONObject("videoad_ext");
                    info.videoSrcUrl = videoAdExt.optString("video_url");
                    info.adTargetUrl = videoAdExt.optString("ad_url");
                    info.duration = videoAdExt.optString("duration");
                } catch (Exception e) {
                }
            }
            info.title = newItem.title;
            return info;
        }

        /**
         * Needs the template's default linear ad. The video URL comes from the media file picked
         * for the screen density and stays null when none matches; the target URL and duration
         * come from the linear ad itself.
         */
        public static VideoAdInfo create(Context context,TemplateApullInmobi t) {
            if ( t == null){
                return null;
            }

            TemplateApullInmobi.LinearAd  linearAd = t.getDefaultLinearAd();
            if ( linearAd == null ){
                return null;
            }
            VideoAdInfo info = new VideoAdInfo();
            info.mTemplate = t;
            info.mLinearAd = linearAd;
            info.title = t.getDefaultInmobiItem().title;

            TemplateApullInmobi.MediaFile mediaFile = linearAd.getMediaFileByDensity(context);
            if( mediaFile != null){
                info.videoSrcUrl = mediaFile.video_url;
            }

            info.adTargetUrl = linearAd.click_through_url;
            info.duration = linearAd.duration;
            return info;
        }


        /**
         * Uses the first app item, whose extension JSON must hold "videoad_ext" or
         * "game_extension", otherwise null is returned. "videoad_ext" wins when both exist. The
         * item's three report flags are copied so reports already sent from the list view are not
         * repeated.
         */
        public static VideoAdInfo create(TemplateApullApp templateX) {
            if (templateX == null || templateX.app_list == null || templateX.app_list.size() == 0) {
                return null;
            }
            ApullAppItem item = templateX.app_list.get(0);
            VideoAdInfo info = new VideoAdInfo();
            info.mTemplate = templateX;

            JSONObject videoAdExt = null;
            JSONObject gameExt;
            try {
                JSONObject extJson = new JSONObject(item.extension);
                videoAdExt = extJson.optJSONObject("videoad_ext");
                gameExt = extJson.optJSONObject("game_extension");
            } catch (JSONException e) {
                gameExt = null;
            }

            if (gameExt == null && videoAdExt == null) {
                return null;
            }
            if (videoAdExt != null) {
                info.videoSrcUrl = videoAdExt.optString("video_url");
                info.duration = videoAdExt.optString("duration");
                info.adTargetUrl = videoAdExt.optString("ad_url");
                info.title = item.short_desc;
            } else if (gameExt != null) {
                info.videoSrcUrl = gameExt.optString("rec_video");
                info.adTargetUrl = gameExt.optString("adTargetUrl");
                info.title = item.short_desc;
                info.duration = gameExt.optString("duration");
            }
            info.isVideoStartReported = item.isVideoStartReported;
            info.isVideoCompleteReported = item.isVideoCompleteReported;
            info.isVideoMiddleReported = item.isVideoMiddleReported;
            return info;
        }

        /**
         * Uses the first Mv item and needs adm._native.video to exist. A target URL is only set
         * for interaction_type 2, and the video's duration is multiplied by 1000 before TimeUtils
         * formats it.
         */
        public static VideoAdInfo create(TemplateApullMv templateX) {
            if (templateX == null || templateX.mv_list == null || templateX.mv_list.size() == 0) {
                return null;
            }
            ApullMvItem item = templateX.mv_list.get(0);
            VideoAdInfo info = new VideoAdInfo();
            if (item.adm == null || item.adm._native == null || item.adm._native.video == null) {
                return null;
            }
            info.mTemplate = templateX;
            info.videoSrcUrl = item.adm._native.video.url;
            if (item.interaction_type == 2) {
                info.adTargetUrl = item.interaction_object.url;
            }

            info.title = item.adm._native.desc;
            info.duration = TimeUtils.transforSecond(item.adm._native.video.duration *1000);
            return info;
        }

        /**
         * Each known event name maps to one flag in the template's videoReportStatus. An event
         * whose flag is already set is skipped; otherwise the flag is set and the tracking URLs
         * stored under that name are sent. An unknown name maps to 0, which never counts as
         * already sent. Any exception stops the report silently.
         */
        public void reportInmobiVideoPlayEvents(String en){
            if (mTemplate == null || mLinearAd == null || !(mTemplate instanceof TemplateApullInmobi)){
                return;
            }

            if( mLinearAd != null && mLinearAd.tracking_events != null ){
                TemplateApullInmobi t  = (TemplateApullInmobi) mTemplate;

                try{
                    int state  = 0;
                    if ( "creativeView".equals(en)) {
                        state = 100000;
                    }else if ( "start".equals( en )){
                        state = 4096;
                        // The start event masks the stored status with a fixed value before the
                        // duplicate check, so which earlier flags survive a start depends on that
                        // mask.
                        t.videoReportStatus = t.videoReportStatus & 0x1adb0;
                    }else if ( "firstQuartile".equals( en )) {
                        state = 512;
                    }else if ( "midPoint".equals( en )) {
                        state = 64;
                    }else if ( "thirdQuartile".equals( en )) {
                        state = 8;
                    }else if ( "complete".equals( en )) {
                        state = 1;
                    }

                    boolean hasExsisted = (( t.videoReportStatus & state ) > 0);
                    t.videoReportStatus = ( t.videoReportStatus | state );
                    if (hasExsisted){
                        return;
                    }

                    List<String> list = mLinearAd.tracking_events.get(en) ;
                    if ( list != null && list.size() > 0 ){
                        ApullReportManager.reportInmobiEvents( list);
                    }
                }catch ( Exception e ){

                }

            }
        }
    }

    /**
     * For app templates, the click is reported and the cached template refreshed only on the first
     * click, tracked by click_reported, while the click notification is sent on every click. The
     * target URL then opens in the ad web view, or, without one, the item's ad_extra_info is
     * applied as a command. Mv templates hand their jump to TemplateApullMv with the current play
     * time, or 0 once the player has been released.
     */
    final void handleAdjumpClick() {
        Logger.d(TAG, "handleAdjumpClick");
        ApullTemplateBase template = mVideoAdInfo.mTemplate;
        if (template != null) {
            if (template instanceof TemplateApullApp) {
                TemplateApullApp t = (TemplateApullApp) template;
                ApullAppItem appItem = t.getDefaultAppItem();
                if (!t.click_reported) {
                    t.click_reported = true;
                    ApullTemplateCacheUtil.refresh(t);
                    ApullReportManager.reportApullSspAppClick(NewsSDK.getContext(), t);
                    ApullReportManager.reportApullDjAppClick(NewsSDK.getContext(), t);
                }
                ApullActionNotify.notify(ApullActionNotify.ACTION_CLICK, mVideoAdInfo.mTemplate);
                if (!TextUtils.isEmpty(mVideoAdInfo.adTargetUrl)) {
                    ApullActionJump.actionJumpAdWebviewWithBundle(NewsSDK.getContext(), mVideoAdInfo.adTargetUrl, template, null);
                }else if ( appItem != null && !TextUtils.isEmpty(appItem.ad_extra_info) ) {
                    ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.ad_extra_info, t, appItem);
                }
            } else if (template instanceof TemplateApullMv) {
                int time = 0;
                if (mVideoPlayer != null) {
                    time = (int) mVideoPlayer.getPlayTime();
                }
                TemplateApullMv.handleAdjumpClick(NewsSDK.getContext(), (TemplateApullMv) template, time);

            }

        }
    }
}
