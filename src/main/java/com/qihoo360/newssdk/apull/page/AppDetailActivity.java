/*
 * Shows a detail page for one downloadable app carried by an incoming template, and drives that
 * app's download button. onCreate reads the template (app, mv or TemplateGdt) from the intent and
 * fills the header from the template item. It then fetches the server's detail JSON into mApp;
 * once that request returns, the three tabs are attached, the comment count is fetched and
 * recommendations are requested. Download progress arrives through the DownloadSyncInterface
 * callbacks, each matched by download id, which write status and progress into the shared item and
 * redraw the button through updateStatus. Tab fragments report their scrolling back through
 * onScroll, which slides the header and fades the title bar, while resetPagePos brings a newly
 * selected tab to the same offset.
 */
package com.qihoo360.newssdk.apull.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.mobilesafe.mt.SafeAsyncTask;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterHolder;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterImpl;
import com.qihoo360.newssdk.apull.page.app.utils.NetworkUtils;
import com.qihoo360.newssdk.apull.page.app.utils.ScrollTabHolder;
import com.qihoo360.newssdk.apull.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoCommentListFragment;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoGuessLikeFragment;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoIntroduceFragment;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoScoreView;
import com.qihoo360.newssdk.apull.page.app.view.CommonScrollView;
import com.qihoo360.newssdk.apull.page.app.view.PagerSlidingTab;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.NativeAdInterceptManager;
import com.qihoo360.newssdk.apull.protocol.SimpleOnApullCallback;
import com.qihoo360.newssdk.apull.protocol.model.ApullContainer;
import com.qihoo360.newssdk.apull.protocol.model.ApullDataInterface;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.ui.common.SafeNormalViewPager;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for pager changes, clicks, download sync, scroll reports from
 * tab fragments, global control, theme changes and weak handler messages. Every download action
 * branches on the concrete template class, so a new template type needs a branch in initData,
 * loadAppInfo, updateStatus, each of the start, pause, cancel and open actions, and each download
 * callback.
 */
public class AppDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        DownloadSyncInterface, ScrollTabHolder, GlobalControlInterface, ThemeChangeInterface, WeakHandler.IWeakHandleMsg {

    /**
     * Read once per instance; it gates stack traces and debug logging throughout the page.
     */
    private final boolean DEBUG = NewsSDK.isDebug();
    
    private final String TAG = "AppDetailActivity";

    /**
     * errno value in the detail response that parseAppInfo treats as an unknown package: it shows
     * a toast and closes the page.
     */
    private static final String APPINFO_NO_PKG_INFO = "1002";

    /**
     * Minimum gap in milliseconds between two accepted clicks, enforced by isClickTooFast.
     */
    private static final int mClickInterval = 500;
    
    /**
     * Message code for recommendation templates posted from the request callback to handleMsg.
     */
    private static final int MSG_RECOMMEND = 0xF1;

    /**
     * Built in initTab but attached to the pager only after the detail request has returned a
     * result, so the tab fragments are created after mApp has been parsed.
     */
    AppinfoTabAdapter mAdaptor;
    /**
     * Total comment count from the comment request; it is set only when the server reports more
     * than zero.
     */
    int mTotalCommentCount;
    /**
     * Header height handed to tab fragments through a HeadResetterImpl; it stays 0, so no resetter
     * is installed, unless setBgView sets it to 300dp.
     */
    private int mListHeaderHeight;

    /**
     * Server detail for the app; null until parseAppInfo succeeds, and refreshDownloadView does
     * nothing while it is null.
     */
    ApkDetailResInfo mApp;

    private View mHeadView;

    private TextView mDownloadCountView;
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mSizeView;
    private ImageView mScoreView;

    private int mTabHeight; // pager slidingtab height
    /**
     * Pixel offset of the tab strip from the header top (70dp); subtracted from the header height
     * to get how far the header may slide.
     */
    private int mFixedTabBottom;
    private int mHeaderHeight;  //head view height
    private int mCanChangedHeight; // head changedheight = headview height - fixed tab bottom

    /**
     * Download button; its text and progress are set only in updateStatus, and a tap on it goes to
     * onStartBtnClicked.
     */
    private AppDetailTextProgressBar mAppProgress;
    private ImageView mCancelBtn;
    private ImageView mPauseResumeBtn;

    PagerSlidingTab mPagerSlidingTab;
    SafeNormalViewPager mViewPager;
    /**
     * Fragments created by the adapter, keyed by tab position; setRecommendApp and resetPagePos
     * look fragments up here.
     */
    private HashMap<Integer, Fragment> mMapFragment = new HashMap<Integer, Fragment>();

    private View mNameAndIcon;

    /**
     * The loading and retry views swap while loadTask runs: loading shows in onPreExecute, and
     * retry replaces it when the request fails while a connection is present.
     */
    View mLoadingView;
    View mRetryView;

    /**
     * Banner image behind the header on special pages; it slides with the header in onScroll and
     * fades with the rate in refreshHeadViewByRate.
     */
    private ImageView bgView;
    /**
     * Colors from resources, applied to the header and title text when bDarkBg is set.
     */
    private int darkColor;
    private int lightColor;

    /**
     * Copy of mApp.bSpecial, set in initSpecialInfo; it selects themed colors for the tab strip
     * and the download button.
     */
    private boolean bSpecial;

    /**
     * True only when the app is special and the server marks its background dark; see
     * initSpecialInfo.
     */
    private boolean bDarkBg;

    CommonTitleBar mTitleView;

    /**
     * Full-page mask that initTheme shows half-transparent black for the night theme.
     */
    private View mTranslucentMask;

    /**
     * Window y position of the title text, recorded once by the layout listener in initTitleView.
     */
    int mTitleNameTop;

    /**
     * WeakHandler bound to this activity; MSG_RECOMMEND messages sent to it end up in handleMsg.
     */
    Handler mHandler;

    /**
     * Uptime of the last accepted click; ignored clicks do not update it.
     */
    private long mLastClick;

    /**
     * Last header translation applied in onScroll: zero or negative, and never below
     * -mCanChangedHeight. resetPagePos scrolls a newly selected tab to match it.
     */
    private int mLastY;
    /**
     * True while the name, icon and banner are shown, that is, while refreshHeadViewByRate last
     * received a rate above 0.
     */
    private boolean mShowBannerMode = true;
    /**
     * Scroll offset that the next onScroll must ignore because resetPagePos caused it; -1 means no
     * skip is pending.
     */
    private int mScrollBySelfDis = -1;

    /**
     * Detail and comment requests, kept so onDestroy can cancel them if they are still running.
     */
    private AsyncTask<String, Integer, JSONObject> loadTask;
    private AsyncTask<String, Integer, JSONObject> commentTask;

    /**
     * Scene identifiers from the intent; when null, global control and theme registration are
     * skipped and the theme for scene 0 is used.
     */
    private SceneCommData sceneCommData;
    
    //templateApullApp采用引用,在该页面中对数据做了修改
    private TemplateApullApp templateApullApp;
    /**
     * First entry of templateApullApp.app_list, or null when the list is empty.
     */
    private ApullAppItem apullAdItem;
    
    //templateApullMv采用引用,在该页面中对数据做了修改
    private TemplateApullMv templateApullMv;
    /**
     * First entry of templateApullMv.mv_list, or null when the list is empty.
     */
    private ApullMvItem apullMvItem;

    /**
     * TemplateGdt source and its default item, set only when the intent carries that template
     * type.
     */
    TemplateGdt templateApullGdt;
    ApullGdtItem apullGdtItem;
    
    /**
     * The template read from the intent; its concrete class chooses the branch in every download
     * action and callback.
     */
    ApullTemplateBase mTemplateBase;

    /**
     * Theme id resolved from the root scene; only the night theme turns on the dim mask.
     */
    private int mThemeId;

    /**
     * Background task that resolves download URLs for a TemplateGdt item with no direct download
     * URL; starting a new one cancels the previous one.
     */
    private SafeAsyncTask<String, Object, Object> actionTask;

    AtomicBoolean isLoadingAppInfo = new AtomicBoolean(false);
    AtomicBoolean isLoadFailure = new AtomicBoolean(false);
    /**
     * Main-thread handler used by the network receiver; onDestroy clears its pending callbacks.
     */
    private Handler uiHandler = new Handler();
    /**
     * Last rate given to refreshHeadViewByRate. It starts at 2, outside the 0 to 1 range that
     * rates take, so the first call is never skipped as a repeat.
     */
    private float mRate = 2.0f;

