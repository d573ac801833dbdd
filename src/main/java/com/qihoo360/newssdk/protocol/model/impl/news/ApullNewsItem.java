/*
 * Models one news item from a feed response, with scalar fields plus nested thumbnails, detail
 * images, media, event tracks and tags, and converts it to and from org.json. create and
 * createList parse a server item; createFromJson and jsonToList read back what toJson and
 * listToJson wrote, so that pair also restores text_style and is_bold. Nested objects are handed
 * to NewsThumbImage, NewsImageDetail, NewsMedia and EventTrack, each with its own null rules.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻数据模型
 */
public class ApullNewsItem {

    /**
     * 新闻的unique_id
     */
    public String unique_id;

    public int r_id;

    /**
     * 灰度参数
     */
    public String gray_marks;

    /**
     * 扩展信息
     */
    public String extension;

    /**
     * 新闻的唯一id
     */
    public String news_id;

    /**
     * 发布时间
     */
    public String publish_time;

    /**
     * 发布时间戳
     */
    public long publish_ts;

    /**
     * 新闻标题
     */
    public String title;

    /**
     * 新闻地址
     */
    public String url;

    /**
     * 原始地址
     */
    public String src_url;

    /**
     * 新闻的类型
     */
    public String news_type;

    /**
     * 点赞次数
     */
    public long user_likes;

    /**
     * 被看次数
     */
    public long user_see;

    /**
     * 打开的类型
     */
    public int jump_type;

    /**
     * 频道id
     */
    public String c;

    /**
     * 文章id
     */
    public String a;

    /**
     * 缩略图
     */
    public List<NewsThumbImage> thumb_image;

    /**
     * 详情图
     */
    public List<NewsImageDetail> image_detail;

    /**
     * 媒体
     */
    public NewsMedia media;

    /**
     * 标题样式
     */
    public int text_style = 0;

    /**
     * 是否展示bold标签
     */
    public boolean isBold;

    /**
     * 标签，新闻
     */
    public List<String> tags;

    /**
     * 这个新闻信息的事件跟踪列表
     */
    public List<EventTrack> event_track;

    /**
     * The three lists start empty, but parsing replaces thumb_image and image_detail with the
     * nested createList results, and NewsImageDetail.createList returns null for a missing or
     * empty array; tags keeps this list and is only appended to.
     */
    public ApullNewsItem() {
        thumb_image = new ArrayList<NewsThumbImage>();
        image_detail = new ArrayList<NewsImageDetail>();
        tags = new ArrayList<String>();
    }

    public static List<ApullNewsItem> createList(Context context, RequestApull requestApull, JSONArray carr) {

        // A null array gives the immutable empty list; otherwise a new list holds an item for each
        // object returned by JsonHelper.JsonArrayToList.
        if (carr == null)
            return Collections.emptyList();

        List<ApullNewsItem> news = new ArrayList<ApullNewsItem>();

        List<JSONObject> _jarr = JsonHelper.JsonArrayToList(carr);
        for (JSONObject jo : _jarr) {
            ApullNewsItem n = create(context, requestApull, jo);
            // create returns null only for a null object, so this check drops only null entries
            // from the helper's list.
            if (n != null) {
                news.add(n);
            }
        }

        return news;
    }

    /**
     * Unlike createFromJson, this reads neither text_style nor is_bold, so they keep their
     * defaults of 0 and false.
     */
    public static ApullNewsItem create(Context context, RequestApull requestApull, JSONObject jo) {

        if (jo == null)
            return null;

        ApullNewsItem mApullNewsItem = new ApullNewsItem();

        mApullNewsItem.unique_id = jo.optString("unique_id");
        mApullNewsItem.r_id = jo.optInt("r_id");
        mApullNewsItem.gray_marks = jo.optString("gray_marks");
        mApullNewsItem.extension = jo.optString("extension");
        mApullNewsItem.news_id = jo.optString("news_id");
        mApullNewsItem.publish_time = jo.optString("publish_time");
        mApullNewsItem.publish_ts = jo.optLong("publish_ts");
        mApullNewsItem.title = jo.optString("title");
        mApullNewsItem.url = jo.optString("url");
        mApullNewsItem.src_url = jo.optString("src_url");
        mApullNewsItem.news_type = jo.optString("news_type");
        mApullNewsItem.user_likes = jo.optLong("user_likes");
        mApullNewsItem.user_see = jo.optLong("user_see");
        mApullNewsItem.jump_type = jo.optInt("jump_type");
        mApullNewsItem.c = jo.optString("c");
        mApullNewsItem.a = jo.optString("a");
        mApullNewsItem.thumb_image = NewsThumbImage.createList(jo.optJSONArray("thumb_image"));
        mApullNewsItem.image_detail = NewsImageDetail.createList(jo.optJSONArray("image_detail"));
        mApullNewsItem.media = NewsMedia.create(jo.optJSONObject("media"));
        // EventTrack.createList returns null for a missing or empty "event_track" array, so
        // event_track may be null.
        mApullNewsItem.event_track = EventTrack.createList(jo.optJSONArray("event_track"));
        JSONArray tag = jo.optJSONArray("tags");
        // The tags loop appends to the list made in the constructor rather than replacing it.
        if (tag != null && tag.length() > 0) {
            for (int i = 0; i < tag.length(); i++) {
                try {
                    // Only string tags are kept: a number or object makes the cast throw, and the
                    // catch skips it, so ["a", 5, "b"] yields ["a", "b"].
                    String one = (String) tag.get(i);
                    if (one != null) {
                        mApullNewsItem.tags.add(one);
                    }
                } catch (Throwable e) {

                }
            }
        }

        return mApullNewsItem;
    }

