/*
 * Keeps the news channel lists in memory (shown, optional and the full web list) and rebuilds them
 * from preferences: the cached server channel JSON, per-channel user records, and resource arrays
 * as a fallback. queryNetwork asks the server at most once per time limit. A response is written
 * to the cache, merged into the "update" and "ext" marker maps, and has its local and imedia
 * channels rewritten before the lists are rebuilt. refreshAllList splits channels by status, falls
 * back to resources when nothing is shown, then applies the user's choices through
 * combineWebAndUser. The marker maps are stored as JSON keyed by channel c and set the red-dot and
 * new-channel-guide flags.
 */
package com.qihoo360.newssdk.control.channel;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.pref.UserChannelOperator;
import com.qihoo360.newssdk.protocol.ChannelRequestManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewsChannelManager {

    private static final String TAG = "NewsChannelManager";

    /**
     * Channels shown as tabs: server channels with the show status plus any the user re-enabled,
     * ordered by mPosition after combineWebAndUser. Getters return this live list itself, not a
     * copy.
     */
    final List<NewsChannelInfo> mShowChannelInfos = new ArrayList<NewsChannelInfo>();

    /**
     * Created lazily by getInstance; the check is repeated inside the lock so two first callers
     * cannot both construct one.
     */
    private static NewsChannelManager instance;

    private static Object lock = new Object();
    /**
     * Every channel from the last refresh's source list, whatever its status, including channels
     * that went into neither the shown nor the optional list.
     */
    private final List<NewsChannelInfo> mWebChannelInfos = new ArrayList<>();
    /**
     * Channels the user can add: server channels with the hide status plus any the user hid.
     */
    private final List<NewsChannelInfo> mOptionalChannelInfos = new ArrayList<NewsChannelInfo>();

    public static NewsChannelManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NewsChannelManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // The limit is 12 * 60 * 60 * 1000 = 43,200,000 ms, so the server is asked at most twice a
        // day from here and from handleScreenOn.
        queryNetwork(12 * 60 * 60 * 1000);
        if (mShowChannelInfos == null || mShowChannelInfos.size() <= 0) {
            // The cache load runs on its own thread. The emptiness check is repeated inside it
            // because another caller may have filled the list before the thread starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mShowChannelInfos == null || mShowChannelInfos.size() <= 0) {
                        loadAllListInCache(NewsSDK.getContext());
                    }
                }
            }, "loadAllListInCache").start();
        }
    }

    public void uninit() {

    }

    public void handleScreenOn() {
        queryNetwork(12 * 60 * 60 * 1000);
    }

    public List<NewsChannelInfo> getShowChannelInfoList(Context context) {
        return getShowChannelInfoList(context, false);
    }

    /**
     * With flush false the cache is read only when the shown list is empty. With flush true it is
     * always reloaded, which also rebuilds the optional and web lists.
     */
    public List<NewsChannelInfo> getShowChannelInfoList(Context context, boolean flush) {
        if (flush || mShowChannelInfos == null || mShowChannelInfos.size() <= 0) {
            loadAllListInCache(context);
        }
        return mShowChannelInfos;
    }

    /**
     * A reload here rebuilds the shown list as well, since refreshAllList clears and refills all
     * three lists.
     */
    public List<NewsChannelInfo> getOptionalChannelInfoList(Context context) {
        if (mOptionalChannelInfos == null || mOptionalChannelInfos.size() == 0) {
            loadAllListInCache(context);
        }
        return mOptionalChannelInfos;
    }

    /**
     * Synchronized on the instance like refreshAllList, so the copy is not taken while a refresh
     * is clearing and refilling the list.
     */
    public synchronized List<TemplateChannel> getShowChannelList(Context context) {
        List<NewsChannelInfo> nciList = getShowChannelInfoList(context);
        List<TemplateChannel> resultList = new ArrayList<TemplateChannel>();
        if (nciList != null) {
            for (NewsChannelInfo nci : nciList) {
                resultList.add(nci.mTemplateChannel);
            }
        }
        return resultList;
    }

    /**
     * Unlike getOptionalChannelInfoList this never loads the cache; it returns an empty list if no
     * refresh has run yet.
     */
    public List<TemplateChannel> getOptionalChannelList(Context context) {
        List<TemplateChannel> resultList = new ArrayList<TemplateChannel>();
        for (NewsChannelInfo nci : mOptionalChannelInfos) {
            resultList.add(nci.mTemplateChannel);
        }
        return resultList;
    }

    /**
     * Reads the stored user records, not the in-memory lists; returns 0 when none are stored. For
     * stored positions 3, 7 and 5 the result is 7.
     */
    public int getMaxPosition(Context context) {
        int maxPostion = 0;
        List<NewsChannelInfo> localChannels = getUserChannels(context);
        for (int i = 0; i < localChannels.size(); i++) {
            if (localChannels.get(i).mPosition > maxPostion) {
                maxPostion = localChannels.get(i).mPosition;
            }
        }
        return maxPostion;
    }

    /**
     * The in-memory lists are updated under the instance lock first. Each channel is then stored
     * as its own JSON record under its c value. A null or empty list does nothing.
     */
    public void saveUserChannels(Context context, List<NewsChannelInfo> channels) {
        if (channels != null && channels.size() > 0) {
            synchronized (this) {
                combineWebAndUser(channels);
            }
            for (NewsChannelInfo channel : channels) {
                String value = channel.toJsonObj().toString();
                UserChannelOperator.setUserChannelOperator(context, channel.mTemplateChannel.c, value);
            }
        }
    }

    /**
     * Only the shown list is searched, so a channel that exists but sits in the optional list
     * returns false, as does an empty c.
     */
    public boolean canJump2Channel(String cValue) {
        if (TextUtils.isEmpty(cValue)) {
            return false;
        }
        if (mShowChannelInfos == null) {
            return false;
        }
        for (int i = 0; i < mShowChannelInfos.size(); i++) {
            NewsChannelInfo news = mShowChannelInfos.get(i);
            if (news != null && news.mTemplateChannel != null && cValue.equals(news.mTemplateChannel.c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新
     */
    final synchronized void refreshAllList(Context context, List<TemplateChannel> newlist) {
        // All three lists are cleared first, so a refresh replaces their contents instead of
        // appending to them.
        mWebChannelInfos.clear();
        mShowChannelInfos.clear();
        mOptionalChannelInfos.clear();

        // 刷新网络的，传入列表为空时使用缓存的网络频道
        List<NewsChannelInfo> templateChannels = NewsChannelInfo.createList(
                newlist == null || newlist.size() == 0 ? getWebChannels() : newlist);

        // 将templateChannels重新构造为日常显示的几个
        if (templateChannels != null && templateChannels.size() > 0) {
            // A channel whose status is neither show nor hide lands in neither list but is still
            // kept in mWebChannelInfos below.
            for (NewsChannelInfo channel : templateChannels) {
                if (NewsChannelInfo.STATUS_SHOW.equals(channel.mTemplateChannel.status)) {
                    mShowChannelInfos.add(channel);
                } else if (NewsChannelInfo.STATUS_HIDE.equals(channel.mTemplateChannel.status)) {
                    mOptionalChannelInfos.add(channel);
                }
            }
            mWebChannelInfos.addAll(templateChannels);
        }

        // 如果依然没有显示频道，默认显示几个，防止出现白屏的局面
        if (mShowChannelInfos.size() == 0) {
            // The fallback names and c values come from paired resource arrays.
            String[] names = context.getResources().getStringArray(R.array.news_type_name);
            String[] ids = context.getResources().getStringArray(R.array.news_type_c);
            mShowChannelInfos.addAll(NewsChannelInfo.createList(names, ids));

            // The optional list is replaced as well, so the fallback shown and optional sets
            // always come from resources together.
            mOptionalChannelInfos.clear();
            names = context.getResources().getStringArray(R.array.news_type_name_optional);
            ids = context.getResources().getStringArray(R.array.news_type_c_optional);
            mOptionalChannelInfos.addAll(NewsChannelInfo.createList(names, ids));
        }

        // 读取本地用户已经修改的值，进行频道拆分
        List<NewsChannelInfo> mUserChannels = getUserChannels(context);
        // User records are applied last so the user's show/hide choices and positions override the
        // server's status.
        if (mUserChannels != null && mUserChannels.size() > 0) {
            combineWebAndUser(mUserChannels);
        }
    }

    /**
     * 根据本地缓存加载数据
     */
    final void loadAllListInCache(Context context) {
        // Passing null makes refreshAllList read the cached web channel JSON.
        refreshAllList(context, null);
    }

    /**
     * 获取本地用户的频道设置信息
     */
    private static List<NewsChannelInfo> getUserChannels(Context context) {
        // Records that NewsChannelInfo.create turns into null are skipped; the result is never
        // null, only possibly empty.
        List<NewsChannelInfo> userChannels = new ArrayList<NewsChannelInfo>();
        List<String> userChannelsString = UserChannelOperator.getAllUserChannelOperators(context);
        if (userChannelsString != null && userChannelsString.size() > 0) {
            for (String cs : userChannelsString) {
                NewsChannelInfo newsInfo = NewsChannelInfo.create(cs);
                if (newsInfo != null) {
                    userChannels.add(newsInfo);
                }
            }
        }
        return userChannels;
    }

    /**
     * 根据用户的设定情况，重新构造日常显示的频道、可选的频道
     */
    private void combineWebAndUser(List<NewsChannelInfo> mUserChannels) {
        // For each user record the shown list is searched by c, and mPosition and mUserState are
        // copied over; state 2 moves the channel to the optional list. If it was not moved, the
        // optional list is searched the same way, and state 1 moves a match to the end of the
        // shown list. A shown match with a state other than 2 leaves isFound false, so the
        // optional list is searched too.
        for (int i = 0; i < mUserChannels.size(); i++) {
            NewsChannelInfo newsChannelInfo = mUserChannels.get(i);
            boolean isFound = false;
            for (int k = mShowChannelInfos.size() - 1; k >= 0; k--) {
                NewsChannelInfo tmpInfo = mShowChannelInfos.get(k);
                if (tmpInfo != null && tmpInfo.mTemplateChannel != null && !TextUtils.isEmpty(tmpInfo.mTemplateChannel.c) && tmpInfo.mTemplateChannel.c.equals(newsChannelInfo.mTemplateChannel.c)) {
                    tmpInfo.mPosition = newsChannelInfo.mPosition;
                    tmpInfo.mUserState = newsChannelInfo.mUserState;
                    if (newsChannelInfo.mUserState == 2) {
                        // 被用户取消显示，移到可选列表
                        mShowChannelInfos.remove(tmpInfo);
                        mOptionalChannelInfos.add(tmpInfo);
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                // 在备选列表中找
                for (int k = mOptionalChannelInfos.size() - 1; k >= 0; k--) {
                    NewsChannelInfo tmpInfo = mOptionalChannelInfos.get(k);
                    if (tmpInfo.mTemplateChannel.c.equals(newsChannelInfo.mTemplateChannel.c)) {
                        tmpInfo.mPosition = newsChannelInfo.mPosition;
                        tmpInfo.mUserState = newsChannelInfo.mUserState;
                        if (newsChannelInfo.mUserState == 1) {
                            mOptionalChannelInfos.remove(tmpInfo);
                            mShowChannelInfos.add(tmpInfo);
                            break;
                        }
                    }
                }
            }
        }
        // 对频道重新排序
        for (int i = 0; i < mShowChannelInfos.size() - 1; i++) {
            for (int j = i + 1; j < mShowChannelInfos.size(); j++) {
                // Pairs are swapped only when the later item has a smaller, nonzero position. A
                // position of 0 is treated as unset and is never pulled ahead of positioned
                // channels.
                if (mShowChannelInfos.get(i).mPosition > mShowChannelInfos.get(j).mPosition && mShowChannelInfos.get(j).mPosition != 0) {
                    // The remove/add pairs swap the items at i and j. For [A,B,C] with i=0 and
                    // j=2: remove A gives [B,C], add at 2 gives [B,C,A], remove index 1 takes C
                    // giving [B,A], and add at 0 gives [C,B,A].
                    NewsChannelInfo temp = mShowChannelInfos.remove(i);
                    mShowChannelInfos.add(j, temp);
                    temp = mShowChannelInfos.remove(j - 1);
                    mShowChannelInfos.add(i, temp);
                }
            }
        }
    }


    //保存最新的channel列表
    final void saveWebChannels(List<TemplateChannel> channels) {
        //如果预缓存的频道为空，则存上次的缓存数据
        if (channels.size() > 0) {
            // An empty response leaves the previous cache in place; a null list would throw here.
            JSONObject jsonObject = TemplateChannel.listToJson(channels);
            if (jsonObject != null) {
                NewsSdkStatus.setLastQueredChannels(NewsSDK.getContext(), jsonObject.toString());
            }
        }
    }

    //保存有更新的频道数据
    final void saveUpdateChannel(List<TemplateChannel> updateTCs) {
        // An update of "1" adds the channel to the stored map if absent and turns the red dot on.
        // An update that is empty or "0" removes a stored entry only when that entry's own update
        // was already cleared by channelRedDotClicked. For stored x with update "" and incoming x
        // with "0", x is removed; stored x with "1" stays.
        if (updateTCs == null || updateTCs.size() == 0) {
            return;
        }
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (tmp == null) {
            tmp = new HashMap<String, TemplateChannel>();
        }
        for (int i = 0; i < updateTCs.size(); i++) {
            TemplateChannel tc = updateTCs.get(i);
            //添加新频道
            if (tc != null && ("1").equals(tc.update)) {
                if (!(tmp.containsKey(tc.c))) {
                    tmp.put(tc.c, tc);
                    // The red dot is raised only when a key is newly added, not for a channel
                    // already in the map.
                    NewsSdkStatus.setShowAddRedDot(NewsSDK.getContext(), true);
                }
                //删除无效频道
            } else if (tc != null && (TextUtils.isEmpty(tc.update) || ("0").equals(tc.update)) &&
                    !TextUtils.isEmpty(tc.c) && tmp.containsKey(tc.c)) {
                TemplateChannel ttc = tmp.get(tc.c);
                if (ttc != null && TextUtils.isEmpty(ttc.update)) {
                    tmp.remove(ttc.c);
                }
            }
        }
        if (tmp.size() >= 0) {
            // The merged map is written back even when it has become empty.
            JSONObject jo = TemplateChannel.hashMapToJson(tmp);
            if (jo != null) {
                NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), jo.toString());
            }
        }
    }

    //新频道提示
    final void saveExtChannel(List<TemplateChannel> ext) {
        // Same merge as saveUpdateChannel, but driven by the ext field and raising the new-channel
        // guide flag instead of the red dot.
        if (ext == null || ext.size() == 0) {
            return;
        }
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsExt(NewsSDK.getContext()));
        if (tmp == null) {//首次进入时没有缓存数据
            tmp = new HashMap<String, TemplateChannel>();
        }
        for (int i = 0; i < ext.size(); i++) {
            TemplateChannel tc = ext.get(i);
            if (tc != null && "1".equals(tc.ext)) {
                if (!(tmp.containsKey(tc.c))) {
                    // 放入集合中
                    tmp.put(tc.c, tc);
                    NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), true);
                }
            } else if (tc != null && (TextUtils.isEmpty(tc.ext) || "0".equals(tc.ext)) && !TextUtils.isEmpty(tc.c) && tmp.containsKey(tc.c)) {
                TemplateChannel templateChannel = tmp.get(tc.c);
                if (templateChannel != null && TextUtils.isEmpty(templateChannel.ext)) {
                    tmp.remove(templateChannel.c);
                }
            }
        }
        if (tmp.size() >= 0) {
            JSONObject jo = TemplateChannel.hashMapToJson(tmp);
            if (jo != null) {
                NewsSdkStatus.setLastQueredChannelsExt(NewsSDK.getContext(), jo.toString());
            }
        }
    }

    //获取更新信息
    public HashMap<String, TemplateChannel> getUpdateChannel() {
        // Never returns null: an empty map is returned when nothing is stored or parsing gives
        // null.
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (tmp == null) {
            tmp = new HashMap<String, TemplateChannel>();
        }
        return tmp;
    }

    //获取新增信息
    public HashMap<String, TemplateChannel> getExtChannel() {
        // Never returns null, like getUpdateChannel, but reads the ext map.
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsExt(NewsSDK.getContext()));
        if (tmp == null) {
            tmp = new HashMap<String, TemplateChannel>();
        }
        return tmp;
    }

    //剔除有更新的频道数据
    public void channelRedDotClicked(TemplateChannel tc) {
        // The entry's update is cleared to "" rather than the entry being removed. That makes it
        // removable by the next saveUpdateChannel, and keeps a repeated server "1" from re-adding
        // it, because the key still exists.
        if (TextUtils.isEmpty(tc.c))
            return;
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (tmp != null) {
            TemplateChannel ch = tmp.get(tc.c);
            if (ch != null) {
                ch.update = "";
            }
            NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), TemplateChannel.hashMapToString(tmp));
        }
    }


    //检测本地频道是否有本地频道，如果有，城市被切换的频道都需要发生c,name变化，引用c为key的地方都需要进行即时同步
    private void updateLocalUserOperateChannel(CityModel cityModel) {
        // Only the first stored user record whose c starts with "local" is rewritten. Its stored
        // key is renamed to the city's c, and saveUserChannels then both persists it and applies
        // it to the in-memory lists.
        List<NewsChannelInfo> userOperateChannelList = getUserChannels(NewsSDK.getContext());
        if (userOperateChannelList == null) {
            return;
        }
        if (cityModel == null)
            return;
        for (NewsChannelInfo news : userOperateChannelList) {
            if (news.mTemplateChannel == null || TextUtils.isEmpty(news.mTemplateChannel.c))
                continue;
            if (news.mTemplateChannel.c.startsWith("local")) {
                UserChannelOperator.updateUserKey(NewsSDK.getContext(), news.mTemplateChannel.c, cityModel.c);
                news.mTemplateChannel.c = cityModel.c;
                news.mTemplateChannel.name = cityModel.name;
                List<NewsChannelInfo> newsListTmp = new ArrayList<>();
                newsListTmp.add(news);
                this.saveUserChannels(NewsSDK.getContext(), newsListTmp);
                break;
            }
        }
    }

    //检测预缓存的频道，并修正
    private void updateLocalChannel(CityModel cityModel) {
        // Needs a city with both c and name. Only the first cached web channel whose c starts with
        // "local" is renamed. Channels with an empty name are skipped, and the cache is rewritten
        // even when nothing matched.
        if (cityModel == null || TextUtils.isEmpty(cityModel.c) || TextUtils.isEmpty(cityModel.name)) {
            return;
        }
        List<TemplateChannel> localToutiaoChannelsPre = getWebChannels();
        if (localToutiaoChannelsPre == null || localToutiaoChannelsPre.size() <= 0) {
            return;
        }
        for (TemplateChannel tc : localToutiaoChannelsPre) {
            if (tc == null || TextUtils.isEmpty(tc.name)) {
                continue;
            }
            if (tc == null || TextUtils.isEmpty(tc.c))
                continue;
            if (tc.c.startsWith("local")) {
                tc.c = cityModel.c;
                tc.name = cityModel.name;
                break;
            }
        }
        JSONObject jsonObject = TemplateChannel.listToJson(localToutiaoChannelsPre);
        if (jsonObject != null) {
            NewsSdkStatus.setLastQueredChannels(NewsSDK.getContext(), jsonObject.toString());
        }
    }

    //更新imedia频道名称
    final void updateImediaChannel() {
        // Only the name changes, to a string resource, for the first cached channel whose c starts
        // with "imedia"; its c is kept, so user records keyed by c still match.
        List<TemplateChannel> localToutiaoChannelsPre = getWebChannels();
        if (localToutiaoChannelsPre == null || localToutiaoChannelsPre.size() <= 0) {
            return;
        }
        for (TemplateChannel tc : localToutiaoChannelsPre) {
            if (tc == null || TextUtils.isEmpty(tc.name)) {
                continue;
            }
            if (tc == null || TextUtils.isEmpty(tc.c)) {
                continue;
            }
            if (tc.c.startsWith("imedia")) { // 只需要处理频道名称
                tc.name = NewsSDK.getContext().getResources().getString(R.string.news_portal_zhongmei_text3);
                break;
            }
        }
        JSONObject jsonObject = TemplateChannel.listToJson(localToutiaoChannelsPre);
        if (jsonObject != null) {
            NewsSdkStatus.setLastQueredChannels(NewsSDK.getContext(), jsonObject.toString());
        }
    }

    //城市切换
    public void locationChange(CityModel cityModel) {
        // The cache and the user records are both rewritten before the reload, so the rebuilt
        // lists see the new city on both sides.
        updateLocalChannel(cityModel);
        updateLocalUserOperateChannel(cityModel);
        // 加载内容
        loadAllListInCache(NewsSDK.getContext());
    }

    //处理首页频道更新标志
    public void addChannelToUpdate(String s) {
        // Marks channel s as updated in the stored update map. If absent, it creates an entry
        // holding only c and update. The red dot is raised for every s except exactly "imedia".
        if (TextUtils.isEmpty(s))
            return;
        // 添加到集合
        HashMap<String, TemplateChannel> tmp = TemplateChannel.jsonToHashMap(NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext()));
        if (tmp != null) {
            TemplateChannel t = tmp.get(s);
            if (t != null) {
                t.update = "1";
            } else {
                TemplateChannel channel = new TemplateChannel();
                channel.c = s;
                channel.update = "1";
                tmp.put(s, channel);
            }
        } else {
            tmp = new HashMap<String, TemplateChannel>();
            TemplateChannel channel = new TemplateChannel();
            channel.c = s;
            channel.update = "1";
            tmp.put(s, channel);
        }

        if (!"imedia".equals(s)) {
            NewsSdkStatus.setShowAddRedDot(NewsSDK.getContext(), true);
        }

        NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), TemplateChannel.hashMapToString(tmp));
    }

    /**
     * Returns null, not an empty list, when no channel JSON has been cached; callers check for
     * both.
     */
    private List<TemplateChannel> getWebChannels() {
        String json = NewsSdkStatus.getLastQueredChannels(NewsSDK.getContext());
        List<TemplateChannel> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = TemplateChannel.jsonToList(json);
        }
        return list;
    }

    /**
     * Math.abs also triggers a request when the clock has moved backward by more than the limit.
     * The check time is stored before the request is sent, so a failed request is not retried
     * until the limit passes again.
     */
    public void queryNetwork(long limit) {
        final long now = System.currentTimeMillis();
        if (Math.abs(now - NewsSdkStatus.getLastCheckChannelsTime(NewsSDK.getContext())) > limit) {
            NewsSdkStatus.setLastCheckChannelsTime(NewsSDK.getContext(), now);
            ChannelRequestManager.requestChannel(NewsSDK.getContext(), new ChannelRequestManager.Listener() {

                @Override
                public void onResponse(List<TemplateChannel> tcs) {
                    if (tcs != null && tcs.size() > 0) {
                        // The full list is cached first, then the same list feeds the update and
                        // ext marker merges.
                        saveWebChannels(tcs);

                        saveUpdateChannel(tcs);

                        saveExtChannel(tcs);

                        // 城市更新
                        CityModel triggerCityModel = LocalPrefHelper.getSelectCity(NewsSDK.getContext());
                        // The selected city is preferred, with the shown city as a fallback;
                        // locationChange ignores a null city.
                        if (triggerCityModel == null) {
                            triggerCityModel = LocalPrefHelper.getShowCity(NewsSDK.getContext());
                        }

                        locationChange(triggerCityModel);

                        // The imedia rename happens after locationChange has already reloaded, so
                        // that reload lacks the new name and only the final refresh below picks it
                        // up.
                        updateImediaChannel();

                        // This runs last, so the in-memory lists are built from the cache
                        // rewritten above.
                        refreshAllList(NewsSDK.getContext(), null);
                    }
                }
            });
        }
    }

}
