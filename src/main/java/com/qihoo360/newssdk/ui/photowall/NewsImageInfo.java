/*
 * Holds one gallery news item parsed from a JSON response: article fields, share and related URLs,
 * and the image list that the photo wall pages through.
 */
package com.qihoo360.newssdk.ui.photowall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsImageInfo {

    public String src;
    public String title;
    public long pub_time;
    public String content;
    public String wapurl;
    public String category;

    public String rptid;
    public int index;
    public boolean descEnable;
    public String shareUrl;
    public List<ImageSingleData> imageList;
    public String relateUrl;

    public static class ImageSingleData {
        public String desc;
        public int width;
        public int height;
        public String url;
        public String thumbUrl;
        public String title;
    }

    /**
     * Returns null only for a null argument; without a "data" object it returns an instance with
     * every field at its default and does not read "ext". Missing string keys become empty strings
     * through optString.
     */
    public static NewsImageInfo create(JSONObject newsJson) {
        if (newsJson == null) return null;
        NewsImageInfo hrTmp = new NewsImageInfo();

        JSONObject data = newsJson.optJSONObject("data");

        if (data == null) {
            return hrTmp;
        }
        hrTmp.src = data.optString("src");
        hrTmp.title = data.optString("title");
        hrTmp.pub_time = data.optLong("pub_time");
        hrTmp.content = data.optString("content");
        hrTmp.wapurl = data.optString("wapurl");

        hrTmp.category = data.optString("category");
        hrTmp.rptid = data.optString("rptid");

        hrTmp.index = data.optInt("index");
        // True only when the value is exactly 1; a missing key reads as 0.
        hrTmp.descEnable = data.optInt("descEnable") == 1;

        JSONArray imgDataArray = data.optJSONArray("img_data");
        // Only the first entry of img_data is read; imageList stays null without a non-empty "img"
        // array, which SliderAdapter counts as zero pages.
        if (imgDataArray != null) {
            JSONObject imgDataObj = imgDataArray.optJSONObject(0);
            if (imgDataObj != null) {
                JSONArray arr = imgDataObj.optJSONArray("img");
                if (arr != null && arr.length() > 0) {
                    hrTmp.imageList = new ArrayList<ImageSingleData>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject imgObj = arr.optJSONObject(i);
                        // thumbUrl is not filled here, so ImageWallItemView loads these images by
                        // url alone.
                        ImageSingleData s = new ImageSingleData();
                        s.desc = imgObj.optString("desc");
                        s.width = imgObj.optInt("width");
                        s.height = imgObj.optInt("height");
                        s.url = imgObj.optString("url");
                        s.title = imgObj.optString("title");
                        hrTmp.imageList.add(s);
                    }
                }

            }
        }
        // "ext" is read from the top-level object, beside "data" rather than inside it.
        JSONObject extJson = newsJson.optJSONObject("ext");
        if (extJson != null) {
            hrTmp.relateUrl = extJson.optString("relateUrl");
            hrTmp.shareUrl = extJson.optString("shareUrl");
        }
        return hrTmp;
    }
}
