/*
 * Holds string tags that label parts of an ad layout; the fields are public and static but not
 * final, so they can be reassigned.
 */
package com.qihoo.msadsdk.ads.custom;

public class ViewTag {

    public static String TAG_EXP = "ad_exp";
    public static String TAG_CLOSE = "ad_close";
    public static String TAG_ICON = "ad_icon";
    public static String TAG_DEC = "ad_dec";
    public static String TAG_TITLE = "ad_title";
    public static String TAG_ICON_BIG = "ad_icon_big";
}
