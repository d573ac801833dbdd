/*
 * Maps the two mask colors to the codes BLACK and WHITE and back; parsing ignores case and gives
 * null for null or unknown text.
 */
package com.qihoo.msadsdk.config;

/**
 * 广告颜色
 */
public enum ColorStyle {
    /**
     * 黑色蒙片
     */
    STYLE_BLACK,
    /**
     * 白色蒙片
     */
    STYLE_WHITE,;

    @Override
    public String toString() {
        switch (this) {
            case STYLE_BLACK:
                return "BLACK";
            case STYLE_WHITE:
                return "WHITE";
            default:
                return null;
        }
    }

    /**
     * For example, "white" gives STYLE_WHITE and "GRAY" gives null.
     */
    public static ColorStyle getStyleForString(String s) {
        if (s != null) {
            if (s.equalsIgnoreCase("BLACK")) {
                return STYLE_BLACK;
            } else if (s.equalsIgnoreCase("WHITE")) {
                return STYLE_WHITE;
            }
        }
        return null;
    }
}
