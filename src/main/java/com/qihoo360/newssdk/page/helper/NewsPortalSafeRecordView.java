/*
 * Shows one news channel of a scene as a vertical list, with pull-down refresh, next-page loading,
 * a pop-up that reports counts and timeouts, an error page, and page-view (PV) reporting for ad
 * proxy items. start() registers the view with the sync and theme registries and builds the list.
 * A later show(), normally from onTabSelected, either fills the list from the ChannelStatusSync
 * cache or calls requestNews. requestNews sends a PolicyApply request and arms a 6-second timeout.
 * Replies, timeouts, pop-ups, auto refresh and PV checks all return through LoopHandler messages,
 * and per-channel timestamps in SceneChannelStatus decide when to clean the cache and when to auto
 * refresh. show, jump2Top and the handlers use mListView, mAdapter and mLoading, which only
 * start() creates.
 */
package com.qihoo360.newssdk.page.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.SceneChannelStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.DividerHelper;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the error page registers it. Removals arrive through
 * remove(), tab selection through onTabSelected, and lifecycle events through onResume and the
 * other ViewControlInterface callbacks.
 */
public class NewsPortalSafeRecordView extends LinearLayout implements
        View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble,
        TabControlInterface, ViewControlInterface {
    /**
     * Every delayed step (timeout, pop close, auto refresh, PV retries) is queued on this one
     * handler, so removeMessages on it cancels the pending step of that kind.
     */
    final LoopHandler mHandler = new LoopHandler(this);
    /**
     * Action codes carried in Message.arg1, along with 0 for a first load. handleResponse and
     * handleTimeout branch on them.
     */
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private final static String TAG = "NewsPortalSingleView";
    protected RefreshListView mListView;
    NewsPortalListAdapter mAdapter;
    LoadingView mLoading;
    private SecondLevelHeader mSecondLevel;
    private View mNoDataView;
    private TextView mPopText;
    private RelativeLayout mPopView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;
    /**
     * Channels that get a special divider in onThemeChanged. The list is filled in start() only
     * when the views are inflated. A second start() appends the names again, and contains() still
     * gives the same answer.
     */
    private List<String> mNoDividerListChannel = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance in the process and keyed by channel alone, with no
     * scene in the key. It is written on every scroll-state change and read in showRequestData to
     * restore the position when cached data is shown.
     */
    static Map<String, Integer> mChannelScrollPos = new HashMap<String, Integer>();
    protected int dividerStyle;
    /**
     * Channel last reported by onTabSelected. onResume runs the auto-refresh check only when it
     * equals mChannel, so nothing runs before the first tab selection.
     */
    protected String mCurrentHitChannel;
    protected SceneCommData mSceneCommData = new SceneCommData();
    /**
     * onScroll sends reportScroll only once more than 10 seconds have passed since this timestamp.
     */
    long mCreateTs;
    private TemplateChannel mChannelObj;
    /**
     * Taken from the channel object's c field by the four-argument constructor. It stays null with
     * the other constructors, and then start() inflates nothing.
     */
    protected String mChannel;

    /**
     * Static and holding the view only weakly, so a delayed message queued for up to 6 seconds
     * does not keep a discarded view reachable. Messages handled after the view is collected are
     * dropped.
     */
    static class LoopHandler extends Handler {
        private final WeakReference<NewsPortalSafeRecordView> outer;
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_CLOSE_POP = 2;
        public static final int MSG_SHOW_POP = 3;
        public static final int MSG_AUTO_REFRESH = 4;
        public static final int MSG_REFRESH_PV_REPORT = 5;
        public static final int MSG_ON_RESPONSE_EMPTY_DATA = 7;

        /**
         * Set by startPvCheck. It bounds the MSG_REFRESH_PV_REPORT retry loop to a window of about
         * 3 seconds.
         */
        public long firstPvRequestTime = 0;

        public LoopHandler(NewsPortalSafeRecordView obj) {
            outer = new WeakReference<NewsPortalSafeRecordView>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsPortalSafeRecordView obj = outer.get();
            if (obj == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ON_RESPONSE:
                    // A delivered response cancels the pending timeout, so the error page or
                    // timeout pop-up cannot appear over fresh data.
                    removeMessages(MSG_REQUEST_TIME_OUT);
                    obj.handleResponse(msg);
                    break;
                case MSG_REQUEST_TIME_OUT:
                    obj.handleTimeout(msg);
                    break;
                case MSG_CLOSE_POP:
                    obj.closePop();
                    // Removing after handling discards any duplicates queued meanwhile, so several
                    // requests collapse into one close.
                    removeMessages(MSG_CLOSE_POP);
                    break;
                case MSG_SHOW_POP:
                    obj.showPop(null, msg.arg1);
                    removeMessages(MSG_SHOW_POP);
                    break;
                case MSG_AUTO_REFRESH:
                    obj.autoRefresh();
                    removeMessages(MSG_AUTO_REFRESH);
                    break;
                case MSG_REFRESH_PV_REPORT:
                    // Both reports are computed before they are combined, so the refresh report
                    // runs even when the first report found items.
                    boolean result1 = obj.handleFirstPvReport();
                    boolean result2 = obj.handleRefreshPvReport();
                    boolean result = result1 | result2;

                    removeMessages(MSG_REFRESH_PV_REPORT);

                    // If neither report sent anything, the check is retried every second while
                    // under 3000 ms have passed since startPvCheck. Example with start time t:
                    // checks at t+300, t+1300, t+2300 and t+3300; at t+3300 the elapsed time is
                    // not under 3000, so the loop stops after at most four tries.
                    if (result == false) {
                        long pvRequestTime = System.currentTimeMillis();
                        if (pvRequestTime - firstPvRequestTime < 3000) {
                            sendEmptyMessageDelayed(MSG_REFRESH_PV_REPORT,
                                    1000);
                        }
                    }
                    break;
                case MSG_ON_RESPONSE_EMPTY_DATA:
                    // The empty-data message acts only while the timeout is still pending. If the
                    // timeout already fired and showed its pop-up, the empty result is ignored.
                    boolean hasMsg = hasMessages(MSG_REQUEST_TIME_OUT);
                    if (hasMsg) {
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        obj.handleResponseEmptyData(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Each constructor sets vertical orientation and the creation time. The first three leave
     * mChannel and mChannelObj null.
     */
    public NewsPortalSafeRecordView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSafeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSafeRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * Replaces the default scene data with arg and takes the channel id from obj. With a null obj,
     * mChannel stays null.
     */
    public NewsPortalSafeRecordView(Context context, SceneCommData arg, TemplateChannel obj) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
        mSceneCommData = arg;
        mChannelObj = obj;
        if (mChannelObj != null) {
            mChannel = obj.c;
        }
    }

    public void start() {
        Logger.d(TAG, "start channel=" + mChannel);
        // The registrations run before the inflation check, so a view that builds no list is still
        // registered everywhere. View and tab sync use the MD5 of the channel; channel, remove and
        // theme sync use the raw channel.
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene,
                Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene,
                mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene,
                mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene,
                Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene,
                mSceneCommData.subscene, mChannel, this);

        // Views are inflated only for a positive scene and a non-empty channel. Otherwise
        // mListView stays null, and only enableIntentcept, manualLoadMore and onThemeChanged check
        // for that.
        if (mSceneCommData.scene > 0 && !(TextUtils.isEmpty(mChannel))) {
            // Channels listed here skip the standard theme divider in onThemeChanged.
            mNoDividerListChannel.add("duanzi");
            mNoDividerListChannel.add("pic");
            mNoDividerListChannel.add("beauty");
            mNoDividerListChannel.add("video");
            mNoDividerListChannel.add("photoGallery");
            mNoDividerListChannel.add("safereport");

            inflate(getContext(), R.layout.newssdk_layout_listview, this);
            mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
            // The list receives the scene data and channel so its own reports carry them.
            mListView.setReportData(mSceneCommData, mChannel);
            mAdapter = new NewsPortalListAdapter(getContext());
            mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
            mPopText = (TextView) findViewById(R.id.news_portal_pop_text);
            mPopView = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);
            mListView.setAdapter(mAdapter);


            // initTheme styles mListView, mPopText, mPopView and mAdapter, so it must follow the
            // lookups and setAdapter above.
            initTheme();

            // With forceRequestFirst the loading view is not shown here or in showRequestData, so
            // the first request runs without a spinner.
            if (!mSceneCommData.forceRequestFirst) {
                mLoading.setVisibility(VISIBLE);
            }

            // mNoDataView is null until showNetError first inflates the stub, so this only matters
            // if start() runs again after an error.
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }


            if (!mSceneCommData.enablePullToRefresh) {
                mListView.setPullRefreshEnable(false);
            }


            mListView
                    .setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh(boolean bAutoRefresh) {
                            // The flag is passed to requestNews and comes back as arg2 of the
                            // response, where a value of 1 lets a pull-down clean the cache.
                            requestNews(PULL_DOWN, bAutoRefresh);
                            ReportManager.reportNewsNormalClickBySceneCo(
                                    getContext(), mSceneCommData,
                                    "refresh_pull",
                                    "&channel=" + mChannel);
                        }
                    });

            mListView
                    .setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
                        @Override
                        public void onLoadNextPage() {
                            // A next-page load always passes false. If it returns no data, nothing
                            // is sent back and the 6-second timeout ends it with LOAD_FAIL.
                            requestNews(PULL_UP, false);
                            ReportManager.reportNewsNormalClickBySceneCo(
                                    getContext(), mSceneCommData,
                                    "refresh_slip",
                                    "&channel=" + mChannel);
                        }
                    });
            mListView
                    .setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {
                            // When scrolling stops, queued PV reports are flushed. The first
                            // visible position is stored on every state change, not only on idle.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                PvReportManager.doReport(getContext(),
                                        mSceneCommData.scene,
                                        mSceneCommData.subscene, mChannel);
                            }

                            mChannelScrollPos.put(mChannel, mListView.getFirstVisiblePosition());
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            if (mListView != null && mAdapter != null) {
                                for (int i = 0; i < visibleItemCount; i++) {
                                    TemplateBase item = mAdapter
                                            .getPosTemplate(firstVisibleItem + i);
                                    // Each ad proxy item that scrolls into view is queued once.
                                    // pv_added stops a second queueing, and items already reported
                                    // are skipped.
                                    if (item != null && !item.pv_reported
                                            && !item.pv_added
                                            && item instanceof TemplateApullProxy) {
                                        item.pv_added = true;
                                        PvReportManager.addReport(
                                                mSceneCommData.scene,
                                                mSceneCommData.subscene, mChannel,
                                                item);
                                    }
                                }
                            }

                            long curTs = System.currentTimeMillis();
                            // Math.abs keeps the difference non-negative if the clock moves
                            // backwards.
                            if (Math.abs(curTs - mCreateTs) > 1000 * 10) {
                                PvReportManager.reportScroll(getContext(),
                                        mSceneCommData);
                            }
                        }
                    });
            mListView.setSelection(0);

            // The sub-channel header is added only when the channel has at least one sub channel.
            if (mChannelObj != null
                    && mChannelObj.subChannel_list != null
                    && mChannelObj.subChannel_list.size() > 0) {
                addSecondLevelHeader(mChannelObj.subChannel_list);
            }
        }
    }

    private void addSecondLevelHeader(List<SubChannel> subList) {
        // The header goes below the pull-to-refresh header and uses the scene's current theme
        // style. It is kept in mSecondLevel so onThemeChanged can restyle it later.
        mListView.setHeaderDividersEnabled(true);
        mSecondLevel = new SecondLevelHeader(getContext(), subList, mSceneCommData,
                ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene,
                        mSceneCommData.subscene));
        mListView.addHeaderBelowRefresh(mSecondLevel);
    }

    private void addSecondLevelSearchHeader() {
        mListView.setHeaderDividersEnabled(true);
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_secord_level_search, null);
        LinearLayout searchLayout = (LinearLayout) headerView.findViewById(R.id.search_parent);
        TextView searchText = (TextView) headerView.findViewById(R.id.search_text);

        if (CloudDisplayControl.userCustomSerarchContent && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            searchText.setText(CloudDisplayControl.searchContent);
        }

        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 15), 0, Color.parseColor("#cdf5f5f3"), false);
        searchLayout.setBackgroundDrawable(drawable);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
        mListView.addHeaderBelowRefresh(headerView);
        searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //jump to search
                ActionJump.actionJumpSearch(getContext(), mSceneCommData);

                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "opensearch", "&where=top");
            }
        });
    }

    /**
     * Returns true when the list has no data rows or is scrolled exactly to its top. Example: an
     * adapter count of 3 with 2 headers and 1 footer gives 0 data rows, so the result is true. It
     * also returns true when start() built no list.
     */
    public boolean enableIntentcept() {
        if (mListView != null) {
            if (mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount() == 0) {
                return true;
            }

            if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Reached from onTabSelected each time this channel's tab is selected, so the cache-or-request
     * decision runs again on every selection.
     */
    public void show() {
        Logger.d(TAG, "show channel =" + mChannel);
        showRequestData();

    }

    /**
     * Feeds the list to handleResponse as a first load with arg2 0, calling it directly rather
     * than through mHandler. A null list returns at once, and an empty list ends up showing the
     * "no more" pop-up, since rawSize is 0.
     */
    protected void showWithData(List<TemplateBase> list) {
        Message msg = new Message();
        msg.arg1 = 0;
        msg.obj = list;
        handleResponse(msg);
    }

    /**
     * Stamps each plain news item, and each news template wrapped in a proxy, with the current
     * time as its keep-top time. The list is then merged through addTopData even when it is null
     * or empty. The adapter is refreshed only if the merged result is non-empty.
     */
    public void refreshOnTop(List<TemplateBase> list) {
        if (list != null && list.size() > 0) {
            for (TemplateBase item : list) {
                if (item instanceof TemplateNews) {
                    TemplateNews news = (TemplateNews) item;
                    news.native_keep_top_timestamp = System.currentTimeMillis();
                } else if (item instanceof TemplateApullProxy) {
                    TemplateApullProxy proxyItem = (TemplateApullProxy) item;
                    ApullTemplateBase base = proxyItem.getApullTemplate();
                    if (base != null && base instanceof TemplateApullNews) {
                        TemplateApullNews news = (TemplateApullNews) base;
                        news.native_keep_top_timestamp = System.currentTimeMillis();
                    }
                }
            }
        }

        List<TemplateBase> allList = ChannelStatusSync.addTopData(mSceneCommData.scene, mSceneCommData.subscene,
                mChannel, list);

        if (allList != null && allList.size() > 0) {
            mAdapter.refreshList(allList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests fresh data when forceRequestFirst is set or when at least cleanCacheTime seconds
     * have passed since the last entry. Otherwise it shows cached items. Example: with
     * cleanCacheTime 1800, an entry 1,200,000 ms after the last one is below 1,800,000 ms, so the
     * cache is used.
     */
    private void showRequestData() {
        long now = System.currentTimeMillis();

        String channelData = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long lastTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), channelData);
        long deltaTime = Math.abs(now - lastTime);

        Logger.d(TAG, "showRequestData now:" + now + " lastTime:" + lastTime + " deltaTime:" + deltaTime);

        if (mSceneCommData.forceRequestFirst ||
                deltaTime >= mSceneCommData.cleanCacheTime * 1000L) {
            requestNews(0, false);

            if (!mSceneCommData.forceRequestFirst) {
                mLoading.startLoading();
                mLoading.setVisibility(VISIBLE);
            }
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }

            ReportManager.reportNewsNormalClickBySceneCo(getContext(),
                    mSceneCommData, "auto_refresh",
                    null);
        } else {
            // Reads at most 12 cached items on the scene's first entry and clears that flag, and
            // reads at most 300 otherwise. An empty cache falls through to a network request.
            int count = 300;
            if (mSceneCommData.firstEntered) {
                count = 12;
                mSceneCommData.firstEntered = false;
            }

            List<TemplateBase> list = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene,
                    mChannel, count);
            if (list != null && list.size() > 0) {
                mAdapter.refreshList(list);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(View.GONE);

                // Below API level 19 another layout pass is requested 10 ms after the list is
                // filled.
                if (Build.VERSION.SDK_INT < 19) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NewsPortalSafeRecordView.this.requestLayout();
                        }
                    }, 10);
                }

                // Restores the last scroll position recorded for this channel. Because the key has
                // no scene, two views of the same channel share it.
                if (mChannelScrollPos.get(mChannel) != null) {
                    mListView.setSelection(mChannelScrollPos.get(mChannel));
                }

                // Cached rows get the same PV check as network rows.
                startPvCheck();
            } else {
                requestNews(0, false);
                mLoading.startLoading();
                mLoading.setVisibility(VISIBLE);

                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }

                ReportManager.reportNewsNormalClickBySceneCo(getContext(),
                        mSceneCommData, "auto_refresh",
                        null);
            }
        }

        // Records this entry, which the next showRequestData compares with cleanCacheTime.
        // autoRefreshCheck then records it again.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), channelData, now);

        autoRefreshCheck();
    }

    /**
     * Restarts the 3-second retry window and schedules the first check after 300 ms. Calls that
     * overlap leave extra messages, which the handler removes after the first is handled.
     */
    private void startPvCheck() {
        mHandler.firstPvRequestTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_REFRESH_PV_REPORT,
                300);
    }

    @Override
    public void remove(TemplateBase newsObj) {
        // The scene, subscene and channel are read from the removed item rather than from this
        // view. The returned list replaces the adapter contents only if the adapter exists.
        List<TemplateBase> list = ChannelStatusSync.removeData(newsObj.scene, newsObj.subscene,
                newsObj.channel, newsObj);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires start() to have built the list.
     */
    public void jump2Top() {
        mListView.setSelection(0);
    }

    public void jump2TopAndRefresh() {
        jump2Top();
        // A user-style refresh: it passes false where autoRefresh passes true.
        mListView.manualRefresh(false);
    }

    /**
     * Runs from MSG_AUTO_REFRESH, scheduled by autoRefreshCheck.
     */
    private void autoRefresh() {
        Logger.d(TAG, "autoRefresh");
        jump2Top();
        mListView.manualRefresh(true);
    }

    /**
     * Scans only the attached child rows. It collects the templates of on-screen ContainerBase
     * rows that are unreported ad proxies and passes them to doFirstReport even when there are
     * none. It returns whether any were collected.
     */
    private boolean handleFirstPvReport() {
        Logger.d(TAG, "handleFirstPvReport");
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View v = mListView.getChildAt(i);
            if (v != null) {
                Log.d(TAG, "v:" + v);
                Log.d(TAG, "v isSee:" + isSee(v));
            }

            if (v != null && (v instanceof ContainerBase)
                    && isSee(v)) {
                TemplateBase item = ((ContainerBase) v).getTemplate();
                if (item != null && !item.pv_reported && item instanceof TemplateApullProxy) {
                    list.add(item);
                }
            }
        }
        PvReportManager.doFirstReport(getContext(), mSceneCommData.scene,
                mSceneCommData.subscene, mChannel, list);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when doReport says it reported at least one item. The result feeds the retry
     * decision in LoopHandler.
     */
    private boolean handleRefreshPvReport() {
        Logger.d(TAG, "handleRefreshPvReport");
        int count = PvReportManager.doReport(getContext(),
                mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    // action: 0 first load, PULL_DOWN refresh, PULL_UP next page
    final void requestNews(final int action, final boolean autoRefresh) {
        final long now = System.currentTimeMillis();

        String channelData = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        // Every request, including a next-page load, resets the last-refresh time that
        // autoRefreshCheck measures from.
        SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), channelData, now);


        // The timeout carries the action in arg1. MSG_ON_RESPONSE cancels it, as do the empty-data
        // message and the cached fallback for an empty first load.
        Message msg = mHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = action;
        mHandler.sendMessageDelayed(msg, 1000 * 6);

        List<TemplateBase> cacheList = mAdapter.getList();
        long startTs = 0;
        long endTs = 0;
        // Over the cached news items, startTs ends as the newest nonzero publish_ts and endTs as
        // the oldest. Example: 500, 900, 0, 300 gives 500 for both first, then startTs 900, 0 is
        // skipped, then endTs 300. Both stay 0 when no item has a timestamp.
        if (cacheList != null && cacheList.size() > 0) {
            for (TemplateBase item : cacheList) {
                ApullTemplateBase apullTemplate = item.getApullTemplateBase();
                if (apullTemplate != null && apullTemplate instanceof TemplateApullNews) {
                    TemplateApullNews apullNews = (TemplateApullNews) apullTemplate;
                    if (apullNews.news_list != null && apullNews.news_list.size() > 0) {
                        for (ApullNewsItem newsItem : apullNews.news_list) {
                            if (newsItem.publish_ts != 0) {
                                if (startTs == 0 && endTs == 0) {
                                    startTs = newsItem.publish_ts;
                                    endTs = newsItem.publish_ts;
                                }

                                if (startTs < newsItem.publish_ts) {
                                    startTs = newsItem.publish_ts;
                                }

                                if (endTs > newsItem.publish_ts) {
                                    endTs = newsItem.publish_ts;
                                }
                            }
                        }
                    }

                }
            }
        }

        SceneCommData arg = mSceneCommData;
        // Only the "safereport" channel sends the request with the scene data from
        // getNewSceneData, with scene set to 11 and subscene set to 1.
        if ("safereport".equals(mChannel)) {
            arg = SceneCommData.getNewSceneData(mSceneCommData);
            arg.scene = 11;
            arg.subscene = 1;
        }

        JSONObject extraInfoRoot = new JSONObject();
        JSONObject extraInfo = new JSONObject();

        JsonHelper.putLongJo(extraInfo, "safe_record_begin_ts", startTs);
        JsonHelper.putLongJo(extraInfo, "safe_record_end_ts", endTs);
        JsonHelper.putStringJo(extraInfo, "portal_news_c", mChannel);

        // The timestamps and channel are nested under "extra_info" and passed as the request's
        // last argument, in addition to startTs and endTs.
        JsonHelper.putJsonObjectJo(extraInfoRoot, "extra_info", extraInfo);

        PolicyApply.requestNewsByPolicy(getContext(), arg, action, mChannel, startTs,
                endTs, new PolicyApply.PolicyListener() {
                    @Override
                    public void onResponse(List<TemplateBase> list) {
                        ContainerFactory.correctCheck(list);

                        if (list != null && list.size() > 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = LoopHandler.MSG_ON_RESPONSE;
                            msg.obj = list;
                            msg.arg1 = action;
                            msg.arg2 = autoRefresh ? 1 : 0;

                            // Delivery is held until at least 1000 ms after the first item's
                            // requestTs. Example: 300 ms elapsed gives a 700 ms delay, and 1500 ms
                            // elapsed sends it at once.
                            long deltaTime = System.currentTimeMillis() - list.get(0).requestTs;
                            if (deltaTime < 1000) {
                                mHandler.sendMessageDelayed(msg, 1000 - deltaTime);
                            } else {
                                mHandler.sendMessage(msg);
                            }
                        } else if (action == PULL_DOWN) {
                            Message msg = mHandler.obtainMessage();

                            if (!NetUtil.isConnected(getContext())) {
                                msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_time_out);
                            } else {
                                msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_no_more);
                            }

                            msg.what = LoopHandler.MSG_ON_RESPONSE_EMPTY_DATA;
                            msg.arg1 = action;
                            mHandler.sendMessageDelayed(msg, 1000);
                        } else if (action == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<TemplateBase> list = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene,
                                            mChannel, 300);
                                    if (list != null && list.size() > 0) {
                                        if (mHandler.hasMessages(LoopHandler.MSG_REQUEST_TIME_OUT)) {
                                            mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
                                        }

                                        mAdapter.refreshList(list);
                                        mAdapter.notifyDataSetChanged();
                                        mListView.setVisibility(VISIBLE);
                                        mLoading.stopLoading();
                                        mLoading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }, extraInfoRoot);
    }

    /**
     * Schedules an auto refresh 1 second ahead when more than autoRefreshTime seconds have passed
     * since the last refresh, and sets the refresh time at once so a repeat check does not fire
     * again. Example: with autoRefreshTime 600, over 600,000 ms is needed. After showRequestData
     * has just requested, the gap is near 0, so this fires only when cached data was shown.
     */
    private void autoRefreshCheck() {
        String channelData = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastRefreshTime = SceneChannelStatus.getLastRefreshSceneChannelTs(getContext(), channelData);
        long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);
        Logger.d(TAG, "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime);
        if (autoRefreshDeltaTime > mSceneCommData.autoRefreshTime * 1000L) {
            Logger.d(TAG, "autoRefreshCheck refresh");
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_AUTO_REFRESH,
                    1000);
            SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), channelData, now);
            ReportManager.reportNewsNormalClickBySceneCo(getContext(),
                    mSceneCommData, "auto_refresh",
                    null);
        }

        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), channelData, now);
    }

    /**
     * msg.obj is cast to a list without a check. Responses from requestNews always hold a
     * non-empty list.
     */
    private void handleResponse(Message msg) {
        Logger.d(TAG, "handleResponse");
        if (msg == null || msg.obj == null) {
            return;
        }

        List<TemplateBase> list = null;
        if (msg.obj != null) {
            list = (List<TemplateBase>) msg.obj;
        }

        int action = msg.arg1;
        int autoRefresh = msg.arg2;
        int rawSize = list != null ? list.size() : 0;
        Logger.d(TAG, "handleResponse action:" + action + " autoRefresh:" + autoRefresh + " count:" + rawSize);

        // Cache cleaning applies only to a first load or to a pull-down flagged as auto.
        if ((action == 0) || (action == PULL_DOWN && autoRefresh == 1)) {
            // On a first load with notUseCache and new items, all cached channel data is dropped
            // before merging. Otherwise cleaning is time-based, below.
            if ((action == 0) && mSceneCommData.notUseCache && rawSize > 0) {
                ChannelStatusSync.removeAllData(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                Logger.d(TAG, "remove all cache data");
            } else {
                long curTs = System.currentTimeMillis();
                String channelData = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                long lastCleanCacheTs = SceneChannelStatus.getLastCleanCacheTs(getContext(), channelData);
                long deltaTs = Math.abs(curTs - lastCleanCacheTs);
                // After cleanCacheTime seconds since the last cleaning, 5 or more new items
                // replace the cache completely, and fewer items trim the cache to 300. Example: 8
                // new items, two hours after a cleaning with cleanCacheTime 3600, clear the cache,
                // so only those 8 are merged.
                if (deltaTs > mSceneCommData.cleanCacheTime * 1000L) {
                    SceneChannelStatus.setLastCleanCacheTs(getContext(), channelData, curTs);

                    if (list.size() >= 5) {
                        ChannelStatusSync.removeAllData(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                    } else {
                        ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                    }
                }
            }
        }

        if (list != null) {
            // Broadcasts the result size, action, scene and subscene locally. Any failure is
            // swallowed so the list update below still runs.
            try {
                Intent intent = new Intent();
                intent.setAction("com.qihoo360.newssdk.REFRESH_SUCCESS");
                intent.putExtra("size", list.size());
                intent.putExtra("action", action);
                intent.putExtra("scene", mSceneCommData.scene);
                intent.putExtra("subscene", mSceneCommData.subscene);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } catch (Throwable e) {
            }
        }

        // The adapter shows the merged list returned here, not the raw response. rawSize keeps the
        // raw count for the pop-up.
        list = ChannelStatusSync.refreshNetData(mSceneCommData.scene, mSceneCommData.subscene, mChannel
                , action, list);

        if (action == 0) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(VISIBLE);
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);

            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }

            // The first-load pop-up reports the raw count unless forceRequestFirst is set. A
            // pull-down always sends it, and showPop itself returns when pull-to-refresh is
            // disabled.
            if (!mSceneCommData.forceRequestFirst) {
                mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
                Message popMsg = Message.obtain();
                popMsg.what = LoopHandler.MSG_SHOW_POP;
                popMsg.arg1 = rawSize;
                mHandler.sendMessage(popMsg);
            }

            if (Build.VERSION.SDK_INT < 19) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewsPortalSafeRecordView.this.requestLayout();
                    }
                }, 10);
            }
        } else if (action == PULL_DOWN) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
            Message popMsg = Message.obtain();
            popMsg.what = LoopHandler.MSG_SHOW_POP;
            popMsg.arg1 = rawSize;
            mHandler.sendMessage(popMsg);
        } else if (action == PULL_UP) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mListView.loadFinish(RefreshListView.LOAD_SUCCESS);
        }

        // Each delivered response restarts the PV check for the newly visible rows.
        startPvCheck();
    }

    /**
     * Shows the text chosen in requestNews through showPop with count 0. Without text, the "no
     * more" string is used.
     */
    private void handleResponseEmptyData(Message msg) {
        String metaTxt = null;
        if (msg.obj != null) {
            metaTxt = (String) msg.obj;
        }
        showPop(metaTxt, 0);
    }

    private void handleTimeout(Message msg) {
        Logger.d(TAG, "handleTimeout");
        if (msg == null) {
            return;
        }

        int action = msg.arg1;
        // Timeout UI per action: a pull-down shows the timeout pop-up, a first load shows the
        // error page, and a next-page load ends with loadFinish(LOAD_FAIL).
        if (action == PULL_DOWN) {
            showPop(null, -1);
        } else if (action == 0) {
            showNetError();
        } else {
            mListView.loadFinish(RefreshListView.LOAD_FAIL);
        }
    }

    /**
     * A positive count shows the number of new items with a 300 ms scale animation. Zero shows the
     * given text or "no more", and -1 shows the timeout text. Any other count does nothing. Each
     * shown case ends the list's refresh state and closes itself 1 second later.
     */
    private void showPop(String metaTxt, int count) {
        if (mSceneCommData != null && !mSceneCommData.enablePullToRefresh) {
            return;
        }

        if (count > 0) {
            mPopView.setVisibility(View.VISIBLE);
            String txt = getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(count));
            mPopText.setText(txt);

            mPopView.clearAnimation();

            AnimatorSet setIn = new AnimatorSet();
            ObjectAnimator a2 = ObjectAnimator.ofFloat(mPopText,
                    View.SCALE_X, 0.8f, 1.05f, 1f);
            ObjectAnimator a3 = ObjectAnimator.ofFloat(mPopText,
                    View.SCALE_Y, 0.8f, 1.05f, 1f);
            setIn.playTogether(a2, a3);
            setIn.setInterpolator(new AccelerateDecelerateInterpolator());
            setIn.setDuration(300);
            setIn.start();
            mListView.refreshFinishAndShowTip();
            // Removing before re-sending restarts the 1-second close timer from the latest pop-up.
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (count == 0) {
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(metaTxt)) {
                mPopText.setText(metaTxt);
            } else {
                mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more));
            }
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (count == -1) {
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out));
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        }
    }

    /**
     * Slides the pop-up up by its own height over 300 ms and keeps the end position. The view is
     * set GONE at the same moment, then the list leaves its refresh state.
     */
    private void closePop() {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        mPopView.startAnimation(animation);
        mPopView.setVisibility(View.GONE);
        mListView.refreshFinish();
    }

    private void showNetError() {
        // The error stub is inflated once and its views are kept. Later calls only make it visible
        // again. Its click handler is this view's onClick.
        if (mNoDataView == null) {
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error))
                    .inflate();
            mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
            mNoDataTxt = (TextView) findViewById(R.id.no_data_txt);
            mNoDataView.setVisibility(VISIBLE);
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(VISIBLE);
        }

        // When connected, only the image is shown; when offline, the text and the network-error
        // icon are shown as well.
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            mNoDataImg.setVisibility(VISIBLE);
            mNoDataTxt.setVisibility(GONE);
            mNoDataImg.setImageResource(R.drawable.in_the_editor);
        } else {

            mNoDataImg.setVisibility(VISIBLE);
            mNoDataTxt.setVisibility(VISIBLE);
            mNoDataImg.setImageResource(R.drawable.newssdk_icon_net_error);
        }

        mListView.setVisibility(GONE);
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Only the error page uses this listener. A click hides the page, shows loading and repeats a
     * first-load request.
     */
    @Override
    public void onClick(View v) {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        mLoading.startLoading();
        mLoading.setVisibility(VISIBLE);
        requestNews(0, false);
    }

    public String getChannel() {
        return mChannel;
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * Only the view for the selected channel checks auto refresh on resume.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        if (mChannel != null && mChannel.equals(mCurrentHitChannel)) {
            autoRefreshCheck();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        return false;
    }

    @Override
    public void onFocus(boolean focus) {
        Logger.d(TAG, "onFocus");
    }

    @Override
    public void onTimer() {
        Logger.d(TAG, "onTimer");
    }

    /**
     * Records the selected channel and shows this view only when it matches this view's non-empty
     * channel.
     */
    @Override
    public void onTabSelected(int tabpos, String channel) {
        mCurrentHitChannel = channel;
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(mCurrentHitChannel)) {
            show();
        }
    }

    /**
     * Applies the scene's current theme once, during start().
     */
    private void initTheme() {
        onThemeChanged(ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene),
                ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
    }

    @Override
    public void onThemeChanged(int themeId, int themeRStyle) {
        Logger.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        // Theme changes can arrive from the theme registration even when start() built no list, so
        // they are ignored then.
        if (mListView == null) {
            return;
        }
        // The fallback colors apply when the theme style lacks those attributes. The array is
        // recycled once all values are read.
        TypedArray array = getResources().obtainTypedArray(themeRStyle);

        Drawable dividerDrawable = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        Drawable videoDividerDrawable = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider_video);
        int tipFontColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0xFF278FD6);
        int tipBgColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xFFD4EAF5);
        array.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        array.recycle();

        // Regular channels get the theme divider at 0.5 dp. "safereport" gets a transparent 10 dp
        // gap, and the other listed channels get the video divider with the height left unchanged.
        if (!mNoDividerListChannel.contains(mChannel)) {
            mListView.setDivider(dividerDrawable);
            mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5f));
        } else {
            if ("safereport".equals(mChannel)) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                mListView.setDivider(colorDrawable);
                mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 10));
            } else {
                mListView.setDivider(videoDividerDrawable);
            }
        }


        // A non-null divider for the scene's dividerStyle overrides the drawable chosen above and
        // keeps whatever height was already set.
        if (mSceneCommData != null) {
            Drawable drawable = DividerHelper.getDivider(getContext(), mSceneCommData.dividerStyle);
            if (drawable != null) {
                mListView.setDivider(drawable);
            }
        }

        mPopText.setTextColor(tipFontColor);
        mPopView.setBackgroundColor(tipBgColor);

        if (mSecondLevel != null) {
            mSecondLevel.onThemeChanged(themeRStyle);
        }

        // Notifies the adapter so existing rows are redrawn with the new theme.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts a view as seen only when its top edge is strictly between 0 and the screen height.
     * Example: a top at y = -20, partly scrolled off, is not seen. If getLocationOnScreen throws,
     * the location stays at 0 and the result is false.
     */
    private boolean isSee(View v) {
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (Throwable e) {

        }

        if (location[1] > 0 && location[1] < NewsSDK.getScreenHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when start() built no list.
     */
    public void manualLoadMore() {
        if (mListView != null) {
            mListView.manualLoadMore();
        }
    }
}
