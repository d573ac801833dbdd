/*
 * Shows a news article in a web view that sits in the header of a list, with natively built rows
 * below it: top ads, related news, a bottom ad, hot comments and the newest comments. Loading
 * starts when the page sends the "$contentRendered" message, or when the user pulls to load. It
 * then runs as a chain: top ad, related news, bottom ad, first comment page. Each network reply
 * comes back as a WeakHandler message, and handleMsg starts the next step. Flags set in initData
 * skip steps. A header mode taken from the URL picks the title-bar layout, and pageScroll animates
 * it as the list scrolls. Two repeating handler timers feed reading-time counters, paused and
 * resumed with the activity lifecycle.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.support.ApullActionCalc;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.IWebViewTextSizeListener;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.TimeCalcSecMana;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.policy.PolicyConst;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NativeWebAdapter;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.ImmersiveUtils;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJumpUtil;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsNativeWebPage extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, InfoPageCommentBar.OnCommentDone, IWebViewTextSizeListener,
        ThemeChangeInterface, SimpleRefreshListView.OnLoadNextPageListener, WeakHandler.IWeakHandleMsg {

    /**
     * Read once when the class loads, from the SDK-wide debug switch.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    static final String TAG = NewsNativeWebPage.class.getSimpleName();
    private ProgressBar progressBar;

    /**
     * Header modes are chosen by initTitleMode from markers in the article URL. They decide which
     * spacer header initListHeader adds and whether pageScroll animates anything; only ZMT and
     * CODE_PAGE have scroll animations.
     */
    private final static int HEADER_MODE_DEFAULT = 0;
    private final static int HEADER_MODE_ZMT = 1;
    private final static int HEADER_MODE_CODE_PAGE = 2;
    private final static int HEADER_MODE_MEDIA_JUHE = 3;

    /**
     * Must be set by initTitleMode before initView runs, because initListHeader picks the title
     * layout from it and onCreate passes it on to the web view.
     */
    int mHeaderMode = HEADER_MODE_DEFAULT;

    /**
     * Records whether the title-bar center has been moved down, so moveDown and moveUp run once
     * per crossing of the collapse point rather than on every scroll event.
     */
    private boolean mTitleBarCenterShow;


    /**
     * Lifecycle marker: 1 created, 2 paused, 3 resumed, 4 destroyed. Both timer handlers only
     * count time while it is 3.
     */
    private int mActivityStatus = 0;

    /**
     * Matched in onActivityResult: 0 is an image picked from storage, 1 is a camera capture whose
     * thumbnail comes back in the result extras.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 0;
    private final static int REQUEST_CODE_IMAGE_CAPTURE = 1;


    public final static String KEY_WEB_INFO = "key_web_info";

    public final static String KEY_RELATENEWS = "key_relateNews";

    SceneCommData sceneCommData;

    CommonTitleBar mTitleBar;

    SimpleRefreshListView mListView;

    NativeWebAdapter mAdapter;

    NewsWebView mWebView;

    InfoPageCommentBar mCommentBar;

    /**
     * Message ids handled by handleMsg. The three load messages carry the returned template list
     * in msg.obj; the two timer messages repost themselves.
     */
    private final int MSG_RELATE = 241;

    private final int MSG_APULLAD = 242;

    private final int MSG_ON_TIMER = 243;

    private final int MSG_ON_READ_TIMER = 244;

    private final int MSG_APULL_TOPAD = 245;

    /**
     * Period of MSG_ON_TIMER. handleTimer passes 10 to addSecond on each tick, matching these 10
     * seconds.
     */
    private final int LOOP_CHECK_TIME = 10 * 1000;

    /**
     * Period of MSG_ON_READ_TIMER. handleReadTimer reports a readTime of 120 on each tick,
     * matching these 120 seconds.
     */
    private final int LOOP_CHECK_READ_TIME = 120 * 1000;

    /**
     * Created in initView, so it exists before onCreate posts the timers. Every network callback
     * posts through it, so adapter changes happen in handleMsg.
     */
    WeakHandler mWeakHandler;

    /**
     * Guards against starting the load chain twice. The content-rendered message and
     * onLoadNextPage set it; only MSG_APULLAD clears it.
     */
    boolean isIniting = false;

    /**
     * False until MSG_APULLAD is handled. Until then a pull-to-load starts the chain instead of
     * fetching comments. initData sets it at once for the "duanzi" and "q" types, which skip all
     * ad and related steps.
     */
    private boolean isInitDone = false;

    /**
     * Cleared when the server returns no next page or an error, or when the first page adds no
     * rows. onLoadNextPage then finishes at once without a request.
     */
    boolean hasMore = true;

    /**
     * The 1-based comment page to fetch next. On page 1 the hot list is fetched too and section
     * tags are added. It only advances after a successful page whose next is non-zero.
     */
    int pageNum = 1;

    /**
     * Page size passed to getCommentList.
     */
    private final int num = 8;

    /**
     * Comments read from the disk cache on the first load, plus any the user sends here.
     * saveToCache keeps the newest at index 0.
     */
    List<InfoCommentData> cacheList;

    /**
     * Set when cacheList has changed. onDestroy writes the cache back to disk only when this is
     * true.
     */
    boolean needSaveCache;

    /**
     * Makes the disk cache load once, during the first comment load.
     */
    boolean hasCheckCache;

    /**
     * Set when the URL contains "cmnt=0". initCommentBar then hides the bar and turns off pull
     * loading, and loadCommentNext returns without loading.
     */
    private boolean isCommentForbidden = false;

    /**
     * Each of these flags gates one step of the load chain; when a flag is false, that step calls
     * the next step directly.
     */
    private boolean isShowBigAd = true;

    private boolean isShowTopAd = true;

    private boolean isShowRelate;

    /**
     * While true, a related list that contains an item with b_id 61 shows only its first three
     * items plus a "see more" row. Clicking that row clears the flag.
     */
    private boolean relateVideoNumLimit = true;

    private final int minRelateNum = 3;

    /**
     * Makes the collapsed-title page-view report in pageScroll fire once per activity instance.
     */
    private boolean sTitlePvReported;

    NewsWebView.WebInfoData mWebInfoData;

    /**
     * The first list child's top, saved when the comment icon jumps down to the comments. The jump
     * back to row 0 reuses it as the offset.
     */
    private int scrollTop;

    private View rootView;

    /**
     * The news template from the intent. When it is null, initData builds the page data from a URL
     * or from bundle extras instead.
     */
    private TemplateNews mTemplateNews;

    /**
     * Reading-time record. initData creates it only when the article URL is non-empty, so it can
     * be null and the timer code checks for that.
     */
    private TimeCalcSecMana.TimeSecData timeData;

    private ViewGroup mHeaderView;

    private RelativeLayout mRlZmtHead;

    private ImageView mIvZmtMengceng;
    private ImageView mIvZmtLogo;
    private ImageView mIvZmtBg;
    private TextView mTvZmtName;
    private ImageView mIvZmtMengcengLogo;

    /**
     * Scroll distances in pixels (106dp and 44dp) over which the ZMT and code-page headers
     * animate. pageScroll divides the list scroll by them to get a 0-to-1 fraction.
     */
    int mHeadZmtMaxOffset;
    int mHeadNormalMaxOffset;

    /**
     * Height of the blank spacer header added in ZMT mode; it matches the 150dp header image, so
     * the article starts below it.
     */
    private int mMengCengHeight;

    /**
     * The last related list received. Clicking the see-more row inserts this list's items from
     * index 3 onward.
     */
    private List<TemplateBase> relateCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any timer is posted, so ticks don't count until onResume sets status 3.
        mActivityStatus = 1;

        // Pixel sizes depend on screen density. At density 2.0, for example, 106dp becomes 212px,
        // 44dp becomes 88px and 150dp becomes 300px.
        mHeadZmtMaxOffset = DensityUtil.dip2px(this, 106F);
        mHeadNormalMaxOffset = DensityUtil.dip2px(this, 44F);
        mMengCengHeight = DensityUtil.dip2px(this, 150F);

        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

        if (sceneCommData != null) {
            // The flags are ORed into the window's existing attributes: show over the lock screen,
            // dismiss the keyguard, and go full screen. The second check adds only full screen.
            if (GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }


            if (GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        try {
            // Adjust-nothing keeps the list and header from resizing when the comment keyboard
            // opens, and the keyboard starts hidden. Any failure here is ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }

        // The page layout is wrapped in a drag layout with dragging enabled in one direction only.
        // A drag that finishes with enable set closes the activity.
        DragRightDownLayout dragLayout = new DragRightDownLayout(NewsNativeWebPage.this);
        rootView = View.inflate(this, R.layout.newssdk_page_news_native_webview, null);
        dragLayout.addView(rootView);
        dragLayout.setDragEnable(true, false);
        dragLayout.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean enable) {
                if (enable) {
                    finish();
                }
            }
        });
        setContentView(dragLayout);
        // Order matters. initData fills mWebInfoData and the load flags. initTitleMode reads its
        // URL to pick the header mode. initView builds the header for that mode and creates
        // mWeakHandler, which the timer lines below need.
        initData();
        initTitleMode();
        initView();
        if (mWebView != null) {
            mWebView.setActivityTitleMode(mHeaderMode);
        }
        // Starts both repeating timers. Each tick in handleMsg removes duplicates and posts the
        // next one.
        mWeakHandler.sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
        mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
        TimeCalcSecMana.addCalc(timeData);

        // The theme is keyed by the root scene, falling back to 0,0. The listeners below are keyed
        // by the page's own scene and subscene plus this instance's hashCode string, so callbacks
        // reach this page.
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            initTheme(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
        } else {
            initTheme(0, 0);
        }

        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene, hashCode() + "", this);
        }

        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            WebViewTextSizeManager.register(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene, hashCode() + "", this);
        }

        // Resets the ad action count for the info-page news subscene each time the page is
        // created.
        ApullActionCalc.resetAction(NewsSDK.getNewsInfoPageScene(), NewsSDK.getNewsInfoPageSubsceneNews());
    }

    @Override
    protected void onResume() {
        if (mCommentBar != null) {
            mCommentBar.onResume();
        }

        // Set before the read timer is reposted, so the next tick finds status 3 and counts.
        mActivityStatus = 3;

        if (mAdapter != null) {
            // Redraws list rows on return, for example after leaving a comment detail page.
            mAdapter.notifyDataSetChanged();
        }

        if (mWebView != null) {
            mWebView.onActivityResume();
        }

        // onPause and onStop remove the read timer. Reposting only when it is absent avoids two
        // overlapping loops, and it pairs resumeCalc with the earlier pauseCalc.
        if (mWeakHandler != null && !mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
            mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
            TimeCalcSecMana.resumeCalc(timeData);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mActivityStatus = 2;

        // Stops the 120-second read reports while the page is hidden. MSG_ON_TIMER keeps running,
        // but handleTimer ignores ticks unless the status is 3.
        if (mWeakHandler != null && mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
            mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
        }

        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Same removal as onPause; pauseCalc is called again here with the same record.
        if (mWeakHandler != null && mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
            mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
        }
        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onStop();
    }

    private void initView() {
        mTitleBar = (CommonTitleBar) findViewById(R.id.newswebnative_newstitlebar);

        // The ZMT header views live in the activity layout. zmtModeTitle, updateHeaderByNewsDetail
        // and pageScroll use them.
        mRlZmtHead = (RelativeLayout) findViewById(R.id.rl_zmt_head);

        mIvZmtLogo = (ImageView) findViewById(R.id.iv_zmt_head_logo);

        mIvZmtMengcengLogo = (ImageView) findViewById(R.id.iv_zmt_mengceng_logo);

        mTvZmtName = (TextView) findViewById(R.id.tv_zmt_head_name);

        mIvZmtBg = (ImageView) findViewById(R.id.iv_zmt_head_bg);

        mIvZmtMengceng = (ImageView) findViewById(R.id.iv_zmt_head_mengceng);

        mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(true);
            }
        });

        // Pull-refresh is off and pull-to-load is on. Load events go to onLoadNextPage and row
        // taps go to onItemClick.
        mListView = (SimpleRefreshListView) findViewById(R.id.newswebnative_listview);
        initListHeader();
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setOnLoadNextPageListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setSmoothScrollbarEnabled(true);
        mListView.setOnInterceptScrollListener(new SimpleRefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // While the first row is on screen, its top is negative by the distance
                    // scrolled. For example, a top of -30 gives pageScroll(30).
                    if (firstVisibleItem == 0) {
                        View childView = view.getChildAt(0);
                        Logger.d(TAG, "top=" + childView.getTop());
                        int top = Math.abs(childView.getTop());
                        pageScroll(top);
                    }

                    // Once the first row has scrolled away, the full offset for the mode is
                    // passed, so the header stays fully collapsed. Other modes get no call here.
                    if (firstVisibleItem > 0) {
                        if (mHeaderMode == HEADER_MODE_ZMT) {
                            pageScroll(mHeadZmtMaxOffset);
                        } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
                            pageScroll(mHeadNormalMaxOffset);
                        }
                    }


                    View v = view.getChildAt(0);
                    // When the first child is the web view container, the page's own scroll offset
                    // is sent to the page script, clamped at 0. Exceptions from these steps are
                    // swallowed.
                    if (v != null && v.getId() == R.id.newswebnative_container) {
                        if (mWebView != null) {
                            mWebView.callWebScrollEvent(Math.max(-v.getTop(), 0));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        initCommentBar();
        // The adapter's theme style is keyed by the root scene, the same choice initTheme makes.
        int rstyle = 0;
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            rstyle = ThemeManager.getThemeRStyleWithScene(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
        } else {
            rstyle = ThemeManager.getThemeRStyleWithScene(0, 0);
        }

        // Reads rawurl and rptid straight from mWebInfoData, which initData has set by this point.
        mAdapter = new NativeWebAdapter(this, null, mWebInfoData.rawurl, mWebInfoData.rptid, rstyle, sceneCommData);
        mListView.setAdapter(mAdapter);

        // Created after initListHeader, so the content-rendered callback registered there can
        // start loads that later post through this handler.
        mWeakHandler = new WeakHandler(this);
        try {
            // Registers web resources when the helper finds them needed; failures are ignored.
            WebViewResourceHelper.addChromeResourceIfNeeded(this);
        } catch (Exception e) {
        }
    }

    public void updateHeaderByNewsDetail(ShareNewsData shareNewsData) {
        if (mWebInfoData != null && shareNewsData != null) {
            // Fills the ZMT header from the share data only in ZMT mode, and only when the intent
            // carried no zmt JSON. In that case zmtModeTitle had nothing to show, so this supplies
            // the background, circular logo and name.
            if (mWebInfoData.zmt == null && mHeaderMode == HEADER_MODE_ZMT) {
                String from = shareNewsData.from;
                String zpic = shareNewsData.zmt_head_img_url;
                String pic = shareNewsData.icon_url;

                ImageLoaderWrapper.getInstance().displayImage(zpic, mIvZmtBg, ImageDownloaderConfig.getDefaultBannerOptions(NewsNativeWebPage.this));
                ImageLoaderWrapper.getInstance().displayImage(pic, mIvZmtLogo, ImageDownloaderConfig.getDefaultCircleIconOptions(NewsNativeWebPage.this));

                mTvZmtName.setText(from);
            }
        }

    }

    private void initListHeader() {
        // If the header can't be inflated, the page shows a load-failure toast and finishes.
        // mWebView is never assigned in that case.
        try {
            mHeaderView = (ViewGroup) View.inflate(this, R.layout.newssdk_nativeweb_header, null);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            Toast.makeText(this, getString(R.string.common_webview_loadfail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mWebView = (NewsWebView) mHeaderView.findViewById(R.id.newswebnative_newswebview);

        mWebView.setSupportNativeCmtList(true);
        mWebView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
            @Override
            public boolean handleWebMessage(WebView view, String message) {
                // The "$contentRendered" prefix starts the native load chain at most once, because
                // isIniting is checked first. Returning true marks the message as handled; any
                // other message returns false.
                if (!isIniting && message != null && message.startsWith("$contentRendered")) {
                    isIniting = true;
                    loadNativeData();
                    return true;
                }
                return false;
            }
        });

        mWebView.setWebContentChangedListener(new NewsWebView.IWebContentChanged() {
            @Override
            public void onUrlChanged(String url) {
                try {
                    // Loading this fixed 404 page turns off pull loading and the comment bar. Any
                    // other URL turns the bar back on if it was off.
                    if ("http://m.look.360.cn/404.html".equals(url)) {
                        mListView.setPullLoadEnable(false);
                        if (mCommentBar != null) {
                            mCommentBar.setEnabled(false);
                        }
                    } else {
                        if (mCommentBar != null && !mCommentBar.isEnabled()) {
                            mCommentBar.setEnabled(true);
                        }
                    }

                    // Resetting the height to WRAP_CONTENT lets the header re-measure to the
                    // height of the new page.
                    ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWebView.setLayoutParams(params);
                } catch (Throwable e) {
                }
            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public void onTitleChanged(String title) {

            }
        });

        // Each title builder adds its own spacer header before mHeaderView is added below. The
        // list headers therefore run: spacer, then the web view header.
        if (mHeaderMode == HEADER_MODE_ZMT) {
            zmtModeTitle();
        } else if (mHeaderMode == HEADER_MODE_MEDIA_JUHE) {
            mediaJuheModelTilte();
        } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
            codePageModeTitle();
        } else {
            defaultModeTitle();
        }

        mListView.addHeaderView(mHeaderView);

        // The progress bar, loading view and error view go to the web view, which drives them. A
        // tap on the error view reloads the page.
        if (mWebInfoData != null) {
            progressBar = (ProgressBar) mHeaderView.findViewById(R.id.newswebnative_pb_progress);
            LoadingView loadingView = (LoadingView) findViewById(R.id.newswebnative_loading);
            View netErrorView = findViewById(R.id.newswebnative_neterror);
            netErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
            mWebView.setNews(this, mWebInfoData, mTitleBar, progressBar, loadingView, netErrorView);
            mWebView.setActivityName("NewsNativeWebPage");
        }
    }

    private void initCommentBar() {
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.newswebnative_commentbar);
        // Three outcomes: login unsupported hides the bar; comments forbidden hides it and turns
        // off pull loading; otherwise it is shown and set up. In the first two cases no listeners
        // are attached.
        if (!NewsSDK.isSupportLogin()) {
            mCommentBar.setVisibility(View.GONE);
            return;
        }

        if (isCommentForbidden) {
            mListView.setPullLoadEnable(false);
            mCommentBar.setVisibility(View.GONE);
            return;
        } else {
            mCommentBar.setVisibility(View.VISIBLE);
        }

        if (mWebInfoData != null) {
            // Starts the bar with the article's raw URL and report id. LikeData carries the title
            // and URL, and refreshCommentNum fetches the count shown on the bar.
            mCommentBar.startInitData(mWebInfoData.rawurl, mWebInfoData.rptid, new LikeData(mWebInfoData.title, mWebInfoData.url));
            mCommentBar.refreshCommentNum();
        }
        // This activity receives sent-comment results through onCommentDone, and clicks on the
        // comment icon and share button through onClick.
        mCommentBar.setCommentDoneListener(this);
        mCommentBar.setCommentBtnClickL(this);
        mCommentBar.setOnShareClick(this);
    }

    public void initTitleMode() {
        // Markers are checked in order and the first match wins; a URL with both the zmt marker
        // and the code-page marker becomes ZMT. An empty URL leaves DEFAULT. ZMT and code-page
        // make the status bar translucent so the header draws beneath it.
        if (mWebInfoData != null && !TextUtils.isEmpty(mWebInfoData.url)) {
            String url = mWebInfoData.url;
            if (url.contains("articlety=zmt")) {
                mHeaderMode = HEADER_MODE_ZMT;
                ImmersiveUtils.setStatusBarTranslucent(getWindow());
            } else if (url.contains("m.look.360.cn/zmt")) {
                mHeaderMode = HEADER_MODE_MEDIA_JUHE;
            } else if (url.contains("360newsdetail=1")) {
                mHeaderMode = HEADER_MODE_CODE_PAGE;
                ImmersiveUtils.setStatusBarTranslucent(getWindow());
            } else {
                mHeaderMode = HEADER_MODE_DEFAULT;
            }
        }
    }


    public void zmtModeTitle() {
        // Shows the 150dp header image and its overlay, then adds a 150dp spacer so the article
        // starts below the image. The title bar turns transparent, with extra right and center
        // icons and no divider.
        mRlZmtHead.setVisibility(View.VISIBLE);

        mRlZmtHead.getLayoutParams().height = DensityUtil.dip2px(this, 150f);
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 150f);

        LinearLayout spaceLayout = new LinearLayout(this);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mMengCengHeight);
        spaceLayout.setLayoutParams(params);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();

        mListView.addHeaderView(spaceLayout);

        JSONObject zmt = null;
        if (mWebInfoData != null) {
            zmt = mWebInfoData.zmt;
        }

        // The name, text image and logo come from the zmt JSON. When it is missing,
        // updateHeaderByNewsDetail can fill them later from the share data.
        if (zmt != null) {
            String name = zmt.optString("name");
            String textImg = zmt.optString("textimg");
            String pic = zmt.optString("pic");

            ImageLoaderWrapper.getInstance().displayImage(textImg, mIvZmtBg, ImageDownloaderConfig.getDefaultBannerOptions(NewsNativeWebPage.this));
            ImageLoaderWrapper.getInstance().displayImage(pic, mIvZmtLogo, ImageDownloaderConfig.getDefaultCircleIconOptions(NewsNativeWebPage.this));

            mTvZmtName.setText(name);
        }

        mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.attention("t_detail_titlebar");
            }
        });

        // The center text, its left image and the overlay logo all forward to the title bar
        // center's click. They report the same click, and the ext value tells a title-bar tap from
        // a content-top tap.
        mTitleBar.getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=titlebar");
            }
        });

        mTitleBar.getCenterLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=titlebar");
            }
        });

        mIvZmtMengcengLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=contentop");
            }
        });
        // A page-view report for the content-top header, sent once each time this mode is set up.
        ReportManager.reportNewsPvUrlBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail", SdkConst.getNewsCommonPvReportUrl(), null, "&ext=contentop");

    }


    public void mediaJuheModelTilte() {
        // Shows a 44dp overlay and adds a 44dp spacer, without the ZMT header image. The attention
        // button reports through the web view with its own source tag.
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44F);

        LinearLayout spaceLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44F));
        spaceLayout.setLayoutParams(params);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
        mListView.addHeaderView(spaceLayout);

        mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.attention("guanzhu_zm_top");
            }
        });

    }

    public void codePageModeTitle() {
        // Same 44dp overlay and spacer as the media-juhe mode, but the title bar's right-left
        // button gets no click action here.
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44f);

        LinearLayout spaceLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44f));
        spaceLayout.setLayoutParams(params);

        mListView.addHeaderView(spaceLayout);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
    }

    public void defaultModeTitle() {
        // Adds only the 44dp spacer so the article starts below the title bar; the overlay views
        // are not touched.
        LinearLayout spaceLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44f));
        spaceLayout.setLayoutParams(params);

        mListView.addHeaderView(spaceLayout);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
    }

    public void pageScroll(int top) {
        // ZMT mode splits the scroll into three bands around max offset M. With M=212: top 50 is
        // below M/2, giving fraction 0.236, white icons at alpha 1-0.47=0.53, and the header
        // scrolled 50*3/4=37px. Top 150 gives fraction 0.708 and dark icons at alpha 0.415. Top
        // 212 or more collapses the header.
        if (mHeaderMode == HEADER_MODE_ZMT) {
            float fraction = top * 1.0f / (mHeadZmtMaxOffset);
            if (top < mHeadZmtMaxOffset / 2) {
                mRlZmtHead.scrollTo(0, top * 3 / 4);

                mIvZmtMengcengLogo.scrollTo(0, top);

                mIvZmtMengceng.scrollTo(0, top);

                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_common_title_bar_back_white));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_white));

                // The attention state is read from tag two of the right-left view, which is set
                // elsewhere. Tag one records which icon set is on screen: "0" for white, "1" for
                // dark.
                String attention = (String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
                if ("attention".equals(attention)) {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "0");

                mIvZmtMengcengLogo.setVisibility(View.VISIBLE);

                // The buttons fade from alpha 1 at top 0 down to 0 at M/2. In the next band,
                // -1+2*fraction brings the dark set back from 0 to 1 by M.
                mTitleBar.getLeftButtonView().setAlpha(1 - fraction * 2);
                mTitleBar.getRightButtonView().setAlpha(1 - fraction * 2);
                mTitleBar.getRightButtonLeftView().setAlpha(1 - fraction * 2);
                mTitleBar.hideDividerView();
                statusBarColor(Color.TRANSPARENT);

                if (mTitleBarCenterShow) {
                    mTitleBar.moveUp();
                    mTitleBarCenterShow = false;
                }

            } else if (top >= mHeadZmtMaxOffset / 2 && top < mHeadZmtMaxOffset) {

                mRlZmtHead.scrollTo(0, top * 3 / 4);
                mIvZmtMengceng.scrollTo(0, top);

                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));
                String attention = (String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
                if ("attention".equals(attention)) {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_black));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");

                mIvZmtMengcengLogo.setVisibility(View.GONE);

                mTitleBar.getLeftButtonView().setAlpha(-1 + fraction * 2);
                mTitleBar.getRightButtonView().setAlpha(-1 + fraction * 2);
                mTitleBar.getRightButtonLeftView().setAlpha(-1 + fraction * 2);

                mTitleBar.hideDividerView();

                statusBarColor(Color.TRANSPARENT);

                if (mTitleBarCenterShow) {
                    mTitleBar.moveUp();
                    mTitleBarCenterShow = false;
                }

            } else {
                // Past M everything is pinned at the fully collapsed position, the divider shows
                // and the center title moves down once.
                mRlZmtHead.scrollTo(0, mHeadZmtMaxOffset);
                mIvZmtMengceng.scrollTo(0, mHeadZmtMaxOffset);

                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));
                String attention = (String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
                if ("attention".equals(attention)) {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_black));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");
                mIvZmtMengcengLogo.setVisibility(View.GONE);

                mTitleBar.getLeftButtonView().setAlpha(1);
                mTitleBar.getRightButtonView().setAlpha(1);
                mTitleBar.getRightButtonLeftView().setAlpha(1f);

                mTitleBar.showDividerView();
                statusBarColor(0xFFBDBDBB);

                if (!mTitleBarCenterShow) {
                    mTitleBar.moveDown();
                    mTitleBarCenterShow = true;
                }
                if (!sTitlePvReported) {
                    sTitlePvReported = true;
                    ReportManager.reportNewsPvUrlBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail", SdkConst.getNewsCommonPvReportUrl(), null, "&ext=titlebar");
                }

                // Clamped so the overlay alpha and the logo padding below stop at their full
                // values once the scroll passes M.
                fraction = 1;
            }


            mIvZmtMengceng.setAlpha(fraction);
            // The logo's top padding grows with the fraction, from 0 up to 16dp when collapsed.
            int paddint_top = (int) (DensityUtil.dip2px(this, 16F) * fraction);
            mIvZmtLogo.setPadding(0, paddint_top, 0, 0);

        } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
            // Code-page mode uses the same banding with M=44dp. Dark icons fade out over the first
            // half, then round icons fade in over the second half. The overlay alpha is 1 minus
            // the fraction.
            float fraction = top * 1.0f / (mHeadNormalMaxOffset);
            if (top < mHeadNormalMaxOffset / 2) {
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));

                mTitleBar.getLeftButtonView().setAlpha(1 - fraction * 2);
                mTitleBar.getRightButtonView().setAlpha(1 - fraction * 2);

                mTitleBar.showDividerView();

                statusBarColor(0xFFBDBDBB);
            } else if (top >= mHeadNormalMaxOffset / 2 && top < mHeadNormalMaxOffset) {

                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));

                mTitleBar.getLeftButtonView().setAlpha(-1 + fraction * 2);
                mTitleBar.getRightButtonView().setAlpha(-1 + fraction * 2);

                mTitleBar.hideDividerView();

                statusBarColor(0xFFBDBDBB);


            } else {
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));

                mTitleBar.getLeftButtonView().setAlpha(1);
                mTitleBar.getRightButtonView().setAlpha(1);

                mTitleBar.hideDividerView();

                statusBarColor(0xFFBDBDBB);

            }
            mIvZmtMengceng.setAlpha(1 - fraction);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityStatus = 4;

        try {
            if (mWebView != null) {
                // The web view sends its pending dislike and claim reports first. It is then
                // detached from its parent, destroyed and set to null.
                mWebView.reportDislike();
                mWebView.reportClaim();
                ((ViewGroup) mWebView.getParent()).removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }

            // The comment cache is written back only if it changed during this visit.
            if (needSaveCache && mWebInfoData != null) {
                CommentUtils.writeCachetoDisk(NewsNativeWebPage.this, mWebInfoData.rawurl, cacheList);
            }

            // Cancels a comment load that may still be running.
            Tools.checkTaskAndCancle(true, loadCommentTask);
        } catch (Exception e) {
        }

        // Removes both timer loops so no tick arrives after destroy.
        if (mWeakHandler != null) {
            mWeakHandler.removeMessages(MSG_ON_TIMER);
            mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
        }

        // Closes both time counters for this scene; the second needs the reading record, which may
        // be null.
        if (sceneCommData != null) {
            TimeCalcManager.finish(sceneCommData, 1);
        }

        if (sceneCommData != null && timeData != null) {
            TimeCalcSecMana.finish(sceneCommData, timeData);
        }

    }


    private void saveToCache(InfoCommentData data) {
        // Null input is ignored. The newest comment goes to the head of the list, and the flag
        // makes onDestroy persist it.
        if (data != null) {
            if (cacheList == null) {
                cacheList = new ArrayList<InfoCommentData>();
            }
            cacheList.add(0, data);
            needSaveCache = true;
        }
    }


    private void initData() {
        Intent intent = getIntent();

        // Starts from a record built on the scene data. The routes below fill it in: a template
        // first; else a plain URL, with its md5 as unique id; else related-news JSON from the
        // bundle; else web-info JSON, which replaces the record.
        mWebInfoData = new NewsWebView.WebInfoData(sceneCommData);

        // Stays empty unless a template was found, so every non-template route takes the else
        // branch below.
        String s = "";
        try {
            mTemplateNews = (TemplateNews) ActivityParamUtil.getTemplateWithIntent(intent);
        } catch (Exception e) {
        }

        if (mTemplateNews == null) {
            String url = ActivityParamUtil.getUrlWithIntent(intent);
            if (!TextUtils.isEmpty(url)) {
                mWebInfoData.url = url;
                mWebInfoData.rawurl = url;
                mWebInfoData.uniqueid = StringUtils.md5(url);
            } else {
                Bundle bundle = ActivityParamUtil.getExtrasWithIntent(getIntent());
                if (bundle != null) {
                    String relateNewsStr = bundle.getString(KEY_RELATENEWS);
                    if (!TextUtils.isEmpty(relateNewsStr)) {
                        TemplateRelateNews templateRelateNews = TemplateRelateNews.createFromJsonString(relateNewsStr);
                        mWebInfoData.parseFrom(templateRelateNews);
                    } else {
                        String infoStr = bundle.getString(KEY_WEB_INFO);
                        if (!TextUtils.isEmpty(infoStr)) {
                            mWebInfoData = NewsWebView.WebInfoData.createFromJson(infoStr);
                        }
                    }
                }
            }
        } else {
            mWebInfoData.parseFrom(mTemplateNews);
            s = mTemplateNews.s;
        }

        // The "duanzi" and "q" types skip all ad and related steps and mark init done, so a
        // pull-to-load goes straight to comments.
        if ("duanzi".equals(s) || "q".equals(s)) {
            isShowBigAd = false;
            isShowTopAd = false;
            isShowRelate = false;
            isInitDone = true;
        } else {
            isShowBigAd = true;
            isShowTopAd = true;

            // Related news is shown only when the URL parses as web view type 2 and a related API
            // is present.
            if (ActionJumpUtil.parseWebViewType(mWebInfoData.url) == 2 && !TextUtils.isEmpty(mWebInfoData.relate_api)) {
                isShowRelate = true;
            } else {
                isShowRelate = false;
            }
        }

        if (!TextUtils.isEmpty(mWebInfoData.url)) {
            isCommentForbidden = mWebInfoData.url.contains("cmnt=0");
        }

        // Channel code passed to the reading record: 1 by default, and 5, 6 or 7 for the duanzi,
        // beauty and pic channels. No record is made for an empty URL.
        if (!TextUtils.isEmpty(mWebInfoData.url)) {
            int channelPull = 1;
            if (mWebInfoData != null && mWebInfoData.otherData != null) {
                if ("duanzi".equals(mWebInfoData.otherData.channel)) {
                    channelPull = 5;
                } else if ("beauty".equals(mWebInfoData.otherData.channel)) {
                    channelPull = 6;
                } else if ("pic".equals(mWebInfoData.otherData.channel)) {
                    channelPull = 7;
                }
            }
            timeData = new TimeCalcSecMana.TimeSecData(channelPull, mWebInfoData.url, 0);
        }
    }

    private void handleTimer() {
        // Counts only while the page is resumed; ticks in other states are dropped.
        if (sceneCommData != null && mActivityStatus == 3) {
            TimeCalcManager.addSecond(sceneCommData, 1, 10);
        }
    }

    private void handleReadTimer() {
        // Reports one full 120-second period per tick, and only while resumed and when a reading
        // record exists.
        if (sceneCommData != null && timeData != null && mActivityStatus == 3) {
            timeData.readTime = 120;
            TimeCalcSecMana.addTime(sceneCommData, timeData);
        }
    }

    /**
     * Kept in a field so loadCommentNext can skip while a load is running and onDestroy can cancel
     * it.
     */
    private AsyncTask<String, CommentListReturn, Object> loadCommentTask;

    private void loadCommentNext() {
        if (isCommentForbidden) {
            return;
        }

        // A task that is pending or running blocks a second request, so a repeated pull-to-load
        // doesn't fetch the same page twice.
        if (loadCommentTask != null && loadCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        loadCommentTask = new AsyncTask<String, CommentListReturn, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn result = null;
                try {
                    // On page 1 the hot list is fetched first and published, so onProgressUpdate
                    // places it above the normal list before this page's rows arrive.
                    if (pageNum == 1) {
                        CommentListReturn resultHot = CommentsHelper.getHotCommentList(NewsNativeWebPage.this, mWebInfoData.rawurl, mWebInfoData.rptid);
                        publishProgress(resultHot);
                    }
                    result = CommentsHelper.getCommentList(NewsNativeWebPage.this, 1, null, mWebInfoData.rawurl, mWebInfoData.rptid, pageNum, num);
                    // On the first load only, cached comments are merged into the server list. A
                    // change in the cache size after merging marks it for saving.
                    if (!hasCheckCache) {
                        hasCheckCache = true;
                        cacheList = CommentUtils.getCacheData(NewsNativeWebPage.this, mWebInfoData.rawurl);
                        if (cacheList != null && cacheList.size() > 0) {
                            int oldNum = cacheList.size();
                            result.commentListData = CommentUtils.combineComments(result.commentListData, cacheList);
                            if (oldNum != cacheList.size()) {
                                needSaveCache = true;
                            }
                        }
                    }

                    // The total is at least the number of rows received and at least the count
                    // saved earlier. For example, total 3 with 5 rows gives 5, and a saved count
                    // of 7 then gives 7.
                    if (result.total < result.commentListData.size()) {
                        result.total = result.commentListData.size();
                    }

                    int cacheCount = NewsStatusPersistence.getCommentNum(mWebInfoData.rawurl);
                    result.total = Math.max(result.total, cacheCount);
                } catch (Throwable e) {
                }

                return result;
            }

            @Override
            protected void onProgressUpdate(CommentListReturn... values) {
                try {
                    if (values != null && values.length > 0) {
                        CommentListReturn value = values[0];
                        if (value != null && value.commentListData != null && value.commentListData.size() > 0) {
                            // The hot tag row is removed before it is added, so a repeated call
                            // leaves one tag. The first hot position is the row right after the
                            // tag.
                            String hotTag = "tagTip_" + getString(R.string.news_native_hotcomment);
                            mAdapter.removeData(hotTag);
                            mAdapter.addData(hotTag);

                            mAdapter.setFirstHotPosition(mAdapter.getCount());
                            // At most five hot comments are shown. For example, 4 existing rows
                            // and 8 hot comments give the tag at row 4, hot rows 5 to 9, and a
                            // first comment position of 10.
                            if (value.commentListData.size() > 5) {
                                mAdapter.addAll(value.commentListData.subList(0, 5));
                            } else {
                                mAdapter.addAll(value.commentListData);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Set even when there were no hot comments, so onClick and onCommentDone have
                    // a place to insert.
                    mAdapter.setFirstCommentPosition(mAdapter.getCount());
                } catch (Exception e) {
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                try {
                    // Row count before this page is added; the empty check at the end compares
                    // against it.
                    int count = mAdapter.getCount();
                    if (o != null) {
                        showEmptyComment(false);
                        CommentListReturn r = (CommentListReturn) o;

                        if (r.errno == 0) {
                            // Page 1 adds the newest-comments tag once and moves the first comment
                            // position to the row after it.
                            if (pageNum == 1) {
                                if (r.commentListData != null && r.commentListData.size() > 0) {
                                    String newTag = "tagTip_" + getString(R.string.news_native_newcomment);
                                    mAdapter.removeData(newTag);
                                    mAdapter.addData(newTag);
                                    mAdapter.setFirstCommentPosition(mAdapter.getCount());
                                }
                            }


                            mAdapter.addAll(r.commentListData);
                            mAdapter.notifyDataSetChanged();
                            // Shows the total on the bar and saves it, so the next visit can use
                            // it as a lower bound.
                            mCommentBar.setCommentNum(r.total);
                            NewsStatusPersistence.setCommentNum(mWebInfoData.rawurl, r.total);

                            // next == 0 means no further page: loadFinish(LOAD_FAIL) is used whenever
                            // paging stops, and loadFinish(LOAD_SUCCESS) after a page with more left.
                            if (r.next == 0) {
                                mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
                                hasMore = false;
                            } else {
                                pageNum++;
                                mListView.loadFinish(SimpleRefreshListView.LOAD_SUCCESS);
                            }
                        } else {
                            mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
                            hasMore = false;
                        }
                    } else {
                        // A null result ends the footer's loading state but leaves hasMore true,
                        // so a later pull can retry.
                        mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
                    }

                    // pageNum still being 1 means the first page did not advance. If no row was
                    // added either, the page stops paging and shows the empty placeholder.
                    if (pageNum == 1 && mAdapter.getCount() <= count) {
                        hasMore = false;
                        showEmptyComment(true);
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(o);
            }

        };

        loadCommentTask.execute("");

    }

    final void loadNativeData() {
        // Clears all native rows before the chain starts, so a restart doesn't duplicate them.
        if (mAdapter != null) {
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
        }
        loadTopApullAd();
    }


    private void loadTopApullAd() {
        // First step of the chain. When top ads are off, it goes straight to related news.
        if (isShowTopAd) {
            String channel = "";
            String webTag = "";
            String webZmtName = "";
            String webNewsUrl = "";

            // Channel and web view details are sent only when otherData exists; otherwise the
            // empty strings are sent.
            if (mWebInfoData != null && mWebInfoData.otherData != null) {
                if (!TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
                    channel = mWebInfoData.otherData.channel;
                }
                if (mWebView != null) {
                    webTag = mWebView.getDislikeTag();
                    webNewsUrl = mWebView.getNewsUrl();
                    webZmtName = mWebView.getZmtName();
                }
            }

            if (mWebInfoData != null && mWebInfoData.sceneData != null) {
                // This local sceneCommData hides the field. It uses the top-ad subscene, with
                // refer, root and stype copied from the page's scene data.
                SceneCommData sceneCommData = new SceneCommData();
                sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
                sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneTopAd();
                sceneCommData.referScene = mWebInfoData.sceneData.referScene;
                sceneCommData.referSubscene = mWebInfoData.sceneData.referSubscene;
                sceneCommData.rootScene = mWebInfoData.sceneData.rootScene;
                sceneCommData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
                sceneCommData.stype = mWebInfoData.sceneData.stype;


                // The extras JSON nests an "extra_info" object holding the article's tag, zmt name
                // and URL as read from the web view.
                JSONObject extras = new JSONObject();
                JSONObject extra_info = new JSONObject();

                JsonHelper.putStringJo(extra_info, "portal_news_tag", webTag);
                JsonHelper.putStringJo(extra_info, "portal_news_zmt_name", webZmtName);
                JsonHelper.putStringJo(extra_info, "portal_news_url", webNewsUrl);

                JsonHelper.putJsonObjectJo(extras, "extra_info", extra_info);

                ApullRequestManager.requestApull(NewsNativeWebPage.this, SceneCommData.createApullSceneData(sceneCommData), 0, channel, 0, PolicyConst.SOURCETYPE.SSP.getTypeCode(), new ApullRequestListener() {
                    @Override
                    public void onApullResponse(ApullRequestBase apullRequestBase, List<TemplateBase> templateBases, int policyId) {
                        // The reply is sent as a handler message. handleMsg adds the ads and then
                        // calls loadRelateItem.
                        Message msg = mWeakHandler.obtainMessage(MSG_APULL_TOPAD);
                        msg.obj = templateBases;
                        msg.sendToTarget();
                    }
                }, extras);

            }
        } else {
            loadRelateItem();
        }


    }


    private void loadRelateItem() {
        // Second step of the chain; when related news is off, it moves on to the bottom ad.
        if (isShowRelate) {
            if (mWebInfoData == null) {
                return;
            }

            String channel = "";
            String webTag = "";
            String webZmtName = "";
            String webNewsUrl = "";

            if (mWebInfoData != null && mWebInfoData.otherData != null) {
                if (!TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
                    channel = mWebInfoData.otherData.channel;
                }
                if (mWebView != null) {
                    webTag = mWebView.getDislikeTag();
                    webNewsUrl = mWebView.getNewsUrl();
                    webZmtName = mWebView.getZmtName();
                }
            }

            SceneCommData sceneCommData = new SceneCommData();
            sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
            sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneNews();

            // Unlike the ad steps, refer and root are copied from the activity's scene data, and
            // the bottom divider is turned on. The related API from the page data is passed along.
            if (this.sceneCommData != null) {
                sceneCommData.referScene = this.sceneCommData.referScene;
                sceneCommData.referSubscene = this.sceneCommData.referSubscene;
                sceneCommData.rootScene = this.sceneCommData.rootScene;
                sceneCommData.rootSubscene = this.sceneCommData.rootSubscene;
                sceneCommData.stype = this.sceneCommData.stype;
            }
            sceneCommData.showBottomDivider = true;

            JSONObject extras = new JSONObject();
            JSONObject extra_info = new JSONObject();

            JsonHelper.putStringJo(extra_info, "portal_news_tag", webTag);
            JsonHelper.putStringJo(extra_info, "portal_news_zmt_name", webZmtName);
            JsonHelper.putStringJo(extra_info, "portal_news_url", webNewsUrl);

            JsonHelper.putJsonObjectJo(extras, "extra_info", extra_info);

            PolicyApply.requestRelateNewsByPolicy(NewsNativeWebPage.this, sceneCommData, 0, channel, 0L, 0L, new PolicyApply.PolicyListener() {
                @Override
                public void onResponse(List<TemplateBase> templateBaseList) {
                    // The reply becomes MSG_RELATE. handleMsg lays out the related rows and then
                    // calls loadApullAd.
                    Message msg = mWeakHandler.obtainMessage(MSG_RELATE);
                    msg.obj = templateBaseList;
                    msg.sendToTarget();
                }
            }, extras, mWebInfoData.relate_api);
        } else {
            loadApullAd();
        }


    }

    private void loadApullAd() {
        // Third step of the chain; when the bottom ad is off, the first comment page loads
        // directly.
        if (isShowBigAd) {
            String channel = "";
            String webTag = "";
            String webZmtName = "";
            String webNewsUrl = "";

            if (mWebInfoData != null && mWebInfoData.otherData != null) {
                if (!TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
                    channel = mWebInfoData.otherData.channel;
                }
                if (mWebView != null) {
                    webTag = mWebView.getDislikeTag();
                    webNewsUrl = mWebView.getNewsUrl();
                    webZmtName = mWebView.getZmtName();
                }
            }

            if (mWebInfoData != null && mWebInfoData.sceneData != null) {
                SceneCommData sceneCommData = new SceneCommData();
                sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
                sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneAd();
                sceneCommData.referScene = mWebInfoData.sceneData.referScene;
                sceneCommData.referSubscene = mWebInfoData.sceneData.referSubscene;
                sceneCommData.rootScene = mWebInfoData.sceneData.rootScene;
                sceneCommData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
                sceneCommData.stype = mWebInfoData.sceneData.stype;


                JSONObject extras = new JSONObject();
                JSONObject extra_info = new JSONObject();

                JsonHelper.putStringJo(extra_info, "portal_news_tag", webTag);
                JsonHelper.putStringJo(extra_info, "portal_news_zmt_name", webZmtName);
                JsonHelper.putStringJo(extra_info, "portal_news_url", webNewsUrl);

                JsonHelper.putJsonObjectJo(extras, "extra_info", extra_info);

                ApullRequestManager.requestApull(NewsNativeWebPage.this, SceneCommData.createApullSceneData(sceneCommData), 0, channel, 0, PolicyConst.SOURCETYPE.SSP.getTypeCode(), new ApullRequestListener() {
                    @Override
                    public void onApullResponse(ApullRequestBase apullRequestBase, List<TemplateBase> templateBases, int policyId) {

                        // The reply becomes MSG_APULLAD. That handler ends init and loads the
                        // first comment page.
                        Message msg = mWeakHandler.obtainMessage(MSG_APULLAD);
                        msg.obj = templateBases;
                        msg.sendToTarget();
                    }
                }, extras);

            }

        } else {
            loadCommentNext();
        }

    }


    final void showEmptyComment(boolean show) {
        // The placeholder row is identified by its text. It is removed before being added, so at
        // most one appears; hiding removes it.
        if (show) {
            if (mAdapter != null) {
                mAdapter.removeData("暂无评论");
                mAdapter.addData("暂无评论");
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mAdapter != null) {
                mAdapter.removeData("暂无评论");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadNextPage() {
        // Before init is done, a pull starts the chain once and returns. The footer's loading
        // state ends later, when loadCommentNext calls loadFinish.
        if (!isInitDone) {
            if (!isIniting) {
                isIniting = true;
                loadNativeData();
            }
            return;
        }

        if (hasMore) {
            loadCommentNext();
        } else {
            mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
        }
    }

    @Override
    public void onClick(View v) {
        // The comment icon toggles between the comment section and the previous position. It is
        // ignored while the loading view is visible.
        if (v.getId() == R.id.cbar_commenticon) {
            View v1 = findViewById(R.id.newswebnative_loading);
            if (v1 != null && v1.getVisibility() == View.VISIBLE) {
                return;
            }
            int start = mListView.getFirstVisiblePosition();

            // A negative hot position means no hot block, so the first comment position is used.
            // For example, a first comment position of 6 with 3 headers gives list row 6+3-1=8,
            // clamped to the last row.
            int hotIndex = mAdapter.getFirstHotPosition();

            if (hotIndex < 0) {
                hotIndex = mAdapter.getFirstCommentPosition();
            }

            int index = Math.max(0, hotIndex + mListView.getHeaderViewsCount() - 1);
            index = Math.min(index, mListView.getCount() - 1);

            int end = mListView.getLastVisiblePosition();

            // Jumps only when the target is below the visible range, placing it just under the
            // title bar. Both jumps in this method need Lollipop or later.
            if (index > start && index > end) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mListView.setSelectionFromTop(index, mTitleBar.getHeight());
                }

                // After 200 ms, if the last row is visible, the footer is ended with LOAD_FAIL.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
                            mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
                        }
                    }
                }, 200);

                // The first child's top is saved, and the other branch uses it as the offset when
                // jumping back to row 0.
                View childView = mListView.getChildAt(0);
                scrollTop = childView != null ? childView.getTop() : 0;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mListView.setSelectionFromTop(0, scrollTop);
                }
            }
        } else if (v.getId() == R.id.cbar_sharebtn) {
            doShare(false);
        }
    }

    @Override
    public void onCommentDone(CommentSendReturn r) {
        // Only an errno of 0 changes the list. The newest-comments tag is inserted once at the
        // first comment position if missing, and the first comment position then becomes the last
        // row index.
        if (r != null && r.errno == 0) {
            String newTag = "tagTip_" + getString(R.string.news_native_newcomment);
            if (!mAdapter.containData(newTag)) {
                mAdapter.addData(newTag, mAdapter.getFirstCommentPosition());
                mAdapter.setFirstCommentPosition(mAdapter.getCount() - 1);
            }
            // The new comment goes in at the first comment position and is also saved to the
            // cache. The bar count goes up by one and the empty placeholder is removed.
            mAdapter.addData(r.commentData, mAdapter.getFirstCommentPosition());
            mAdapter.notifyDataSetChanged();
            saveToCache(r.commentData);
            if (mCommentBar != null) {
                mCommentBar.setCommentNum(mCommentBar.getCommentNum() + 1);
            }
            showEmptyComment(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions include the header rows, so the header count is subtracted to get the
            // adapter index.
            position -= mListView.getHeaderViewsCount();

            int type = mAdapter.getItemViewTypeFixed(position);
            switch (type) {
                case 1:
                    // Type 1 is a comment row, which opens its detail page; the flag passed is
                    // true when the comment has no replies.
                    InfoCommentData data = (InfoCommentData) mAdapter.getItem(position);
                    CommentInfoPage.launch(NewsNativeWebPage.this, 0, data, mWebInfoData.rawurl, mWebInfoData.rptid, data.sub_num == 0, sceneCommData);
                    break;
                case 2:
                    // Type 2 is the see-more row. It is removed and replaced by the related items
                    // from index 3 onward. The hot and comment positions shift by the number
                    // inserted minus the one removed; for example, 7 related items insert 4 rows
                    // and shift by 3.
                    mAdapter.removeData(position);

                    if (relateCache.size() > 3) {
                        List<TemplateBase> subList = relateCache.subList(3, relateCache.size());
                        mAdapter.addAll(subList, position);
                        if (subList != null) {
                            mAdapter.setFirstHotPosition(mAdapter.getFirstHotPosition() - 1 + subList.size());
                            mAdapter.setFirstCommentPosition(mAdapter.getFirstCommentPosition() - 1 + subList.size());
                        }
                    }
                    relateVideoNumLimit = false;
                    mAdapter.notifyDataSetChanged();
                    ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "read_more", "t_detail", "", "", "");


                    break;
                case 3:
                    // Type 3 opens the comment input, but only when login is supported.
                    if (NewsSDK.isSupportLogin()) {
                        mCommentBar.showCommentInput();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    @Override
    public void handleMsg(Message msg) {

        try {
            switch (msg.what) {
                case MSG_RELATE:
                    try {
                        relateCache = (List<TemplateBase>) msg.obj;
                        // The related list counts only if it holds at least one
                        // TemplateRelateNews. Any such item with b_id 61 turns on the see-more
                        // layout.
                        if (relateCache != null && relateCache.size() > 0) {
                            boolean dataNull = true;
                            boolean showCheckMore = false;
                            for (int i = 0; i < relateCache.size(); i++) {
                                TemplateBase item = relateCache.get(i);
                                if (item != null) {
                                    if (item instanceof TemplateRelateNews) {
                                        dataNull = false;
                                        TemplateRelateNews tr = (TemplateRelateNews) item;
                                        if (showCheckMore || tr.b_id == 61) {
                                            showCheckMore = true;
                                        }
                                    }
                                }
                            }

                            if (!dataNull) {
                                String t = "tagTip_" + getString(R.string.news_native_recommend);
                                mAdapter.removeData(t);
                                mAdapter.addData(t);

                                // With the limit on and a b_id 61 item present, a list longer than
                                // three shows three items plus a see-more row. For example, 6
                                // items add the tag, 3 rows and the row: 5 rows in all.
                                if (relateVideoNumLimit && showCheckMore) {
                                    if (relateCache.size() > 3) {
                                        mAdapter.addAll(relateCache.subList(0, 3));
                                        NativeWebAdapter.SubTypeData data = new NativeWebAdapter.SubTypeData("查看更多");
                                        data.sceneData = sceneCommData;
                                        mAdapter.addData(data);
                                    } else {
                                        mAdapter.addAll(relateCache);
                                    }
                                } else {
                                    mAdapter.addAll(relateCache);
                                }

                                mAdapter.notifyDataSetChanged();
                                mAdapter.setFirstCommentPosition(mAdapter.getCount());
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Runs even when the list was empty or failed, so the chain always moves on to
                    // the bottom ad.
                    loadApullAd();
                    break;
                case MSG_APULLAD:
                    // Ends the init phase, so later pulls fetch comment pages. Any ad rows go
                    // before the comments, and the first comment page starts.
                    isIniting = false;
                    isInitDone = true;
                    if (msg.obj != null) {
                        List<TemplateBase> alltemplate = (List<TemplateBase>) msg.obj;
                        if (alltemplate != null && alltemplate.size() > 0) {
                            mAdapter.addAll(alltemplate);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setFirstCommentPosition(mAdapter.getCount());
                        }
                    }
                    loadCommentNext();
                    break;
                case MSG_APULL_TOPAD:
                    try {
                        if (msg.obj != null) {
                            List<TemplateBase> alltemplate = (List<TemplateBase>) msg.obj;
                            if (alltemplate != null && alltemplate.size() > 0) {
                                mAdapter.addAll(alltemplate);
                                mAdapter.notifyDataSetChanged();
                                mAdapter.setFirstCommentPosition(mAdapter.getCount());
                            }
                        }
                    } catch (Throwable e) {
                    }

                    // Runs whether or not top ads arrived, passing the chain on to related news.
                    loadRelateItem();
                    break;
                case MSG_ON_TIMER:
                    // Removing pending copies before reposting keeps exactly one timer loop
                    // running.
                    mWeakHandler.removeMessages(MSG_ON_TIMER);

                    handleTimer();

                    mWeakHandler.sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
                case MSG_ON_READ_TIMER:
                    mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
                    handleReadTimer();
                    mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
                    break;
            }
        } catch (Exception e) {
        }

    }

    final void doShare(boolean buttomBar) {
        // Does nothing without a web view. The flag picks the position tag: true for the title-bar
        // share, false for the comment-bar share.
        if (mWebView != null) {
            Tools.closeSoftInput(NewsNativeWebPage.this);

            String pos = "detail_top";
            if (!buttomBar) {
                pos = "detail_bottom";
            }
            ShareNewsData shareNewsData = mWebView.getNewsData();

            ReportData reportData = new ReportData();
            // The report data copies the page's scene fields, plus the source when otherData is a
            // TemplateNews.
            if (mWebInfoData != null && mWebInfoData.sceneData != null) {
                reportData.scene = mWebInfoData.sceneData.scene;
                reportData.subscene = mWebInfoData.sceneData.subscene;
                reportData.referScene = mWebInfoData.sceneData.referScene;
                reportData.referSubscene = mWebInfoData.sceneData.referSubscene;
                reportData.rootScene = mWebInfoData.sceneData.rootScene;
                reportData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
                reportData.stype = mWebInfoData.sceneData.stype;
            }

            if (mWebInfoData != null && mWebInfoData.otherData != null && mWebInfoData.otherData instanceof TemplateNews) {
                reportData.source = ((TemplateNews) mWebInfoData.otherData).source;
            }

            if (shareNewsData != null) {
                reportData.handleUrl = shareNewsData.url;
                shareNewsData.reportData = reportData;
                shareNewsData.sharePosition = pos;
                // When the share data passes checkClaim, the popup receives the web view;
                // otherwise it receives null.
                if (shareNewsData.checkClaim()) {
                    SharePopupWindow sharePopupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, mWebView, buttomBar);
                    sharePopupWindow.setJumpNewWebEnable(true);
                    sharePopupWindow.show(shareNewsData);
                } else {
                    SharePopupWindow sharePopupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, null, buttomBar);
                    sharePopupWindow.setJumpNewWebEnable(true);
                    sharePopupWindow.show(shareNewsData);
                }
            } else {
                // When the web view has no share data, a minimal one is built from its title and
                // URL, and the URL doubles as the share URL.
                shareNewsData = new ShareNewsData();
                shareNewsData.title = mWebView.getTitle();
                shareNewsData.url = mWebView.getUrl();
                shareNewsData.share_url = mWebView.getUrl();
                reportData.handleUrl = shareNewsData.url;
                shareNewsData.reportData = reportData;
                shareNewsData.sharePosition = pos;

                SharePopupWindow sharePopupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, null, buttomBar);
                sharePopupWindow.setJumpNewWebEnable(true);
                sharePopupWindow.show(shareNewsData);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A camera result's thumbnail comes from the "data" extra. It is saved to the gallery
            // under a millisecond timestamp name, then scaled with the 300 and 400 limits, encoded
            // as Base64 and sent to the page.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_CAPTURE && data != null) {
                Bundle bundle = data.getExtras();
                Bitmap bitmap = null;
                if (bundle != null) {
                    bitmap = (Bitmap) bundle.get("data");
                }
                if (bitmap != null) {
                    BitmapUtil.saveImageToGallery(NewsNativeWebPage.this, bitmap, System.currentTimeMillis() + ".jpg");
                    Bitmap newBmp = BitmapUtil.ratioCompressBitmap(bitmap, 300, 400);

                    String url = BitmapUtil.bitmapToBase64(newBmp);
                    Logger.d(TAG, "Base64的Bitmap数据：" + url);
                    if (url != null) {
                        mWebView.uploadImageMsg(url);
                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
                // A picked image is resolved to a file path; a null path stops here. The image is
                // decoded, scaled the same way and sent as Base64. Failures in either branch are
                // swallowed.
                String imagePath = BitmapUtil.afterChosePic(data, this);
                Logger.d(TAG, "pick image filename:" + imagePath);
                if (imagePath == null) {
                    return;
                }
                Bitmap bitmap = BitmapUtil.getBitmap(imagePath);
                Bitmap newBmp = BitmapUtil.ratioCompressBitmap(bitmap, 300, 400);
                String url = BitmapUtil.bitmapToBase64(newBmp);
                Logger.d(TAG, "Base64的Bitmap数据：" + url);
                if (url != null) {
                    mWebView.uploadImageMsg(url);
                }
            }
        } catch (Exception e) {
        }
    }


    private void initTheme(int scene, int subscene) {
        // The background is read from the theme style's attributes, and the header view gets the
        // same color.
        int r_style = ThemeManager.getThemeRStyleWithScene(scene, subscene);
        TypedArray typedArray = getResources().obtainTypedArray(r_style);
        if (typedArray == null) {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        int bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xFFFFFF);
        rootView.setBackgroundColor(bg);

        if (mHeaderView != null) {
            mHeaderView.setBackgroundColor(bg);
        }

        BackgroundManager.BackgroundItem item = BackgroundManager.getBackground(scene, subscene);
        // Only the transparent styles use the background item, and only when its value is
        // non-empty. A failure reading the image file falls back to white.
        if (r_style == ThemeManager.THEME_R_STYLE_TRANSPARENT || r_style == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            if (item != null && !TextUtils.isEmpty(item.background)) {
                // type 0: color value, type 1: image file path
                if (item.backgroundType == 0) {
                    rootView.setBackgroundColor(Color.parseColor(item.background));
                }

                if (item.backgroundType == 1) {
                    try {
                        File file = new File(item.background);
                        if (file.exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(item.background);
                            rootView.setBackgroundDrawable(new BitmapDrawable(bmp));
                        }
                    } catch (Throwable e) {
                        rootView.setBackgroundColor(0xFFFFFFFF);
                    }
                }
            }
        }

        // This runs after the steps above, so for every style except night the root ends up white.
        if (r_style != ThemeManager.THEME_R_STYLE_NIGHT) {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        if (mTitleBar != null) {
            mTitleBar.initTheme(r_style);
            // The title bar is themed normally, but ZMT and code-page modes keep its root
            // transparent so the header image shows through.
            if (mHeaderMode == HEADER_MODE_ZMT || mHeaderMode == HEADER_MODE_CODE_PAGE) {
                mTitleBar.getRootView().setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (mCommentBar != null) {
            mCommentBar.initTheme(r_style);
        }

        // The progress bar takes its drawable from the theme, and the typed array is recycled once
        // read.
        if (progressBar != null && typedArray != null) {
            Drawable drawable = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_webview_progress_drawable);
            progressBar.setProgressDrawable(drawable);
        }

        if (typedArray != null) {
            typedArray.recycle();
        }

    }

    public void statusBarColor(int color) {
    }

    @Override
    public void onThemeChanged(int scene, int subscene) {
        // The scene and subscene passed in are ignored; the page re-applies its theme keyed by its
        // own root scene.
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            initTheme(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
        }
    }

    @Override
    public void onWebViewTextSizeChanged(int scene, int subscene, int value) {
        if (mWebView != null && mWebInfoData != null) {
            Logger.d(TAG, "onWebViewTextSizeChanged " + scene + " " + subscene + " " + value);
            if (mWebInfoData != null && mWebInfoData.sceneData != null) {
                // A change applies only when it is for this page's own scene and subscene. The
                // value is mapped through the web view's zoom mapping before being set.
                if (mWebInfoData.sceneData.scene == scene && mWebInfoData.sceneData.subscene == subscene) {
                    mWebView.getSettings().setTextZoom(mWebView.getTextZoomWithMode(value));
                }
            }
        }
    }
}
