/*
 * Shows a local-news list for one city channel, with a weather card and a city picker as list
 * headers. start() registers this view with the scene, channel, tab, remove and theme sync hubs
 * and inflates the layout; show() then loads weather and either shows cached channel data or
 * requests fresh news. Every network callback is posted to LoopHandler, which runs handleResponse,
 * the timeout and the pop-bubble steps on the handler's looper. The news list itself lives in
 * ChannelStatusSync; this view copies the returned lists into its adapter. show() relies on the
 * adapter and views that start() creates, so start() must run first.
 */
package com.qihoo360.newssdk.page.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.pref.SceneChannelStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.ContainerWeather;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the tab page for a local channel: it receives tab, resume and theme callbacks and
 * removal requests from the sync hubs it registers with in start().
 */
public class NewsPortalLocalView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {
    private static final String TAG = "NewsPortalLocalView";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Bound to the looper of the thread that constructs the view; request timeouts, responses,
     * bubbles, auto refresh, PV checks and weather all go through this single queue.
     */
    final LoopHandler mHandler = new LoopHandler(this);
    /**
     * Set only by onTabSelected when the hit channel matches; onResume auto-refreshes only while
     * it equals mChannel.
     */
    protected String mCurrentHitChannel;
    protected SceneCommData mSceneCommData = new SceneCommData();
    protected RefreshListView mListView;
    LoadingView mLoading;
    View mSelectCity;
    /**
     * Age reference for onScroll, which sends scroll reports only once the view is more than 10
     * seconds old.
     */
    long mCreateTs;
    private TextView mPopText;
    private RelativeLayout mPopView;
    private SecondLevelHeader mSecondLevel;
    private View mNoDataView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;
    private TextView mTvSelectCity;
    private View mSelectDivider;
    private TextView mHeaderSelectCity;
    private View mHeaderSelectDivider;
    private View mNoLocationSelectCity;
    private TemplateChannel mChannelObj;
    /**
     * Static, so shared by every instance: weather templates keyed by uniqueid, filled in
     * addHeaderWeatherView and looked up in loadRequestWeather through the request id stored per
     * city.
     */
    private static HashMap<String, TemplateWeather> templateWeathers = new HashMap<String, TemplateWeather>();
    private TemplateWeather mTemplateWeather;
	/**
	 * One-shot flag set by backFromCiryList; the next loadWeatherInfo consumes it and forces a
	 * weather load.
	 */
	private boolean backFromCity = false;
	/**
	 * Static across instances: set when a pull-to-refresh removes the weather header, and it
	 * blocks some weather reloads in loadWeatherInfo until it is reset.
	 */
	static boolean hasPullDown=false;
    NewsPortalListAdapter mAdapter;
    /**
     * Guards the city header so it is added only once; addHeaderWeatherView clears it so the
     * refresh listener can add the header again.
     */
    boolean mHasAddHeaderView;

    /**
     * Channel key used for every sync and preference lookup; onTabSelected replaces it with the
     * chosen or located city code.
     */
    protected String mChannel;

    /**
     * Leaves mChannel null, so start() registers but returns before inflating anything.
     */
    public NewsPortalLocalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * mChannel is taken from the channel object's c field; a null channel object leaves it null,
     * and start() then stops early.
     */
    public NewsPortalLocalView(Context context, SceneCommData commData, TemplateChannel channelObj) {
        super(context);
        setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
        mSceneCommData = commData;
        mChannelObj = channelObj;
        if (mChannelObj != null) {
            mChannel = mChannelObj.c;
        }
        mCreateTs = System.currentTimeMillis();
    }

    public void start() {
        Logger.d(TAG, "start channel=" + mChannel);
        // ViewStatusSync and TabStatusSync are keyed by the MD5 of the channel, while the other
        // hubs use the raw channel string.
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);

        // Registration above happens even when this returns, so a view with no scene or channel
        // still gets callbacks; onThemeChanged then exits because mListView stays null.
        if (mSceneCommData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
            return;
        }

        // Attaches the layout into this LinearLayout; every findViewById below depends on it.
        inflate(getContext(), R.layout.newssdk_layout_listview_local, this);
        mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
        mListView.setReportData(mSceneCommData, mChannel);

