/*
 * Looks up installed application labels and this app's icon through PackageManager, turning any
 * failure into an empty string or null.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 已安装应用的名称与图标。
 */
public class ApkUtils {

    /** 未安装时为空串 */
    public static String getInstalledAppNameByPackage(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // getApplicationInfo throws when the package is not found. The catch covers that case
            // and any other exception.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }

    /** 本应用的图标，取不到时为 null */
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable d = context.getPackageManager().getApplicationIcon(context.getPackageName());
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            // Intrinsic sizes of -1 or 0 become 1 so that createBitmap gets a positive size. The
            // drawable is then drawn into a bitmap of that size.
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
