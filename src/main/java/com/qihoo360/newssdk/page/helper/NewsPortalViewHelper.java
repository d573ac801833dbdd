/*
 * Drives a news or video portal: a channel title strip above a pager holding one page per channel,
 * with the two kept in step in both directions. The channel list comes from the video or news
 * channel manager, and every jump by channel id reloads it, after which the adapter, pager and
 * title strip are all reset to the new list. When a page finishes settling, onPageScrolled clears
 * that channel's red dot, notifies tab listeners and delivers any templates queued by addOnTop.
 * The helper also answers scene jumps and city-list results, opens the channel editor and applies
 * theme colors.
 */
package com.qihoo360.newssdk.page.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.VideoChannelManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.adapter.NewsPortalPagerViewAdapter;
import com.qihoo360.newssdk.page.sync.ActivityResultSync;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.ui.common.NewsPortalTitleRelaLayout;
import com.qihoo360.newssdk.ui.common.ScrollTitle;
import com.qihoo360.newssdk.ui.guide.NewChannelGuidePopupWindow;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPortalViewHelper implements ViewPager.OnPageChangeListener, View.OnClickListener, ScrollTitle.OnTitleItemClickListener,
        SceneStatusSync.ISceneJump, ActivityResultSync.IActivityResult {


    private static final String TAG = "NewsPortalViewHelper";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Root layout that every child view is looked up in; its context is used for resources and
     * preferences.
     */
    private final ViewGroup mView;
    private final Context mContext;
    /**
     * Channels currently shown. Pager positions, title indexes and adapter pages all index into
     * this list, and it is replaced on each real jump.
     */
    private List<TemplateChannel> mChannels;
    private Activity mActivity;
    private String addTopChannel;
    /**
     * Templates waiting for addTopChannel's page to exist. onPageScrolled delivers them once, when
     * that channel's page settles.
     */
    private List<TemplateBase> addTopTemplates;

    NewsPortalPagerViewAdapter mAdapter;
    NewsPortalViewPager mViewPager;
    private HorizontalScrollView mScrollView;
    private ScrollTitle mScrollTitle;
    private ViewGroup mNewsTitleAddImg;
    private ViewGroup mNightOverlay;
    private ImageView mEditBg;
    private ImageView mEditAdd;
    private View mDivider;
    private RelativeLayout mPortal;
    private View mAddRedDot;
    private NewsPortalTitleRelaLayout mRlTitle;
    /**
     * Mirrors the pager's paging flag. manualRefresh only acts while this is false.
     */
    private boolean mCanScroll;
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted clicks on the add-channel button.
     */
    private long mClickInterval = 1000;

    /**
     * Last settled page. It starts at -1 so that settling on page 0 for the first time also counts
     * as a change.
     */
    private int mLastPosition = -1;
    private final SceneCommData mSceneCommData;
    /**
     * Context used to build the new-channel guide popup.
     */
    private Context mPopContext;

    public NewsPortalViewHelper(ViewGroup view, SceneCommData sceneCommData, Context popContext, Activity activity) {
        mView = view;
        mContext = mView.getContext();
        mActivity = activity;
        mSceneCommData = sceneCommData;
        mPopContext = popContext;
        // The video page and the news page draw their channels from different managers, and
        // realJump2Channel repeats this same choice.
        if (mSceneCommData.isVideoPage) {
            mChannels = VideoChannelManager.getShowChannelList(mContext);
        } else {
            mChannels = NewsChannelManager.getInstance().getShowChannelList(mContext);
        }

        // The order matters: initView creates mAdapter and finds mAddRedDot, and initData and
        // showAddRedDot both rely on them.
        initView();
        initData();
        showAddRedDot();
        // The registries hold weak references: whoever shows the portal keeps this helper.
        SceneStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, this);
        ActivityResultSync.register(CityListActivity.class.getSimpleName(),
                SceneKeyUtil.getSceneId(mSceneCommData.scene, mSceneCommData.subscene), this);
    }

    @Override
    public void onJumpToChannel(String channel, boolean inner) {
        if (inner) {
            // An inner jump reloads the channels and re-shows the current page even if the
            // position stays the same; the other path does nothing when that channel is already
            // shown.
            jumpToChannelInner(channel);
        } else {
            refreshAndJump2Channel(channel);
        }
    }

    @Override
    public void onActivityBack(String from, int resultCode, Bundle data) {
        // The result bundle must carry a "citymodel" string; from and resultCode are not read.
        backFromCityList(data);
    }

    private void initView() {
        mPortal = (RelativeLayout) mView.findViewById(R.id.rl_portal);
        mNightOverlay = (ViewGroup) mView.findViewById(R.id.rl_night_overlay);
        mRlTitle = (NewsPortalTitleRelaLayout) mView.findViewById(R.id.rl_title);
        mViewPager = (NewsPortalViewPager) mView.findViewById(R.id.news_vp);
        mScrollView = (HorizontalScrollView) mView.findViewById(R.id.news_sv_title);
        mEditBg = (ImageView) mView.findViewById(R.id.iv_edit_bg);
        mEditAdd = (ImageView) mView.findViewById(R.id.iv_edit_add);
        mDivider = mView.findViewById(R.id.v_title_divider);
        mAddRedDot = mView.findViewById(R.id.iv_scroll_title_add_reddot);

        // The helper listens to the pager before the adapter is attached, so no early page events
        // are missed.
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new NewsPortalPagerViewAdapter(mContext, mSceneCommData, mActivity);
        mScrollTitle = (ScrollTitle) mView.findViewById(R.id.news_ll_title);
        mScrollTitle.setData(mChannels);
        mScrollTitle.setFocusPostion(0);
        mScrollTitle.initWithTheme(ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
        mScrollTitle.notifyTitleChanged();

        mNewsTitleAddImg = (ViewGroup) mView.findViewById(R.id.news_img_title_add);

        mViewPager.setAdapter(mAdapter);

        mNewsTitleAddImg.setOnClickListener(this);
        // Video pages hide the add-channel button and give the title strip a fixed height of 36dp.
        if (mSceneCommData.isVideoPage) {
            mNewsTitleAddImg.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 36f));
            mScrollView.setLayoutParams(params);
        }

        mScrollTitle.setOnTitleItemClickListener(this);
    }

    @Override
    public void onTitleItemClick(View view) {
        // The title strip tags each item with its channel index, which is also its pager position.
        Integer index = (Integer) view.getTag();
        // The Integer is unboxed for this comparison. Tapping the channel already shown scrolls it
        // to the top and refreshes it instead of switching pages.
        if (index == mViewPager.getCurrentItem()) {
            jumpToCurrentChannel(true);
        } else {
            // Switching happens without animation, and the title strip is moved to match at once.
            mViewPager.setCurrentItem(index, false);
            mScrollTitle.jumpToPosition(index);
        }

        ReportManager.reportNewsNormalClickBySceneCo(mContext, mSceneCommData,
                "refresh_channel", "&channel=" + mChannels.get(index).c);
    }

    public void showChannelRedDot(String channelId, boolean showReddot) {
        mScrollTitle.showChannelRedDot(channelId, showReddot);
    }

    private void initData() {
        mAdapter.setData(mChannels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 当前是这个频道不刷新，如果不是这个频道调用跳转
     *
     * @return 是否成功跳转
     */
    public boolean jump2Channel(String channelId) {
        // Looks up the current page's channel in mChannels, so the pager's current item must be a
        // valid index into that list.
        TemplateChannel channel = mChannels.get(mViewPager.getCurrentItem());
        if (!TextUtils.isEmpty(channelId)) {
            if (channel != null && !TextUtils.isEmpty(channel.c)) {
                if (channelId.equals(channel.c)) {
                    return true;
                }
            }
        }
        return realJump2Channel(channelId);
    }

    /**
     * 跳转到指定频道
     */
    private boolean realJump2Channel(String channelId) {
        // Reloads the channel list so that channels added or removed elsewhere, for example in the
        // editor, are included before the search.
        if (mSceneCommData.isVideoPage) {
            mChannels = VideoChannelManager.getShowChannelList(mContext);
        } else {
            mChannels = NewsChannelManager.getInstance().getShowChannelList(mContext);
        }
        mAdapter.setData(mChannels);
        // Setting the adapter again rebuilds the pages from the new list.
        mViewPager.setAdapter(mAdapter);
        if (mChannels != null && mChannels.size() > 0) {
            // Falls back to the first channel when the id is empty or not found. For example, with
            // channels [a, b, c], "c" gives position 2 and "x" gives 0.
            int position = 0;
            if (!TextUtils.isEmpty(channelId)) {
                for (int i = 0; i < mChannels.size(); i++) {
                    TemplateChannel channel = mChannels.get(i);
                    if (channelId.equals(channel.c)) {
                        position = i;
                        break;
                    }
                }
            }
            Logger.d(TAG, "jump to " + mChannels.get(position).name + " success");
            mViewPager.setCurrentItem(position, false);
            mScrollTitle.setData(mChannels);
            mScrollTitle.setFocusPostion(position);
            mScrollTitle.notifyTitleChanged();
            // Opening a channel by jump counts as seeing it: its red dot is hidden, the manager
            // records the click, and the add button's dot is rechecked.
            if (mScrollTitle.isItemHasRedDot(position)) {
                mScrollTitle.hideItemRedDot(position);
            }
            NewsChannelManager.getInstance().channelRedDotClicked(mChannels.get(position));
            showAddRedDot();
            if ("imedia".equals(channelId)) {//自媒体频道
                // The self-media dot is marked as clicked only when that channel sits at a
                // non-zero position.
                if (position != 0) {
                    NewsSdkStatus.setMediaNoRedDotClicked(mContext, true);
                }
            }
            return true;
        }
        // False is returned only when the reloaded list is null or empty.
        return false;

    }

    /**
     * 跳转到指定频道，当前是这个频道时不跳转
     *
     * @return 是否成功跳转
     */
    public boolean refreshAndJump2Channel(String channelId) {
        return jump2Channel(channelId);
    }

    /**
     * 重新加载频道并跳转到指定频道，位置未变时延迟刷新显示当前页
     *
     * @return 位置是否未变
     */
    public boolean jumpToChannelInner(final String channelId) {
        realJump2Channel(channelId);
        // When the position changed, page settling in onPageScrolled handles the new page. When it
        // did not, that handling is skipped because mLastPosition is unchanged, so the page is
        // re-shown here instead.
        if (mLastPosition != mViewPager.getCurrentItem()) {
            return false;
        }
        // The current page is fetched after the 600 ms delay, from the adapter that
        // realJump2Channel has just reset.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
                NewsPortalSingleView singleView = null;
                if (item instanceof NewsPortalSingleView) {
                    singleView = (NewsPortalSingleView) item;
                }
                if (singleView != null) {
                    singleView.show();
                }

                NewsPortalLocalView localView = null;
                if (item instanceof NewsPortalLocalView) {
                    localView = (NewsPortalLocalView) item;
                }
                if (localView != null) {
                    // A local page first takes up the city chosen in the city list and then shows
                    // itself.
                    localView.backFromCiryList();
                    localView.show();
                }
            }
        }, 600);
        return true;
    }

    public void jumpToCurrentChannel(boolean refresh) {
        if (refresh) {
            // A refresh first tears down the shared video player; any error from that is ignored
            // so the refresh still runs.
            try {
                if (ContainerNews9.VIDEOPLAYER != null) {
                    ContainerNews9.VIDEOPLAYER.destory();
                }
            } catch (Throwable e) {
            }
        }

        // Acts only on single-channel, media and local pages; any other kind of page is left
        // unchanged.
        ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
        NewsPortalSingleView singleView = null;
        if (item instanceof NewsPortalSingleView) {
            singleView = (NewsPortalSingleView) item;
        }
        if (singleView != null) {
            if (refresh) {
                singleView.jump2TopAndRefresh();
            } else {
                singleView.jump2Top();
            }
        }
        NewsPortalMediaNoView mediaView = null;
        if (item instanceof NewsPortalMediaNoView) {
            mediaView = (NewsPortalMediaNoView) item;
        }
        if (mediaView != null) {
            if (refresh) {
                mediaView.jump2TopAndRefresh();
            } else {
                mediaView.jump2Top();
            }
        }

        NewsPortalLocalView localView = null;
        if (item instanceof NewsPortalLocalView) {
            localView = (NewsPortalLocalView) item;
        }
        if (localView != null) {
            if (refresh) {
                localView.jump2TopAndRefresh();
            } else {
                localView.jump2Top();
            }
        }
    }

    public void jumpToCurrentChannelInner(String channelId, boolean refresh) {
        // channelId is ignored, so this always acts on whatever page is current.
        jumpToCurrentChannel(refresh);
    }

    public void showMediaNoRedDot(boolean showRedDot) {
        boolean redShowed = mScrollTitle.showChannelRedDot("imedia", showRedDot);
        // The add button's dot follows the self-media dot only when the title strip actually
        // showed it; in every other case the dot is hidden.
        if (redShowed && showRedDot) {
            mAddRedDot.setVisibility(View.VISIBLE);
        } else {
            mAddRedDot.setVisibility(View.GONE);
        }
        // Registers the self-media channel with the manager's update set, which showAddRedDot
        // reads.
        NewsChannelManager.getInstance().addChannelToUpdate("imedia");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        mScrollTitle.scroll(arg0, arg1, arg2);
        Logger.d(TAG, "pagescroll position = " + arg0 + ",positionOffsetPixels" + arg2);
        // A pixel offset of 0 means the pager has settled on arg0; comparing it with mLastPosition
        // runs the per-page work once for each new page.
        if (arg2 == 0) {//已切换到当前页面
            if (arg0 != mLastPosition) {
                mLastPosition = arg0;
                checkRedDot();
                Logger.d(TAG, "hit position = " + arg0);
                try {
                    // A failure while notifying tab listeners is swallowed so that the red-dot and
                    // top-template work still runs.
                    TemplateChannel channel = mChannels.get(arg0);
                    TabStatusSync.notifyOnTabSelected(mSceneCommData.scene, mSceneCommData.subscene, arg0, channel.c);
                } catch (Exception e) {
                    //Ignore
                }
                // equals on a null addTopChannel is simply false, so nothing is delivered until
                // addOnTop has queued a channel.
                if (mChannels.get(arg0).c.equals(addTopChannel) && addTopTemplates != null && addTopTemplates.size() > 0) {
                    // The templates are copied before the field is cleared, so the clear() below
                    // cannot empty the list that refreshOnTop receives.
                    List<TemplateBase> list = new ArrayList<TemplateBase>();
                    list.addAll(addTopTemplates);
                    ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
                    if (item instanceof NewsPortalSingleView) {
                        ((NewsPortalSingleView) item).refreshOnTop(list);
                    }
                    addTopTemplates.clear();
                    addTopTemplates = null;
                }
            }
        }

    }

    @Override
    public void onPageSelected(int arg0) {
        Logger.d(TAG, "pageSelected position =" + arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        Logger.d(TAG, "state=" + arg0);
        // Once scrolling stops, the title strip's focus is moved to the page the pager actually
        // ended on.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            mScrollTitle.setFocusPostion(mViewPager.getCurrentItem());
            mScrollTitle.jumpToPosition(mViewPager.getCurrentItem());
        }
    }

    private void checkRedDot() {
        // Does nothing unless the current title item shows a red dot; in that case the same
        // clearing steps as a jump are applied.
        if (mScrollTitle.isItemHasRedDot(mViewPager.getCurrentItem())) {
            TemplateChannel channel = mChannels.get(mViewPager.getCurrentItem());
            if (channel != null) {
                if ("imedia".equals(channel.c)) {//自媒体频道
                    NewsSdkStatus.setMediaNoRedDotClicked(mContext, true);
                }
            }
            mScrollTitle.hideItemRedDot(mViewPager.getCurrentItem());
            NewsChannelManager.getInstance().channelRedDotClicked(mChannels.get(mViewPager.getCurrentItem()));
            showAddRedDot();
        }
    }

    @Override
    public void onClick(View v) {
        // A double tap within mClickInterval would otherwise open the editor twice.
        if (isClickTooFast()) {
            return;
        }
        if (v.getId() == R.id.news_img_title_add) {
            Bundle bundle = new Bundle();
            // The editor receives the current position, the channel list as JSON and the scene
            // data, all under string keys that the editor page reads.
            bundle.putInt("news_portal_present_channel", mViewPager.getCurrentItem());
            bundle.putString("news_portal_present_channel_list", TemplateChannel.listToJson(mChannels).toString());

            bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
            ActionJump.actionJumpChannelEditorPage(mContext, bundle);
            // Opening the editor switches off both the add-button dot and the new-channel guide
            // for later visits.
            NewsSdkStatus.setShowAddRedDot(mContext, false);
            NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
            mAddRedDot.setVisibility(View.GONE);
            NewsPortalMediaNoView.clearMediaNo();
        }
    }

    public void backFromCityList(Bundle extraInfo) {
        // extraInfo must not be null; the chosen city's c field is used as the channel id to jump
        // to.
        String str = extraInfo.getString("citymodel");
        CityModel city_model = CityModel.createFromStr(str);
        if (city_model != null) {
            this.jumpToChannelInner(city_model.c);
        }
    }

    /**
     * Only accepted clicks update mLastClick, so a burst of taps is measured from the first one.
     * For example, clicks at 0, 600 and 1100 ms: 600 is rejected (600 < 1000) and 1100 is
     * accepted. abs() also rejects clicks when the clock has moved back by less than the interval.
     */
    private boolean isClickTooFast() {
        boolean isClickTooFast = false;
        long currentClick = System.currentTimeMillis();
        long clickInterval = currentClick - mLastClick;
        if (Math.abs(clickInterval) < mClickInterval) {
            isClickTooFast = true;

        } else {
            mLastClick = currentClick;
        }
        return isClickTooFast;

    }

    private void showAddRedDot() {
        boolean hasUpdate = false;
        HashMap<String, TemplateChannel> updateChannel = NewsChannelManager.getInstance().getUpdateChannel();
        // When the update map is null or empty, the dot's visibility is left as it was.
        if (updateChannel != null && updateChannel.size() != 0) {
            for (String key : updateChannel.keySet()) {
                TemplateChannel channel = updateChannel.get(key);
                if (channel != null) {
                    // The dot is shown only when some channel carries update "1" and the stored
                    // preference is on; the preference defaults to off.
                    if ("1".equals(channel.update)) {
                        hasUpdate = true;
                    }
                }
            }
            if (hasUpdate && NewsSdkStatus.getShowAddRedDot(mContext, false)) {
                mAddRedDot.setVisibility(View.VISIBLE);
            } else {
                mAddRedDot.setVisibility(View.GONE);
            }
        }
    }

    public void showAddNewChannelGuide() {
        boolean hasExt = false;
        HashMap<String, TemplateChannel> extChannel = NewsChannelManager.getInstance().getExtChannel();
        // A null or empty extension map leaves the guide flag untouched.
        if (extChannel != null && extChannel.size() != 0) {
            for (String key : extChannel.keySet()) {
                TemplateChannel channel = extChannel.get(key);
                if (channel != null) {
                    if ("1".equals(channel.ext)) {
                        hasExt = true;
                    }
                }
            }
            try {
                if (hasExt && NewsSdkStatus.getShowAddNewChannelGuide(NewsSDK.getContext(), false)) {
                    NewChannelGuidePopupWindow.creat(mPopContext, mNewsTitleAddImg).showAsPopDown();
                } else {
                    // When there is no new channel to announce, the guide flag is switched off, so
                    // it is not offered again.
                    NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }


    public void addOnTop(String channelId, List<TemplateBase> templates) {
        // Switches to the channel first. If that channel's page does not exist yet, the templates
        // are queued, and a later call replaces any earlier queued batch.
        jump2Channel(channelId);
        ViewGroup item = mAdapter.getItem(channelId);
        if (item == null) {
            addTopChannel = channelId;
            addTopTemplates = templates;
        } else {
            if (item instanceof NewsPortalSingleView) {
                ((NewsPortalSingleView) item).refreshOnTop(templates);
            }
        }
    }


    public void initWithTheme(int scene) {
        setViewDiaplayWhithTheme(scene);
        mScrollTitle.initWithTheme(scene);
    }

    public void onThemeChanged(int scene) {
        setViewDiaplayWhithTheme(scene);
        mScrollTitle.onThemeChanged(scene);
    }

    private void setViewDiaplayWhithTheme(int scene) {
        // scene is a theme style resource id; -1 means no theme, and the views keep their current
        // look.
        if (scene == -1) {
            return;
        }
        TypedArray mTypedArray = null;
        try {
            mTypedArray = mContext.getResources().obtainTypedArray(scene);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        if (mTypedArray == null) {
            return;
        }
        // Each attribute that the theme does not set falls back to the light grey shown here.
        final int portalBgColor = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        final Drawable editBg = mTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_bg);
        final Drawable editAdd = mTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_add_img);
        final int titleDividerColor = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_divider_color, 0xffe8e8e8);
        final int titleBgColor = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_bg_color, 0xfff5f5f5);

        // The array is recycled once every value has been read and before any of them is applied.
        mTypedArray.recycle();
        mScrollView.setBackgroundColor(titleBgColor);
        mNewsTitleAddImg.setBackgroundColor(titleBgColor);
        mEditBg.setImageDrawable(editBg);
        mEditAdd.setImageDrawable(editAdd);
        mDivider.setBackgroundColor(titleDividerColor);
        mPortal.setBackgroundColor(portalBgColor);
        mRlTitle.setBackgroundColor(portalBgColor);
        // The night overlay is shown only for the NightTheme style.
        if (scene == R.style.NightTheme) {
            mNightOverlay.setVisibility(View.VISIBLE);
        } else {
            mNightOverlay.setVisibility(View.GONE);
        }
    }

    public void setTitleShowPercent(int presentPosition) {
        mRlTitle.setTitleShowPercent(presentPosition);
    }

    public void manualLoadMore() {
        ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
        NewsPortalSingleView singleView = null;
        if (item instanceof NewsPortalSingleView) {
            singleView = (NewsPortalSingleView) item;
        }
        if (singleView != null) {
            singleView.manualLoadMore();
        }

    }

    public void manualRefresh() {
        // Manual refresh runs only while paging is switched off.
        if (mCanScroll) {
            return;
        }
        ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
        NewsPortalSingleView singleView = null;
        if (item instanceof NewsPortalSingleView) {
            singleView = (NewsPortalSingleView) item;
        }
        if (singleView != null) {
            singleView.manualRefresh();
        }
    }


    public void setCanScroll(boolean canScroll) {
        this.mCanScroll = canScroll;
        mViewPager.setCanScroll(canScroll);
        // The title strip is shown only while the pager can be swiped.
        if (canScroll) {
            mRlTitle.setVisibility(View.VISIBLE);
        } else {
            mRlTitle.setVisibility(View.GONE);
        }
    }


    public void jump2TopAndRefresh() {
        // Only single-channel, local and safe-record pages react; on any other page this does
        // nothing.
        ViewGroup item = mAdapter.getItem(mViewPager.getCurrentItem());
        if (item instanceof NewsPortalSingleView) {
            NewsPortalSingleView portalSingleView = (NewsPortalSingleView) item;
            if (portalSingleView != null) {
                portalSingleView.jump2TopAndRefresh();
            }

        } else if (item instanceof NewsPortalLocalView) {

            NewsPortalLocalView localView = (NewsPortalLocalView) item;
            if (localView != null) {
                localView.jump2TopAndRefresh();
            }
        } else if (item instanceof NewsPortalSafeRecordView) {
            NewsPortalSafeRecordView rv = (NewsPortalSafeRecordView) item;
            if (rv != null) {
                rv.jump2TopAndRefresh();
            }
        }
    }


}
