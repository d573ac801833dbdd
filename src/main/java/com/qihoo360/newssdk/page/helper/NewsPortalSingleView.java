/*
 * Shows one news channel as a pull-to-refresh list inside a vertical layout, filling it either
 * from the channel's stored data or from a network request, and reporting ad impressions as items
 * scroll into view. start() must run first: it registers the view with the shared sync registries
 * and inflates the list, adapter, loading view and tip bar that every later method uses. Selecting
 * the matching tab calls show(), whose background task reads cached items or calls requestNews().
 * Network results, timeouts, tip display and impression retries all pass through LoopHandler
 * messages on one thread, keyed by an action code: 0 initial load, 1 refresh, 2 next page.
 */
package com.qihoo360.newssdk.page.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.mobilesafe.mt.SafeAsyncTask;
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
import com.qihoo360.newssdk.page.sync.ChannelPositionSync;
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
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.ui.common.CommonLoadingAnim;
import com.qihoo360.newssdk.ui.common.ILoadingView;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.DividerHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the remove target, theme listener, tab listener and lifecycle listener for its own
 * channel, and as the click listener of the net-error view.
 */
public class NewsPortalSingleView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {

    private static final String TAG = "NewsPortalSingleView";
    /**
     * Supplies scene, subscene and the cache, refresh and display options read throughout. The
     * constructor that takes a channel template replaces the default instance with the caller's.
     */
    protected SceneCommData mSceneCommData;
    /**
     * Key for every sync registry, position store and preference id used here; start() stops
     * before inflating when it is empty.
     */
    protected String mChannel;
    protected RefreshListView mListView;
    NewsPortalListAdapter mAdapter;
    View mNoDataView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;
    private RelativeLayout mPopView;
    private TextView mPopText;
    /**
     * Built once in each constructor, so it posts to the looper of the thread that created the
     * view.
     */
    final LoopHandler mHandler;
    ILoadingView mLoading;
    private OnDataBackListener dataBackListener;
    private SecondLevelHeader mSecondLevel;
    /**
     * Scroll reporting in onScroll starts only once more than 10 seconds have passed since this
     * time.
     */
    long mCreateTs;
    private TemplateChannel mChannelObj;
    /**
     * Last channel reported by onTabSelected; compared with mChannel to decide whether this view
     * is the visible tab.
     */
    protected String mCurrentHitChannel;
    /**
     * Kept so onDestroy can cancel a load still in flight.
     */
    private SafeAsyncTask<String, Message, Message> loadDataTask;

    public NewsPortalSingleView(Context context) {
        super(context);
        mHandler = new LoopHandler(this);
        mSceneCommData = new SceneCommData();
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new LoopHandler(this);
        mSceneCommData = new SceneCommData();
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new LoopHandler(this);
        mSceneCommData = new SceneCommData();
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * Takes the channel key from the template's c field. The template is kept so start() can build
     * a sub-channel header from its list.
     */
    public NewsPortalSingleView(Context context, SceneCommData sceneCommData, TemplateChannel template) {
        super(context);
        mHandler = new LoopHandler(this);
        mSceneCommData = new SceneCommData();
        setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
        mSceneCommData = sceneCommData;
        mChannelObj = template;
        if (mChannelObj != null) {
            mChannel = mChannelObj.c;
        }
    }

    /**
     * Registration happens before the early returns, so a view with no scene or no channel is
     * still registered even though it never inflates a list.
     */
    public void start() {
        Logger.d(TAG, "start channel=" + mChannel);
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        // A scene of zero or less ends setup here, and mListView stays null; onResume and
        // onThemeChanged check for that case.
        if (mSceneCommData.scene <= 0) {
            return;
        }

        if (TextUtils.isEmpty(mChannel)) {
            return;
        }

        // Inflates the list layout into this view, so each findViewById below searches the new
        // children.
        inflate(getContext(), R.layout.newssdk_layout_listview, this);

        mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
        mListView.setReportData(mSceneCommData, mChannel);

        mAdapter = new NewsPortalListAdapter(getContext());

        // Scene/subscene pairs (1,1), (2,1), (2,2) and (2,3) use the CommonLoadingAnim view. Every
        // other pair uses LoadingView. Both are then handled only through ILoadingView.
        if (mSceneCommData.scene == 1 && mSceneCommData.subscene == 1) {
            mLoading = (CommonLoadingAnim) findViewById(R.id.news_listview_loading_logoview);
        } else if (mSceneCommData.scene == 2 && mSceneCommData.subscene == 1) {
            mLoading = (CommonLoadingAnim) findViewById(R.id.news_listview_loading_logoview);
        } else if (mSceneCommData.scene == 2 && mSceneCommData.subscene == 2) {
            mLoading = (CommonLoadingAnim) findViewById(R.id.news_listview_loading_logoview);
        } else if (mSceneCommData.scene == 2 && mSceneCommData.subscene == 3) {
            mLoading = (CommonLoadingAnim) findViewById(R.id.news_listview_loading_logoview);
        } else {
            mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
        }

        mPopText = (TextView) findViewById(R.id.news_portal_pop_text);
        mPopView = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);

        mListView.setAdapter(mAdapter);

        initTheme();

        // With forceRequestFirst set, the loading view is not made visible at this point.
        if (!mSceneCommData.forceRequestFirst) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }

