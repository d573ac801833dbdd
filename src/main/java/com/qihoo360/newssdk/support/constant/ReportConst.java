/*
 * String keys for reporting refresh triggers and list or page kinds, plus default scene values of
 * 0.
 */
package com.qihoo360.newssdk.support.constant;

public class ReportConst {

    public static final String  REFRESH_CHANNEL = "refresh_channel";
    public static final String  REFRESH_PULL = "refresh_pull";
    public static final String  REFRESH_PULL_MANUAL = "refresh_userpull";
    public static final String  REFRESH_SLIP = "refresh_slip";
    public static final String  REFRESH_BEFROE = "refresh_before";
    public static final String  CHANNEL_EDIT = "channel_edit";
    public static final String  AUTO_REFRESH = "auto_refresh";
    /**
     * Both scene defaults are 0, and the sub-scene default matches the scene default.
     */
    public static final int DEFAULT_SCENE = 0;
    public static final int DEFAULT_SUB_SCENE = 0;

    public static final String V_LIST ="v_list";
    public static final String LIST ="list";
    public static final String GIF ="gif";
    public static final String SLIP ="slip";
    public static final String RELATE ="relate";
    public static final String INTEXPLORE_CARD ="intexplore_card";
    public static final String ZHUANTI ="zhuanti";
    public static final String GUANZHU ="guanzhu";
    /**
     * Unlike the plain keys, this value begins with & and a key=value pair. Appending it to a URL
     * that already has a query therefore adds a where parameter.
     */
    public static final String GUANZHU_CHANNEL ="&where=guanzhu_channel";
    //统计使用
    public static final String P_COUNT ="p_count";
    public static final String KUAIBAO ="kuaibao";

}
