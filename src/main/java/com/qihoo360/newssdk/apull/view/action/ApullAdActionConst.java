/*
 * Integer codes for ad click behaviour: 1 to 3 open a news page in normal, large-image or video
 * form, and 4 opens a URL.
 */
package com.qihoo360.newssdk.apull.view.action;

public class ApullAdActionConst {

    /**
     * 资讯类行为，打开新闻普通页面
     */
    public static final int TYPE_ACTION_JUMP_NEWS_NORMAL = 1;
    /**
     * 资讯类行为，打开新闻大图页面
     */
    public static final int TYPE_ACTION_JUMP_NEWS_IMAGE = 2;
    /**
     * 资讯类行为，打开新闻视频广告
     */
    public static final int TYPE_ACTION_JUMP_NEWS_VIDEO = 3;

    /**
     * 通用行为，打开url
     */
    public static final int TYPE_ACTION_JUMP_URL = 4;
}
