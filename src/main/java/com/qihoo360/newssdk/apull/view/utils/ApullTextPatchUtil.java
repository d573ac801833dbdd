package com.qihoo360.newssdk.apull.view.utils;

import com.qihoo360.newssdk.view.utils.TextPatchUtil;

/**
 * 广告文字的补丁格式化（如应用名的高亮部分），与新闻使用同一实现 {@link TextPatchUtil#getFormatText}。
 */
public class ApullTextPatchUtil extends TextPatchUtil {
}
