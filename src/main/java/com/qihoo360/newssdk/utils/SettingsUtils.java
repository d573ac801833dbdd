/*
 * Two command strings shared by callers that set an article's like or dislike state.
 */
package com.qihoo360.newssdk.utils;

/**
 * 设置文章状态的命令：赞与踩（作为 ZanCaiManager.addZanCai 的 tag）。
 */
public class SettingsUtils {
    public static final String CMD_SET_STATUS_LIKES = "likes";
    public static final String CMD_SET_STATUS_BURY = "bury";
}
