/*
 * Maps a numeric style code to a Drawable for list dividers, built in code from solid colours.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * 列表分割线样式：0 不替换，1 细灰线，2 两侧留白的细灰线，3 粗灰带。
 */
public class DividerHelper {

    public static Drawable getDivider(Context context, int style) {
        switch (style) {
            case 1:
                return new ColorDrawable(0xffe5e5e5);
            case 2:
                // Converted to pixels so the 15 dp gap on the left and right scales with density.
                int inset = DensityUtil.dip2px(context, 15);
                return new InsetDrawable(new ColorDrawable(0xffe5e5e5), inset, 0, inset, 0);
            case 3:
                return new ColorDrawable(0xfff2f2f2);
            default:
                // Style 0 and any unknown value give null.
                return null;
        }
    }
}
