/*
 * Shows one channel's media feed, with a loading screen, a network-error view and a default follow
 * entry for when there is no content. start registers the view with the sync and theme managers,
 * builds the list and makes the first request. requestNews posts a 6-second timeout message and
 * then asks RequestManager for media. Non-empty responses come back through LoopHandler on the
 * thread that built the view; it fills the adapter and cancels the timeout. mFirstRequested
 * decides whether a response or timeout updates the first-load screen or just ends a pull refresh,
 * and tab selection and resume trigger reloads.
 */
package com.qihoo360.newssdk.page.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LoginUtil;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.TokenUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 媒体号频道列表页面，无内容时显示默认的关注入口
 */

public class NewsPortalMediaNoView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "NewsPortalMediaNoView";
    RefreshListView mListView;
    NewsPortalListAdapter mAdapter;
    LoadingView mLoading;
    LinearLayout mZhongmeiNormal;//默认无内容场景
    private TextView mNoDataTxt;
    private ImageView mNoDataImg;
    private View mNoDataView;
    /**
     * Set once the default follow entry is displayed. onResume then reloads through the full
     * first-load screen instead of a silent request.
     */
    private boolean mEmptyIsShowing;
    private TextView mZhongmeiAdd;
    /**
     * True from firstRequestNews until the first response is handled. While true, a timeout shows
     * the error view instead of ending a refresh.
     */
    private boolean mFirstRequested;
    /**
     * LoopHandler keeps only a weak reference to this view, so pending delayed messages do not
     * keep a detached view reachable.
     */
    final LoopHandler mHandler = new LoopHandler(this);
    protected SceneCommData mSceneCommData = new SceneCommData();
    protected String mChannel;
    /**
     * Set by onTabSelected when this channel is the selected tab; onResume reloads only while it
     * is true.
     */
    private boolean mIsShowing;
    /**
     * Static, so it is shared by every instance. Key and value are the same channel string, so
     * adding a channel twice keeps one entry, and showMediaRedDot is true while any entry remains.
     */
    private static HashMap<String, String> mMediaNo = new HashMap<String, String>();

    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;

        private final WeakReference<NewsPortalMediaNoView> outer;

        public LoopHandler(NewsPortalMediaNoView outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsPortalMediaNoView thiz = outer.get();
            // The view has already been collected, so the message is dropped.
            if (thiz == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ON_RESPONSE:
                    thiz.handleResponse(msg);
                    // Runs after the response is handled, so a response arriving within the 6
                    // seconds cancels the pending timeout. It removes every queued timeout
                    // message, including ones posted by other requests still in flight.
                    removeMessages(MSG_REQUEST_TIME_OUT);//移除延后处理
                    break;
                case MSG_REQUEST_TIME_OUT:
                    thiz.handleTimeout(msg);
                    break;
            }
        }
    }

    /**
     * This and the next two constructors keep a null mChannel, so start returns before inflating
     * anything and the view fields stay null.
     */
    public NewsPortalMediaNoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        start();
    }

    public NewsPortalMediaNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        start();
    }

    public NewsPortalMediaNoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        start();
    }

    /**
     * The constructor that supplies scene data and channel before start runs; this is the path
     * that builds the full UI.
     */
    public NewsPortalMediaNoView(Context context, SceneCommData sceneCommData, String channel) {
        super(context);
        setOrientation(VERTICAL);
        mSceneCommData = sceneCommData;
        mChannel = channel;
        start();
    }

    public void start() {
        // The registrations run before the validity check below, so they happen even when no
        // layout is built.
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        // The layout, list and listeners are only created for a positive scene and a non-empty
        // channel. Otherwise mListView, mAdapter and mLoading stay null, and the null checks in
        // remove and onThemeChanged cover that case.
        if (mSceneCommData == null || mSceneCommData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
            return;
        } else {
            inflate(getContext(), R.layout.newssdk_layout_listview_zhongmei, this);
            //init view
            mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
            mAdapter = new NewsPortalListAdapter(getContext());
            mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
            //默认无内容部分
            mZhongmeiNormal = (LinearLayout) findViewById(R.id.ll_portal_zhongmei);
            mZhongmeiAdd = (TextView) findViewById(R.id.text_portal_addzhongmei);
            mZhongmeiAdd.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(), 5), Color.parseColor("#d6d6d6"), 0, false));
            mListView.setAdapter(mAdapter);
            mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh(boolean fromManual) {
                    requestNews(0, fromManual);//头条号不支持load more操作
                    ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_pull", "&channel=imedia");
                }
            });
            // Load-more is turned off because every request uses action 0, matching the comment in
            // the refresh listener.
            mListView.setPullLoadEnable(false);
            mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//已经滑动停止，可以上报数据
                        PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mListView == null || mAdapter == null) {
                        return;//未初始化完毕，则不计算pv上报
                    }
                    int count = visibleItemCount;
                    for (int i = 0; i < count; i++) {
                        int position = firstVisibleItem + i;
                        TemplateBase item = mAdapter.getPosTemplate(position);
                        // Queues each TemplateApullProxy row once. pv_added stops the same row
                        // from being re-added as it scrolls in and out, and queued reports are
                        // sent when scrolling goes idle.
                        if (item != null && !item.pv_reported && !item.pv_added && item instanceof TemplateApullProxy) {
                            item.pv_added = true;
                            PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel, item);
                        }
                    }
                }
            });
            // The theme is applied before the first request so the divider and text color are set
            // before any rows appear.
            initTheme();
            firstRequestNews();
        }
    }

    @Override
    public void remove(TemplateBase t) {
        // ChannelStatusSync returns the channel's list after removal, and that list replaces the
        // adapter contents.
        List<TemplateBase> list = ChannelStatusSync.removeData(t.scene, t.subscene, t.channel, t);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {

    }

    public void jump2Top() {
        mListView.setSelection(0);
    }

    public void jump2TopAndRefresh() {
        jump2Top();
        mListView.manualRefresh(false);
    }

    /**
     * Hides the list, the default entry and the error view and shows only the spinner. It sets
     * mFirstRequested so that the eventual response or timeout replaces the spinner.
     */
    public void firstRequestNews() {
        Logger.d(TAG, "firstRequestNews");
        mFirstRequested = true;
        mListView.setVisibility(GONE);
        mZhongmeiNormal.setVisibility(GONE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(GONE);
        }
        mLoading.startLoading();
        mLoading.setVisibility(VISIBLE);
        requestNews(0, false);
    }

    final void requestNews(final int action, final boolean bAutoRefresh) {
        Logger.d(TAG, "reuestNews");
        // The timeout is queued before the request is sent. If no usable response arrives within
        // 6000 ms, handleTimeout runs; a response in time removes it.
        Message msg = mHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = action;
        mHandler.sendMessageDelayed(msg, 6000);//6 sec timeOut
        final String requestHtm = MediaUpdateCount.getRequestHtm(getContext());
        // Falls back to "0" when no value is stored.
        final String htm = TextUtils.isEmpty(requestHtm) ? "0" : requestHtm;
        // A token is only sent when the user is not logged in; logged-in requests pass null and
        // carry the cookie.
        final String token = LoginUtil.isLogin(getContext()) ? null : TokenUtil.getToken(getContext());
        final String cookie = LoginUtil.buildCookie(getContext());
        RequestManager.requestMedia(getContext(), mSceneCommData, action, mChannel, token, cookie, htm,
                new RequestManager.Listener() {
                    @Override
                    public void onResponse(RequestBase request, List<TemplateBase> response, int count) {
                        ContainerFactory.correctCheck(response);
                        // Null or empty responses post nothing, so the pending timeout fires
                        // instead. On first load this shows the error view; during a refresh it
                        // only ends the refresh.
                        if (response != null && response.size() > 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = LoopHandler.MSG_ON_RESPONSE;
                            msg.obj = response;
                            msg.arg1 = action;
                            msg.arg2 = bAutoRefresh ? 1 : 0;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    private void handleResponse(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        // Unchecked cast; msg.obj is only set by the requestNews listener with a non-empty
        // List<TemplateBase>.
        List<TemplateBase> newsList = (List<TemplateBase>) msg.obj;
        // First load: swaps the spinner for the list. Later responses only replace the data and
        // end the pull-refresh state.
        if (mFirstRequested) {
            mFirstRequested = false;
            //显示数据逻辑正常
            mAdapter.refreshList(newsList);
            mAdapter.notifyDataSetChanged();

            mListView.setVisibility(VISIBLE);
            mLoading.stopLoading();
            mLoading.setVisibility(GONE);
            if (mNoDataView != null) mNoDataView.setVisibility(GONE);
        } else {
            mAdapter.refreshList(newsList);
            mAdapter.notifyDataSetChanged();
            mListView.refreshFinish();
        }
        // Example: a response of exactly one TemplateMedia with null native_relative_media shows
        // the follow entry and hides the list. Two items, or one non-media item, leave the normal
        // list showing.
        if (newsList.size() == 1 && newsList.get(0) instanceof TemplateMedia) {
            final TemplateMedia media = (TemplateMedia) newsList.get(0);
            if (media.native_relative_media == null) {
                mLoading.stopLoading();
                mLoading.setVisibility(GONE);
                mZhongmeiNormal.setVisibility(VISIBLE);
                //只返回了一个没有关联媒体的条目，显示默认的关注入口
                mZhongmeiNormal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the default entry retries as a first load, with the spinner
                        // showing and mFirstRequested set again.
                        mZhongmeiNormal.setVisibility(View.GONE);
                        mLoading.startLoading();
                        mLoading.setVisibility(View.VISIBLE);
                        mFirstRequested = true;
                        requestNews(0, false);
                    }
                });
                mListView.setVisibility(GONE);
                mZhongmeiAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow button opens media.url, passing the scene data as JSON in the
                        // bundle.
                        Bundle bundle = new Bundle();
                        if (mSceneCommData != null) {
                            bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                        }
                        ActionJump.actionJumpUrl(getContext(), media.url, bundle);
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "guanzhu", "&where=guanzhu_channel");
                    }
                });
                mEmptyIsShowing = true;
            }
        }
    }

    private void handleTimeout(Message msg) {
        if (msg == null) {
            return;
        }

        // On first load a timeout shows the error view; otherwise it only ends the pull-refresh
        // state.
        if (mFirstRequested) {
            showNetError();
        } else {
            mListView.refreshFinish();
        }
    }

    private void showNetError() {
        // The ViewStub is inflated once, and later calls just reuse mNoDataView. Its click
        // listener is this view, so tapping it runs firstRequestNews.
        if (mNoDataView == null) {
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataView.setVisibility(VISIBLE);
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(VISIBLE);
        }
        mListView.setVisibility(GONE);

        mLoading.stopLoading();
        mLoading.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        firstRequestNews();
    }

    private Animation createHeaderAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(3000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * These static helpers edit the shared channel set read by showMediaRedDot; removing an absent
     * channel does nothing.
     */
    public static void addMediaNo(String channel) {
        mMediaNo.put(channel, channel);
    }


    public static void removeMedia(String channel) {
        mMediaNo.remove(channel);
    }

    public static void clearMediaNo() {
        mMediaNo.clear();
    }

    public static boolean showMediaRedDot() {
        return mMediaNo.size() > 0;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Reloads only while this channel's tab is selected, using the first-load path if the
        // follow entry is showing.
        if (mIsShowing) {
            if (mEmptyIsShowing) {
                firstRequestNews();
            } else {
                requestNews(0, false);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    private void initTheme() {
        this.onThemeChanged(
                ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene),
                ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
    }

    @Override
    public void onThemeChanged(int themeId, int round) {
        Logger.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        // No list exists when start returned early, so there is nothing to theme.
        if (mListView == null) {
            return;
        }
        // round is used as a typed-array resource id; the divider drawable and the follow button's
        // text color are read from it.
        TypedArray a = getResources().obtainTypedArray(round);
        if (a != null) {
            Drawable dividerDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            int fontColor5 = a.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, getResources().getColor(R.color.common_font_color_5));
            int portalBackgroundColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            mZhongmeiAdd.setTextColor(fontColor5);
            a.recycle();
            mListView.setDivider(dividerDrawable);
            // Converts 0.5dp to pixels for the divider height.
            mListView.setDividerHeight(DensityUtil.dip2px(getContext(), .5f));
        }
    }

    @Override
    public void onTabSelected(int position, String channel) {
        // Reloads when this view's channel is selected, taking the first-load path if the first
        // response is still pending. Any other channel marks this view as not showing, so onResume
        // skips it.
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(channel)) {
            if (mFirstRequested) {
                firstRequestNews();
            } else {
                requestNews(0, false);
            }
            mIsShowing = true;
        } else {
            mIsShowing = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }
}
