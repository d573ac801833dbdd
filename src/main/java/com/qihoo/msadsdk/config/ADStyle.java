/*
 * Maps each ad style to a short text code and back: toString gives the code, and getStyleForString
 * parses it while ignoring case, so a style survives a round trip through text such as config.
 * Both switches cover every constant, so a new constant needs a case in each.
 */
package com.qihoo.msadsdk.config;

/**
 * 广告样式
 */
public enum ADStyle {
    /**
     * 开机广告
     */
    STYLE_SPLASH,

    /**
     * 横幅广告
     */
    STYLE_BANNER,

    /**
     * 趣图栏广告
     */
    STYLE_ICON,

    /**
     * 九宫格广告
     */
    STYLE_GRID,

    /**
     * 开屏广告
     */
    STYLE_GAME_SP,

    /**
     * 新版开屏广告
     */
    STYLE_NEW_SP,

    /**
     * 推屏广告
     */
    STYLE_GAME_IS,

    /**
     * 退屏广告
     */
    STYLE_GAME_EXIT,

    /**
     * 视频广告
     */
    STYLE_REWARD_VIDEO,

    /**
     * 全屏视频广告
     */
    FULL_SCREEN_VIDEO,

    /**
     * 退屏广告
     */
    STYLE_EXIT,

    ;

    @Override
    public String toString() {
        // Every constant has a case here, so the default branch is reached only by a constant
        // added without one, and that constant's code would then be null.
        switch (this) {
            case STYLE_BANNER:
                return "BAN";
            case STYLE_SPLASH:
                return "SP";
            // STYLE_EXIT and STYLE_GAME_EXIT carry the same description but map to distinct codes,
            // EXIT and GAME_EXIT.
            case STYLE_EXIT:
                return "EXIT";
            case STYLE_ICON:
                return "IC";
            case STYLE_GRID:
                return "GRID";
            case STYLE_GAME_SP:
                return "GAME_SP";
            case STYLE_NEW_SP:
                return "NEW_SP";
            case STYLE_GAME_IS:
                return "GAME_IS";
            case STYLE_GAME_EXIT:
                return "GAME_EXIT";
            case STYLE_REWARD_VIDEO:
                return "REWARD_VIDEO";
            case FULL_SCREEN_VIDEO:
                return "FULL_SCREEN_VIDEO";
            default:
                return null;
        }
    }

    /**
     * Inverse of toString: for example "ban" or "BAN" gives STYLE_BANNER. A null string, or any
     * text that is not one of the eleven codes, gives null, so callers must handle null.
     */
    public static ADStyle getStyleForString(String s) {
        if (s != null) {
            if (s.equalsIgnoreCase("BAN")) {
                return STYLE_BANNER;
            } else if (s.equalsIgnoreCase("SP")) {
                return STYLE_SPLASH;
            } else if (s.equalsIgnoreCase("EXIT")) {
                return STYLE_EXIT;
            } else if (s.equalsIgnoreCase("IC")){
                return STYLE_ICON;
            } else if (s.equalsIgnoreCase("GRID")){
                return STYLE_GRID;
            } else if (s.equalsIgnoreCase("GAME_SP")) {
                return STYLE_GAME_SP;
            }else if (s.equalsIgnoreCase("NEW_SP")) {
                return STYLE_NEW_SP;
            }else if (s.equalsIgnoreCase("GAME_IS")) {
                return STYLE_GAME_IS;
            } else if (s.equalsIgnoreCase("GAME_EXIT")) {
                return STYLE_GAME_EXIT;
            } else if (s.equalsIgnoreCase("REWARD_VIDEO")) {
                return STYLE_REWARD_VIDEO;
            } else if (s.equalsIgnoreCase("FULL_SCREEN_VIDEO")) {
                return FULL_SCREEN_VIDEO;
            }
        }
        return null;
    }
}