    /**
     * Sets the page up in a fixed order. initData must succeed before any view work. initView must
     * run before loadAppInfo, because the request's onPreExecute toggles the loading and retry
     * views, and before initTheme, which needs the mask found in initView. The download status
     * registration made here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查基本参数
        if (!initData()) {
            // Without a template there is nothing to show, so the activity closes before inflating
            // any layout.
            finish();
            return;
        }

        // 允许显示到锁屏的通知参数
        if (sceneCommData != null) {
            // The flags are OR-ed into the window's current attributes so that, when global
            // control asks for it in this scene, the page can appear over the lock screen, dismiss
            // the keyguard and hide the status bar.
            if (GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        // 全屏显示的参数
        if (sceneCommData != null) {
            if (GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
                getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        // 滑动右滑动返回效果
        View layout = View.inflate(this, R.layout.newssdk_activity_appdetail_page, null);
        // The inflated page is wrapped in a DragRightDownLayout; setDragEnable gets true for its
        // first flag and false for its second, and AppDetailDragListener receives the layout's
        // change events.
        DragRightDownLayout drl = new DragRightDownLayout(this);
        drl.addView(layout);
        drl.setDragEnable(true, false);
        drl.setChangeListener(new AppDetailDragListener(this));
        setContentView(drl);

        // 初始化UI
        initView();

        // 加载网页数据
        loadAppInfo(mTemplateBase);

        // 绑定下载信息
        DownloadSatusManager.registerDef(this);

        // 绑定全局状态控制
        if (sceneCommData != null) {
            // Registers for global control changes keyed by this template's uniqueid; the
            // force...Notify callbacks below respond to them.
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene, mTemplateBase.uniqueid, this);

            // 初始化主题
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        } else {
            // 初始化主题
            initTheme(0, 0);
        }
        
        // 绑定APull主题控制器
        if (sceneCommData != null) {
            // The key for the theme listener is this activity's hashCode as a string, so each open
            // detail page registers under its own key.
            ApullThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.rootScene, sceneCommData.rootSubscene, hashCode() + "", this);
        }
    }

    /**
     * Hides the mask first so that leaving the night theme clears it; only THEME_ID_NIGHT shows
     * it, with a half-transparent black fill.
     */
    private void initTheme(int scene, int subscene) {
        mThemeId = ApullThemeManager.getThemeIdWithScene(scene, subscene);

        mTranslucentMask.setVisibility(View.GONE);
        if (mThemeId == ApullThemeManager.THEME_ID_NIGHT) { // 黑色蒙层
            mTranslucentMask.setVisibility(View.VISIBLE);
            mTranslucentMask.setBackgroundColor(0x80000000);
        }
    }

    /**
     * Pulls the scene data and the template out of the intent and caches the first item of
     * whichever template class arrived. It returns false only when there is no template; an empty
     * item list still returns true and is handled later by loadAppInfo, which shows a toast and
     * finishes.
     */
    private boolean initData() {
        Intent intent = getIntent();
        sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(intent);
        mTemplateBase = ApullActivityParamUtil.getTemplateWithIntent(intent);
        if (mTemplateBase instanceof TemplateApullApp) {
            templateApullApp = (TemplateApullApp) mTemplateBase;
            if (templateApullApp != null && templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                apullAdItem = templateApullApp.app_list.get(0);
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            templateApullMv = (TemplateApullMv)mTemplateBase;
            if (templateApullMv != null && templateApullMv.mv_list != null && templateApullMv.mv_list.size() > 0) {
                apullMvItem = templateApullMv.mv_list.get(0);
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            templateApullGdt = (TemplateGdt)mTemplateBase;
            apullGdtItem = templateApullGdt.getDefaultItem();
        }
        return mTemplateBase != null;
    }

    /**
     * Registers the connectivity receiver and redraws the download button on every resume, since
     * the status may have changed while the page was hidden; the redraw does nothing until the
     * detail has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        addCallBacks();
        refreshDownloadView();
    }

    /**
     * Unregisters the receiver registered in onResume, which keeps the pair balanced across pause
     * and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeCallBacks();
    }

    /**
     * Registration errors are caught and printed so that a failed registration does not stop
     * onResume.
     */
    private void addCallBacks() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netObserver, filter);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCallBacks() {
        if (null != netObserver) {
            unregisterReceiver(netObserver);
        }
    }

    /**
     * Receiver for connectivity changes; each broadcast posts a runnable to uiHandler, so that
     * work runs on the main thread.
     */
    private BroadcastReceiver netObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Cancels requests that are still running, so their onPostExecute is not called after destroy,
     * and cancels the TemplateGdt action task. Exceptions from cancelling are swallowed, so the
     * download listener is still unregistered before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            uiHandler.removeCallbacksAndMessages(null);
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }

            if (commentTask != null && commentTask.getStatus() != AsyncTask.Status.FINISHED) {
                commentTask.cancel(true);
            }

