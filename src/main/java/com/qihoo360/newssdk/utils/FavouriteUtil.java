/*
 * Builds the Bundle of arguments handed to the favourites interface, from either a like record or
 * a news template. Both builders always return a Bundle, and a null source gives an empty one.
 * Only the template builder also stores the full news JSON under KEY_TEMPLATE.
 */
package com.qihoo360.newssdk.utils;

import android.os.Bundle;

import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

/**
 * 收藏接口的参数：标题与地址。
 */
public class FavouriteUtil {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    /** 新闻模板（json），回调中由 FavouriteInterface.toMap 还原为模板 */
    public static final String KEY_TEMPLATE = "template";

    public static Bundle buildArgs(LikeData data) {
        Bundle b = new Bundle();
        if (data != null) {
            b.putString(KEY_TITLE, data.title);
            b.putString(KEY_URL, data.url);
        }
        return b;
    }

    public static Bundle buildArgs(TemplateNews news) {
        Bundle b = new Bundle();
        if (news != null) {
            // The template's t and u fields fill the title and url keys.
            b.putString(KEY_TITLE, news.t);
            b.putString(KEY_URL, news.u);
            b.putString(KEY_TEMPLATE, news.toJsonString());
        }
        return b;
    }
}
