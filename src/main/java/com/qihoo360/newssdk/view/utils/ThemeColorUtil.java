/*
 * Looks up themed colors and drawables for news views. Each public getter passes a theme array
 * resource and one NewsSDKTheme attribute index to one of two private helpers. The helpers load
 * the resource as a TypedArray, read the entry and recycle the array; color getters also supply an
 * RGB fallback.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

public class ThemeColorUtil {

    /**
     * style is loaded as a typed array resource and attr indexes into it. The fallback defResId is
     * an RGB value made opaque by setting alpha to ff: 0x2c2c2c becomes 0xff2c2c2c. If the array
     * cannot be loaded the result is 0, fully transparent, rather than the fallback.
     */
    private static int getColorFromResource(Context context, int style, int attr, int defResId) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {

        }
        if (typedArray == null) {
            return 0;
        }
        int ret = typedArray.getColor(attr, 0xff000000 | defResId);
        // Recycling returns the array for reuse, so the value is read before this and the array is
        // not touched after.
        typedArray.recycle();
        return ret;
    }

    /**
     * Same loading as getColorFromResource but with no fallback: null when the array cannot be
     * loaded, and otherwise whatever getDrawable returns for that index, which is null when the
     * entry is undefined.
     */
    private static Drawable getDrawableFromResource(Context context, int style, int attr) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {

        }
        if (typedArray == null) {
            return null;
        }
        Drawable ret = typedArray.getDrawable(attr);
        typedArray.recycle();
        return ret;
    }

    /**
     * Fallback is dark gray 0x2c2c2c; the read and second-level variants below fall back to the
     * lighter 0x878787.
     */
    public static int getThemeTitleColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
    }

    public static int getThemeTitleReadedColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x878787);
    }

    public static int getThemeSecordLevelColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x878787);
    }

    public static int getBottomLayoutBgColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_bottom_layout_bg, 0xf3f5f4);
    }

    public static int getThemeAppTitleColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_apull_app_title, 0x4d4d4d);
    }

    public static int getThemeAppSecordLevelColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_apull_app_secord_level, 0x999999);
    }

    public static int getThemeAppAdColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_apull_app_ad, 0xb2b2b2);
    }

    public static int getThemeNewsCardDividerColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0xececec);
    }
    
    public static int getThemeNewsCardTitleColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_card_title, 0xececec);
    }
    
    public static int getThemeNewsCardCareDividerColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_card_care_divider, 0xdedede);
    }

    /**
     * Despite the name this returns a Drawable, which may be null.
     */
    public static Drawable getThemeNewsCardCareBgColor(Context context, int style) {
        return getDrawableFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_card_care_bg);
    }

    public static int getThemeNewsZhongmeiStrokeColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_zhongmei_add_stroke, 0xd6d6d6);
    }

    /**
     * Falls back to opaque white when the theme defines no ignore background.
     */
    public static int getThemeIgnoreBgColor(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_ignore_bg, 0xffffff);
    }

    public static Drawable getThemeIgnoreTop(Context context, int style) {
        return getDrawableFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_ignore_top);
    }

    public static Drawable getThemeIgnoreBottom(Context context, int style) {
        return getDrawableFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_common_ignore_bottom);
    }


    /**
     * Drawable getters, unlike the color ones, have no fallback, so callers should handle null.
     */
    public static Drawable getThemeSearchKeyBg(Context context, int style) {
        return getDrawableFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_search_key_bg);
    }

    public static int getThemeSearchKeyText(Context context, int style) {
        return getColorFromResource(context, style, R.styleable.NewsSDKTheme_newssdk_news_search_key_text, 0x646464);
    }

}