        if (!mSceneCommData.enablePullToRefresh) {
            mListView.setPullRefreshEnable(false);
        }

        // A pull passes its scroll flag on as bAutoRefresh, so handleResponse can tell an
        // automatic refresh from a manual one.
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean scroll) {
                requestNews(1, scroll);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_pull", "&channel=" + mChannel);
            }
        });
        // Reaching the list end requests action 2, whose response is appended and finished with
        // loadFinish.
        mListView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                requestNews(2, false);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_slip", "&channel=" + mChannel);
            }
        });

        mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // State 0 is the idle scroll state: queued impressions are sent once scrolling
                // stops. The first visible position is saved on every state change so a later
                // cached load can restore it.
                if (scrollState == 0)
                    PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                ChannelPositionSync.setPosition(mChannel, mListView.getFirstVisiblePosition());
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListView != null && mAdapter != null) {
                    // Each ad proxy template is queued only once, because pv_added is set before
                    // it is handed to PvReportManager.
                    for (int i = 0; i < visibleItemCount; i++) {
                        TemplateBase t = mAdapter.getPosTemplate(firstVisibleItem + i);
                        if (t != null && !t.pv_reported && !t.pv_added && t instanceof TemplateApullProxy) {
                            t.pv_added = true;
                            PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel, t);
                        }
                    }
                }

                // Example: if the view was created at t=0, scrolling at t=9s sends nothing and
                // scrolling at t=11s calls reportScroll.
                if (Math.abs(System.currentTimeMillis() - mCreateTs) > 10 * 1000L) {
                    PvReportManager.reportScroll(getContext(), mSceneCommData);
                }
            }
        });
        mListView.setSelection(0);

        // The sub-channel header is added only when the template carries a non-empty sub-channel
        // list.
        if (mChannelObj != null && mChannelObj.subChannel_list != null && mChannelObj.subChannel_list.size() > 0) {
            addSecondLevelHeader(mChannelObj.subChannel_list);
        }
    }

    private void addSecondLevelHeader(List<SubChannel> list) {
        mListView.setHeaderDividersEnabled(true);
        mSecondLevel = new SecondLevelHeader(getContext(), list, mSceneCommData, ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
        mListView.addHeaderBelowRefresh(mSecondLevel);
    }

    /**
     * Adds a 40dp search bar under the refresh header. Tapping it opens search and reports an
     * "opensearch" click from the top position.
     */
    private void addSecondLevelSearchHeader() {
        mListView.setHeaderDividersEnabled(true);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.newssdk_layout_secord_level_search, null);

        LinearLayout searchBg = (LinearLayout) root.findViewById(R.id.search_parent);
        TextView searchText = (TextView) root.findViewById(R.id.search_text);

        // The default text from the layout is replaced only when custom search content is enabled
        // and the cloud text is not empty.
        if (CloudDisplayControl.userCustomSerarchContent) {
            if (!TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
                searchText.setText(CloudDisplayControl.searchContent);
            }
        }

        // Rounded background with a 15dp corner radius in a fixed translucent color.
        searchBg.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                DensityUtil.dip2px(getContext(), 15f), 0, Color.parseColor("#cdf5f5f3"), false));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40));
        root.setLayoutParams(lp);

        mListView.addHeaderBelowRefresh(root);

        searchBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionJump.actionJumpSearch(getContext(), mSceneCommData);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "opensearch", "&where=top");
            }
        });
    }

    /**
     * tab滑动时是否在原地，用于决定是否拦截手势传递给viewPager
     * 当listView处于最顶端时返回true
     *
     * @return 是否拦截滑动事件
     */
    public boolean enableIntentcept() {
        // Counts only data rows. Example: an adapter count of 4 with 3 headers and 1 footer gives
        // 0, so an empty feed always allows interception.
        if (this.mListView != null) {
            int count = this.mListView.getAdapter().getCount()
                    - this.mListView.getHeaderViewsCount()
                    - this.mListView.getFooterViewsCount();
            if (count == 0) {
                return true;
            }

            // True only when row 0 is first and its top edge sits exactly at the list top, that
            // is, the list is scrolled fully up.
            return this.mListView.getFirstVisiblePosition() == 0 && this.mListView.getChildAt(0).getTop() == 0;
        }

        return true;
    }

    /**
     * tab重新选中时调用
     */
    public void show() {
        // Each call starts a new cache-or-network load through showRequestData.
        Logger.d(TAG, "show channel =" + mChannel);
        showRequestData();
    }

    /**
     * Feeds a list into handleResponse as an initial load: arg1 is 0, and arg2 defaults to 0, so
     * the list is treated as a non-automatic action-0 result.
     */
    protected void showWithData(List<TemplateBase> list) {
        Message msg = new Message();
        msg.arg1 = 0;
        msg.obj = list;
        handleResponse(msg);
    }

    /**
     * Stamps each news item, including news inside ad proxies, with the current time in
     * native_keep_top_timestamp. The list is then merged through ChannelStatusSync.addTopData.
     */
    public void refreshOnTop(List<TemplateBase> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        for (TemplateBase t : list) {
            if (t instanceof TemplateNews) {
                ((TemplateNews) t).native_keep_top_timestamp = System.currentTimeMillis();
            } else if (t instanceof TemplateApullProxy) {
                ApullTemplateBase templateBase = ((TemplateApullProxy) t).getApullTemplate();
                if (templateBase != null) {
                    if (templateBase instanceof TemplateApullNews) {
                        ((TemplateApullNews) templateBase).native_keep_top_timestamp = System.currentTimeMillis();
                    }
                }
            }
        }

        list = ChannelStatusSync.addTopData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, list);
        // The adapter is replaced only when the merged list is non-empty, so an empty merge leaves
        // the current rows in place.
        if (list != null && list.size() > 0) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the cache lookup on a background thread, then shows the result on the UI thread. Result
     * code 1 carries cached items. Code 2 means a network request was started instead, and
     * onPostExecute ignores it.
     */
    private void showRequestData() {
        loadDataTask = new SafeAsyncTask<String, Message, Message>() {
            @Override
            protected Message doInBackground(String... params) {
                Message msg = new Message();
                long now = System.currentTimeMillis();
                List<TemplateBase> data = null;
                String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                long lastEnter = Math.abs(now - SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), id));
                // Cache is used only if the first request is not forced, caching is allowed, and
                // the channel was last entered less than cleanCacheTime seconds ago. For example,
                // with cleanCacheTime 1800 the last entry must be under 1,800,000 ms old.
                if (!mSceneCommData.forceRequestFirst && !mSceneCommData.notUseCache && lastEnter < mSceneCommData.cleanCacheTime * 1000L) {
                    int len = 300;
                    // The first entry reads at most 12 items; later entries read up to 300.
                    // Because firstEntered is cleared here, the small limit applies to only one
                    // load.
                    if (mSceneCommData.firstEntered) {
                        len = 12;
                        mSceneCommData.firstEntered = false;
                    }
                    data = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, len);
                }

                if (data != null && data.size() > 0) {
                    msg.what = 1;
                    msg.obj = data;
                } else {
                    // force request
                    requestNews(0, false);
                    ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
                    msg.what = 2;
                }
                // The enter time is recorded after the cache decision, so that decision always
                // measures against the previous entry.
                SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), id, now);
                autoRefreshCheck();
                return msg;
            }

            @Override
            protected void onPreExecute() {
                // The loading animation appears only when the list has no rows yet; a reload over
                // existing rows stays silent.
                if (mAdapter == null || mAdapter.getCount() <= 0) {
                    mLoading.startLoading();
                    mLoading.setVisibility(View.VISIBLE);
                }
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Message msg) {
                if (msg == null) {
                    return;
                }
                // Only result code 1 reaches the adapter. The network path shows its data later
                // through handleResponse.
                if (msg != null && msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    final List<TemplateBase> data = (List<TemplateBase>) msg.obj;
                    mAdapter.refreshList(data);
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    mLoading.stopLoading();
                    mLoading.setVisibility(View.GONE);
                    // Below API 19, a layout pass is requested again 10 ms later.
                    if (Build.VERSION.SDK_INT < 19) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestLayout();
                            }
                        }, 10);
                    }
                    // Restores the first visible position that the scroll listener saved for this
                    // channel, if one was stored.
                    if (ChannelPositionSync.getPosition(mChannel) != null) {
                        mListView.setSelection(ChannelPositionSync.getPosition(mChannel));
                    }
                    mLoading.stopLoading();
                    mLoading.setVisibility(View.GONE);
                    if (mNoDataView != null) {
                        mNoDataView.setVisibility(View.GONE);
                    }
                    // Restarts impression checking now that the cached rows are laid out.
                    startCheckPv();
                }
                super.onPostExecute(msg);
            }
        };
        loadDataTask.execute("");
    }

    /**
     * Deletes the item from the store named by the template's own scene, subscene and channel
     * fields. The adapter then shows the list the store returns.
     */
    @Override
    public void remove(TemplateBase base) {
        List<TemplateBase> list = ChannelStatusSync.removeData(base.scene, base.subscene, base.channel, base);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void jump2Top() {
        mListView.setSelection(0);
    }

    /**
     * Passes false to manualRefresh, while autoRefresh passes true for the same list call.
     */
    public void jump2TopAndRefresh() {
        jump2Top();
        mListView.manualRefresh(false);
    }

    public void setOnDataListener(OnDataBackListener listener) {
        dataBackListener = listener;
    }

    private void autoRefresh() {
        Logger.d(TAG, "autoRefresh");
        jump2Top();
        mListView.manualRefresh(true);
    }

    /**
     * Collects templates of on-screen rows that are ad proxies not yet reported. doFirstReport is
     * called even when the collection is empty. Returns whether anything was collected.
     */
    private boolean handleFirstPvReport() {
        Logger.d(TAG, "handleFirstPvReport");
        List<TemplateBase> viewList = new ArrayList<TemplateBase>();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof ContainerBase) {
                if (isSee(child)) {
                    TemplateBase base = ((ContainerBase) child).getTemplate();
                    if (base != null && !base.pv_reported && base instanceof TemplateApullProxy) {
                        viewList.add(base);
                    }
                }
            }
        }
        PvReportManager.doFirstReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel, viewList);
        return viewList.size() > 0 ? true : false;
    }

    /**
     * Sends the impressions queued during scrolling; true when at least one was sent.
     */
    private boolean handleRefreshPvReport() {
        Logger.d(TAG, "handleRefreshPvReport");
        int count = PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        return count > 0;
    }

    /**
     * Stamps the refresh time first, so autoRefreshCheck counts this request as a refresh whatever
     * its action.
     */
    final void requestNews(final int action, final boolean bAutoRefresh) {
        final long now = System.currentTimeMillis();
        String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), id, now);

        // What 1 is MSG_REQUEST_TIME_OUT. Unless a response removes it within 6 seconds,
        // handleTimeout receives it with the same action in arg1.
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = action;
        mHandler.sendMessageDelayed(msg, 6 * 1000);

        // Finds the newest and oldest showtime among news rows for the request window. A zero pair
        // reseeds from the next item, and later zero or negative times cannot lower mintime.
        // Example: showtimes 0, 200, 100 give max 200 and min 100.
        long maxtime = 0L;
        long mintime = 0L;
        List<TemplateBase> templates = mAdapter.getList();
        if (templates != null && templates.size() > 0) {
            for (TemplateBase t : templates) {
                if (t != null && t instanceof TemplateNews) {
                    TemplateNews news = (TemplateNews) t;
                    if (maxtime == 0L && mintime == 0L) {
                        maxtime = news.showtime;
                        mintime = news.showtime;
                    }
                    if (maxtime < news.showtime) {
                        maxtime = news.showtime;
                    }
                    if (mintime > news.showtime && news.showtime > 0) {
                        mintime = news.showtime;
                    }
                }
            }
        }

        // The listener may run on another thread, so it checks the list with correctCheck and
        // posts it as MSG_NEWSRESPONSE. All UI work then happens on the handler's thread.
        PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, action,
                mChannel, maxtime, mintime, new PolicyApply.PolicyListener() {
                    @Override
                    public void onResponse(List<TemplateBase> list) {
                        ContainerFactory.correctCheck(list);
                        Message msg = mHandler.obtainMessage(LoopHandler.MSG_NEWSRESPONSE);
                        msg.arg1 = action;
                        msg.arg2 = bAutoRefresh ? 1 : 0;
                        msg.obj = list;
                        msg.sendToTarget();
                    }
                });
    }

    /**
     * Cancels the pending timeout, then sends either an empty-data message or a response message
     * that still carries the action and auto flag.
     */
    public void handNewsResponse(int action, boolean bAutoRefresh, List<TemplateBase> list) {
        if (mHandler != null) {
            mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
        }

        if (list == null || list.size() <= 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = LoopHandler.MSG_ON_RESPONSE_EMPTY_DATA;
            msg.arg1 = action;
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = LoopHandler.MSG_ON_RESPONSE;
            msg.obj = list;
            msg.arg1 = action;
            msg.arg2 = bAutoRefresh ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Schedules a refresh 1 second out when the last refresh is older than autoRefreshTime
     * seconds. Example: with 600 and a refresh 660 s ago, 660000 > 600000 triggers it. The refresh
     * time is stamped at once, so a repeat call does not schedule a second one.
     */
    final void autoRefreshCheck() {
        String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastRefresh = SceneChannelStatus.getLastRefreshSceneChannelTs(getContext(), id);
        // Math.abs makes a clock set backwards count as elapsed time rather than a negative gap.
        long autoRefresh = Math.abs(now - lastRefresh);

        Logger.d(TAG, "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefresh + " autoRefreshDeltaTime:" + autoRefresh);

        if (autoRefresh > mSceneCommData.autoRefreshTime * 1000L) {
            Logger.d(TAG, "autoRefreshCheck refresh");
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_AUTO_REFRESH, 1000);
            SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), id, now);
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }
        // The enter time is updated whether or not a refresh was scheduled.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), id, now);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Message msg) {
        Logger.d(TAG, "handleResponse");
        if (msg == null || msg.obj == null) {
            return;
        }
        List<TemplateBase> list = (List<TemplateBase>) msg.obj;
        final int action = msg.arg1;
        final int autoRefresh = msg.arg2;
        final int responseSize = list.size();

        // Stored data is trimmed only on an initial load or an automatic refresh; manual pulls and
        // next-page loads keep the whole store.
        if (action == 0 || (action == 1 && autoRefresh == 1)) {
            // With caching disabled, a non-empty initial response trims the store to size 1
            // through cutToSize.
            if (action == 0 && mSceneCommData.notUseCache && responseSize > 0) {
                ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 1);
            } else {
                long now = System.currentTimeMillis();
                String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                // Otherwise trimming runs at most once per cleanCacheTime window, and the clean
                // time is stamped before trimming. A response of 5 or more items trims to 1; a
                // smaller one trims to 300.
                if (Math.abs(now - SceneChannelStatus.getLastCleanCacheTs(getContext(), id)) > mSceneCommData.cleanCacheTime * 1000L) {
                    SceneChannelStatus.setLastCleanCacheTs(getContext(), id, now);

                    if (list.size() >= 5) {
                        ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 1);
                    } else {
                        ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                    }
                }
            }
        }

        if (list != null) {
            // Announces the result locally with its size, action, scene and subscene; any failure
            // while broadcasting is swallowed.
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

        // The store merges the response according to the action and returns the full list, which
        // replaces the adapter contents in every branch below.
        list = ChannelStatusSync.refreshNetData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, action, list);
        // Initial load: show the list, hide loading and error views, and show the count tip unless
        // the first request was forced.
        if (action == 0) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }

            if (!mSceneCommData.forceRequestFirst) {
                // Any pending tip message is dropped so that only the newest count is shown.
                mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
                Message pop = Message.obtain();
                pop.what = LoopHandler.MSG_SHOW_POP;
                pop.arg1 = responseSize;
                mHandler.sendMessage(pop);
            }

            if (Build.VERSION.SDK_INT < 19) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                }, 10);
            }
        } else if (action == 1) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
            Message pop = Message.obtain();
            pop.what = LoopHandler.MSG_SHOW_POP;
            pop.arg1 = responseSize;
            mHandler.sendMessage(pop);
        } else if (action == 2) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mListView.loadFinish(RefreshListView.LOAD_SUCCESS);
        }
        // Restarts impression checking for the rows that just appeared.
        startCheckPv();
    }

    /**
     * Records the start time that the handler uses for its 3-second retry window, and replaces any
     * pending check with one 100 ms out.
     */
    final void startCheckPv() {
        mHandler.pvRequestTime = System.currentTimeMillis();
        mHandler.removeMessages(LoopHandler.MSG_FIRST_PV_REPORT);
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_FIRST_PV_REPORT, 100);
    }

    private void handleResponseEmptyData(Message msg) {
        Logger.d(TAG, "handleResponseEmptyData");
        if (msg == null) {
            return;
        }

        int action = msg.arg1;
        // A listener that returns true takes over the empty case, and even the loading view is
        // left as it is.
        if (dataBackListener != null && dataBackListener.handleResponseEmpty(action)) {
            return;
        }

        // Refresh: with no connection the tip shows the timeout text, otherwise the no-more text,
        // passed with size 0.
        if (action == 1) {
            // refresh all
            String desc = null;
            if (action == 1) {
                if (!NetUtil.isConnected(getContext())) {
                    desc = getResources().getString(R.string.news_portal_title_bar_pop_text_time_out);
                } else {
                    desc = getResources().getString(R.string.news_portal_title_bar_pop_text_no_more);
                }
            }
            showPop(desc, 0);
        } else if (action == 2) {
            mListView.loadFinish(RefreshListView.LOAD_FAIL);
        } else if (action == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<TemplateBase> data = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                    if (data != null && data.size() > 0) {
                        if (mHandler.hasMessages(LoopHandler.MSG_REQUEST_TIME_OUT)) {
                            mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
                        }
                        mAdapter.refreshList(data);
                        mAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                        if (mNoDataView != null) {
                            mNoDataView.setVisibility(View.GONE);
                        }
                    } else {
                        showNetError();
                    }
                }
            });
        }
        // Unless the listener consumed the event, the loading view is stopped and hidden for every
        // action.
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 处理请求超时事件
     */
    private void handleTimeout(Message msg) {
        Logger.d(TAG, "handleTimeout");
        if (msg == null) {
            return;
        }
        int action = msg.arg1;
        // The listener gets the first chance, as in the empty-data case.
        if (dataBackListener != null && dataBackListener.handleTimeout(action)) {
            return;
        }

        // Refresh shows the timeout tip through size -1. Initial load broadcasts REQUEST_TIME_OUT
        // and shows the error view. Any other action ends load-more as failed.
        if (action == 1) {
            // refresh all
            showPop(null, -1);
        } else if (action == 0) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.qihoo360.newssdk.REQUEST_TIME_OUT");
                intent.putExtra("action", action);
                intent.putExtra("scene", mSceneCommData.scene);
                intent.putExtra("subscene", mSceneCommData.subscene);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } catch (Throwable e) {
            }
            showNetError();
        } else {
            mListView.loadFinish(RefreshListView.LOAD_FAIL);
        }
    }

    /**
     * 显示下拉刷新更新的条数
     */
    private void showPop(String desc, int size) {
        // 不支持下拉刷新
        if (mSceneCommData != null && !mSceneCommData.enablePullToRefresh) {
            return;
        }
        // A positive size shows the count and scales the text 0.8 to 1.05 to 1.0 over 300 ms. Size
        // 0 shows desc, or the no-more text if desc is empty. Size -1 shows the timeout text. Each
        // branch closes the tip after 1 second. Other negative sizes do nothing.
        if (size > 0) {
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(size)));
            mPopView.clearAnimation();

            AnimatorSet scaleAnimator = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPopText, View.SCALE_X, 0.8f, 1.05f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPopText, View.SCALE_Y, 0.8f, 1.05f, 1.0f);
            scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
            scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimator.setDuration(300);
            scaleAnimator.start();

            mListView.refreshFinishAndShowTip();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (size == 0) {
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(desc)) {
                mPopText.setText(desc);
            } else {
                mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more));
            }
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (size == -1) {
            // time out
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out));
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        }
    }

    /**
     * 隐藏下拉刷新更新的条数
     */
    private void closePop() {
        TranslateAnimation tanimate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1f);
        tanimate.setDuration(300);
        tanimate.setFillAfter(true);
        mPopView.startAnimation(tanimate);
        mPopView.setVisibility(View.GONE);
        mListView.refreshFinish();
    }

    /**
     * The error layout is inflated from its stub on the first call only; later calls just make it
     * visible again.
     */
    final void showNetError() {
        if (mNoDataView == null) {
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
            mNoDataTxt = (TextView) findViewById(R.id.no_data_txt);
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // When connected, only the image is shown; when offline, the network-error icon is shown
        // with its text.
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.GONE);
            mNoDataImg.setImageResource(R.drawable.in_the_editor);
        } else {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.newssdk_icon_net_error);
        }
        // The list and loading view are hidden so only the error view remains.
        mListView.setVisibility(View.GONE);
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }

        mLoading.startLoading();
        mLoading.setVisibility(View.VISIBLE);
        requestNews(0, false);
    }

    public String getChannel() {
        return mChannel;
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // A null list means start() returned before inflating, so there is nothing to refresh or
        // report.
        if (mListView == null) {
            return;
        }
        // Auto-refresh is checked only for the channel of the selected tab, while PV checking
        // restarts for every inflated view.
        if (mChannel.equals(mCurrentHitChannel)) {
            autoRefreshCheck();
        }
        startCheckPv();
    }

    @Override
    public void onDestroy() {
        // Cancels the load task if one was started; registrations made in start() are not touched
        // here.
        Logger.d(TAG, "onDestroy");
        SafeAsyncTask.safeCancle(loadDataTask);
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

    @Override
    public void onTabSelected(int tab, String channel) {
        mCurrentHitChannel = channel;
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(mCurrentHitChannel)) {
            show();
        }
    }

    /**
     * Returning true from either method consumes the event, and the view's own tip, error view and
     * load-more handling for that action are skipped.
     */
    public interface OnDataBackListener {
        boolean handleResponseEmpty(int action);

        boolean handleTimeout(int action);
    }

    /**
     * Holds the view through a WeakReference, so queued or delayed messages do not keep it
     * reachable; once it is collected, messages are ignored.
     */
    static class LoopHandler extends Handler {

        /**
         * Start time of the current impression-check cycle, set by startCheckPv.
         */
        public long pvRequestTime = 0L;
        private final WeakReference<NewsPortalSingleView> outer;
        /**
         * MSG_REQUEST_TIME_OUT is 1, the same value requestNews puts in msg.what directly.
         */
        private static final int MSG_NEWSRESPONSE = 8;
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_CLOSE_POP = 2;
        public static final int MSG_SHOW_POP = 3;
        public static final int MSG_AUTO_REFRESH = 4;
        public static final int MSG_FIRST_PV_REPORT = 5;
        public static final int MSG_ON_RESPONSE_EMPTY_DATA = 7;

        public LoopHandler(NewsPortalSingleView richView) {
            outer = new WeakReference<NewsPortalSingleView>(richView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            NewsPortalSingleView view = outer.get();
            if (view == null) {
                return;
            }
            boolean report = false;
            boolean firstReport = false;
            long pva = 0L;
            switch (msg.what) {
                case MSG_NEWSRESPONSE:
                    view.handNewsResponse(msg.arg1, msg.arg2 == 1, msg.obj != null ? (List<TemplateBase>) msg.obj : null);
                    break;
                // A response cancels the timeout before handling, so a slow reply cannot also be
                // reported as a timeout.
                case MSG_ON_RESPONSE:
                    // 成功的响应
                    removeMessages(MSG_REQUEST_TIME_OUT);
                    view.handleResponse(msg);
                    break;
                case MSG_REQUEST_TIME_OUT:
                    // 请求超时
                    view.handleTimeout(msg);
                    break;
                case MSG_ON_RESPONSE_EMPTY_DATA:
                    // 返回新闻是空的
                    if (hasMessages(MSG_REQUEST_TIME_OUT)) {
                        removeMessages(MSG_REQUEST_TIME_OUT);
                    }
                    view.handleResponseEmptyData(msg);
                    break;
                case MSG_CLOSE_POP:
                    // 隐藏下拉刷新的TIP
                    view.closePop();
                    // Duplicate close or show messages still queued are dropped after the first is
                    // handled.
                    removeMessages(MSG_CLOSE_POP);
                    break;
                case MSG_SHOW_POP:
                    view.showPop(null, msg.arg1);
                    removeMessages(MSG_SHOW_POP);
                    break;
                // Retries until something is reported or 3 seconds have passed since startCheckPv.
                // The gap is 200 ms while under 300 ms, then 1000 ms. Example: a check at about
                // 100 ms retries at about 300 ms, then about every second until 3 s.
                case MSG_FIRST_PV_REPORT:
                    firstReport = view.handleFirstPvReport();
                    report = view.handleRefreshPvReport();
                    if (report || firstReport)
                        report = true;
                    removeMessages(MSG_FIRST_PV_REPORT);
                    pva = System.currentTimeMillis() - pvRequestTime;
                    if (!report && pva < 3000L) {
                        sendEmptyMessageDelayed(MSG_FIRST_PV_REPORT, pva < 300L ? 200L : 1000L);
                    }
                    break;
                case MSG_AUTO_REFRESH:
                    view.autoRefresh();
                    removeMessages(MSG_AUTO_REFRESH);
                    break;
            }
        }
    }

    /**
     * Applies the scene's current theme at startup through the same path that later theme changes
     * take.
     */
    private void initTheme() {
        onThemeChanged(ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene),
                ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
    }

    @Override
    public void onThemeChanged(int themeId, int themeRStyle) {
        Logger.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        // Before start() inflates the list there are no views to restyle.
        if (mListView == null) {
            return;
        }
        // Each attribute falls back to a fixed color when the theme does not define it; the array
        // is recycled once the values are read.
        TypedArray typedArray = getResources().obtainTypedArray(themeRStyle);
        Drawable mListViewDivider = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        Drawable divder = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider_video);
        int tipFontColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0xFF278FD6);
        int tipBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xFFD4EAF5);
        typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        typedArray.recycle();
        // These four channel keys use the video divider at its own height; every other channel
        // uses the list divider at 0.5dp.
        if (mChannel.equals("duanzi") || mChannel.equals("pic") || mChannel.equals("beauty") || mChannel.equals("photoGallery")) {
            mListView.setDivider(divder);
        } else {
            mListView.setDivider(mListViewDivider);
            mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5f));
        }
        // A divider for the configured divider style, when one exists, replaces either choice
        // above.
        if (mSceneCommData != null) {
            Drawable Divider = DividerHelper.getDivider(getContext(), mSceneCommData.dividerStyle);
            if (Divider != null) {
                mListView.setDivider(Divider);
            }
        }
        mPopText.setTextColor(tipFontColor);
        mPopView.setBackgroundColor(tipBgColor);
        // Passes the new style on to the sub-channel header, if one was added, and redraws rows
        // through the adapter.
        if (mSecondLevel != null) {
            mSecondLevel.onThemeChanged(themeRStyle);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A row counts as seen when its top edge on screen lies strictly between 0 and the screen
     * height. If getLocationOnScreen throws, loc stays at 0 and the row is treated as unseen.
     */
    private boolean isSee(View v) {
        int loc[] = new int[2];
        try {
            v.getLocationOnScreen(loc);
        } catch (Throwable e) {
        }
        return loc[1] > 0 && loc[1] < NewsSDK.getScreenHeight();
    }

    /**
     * 上拉加载更多
     */
    public void manualLoadMore() {
        // Passes the request to the list's own load-more, which does nothing before start() has
        // inflated it.
        if (mListView != null) {
            mListView.manualLoadMore();
        }
    }

    /**
     * Calls requestNews with action 1 directly, not through the list's refresh listener, and marks
     * it as not automatic.
     */
    public void manualRefresh() {
        requestNews(1, false);
    }
}
