/*
 * Shared constants for the card code: fully qualified Activity class names for detail pages, and
 * the numeric template types that ContainerDefine maps to card classes.
 */
package com.qihoo360.newssdk.view;

public class ContainerConst {
    // 业务Activity类名
    public static final String ACTIVITY_SEARCH_PAGE = "com.qihoo." + "haosou.msosdk.SearchActivity";
    public static final String ACTIVITY_SEARCHRESULT_PAGE = "com.qihoo." + "haosou.msosdk.SearchResultActivity";
    /**
     * The WebView, video and image page names serve as detail page class names in
     * ContainerDefine's table.
     */
    public static final String ACTIVITY_WEBVIEW_PAGE = "com.qihoo360." + "newssdk.page.NewsWebViewPage";
    public static final String ACTIVITY_VIDEO_PAGE = "com.qihoo360." + "newssdk.page.NewsVideoPage";
    public static final String ACTIVITY_IMAGE_PAGE = "com.qihoo360." + "newssdk.page.NewsImagePage";

    /**
     * Card types are offsets from this base, so TYPE_NEWS_n equals 1200 + n; for example,
     * TYPE_NEWS_15 is 1215. The base value is itself a type, mapped to the mark card.
     */
    public static final int TYPE_NEWS_BASE = 1200;
    public static final int TYPE_NEWS_1 = TYPE_NEWS_BASE + 1;
    public static final int TYPE_NEWS_2 = TYPE_NEWS_BASE + 2;
    public static final int TYPE_NEWS_3 = TYPE_NEWS_BASE + 3;
    public static final int TYPE_NEWS_4 = TYPE_NEWS_BASE + 4;
    public static final int TYPE_NEWS_5 = TYPE_NEWS_BASE + 5;
    public static final int TYPE_NEWS_6 = TYPE_NEWS_BASE + 6;
    public static final int TYPE_NEWS_7 = TYPE_NEWS_BASE + 7;
    public static final int TYPE_NEWS_8 = TYPE_NEWS_BASE + 8;
    public static final int TYPE_NEWS_9 = TYPE_NEWS_BASE + 9;
    public static final int TYPE_NEWS_10 = TYPE_NEWS_BASE + 10;
    public static final int TYPE_NEWS_11 = TYPE_NEWS_BASE + 11;
    public static final int TYPE_NEWS_12 = TYPE_NEWS_BASE + 12;
    public static final int TYPE_NEWS_13 = TYPE_NEWS_BASE + 13;
    public static final int TYPE_NEWS_14 = TYPE_NEWS_BASE + 14;
    /**
     * These four types are fixed values outside the 1200 range and have no entry in
     * ContainerDefine's ContainerType table.
     */
    public static final int TYPE_TT_NEWS_1601 = 1601;
    public static final int TYPE_TT_NEWS_1602 = 1602;
    public static final int TYPE_TT_NEWS_1603 = 1603;
    public static final int TYPE_TT_NEWS_1604 = 1604;
    /**
     * Numbering resumes at 1215 after the fixed types; their position in the list has no effect on
     * the values.
     */
    public static final int TYPE_NEWS_15 = TYPE_NEWS_BASE + 15;
    public static final int TYPE_NEWS_16 = TYPE_NEWS_BASE + 16;
    public static final int TYPE_NEWS_17 = TYPE_NEWS_BASE + 17;
    public static final int TYPE_NEWS_18 = TYPE_NEWS_BASE + 18;
    public static final int TYPE_NEWS_19 = TYPE_NEWS_BASE + 19;
    public static final int TYPE_NEWS_20 = TYPE_NEWS_BASE + 20;
    public static final int TYPE_NEWS_21 = TYPE_NEWS_BASE + 21;
    public static final int TYPE_NEWS_22 = TYPE_NEWS_BASE + 22;
    public static final int TYPE_NEWS_23 = TYPE_NEWS_BASE + 23;
    public static final int TYPE_NEWS_24 = TYPE_NEWS_BASE + 24;
    public static final int TYPE_NEWS_25 = TYPE_NEWS_BASE + 25;
    public static final int TYPE_NEWS_26 = TYPE_NEWS_BASE + 26;
    public static final int TYPE_NEWS_27 = TYPE_NEWS_BASE + 27;
    public static final int TYPE_NEWS_28 = TYPE_NEWS_BASE + 28;
    public static final int TYPE_NEWS_29 = TYPE_NEWS_BASE + 29;
    public static final int TYPE_NEWS_30 = TYPE_NEWS_BASE + 30;
    public static final int TYPE_NEWS_31 = TYPE_NEWS_BASE + 31;
    public static final int TYPE_NEWS_32 = TYPE_NEWS_BASE + 32;
    public static final int TYPE_NEWS_33 = TYPE_NEWS_BASE + 33;
}
