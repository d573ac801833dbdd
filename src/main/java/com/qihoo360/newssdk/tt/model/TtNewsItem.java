/*
 * Parses news entries from a JSON feed response into display items, picks a layout type from the
 * images each entry carries, and turns items into JSON and back again for storage. createList
 * walks the response array and builds each item with create. It then records the newest and oldest
 * hot times through TtSpHelper so that later requests can page from them. The nested image and
 * filter-word types use matching read and write pairs, and toJson writes every key that
 * createFromJsonString reads back.
 */
package com.qihoo360.newssdk.tt.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.view.ContainerConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtNewsItem extends TemplateBase {
    public long groupId;
    public long itemId;
    public String tag;
    public String title;
    public String source;
    public String articleUrl;
    public String url;
    public long beHotTime;
    public String articleAbstract;
    public String shareUrl;
    public boolean hasVideo;
    public long videoWatchCount;
    public int tip;
    public String label;
    public int diggCount;
    public int buryCount;
    public int commentCount;
    public DictImage middleImage;
    public List<DictImage> largeImageList;
    public List<DictImage> imageList;
    public List<FilterWord> filterWords;
    public int adId;
    public JSONObject logExtra;

    public int nativeTextStyle;

    /**
     * Image entry read by create and written by createJo. In both, url_list is held as an array of
     * objects that each carry one "url" key.
     */
    public static class DictImage {
        String uri;
        public String url;
        int width;
        int height;
        List<String> urlList;

        /**
         * Returns null for a null or empty string and for text that is not a JSON object. Missing
         * keys become "" or 0, and a missing or empty url_list leaves urlList null.
         */
        static DictImage create(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) return null;
            DictImage item = null;
            try {
                JSONObject jo = new JSONObject(jsonString);

                item = new DictImage();

                item.url = jo.optString("url");
                item.uri = jo.optString("uri");
                item.width = jo.optInt("width");
                item.height = jo.optInt("height");
                item.urlList = urlList(jo.optJSONArray("url_list"));
            } catch (Exception e) {
            }
            return item;
        }

        /**
         * url_list is written through urlList2Ja, which gives an empty array when urlList is null,
         * so reading this output back with create turns it into null again.
         */
        JSONObject createJo() {
            JSONObject jo = new JSONObject();
            try {
                jo.putOpt("url", url);
                jo.putOpt("uri", uri);
                jo.putOpt("width", width);
                jo.putOpt("height", height);
                jo.putOpt("url_list", urlList2Ja());
            } catch (JSONException e) {
            }
            return jo;
        }

        String createJsonString() {
            JSONObject jo = createJo();
            if (jo != null) {
                return jo.toString();
            } else {
                return null;
            }
        }

        JSONArray urlList2Ja() {
            JSONArray ja = new JSONArray();
            if (urlList != null) {
                for (String u : urlList) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.putOpt("url", u);
                        ja.put(jo);
                    } catch (JSONException e) {
                    }
                }
            }
            return ja;
        }


        /**
         * Returns null for a missing or empty array. Entries that are not objects are skipped, and
         * an object without "url" adds "", so [{"url":"a"},5,{}] gives ["a", ""].
         */
        static List<String> urlList(JSONArray ja) {
            if (ja == null || ja.length() < 1) {
                return null;
            }
            List<String> list = new ArrayList<String>();
            try {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    if (jo != null) {
                        list.add(jo.optString("url"));
                    }
                }
            } catch (Exception e) {
            }
            return list;
        }

    }

    public static class FilterWord {
        public String id;
        public String name;
        public boolean isSelected;

        /**
         * Returns null only for a null object; absent keys give "" for id and name and false for
         * is_selected.
         */
        static FilterWord createFilterWord(JSONObject jo) {
            FilterWord item = null;
            if (jo != null) {
                item = new FilterWord();

                item.id = jo.optString("id");
                item.name = jo.optString("name");
                item.isSelected = jo.optBoolean("is_selected");
            }

            return item;
        }
    }

    /**
     * Returns an empty list for a null array. create copies requestTtNews.action into each item,
     * so one action branch is taken for the whole array, and entries that raise JSONException are
     * skipped. The hot-time bounds are saved only after the loop, so the getLoadTime read inside
     * the loop sees the value stored before this response.
     */
    public static List<TemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestTtNews requestTtNews, JSONArray ja, String reqId) {
        if (ja == null) {
            return Collections.emptyList();
        }
        // Zero marks a bound as unset, and a bound is saved only when it is non-zero.
        long maxBeHotTime = 0;
        long minBeHotTime = 0;
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = (JSONObject) ja.get(i);
                TtNewsItem item = TtNewsItem.create(ctx, i, requestTs, responseTs, requestTtNews, jo, reqId);
                if (item != null) {
                    if (NetworkRequestBase.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "template type:" + item.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + item.uniqueid);
                    }

                    // Action 0 takes the largest hot time and, only while no load time has been
                    // saved yet, also the smallest: times 500, 300 and 400 give max 500 and min
                    // 300.
                    if (item.action == 0) {
                        if (item.beHotTime > maxBeHotTime) {
                            maxBeHotTime = item.beHotTime;
                        }
                        if (TtSpHelper.getLoadTime() == 0) {
                            if (minBeHotTime == 0 || minBeHotTime > item.beHotTime) {
                                minBeHotTime = item.beHotTime;
                            }
                        }
                    } else if (item.action == 1) {
                        if (item.beHotTime > maxBeHotTime) {
                            maxBeHotTime = item.beHotTime;
                        }
                    } else if (item.action == 2) {
                        // For action 2 this variable holds the smallest time instead. With times
                        // 300, 200 and 250 it becomes 300, then 200, and 250 is not below 200, so
                        // 200 is saved as the load time.
                        if (item.beHotTime < maxBeHotTime || maxBeHotTime == 0) {
                            maxBeHotTime = item.beHotTime;
                        }
                    }
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }

        // Each saved bound overwrites the stored one. Action 0 updates the refresh time and, on a
        // first load, the load time; action 1 updates only the refresh time; action 2 updates only
        // the load time.
        if (requestTtNews.action == 0) {
            if (maxBeHotTime != 0) {
                TtSpHelper.saveRefreshTime(maxBeHotTime);
            }
            if (minBeHotTime != 0) {
                TtSpHelper.saveLoadTime(minBeHotTime);
            }
        } else if (requestTtNews.action == 1) {
            if (maxBeHotTime != 0) {
                TtSpHelper.saveRefreshTime(maxBeHotTime);
            }
        } else if (requestTtNews.action == 2) {
            if (maxBeHotTime != 0) {
                TtSpHelper.saveLoadTime(maxBeHotTime);
            }
        }
        return list;
    }

    /**
     * Returns null only for a null object. Missing keys become 0, "" or false. Any exception
     * thrown midway, such as from a null requestTtNews, is swallowed and the partly filled item is
     * still returned.
     */
    public static TtNewsItem create(Context ctx, int index, long requestTs, long responseTs, RequestTtNews requestTtNews, JSONObject jo, String reqId) {
        if (jo == null) return null;

        TtNewsItem item = new TtNewsItem();
        try {
            item.groupId = jo.optLong("group_id");
            item.itemId = jo.optLong("item_id");
            item.tag = jo.optString("tag");
            item.title = jo.optString("title");
            item.source = jo.optString("source");
            item.articleUrl = jo.optString("article_url");
            item.url = jo.optString("url");
            item.beHotTime = jo.optLong("behot_time");
            item.articleAbstract = jo.optString("abstract");
            item.shareUrl = jo.optString("share_url");
            // 视频
            item.hasVideo = jo.optBoolean("has_video");
            item.videoWatchCount = jo.optLong("video_watch_count");
            item.tip = jo.optInt("tip");
            item.label = jo.optString("label");
            item.diggCount = jo.optInt("digg_count");
            item.buryCount = jo.optInt("bury_count");
            item.commentCount = jo.optInt("comment_count");
            // optString returns the text of a nested object or array, so the image fields are
            // parsed again from that text. A missing key gives "" and so a null image or list.
            item.middleImage = DictImage.create(jo.optString("middle_image"));
            item.largeImageList = createImageList(jo.optString("large_image_list"));
            item.imageList = createImageList(jo.optString("image_list"));
            item.filterWords = TtNewsItem.createFilterWordList(jo.optJSONArray("filter_words"));
            item.adId = jo.optInt("ad_id");
            item.logExtra = jo.optJSONObject("log_extra");

            // 设置type: 默认1601，有大图列表1602，三图1603，有中图1604
            item.type = ContainerConst.TYPE_TT_NEWS_1601;
            // Checks run in order, so an item with both a large list and three images gets 1602.
            // image_list needs exactly three entries, so two or four fall through to the
            // middle-image check. A large_image_list of "[]" parses to an empty list and does not
            // count.
            if (item.largeImageList != null && item.largeImageList.size() > 0) {
                item.type = ContainerConst.TYPE_TT_NEWS_1602;
            } else if (item.imageList != null && item.imageList.size() == 3) {
                item.type = ContainerConst.TYPE_TT_NEWS_1603;
            } else if (item.middleImage != null) {
                item.type = ContainerConst.TYPE_TT_NEWS_1604;
            }
            // Fixed value for items built from the feed; createFromJsonString restores tt from its
            // stored key instead.
            item.tt = 12;
            item.index = index;
            item.requestTs = requestTs;
            item.responseTs = responseTs;
            // Scene fields come from the request rather than the entry, so every item in one
            // response shares them.
            item.scene = requestTtNews.sceneCommData.scene;
            item.subscene = requestTtNews.sceneCommData.subscene;
            item.referScene = requestTtNews.sceneCommData.referScene;
            item.referSubscene = requestTtNews.sceneCommData.referSubscene;
            item.customViewWidth = requestTtNews.sceneCommData.customViewWidth;
            item.stype = requestTtNews.sceneCommData.stype;

            // The four force flags are looked up per scene and subscene when the item is built and
            // then kept on the item, so toJson output carries them.
            item.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(requestTtNews.sceneCommData.scene, requestTtNews.sceneCommData.subscene);
            item.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(requestTtNews.sceneCommData.scene, requestTtNews.sceneCommData.subscene);
            item.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(requestTtNews.sceneCommData.scene, requestTtNews.sceneCommData.subscene);
            item.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(requestTtNews.sceneCommData.scene, requestTtNews.sceneCommData.subscene);

            item.action = requestTtNews.action;
            item.channel = requestTtNews.channel;
            // The group id in decimal, so 123 gives "123" and a missing group_id gives "0".
            item.uniqueid = item.groupId + "";

        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Rebuilds an item from toJson output. Feed fields use the same keys as create, while tt,
     * index, the timestamps, scene data, force flags, action, channel and uniqueid come from the
     * extra keys toJson writes rather than from a request. Any Throwable, such as from text that
     * is not a JSON object, yields null.
     */
    public static TtNewsItem createFromJsonString(final String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TtNewsItem item = new TtNewsItem();
            item.groupId = jo.optLong("group_id");
            item.itemId = jo.optLong("item_id");
            item.tag = jo.optString("tag");
            item.title = jo.optString("title");
            item.source = jo.optString("source");
            item.articleUrl = jo.optString("article_url");
            item.url = jo.optString("url");
            item.beHotTime = jo.optLong("behot_time");
            item.articleAbstract = jo.optString("abstract");
            item.shareUrl = jo.optString("share_url");
            // 视频
            item.hasVideo = jo.optBoolean("has_video");
            item.videoWatchCount = jo.optLong("video_watch_count");
            item.tip = jo.optInt("tip");
            item.label = jo.optString("label");
            item.diggCount = jo.optInt("digg_count");
            item.buryCount = jo.optInt("bury_count");
            item.commentCount = jo.optInt("comment_count");
            item.middleImage = DictImage.create(jo.optString("middle_image"));
            item.largeImageList = createImageList(jo.optString("large_image_list"));
            item.imageList = createImageList(jo.optString("image_list"));
            item.filterWords = TtNewsItem.createFilterWordList(jo.optJSONArray("filter_words"));
            item.adId = jo.optInt("ad_id");
            item.logExtra = jo.optJSONObject("log_extra");

            // 设置type: 默认1601，有大图列表1602，三图1603，有中图1604
            item.type = ContainerConst.TYPE_TT_NEWS_1601;
            if (item.largeImageList != null && item.largeImageList.size() > 0) {
                item.type = ContainerConst.TYPE_TT_NEWS_1602;
            } else if (item.imageList != null && item.imageList.size() == 3) {
                item.type = ContainerConst.TYPE_TT_NEWS_1603;
            } else if (item.middleImage != null) {
                item.type = ContainerConst.TYPE_TT_NEWS_1604;
            }
            item.tt = jo.optInt("tt");
            item.index = jo.optInt("index");
            item.requestTs = jo.optLong("requestTs");
            item.responseTs = jo.optLong("responseTs");
            item.scene = jo.optInt("scene");
            item.subscene = jo.optInt("subscene");
            item.referScene = jo.optInt("referScene");
            item.referSubscene = jo.optInt("referSubscene");
            item.customViewWidth = jo.optInt("customViewWidth");
            item.stype = jo.optString("stype");

            item.forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
            item.forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
            item.forceShowOnTop = jo.optBoolean("forceShowOnTop");
            item.forceShowFullscreen = jo.optBoolean("forceShowFullscreen");

            item.action = jo.optInt("action");
            item.channel = jo.optString("channel");
            item.type = jo.optInt("type");
            item.uniqueid = jo.optString("uniqueid");

            // nativeTextStyle is set only here and written by toJson; create leaves it at 0.
            item.nativeTextStyle = jo.optInt("nativeTextStyle");

            return item;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * putOpt skips null values, so a null middleImage, logExtra or string field leaves its key
     * out, and reading it back gives "" or null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("group_id", groupId);
            jo.putOpt("item_id", itemId);
            jo.putOpt("tag", tag);
            jo.putOpt("title", title);
            jo.putOpt("source", source);
            jo.putOpt("article_url", articleUrl);
            jo.putOpt("url", url);
            jo.putOpt("behot_time", beHotTime);
            jo.putOpt("abstract", articleAbstract);
            jo.putOpt("share_url", shareUrl);
            // 视频
            jo.putOpt("has_video", hasVideo);
            jo.putOpt("video_watch_count", videoWatchCount);
            jo.putOpt("tip", tip);
            jo.putOpt("label", label);
            jo.putOpt("digg_count", diggCount);
            jo.putOpt("bury_count", buryCount);
            jo.putOpt("comment_count", commentCount);
            if (middleImage != null) {
                // Stored as the image's JSON text rather than a nested object, which matches
                // create reading it with optString.
                jo.putOpt("middle_image", middleImage.createJsonString());
            }
            // createImageListJa returns an empty array for a null list, so these keys are always
            // present; createImageList then reads "[]" back as an empty list rather than null.
            jo.putOpt("large_image_list", createImageListJa(largeImageList));
            jo.putOpt("image_list", createImageListJa(imageList));
            // createFilterWordList2Ja returns null for an empty list, so the key is dropped and
            // reading back gives a null list.
            jo.putOpt("filter_words", createFilterWordList2Ja(filterWords));
            jo.putOpt("ad_id", adId);
            jo.putOpt("log_extra", logExtra);

            JsonHelper.putIntJo(jo, "tt", tt);
            JsonHelper.putIntJo(jo, "index", index);
            JsonHelper.putLongJo(jo, "requestTs", requestTs);
            JsonHelper.putLongJo(jo, "responseTs", responseTs);
            JsonHelper.putIntJo(jo, "scene", scene);
            JsonHelper.putIntJo(jo, "subscene", subscene);
            JsonHelper.putIntJo(jo, "referScene", referScene);
            JsonHelper.putIntJo(jo, "referSubscene", referSubscene);
            JsonHelper.putIntJo(jo, "customViewWidth", customViewWidth);
            JsonHelper.putStringJo(jo, "stype", stype);

            JsonHelper.putBooleanJo(jo, "forceHideIgnoreButton", forceHideIgnoreButton);
            JsonHelper.putBooleanJo(jo, "forceJumpVideoDetail", forceJumpVideoDetail);
            JsonHelper.putBooleanJo(jo, "forceShowOnTop", forceShowOnTop);
            JsonHelper.putBooleanJo(jo, "forceShowFullscreen", forceShowFullscreen);

            JsonHelper.putIntJo(jo, "action", action);
            JsonHelper.putStringJo(jo, "channel", channel);
            JsonHelper.putIntJo(jo, "type", type);
            JsonHelper.putStringJo(jo, "uniqueid", uniqueid);

            jo.put("nativeTextStyle", nativeTextStyle);
        } catch (JSONException e) {
        }
        return jo;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        } else {
            return null;
        }
    }

    /**
     * Gives the same text as toJsonString.
     */
    public String createJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns null for a missing or empty array. Entries that are not objects make getJSONObject
     * throw and are skipped.
     */
    static List<TtNewsItem.FilterWord> createFilterWordList(JSONArray ja) {
        if (ja == null || ja.length() < 1) return null;

        List<TtNewsItem.FilterWord> list = new ArrayList<TtNewsItem.FilterWord>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                if (jo != null) {
                    list.add(FilterWord.createFilterWord(jo));
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty list, which makes putOpt in toJson omit the key; null items
     * are skipped.
     */
    static JSONArray createFilterWordList2Ja(List<FilterWord> list) {
        if (list == null || list.size() < 1) return null;

        JSONArray ja = new JSONArray();
        for (FilterWord item : list) {
            if (item != null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.putOpt("id", item.id);
                    jo.putOpt("name", item.name);
                    jo.putOpt("is_selected", item.isSelected);
                } catch (JSONException e) {
                }
                ja.put(jo);
            }
        }
        return ja;
    }

    /**
     * Returns null for empty text or text that is not a JSON array, and an empty list for "[]".
     * Entries that are not objects are skipped.
     */
    static List<DictImage> createImageList(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONArray ja = new JSONArray(jsonString);
            List<DictImage> list = new ArrayList<DictImage>();
            try {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    if (jo != null) {
                        DictImage imageItem = DictImage.create(jo.toString());
                        if (imageItem != null) {
                            list.add(imageItem);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return list;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Never returns null: a null or empty list gives an empty array, and null entries are skipped.
     */
    static JSONArray createImageListJa(List<DictImage> list) {
        JSONArray ja = new JSONArray();
        if (list == null || list.size() < 1) return ja;

        for (int i = 0; i < list.size(); i++) {
            DictImage item = list.get(i);
            if (item != null) {
                JSONObject jo = item.createJo();
                if (jo != null) {
                    ja.put(jo);
                }
            }
        }
        return ja;
    }
}
