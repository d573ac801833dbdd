/*
 * Holds one video's details parsed from a JSON reply. create reads errno and errmsg from the root,
 * copies the video fields from the nested "data" object, turns its "tag" array into a list and its
 * "zmt" object into a Zmt, and reads the root-level "ext" object into an Ext. create never writes
 * playUri, playPosition, Ext.zan, Ext.cai or Zmt.isAttentioned, so it leaves them at Java
 * defaults.
 */
package com.qihoo360.newssdk.video.model;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 视频内容中的数据字段  请求的vid字段内容 */
public class VideoInfoData {
    /**
     * Reads as 0 when the key is absent, because optInt falls back to 0.
     */
    public int errno;
    public String  errmsg;

    public String  category;
    public int     duration;
    public long    playcnt;
    public long    pub_time;
    public String  content;
    public String  description;
    public String  vid;
    public int     width;
    public int     height;
    public String  type;
    public String  title;
    public String  img_url;
    public String  wapurl;
    public String  rptid;
    /**
     * Stays null, not an empty list, when the "tag" array is missing or empty, so readers must
     * check for null.
     */
    public ArrayList<String> tag;
    public String playLink;

    public Uri     playUri; // 播放的链接地址

    public String  redirect;
    public Ext     ext;
    public Zmt     zmt;
    
    public int playPosition; // 本地历史播放的位置，用于播放刷新后，之前的播放前进进度。

    public static class Ext {
        public String  relateUrl;
        public int     zan;
        public int     cai;
        public String  zc_get;
        public String  zc_add;
        public String  shareUrl;
    }

    public static class Zmt {
        public String id;
        public String pic;
        public String name; // 自媒体的名字
        public String desc; // 自媒体的详细介绍
        public String att_add; // 自媒体的关注接口路径
        public String att_get; // 自媒体的判断是否已关接口路径
        public String portal_url; // 向用户传是的自媒体的portal地址路径
        public boolean isAttentioned; // 当前用户是否关注比此zmt
    }

    /**
     * Returns null only for a null argument. Any other object yields an instance even when keys
     * are missing: the opt getters give "" for missing strings and 0 for missing numbers.
     */
    public static VideoInfoData create(JSONObject obj) {

        if (null == obj) {
            return null;
        }

        VideoInfoData vid = new VideoInfoData();

        vid.errno = obj.optInt("errno");
        vid.errmsg = obj.optString("errmsg");
        // When "data" is absent, every video field keeps its default and zmt stays null, but ext
        // is still read because it sits at the root.
        JSONObject data = obj.optJSONObject("data");
        if (null != data) {
            vid.redirect = data.optString("redirect");
            vid.category = data.optString("category");
            vid.pub_time = data.optLong("pub_time");
            vid.title = data.optString("title");
            vid.content = data.optString("content");
            vid.description = data.optString("description");
            vid.playcnt = data.optLong("playcnt");
            vid.wapurl = data.optString("wapurl");
            vid.vid = data.optString("vid");
            vid.type = data.optString("type");
            vid.height = data.optInt("height");
            vid.width = data.optInt("width");
            vid.duration = data.optInt("duration");
            vid.img_url = data.optString("img_url");
            vid.rptid = data.optString("rptid");
            vid.playLink = data.optString("playLink");
            JSONArray tagArr = data.optJSONArray("tag");

            if (tagArr != null && tagArr.length() > 0) {
                vid.tag = new ArrayList<String>(tagArr.length());
                for (int i = 0; i < tagArr.length(); ++i) {
                    // Each element is read with optString, so an element that is not a string is
                    // stored as its text form.
                    String tag = tagArr.optString(i);
                    vid.tag.add(tag);
                }
            }

            JSONObject zmt = data.optJSONObject("zmt");
            // zmt stays null when the reply has no "zmt" object, so callers must check it before
            // using the media fields.
            if (zmt != null) {
                vid.zmt = new Zmt();
                vid.zmt.id = zmt.optString("id");
                vid.zmt.pic = zmt.optString("pic");
                vid.zmt.name = zmt.optString("name");
                vid.zmt.desc = zmt.optString("desc");
                vid.zmt.att_add = zmt.optString("att_add");
                vid.zmt.att_get = zmt.optString("att_get");
                vid.zmt.portal_url = zmt.optString("portal_url");
            }

        }
        // "ext" is taken from the root object, as a sibling of "data", not from inside it.
        JSONObject ext = obj.optJSONObject("ext");
        if (null != ext) {
            vid.ext = new Ext();
            vid.ext.zc_get = ext.optString("zc_get");
            vid.ext.zc_add = ext.optString("zc_add");
            vid.ext.shareUrl = ext.optString("shareUrl");
            vid.ext.relateUrl = ext.optString("relateUrl");
        }

        return vid;
    }

}
