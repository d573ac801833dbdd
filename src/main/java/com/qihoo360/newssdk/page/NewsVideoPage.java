/*
 * Hosts a video detail screen: an embedded ScreenVideoPlayer on top and a SimpleRefreshListView
 * below whose header shows title, play count, publish date, tags, like and dislike counts and an
 * author block, followed by related videos, ads and comments. initView reads a TemplateNews from
 * the intent, builds the adapter and player, then starts loading video info, after 500 ms when not
 * on Wi-Fi. Related-video, ad and late-data results arrive in handleMsg, where the first related
 * page triggers loadApullAd and the ad result triggers the first comment page; later pages follow
 * mLoadStatus through onLoadNextPage. LoopHandler ticks every 10 seconds and adds stay time only
 * while mActivityStatus is 3 (resumed).
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.support.ApullActionCalc;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.exporter.KuaiSExportView;
import com.qihoo360.newssdk.control.exporter.KuaiSExporter;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.policy.PolicyConst;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FileUtil;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TokenUtil;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.adapter.VideoInfoAdapter;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.ZanCaiReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.view.LookMoreView;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, list item clicks and long clicks, comment
 * completion, theme changes, list paging and WeakHandler messages, so all of these callbacks run
 * on the main thread against the fields below.
 */
public class NewsVideoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, InfoPageCommentBar.OnCommentDone, ThemeChangeInterface,
        SimpleRefreshListView.OnLoadNextPageListener, WeakHandler.IWeakHandleMsg {

    /**
     * Intent extra key; initView reads its int value into startPosition and uses 0 when the extra
     * is absent.
     */
    public static final String KEY_START_POSITION = "key_start_position";
    /**
     * Wraps the inflated layout; onConfigurationChanged turns dragging on in portrait and off in
     * landscape.
     */
    private DragRightDownLayout rootContainer;
    private ViewGroup mVideoContainer;
    /**
     * Rebuilt by createScreenPlayer, which destroys any previous instance first; other methods
     * check it for null before use.
     */
    ScreenVideoPlayer mVideoPlayer;
    private View mHeaderView;
    /**
     * Has one header view (the info header), so adapter indexes are list positions minus
     * getHeaderViewsCount().
     */
    SimpleRefreshListView mListView;
    VideoInfoAdapter mAdapter;
    InfoPageCommentBar mCommentBar;
    TemplateNews mTemplateData;
    private TextView mTitleV;
    TextView mZanV, mCaiV;
    private ImageView mTitleArraw;
    View mZmLoading;
    private TextView mPlayTimeV;
    private TextView mPubTimeV;
    private TextView mContent, mTagV;
    private NetErrorView mNetErrorView;
    private AvatarIconView mZmAvatar;
    private TextView mZmName;
    private TextView mZmAttention;
    private View mZMcontainer;
    private View zmDivider, zmDivider2;
    private View mRootView;
    /**
     * 快视频导出视图
     */
    KuaiSExportView kuaiSExportView;
    /**
     * Set by loadVideoInfoWithNetCheck when offline, so a tap on the play button or thumbnail can
     * retry loadVideoInfo with this URL instead of playing.
     */
    String retryData;
    TemplateBase retryTempLate;
    private View pubTimeContainer;
    private View mZanAniV, mCaiAniV;
    /**
     * Null until the video info has loaded; click handlers, doShare and doZanCai depend on it.
     */
    VideoInfoData mVideoInfo;
    SceneCommData sceneCommData;
    WeakHandler mWeakHandler;
    /**
     * Ad templates from the last MSG_APULLAD message, or null when that message carried no list.
     */
    List<TemplateBase> adTemplateCache;
    List<TemplateBase> resultTemplates;
    /**
     * Lifecycle marker: 1 after onCreate, 3 in onResume, 2 in onPause, 4 in onDestroy; handleTimer
     * counts time only at 3.
     */
    private int mActivityStatus = 0;
    /**
     * Codes that handleMsg switches on, each mapped to one loading step.
     */
    private final int MSG_RELATEVIDEO = 0x0f1;
    private final int MSG_APULLAD = 0x0f2;
    //apull短视频
    private final int MSG_ON_LOAD_APULL_PATCH_AD = 0x0f3; // 视频播放完毕后，拉取apull广告
    private final int MSG_ON_DOWNLOAD_APULL_PATCH_AD_IMAGE = 0x0f4; // 下载apull广告图片
    private final int MSG_RELATE_OUTDATA = 0x0f5;

    /**
     * Holds the page weakly and drives the stay-time timer started in onCreate and stopped in
     * onDestroy.
     */
    private final LoopHandler mHandler = new LoopHandler(this);

    private String TAG = NewsVideoPage.class.getSimpleName();

    /**
     * Adds "tt" = 3 to the template JSON before launching the page; if jsonData does not parse,
     * t_jo stays null and the raw string is passed unchanged. sceneCommData must be non-null
     * because toJsonString is called on it.
     */
    public static void startWithData(Context context, String jsonData, SceneCommData sceneCommData) {
        Bundle extras = new Bundle();
        JSONObject t_jo = null;
        try {
            t_jo = new JSONObject(jsonData);
            t_jo.put("tt", 3);
        } catch (JSONException e) {
        }

        extras.putString("extra_key_initial_template", t_jo != null ? t_jo.toString() : jsonData);
        extras.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
        ActionJump.actionJumpVideoPage(context, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the page as created; the status moves to 3 only in onResume, so the timer counts
        // nothing before then.
        mActivityStatus = 1;
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        // forceShowOnTop
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // forceShowFullscreen
        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Window setup failures are swallowed so the page still builds its views.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception ignored) {
        }
        // The layout is inflated into a DragRightDownLayout that becomes the content view;
        // dragging starts enabled and the drag listener gets this page.
        mRootView = View.inflate(this, R.layout.newssdk_activity_videoinfo, null);
        rootContainer = new DragRightDownLayout(this);
        rootContainer.addView(mRootView);
        rootContainer.setDragEnable(true, false);
        rootContainer.setChangeListener(new NewsVideoPageDragCloseListener(this));
        setContentView(rootContainer);
        // initView may call finish() and return early when the intent carries no TemplateNews; the
        // rest of onCreate still runs, and mWeakHandler has already been created by then, so the
        // postDelayed below has a handler.
        initView();
        // 停留时长计时
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER,
                LoopHandler.LOOP_CHECK_TIME);

        // Applies the incoming scene's theme, or the theme for scene 0 / subscene 0 when no scene
        // data came with the intent.
        if (sceneCommData != null)
            updateTheme(sceneCommData.scene, sceneCommData.subscene);
        else
            updateTheme(0, 0);

        // Destroys the player held statically by ContainerNews9 before this page's own player is
        // used.
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
        // Registers for theme changes under this instance's hashCode, so onThemeChanged can re-run
        // updateTheme.
        if (sceneCommData != null) {
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene
                    , hashCode() +"", this);

            // reset
            ApullActionCalc.resetAction(sceneCommData.scene, sceneCommData.subscene);
        }
        ApullActionCalc.resetAction(NewsSDK.getVideoInfoPageScene(),NewsSDK.getVideoInfoPageSubsceneNews());
        // If KuaiSExporter reports that a download is due, a runnable holding this page is posted
        // to run 5 seconds later.
        KuaiSExporter.init();
        if (KuaiSExporter.checkShouldDownload()) {
            mWeakHandler.postDelayed(new NewsVideoPageKuaiSDownloadRunnable(this), 5000);
        }

    }

    @Override
    protected void onResume() {
        // Marks the page as resumed, which lets handleTimer count stay time. Every step below is
        // guarded so one failure does not stop the others.
        mActivityStatus = 3;
        super.onResume();
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPageResume();
            }
            if (mCommentBar != null)
                mCommentBar.onResume();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

            // Re-reads the follow state for the author each time the page resumes, when the loaded
            // info has an author id.
            if (mVideoInfo != null && mVideoInfo.zmt != null && !TextUtils.isEmpty(mVideoInfo.zmt.id))
                setAttentonStatus(CommentsHelper.isAttentioned(mVideoInfo.zmt.id));

            if (kuaiSExportView != null) {
                kuaiSExportView.onActivityResume();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Leaving status 3 stops handleTimer from adding seconds until the next onResume.
        mActivityStatus = 2;
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPagePause();
            }
        } catch (Exception e) {

        }
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            try {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (NewsSDK.isSupportLogin())
                        mCommentBar.setVisibility(View.VISIBLE);
                    rootContainer.setDragEnable(true, false);
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.VISIBLE);
                    mVideoPlayer.setShowTitleEnable(false);
                } else {
                    mCommentBar.setVisibility(View.GONE);
                    rootContainer.setDragEnable(false, false);
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.GONE);
                    mVideoPlayer.setShowTitleEnable(true);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: player and its static non-Wi-Fi tip flag, pending comment cache
        // written under the video's wapurl, background tasks, then every queued message on both
        // handlers so no callback reaches a destroyed page.
        mActivityStatus = 4;
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.destory();
                ScreenVideoPlayer.hasTipNotWifi = false;
            }

            if (needSaveCache && mVideoInfo != null)
                CommentUtils.writeCachetoDisk(this, mVideoInfo.wapurl, cacheList);

            Tools.checkTaskAndCancle(true, loadCommentTask, loadRelateVideoInfoTask, zanCaiTask,
                    attentionTask, templates);

            mHandler.removeCallbacksAndMessages(null);
            mWeakHandler.removeCallbacksAndMessages(null);

        } catch (Exception e) {

        }
        // Closes the stay-time record with type 3, the same type handleTimer adds seconds under.
        if (sceneCommData != null)
            TimeCalcManager.finish(sceneCommData, 3);
        super.onDestroy();
    }

    int startPosition;

    /**
     * Builds views and starts the first load. initListTitleHeader runs before setAdapter because
     * ListView expects header views to be added before an adapter is set on older Android
     * versions.
     */
    private void initView() {
        mVideoContainer = (ViewGroup) findViewById(R.id.vinfo_videocontainer);
        mListView = (SimpleRefreshListView) findViewById(R.id.vinfo_listview);
        initCommentBar();

        findViewById(R.id.vinfo_closebtn).setOnClickListener(this);
        findViewById(R.id.vinfo_playbtn).setOnClickListener(this);
        findViewById(R.id.vinfo_thumbcontainer).setOnClickListener(this);
        initListTitleHeader();
        mWeakHandler = new WeakHandler(this);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnLoadNextPageListener(this);

        // Only a TemplateNews is accepted; any other template or none ends the page immediately.
        TemplateBase data = ActivityParamUtil.getTemplateWithIntent(getIntent());
        if (data != null && data instanceof TemplateNews) {
            mTemplateData = (TemplateNews) data;
        }
        if (mTemplateData == null) {
            finish();
            return;
        } else if (sceneCommData == null) {
            sceneCommData = mTemplateData.getSceneCommData();
        }

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                startPosition = bundle.getInt(KEY_START_POSITION, 0);
            }
        }

        // The adapter's style comes from the root scene and subscene, with scene 0 / subscene 0 as
        // the fallback.
        int rStyle = (sceneCommData != null) ? ThemeManager.getThemeRStyleWithScene(sceneCommData.rootScene, sceneCommData.rootSubscene) :ThemeManager.getThemeRStyleWithScene(0, 0);
        mAdapter = new VideoInfoAdapter(this, mTemplateData, rStyle, sceneCommData);
        mListView.setAdapter(mAdapter);
        createScreenPlayer();
        mTitleV.setText(mTemplateData.t);
        // On Wi-Fi the info request starts at once; otherwise a runnable holding this page is
        // posted 500 ms later on the title view.
        if (!NetUtil.isWifiConnected(NewsVideoPage.this)) {
            mTitleV.postDelayed(new NewsVideoPageLoadInfoRunnable(this), 500L);
        } else {
            loadVideoInfoWithNetCheck();
        }
    }

    /**
     * 视频播放完成拉取广告
     */
    private void loadApullAdAfterVideoComplete() {

        if (!NetUtil.isConnected(this)) {
            return;
        }
        templates = new NewsVideoPagePatchAdTask(this);
        templates.execute("");

    }


    /**
     * 下载apull广告图片
     *
     * @param templates
     */
    private void downloadPatchAdImage(List<TemplateBase> templates) {
        // A null list is ignored; only the first template is looked at, and its materials are
        // downloaded only when it is a TemplateApullProxy.
        if (templates == null) {
            return;
        }
        TemplateBase base = templates.get(0);
        if (base != null && base instanceof TemplateApullProxy) {
            //下载图片
            FileUtil.downloadMaterials(this, ((TemplateApullProxy) base).getApullTemplate());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes to the player first; if it handles the key (returns true), the
        // activity does not see it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mVideoPlayer != null) {
            if (mVideoPlayer.onBackPressed())
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.vinfo_closebtn) {
                // In full-screen mode the close button only shrinks the player back; otherwise it
                // closes the page.
                if (mVideoPlayer != null && mVideoPlayer.isWholeScreen()) {
                    mVideoPlayer.switchScreenPlaySize();
                } else
                    finish();
            } else if (v.getId() == R.id.vinfo_playbtn
                    || v.getId() == R.id.vinfo_thumbcontainer) {
                // Recreates the player if it was released, then plays only when a play URI is
                // known; without one, a stored retry URL restarts the info load.
                if (mVideoPlayer == null)
                    createScreenPlayer();
                if (mVideoInfo != null && mVideoInfo.playUri != null) {
                    mVideoPlayer.onVideoClick();
                } else if (!TextUtils.isEmpty(retryData)) {
                    loadVideoInfo(retryData, retryTempLate);
                }

            } else if (v.getId() == R.id.cbar_commenticon) {

                // Jumps to the adapter position of level 4.0F when that position is below the last
                // visible row; otherwise scrolls to the top. Example: first 0, last 5, level
                // position 12, one header: selection 13, clamped to getCount() - 1, then 200 ms
                // later the list scrolls back by the header's measured height over 500 ms.
                int firstPosition = mListView.getFirstVisiblePosition();
                int commentPositon = mAdapter.getLevelLocation(4.0F);// 暂时写死
                int lastVisiblePosition = mListView.getLastVisiblePosition();
                if (commentPositon > firstPosition
                        && commentPositon > lastVisiblePosition) {

                    int lastPosition = Math.max(0, commentPositon + mListView.getHeaderViewsCount());// Header

                    lastPosition = Math.min(lastPosition, mAdapter.getCount() - 1);
                    mListView.setSelection(lastPosition);
                    mListView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mListView.smoothScrollBy(-mHeaderView.getMeasuredHeight(),
                                            500);
                                }
                            }, 200L);
                } else {
                    mListView.setSelection(0);
                }
            } else if (v.getId() == R.id.vinfo_zan) {
                // Like is sent as 1 and dislike as 2, both to ext.zc_add; nothing happens before
                // the info with its ext block has loaded.
                if (mVideoInfo != null && mVideoInfo.ext != null) {
                    doZanCai(mVideoInfo.ext.zc_add, 1);
                }
            } else if (v.getId() == R.id.vinfo_cai) {
                if (mVideoInfo != null && mVideoInfo.ext != null) {
                    doZanCai(mVideoInfo.ext.zc_add, 2);
                }
            } else if (v.getId() == R.id.cbar_sharebtn) {
                // The two share buttons differ only in the position label passed to doShare.
                doShare("detail_bottom_video");
            } else if (v.getId() == R.id.vp_reshare) {
                doShare("detail_finishplayer_video");
            } else if (v.getId() == R.id.vinfo_titlecontainer) {
                // Toggles the extra info block under the title; it only opens when the info has
                // tags or a positive publish time, and the arrow's selected state mirrors it.
                if (pubTimeContainer.getVisibility() == View.VISIBLE) {
                    pubTimeContainer.setVisibility(View.GONE);
                    mTitleArraw.setSelected(false);
                } else if (mVideoInfo.tag != null || mVideoInfo.pub_time > 0) {
                    pubTimeContainer.setVisibility(View.VISIBLE);
                    mTitleArraw.setSelected(true);
                }

            } else if (v.getId() == R.id.vinfo_zmtattention) {
                // Passes the opposite of the current selected state to doAttenTion, then reports
                // guanzhu when the view is not selected and guanzhu_c when it is, with the author
                // id as ext.
                doAttenTion(!mZmAttention.isSelected());
                if (!mZmAttention.isSelected())
                    ReportManager.reportNewsNormalClickByTem(this, mTemplateData, "guanzhu",
                            "guanzhu_vdetail", SdkConst.getNewsCommonRuntimeReportUrl(), "",
                            "&ext=" + mVideoInfo.zmt.id);
                else
                    ReportManager.reportNewsNormalClickByTem(this, mTemplateData, "guanzhu_c",
                            "guanzhu_vdetail", SdkConst.getNewsCommonRuntimeReportUrl(), "",
                            "&ext=" + mVideoInfo.zmt.id);
            } else if (v.getId() == R.id.vinfo_zmtAvatar
                    || v.getId() == R.id.vinfo_zmtname) {
                // Opens the author's portal URL: logged-in users get a cookie parameter, others a
                // URL-encoded token; "#video" is appended and the target page is asked to hide its
                // comment bar.
                if (!TextUtils.isEmpty(mVideoInfo.zmt.portal_url)) {
                    String token = "&token=";
                    String url = null;
                    if (CommentsHelper.isLogin(this, false)) {
                        String cookie = CommentsHelper.buildCookie(this);
                        url = mVideoInfo.zmt.portal_url + "&cookie=" + cookie;
                    } else {
                        url = mVideoInfo.zmt.portal_url + token+ URLEncoder.encode(TokenUtil.getToken(this), "UTF-8");
                    }
                    url = url + "#video";
                    Bundle extra = new Bundle();
                    extra.putBoolean("hide_commentbar", true);
                    if(sceneCommData!=null)
                        extra.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
                    ActionJump.actionJumpUrl(this, url, extra);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Replaces any existing player with a new one sized from top 0 to the videoinfo_videoheight
     * dimension, with auto orientation, title hidden and place "v_detail", and adds it to the
     * video container.
     */
    private void createScreenPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
            mVideoPlayer = null;
        }
        Rect rect = new Rect();
        int height = (int) getResources().getDimension(R.dimen.videoinfo_videoheight);
        rect.top = 0;
        rect.bottom = height;
        mVideoPlayer = ScreenVideoPlayer.createSimple(this, rect);
        mVideoPlayer.setAutoOrientationEnable(true);
        mVideoPlayer.setSupportChangeFeture(true);
        mVideoPlayer.setShowTitleEnable(false);
        mVideoPlayer.setPlayerPlace("v_detail");
        mVideoPlayer.setOnShareClick(this);
        mVideoContainer.addView(mVideoPlayer);
    }

    /**
     * The comment bar routes comment completion, comment icon clicks and share clicks back to this
     * page; it stays hidden when the SDK does not support login.
     */
    private void initCommentBar() {
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.vinfo_commentbar);
        mCommentBar.setCommentDoneListener(this);
        mCommentBar.setCommentBtnClickL(this);
        mCommentBar.setOnShareClick(this);
        if (!NewsSDK.isSupportLogin()) {
            mCommentBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after mListView is assigned, since the header is added to it here. The like and
     * dislike icons are bounded at two thirds of their intrinsic size, for example 48 x 48 becomes
     * 32 x 32.
     */
    private void initListTitleHeader() {
        View header = View.inflate(this, R.layout.newssdk_view_videoinfo_header, null);
        mTitleV = (TextView) header.findViewById(R.id.vinfo_titlev);
        mTitleArraw = (ImageView) header.findViewById(R.id.vinfo_titlearraw);
        mPlayTimeV = (TextView) header.findViewById(R.id.vinfo_playcount);
        mZanV = (TextView) header.findViewById(R.id.vinfo_zan);
        mCaiV = (TextView) header.findViewById(R.id.vinfo_cai);
        mZanAniV = header.findViewById(R.id.vinfo_zananiview);
        mCaiAniV = header.findViewById(R.id.vinfo_caianiview);
        pubTimeContainer = header.findViewById(R.id.vinfo_ptimecontainer);
        mPubTimeV = (TextView) header.findViewById(R.id.vinfo_ptime);
        mContent = (TextView) header.findViewById(R.id.vinfo_content);
        mTagV = (TextView) header.findViewById(R.id.vinfo_tagv);
        mZanV.setOnClickListener(this);
        mCaiV.setOnClickListener(this);
        header.findViewById(R.id.vinfo_titlecontainer).setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(
                R.drawable.newssdk_ic_cai_selector);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2 / 3,
                drawable.getIntrinsicHeight() * 2 / 3);
        mCaiV.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2 / 3,
                drawable.getIntrinsicHeight() * 2 / 3);
        mZanV.setCompoundDrawables(drawable, null, null, null);
        mListView.addHeaderView(header);
        mNetErrorView = (NetErrorView) header.findViewById(R.id.vinfo_neterror);
        // The network error view lives inside the header; its retry listener gets this page.
        mNetErrorView.setOnRetryClick(new NewsVideoPageRetryClickListener(this));

        // zmt
        mZMcontainer = header.findViewById(R.id.vinfo_zmtcontainer);
        zmDivider = header.findViewById(R.id.vinfo_zmtdivider);
        zmDivider2 = header.findViewById(R.id.vinfo_zmtdivider2);
        mZmAvatar = (AvatarIconView) header.findViewById(R.id.vinfo_zmtAvatar);
        mZmLoading = header.findViewById(R.id.vinfo_zmtloading);
        mZmName = (TextView) header.findViewById(R.id.vinfo_zmtname);
        mZmAttention = (TextView) header.findViewById(R.id.vinfo_zmtattention);
        mZmAttention.setOnClickListener(this);
        mZmAvatar.setOnClickListener(this);
        mZmName.setOnClickListener(this);
        mHeaderView = header;
    }

    /**
     * Fills the header from loaded info; a null info leaves the header as it was. Each call
     * collapses the extra info block again.
     */
    final void refreshInfoHeader(VideoInfoData info) {
        if (info == null) {
            return;
        }
        mTitleV.setText(info.title);
        mPlayTimeV.setText(ConventUtil.getNumber(this, info.playcnt) + "次播放");

        pubTimeContainer.setVisibility(View.GONE);
        mTitleArraw.setSelected(false);

        if (info.pub_time > 0) {
            mPubTimeV.setVisibility(View.VISIBLE);
            // pub_time is formatted as epoch milliseconds, since SimpleDateFormat.format treats a
            // Number that way.
            String str = new SimpleDateFormat("yyyy年MM月dd日").format(info.pub_time) + "发布";
            mPubTimeV.setText(str);
        } else
            mPubTimeV.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(info.content)) {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(info.content);
        } else
            mContent.setVisibility(View.GONE);

        // zmtname changes only when the new info has a non-empty author name, so an earlier name
        // stays in place otherwise.
        if (info.zmt != null && !TextUtils.isEmpty(info.zmt.name))
            zmtname = info.zmt.name;

        // tag is rebuilt on every call and ends with a separator: tags ["a", "b"] give "a|b|". The
        // displayed text starts with a three-character prefix, and the color span starts at index
        // 3 so only the tag names are colored.
        tag = "";
        if (info.tag != null && info.tag.size() > 0) {
            StringBuilder str = new StringBuilder("标签：");
            for (String s : info.tag) {
                str.append(s).append(" ");
                tag = tag+s+"|";
            }
            SpannableString ss = new SpannableString(str);
            int color = Color.parseColor("#406599");
            ss.setSpan(new ForegroundColorSpan(color), 3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTagV.setVisibility(View.VISIBLE);
            mTagV.setText(ss);
        } else
            mTagV.setVisibility(View.GONE);

        // The author block reads sceneCommData for the image request, so it needs scene data to be
        // present whenever info has an author.
        if (info.zmt != null) {
            mZMcontainer.setVisibility(View.VISIBLE);
            zmDivider.setVisibility(View.VISIBLE);
            mZmAvatar.clearCache();
            mZmAvatar.setDefaultMeasurement(DensityUtil.dip2px(this, 36));
            ImageLoaderWrapper.getInstance().displayImage(info.zmt.pic,
                            mZmAvatar, ImageDownloaderConfig.getDefaultAvatarIconOptions(this),
                    sceneCommData.rootScene, sceneCommData.rootSubscene);
            mZmName.setText(info.zmt.name);
        } else {
            mZMcontainer.setVisibility(View.GONE);
            zmDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the info has loaded. The title gets the template's f value in brackets
     * in front when f is non-empty, and the content falls back to description when content is
     * empty.
     */
    private void doShare(String position) {
        if (mVideoInfo == null) {
            return;
        }
        // 统一share实体对象
        ShareNewsData data = new ShareNewsData();
        if (!TextUtils.isEmpty(mTemplateData.f)) {
            data.title = "【" + mTemplateData.f + "】" + mVideoInfo.title;
        } else {
            data.title = mVideoInfo.title;
        }
        data.share_url = mVideoInfo.ext.shareUrl;
        data.url = data.share_url;
        if (!TextUtils.isEmpty(mVideoInfo.content))
            data.content = mVideoInfo.content;
        else
            data.content = mVideoInfo.description;
        data.type = "v_sj";
        // The complaint URL carries the URL-encoded wapurl, the SDK app key and the device wid.
        data.claim_url = "http://video.example/report/detail?url="
                + URLEncoder.encode(mVideoInfo.wapurl) + "&sign=" + NewsSDK.getAppKey()
                + "&uid=" + WID.getWid(this) + "&device=0";

        try {
            data.first_image_url = mVideoInfo.img_url;
        } catch (Throwable e) {

        }
        // 投诉
        data.reportData = new ReportData();
        data.reportData.scene = mTemplateData.scene;
        data.reportData.subscene = mTemplateData.subscene;
        data.reportData.referScene = mTemplateData.referScene;
        data.reportData.referSubscene = mTemplateData.referSubscene;
        data.reportData.rootScene = mTemplateData.rootScene;
        data.reportData.rootSubscene = mTemplateData.rootSubscene;
        data.reportData.stype = mTemplateData.stype;

        try {
            data.reportData.handleUrl = URLEncoder.encode(mVideoInfo.wapurl);
        } catch (Throwable e) {

        }
        data.reportData.source = mTemplateData.source;
        data.sharePosition = position;
        SharePopupWindow pop = SharePopupWindow.create(this, mListView, null, true);
        pop.show(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        try {
            int pos = position - mListView.getHeaderViewsCount();
            int type = mAdapter.getItemViewTypeFixed(pos);
            switch (type) {
                case VideoInfoAdapter.TYPE_FIXED_COMMENT: { // 评论
                    InfoCommentData data = (InfoCommentData) mAdapter.getItem(pos);
                    // A comment opens its detail page; the boolean passed is true when the comment
                    // has no sub-replies.
                    CommentInfoPage.launch(this, 0, data, mVideoInfo.wapurl,
                            mVideoInfo.rptid, (data.sub_num == 0), sceneCommData);
                }
                break;
                case VideoInfoAdapter.TYPE_FIXED_RELATE: { // 相关视频
                    // Related videos need a connection; offline shows a toast and keeps the
                    // current video.
                    if (!NetUtil.isConnected(NewsVideoPage.this)) {
                        Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final TemplateRelateVideo info = (TemplateRelateVideo) mAdapter.getItem(pos);
                    // While the install guide dialog is shown, the current video is paused; the
                    // dialog's listener receives the chosen item.
                    if (KuaiSExporter.shouldShowGuideDialog()) {

                        boolean nightTheme = ThemeManager.getThemeIdWithScene(sceneCommData.scene, sceneCommData.subscene) == ThemeManager.THEME_ID_NIGHT;
                        KuaiSExporter.showInstallDialog(view, nightTheme, info.title,
                                info.image_url, new NewsVideoPagePlayRelateClickListener(this, info));

                        if (mVideoPlayer != null) {
                            mVideoPlayer.onPagePause();
                        }
                    } else if (NewsSDK.kuaispGuideEnable
                                && KuaiSExporter.isExporterAppInstalled()) {
                            String videoUrl = info.videoUrl;
                            if (!TextUtils.isEmpty(videoUrl)) {
                                // Takes the 12 characters after "detail/" as the external video
                                // id. If "detail/" is absent, indexOf gives -1 and start becomes
                                // 6, which fails the start >= 7 test; a URL too short for 12
                                // characters also gives null. When the external jump fails, the
                                // video plays in this page.
                                int start = videoUrl.indexOf("detail/")+7;
                                String videoId = start >= 7 && videoUrl.length() >= start + 12
                                        ? videoUrl.substring(start, start+12) : null;
                                if (!TextUtils.isEmpty(videoId) &&
                                        KuaiSExporter.actionJumpKuaiVideo(this, videoId,
                                                1))
                                    return;
                        }
                        playReleateVideo(info);
                    } else {
                        playReleateVideo(info);
                    }
                }
                break;
                case VideoInfoAdapter.TYPE_FIXED_LOOKMORE: { // 查看更多相关视频
                    if (NetUtil.isConnected(NewsVideoPage.this)) {
                        // Sets the shared look-more flag to 1 and shows the loading state before
                        // requesting the next related page; handleMsg resets the flag to 0.
                        VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 1;
                        if (view instanceof LookMoreView) {
                            ((LookMoreView) view).setStatus(true);
                        }
                        loadRelateVideo(mVideoInfo);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                // Type 4 is the empty-comment row; tapping it opens comment input when login is
                // supported.
                case 4: { // 无评论
                    if (NewsSDK.isSupportLogin())
                        mCommentBar.showCommentInput();
                }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("NewsVideoPage", "" + e);
        }
    }

    /**
     * 播放相关视频
     */
    final void playReleateVideo(TemplateRelateVideo info) {
        // Switching videos: a fresh player is created, the pending comment cache of the current
        // video is written first and both cache flags are cleared, then info for the related video
        // loads and the player's refer is set to "relate".
        createScreenPlayer();
        if (needSaveCache && mVideoInfo != null) {
            CommentUtils.writeCachetoDisk(NewsVideoPage.this, mVideoInfo.wapurl, cacheList);
            needSaveCache = false;
            hasCheckCache = false;
        }

        loadVideoInfo(info.videoUrl, info);
        ReportManager.reportNewsNormalClickByTem(NewsVideoPage.this, mTemplateData, "relate",
                "v_detail", SdkConst.getNewsClickReportUrl(), info.url, "");
        mVideoPlayer.setRefer("relate");
    }



    /**
     * Used for both the initial video and every related video, so a new load passes the running
     * one to checkTaskAndCancle first.
     */
    private AsyncTask<String, Integer, VideoInfoData> loadRelateVideoInfoTask;

    final void loadVideoInfo(final String url, final TemplateBase recomendData) {
        Tools.checkTaskAndCancle(true, loadRelateVideoInfoTask);
        loadRelateVideoInfoTask = new NewsVideoPageVideoInfoTask(this, url, recomendData);
        loadRelateVideoInfoTask.execute("");
    }

    /**
     * Returns paging to the first related page and re-enables pull loading.
     */
    final void resetStatus() {
        pageNum_Relate = 0;
        VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;
        mListView.setPullLoadEnable(true);
    }

    /**
     * 0 hides the error view and refreshes the list; 1 shows it, empties the adapter and resets
     * the player; any other value does nothing.
     */
    final void setShowNetError(int type) {
        if (type == 0) {
            mNetErrorView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else if (type == 1) {
            mNetErrorView.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.reset();
            }
        }
    }

    /**
     * Offline, only the URL is stored for retry (retryTempLate is not set here), the error view is
     * shown and pull loading is turned off.
     */
    final void loadVideoInfoWithNetCheck() {
        if (!NetUtil.isConnected(this)) {
            retryData = mTemplateData.videoUrl;
            setShowNetError(1);
            mListView.setPullLoadEnable(false);
        } else {
            loadVideoInfo(mTemplateData.videoUrl, mTemplateData);
        }
    }

    /**
     * 当前评论文章对应的tag
     */
    String tag = "";
    /**
     * 当前评论文章对应的url
     */
    String newsurl = "";
    /**
     * Author name sent with related-video and ad requests; set by refreshInfoHeader.
     */
    String zmtname = "";

    private AsyncTask<String, Integer, Object> loadCommentTask;

    /**
     * Loads the next comment page unless a comment load is still running. The task reads
     * pageNum_Comment and num (8) from the page when it runs in the background.
     */
    private void loadCommentNext() {
        if (loadCommentTask != null
                && loadCommentTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        loadCommentTask = new AsyncTask<String, Integer, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn r = CommentsHelper.getCommentList(NewsVideoPage.this, 1, null, mVideoInfo.wapurl,
                        mVideoInfo.rptid, pageNum_Comment, num);
                return r != null ? r.commentListData : null;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                List<InfoCommentData> comments = result instanceof List ? (List<InfoCommentData>) result : null;
                if (comments != null && comments.size() > 0) {
                    mAdapter.addAllByLevel(comments,
                            VideoInfoAdapter.DATALEVEL.COMMENT.getLevel());
                    pageNum_Comment++;
                    // A full page of 8 means more may exist (MORECOMMENT); 5 means the end
                    // (NOMORECOMMENT). No comments on page 1 gives EMPTYCOMMENT, which makes
                    // onLoadNextPage load related videos instead.
                    mLoadStatus = comments.size() < num ? LOADSTATUS.NOMORECOMMENT : LOADSTATUS.MORECOMMENT;
                } else if (pageNum_Comment == 1) {
                    mLoadStatus = LOADSTATUS.EMPTYCOMMENT;
                } else {
                    mLoadStatus = LOADSTATUS.NOMORECOMMENT;
                }
                mAdapter.notifyDataSetChanged();
                mListView.loadFinish(SimpleRefreshListView.LOAD_SUCCESS);
            }

        };
        loadCommentTask.execute("");

    }

    boolean hasMoreRelate;

    /**
     * Requests one page of related videos through PolicyApply with the video page's news scene and
     * the incoming refer and root values; page 0 first clears the adapter. The request type is 0
     * for the first page and 2 after that.
     */
    final void loadRelateVideo(VideoInfoData info) {
        if (info == null)
            return;
        PolicyApply.PolicyListener callBack = new NewsVideoPageRelateVideoListener(this);
        if (pageNum_Relate == 0) {
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
        }
        SceneCommData scd = new SceneCommData();
        scd.scene = NewsSDK.getVideoInfoPageScene();
        scd.subscene = NewsSDK.getVideoInfoPageSubsceneNews();

        if (sceneCommData != null) {
            scd.referScene = sceneCommData.referScene;
            scd.referSubscene = sceneCommData.referSubscene;
            scd.rootScene = sceneCommData.rootScene;
            scd.rootSubscene = sceneCommData.rootSubscene;
            scd.stype = sceneCommData.stype;
        }
        // Channel defaults to "youlike" only when there is no template; an empty template channel
        // is passed as is.
        String channel = mTemplateData!=null? mTemplateData.channel:
                "youlike";
        if (mTemplateData != null && !TextUtils.isEmpty(mTemplateData.videoUrl)) {
            try {
                newsurl = URLEncoder.encode(mTemplateData.videoUrl, "utf8");
            } catch (Exception e) {

            }
        }
        int type = 0;
        if (pageNum_Relate == 0)
            type = 0;
        else
            type = 2;

        JSONObject extra = new JSONObject();
        JSONObject extraInfo = new JSONObject();
        // extra_info carries the current tag string, the URL-encoded video URL and the author
        // name.
        JsonHelper.putStringJo(extraInfo,
                "portal_news_tag", tag);
        JsonHelper.putStringJo(extraInfo,
                "portal_news_url", newsurl);
        JsonHelper.putStringJo(extraInfo,
                "portal_news_zmt_name",
                zmtname);
        JsonHelper.putJsonObjectJo(extra, "extra_info",
                extraInfo);

        // ext.relateUrl is used when present, else wapurl, with paging appended: page 1 gives
        // "&p=1&n=8".
        if (info.ext != null && !TextUtils.isEmpty(info.ext.relateUrl))
            PolicyApply.requestRelateVideoByPolicy(NewsVideoPage.this, scd, type, channel,
                    0, 0, callBack,
                    extra,
                    info.ext.relateUrl + "&p=" + pageNum_Relate + "&n="
                            + num_relate);
        else
            PolicyApply.requestRelateVideoRawByPolicy(NewsVideoPage.this, scd, type, channel,
                    0, 0, callBack,
                    extra, info.wapurl + "&p=" + pageNum_Relate + "&n="
                            + num_relate);
    }

    /**
     * Requests SSP ads for the video page's ad subscene with the same extra_info as related
     * videos; channel falls back to an empty string. The listener holds this page.
     */
    private void loadApullAd() {
        String channel = mTemplateData != null
                && !TextUtils.isEmpty(mTemplateData.channel) ? mTemplateData.channel
                : "";
        if (mTemplateData != null && !TextUtils.isEmpty(mTemplateData.videoUrl)) {
            try {
                newsurl = URLEncoder.encode(mTemplateData.videoUrl, "utf8");
            } catch (Exception e) {

            }
        }
        SceneCommData scd = new SceneCommData();
        scd.scene = NewsSDK.getVideoInfoPageScene();
        scd.subscene = NewsSDK.getVideoInfoPageSubsceneAd();
        if (sceneCommData != null) {
            scd.referScene = sceneCommData.referScene;
            scd.referSubscene = sceneCommData.referSubscene;
            scd.rootScene = sceneCommData.rootScene;
            scd.rootSubscene = sceneCommData.rootSubscene;
            scd.stype = sceneCommData.stype;
        }
        JSONObject extra = new JSONObject();
        JSONObject extraInfo = new JSONObject();
        JsonHelper.putStringJo(extraInfo,
                "portal_news_tag", tag);
        JsonHelper.putStringJo(extraInfo,
                "portal_news_url", newsurl);
        JsonHelper.putStringJo(extraInfo,
                "portal_news_zmt_name",
                zmtname);
        JsonHelper.putJsonObjectJo(extra, "extra_info",
                extraInfo);
        ApullRequestManager.requestApull(NewsVideoPage.this, SceneCommData.createApullSceneData(scd),
                0, channel, 0, PolicyConst.SOURCETYPE.SSP.getTypeCode(),
                new NewsVideoPageApullAdListener(this), extra);
    }

    // 赞，踩
    private AsyncTask<String, Integer, ZanCaiReturn> zanCaiTask;

    /**
     * One vote per video: either button already selected blocks further votes with a toast. The
     * status is persisted and the count on the label raised by one before the request; if the
     * label is not a plain integer, Integer.valueOf throws and the count and animation are
     * skipped.
     */
    private void doZanCai(final String url, final int zanOrCai) {
        if (mCaiV.isSelected()) {
            Toast.makeText(NewsVideoPage.this, "已踩过", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mZanV.isSelected()) {
            Toast.makeText(NewsVideoPage.this, "已赞过", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            NewsStatusPersistence.setZanCaiStatus(mVideoInfo.wapurl, zanOrCai);
            if (zanOrCai == 1) {
                mZanV.setSelected(true);
                int num = Integer.valueOf(mZanV.getText().toString());
                mZanV.setText("" + (num + 1));
            } else {
                mCaiV.setSelected(true);
                int num = Integer.valueOf(mCaiV.getText().toString());
                mCaiV.setText("" + (num + 1));
            }
            doZanCaiAni(zanOrCai);
        } catch (Exception e) {
        }
        // The server request is skipped while an earlier vote request is still running.
        if (zanCaiTask != null && zanCaiTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        zanCaiTask = new NewsVideoPageZanCaiTask(this, url, zanOrCai);
        zanCaiTask.execute("");
    }

    /**
     * Both votes use the same animation; fill before and after keep its end state shown on the
     * overlay view.
     */
    private void doZanCaiAni(int type) {
        if (type == 1) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            mZanAniV.startAnimation(animationSet);
        } else if (type == 2) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            mCaiAniV.startAnimation(animationSet);
        }
    }

    private AsyncTask<String, Integer, AttentionReturn> attentionTask;

    /**
     * true关注、false取消关注
     */
    private void doAttenTion(final boolean isAttention) {
        if (attentionTask != null && attentionTask.getStatus() != AsyncTask.Status.FINISHED)
            return;

        if (mVideoInfo == null || mVideoInfo.zmt == null)
            return;
        attentionTask = new NewsVideoPageAttentionTask(this, isAttention);
        attentionTask.execute("");
    }

    /**
     * Followed shows the selected style with an icon, otherwise plain text without an icon; the
     * button becomes visible in both cases.
     */
    final void setAttentonStatus(boolean isAtten) {
        if (isAtten) {
            mZmAttention.setText("已关注");
            mZmAttention.setSelected(true);
            Drawable drawable = getResources().getDrawable(R.drawable.newssdk_ic_attentioned);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            mZmAttention.setCompoundDrawables(drawable, null, null, null);

        } else {
            mZmAttention.setText("+ 关注");
            mZmAttention.setCompoundDrawables(null, null, null, null);
            mZmAttention.setSelected(false);
        }
        mZmAttention.setVisibility(View.VISIBLE);
    }

    /**
     * State of the comment section; drives what onLoadNextPage loads next.
     */
    enum LOADSTATUS {
        EMPTYCOMMENT,//没有评论
        MORECOMMENT,//更多评论
        NOMORECOMMENT,//没有更多评论
        NOMORERELATE//没有更多相关视频
    }

    /**
     * Null until the first comment page returns, and onLoadNextPage treats null as nothing to
     * load.
     */
    LOADSTATUS mLoadStatus;

    @Override
    public void onLoadNextPage() {
        if (mLoadStatus != null) {
            switch (mLoadStatus) {
                case EMPTYCOMMENT:
                    loadRelateVideo(mVideoInfo);
                    break;
                case MORECOMMENT:
                    loadCommentNext();
                    break;
                case NOMORECOMMENT:
                case NOMORERELATE:
                    mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
                    break;
                default:
                    break;
            }
        } else
            mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
    }

    /**
     * Comments sent from this page, newest first; written to disk under the video's wapurl when
     * switching video or on destroy.
     */
    List<InfoCommentData> cacheList;

    /**
     * Cleared together with needSaveCache when switching to a related video.
     */
    boolean hasCheckCache;

    @Override
    public void onCommentDone(CommentSendReturn result) {
        if (result != null && result.errno == 0) {
            mAdapter.addDataByLevel(
                    result.commentData,
                    VideoInfoAdapter.DATALEVEL.COMMENT.getLevel(), true);
            mAdapter.notifyDataSetChanged();

            saveToCache(result.commentData);

            if (mCommentBar != null)
                mCommentBar.setCommentNum((mCommentBar.getCommentNum() + 1));

            setShowNetError(0);
            if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                mListView.setPullLoadEnable(false);
                if (mAdapter
                        .getlevelDataSize(VideoInfoAdapter.DATALEVEL.COMMENT.getLevel()) == 1) {
                    VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;
                    mAdapter.addDataByLevel(VideoInfoAdapter.TYPE_LOOKMORE,
                            VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Newer comments are inserted at index 0, and the cache is marked for writing.
     */
    private void saveToCache(InfoCommentData result) {
        if (result != null) {
            if (cacheList == null)
                cacheList = new ArrayList<InfoCommentData>();
            cacheList.add(0, result);
            needSaveCache = true;

        }
    }

    boolean needSaveCache;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        try {
            int pos = position - mListView.getHeaderViewsCount();
            int type = mAdapter.getItemViewTypeFixed(pos);
            if (type == 1) {
                InfoCommentData data = (InfoCommentData) mAdapter.getItem(pos);

                CommentOperationDialog dialog = new CommentOperationDialog(this);
                dialog.setOperationData(data);
                dialog.show();
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Page size for comment requests; comment pages count from 1 and related pages from 0.
     */
    private final int num = 8;
    int pageNum_Comment = 1;
    private int pageNum_Relate = 0;
    private final int num_relate = 8;

    @Override
    public void handleMsg(Message msg) {

        switch (msg.what) {
            case MSG_RELATEVIDEO: {

                try {
                    // Clears the look-more flag set by the look-more click before adding results.
                    VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;
                    List<TemplateRelateVideo> returnDatas = (List<TemplateRelateVideo>) msg.obj;
                    if (returnDatas != null && returnDatas.size() > 0) {

                        mAdapter.addAllByLevel(returnDatas,
                                VideoInfoAdapter.DATALEVEL.RELATE.getLevel());
                        mAdapter.notifyDataSetChanged();
                        pageNum_Relate++;
                        hasMoreRelate = true;
                        // More pages are assumed only when the last item's more field is 1 and the
                        // page is full: 8 items with more = 1 gives true, 6 items gives false.
                        hasMoreRelate = (returnDatas.get(returnDatas.size() - 1).more == 1)
                                && returnDatas.size() >= num_relate;
                        // The first page scrolls to the top; a later page with nothing more
                        // removes the look-more row and, when there are no comments, adds an
                        // end-of-list row and stops pull loading.
                        if (pageNum_Relate == 1) {
                            mListView.setSelection(0);
                        } else {
                            if (!hasMoreRelate) {
                                mAdapter.removeLevel(VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
                                if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                                    mListView.setPullLoadEnable(false);
                                    mAdapter.addDataByLevel("到底了",
                                            VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                    } else {
                        // An empty result while online means the list ended; while offline only a
                        // toast is shown and paging state is kept.
                        if (NetUtil.isConnected(NewsVideoPage.this)) {
                            hasMoreRelate = false;
                            mAdapter.removeLevel(VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
                            if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                                mListView.setPullLoadEnable(false);
                                mAdapter.addDataByLevel("到底了",
                                        VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
                            }
                        } else {
                            Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                }
                // The list's loading indicator is finished on every outcome. The ad request runs
                // while the page counter is 1.
                mListView.loadFinish(SimpleRefreshListView.LOAD_SUCCESS);
                if (pageNum_Relate == 1)
                    loadApullAd();
            }
            break;
            case MSG_APULLAD: { // 详情页apull广告
                // The ad result is cached and then the first comment page is requested, so
                // comments start loading only after the ad response.
                if (msg.obj != null)
                    adTemplateCache = (List<TemplateBase>) msg.obj;
                else
                    adTemplateCache = null;
                loadCommentNext();

            }
            break;
            case MSG_ON_LOAD_APULL_PATCH_AD: {
                loadApullAdAfterVideoComplete();
            }
            break;
            // 下载apull广告图片
            case MSG_ON_DOWNLOAD_APULL_PATCH_AD_IMAGE: {
                downloadPatchAdImage((List<TemplateBase>) msg.obj);
            }
            break;
            case MSG_RELATE_OUTDATA: {
                try {
                    List<TemplateBase> list = (List<TemplateBase>) msg.obj;
                    // Late items are inserted at their own index plus the offset in arg1: index 2
                    // with arg1 8 goes to position 10.
                    int serialNumbers = msg.arg1;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            TemplateBase temp = list.get(i);
                            mAdapter.addDataByPosition(temp,temp.index+serialNumbers);
                            Logger.d(TAG,"add timeout data t.type==" + temp.type +"，index==" + serialNumbers +temp.index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
            break;
            default:
                break;
        }
    }


    /**
     * Patch-ad task from loadApullAdAfterVideoComplete, cancelled in onDestroy with the other
     * tasks.
     */
    private AsyncTask<String, Integer, List<TemplateBase>> templates;


    boolean hasTimeOutRequest = false;

    /**
     * Holds the page through a WeakReference, so queued timer messages do not keep a finished
     * activity reachable; a cleared reference drops the message.
     */
    static class LoopHandler extends Handler {


        /**
         * the timer interval
         */
        public static final int LOOP_CHECK_TIME = 10000;


        // message list
        public static final int MSG_ON_TIMER = 0;
        /**
         * Declared with the timer code; handleMessage has a case only for MSG_ON_TIMER.
         */
        public static final int MSG_CHECKKUAIS = 1;

        private final WeakReference<NewsVideoPage> outer;

        public LoopHandler(NewsVideoPage videoPage) {
            super();
            this.outer = new WeakReference<NewsVideoPage>(videoPage);
        }


        @Override
        public void handleMessage(Message msg) {
            NewsVideoPage videoPage = outer.get();
            if (videoPage == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_TIMER:
                    // Removing pending timer messages before re-posting keeps a single tick
                    // scheduled every LOOP_CHECK_TIME ms.
                    removeMessages(MSG_ON_TIMER);
                    videoPage.handleTimer();
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
            }
         }
    }


    @SuppressWarnings({"deprecation", "ResourceType"})
    private void updateTheme(int scene, int subscene) {
        int rStyle = ThemeManager.getThemeRStyleWithScene(scene,subscene);
        TypedArray typedArray = getResources().obtainTypedArray(
                rStyle);
        if (typedArray == null) {
            return;
        }
        int resId = R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg;
        int color = typedArray.getColor(resId, 0xffffff);
        if (mRootView != null) mRootView.setBackgroundColor(color);
        BackgroundManager.BackgroundItem item = BackgroundManager.getBackground(scene,subscene);
        if (rStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT ||
                rStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            // backgroundType 0 parses background as a color string; 1 treats it as an image file
            // path, decoded only when the file exists, with white used if decoding throws.
            if (item != null && !TextUtils.isEmpty(item.background)) {

                // 颜色
                if (item.backgroundType == 0) {
                    int colorBg = Color.parseColor(item.background);
                    mRootView.setBackgroundColor(colorBg);
                }


                if (item.backgroundType == 1) {
                    // 图片
                    try {
                        if (new File(item.background).exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(item.background);
                            mRootView.setBackgroundDrawable(new BitmapDrawable(bmp));
                        }
                    } catch (Throwable e) {
                        mRootView.setBackgroundColor(Color.WHITE);
                    }
                }

            }
        }

        resId = R.styleable.NewsSDKTheme_newssdk_news_video_adapter_bg;
        color = typedArray.getColor(resId, 0xffffff);
        if (mHeaderView != null) mHeaderView.setBackgroundColor(color);

        resId = R.styleable.NewsSDKTheme_newssdk_news_video_header_title_text;
        int titleColor = typedArray.getColor(resId, 0x2c2c2c);
        if (mTitleV != null) mTitleV.setTextColor(titleColor);

        resId = R.styleable.NewsSDKTheme_newssdk_news_video_header_divider;
        color = typedArray.getColor(resId, 0xc8c8c8);
        if (zmDivider != null) zmDivider.setBackgroundColor(color);
        if (zmDivider2!=null) zmDivider2.setBackgroundColor(color);
        typedArray.recycle();

        // Any style other than night forces the main container to white.
        if (rStyle != ThemeManager.THEME_R_STYLE_NIGHT) {
            findViewById(R.id.vinfo_maincontainer).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (mCommentBar!=null) mCommentBar.initTheme(rStyle);

        if (mVideoPlayer != null) mVideoPlayer.initTheme(rStyle);
    }

    @Override
    public void onThemeChanged(int scene, int subscene) {
        if (sceneCommData != null) {
            updateTheme(sceneCommData.scene,sceneCommData.subscene);
        }
    }

    /**
     * Each tick adds LOOP_CHECK_TIME / 1000 = 10 seconds under type 3, only while resumed and with
     * scene data present.
     */
    private void handleTimer() {
        if (sceneCommData != null && mActivityStatus == 3)
            TimeCalcManager.addSecond(sceneCommData, 3,
                    LoopHandler.LOOP_CHECK_TIME / 1000);


    }

}
