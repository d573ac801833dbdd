/*
 * Fetches the video channel list from the server at most once per time limit and stores it as JSON
 * in its own preference file, separate from the news channel cache. getShowChannelList reads that
 * stored JSON back on every call and unwraps each entry to its TemplateChannel; nothing is kept in
 * memory.
 */
package com.qihoo360.newssdk.control.channel;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.protocol.ChannelRequestManagerV;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoChannelManager {

    public static void init() {
        queryNetwork(12 * 60 * 60 * 1000);
    }

    public static List<TemplateChannel> getShowChannelList(Context context) {
        // When nothing is stored, NewsSDK.DEFAULT_TAB_TEXT is returned instead and parsed like a
        // stored value.
        String mWebChannels = PrefWrapper.getString(context, "chargescreen_video_sdk_status_last_queryed_channels", NewsSDK.DEFAULT_TAB_TEXT, "chargescreen_video_sdk_status");
        List<TemplateChannelWrapper> mWebChannelsTX = null;
        if (!TextUtils.isEmpty(mWebChannels)) {
            mWebChannelsTX = TemplateChannelWrapper.jsonToList(mWebChannels);
        }
        List<TemplateChannel> resultList = new ArrayList<>();
        // Returns an empty list when nothing parses, never null.
        if (mWebChannelsTX != null && mWebChannelsTX.size() > 0) {
            for (TemplateChannelWrapper nci : mWebChannelsTX) {
                resultList.add(nci.mTemplateChannel);
            }
        }
        return resultList;
    }

    //保存最新的channel列表
    static void saveWebChannels(List<TemplateChannelWrapper> channels) {
        //如果预缓存的频道为空，则存上次的缓存数据
        if (channels.size() > 0) {
            // An empty response keeps the previously stored list.
            JSONObject jsonObject = TemplateChannelWrapper.listToJson(channels);
            if (jsonObject != null) {
                PrefWrapper.setString(NewsSDK.getContext(), "chargescreen_video_sdk_status_last_queryed_channels", jsonObject.toString(), "chargescreen_video_sdk_status");
            }
        }
    }

    public static void queryNetwork(long limit) {
        final long now = System.currentTimeMillis();
        // Same throttle as the news channels, but with its own stored check time, so the two
        // fetches are limited independently.
        if (Math.abs(now - NewsSdkStatus.getLastCheckVideoChannelsTime(NewsSDK.getContext())) > limit) {
            NewsSdkStatus.setLastCheckVideoChannelsTime(NewsSDK.getContext(), now);
            ChannelRequestManagerV.requestChannel(NewsSDK.getContext(), new ChannelRequestManagerV.Listener() {

                @Override
                public void onResponse(List<TemplateChannelWrapper> tcs) {
                    if (tcs != null && tcs.size() > 0) {
                        saveWebChannels(tcs);
                    }
                }
            });
        }
    }

    public static void handleScreenOn() {
        VideoChannelManager.queryNetwork(12 * 60 * 60 * 1000);
    }


}
