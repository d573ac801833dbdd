package com.qihoo360.newssdk.apull.view.utils;

import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

/**
 * 广告卡片取主题颜色：广告与新闻使用同一套主题样式数组（ApullThemeManager 与 ThemeManager 的样式 id 相同），
 * 读取方法全部来自 {@link ThemeColorUtil}。
 */
public class ApullThemeColorUtil extends ThemeColorUtil {
}