    /**
     * No "tags" key is written here, so items read back through createFromJson have empty tags.
     */
    public JSONObject toJson() {

        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "unique_id", this.unique_id);
        JsonHelper.putIntJo(jo, "r_id", this.r_id);
        JsonHelper.putStringJo(jo, "gray_marks", this.gray_marks);
        JsonHelper.putStringJo(jo, "extension", this.extension);

        JsonHelper.putStringJo(jo, "news_id", this.news_id);
        JsonHelper.putStringJo(jo, "publish_time", this.publish_time);
        JsonHelper.putLongJo(jo, "publish_ts", this.publish_ts);
        JsonHelper.putStringJo(jo, "title", this.title);
        JsonHelper.putStringJo(jo, "url", this.url);
        JsonHelper.putStringJo(jo, "src_url", this.src_url);
        JsonHelper.putStringJo(jo, "news_type", this.news_type);
        JsonHelper.putLongJo(jo, "user_likes", this.user_likes);
        JsonHelper.putLongJo(jo, "user_see", this.user_see);
        JsonHelper.putIntJo(jo, "jump_type", this.jump_type);
        JsonHelper.putStringJo(jo, "c", this.c);
        JsonHelper.putStringJo(jo, "a", this.a);
        JsonHelper.putJsonArrayJo(jo, "thumb_image", NewsThumbImage.listToJson(thumb_image));
        JsonHelper.putJsonArrayJo(jo, "image_detail", NewsImageDetail.listToJson(image_detail));
        // NewsMedia.toJson returns null when media is null, and EventTrack.listToJson does the
        // same for a null or empty list; what is written then depends on JsonHelper.
        JsonHelper.putJsonObjectJo(jo, "media", NewsMedia.toJson(media));
        JsonHelper.putIntJo(jo, "text_style", this.text_style);
        JsonHelper.putBooleanJo(jo, "is_bold", this.isBold);
        JsonHelper.putJsonArrayJo(jo, "event_track", EventTrack.listToJson(event_track));

        return jo;
    }

    /**
     * Every access is inside the catch, so a null jo fails at the first optString and the method
     * returns null instead of throwing.
     */
    public static ApullNewsItem createFromJson(JSONObject jo) {
        try {
            ApullNewsItem n = new ApullNewsItem();
            n.unique_id = jo.optString("unique_id");
            n.r_id = jo.optInt("r_id");
            n.gray_marks = jo.optString("gray_marks");
            n.extension = jo.optString("extension");
            n.news_id = jo.optString("news_id");
            n.publish_time = jo.optString("publish_time");
            n.publish_ts = jo.optLong("publish_ts");
            n.title = jo.optString("title");
            n.url = jo.optString("url");
            n.src_url = jo.optString("src_url");
            n.news_type = jo.optString("news_type");
            n.user_likes = jo.optLong("user_likes");
            n.user_see = jo.optLong("user_see");
            n.jump_type = jo.optInt("jump_type");
            n.c = jo.optString("c");
            n.a = jo.optString("a");
            n.thumb_image = NewsThumbImage.createList(jo.optJSONArray("thumb_image"));
            n.image_detail = NewsImageDetail.createList(jo.optJSONArray("image_detail"));
            n.media = NewsMedia.create(jo.optJSONObject("media"));
            n.text_style = jo.optInt("text_style");
            n.isBold = jo.optBoolean("is_bold");
            n.event_track = EventTrack.createList(jo.optJSONArray("event_track"));
            JSONArray tag = jo.optJSONArray("tags");
            if (tag != null && tag.length() > 0) {
                for (int i = 0; i < tag.length(); i++) {
                    try {
                        String one = (String) tag.get(i);
                        if (one != null) {
                            n.tags.add(one);
                        }
                    } catch (Throwable e) {

                    }
                }
            }
            return n;
        } catch (Throwable e) {

        }
        return null;
    }

    public static JSONArray listToJson(List<ApullNewsItem> newss) {
        // A null or empty list gives null, not an empty array.
        if (newss != null && newss.size() > 0) {
            JSONArray jarr = new JSONArray();
            for (ApullNewsItem n : newss) {
                // Items are appended in list order, so jsonToList restores the same order.
                jarr.put(n.toJson());
            }
            return jarr;
        }
        return null;
    }

    public static List<ApullNewsItem> jsonToList(JSONArray carr) {
        // A null or empty array gives null, while a non-empty one gives a list, so callers must
        // handle null.
        if (carr == null || carr.length() <= 0) {
            return null;
        }

        List<ApullNewsItem> news = new ArrayList<ApullNewsItem>();

        try {
            for (int i = 0; i < carr.length(); ++i) {
                // A non-object element makes the cast throw, which ends the loop and returns only
                // the items parsed before it.
                JSONObject jo = (JSONObject) carr.get(i);
                ApullNewsItem n = createFromJson(jo);
                news.add(n);
            }
        } catch (Exception ex) {

        }
        return news;
    }
}