            SafeAsyncTask.safeCancle(actionTask);
        } catch (final Exception e) {

        }

        DownloadSatusManager.unRegisterDef(this);

        super.onDestroy();
    }

    /**
     * Wires up all the views, then fixes the dp sizes that drive the header slide. At density 2
     * the header is 320px, the fixed tab bottom 140px and the tab fade band 40px, so
     * mCanChangedHeight is 180px of header that can slide away; setBgView may enlarge it later.
     */
    private void initView() {
        initTab();
        initTitleView();
        initBasicInfoView();
        initDownloadView();
        initLoadingAndRetryView();
        mTranslucentMask = findViewById(R.id.app_detail_translucentmask);

        // The WeakHandler is created here, so recommendation results can only be delivered after
        // initView has run.
        mHandler = new WeakHandler(this);

        mFixedTabBottom = DensityUtil.dip2px(this, 70);
        mTabHeight = DensityUtil.dip2px(this, 20);
        mHeaderHeight = DensityUtil.dip2px(this, 160);
        mCanChangedHeight = mHeaderHeight - mFixedTabBottom;
    }

    /**
     * Both views get this activity as their click listener; onClick handles only the retry view's
     * id, which restarts loadAppInfo. The listener on the loading view makes it clickable, so it
     * takes taps meant for views beneath it.
     */
    private void initLoadingAndRetryView() {
        mLoadingView = findViewById(R.id.loading);
        mRetryView = findViewById(R.id.common_retry_layout);
        mRetryView.setVisibility(View.GONE);

        mLoadingView.setOnClickListener(this);
        mRetryView.setOnClickListener(this);
    }

    /**
     * Builds the button's background drawable and progress drawable from resource colors.
     * updateStatus later sets its text and progress, and the install states swap in a different
     * progress drawable.
     */
    private void initDownloadView() {
        mAppProgress = (AppDetailTextProgressBar) findViewById(R.id.appinfo_progressbtn);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
        mAppProgress.setTextDimen(getResources().getDimensionPixelSize(R.dimen.download_text_size));

        Drawable bgDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0, getResources()
                .getColor(R.color.common_font_color_5), false);
        mAppProgress.setBackgroundDrawable(bgDrawable);
        Drawable fgDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0, getResources()
                .getColor(R.color.progress_white), true);
        mAppProgress.setProgressDrawable(fgDrawable);

        mCancelBtn = (ImageView) findViewById(R.id.appinfo_canceldown);
        mPauseResumeBtn = (ImageView) findViewById(R.id.appinfo_pausebtn);

        // All three download controls go through onClick, which applies the click-interval guard
        // before acting.
        mAppProgress.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPauseResumeBtn.setOnClickListener(this);
    }

    /**
     * Finds the tab strip once and sets it up with no underline and a 3dp indicator. The pager
     * gets this activity as its listener and an offscreen limit of 3, so all three tabs stay
     * created and the entries in mMapFragment remain usable by resetPagePos. The adapter is
     * attached later, in loadTask's onPostExecute.
     */
    public void initTab() {
        if (mPagerSlidingTab == null) {
            mPagerSlidingTab = (PagerSlidingTab) findViewById(R.id.sliding_tabs);
            // 分割线高度
            mPagerSlidingTab.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
                    .getDisplayMetrics()));

            // 指示条高度
            mPagerSlidingTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                    .getDisplayMetrics()));
        }

        mViewPager = (SafeNormalViewPager) findViewById(R.id.view_page);
        // The adapter stores 300 and true as its banner change height and show-banner setting, and
        // keeps the intent alongside.
        mAdaptor = new AppinfoTabAdapter(getSupportFragmentManager(), this, 300, true, getIntent());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Sets up the title bar with a back button and a hidden right button. The left text view later
     * carries the app name, and refreshHeadViewByRate shows it only after the header has scrolled
     * away.
     */
    private void initTitleView() {
        mTitleView = (CommonTitleBar) findViewById(R.id.title_bar);
        mTitleView.setLeftButtonOnClickListener(this);
        mTitleView.hideDividerView();
        mTitleView.showRightButton(false);
        mTitleView.getLeftButtonView().setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        mTitleView.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_light));

        View leftContainer = (View) mTitleView.getLeftTextView().getParent();
        ViewTreeObserver vto = leftContainer.getViewTreeObserver();
        // One-shot layout listener: after the first layout it records the title text's window y
        // and removes itself, using the newer removal method from API 16 and the older one below
        // that.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (mTitleNameTop == 0) {
                    int[] locations = new int[2];
                    mTitleView.getLeftTextView().getLocationInWindow(locations);
                    mTitleNameTop = locations[1];
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((View) mTitleView.getLeftTextView().getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ((View) mTitleView.getLeftTextView().getParent()).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    /**
     * Looks up the header views and fills them from the template right away, so the header shows
     * template data before the detail request returns.
     */
    private void initBasicInfoView() {
        mHeadView = findViewById(R.id.head_view);
        mNameAndIcon = findViewById(R.id.icon_and_name_container);
        bgView = (ImageView) findViewById(R.id.bg_img_container);
        mIconView = (ImageView) findViewById(R.id.app_icon);
        mNameView = (TextView) findViewById(R.id.app_title);
        mSizeView = (TextView) findViewById(R.id.app_size);
        mDownloadCountView = (TextView) findViewById(R.id.download_count);
        mScoreView = (ImageView) findViewById(R.id.app_score);

        setBasicInfoView(mTemplateBase);
    }

    /**
     * Builds the detail URL from the item's package name and starts loadTask. A null item shows a
     * toast and finishes the page; an empty package name leaves url empty. On success the adapter
     * is attached, the tabs are recolored, the button is refreshed and the comment and
     * recommendation requests start. On failure the page closes when offline and shows the retry
     * view otherwise.
     */
    final void loadAppInfo(ApullTemplateBase templateBase) {
        String pkgname = "";
        String url = "";
        if (templateBase instanceof TemplateApullApp) {
            if (apullAdItem != null) {
                pkgname = apullAdItem.pkgname;
                if (!TextUtils.isEmpty(pkgname)) {
                    url = AppUrlUtils.getAppInfoUrlByPName(pkgname);
                }
            } else {
                Toast.makeText(this, getString(R.string.app_info_package_or_id_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (templateBase instanceof  TemplateApullMv) {
            if (apullMvItem != null) {
                pkgname = apullMvItem.package_name;
                if (!TextUtils.isEmpty(pkgname)) {
                    url = AppUrlUtils.getAppInfoUrlByPName(pkgname);
                }
            } else {
                Toast.makeText(this, getString(R.string.app_info_package_or_id_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (templateBase instanceof TemplateGdt) {
            if (apullGdtItem != null) {
                pkgname = apullGdtItem.pkgname;
                if (!TextUtils.isEmpty(pkgname)) {
                    url = AppUrlUtils.getAppInfoUrlByPName(pkgname);
                }
            } else {
                Toast.makeText(this, getString(R.string.app_info_package_or_id_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // onPreExecute runs on the main thread, so the retry view hides and the loading view shows
        // before every request, retries included.
        loadTask = new AsyncTask<String, Integer, JSONObject>() {

            @Override
            protected void onPreExecute() {
                mRetryView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                // Runs off the main thread; params[0] is the URL after appendAllSegment.
                return NetworkUtils.get(AppDetailActivity.this, params[0], true);
            }
            
            @Override
            protected void onPostExecute(JSONObject result) {
                try {
                    if (result == null) {
                        // A null result is turned into an exception, so it takes the same failure
                        // path as a parse error.
                        throw new IllegalStateException("can not load app detailinfo");
                    }
                    parseAppInfo(result);
                    // An unknown package (APPINFO_NO_PKG_INFO) has closed the page: no tabs then.
                    // With mApp parsed, the download button shows the item's status.
                    if (!isFinishing()) {
                        mLoadingView.setVisibility(View.GONE);
                        mViewPager.setAdapter(mAdaptor);
                        mPagerSlidingTab.setViewPager(mViewPager);
                        resetTab();
                        refreshDownloadView();
                    }

                    //加载评论信息
                    loadCommentData();

                    //加载相关推荐应用信息
                    loadRecommendApp(mTemplateBase);

                } catch (Throwable e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }

                    // Failure path: without a connection the page closes with a toast; with a
                    // connection the retry view replaces the loader, and a tap on it runs
                    // loadAppInfo again.
                    if (!NetUtil.isConnected(AppDetailActivity.this)) {
                        Toast.makeText(AppDetailActivity.this, R.string.text_no_app_info, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                        mRetryView.setVisibility(View.VISIBLE);
                    }
                }

                super.onPostExecute(result);
            }
        };
        // The reference kept in loadTask lets onDestroy cancel the request while it runs.
        loadTask.execute(AppUrlUtils.appendAllSegment(url));
    }

    /**
     * Accepts the response only when errno is "0" and data is a non-empty array. Every element is
     * parsed, but only the first becomes mApp, after which the header is refreshed. errno "1002"
     * closes the page, and any other errno leaves mApp unchanged.
     */
    final void parseAppInfo(JSONObject result) {
        String errno = result.optString("errno");
        JSONArray infoArr = result.optJSONArray("data");

        if ("0".equals(errno) && infoArr != null && infoArr.length() > 0) {
            List<ApkDetailResInfo> tempResList = new ArrayList<ApkDetailResInfo>();
            for (int i = 0; i < infoArr.length(); i++) {
                JSONObject obj = infoArr.optJSONObject(i);
                ApkDetailResInfo res = new ApkDetailResInfo();
                res.parse(obj);
                tempResList.add(res);
            }

            if (tempResList.size() > 0) {
                mApp = tempResList.get(0);
                refreshUI();
            }
        } else if(TextUtils.equals(APPINFO_NO_PKG_INFO, errno)) {
            Toast.makeText(AppDetailActivity.this, R.string.text_no_app_info, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies the special flags from mApp first, because setBasicInfoView reads bSpecial and
     * bDarkBg to pick its colors; the banner background is set only for special apps.
     */
    private void refreshUI() {
        if (mApp != null) {
            initSpecialInfo();
            setBasicInfoView(mTemplateBase);
            if (mApp.bSpecial) {
                // 专题背景图设置
                setBgView();
            }

        }
    }

    /**
     * Fills the header from the first available source, in this order: server detail mApp, then
     * the mv item, the app item and the TemplateGdt item. It runs once from initBasicInfoView,
     * before mApp exists, and again from refreshUI after parsing. Any exception, for example from
     * null scene data, is printed and leaves the remaining fields of that pass unset.
     */
    private void setBasicInfoView(ApullTemplateBase templateBase) {
        try {
            if (mApp != null) {
                // Uses logoUrl_160 when it is non-empty and falls back to logoUrl otherwise.
                if (!TextUtils.isEmpty(mApp.logoUrl_160)) {
                    ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl_160, mIconView,
                            ImageDownloaderConfig.getDefaultIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                } else {
                    ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl, mIconView,
                            ImageDownloaderConfig.getDefaultIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                }
                mNameView.setText(mApp.resName);
                mSizeView.setText(mApp.formatResSize);

                AppInfoScoreView.setRatingImage(mScoreView, mApp.rating);

                // A formatted count that already contains the character 在 is shown as it is; any
                // other value, null included, is wrapped in the ten_thousand_times_download
                // format.
                if (mApp.fromatDownloadCount != null && mApp.fromatDownloadCount.contains("在")) {
                    mDownloadCountView.setText(mApp.fromatDownloadCount);
                } else {
                    mDownloadCountView.setText(String.format(getString(R.string.ten_thousand_times_download),
                            mApp.fromatDownloadCount));
                }

                mTitleView.getLeftTextView().setText(mApp.resName);

                // Dark-background colors only override the layout defaults; normal pages keep the
                // layout's colors.
                if (bDarkBg) {
                    mNameView.setTextColor(darkColor);
                    mSizeView.setTextColor(lightColor);
                    mDownloadCountView.setTextColor(lightColor);
                    mTitleView.getLeftTextView().setTextColor(darkColor);
                }

                // Special pages color the button background with mApp.mThemeColor and its text
                // with mApp.mBgColor.
                if (bSpecial) { // 专题的下载按钮特殊处理
                    Drawable bgDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0, mApp.mThemeColor,
                            false);
                    mAppProgress.setBackgroundDrawable(bgDrawable);
                    mAppProgress.setTextColor(mApp.mBgColor);
                }
            } else if (apullMvItem != null) {
                ImageLoaderWrapper.getInstance().displayImage(apullMvItem.adm._native.logo, mIconView,
                        ImageDownloaderConfig.getDefaultIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);

                mNameView.setText(apullMvItem.app_name);

                // The size in bytes is shown in MB with two decimals, then trailing zeros and a
                // bare point are stripped. For example, 1572864 bytes gives "1.50" and then "1.5",
                // 2097152 gives "2.00", "2." and then "2", and 100.00 becomes "100". A size of 0
                // leaves the layout's text.
                if (mSizeView != null && apullMvItem.package_size != 0) {
                    String size = String.format("%.2f", (float) apullMvItem.package_size / 1024.0f / 1024.0f);
                    if (size.indexOf(".") > 0) {
                        size = size.replaceAll("0+?$", "");// 去掉多余的0
                        size = size.replaceAll("[.]$", "");// 如最后一位是.则去掉
                    }

                    mSizeView.setText(String.format(getResources().getString(R.string.app_size), size));
                }

                AppInfoScoreView.setRatingImage(mScoreView, 0);

                mTitleView.getLeftTextView().setText(apullMvItem.app_name);
                
            } else if (apullAdItem != null) {
                ImageLoaderWrapper.getInstance().displayImage(apullAdItem.image_url, mIconView,
                        ImageDownloaderConfig.getDefaultIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);

                mNameView.setText(apullAdItem.app_name);

                // Same MB formatting as the mv branch, using apullAdItem.size.
                if (mSizeView != null && apullAdItem.size != 0) {
                    String size = String.format("%.2f", (float) apullAdItem.size / 1024.0f / 1024.0f);
                    if (size.indexOf(".") > 0) {
                        size = size.replaceAll("0+?$", "");// 去掉多余的0
                        size = size.replaceAll("[.]$", "");// 如最后一位是.则去掉
                    }

                    mSizeView.setText(String.format(getResources().getString(R.string.app_size), size));
                }

                AppInfoScoreView.setRatingImage(mScoreView, 0);

                // download_desc, when present, is appended to the converted count; otherwise the
                // count is wrapped in the ten_thousand_times_download format.
                String downloadCount = ConventUtil.getNumber(this, apullAdItem.download);
                if (!TextUtils.isEmpty(apullAdItem.download_desc)) {
                    downloadCount += apullAdItem.download_desc;
                } else {
                    downloadCount = String.format(getString(R.string.ten_thousand_times_download), downloadCount);
                }
                mDownloadCountView.setText(downloadCount);
                mTitleView.getLeftTextView().setText(apullAdItem.app_name);
            } else if (apullGdtItem != null) {
                ImageLoaderWrapper.getInstance().displayImage(apullGdtItem.img2_url, mIconView,
                        ImageDownloaderConfig.getDefaultIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                mNameView.setText(apullGdtItem.title);
                AppInfoScoreView.setRatingImage(mScoreView, 0);
                mTitleView.getLeftTextView().setText(apullGdtItem.title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the two special text colors and derives the flags; bDarkBg is false unless the app is
     * special.
     */
    private void initSpecialInfo() {
        darkColor = getResources().getColor(R.color.info_special_dark);
        lightColor = getResources().getColor(R.color.info_special_light);
        bSpecial = mApp.bSpecial;
        bDarkBg = bSpecial && mApp.bDarkBg;
    }

    /**
     * When a head image URL exists, shows the server banner, resizes the header to the banner
     * height and aligns its bottom with the banner. In every case it widens the slide range to
     * 300dp minus the 70dp tab offset (460px at density 2), sets mListHeaderHeight for the tab
     * fragments and applies the server's window and bottom bar colors. It runs before the adapter
     * is attached, so getItem sees the new header height.
     */
    private void setBgView() {
        if (!TextUtils.isEmpty(mApp.mHeadImgUrl)) {
            ImageLoaderWrapper.getInstance().displayImage(mApp.mHeadImgUrl, bgView,
                    ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
            bgView.setVisibility(View.VISIBLE);
            int headHeight = this.getResources()
                    .getDimensionPixelSize(R.dimen.appdetail_banner_height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, headHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bgView.getId());
            mHeadView.setLayoutParams(layoutParams);
        }

        mCanChangedHeight = DensityUtil.dip2px(this, 300) - mFixedTabBottom;
        mListHeaderHeight = DensityUtil.dip2px(this, 300);
        findViewById(R.id.app_info_root).setBackgroundColor(mApp.mWindowBgColor);
        findViewById(R.id.sliding_tabs_divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.appinfo_bottombar).setBackgroundColor(mApp.bottomBarColor);

    }

    /**
     * Special pages use the server theme color for the selected text and the indicator, and dark
     * backgrounds use the light color for unselected text. The divider is shown again only on
     * normal pages, since setBgView hides it on special ones.
     */
    final void resetTab() {
        int themcolor = bSpecial ? mApp.mThemeColor : Color.parseColor("#29a600");
        int textcolor = bDarkBg ? lightColor : Color.parseColor("#999999");
        mPagerSlidingTab.setSelectedTextColor(themcolor);
        mPagerSlidingTab.setTextColor(textcolor);
        mPagerSlidingTab.setIndicatorColor(themcolor);
        if (!bSpecial) {
            findViewById(R.id.sliding_tabs_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests templates through ApullRequestManager with extra data holding rt "3" plus the
     * URL-encoded name and package of the current item. An encoding exception, such as one from a
     * null name, is swallowed and leaves extraData with whichever keys were already put.
     */
    final void loadRecommendApp(ApullTemplateBase templateBase) {
        JSONObject extraData = new JSONObject();
        if (templateBase instanceof TemplateApullApp) {
            try {
                JsonHelper.putStringJo(extraData, "rt", "3");
                JsonHelper.putStringJo(extraData, "content", URLEncoder.encode(apullAdItem.app_name, "UTF-8"));
                JsonHelper.putStringJo(extraData, "package", URLEncoder.encode(apullAdItem.pkgname, "UTF-8"));
                
            } catch (Exception e) {
            }
        } else if (templateBase instanceof TemplateApullMv) {
            try {
                JsonHelper.putStringJo(extraData, "rt", "3");
                JsonHelper.putStringJo(extraData, "content", URLEncoder.encode(apullMvItem.app_name, "UTF-8"));
                JsonHelper.putStringJo(extraData, "package", URLEncoder.encode(apullMvItem.package_name, "UTF-8"));
            } catch (Exception e) {
            }
        } else if (templateBase instanceof TemplateGdt) {
            try {
                JsonHelper.putStringJo(extraData, "rt", "3");
                JsonHelper.putStringJo(extraData, "content", URLEncoder.encode(apullGdtItem.title, "UTF-8"));
                JsonHelper.putStringJo(extraData, "package", URLEncoder.encode(apullGdtItem.pkgname, "UTF-8"));
            } catch (Exception e) {
            }
        }

		// This local SceneCommData shadows the field, which is reached as this.sceneCommData; its
		// scene is the app info page scene, while the refer and root scenes are copied from this
		// page.
		SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = NewsSDK.getAppInfoPageScene();
        sceneCommData.subscene = NewsSDK.getAppInfoPageSubscene();
        sceneCommData.referScene = this.sceneCommData.referScene;
        sceneCommData.referSubscene = this.sceneCommData.referSubscene;
        sceneCommData.rootScene = this.sceneCommData.rootScene;
        sceneCommData.rootSubscene = this.sceneCommData.rootSubscene;
        
        ApullRequestManager.requestApull(this, sceneCommData, 0, "", 0, 0, new SimpleOnApullCallback() {
        
            @Override
            public void onSuccess(ApullDataInterface apullData, String protocol_infos) {
                // Only an ApullContainer with at least one template is forwarded; the list goes to
                // mHandler as MSG_RECOMMEND, so the filtering in handleMsg runs on the handler's
                // thread.
                ApullContainer container = apullData instanceof ApullContainer ? (ApullContainer) apullData : null;
                List<ApullTemplateBase> templates = container == null ? null : container.getApullTemplates();
                if (templates != null && templates.size() > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RECOMMEND, templates));
                }
            }
        }, extraData);
    }

    /**
     * Fetches comment stats for mApp.serverId. When errno is 0 and totalCount is positive, it
     * relabels the comment tab (12 comments give "评论(12)") and asks the tab strip to redraw its
     * titles. Nothing happens until mApp has loaded.
     */
    final void loadCommentData() {
        if (null != mApp) {
            final String url = AppUrlUtils.getCommentsUrl(mApp.serverId, 0, 0, 3);
            commentTask = new AsyncTask<String, Integer, JSONObject>() {

                @Override
                protected JSONObject doInBackground(String... params) {

                    return NetworkUtils.get(AppDetailActivity.this, url, true);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    try {
                        // A null result or a missing data object throws here and is caught,
                        // leaving the tab title unchanged.
                        int errno = result.optInt("errno");
                        int totalCommentCount = 0;
                        if (errno == 0) {
                            JSONObject datas = result.optJSONObject("data");
                            totalCommentCount = datas.optInt("totalCount");
                            if (totalCommentCount > 0) {
                                mTotalCommentCount = totalCommentCount;
                                mAdaptor.setCommentCount(mTotalCommentCount);
                                mPagerSlidingTab.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    super.onPostExecute(result);
                }
            };
            commentTask.execute("");

        }
    }

    /**
     * Redraws the button only after the detail has loaded. Before that, the callbacks still update
     * the item's status, which is drawn on the next call after the load or on resume.
     */
    final void refreshDownloadView() {
        if (mApp == null) {
            return;
        }
        updateStatus(mTemplateBase);
    }

    /**
     *根据模板里的下载状态更新下载按钮
     */
    protected void updateStatus(ApullTemplateBase templateBase) {
        int status = ApullConst.STATUS_TYPE_DOWNLOAD;
        int progress = 0;
        if (templateBase instanceof TemplateApullApp) {
            if (apullAdItem != null) {
                status = apullAdItem.status;
                progress = apullAdItem.progress;
            }
        } else if (templateBase instanceof TemplateApullMv) {
            if (apullMvItem != null) {
                status = apullMvItem.status;
                progress = apullMvItem.progress;
            }
        } else if (templateBase instanceof TemplateGdt) {
            if (apullGdtItem != null) {
                status = apullGdtItem.status;
                progress = apullGdtItem.progress;
            }
        }

        if (mAppProgress != null) {
            switch (status) {
            case ApullConst.STATUS_TYPE_DOWNLOAD:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOADING:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_pause), 0);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case ApullConst.STATUS_TYPE_UPDATE_PROGRESS: // downloading
                mAppProgress.setText(progress + "%", progress);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED: // paused
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_resume), progress);
                mPauseResumeBtn.setSelected(true);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_start_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED: // canceled
            case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
            case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED: // failed
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            // A finished download changes only the label, leaving the progress drawable and the
            // control visibility as they were.
            case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED: // downloaded 未安装状态
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), progress);
                break;
            // The install states switch to the install progress drawable and hide pause and cancel
            // through setProgressDrawableStatus.
            case ApullConst.STATUS_TYPE_INSTALL: // start install
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), progress);
                setProgressDrawableStatus();
                break;
            case ApullConst.STATUS_TYPE_INSTALLING: // installing
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_installing), progress);
                setProgressDrawableStatus();
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FAILED: // install failed
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), progress);
                setProgressDrawableStatus();
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FINISHED: // install success
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_open), progress);
                setProgressDrawableStatus();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Replaces the progress foreground with a fixed-color drawable and hides pause and cancel; the
     * install states call it after setting their text.
     */
    private void setProgressDrawableStatus() {
        Drawable fgDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0, Color.parseColor("#eb9e18"),
                false);
        mAppProgress.setProgressDrawable(fgDrawable);
        mPauseResumeBtn.setVisibility(View.INVISIBLE);
        mCancelBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Every click first passes the click-interval guard, then dispatches by view id: back
     * finishes, the progress button acts on the current status, cancel and pause/resume act on the
     * download, and retry reloads the detail. Exceptions from any action are printed and the click
     * is dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            if (isClickTooFast()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (id == R.id.appinfo_progressbtn) {
                onStartBtnClicked(mTemplateBase);
            } else if (id == R.id.appinfo_canceldown) {
                onCancelBtnClicked();
            } else if (id == R.id.appinfo_pausebtn) {
                onPauseResumeBtnClicked();
            } else if (id == R.id.common_retry_layout) {
                loadAppInfo(mTemplateBase);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles only MSG_RECOMMEND. It corrects the list through ApullContainerFactory.correctCheck,
     * drops templates whose first app has the same package as this page's item, and passes at most
     * three to the adapter. The list is changed in place through its iterator, and exceptions are
     * swallowed, so a bad list leaves the recommendations unset.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
            case MSG_RECOMMEND:
                List<ApullTemplateBase> templates = (List<ApullTemplateBase>) msg.obj;
                
                //过滤模板
                ApullContainerFactory.correctCheck(templates);
                
                //过滤本应用
                if (templates != null && templates.size() > 0) {
                    Iterator<ApullTemplateBase> iterator = templates.iterator();
                    while (iterator.hasNext()) {
                        ApullTemplateBase t = iterator.next();
                        if (t != null) {
                            if (t instanceof TemplateApullApp) {
                                TemplateApullApp templateApullApp = (TemplateApullApp) t;
                                if (templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                                    ApullAppItem app = templateApullApp.app_list.get(0);
                                    // The package to compare comes from whichever item type this
                                    // page shows; a candidate with an empty pkgname is kept.
                                    if (mTemplateBase instanceof TemplateApullApp) {
                                        if (!TextUtils.isEmpty(app.pkgname) && app.pkgname.equals(apullAdItem.pkgname)) {
                                            iterator.remove();
                                            continue;
                                        }
                                    } else if (mTemplateBase instanceof TemplateApullMv) {
                                        if (!TextUtils.isEmpty(app.pkgname) && app.pkgname.equals(apullMvItem.package_name)) {
                                            iterator.remove();
                                            continue;
                                        }
                                    } else if (mTemplateBase instanceof TemplateGdt) {
                                        if (!TextUtils.isEmpty(app.pkgname) && app.pkgname.equals(apullGdtItem.pkgname)) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                //最多取3个模板
                if (templates != null && templates.size() > 0) {
                    // subList returns a view over the first three entries of the filtered list;
                    // five remaining templates give entries 0 to 2.
                    List<ApullTemplateBase> arrayList = templates;
                    if (arrayList.size() > 3) {
                        arrayList = arrayList.subList(0, 3);
                    }
                    mAdaptor.setRecommendApp(arrayList);
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Delegates to cancelDownloadApp for the current template; this log goes through Logger
     * whether or not DEBUG is set.
     */
    private void onCancelBtnClicked() {

        Logger.d(TAG, "onCancelBtnClicked");

        cancelDownloadApp(mTemplateBase);

    }

    /**
     * Maps the current status to an action. An item whose package is already installed and whose
     * filter_type is 0 is first marked install-finished, so the tap opens the app. Download,
     * paused, canceled, deleted, failed, finished, install and install-failed start a download
     * with a network check; downloading and progress pause; install-finished opens; installing and
     * unknown states do nothing.
     */
    private void onStartBtnClicked(ApullTemplateBase templateBase) {
        int status = 0;
        if (templateBase instanceof TemplateApullApp) {
            // Checked on each tap, so an app installed outside this page is detected even without
            // an install callback.
            if (!TextUtils.isEmpty(apullAdItem.pkgname) && PackageUtil.isPkgInstalled(this, apullAdItem.pkgname) && apullAdItem.filter_type == 0) {
                apullAdItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            }
            
            status = apullAdItem.status;
        } else if (templateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(apullMvItem.package_name) && PackageUtil.isPkgInstalled(this, apullMvItem.package_name) && apullMvItem.filter_type == 0) {
                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            }
            
            status = apullMvItem.status;
        } else if (templateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(apullGdtItem.pkgname) && PackageUtil.isPkgInstalled(this, apullGdtItem.pkgname) && apullGdtItem.filter_type == 0) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            }
            
            status = apullGdtItem.status;
        }

        if (DEBUG) {
            Log.d(TAG, "onStartBtnClicked status:" + status);
        }

        switch (status) {
        case ApullConst.STATUS_TYPE_DOWNLOAD:
        case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
        case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
        case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
        case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
        case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
        case ApullConst.STATUS_TYPE_INSTALL:
        case ApullConst.STATUS_TYPE_INSTALL_FAILED: {
            startDownloadAppWithTips();
            break;
        }
        case ApullConst.STATUS_TYPE_DOWNLOADING:
        case ApullConst.STATUS_TYPE_UPDATE_PROGRESS: {
            pauseDownloadApp(mTemplateBase);
            break;
        }
        case ApullConst.STATUS_TYPE_INSTALL_FINISHED: {
            openApp(mTemplateBase);
            break;
        }
        default:
            break;

        }
    }

    /**
     * Uses the selected state set in updateStatus: unselected means the download is running, so it
     * pauses, and selected means it is paused, so it resumes. In both cases the pending image
     * shows and the button stays disabled until a status callback runs updateStatus, which enables
     * it again.
     */
    private void onPauseResumeBtnClicked() {

        if (DEBUG) {
            Log.d(TAG, "onPauseResumeBtnClicked");
        }

        if (!mPauseResumeBtn.isSelected()) {
            pauseDownloadApp(mTemplateBase);
            mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            mPauseResumeBtn.setEnabled(false);
        } else {
            startDownloadApp(mTemplateBase);
            mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            mPauseResumeBtn.setEnabled(false);
        }
    }

    /**
     * On Wi-Fi the download starts directly. On any other connection, a confirm popup is shown
     * with AppDetailAlertListener as its listener. Offline, only a toast appears. A failure to
     * show the popup is swallowed.
     */
    private void startDownloadAppWithTips() {
        if (DEBUG) {
            Log.d(TAG, "startDownloadAppWithTips");
        }
        if (NetUtil.isConnected(this)) {
            if (NetUtil.isWifiConnected(this)) {
                startDownloadApp(mTemplateBase);
            } else {
                String title = getString(R.string.tips_title);
                String body = getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(this, title, body,
                        new AppDetailAlertListener(this));
                try {
                    alertDialog.showAtLocation(getWindow().getDecorView(),
                            Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    
                }
            }
        } else {
            Toast.makeText(this, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Reports the click, notifies ACTION_START_DOWNLOAD_CLICK_BTN and starts the download for the
     * current template type. App templates report the click once, guarded by click_reported, and
     * refresh the template cache; mv templates report the click and the download start on every
     * call.
     */
    final void startDownloadApp(ApullTemplateBase templateBase) {
        if (templateBase instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "startDownloadApp");
            }
            
            // The flag is set before the reports are sent, so a report is not repeated even if it
            // fails, and the flag lives on the template object taken from the intent.
            if (!templateApullApp.click_reported) {
                templateApullApp.click_reported = true;
                //点击过滤数据刷新
                ApullTemplateCacheUtil.refresh(templateApullApp);
                
                // 点击上报
                ApullReportManager.reportApullSspAppClick(this, templateApullApp);
                ApullReportManager.reportApullDjAppClick(this, templateApullApp);
            }
            
            //扩展点击上报点击
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, templateApullApp);
            
            ApullDownloadUtil.startDownloadApp(this, templateApullApp, apullAdItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_start_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "startDownloadApp");
            }
            
            //点击上报
            ApullReportManager.reportApullSspMvClick(this, templateApullMv);
            // This click report receives NewsSDK's context instead of the activity.
            ApullReportManager.reportApullMvClick(NewsSDK.getContext(), templateApullMv);
            
            //开始下载上报
            ApullReportManager.reportApullMvBeginDownload(this, templateApullMv);
            
            //扩展点击上报点击
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, templateApullMv);
            
            ApullDownloadUtil.startDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateGdt) {
            if (DEBUG) {
                Log.d(TAG, "startDownloadApp");
            }
            
            //点击上报
            ApullReportManager.reportApullSspClick(this, templateApullGdt);
            
            //扩展点击上报点击
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, templateApullGdt);
            
            // A TemplateGdt item with a direct URL downloads at once; otherwise actionTask
            // resolves the URLs first.
            if (!TextUtils.isEmpty(apullGdtItem.downloadUrl)) {
                ApullDownloadUtil.startDownloadApp(this, templateApullGdt, apullGdtItem, true);
            } else {
                // Any previous action task is cancelled before a new one starts, so at most one
                // resolution runs at a time.
                SafeAsyncTask.safeCancle(actionTask);
                actionTask = new SafeAsyncTask<String, Object, Object>() {

                    // In the background, NativeAdInterceptManager.doIntercept yields a map that,
                    // when non-null, replaces pkgUrl entirely, and the action-begin report is sent
                    // from here too. onPostExecute then starts the download whether or not a map
                    // came back.
                    protected Object doInBackground(String... params) {
                        Map<String, String> map = NativeAdInterceptManager.doIntercept(AppDetailActivity.this, sceneCommData, templateApullGdt);
                        
                        //下载接口上报
                        ApullReportManager.reportApullSspGdtActionBegin(AppDetailActivity.this, templateApullGdt);
                        
                        if (map != null) {
                            apullGdtItem.pkgUrl.clear();
                            apullGdtItem.pkgUrl.putAll(map);
                        }
                        return null;
                    }
                    
                    protected void onPostExecute(Object result) {
                        // 启动下载
                        ApullDownloadUtil.startDownloadApp(AppDetailActivity.this, templateApullGdt, apullGdtItem, true);
                    }
                };
                actionTask.execute("");
                
            }
        }
    }

    /**
     * Pauses the current item's download and shows a toast naming the app; the pause report is
     * sent only once per template object, guarded by paused_reported.
     */
    private void pauseDownloadApp(ApullTemplateBase templateBase) {
        if (templateBase instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "pauseDownloadApp");
            }
            
            if (!templateApullApp.paused_reported) {
                templateApullApp.paused_reported = true;
                ApullReportManager.reportApullSspAppPaused(this, templateApullApp);
            }
            
            ApullDownloadUtil.pauseDownloadApp(this, templateApullApp, apullAdItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_pause_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "pauseDownloadApp");
            }
            
            if (!templateApullMv.paused_reported) {
                templateApullMv.paused_reported = true;
                ApullReportManager.reportApullSspMvPaused(this, templateApullMv);
            }
            
            ApullDownloadUtil.pauseDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateGdt) {
            if (DEBUG) {
                Log.d(TAG, "pauseDownloadApp");
            }
            
            if (!templateApullGdt.paused_reported) {
                templateApullGdt.paused_reported = true;
                ApullReportManager.reportApullSspPaused(this, templateApullGdt);
            }
            
            ApullDownloadUtil.pauseDownloadApp(this, templateApullGdt, apullGdtItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_pause_downloading, apullGdtItem.title),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same shape as pause: one cancel report per template object, guarded by canceled_reported,
     * then the cancel call and a toast. The TemplateGdt branch reports with the base template
     * reference, which is the same object as templateApullGdt.
     */
    private void cancelDownloadApp(ApullTemplateBase templateBase) {
        if (templateBase instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "cancelDownloadApp");
            }
            
            if (!templateApullApp.canceled_reported) {
                templateApullApp.canceled_reported = true;
                ApullReportManager.reportApullSspAppCanceled(this, templateApullApp);
            }
            
            ApullDownloadUtil.cancelDownloadApp(this, templateApullApp, apullAdItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "cancelDownloadApp");
            }
            
            if (!templateApullMv.canceled_reported) {
                templateApullMv.canceled_reported = true;
                ApullReportManager.reportApullSspMvCanceled(this, templateApullMv);
            }
            
            ApullDownloadUtil.cancelDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else if (templateBase instanceof TemplateGdt) {
            if (DEBUG) {
                Log.d(TAG, "cancelDownloadApp");
            }
            
            if (!templateApullGdt.canceled_reported) {
                templateApullGdt.canceled_reported = true;
                ApullReportManager.reportApullSspCanceled(this, templateBase);
            }
            
            ApullDownloadUtil.cancelDownloadApp(this, templateApullGdt, apullGdtItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading, apullGdtItem.title),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Launches the installed app for the current item. App templates try ApullCmdHandle.applyCmd
     * with ad_extra_info first; mv templates try the deep link, then auto_extra_info_ui, then the
     * package launch intent; TemplateGdt launches by package name. getLaunchIntentForPackage
     * returns null for a package without a launcher entry, and the resulting exception is caught,
     * so nothing opens.
     */
    protected void openApp(ApullTemplateBase templateBase) {
        if (templateBase instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "openApp");
            }
            
            // App templates send the open report once, while mv and TemplateGdt templates report
            // on every open.
            if (!templateApullApp.opened_reported) {
                templateApullApp.opened_reported = true;
                ApullReportManager.reportApullSspAppOpened(this, templateApullApp);
            }
            
            boolean handled = false;
            // 正常流程
            handled = ApullCmdHandle.applyCmd(AppDetailActivity.this, apullAdItem.ad_extra_info, templateApullApp, apullAdItem);
            if (!handled) {
                try {
                    Intent mainIntent = new Intent();
                    mainIntent = getPackageManager().getLaunchIntentForPackage(apullAdItem.pkgname);
                    // The flags start the app in its own task, clear activities above an existing
                    // instance and reset the task where needed.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(mainIntent);

                } catch (Exception ex) {
                }
            }
        } else if (templateBase instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "openApp");
            }
            
            ApullReportManager.reportApullMvClick(this, templateApullMv);
            ApullReportManager.reportApullSspMvClick(this, templateApullMv);
            ApullReportManager.reportApullSspMvOpened(this, templateApullMv);
            
            boolean handled = false;
            if(!TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
                handled = ApullActionJump.handleDeepLink(AppDetailActivity.this,apullMvItem.interaction_object.deeplink,apullMvItem.deeplink_pkgname);
            }
            // Each fallback runs only while no earlier step has handled the open.
            if(!handled && !TextUtils.isEmpty(apullMvItem.auto_extra_info_ui)) {
                handled = ApullCmdHandle.applyCmd(AppDetailActivity.this, apullMvItem.auto_extra_info_ui, templateApullMv, apullMvItem);
                Logger.d("openApp auto_extra_info_ui:"+handled);
            }
            if(!handled && !TextUtils.isEmpty(apullMvItem.package_name)) {
                try {
                    Intent mainIntent = new Intent();
                    mainIntent = getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(mainIntent);
                    Logger.d("openApp package_name:"+apullMvItem.package_name);
                } catch (Exception ex) {
                }
            }
        } else if (templateBase instanceof TemplateGdt) {
            if (DEBUG) {
                Log.d(TAG, "openApp");
            }
            
            ApullReportManager.reportApullSspClick(this, templateApullGdt);
            ApullReportManager.reportApullSspOpened(this, templateApullGdt);
            
            if(!TextUtils.isEmpty(apullGdtItem.pkgname)) {
                try {
                    Intent mainIntent = new Intent();
                    mainIntent = getPackageManager().getLaunchIntentForPackage(apullGdtItem.pkgname);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(mainIntent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Each download callback first matches downLoadId against the current template's downloadid,
     * so events for other downloads are ignored and an empty id matches nothing. Here the item
     * returns to the plain download state.
     */
    @Override
    public void onDownload(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownload downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownload downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownload downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Stores the file path and percent on the item before the redraw, so updateStatus shows, for
     * example, "57%" with the bar at 57.
     */
    @Override
    public void onProgressUpdate(String downLoadId, int progress, String filePath) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                apullAdItem.filePath = filePath;
                apullAdItem.progress = progress;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                apullMvItem.filePath = filePath;
                apullMvItem.progress = progress;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                apullGdtItem.filePath = filePath;
                apullGdtItem.progress = progress;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Marks the item downloaded and stores the file path. App and mv templates report completion
     * once through downloaded_reported, while TemplateGdt reports on every call.
     */
    @Override
    public void onDownloadFinished(String downLoadId, String filePath) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
                apullAdItem.filePath = filePath;
                
                if (templateApullApp != null && !templateApullApp.downloaded_reported) {
                    templateApullApp.downloaded_reported = true;
                    ApullReportManager.reportApullSspAppDownloaded(this, templateApullApp);
                }
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
                apullMvItem.filePath = filePath;
                
                if (templateApullMv != null && !templateApullMv.downloaded_reported) {
                    templateApullMv.downloaded_reported = true;
                    ApullReportManager.reportApullSspMvDownloaded(this, templateApullMv);
                }
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
                apullGdtItem.filePath = filePath;
                
                if (templateApullGdt != null) {
                    ApullReportManager.reportApullSspGdtDownloaded(this, templateApullGdt);
                }
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Marks the download failed; updateStatus then shows the start label again and hides pause and
     * cancel.
     */
    @Override
    public void onDownloadFailed(String downLoadId, int errorCode) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * The paused status makes updateStatus select the pause/resume button and show the resume
     * label at the last progress.
     */
    @Override
    public void onDownloadPaused(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * The item keeps its stored progress until the next onProgressUpdate replaces it.
     */
    @Override
    public void onDownloadResumed(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                // A resumed download goes to status 3, so the button shows its progress with pause
                // and cancel.
                apullAdItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * A canceled download is drawn the same as a failed one: start label, zero progress, pause and
     * cancel hidden.
     */
    @Override
    public void onDownloadCanceled(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * The start of an install switches the button to the install progress drawable through
     * updateStatus.
     */
    @Override
    public void onStartInstallApk(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_INSTALL;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALL;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Installing shows its own label, and onStartBtnClicked takes no action on taps in this state.
     */
    @Override
    public void onInstallingApk(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_INSTALLING;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALLING;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALLING;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Marks the app installed, so the next tap opens it. App and mv templates report once via
     * installed_reported, while TemplateGdt reports on every call.
     */
    @Override
    public void onApkInstalled(String downLoadId, int installType) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                
                if (templateApullApp != null && !templateApullApp.installed_reported) {
                    templateApullApp.installed_reported = true;
                    ApullReportManager.reportApullSspAppInstalled(this, templateApullApp);
                }
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                
                if (templateApullMv != null && !templateApullMv.installed_reported) {
                    templateApullMv.installed_reported = true;
                    ApullReportManager.reportApullSspMvInstalled(this, templateApullMv);
                }
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                ApullReportManager.reportApullSspGdtInstalled(this, templateApullGdt);
                
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * A failed install keeps the install label, and a tap goes back down the download path in
     * onStartBtnClicked.
     */
    @Override
    public void onApkInstallFailed(String downLoadId) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullApp.downloadid)) {
                apullAdItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullMv.downloadid)) {
                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downLoadId);
                }
            }
        } else if (mTemplateBase instanceof TemplateGdt) {
            if (!TextUtils.isEmpty(downLoadId) && downLoadId.equals(templateApullGdt.downloadid)) {
                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downLoadId);
                }
            }
        }
    }

    /**
     * Uses uptime, so wall-clock changes have no effect. An accepted click at 10000 ms blocks taps
     * until 10500; a tap at 10300 is ignored and does not move the window, so a tap at 10600 is
     * accepted.
     */
    private boolean isClickTooFast() {
        long current = SystemClock.uptimeMillis();
        if (Math.abs(current - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = current;
            return false;
        }
    }

    /**
     * No-image, ignore-button, video-jump and show-on-top changes have no effect on this page;
     * only the fullscreen change is applied.
     */
    @Override
    public void enableNoImageModeNotify(boolean enable) {

    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean enable) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean enable) {

    }

    /**
     * Toggles FLAG_FULLSCREEN on the window attributes and writes them back, adding or clearing
     * FLAG_LAYOUT_NO_LIMITS along with it.
     */
    @Override
    public void forceShowFullscreenNotify(boolean show) {
        if (show) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void forceShowOnTopNotify(boolean show) {

    }

    /**
     * Ignores the scene it is given and re-reads the theme for this page's root scene, so the dim
     * mask follows the current theme.
     */
    @Override
    public void onThemeChanged(int scene, int subscene) {
        if (sceneCommData != null) {
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        }
    }

    /**
     * Pager adapter with three fixed tabs whose titles also choose the fragment class in getItem.
     * Created fragments are recorded by position in the activity's mMapFragment, which
     * setRecommendApp and resetPagePos read.
     */
    public class AppinfoTabAdapter extends FragmentPagerAdapter {

        // 介绍、评论、推荐三个标签页
        private String[] tabInfos = { "介绍", "评论", "推荐" };
        private boolean showBanner;
        private int bannerChangeHeight;

        public Fragment primary;

        public AppinfoTabAdapter(FragmentManager fm, ScrollTabHolder scrollTabHolder, int bannerChangeHeight,
                boolean showBanner, Intent intentFromAppInfo) {
            super(fm);
            mListener = scrollTabHolder;
            this.bannerChangeHeight = bannerChangeHeight;
            this.showBanner = showBanner;
            this.intentFromAppInfo = intentFromAppInfo;
        }

        /**
         * Rewrites the second title in place; getItem matches it with startsWith, so relabeling
         * does not change which fragment is built.
         */
        void setCommentCount(int total) {
            tabInfos[1] = "评论(" + total + ")";
        }

        /**
         * Forwards the recommendations to the fragment at position 0 when it is the introduce
         * fragment; if that fragment has not been created yet, the list is not delivered.
         */
        void setRecommendApp(List<ApullTemplateBase> templates) {
            Fragment fragment = mMapFragment.get(0);
            if (fragment instanceof AppInfoIntroduceFragment) {
                ((AppInfoIntroduceFragment) fragment).setRecommendApp(templates);
            }
        }

        /**
         * Keeps one fragment marked visible: the old primary loses menu visibility and the
         * user-visible hint, the new one gains both, and repeated calls for the same fragment do
         * nothing.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != primary) {
                if (primary != null) {
                    primary.setMenuVisibility(false);
                    primary.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                primary = fragment;
            }
        }

        /**
         * Builds the fragment by title and passes it the scroll listener, its position, mApp and
         * the scene data; the recommend tab also gets the current item's package name. Fragments
         * that accept a head resetter get one only when mListHeaderHeight is positive.
         */
        @Override
        public Fragment getItem(int position) {
            CharSequence title = getPageTitle(position);
            Fragment fragment = null;
            if ("介绍".equals(title)) {
                fragment = new AppInfoIntroduceFragment();
            } else if (title.toString().startsWith("评论")) {
                fragment = new AppInfoCommentListFragment();
            } else if ("推荐".equals(title)) {
                fragment = new AppInfoGuessLikeFragment();
            }
            if (fragment instanceof AppInfoIntroduceFragment) {
                ((AppInfoIntroduceFragment) fragment).setScrollTabHolder(mListener, position, mApp, sceneCommData);
            } else if (fragment instanceof AppInfoCommentListFragment) {
                ((AppInfoCommentListFragment) fragment).setScrollTabHolder(mListener, position, mApp, sceneCommData);
            } else if (fragment instanceof AppInfoGuessLikeFragment) {
                String packageString = null;
                if (mTemplateBase instanceof TemplateApullApp) {
                    if (apullAdItem != null) {
                        packageString = apullAdItem.pkgname;
                    }
                } else if (mTemplateBase instanceof TemplateApullMv) {
                    if (apullMvItem != null) {
                        packageString = apullMvItem.package_name;
                    }
                } else if (mTemplateBase instanceof TemplateGdt) {
                    if (apullGdtItem != null) {
                        packageString = apullGdtItem.pkgname;
                    }
                }
                
                ((AppInfoGuessLikeFragment) fragment).setScrollTabHolder(mListener, position, mApp, sceneCommData, packageString);
            }

            if (fragment instanceof HeadResetterHolder) {
                if (mListHeaderHeight > 0) {
                    ((HeadResetterHolder) fragment).setHeadResetter(new HeadResetterImpl(mListHeaderHeight));
                }
            }

            if (mMapFragment == null) {
                mMapFragment = new HashMap<Integer, Fragment>();
            }
            // A later getItem for the same position overwrites the stored fragment.
            mMapFragment.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the title array, so adding a tab means adding a title and a
            // matching branch in getItem.
            return tabInfos.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos[position];
        }

        /**
         * Scroll listener handed to each fragment; here it is the activity itself.
         */
        ScrollTabHolder mListener;

        private Intent intentFromAppInfo;

    }

    /**
     * Scroll holder callback that switches the pager to the given page.
     */
    @Override
    public void adjustScroll(int pos) {
        mViewPager.setCurrentItem(pos);
    }

    /**
     * Only the visible page's scroll moves the header. The header and banner slide up by the
     * scroll offset, capped at mCanChangedHeight, and the last mTabHeight pixels of travel drive
     * the fade rate. At density 2 (slide 180, band 40): scroll 100 gives translation -100 and rate
     * 1; scroll 150 gives -150 and rate 0.75; scroll 200 is capped at -180 and gives rate 0.
     */
    @Override
    public void onScroll(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerposition) {
        if (view != null && (mViewPager.getCurrentItem() == pagerposition) && pagerposition > -1) {
            // 处理viewpage移动
            int scrollY = 0;
            if (view instanceof AbsListView) {
                scrollY = getScrollY((AbsListView) view); // 得到listview的偏移量
            } else {
                scrollY = view.getScrollY();
            }

            // 由resetPagePos主动滚动产生的回调则忽略
            if (scrollY == mScrollBySelfDis) {
                // Resetting to -1 means only the first matching callback is skipped.
                mScrollBySelfDis = -1;
                if (DEBUG) {
                    Log.d(TAG, "onScroll return 1");
                }
                return;
            }
            int LastY = Math.max(-scrollY, -mCanChangedHeight);// listview偏移量与headerview移动最大值之中取最大 这样就避免的listview滑动过界问题
                                                               // ,仅当headerview隐藏
            if (DEBUG) {
                Log.d(TAG, "onScroll LastY ==" + LastY + "  mLastY=" + mLastY);
            }
            // 与上一滑动值相同则返回
            if (mLastY == LastY) {
                if (DEBUG) {
                    Log.d(TAG, "onScroll return 2");
                }
                return;
            }
            mLastY = LastY;
            mHeadView.setTranslationY(LastY);
            if (bgView != null) {
                bgView.setTranslationY(LastY);
            }

            // 判断headerview 最顶端出没划出
            int ys = LastY + mCanChangedHeight;
            // ys is the header travel left before it is fully hidden: 0 or less gives rate 0,
            // between 0 and mTabHeight a proportional rate, and beyond that 1.
            if (ys < mTabHeight) {
                if (ys <= 0) {
                    refreshHeadViewByRate(0.f);
                } else {
                    refreshHeadViewByRate((float) ys / (float) mTabHeight);
                }
            } else {
                refreshHeadViewByRate(1);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selecting a tab scrolls its content to match the current header offset.
     */
    @Override
    public void onPageSelected(int position) {
        if (DEBUG) {
            Log.d(TAG, "onPageSelected currentPageIndex = " + position);
        }
        resetPagePos(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Scrolls the newly selected fragment's list or scroll view so its top lines up with the
     * header offset mLastY, and records that offset in mScrollBySelfDis so the resulting onScroll
     * is skipped. For example, mLastY -150 stores 150 and places row 0 at -150, whose computed
     * scroll is 150. When mLastY is 0 it stores -1, so no skip is pending.
     */
    private void resetPagePos(int newIndex) {
        if (DEBUG) {
            Log.d(TAG, "resetPagePos currentPageIndex = " + newIndex);
        }
        if (mMapFragment == null)
            return;
        Fragment fragment = mMapFragment.get(newIndex);

        if (fragment instanceof AppInfoCommentListFragment) {
            ListView lv = ((AppInfoCommentListFragment) fragment).getListView();
            if (lv != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // When the header is fully out of view and the list is already past its first
                    // row, the list keeps its own position.
                    if ((int) (mHeadView.getHeight() + mHeadView.getTranslationY()) == 0
                            && lv.getFirstVisiblePosition() >= 1) {
                        return;
                    }
                }
                if (mLastY != 0) {
                    mScrollBySelfDis = -mLastY;
                } else {
                    mScrollBySelfDis = -1;
                }
                lv.setSelectionFromTop(0, mLastY);
            }
        } else if (fragment instanceof AppInfoIntroduceFragment) {
            CommonScrollView sv = ((AppInfoIntroduceFragment) fragment).getScrollView();
            if (sv != null) {
                if (mLastY != 0) {
                    mScrollBySelfDis = -mLastY;
                } else {
                    mScrollBySelfDis = -1;
                }
                // The scroll view takes a positive y, the negation of the header translation.
                sv.scrollTo(0, -(mLastY));
            }
        } else if (fragment instanceof AppInfoGuessLikeFragment) {
            ListView lv = ((AppInfoGuessLikeFragment) fragment).getListView();
            if (lv != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if ((int) (mHeadView.getHeight() + mHeadView.getTranslationY()) == 0
                            && lv.getFirstVisiblePosition() >= 1) {
                        return;
                    }
                }
                if (mLastY != 0) {
                    mScrollBySelfDis = -mLastY;
                } else {
                    mScrollBySelfDis = -1;
                }
                lv.setSelectionFromTop(0, mLastY);
            }
        }
    }

    /**
     * Applies a fade rate from 1 (header fully shown) to 0 (collapsed). The tab strip background
     * keeps its RGB and gets alpha 255 minus rate times 255: rate 0.75 gives alpha 63, so the
     * normal color becomes 0x3FF0F3F4, rate 1 is fully transparent, and rate 0 keeps the color as
     * it is. At rate 0 the name, icon and banner hide and the title bar shows the app name on a
     * solid background; above 0 they return and fade with the rate.
     */
    private void refreshHeadViewByRate(float rate) {
        // Equal rates skip the work; because mRate starts at 2, the first call always runs.
        if (mRate == rate) {
            return;
        }

        if (rate == 0) {
            mShowBannerMode = false;
        } else {
            mShowBannerMode = true;
        }

        mRate = rate;

         // 按比例调整tab背景色的透明度
         int alpha = mApp != null && mApp.bSpecial ? mApp.mBgColor : Color.parseColor("#f0f3f4");
         alpha &= ((int) (255.0f - (mRate * 255.0f)) << 24 | 0xFFFFFF);
         mPagerSlidingTab.setBackgroundColor(alpha);

        // Visibility changes only on a transition, detected through the name container's current
        // visibility, so repeated rates in the same mode leave the views alone.
        if (mShowBannerMode && (mNameAndIcon.getVisibility() == View.INVISIBLE)) {
            mNameAndIcon.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            mTitleView.showLeftTextView(false);
            mTitleView.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (!mShowBannerMode && (mNameAndIcon.getVisibility() == View.VISIBLE)) {
            mNameAndIcon.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.INVISIBLE);
            mTitleView.showLeftTextView(true);
            if (mApp != null && mApp.bSpecial) {
                mTitleView.setBackgroundColor(mApp.mBgColor);
            } else {
                mTitleView.setBackgroundColor(Color.parseColor("#f0f3f4"));
            }
        }
        if (mShowBannerMode) {
            mNameAndIcon.setAlpha(rate);
            bgView.setAlpha(rate);
        }

    }

    /**
     * Estimates a list's scroll offset from its first visible child: the child's distance above
     * the top, plus one child height for each earlier row, plus mHeaderHeight once the first row
     * is off screen. At density 2, position 0 with top -50 gives 50, and position 2 with top -10
     * and rows 100 high gives 10 + 200 + 320 = 530. An empty list reports 0.
     */
    public int getScrollY(AbsListView mListView) {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        // headerOffet需要加上 header的高度
        int headherOffet = 0;
        if (firstVisiblePosition >= 1) {
            headherOffet = mHeaderHeight;
        }
        // 得到mListView的偏移量
        return -top + firstVisiblePosition * c.getHeight() + headherOffet;
    }
}
