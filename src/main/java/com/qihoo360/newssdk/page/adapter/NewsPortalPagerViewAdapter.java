/*
 * Backs a ViewPager with one page per channel, building each page the first time its position is
 * instantiated and caching it in a map keyed by the channel's c field. Later instantiations reuse
 * that cached page: it is detached from any old parent and then added to the container.
 * destroyItem only detaches the page, so a page and everything it has loaded outlive scrolling
 * away. After setData and notifyDataSetChanged, getItemPosition moves each cached page to its
 * channel's new index, or drops it when the channel is gone.
 */
package com.qihoo360.newssdk.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalLocalView;
import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.page.helper.NewsPortalSafeRecordView;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.page.helper.NewsPortalWebview;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻门户的频道翻页：每个频道一页，翻到时才创建。
 * 本地频道（c 以 local 开头）、自媒体频道（imedia）、安全报告频道、带网址（u）的网页频道各有专门的页面，其余为普通新闻列表。
 */
public class NewsPortalPagerViewAdapter extends PagerAdapter {

    /**
     * Matched with startsWith, so any c that begins with these letters gets the local page.
     */
    private static final String CHANNEL_LOCAL_PREFIX = "local";
    private static final String CHANNEL_MEDIA = "imedia";

    private final Context mContext;
    private final SceneCommData mSceneCommData;
    private final Activity mActivity;
    /**
     * Holds a copy of the list passed to setData; every position index used by the pager points
     * into it.
     */
    private final List<TemplateChannel> mChannels = new ArrayList<TemplateChannel>();
    /** 已创建的页面，按频道 id */
    private final HashMap<String, ViewGroup> mViews = new HashMap<String, ViewGroup>();

    public NewsPortalPagerViewAdapter(Context context, SceneCommData sceneCommData, Activity activity) {
        mContext = context;
        mSceneCommData = sceneCommData;
        mActivity = activity;
    }

    /**
     * Replaces the channel list without notifying anyone, so callers must call
     * notifyDataSetChanged afterwards, because ViewPager checks that getCount only changes
     * together with a notification. Cached pages in mViews are kept, so a channel that comes back
     * in a later list reuses its old page.
     */
    public void setData(List<TemplateChannel> channels) {
        mChannels.clear();
        if (channels != null) {
            mChannels.addAll(channels);
        }
    }

    /**
     * @return 该位置已创建的页面，未创建或越界时为 null
     */
    public ViewGroup getItem(int position) {
        if (position < 0 || position >= mChannels.size()) {
            return null;
        }
        // Looks the page up by the channel's c, so two channels that share a c also share one
        // page.
        return mViews.get(mChannels.get(position).c);
    }

    /**
     * @return 该频道已创建的页面，未创建时为 null
     */
    public ViewGroup getItem(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        return mViews.get(channelId);
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels.get(position).name;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TemplateChannel channel = mChannels.get(position);
        // The cache is keyed by c, so returning to a position after destroyItem finds the same
        // page and does not rebuild or restart it.
        ViewGroup page = mViews.get(channel.c);
        if (page == null) {
            page = createPage(channel);
            mViews.put(channel.c, page);
        }
        // The detach is needed because addView throws when the child already has a parent, which a
        // cached page may still have.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    /**
     * Picks the page type in this order: c starting with "local", c equal to "imedia", the
     * safe-record channel, a non-empty u, and otherwise a plain list. The first match wins, so a
     * local channel that also has a u still gets the local page. A null c is compared as "", so it
     * falls through to the u check. Every page type except the media page is started here.
     */
    private ViewGroup createPage(TemplateChannel channel) {
        String c = channel.c == null ? "" : channel.c;
        if (c.startsWith(CHANNEL_LOCAL_PREFIX)) {
            NewsPortalLocalView view = new NewsPortalLocalView(mContext, mSceneCommData, channel);
            view.start();
            return view;
        }
        if (CHANNEL_MEDIA.equals(c)) {
            // 自媒体页在构造时自行开始
            return new NewsPortalMediaNoView(mContext, mSceneCommData, c);
        }
        if (TemplateChannel.CHANNEL_SAFE_RECORD.equals(c)) {
            NewsPortalSafeRecordView view = new NewsPortalSafeRecordView(mContext, mSceneCommData, channel);
            view.start();
            return view;
        }
        if (!TextUtils.isEmpty(channel.u)) {
            NewsPortalWebview view = new NewsPortalWebview(mContext, mSceneCommData, channel, mActivity);
            view.start();
            return view;
        }
        NewsPortalSingleView view = new NewsPortalSingleView(mContext, mSceneCommData, channel);
        view.start();
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page; it stays in mViews for reuse.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 频道列表变化后所有页面按新列表重新放置
        for (int i = 0; i < mChannels.size(); i++) {
            // Example: with cached pages for channels [a, b], after setData([b, a]) the page of a
            // reports 1. A page whose channel is no longer in the list reports POSITION_NONE, and
            // the pager destroys it.
            if (mViews.get(mChannels.get(i).c) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
