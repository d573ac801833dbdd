/*
 * Lists the ad sources and gives each a short string code through toString. getSourceFromString
 * maps each code back to its constant, ignoring case, so each of the sixteen constants
 * round-trips. isNative and onlyWifi classify sources, and valueOf(int) turns a stored ordinal
 * back into a constant.
 */
package com.qihoo.msadsdk.comm.source;

/**
 * ad sources supported
 */
public enum MSSource {

    /**
     * Ordinals of these constants are saved in shared preferences by MSSourceFetcher and read back
     * through valueOf(int), so inserting or reordering constants changes which source a saved
     * value names.
     */
    GDT,
    BAIDU,
    TOUTIAOSP,
    TOUTIAONVV,
    TOUTIAO_REWARD_V, // 头条激励视频
    GDT_REWARD_V, // 广点通激励视频
    SSP_REWARD_V,
    VIVO_NATIVE,
    OPPO_NATIVE,
    GDT_NATIVE,
    WSKP_COOPEN, // 开屏广告
    NEW_USER, // 新玩家广告
    TORCH_NATIVE, // 原生广告
    TORCH_ICON, // 图标广告
    DOTTING_ICON, // 图标广告
    WDJ_ICON; // 图标广告


    /**
     * These codes are the keys MSSourceFetcher looks up in the cloud percentage map, so changing
     * one changes which weight applies; some differ from the constant name, such as BAIDU to BD.
     */
    public String toString() {
        switch (this) {
            case GDT:
                return "GDT";
            case BAIDU:
                return "BD";
            case TOUTIAOSP:
                return "TTSP";
            case GDT_NATIVE:
                return "GDT_NATIVE";
            case VIVO_NATIVE:
                return "VIVO_NATIVE";
            case OPPO_NATIVE:
                return "OPPO_NATIVE";
            case WSKP_COOPEN:
                return "WSKP_COOPEN";
            case NEW_USER:
                return "NEW_USER";
            case TORCH_NATIVE:
                return "TORCH_NATIVE";
            case TOUTIAONVV:
                return "TTNVV";
            case TOUTIAO_REWARD_V:
                return "TT_REWARD_V";
            case TORCH_ICON:
                return "TORCH_ICON";
            case DOTTING_ICON:
                return "DOTTING_ICON";
            case WDJ_ICON:
                return "WDJ_ICON";
            case GDT_REWARD_V:
                return "GDT_REWARD_V";
            case SSP_REWARD_V:
                return "SSP_REWARD_V";
        }
        // Reached only by a constant that has no case above.
        return null;
    }

    /**
     * 信息流广告，组合广告
     * @return
     */
    public boolean isNative() {
        // NEW_USER has no case and falls to default, so it is not native.
        switch (this) {
            case GDT_NATIVE:
            case VIVO_NATIVE:
            case OPPO_NATIVE:
            case WSKP_COOPEN:
            case TORCH_NATIVE:
            case TOUTIAONVV:
            case TOUTIAO_REWARD_V:
            case TORCH_ICON:
            case DOTTING_ICON:
            case WDJ_ICON:
            case GDT_REWARD_V:
            case SSP_REWARD_V:
                return true;
            case BAIDU:
            case GDT:
            case TOUTIAOSP:
            default:
                return false;
        }
    }

    /**
     * 所有广告源都不限于 wifi
     * @return
     */
    public boolean onlyWifi() {
        switch (this) {
            case BAIDU:
            case GDT:
            case TOUTIAOSP:
            case GDT_NATIVE:
            case VIVO_NATIVE:
            case OPPO_NATIVE:
            case WSKP_COOPEN:
            case NEW_USER:
            case TORCH_NATIVE:
            case TOUTIAONVV:
            case TOUTIAO_REWARD_V:
            case TORCH_ICON:
            case DOTTING_ICON:
            case WDJ_ICON:
            case GDT_REWARD_V:
            case SSP_REWARD_V:
                return false;
        }

        // Every constant is listed above with false, so this line only covers a constant without a
        // case; as written the method is false for all sources.
        return false;
    }

    /**
     * Null or an unknown code yields null, so callers must handle a missing source; matching
     * ignores case, so "gdt" gives GDT.
     */
    public static MSSource getSourceFromString(String source) {
        if (source != null) {
            if (source.equalsIgnoreCase("GDT")) {
                return GDT;
            } else if (source.equalsIgnoreCase("BD")) {
                return BAIDU;
            } else if (source.equalsIgnoreCase("TTSP")) {
                return TOUTIAOSP;
            } else if (source.equalsIgnoreCase("GDT_NATIVE")) {
                return GDT_NATIVE;
            } else if (source.equalsIgnoreCase("WSKP_COOPEN")) {
                return WSKP_COOPEN;
            } else if (source.equalsIgnoreCase("NEW_USER")) {
                return NEW_USER;
            } else if (source.equalsIgnoreCase("TORCH_NATIVE")) {//原生广告
                return TORCH_NATIVE;
            } else if (source.equalsIgnoreCase("TORCH_ICON")) {//icon广告
                return TORCH_ICON;
            } else if (source.equalsIgnoreCase("DOTTING_ICON")) {//icon 广告
                return DOTTING_ICON;
            } else if (source.equalsIgnoreCase("WDJ_ICON")) {//icon 广告
                return WDJ_ICON;
            } else if (source.equalsIgnoreCase("TTNVV")) {
                return TOUTIAONVV;
            } else if (source.equalsIgnoreCase("TT_REWARD_V")) {//头条激励视频
                return TOUTIAO_REWARD_V;
            } else if (source.equalsIgnoreCase("GDT_REWARD_V")) {//广点通激励视频
                return GDT_REWARD_V;
            } else if (source.equalsIgnoreCase("SSP_REWARD_V")) {//SSP激励视频
                return SSP_REWARD_V;
            } else if (source.equalsIgnoreCase("VIVO_NATIVE")) {//vivo原生信息流
                return VIVO_NATIVE;
            } else if (source.equalsIgnoreCase("OPPO_NATIVE")) {//oppo原生信息流
                return OPPO_NATIVE;
            }else {
                return null;
            }
        }

        return null;
    }

    public static MSSource valueOf(int index) {
        // Out-of-range indexes fall back to the first constant: valueOf(-1) and valueOf(16) both
        // return GDT rather than throwing.
        if (index < 0 || index >= values().length) {
            return values()[0];
        }

        return values()[index];
    }
}
