/*
 * Declares the share calls an implementation must provide. The per-target methods take the title,
 * description, URL and image URL as separate strings, while doShare takes a single Bundle meant to
 * hold the KEY_SHARE_* entries.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

public interface ShareInterface {
    /* 分享目标 */ 
    public static final String SHARE_TO_WEIXINPENGYOUQUAN = "SHARE_TO_WEIXINPENGYOUQUAN";
    public static final String SHARE_TO_WEIXINPENGYOU = "SHARE_TO_WEIXINPENGYOU";
    public static final String SHARE_TO_XINLANGWEIBO = "SHARE_TO_XINLANGWEIBO";
    public static final String SHARE_TO_QQZONE = "SHARE_TO_QQZONE";
    public static final String SHARE_TO_QQ = "SHARE_TO_QQ";

    /** 分享 Bundle 中分享内容的键 */ 
    public static final String KEY_SHARE_FROM = "KEY_SHARE_FROM";
    public static final String KEY_SHARE_TO = "KEY_SHARE_TO";
    public static final String KEY_SHARE_TITLE = "KEY_SHARE_TITLE";
    public static final String KEY_SHARE_DESCRIPTION = "KEY_SHARE_DESCRIPTION";
    public static final String KEY_SHARE_BIGIMAGEURL = "KEY_SHARE_BIGIMAGEURL";
    public static final String KEY_SHARE_URL = "KEY_SHARE_URL";

    /**
     * The per-target methods take different parameter sets: doShareToWhatsapp and doShareToWeibo
     * receive only a title and a URL, so no description or image can reach them through these
     * signatures.
     */
    public void doShareToWhatsapp(Context context, String mSharetitle, String mShareurl);

    public void doShareToTimeline(Context context, String mSharetitle, String mShareDesc,String mShareurl);

    public void doShareToWechat(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl);

    public void doShareToWeibo(Context context, String mSharetitle, String mShareurl);

    public void doShareToQQ(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl);

    public void doShareToQZone(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl);

    public void doShare(Context context, Bundle bundle);
}
