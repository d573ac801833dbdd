/*
 * Builds the like or dislike URL for an article from the common parameters plus the article's url,
 * title and tag.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 给文章点赞或踩。action 1 为赞，2 为踩。
 */
public class RequestZanCaiAdd extends RequestBase {

    public final String url;
    public final String title;
    public final String tag;
    public final int action;

    public RequestZanCaiAdd(String url, String title, String tag, int action) {
        this.url = url;
        this.title = title;
        this.tag = tag;
        this.action = action;
    }

    @Override
    public String getURI() {
        // The action code is sent under the key type and is not checked, so a value other than 1
        // or 2 is passed through as is.
        return new RequestParams(SdkConst.getNewsZancaiAddUrl()).addCommon()
                .add("url", url).add("title", title).add("tag", tag).add("type", action).toString();
    }
}
