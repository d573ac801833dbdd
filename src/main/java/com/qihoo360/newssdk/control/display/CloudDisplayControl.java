/*
 * Static holder for host-supplied display overrides. Each setter stores its value and sets the
 * matching user-custom flag, which nothing here resets, so the flag stays true even when null is
 * passed.
 */
package com.qihoo360.newssdk.control.display;

import android.graphics.Bitmap;

import java.util.List;

public class CloudDisplayControl {
    public static boolean userCustomSerarchContent;
    public static boolean userCustomLoadingBitmap;
    public static boolean userCustomRefreshLoadingBitmap;
    public static String searchContent;
    public static Bitmap loadingBitmap;
    public static List<Bitmap> refreshBitmap;

    public static void setLoadingBitmap(Bitmap bitmap) {
        userCustomLoadingBitmap = true;
        loadingBitmap = bitmap;
    }

    public static void setRefeshBitmapSeries(List<Bitmap> bitmaps) {
        userCustomRefreshLoadingBitmap = true;
        refreshBitmap = bitmaps;
    }

    public static void setSearchContent(String searchString) {
        userCustomSerarchContent = true;
        searchContent = searchString;
    }
}