        mTvSelectCity = (TextView) findViewById(R.id.tv_select_city);
        mSelectDivider = findViewById(R.id.v_local_divider);
        mAdapter = new NewsPortalListAdapter(getContext());
        mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
        mPopText = (TextView) findViewById(R.id.news_portal_pop_text);
        mPopView = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);
        mSelectCity = findViewById(R.id.rl_select_city);
        mNoLocationSelectCity = findViewById(R.id.rl_select_city_no_location);
        mListView.setAdapter(mAdapter);
        // The loading view stays up until showRequestData, handleResponse or showNetError hides
        // it.
        mLoading.setVisibility(View.VISIBLE);

        // Non-null only after showNetError has inflated the error stub, as when start() runs again
        // from onTabSelected.
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }

        if (!mSceneCommData.enablePullToRefresh) {
            mListView.setPullRefreshEnable(false);
        }

        setListener();
        // Checks both the list's own record and the local flag, so the city header is never added
        // twice.
        if (!mListView.hasAddHeaderView()
                && !mHasAddHeaderView) {
            addHeaderView();
            mHasAddHeaderView = true;
        }
        // 主题色
        initTheme();
    }

    /**
     * Inflates the city header row; tapping it opens the city list page with the scene data as
     * JSON and reports a bendi-city click, like the select-city bar.
     */
    final void addHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false, so the row gets layout params from this view but is added only
        // through addHeaderAndShow.
        final View headView = inflater.inflate(R.layout.newssdk_local_header, this, false);
        mHeaderSelectCity = (TextView) headView.findViewById(R.id.tv_header_select_city);
        mHeaderSelectDivider = headView.findViewById(R.id.v_header_divider);

        mListView.addHeaderAndShow(headView);
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), data);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });
    }

    /**
     * Runs from MSG_SHOW_WEATHER_INFO. The first item of the list must be a TemplateWeather; it is
     * cached by uniqueid and shown as a weather header unless one is already present.
     */
    private void addHeaderWeatherView(Message msg) {
        if (null != msg) {
            List<TemplateBase> weatherRet = (List<TemplateBase>) msg.obj;
            if (null != weatherRet && weatherRet.size() > 0) {
                mTemplateWeather = (TemplateWeather) weatherRet.get(0);
                templateWeathers.put(mTemplateWeather.uniqueid, mTemplateWeather);
                final ContainerWeather containerAdapter = ContainerWeather.create(getContext(), mTemplateWeather);
                if (null != containerAdapter && !mListView.hasAddHeaderWeatherView()) {
                    mListView.addHeaderWeatherAndShow(containerAdapter);
                }
            }

            // Runs even when the message carried no data. Once a weather header exists,
            // removeHeaderAllViews is called and the flag is cleared so the refresh listener can
            // add the city header again.
            if (mListView.hasAddHeaderWeatherView()) {
                mListView.removeHeaderAllViews();
                mHasAddHeaderView = false;
            }
        }
    }

    /**
     * Weather is requested for the saved display city first, then the news list is shown or
     * fetched.
     */
    public void show() {
        Logger.d(TAG, "show channel =" + mChannel);
        CityModel cityModel = LocalPrefHelper.getShowCity(getContext());
        loadWeatherInfo(cityModel);
        showRequestData();
    }

    /**
     * Uses the cache if this channel was entered within cleanCacheTime. Example: cleanCacheTime
     * 600 s and last entry 5 minutes ago gives 300000 ms < 600000 ms, so the cache path is tried.
     * Math.abs keeps a clock moved backwards from turning the delta negative.
     */
    private void showRequestData() {
        final long now = System.currentTimeMillis();
        String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long lastTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), id);
        long deltaTime = Math.abs(now - lastTime);
        Logger.d(TAG, "showRequestData now:" + now + " lastTime:" + lastTime + " deltaTime:" + deltaTime);
        if (deltaTime < mSceneCommData.cleanCacheTime * 1000L) {
            // 在清缓存时间内，先尝试使用缓存
            List<TemplateBase> initData = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
            // Reads up to 300 cached items; an empty cache falls through to a forced action-0
            // request.
            if (initData != null && initData.size() > 0) {
                // 有缓存，则使用缓存
                mAdapter.refreshList(initData);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(View.GONE);
                // On API levels below 19, requestLayout is posted 10 ms later so a second layout
                // pass follows the data change.
                if (Build.VERSION.SDK_INT < 19) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    }, 10);
                }
                // The select-city bar is hidden once list content is shown; onClick shows it again
                // on retry.
                mSelectCity.setVisibility(GONE);
                // Cached items are visible now, so PV reporting starts for them.
                startPvCheck();
            } else {
                // 没有缓存，则强制拉取新数据
                requestNews(0, false);
                // The spinner shows until the response, the cache fallback or the 6-second timeout
                // replaces it.
                mLoading.startLoading();
                mLoading.setVisibility(View.VISIBLE);
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
            }
        } else {
            // 超过清缓存时间，强制拉取新数据
            requestNews(0, false);
            mLoading.startLoading();
            mLoading.setVisibility(View.VISIBLE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }

        // requestNews has already stored the refresh time, so autoRefreshCheck below only fires on
        // the cache path, where no request was made.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), id, now);
        autoRefreshCheck();
    }

    /**
     * The first PV attempt runs 300 ms later; LoopHandler retries each second until something is
     * reported or 3 seconds have passed since this timestamp.
     */
    private void startPvCheck() {
        mHandler.firstPvRequestTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_FIRST_PV_REPORT, 300);
    }

    /**
     * Stamps each TemplateNews with the current time as its keep-top time, merges the list into
     * the channel's top data in ChannelStatusSync and shows the merged list it returns.
     */
    public void refreshOnTop(List<TemplateBase> list) {
        if (list != null && list.size() > 0) {
            for (TemplateBase template : list) {
                if (template instanceof TemplateNews) {
                    ((TemplateNews) template).native_keep_top_timestamp = System.currentTimeMillis();
                }
            }
        }
        List<TemplateBase> refreshList = ChannelStatusSync.addTopData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, list);
        if (refreshList != null && refreshList.size() > 0) {
            mAdapter.refreshList(refreshList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes by the template's own scene, subscene and channel, so it can act on a channel other
     * than this view's, then shows the list that ChannelStatusSync returns.
     */
    @Override
    public void remove(TemplateBase t) {
        List<TemplateBase> list = ChannelStatusSync.removeData(t.scene, t.subscene, t.channel, t);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void jump2Top() {
        mListView.setSelection(0);
    }

    /**
     * Scrolls to the first row, then starts a pull refresh through the list, which reaches
     * onRefresh in setListener.
     */
    public void jump2TopAndRefresh() {
        jump2Top();
        mListView.manualRefresh(false);
    }

    /**
     * Driven by MSG_AUTO_REFRESH from autoRefreshCheck; the same as jump2TopAndRefresh but passes
     * true to manualRefresh.
     */
    private void autoRefresh() {
        Logger.d(TAG, "autoRefresh");
        jump2Top();
        mListView.manualRefresh(true);
    }

    /**
     * action is 0 for the first load, 1 for pull-to-refresh and 2 for the next page, as the
     * callers and handleResponse use it. A 6-second timeout message is armed first;
     * MSG_ON_RESPONSE, an empty-data message or the cache fallback cancels it.
     */
    final void requestNews(final int action, final boolean bAutoRefresh) {
        long currentTime = System.currentTimeMillis();
        String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        // Stored before the request starts, so autoRefreshCheck sees a fresh refresh time.
        SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), id, currentTime);

        Message msg = mHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = action;

        // The timeout carries the action so handleTimeout can choose the bubble, the error page or
        // a failed footer.
        mHandler.sendMessageDelayed(msg, 6000);

        // Finds the newest and oldest showtime among the listed TemplateNews and sends them with
        // the request.
        List<TemplateBase> list = mAdapter.getList();
        long now = 0;
        long old = 0;
        if (list != null && list.size() > 0) {
            for (TemplateBase t : list) {
                if (t == null || !(t instanceof TemplateNews)) {
                    continue;
                }
                TemplateNews news = (TemplateNews) t;
                // The first news item seeds both bounds. Example: showtimes 500, 800, 300 give
                // now=500 and old=500, then now=800, then old=300. Only positive showtimes can
                // lower old.
                if (now == 0 && old == 0) {
                    now = news.showtime;
                    old = news.showtime;
                }
                if (now < news.showtime) {
                    now = news.showtime;
                }
                if (old > news.showtime && news.showtime > 0) {
                    old = news.showtime;
                }
            }
        }

        // The callback may arrive on any thread, so it only builds messages for mHandler.
        PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, action, mChannel, now, old, new PolicyApply.PolicyListener() {
            @Override
            public void onResponse(List<TemplateBase> list) {
                ContainerFactory.correctCheck(list);
                if (list != null && list.size() > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LoopHandler.MSG_ON_RESPONSE;
                    msg.obj = list;
                    msg.arg1 = action;
                    msg.arg2 = bAutoRefresh ? 1 : 0;
                    // css is the time since list.get(0).requestTs; a faster result is held until
                    // the 1000 ms mark. Example: 300 ms elapsed means the message is sent 700 ms
                    // later.
                    long css = System.currentTimeMillis() - list.get(0).requestTs;
                    if (css < 1000) {
                        mHandler.sendMessageDelayed(msg, 1000 - css);
                    } else {
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // 先联网判断 弹文案
                    if (action == 1) {
                        // Pull refresh with no data picks the timeout text when offline, else the
                        // no-more text, and sends it after 1 second; the handler shows it only if
                        // the timeout is still pending. An empty next-page result sends nothing,
                        // so the timeout later marks the footer as failed.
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
                        // 处理startLoading失败多次情况
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For a first load with no data, falls back to up to 300 cached
                                // items; if there are any, the timeout is cancelled so
                                // showNetError does not run, and if not, the timeout leads to the
                                // error page.
                                List<TemplateBase> initData = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                                if (initData != null && initData.size() > 0) {
                                    if (mHandler.hasMessages(LoopHandler.MSG_REQUEST_TIME_OUT)) {
                                        mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
                                    }
                                    mAdapter.refreshList(initData);
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setVisibility(VISIBLE);
                                    mLoading.stopLoading();
                                    mLoading.setVisibility(View.GONE);
                                    mSelectCity.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Example: autoRefreshTime 1800 s and last refresh 40 minutes ago gives 2400000 ms > 1800000
     * ms, so an auto refresh is queued 1 second later. The refresh time is stored at once so
     * repeated checks do not queue another refresh.
     */
    private void autoRefreshCheck() {
        String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastRefreshTime = SceneChannelStatus.getLastRefreshSceneChannelTs(getContext(), id);
        long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);
        Logger.d(TAG, "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime);
        if (autoRefreshDeltaTime > mSceneCommData.autoRefreshTime * 1000L) {
            Logger.d(TAG, "autoRefreshCheck refresh");
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_AUTO_REFRESH, 1000);
            SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), id, now);
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }
        // The enter time is updated whether or not a refresh fires.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), id, now);
    }

    /**
     * Runs on the handler after the timeout message has been removed; msg.arg1 carries the request
     * action.
     */
    private void handleResponse(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        List<TemplateBase> responseData = (List<TemplateBase>) msg.obj;
        int action = msg.arg1;

        // The count from the server before merging; it is the number shown in the bubble.
        int realDataSize = responseData.size();

        // For first loads and pull refreshes, the channel cache is trimmed only when both the last
        // entry and the last clean are older than cleanCacheTime. Example: with 600 s, entries 15
        // and 20 minutes old qualify; the clean time is stored, and a response of 5 or more items
        // drops the whole cache, while a smaller one cuts it to 300 items.
        if (action == 0 || action == 1) {
            long currentTime = System.currentTimeMillis();
            String id = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
            long lastTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), id);
            long lastCleanCacheTime = SceneChannelStatus.getLastCleanCacheTs(getContext(), id);
            long deltaTime = Math.abs(currentTime - lastTime);
            long deltaCleanCacheTime = Math.abs(currentTime - lastCleanCacheTime);
            if (deltaTime > mSceneCommData.cleanCacheTime * 1000L && deltaCleanCacheTime > mSceneCommData.cleanCacheTime * 1000L) {
                SceneChannelStatus.setLastCleanCacheTs(getContext(), id, currentTime);
                if(responseData.size()>=5){
                	ChannelStatusSync.removeAllData(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
				}else{
					ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
				}
            }
        }
        // ChannelStatusSync merges the response according to the action and returns the full list
        // to show.
        List<TemplateBase> list = ChannelStatusSync.refreshNetData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, action, responseData);
        if (action == 0) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(VISIBLE);

            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }

            // Any pending bubble is dropped so only the count from this response is shown.
            mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
            Message message = Message.obtain();
            message.what = LoopHandler.MSG_SHOW_POP;
            message.arg1 = realDataSize;
            mHandler.sendMessage(message);

            if (Build.VERSION.SDK_INT < 19) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                }, 10);
            }
            // The city bar is hidden once the first list data is shown.
            mSelectCity.setVisibility(GONE);
        } else if (action == 1) {
            // 下拉刷新的
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();

            mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
            Message message = Message.obtain();
            message.what = LoopHandler.MSG_SHOW_POP;
            message.arg1 = realDataSize;
            mHandler.sendMessage(message);
        } else if (action == 2) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
            // A next-page result only finishes the footer; no bubble is shown.
            mListView.loadFinish(RefreshListView.LOAD_SUCCESS);
        }
        // Rows may be new after any action, so PV reporting starts again.
        startPvCheck();
    }

    /**
     * Shows the prepared text in the size-0 bubble; showPop uses the no-more text when it is null
     * or empty.
     */
    private void handleResponseEmptyData(Message msg) {
        String errorText = null;
        if (msg.obj != null) {
            errorText = (String) msg.obj;
        }
        showPop(errorText, 0);
    }

    /**
     * The timeout mapping is: pull refresh gives the timeout bubble, a first load gives the error
     * page, and any other action gives a failed footer.
     */
    private void handleTimeout(Message msg) {
        if (null == msg) {
            return;
        }
        int action = msg.arg1;
        if (action == 1) {
            // 测试超时弹出 网络中断
            showPop(null, -1);
        } else if (action == 0) {
            showNetError();
        } else {
            // 底部文案无更多更新，不弹icon
            mListView.loadFinish(RefreshListView.LOAD_FAIL);
        }
    }

    /**
     * A positive size shows the new-item count with a 300 ms scale bounce of 0.8, 1.05, 1.0; zero
     * shows a no-data text; -1 shows a timeout text. Each closes after 1 second through
     * MSG_CLOSE_POP, and other negative sizes do nothing.
     */
    private void showPop(String empty, final int size) {
        if (size > 0) {
            // 弹出有新数据气泡
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(size)));
            // Clears the fill-after slide that closePop left, so the bubble shows in place again.
            mPopView.clearAnimation();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(mPopText, View.SCALE_X, 0.8f, 1.05f, 1.0f),
                    ObjectAnimator.ofFloat(mPopText, View.SCALE_Y, 0.8f, 1.05f, 1.0f));
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(300);
            set.start();

            mListView.refreshFinishAndShowTip();
            // Any pending close is replaced, so the bubble stays a full second after the latest
            // show.
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (size == 0) {
            // 弹出有无新数据气泡
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(empty)) {
                mPopText.setText(empty);
            } else {
                mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more, Integer.toString(size)));
            }
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (size == -1) {
            // 弹出超时气泡
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out, Integer.toString(size)));
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        }
    }

    /**
     * Slides the bubble up by its own height over 300 ms and keeps that offset with fillAfter;
     * visibility is set to GONE in the same call, and the list's refresh state is finished.
     */
    private void closePop() {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        ta.setDuration(300);
        ta.setFillAfter(true);
        mPopView.startAnimation(ta);
        mPopView.setVisibility(View.GONE);
        mListView.refreshFinish();
    }

    /**
     * Inflates the error stub on first use and only toggles its visibility afterwards. With a
     * connection it shows the editor image without text; offline it shows the network-error icon
     * and text. It also hides the list and the loading view.
     */
    private void showNetError() {
        if (mNoDataView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept in mNoDataView
            // and reused.
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
            mNoDataTxt = (TextView) findViewById(R.id.no_data_txt);

            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.GONE);
            mNoDataImg.setImageResource(R.drawable.in_the_editor);
        } else {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.newssdk_icon_net_error);
        }
        mListView.setVisibility(View.GONE);
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Registered only on the error view here: a tap retries the first load, shows the spinner and
     * the city bar, and reloads weather for the display city.
     */
    @Override
    public void onClick(View v) {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        mSelectCity.setVisibility(VISIBLE);
        mLoading.startLoading();
        mLoading.setVisibility(View.VISIBLE);
        requestNews(0, false);
        CityModel cityModel = LocalPrefHelper.getShowCity(getContext());
        loadWeatherInfo(cityModel);
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Only the channel last selected through onTabSelected checks for an auto refresh on resume.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        if (mChannel != null && mChannel.equals(mCurrentHitChannel)) {
            autoRefreshCheck();
        }
    }

    /**
     * Ignores tabs for other channels. A manually selected city wins over the saved display city,
     * and both lead to show(). With neither saved, a missing location shows the no-location city
     * chooser, while a located city is saved as the display city and loaded through start() and
     * show().
     */
    @Override
    public void onTabSelected(int index, String hitChannel) {
        if (TextUtils.isEmpty(mChannel) || !mChannel.equals(hitChannel)) {
            return;
        }
        mCurrentHitChannel = hitChannel;
        CityModel model = LocalPrefHelper.getSelectCity(getContext());
        CityModel show = LocalPrefHelper.getShowCity(getContext());
        CityModel locate = NewsSDK.getCityModel();
        CityModel tipCity = LocalPrefHelper.getLastTipCity(getContext());
        if (model != null || show != null) {
            if (model != null) {
                mChannel = model.c;
            } else if (show != null) {
                mChannel = show.c;
            } else if (locate != null) {
                mChannel = locate.c;
            }
            show();
        } else {
            if (locate == null) {
                // 无效定位
                mNoLocationSelectCity.setVisibility(View.VISIBLE);
                Logger.d(TAG, "no request location");
            } else {
                // 有效定位
                Logger.d(TAG, "request location = " + locate.toJson());
                NewsChannelManager.getInstance().locationChange(locate);
                LocalPrefHelper.setShowCity(getContext(), locate.toJsonString());
                mChannel = locate.c;
                start();
                show();
            }
        }
        // Offers to switch only when no city was picked by hand, a display city exists and the
        // located city differs from it and from the last city tipped. Example: display A, located
        // B and no tip yet stores B and shows the tip; the next time tipCity is B, so no tip
        // appears.
        if (model == null && show != null && locate != null && !TextUtils.isEmpty(locate.c) && !locate.c.equals(show.c)) {
            if (tipCity == null || (tipCity != null && !locate.c.equals(tipCity.c))) {
                Logger.d(TAG, "change to location pop = " + locate.toJson());
                LocalPrefHelper.setLastTipCity(getContext(), locate.toJsonString());
                // Any Throwable from building or adding the tip window is caught and ignored.
                try {
                    showChangeLocationTip();
                } catch (Throwable e) {

                }
            }
        }
    }

    /**
     * Adds a panel window that dims what lies behind it to 50%, naming the located city. Cancel
     * only removes the panel; change removes it, switches to the located city, reloads weather and
     * reports. With no located city, nothing is added.
     */
    private void showChangeLocationTip() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.5f;
        // A TYPE_APPLICATION_PANEL window must be attached to an existing app window, so this
        // view's window token is used.
        mLayoutParams.token = this.getWindowToken();
        final ViewGroup tipView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_local_change_location, null);
        TextView cancelView = (TextView) tipView.findViewById(R.id.tv_local_cancel);
        TextView changeView = (TextView) tipView.findViewById(R.id.tv_local_change);
        TextView tipContent = (TextView) tipView.findViewById(R.id.tv_local_tip_content);
        CityModel model = NewsSDK.getCityModel();
        if (model != null) {
            tipContent.setText(String.format(getContext().getString(R.string.newssdk_local_pop_content), model.name));
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    windowManager.removeView(tipView);
                }
            });

            changeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    windowManager.removeView(tipView);
                    changeToRequestCity();

                    CityModel show = LocalPrefHelper.getShowCity(getContext());
                    CityModel tipCity = LocalPrefHelper.getLastTipCity(getContext());
                    if (show == null) {
                        // tipCity was stored by onTabSelected before the tip was shown. ext is the
                        // display city code, or 0_none when there is none, and where is 1_ plus
                        // the tipped city code.
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-change", "&ext=0_none&where=1_" + tipCity.c);
                    } else {
                        loadWeatherInfo(show);//定位切换时加载天气数据
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-change", "&ext=" + show.c + "&where=1_" + tipCity.c);
                    }
                }
            });
            windowManager.addView(tipView, mLayoutParams);
        }
    }

    /**
     * Informs the channel manager of the new location, asks the scene to jump to that city's
     * channel and stores the city as the display city, which the change listener then reads back.
     */
    final void changeToRequestCity() {
        CityModel model = NewsSDK.getCityModel();
        if (model != null) {
            NewsChannelManager.getInstance().locationChange(model);
            SceneStatusSync.jumpToChannelInner(mSceneCommData.scene, mSceneCommData.subscene, model.c);
            LocalPrefHelper.setShowCity(getContext(), model.toJsonString());
        }
    }

    /**
     * Applies the scene's current theme by calling onThemeChanged directly.
     */
    final void initTheme() {
        int sceneThemeId = ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene);
        int sceneThemeRs = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);
        onThemeChanged(sceneThemeId, sceneThemeRs);
    }

    /**
     * Returns at once until start() has inflated the list; the colours after each styleable index
     * are the defaults used when the theme leaves them unset.
     */
    @Override
    public void onThemeChanged(int themeId, int themeRStyle) {
        Logger.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        if (mListView == null) {
            return;
        }
        TypedArray ta = getResources().obtainTypedArray(themeRStyle);
        Drawable divider = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        int tipTextColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0xFF278FD6);
        int tipBkColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xFFD4EAF5);
        ta.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xFFF5F5F5);
        int dividerColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0x19FFFFFF);
        int cityColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_local_select_city_text_color, 0x66FFFFFF);
        // The TypedArray must be recycled once read; every value is copied out above.
        ta.recycle();

        mListView.setDivider(divider);
        // 0.5 dp converted to pixels for the current density.
        mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5f));
        mPopText.setTextColor(tipTextColor);
        mPopView.setBackgroundColor(tipBkColor);
        if (null != mSecondLevel) {
            mSecondLevel.onThemeChanged(themeRStyle);
        }

        mTvSelectCity.setTextColor(cityColor);
        mSelectDivider.setBackgroundColor(dividerColor);
        // The header row exists only after addHeaderView, so it is styled only when present.
        if (mHeaderSelectCity != null && mHeaderSelectDivider != null) {
            mHeaderSelectCity.setTextColor(cityColor);
            mHeaderSelectDivider.setBackgroundColor(dividerColor);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Treats a view as visible when its top edge lies strictly between 0 and the screen height. A
     * top at or above 0, or a failed getLocationOnScreen leaving {0,0}, gives false.
     */
    private boolean isSee(View v) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        try {
            v.getLocationOnScreen(location);
        } catch (Throwable e) {

        }
        if (location[1] > 0 && location[1] < NewsSDK.getScreenHeight()) {
            return true;
        } else {
            return false;
        }
    }

    //从当前列表页出去的情况都会置为true
    public void backFromCiryList() {
        // Forces the next weather load and, because the field is static, clears the pull-down
        // block for every instance.
        this.backFromCity = true;
        hasPullDown=false;
    }

    /**
     * Wires pull-to-refresh to action 1, end-of-list loading to action 2, scrolling to PV
     * handling, and both city bars to the city list page.
     */
    private void setListener() {
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean bAutoRefresh) {
                // After a pull refresh starts, the weather header is removed and hasPullDown is
                // set; the city header is added back if missing and the theme applied again so it
                // gets the current colours.
                requestNews(1, bAutoRefresh);
                if (mListView.hasAddHeaderWeatherView()) {
                    mListView.removeHeaderWeatherAllViews();
                    hasPullDown=true;
                }
                if (!mListView.hasAddHeaderView()
                        && !mHasAddHeaderView) {
                    addHeaderView();
                    mHasAddHeaderView = true;
                    initTheme();
                }
                ReportManager.reportNewsNormalClickBySceneCo(getContext(),mSceneCommData, "refresh_pull", "&channel=" + mChannel);
            }
        });

        mListView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                requestNews(2, false);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(),mSceneCommData, "refresh_slip", "&channel=" + mChannel);
            }
        });

        mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Queued PV reports are sent each time scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListView != null && mAdapter != null) {
                    // Each visible TemplateApullProxy row is queued once; pv_added stops repeat
                    // queueing until the queue is sent.
                    for (int i = 0; i < visibleItemCount; i++) {
                        TemplateBase t = mAdapter.getPosTemplate(firstVisibleItem + i);
                        if (t != null && !t.pv_reported && !t.pv_added) {
                            if (t instanceof TemplateApullProxy) {
                                t.pv_added = true;
                                PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel, t);
                            }
                        }
                    }
                }
                long now = System.currentTimeMillis();
                long s = Math.abs(now - mCreateTs);
                // Scroll reports are sent only after the view has existed for more than 10
                // seconds.
                if (s > 10 * 1000) {
                    PvReportManager.reportScroll(getContext(), mSceneCommData);
                }
            }
        });

        mSelectCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extraData = new Bundle();
                extraData.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), extraData);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });

        mNoLocationSelectCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extraData = new Bundle();
                extraData.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), extraData);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });
    }

    /**
     * Collects the unreported TemplateApullProxy items of the on-screen rows whose top edge is
     * visible. doFirstReport is called even with an empty list; the result says whether any item
     * was found.
     */
    private boolean handleFirstPvReport() {
        Logger.d(TAG, "handleFirstPvReport");
        boolean pvReport = false;
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View v = mListView.getChildAt(i);
            if (v != null) {
                Log.d(TAG, "v:" + v);
                Log.d(TAG, "v isSee:" + isSee(v));
            }
            if (v != null && v instanceof ContainerBase && isSee(v)) {
                ContainerBase view = (ContainerBase) v;
                TemplateBase t = view.getTemplate();
                if (t != null && !t.pv_reported) {
                    if (t instanceof TemplateApullProxy) {
                        list.add(t);
                    }
                }
            }
        }
        PvReportManager.doFirstReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel, list);
        if (list.size() > 0) {
            pvReport = true;
        }
        return pvReport;
    }

    // 返回是否上报过
    private boolean handleRefreshPvReport() {
        Logger.d(TAG, "handleRefreshPvReport");
        boolean pvReport = false;
        // doReport returns how many queued items it sent; any positive count counts as reported.
        int size = PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        if (size > 0) {
            pvReport = true;
        }
        return pvReport;
    }

    @Override
    public void onFocus(boolean bshow) {
        Logger.d(TAG, "onFocus");
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onTimer() {
        Logger.d(TAG, "onTimer");
    }

    /**
     * Returns false, so back presses are not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        return false;
    }

    /**
     * Decides per city whether to load weather, then stores today as the last shown day. The first
     * match wins: a return from the city list; no pull-down and not first entered; a different day
     * with a city name (clearing hasPullDown); or the same day with a name, first entered and no
     * pull-down (clearing firstEntered). Example: a stored day unlike today, hasPullDown true and
     * firstEntered true reaches the third case.
     */
    final void loadWeatherInfo(CityModel model) {
        if (null == model) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean isSameDay = false;
        // The day string uses the default time zone, so isSameDay compares local calendar days.
        String now_s = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        String lastShowTime = LocalPrefHelper.getCityLastWeatherShowTime(getContext(), model.c);
        isSameDay = now_s.equals(lastShowTime);

        Logger.d(TAG, "nowDate:" + now_s + " lastWeatherShowTime:" + lastShowTime);
        if(backFromCity){
        	backFromCity=false;
    		loadRequestWeather(model, isSameDay);
        }else if (!hasPullDown && !mSceneCommData.firstEntered) {
            loadRequestWeather(model, isSameDay);
        } else if (!isSameDay && !TextUtils.isEmpty(model.name)) {
            loadRequestWeather(model, isSameDay);
            hasPullDown=false;
        } else if (isSameDay && !TextUtils.isEmpty(model.name) && mSceneCommData.firstEntered&&!hasPullDown) {
            mSceneCommData.firstEntered = false;
            loadRequestWeather(model, isSameDay);
        }
        LocalPrefHelper.setCityLastWeatherShowTime(getContext(), model.c, now_s);
    }

    /**
     * Reuses a weather result only within 5 minutes of the last request and on the same day.
     * Example: a request 2 minutes ago gives 120000 ms < 300000 ms, so the stored request id is
     * looked up; a miss in the static map, as after a process restart, falls back to a network
     * request.
     */
    public void loadRequestWeather(CityModel model, boolean isSame) {
        long now = System.currentTimeMillis();
        long lastTime = LocalPrefHelper.getCityLastWeatherCacheTime(getContext(), model.c);
        long deltaTime = Math.abs(now - lastTime);
        if (deltaTime < 5 * 60 * 1000 && isSame) {
            String lastReqId = LocalPrefHelper.getCityLastWeatherReqId(getContext(), model.c);
            TemplateWeather ret = templateWeathers.get(lastReqId);
            List<TemplateBase> lstCache = new ArrayList<TemplateBase>();
            if (null != ret) {
                lstCache.add(ret);
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_SHOW_WEATHER_INFO;
                message.obj = lstCache;
                mHandler.sendMessage(message);
            } else {
                requestWeather(model);
                // The cache time is stored only when a request is made, so the 5-minute window
                // counts from the last network request.
                LocalPrefHelper.setCityLastWeatherCacheTime(getContext(), model.c, now);
            }
        } else {
            requestWeather(model);
            LocalPrefHelper.setCityLastWeatherCacheTime(getContext(), model.c, now);
        }
    }

    /**
     * 天气请求
     */
    public void requestWeather(final CityModel model) {
        // Every response, null or empty included, is forwarded to the handler; the first item's
        // uniqueid is saved as the city's request id, the same key addHeaderWeatherView uses in
        // templateWeathers.
        RequestManager.requestWeather(getContext(), model.name, mSceneCommData, new RequestManager.Listener() {
            @Override
            public void onResponse(RequestBase request, List<TemplateBase> responseData, int retcode) {
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_SHOW_WEATHER_INFO;
                message.obj = responseData;
                mHandler.sendMessage(message);
                if (null != responseData && !responseData.isEmpty() && null != responseData.get(0)) {
                    LocalPrefHelper.setCityLastWeatherReqId(getContext(), model.c, responseData.get(0).uniqueid);
                }
            }
        });
    }

    /**
     * 消息循环
     */
    static class LoopHandler extends Handler {
        /**
         * Message codes for mHandler; each is also used to remove pending duplicates of the same
         * kind.
         */
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_CLOSE_POP = 2;
        public static final int MSG_SHOW_POP = 3;
        public static final int MSG_AUTO_REFRESH = 4;
        public static final int MSG_FIRST_PV_REPORT = 5;
        public static final int MSG_ON_RESPONSE_EMPTY_DATA = 6;
        public static final int MSG_SHOW_WEATHER_INFO = 7;
        /**
         * Set by startPvCheck; the PV retry loop stops 3 seconds after it.
         */
        public long firstPvRequestTime = 0;

        /**
         * Weak, so delayed messages such as the 6-second timeout do not keep the view alive; once
         * it is collected, messages are dropped.
         */
        private final WeakReference<NewsPortalLocalView> outer;

        public LoopHandler(NewsPortalLocalView channelFragment) {
            outer = new WeakReference<NewsPortalLocalView>(channelFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsPortalLocalView fragment = outer.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_WEATHER_INFO:
                    fragment.addHeaderWeatherView(msg);
                    // Pending weather messages are dropped after one has been shown, so the card
                    // is built only once per burst.
                    removeMessages(MSG_SHOW_WEATHER_INFO);
                    break;
                case MSG_ON_RESPONSE:
                    // 说明请求回来了 删除超时消息，处理请求回来的数据
                    removeMessages(MSG_REQUEST_TIME_OUT);
                    fragment.handleResponse(msg);
                    break;
                case MSG_REQUEST_TIME_OUT:
                    fragment.handleTimeout(msg);
                    break;
                case MSG_CLOSE_POP:
                    fragment.closePop();
                    removeMessages(MSG_CLOSE_POP);
                    break;
                case MSG_SHOW_POP:
                    fragment.showPop(null, msg.arg1);
                    removeMessages(MSG_SHOW_POP);
                    break;
                case MSG_AUTO_REFRESH:
                    fragment.autoRefresh();
                    removeMessages(MSG_AUTO_REFRESH);
                    break;
                case MSG_FIRST_PV_REPORT:
                    // Both report kinds run on each attempt. With no report the check repeats
                    // every second while under 3 seconds from firstPvRequestTime. Example:
                    // attempts near 0.3, 1.3, 2.3 and 3.3 s, after which 3.3 s is past the limit
                    // and the loop stops.
                    boolean first = fragment.handleFirstPvReport();
                    boolean refresh = fragment.handleRefreshPvReport();
                    boolean pvReport = first || refresh;
                    removeMessages(MSG_FIRST_PV_REPORT);
                    if (!pvReport && System.currentTimeMillis() - firstPvRequestTime < 3000L) {
                        sendEmptyMessageDelayed(MSG_FIRST_PV_REPORT, 1000);
                    }
                    break;
                case MSG_ON_RESPONSE_EMPTY_DATA:
                    // The empty-data text is shown only while the 6-second timeout is still
                    // pending; after the timeout has fired, the message is ignored.
                    if (hasMessages(MSG_REQUEST_TIME_OUT)) {
                        // 说明请求回来了 删除超时消息，处理请求回来的数据
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        fragment.handleResponseEmptyData(msg);
                    }
                    break;
            }
        }
    }
}
