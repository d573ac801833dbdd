/*
 * Static helpers that turn Base64 text or any Drawable into a Bitmap, scale a bitmap to a given
 * size, and cut a centred circle out of a bitmap. Each method works only on its arguments and
 * keeps no state. Null input or non-positive sizes make the scaling and rounding helpers return
 * the input unchanged.
 */
package com.qihoo.msadsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * Base64 编码的图片数据转为 Bitmap，数据无法解码时返回 null
     */
    public static Bitmap stringToBitmap(String string) {
        byte[] bytes;
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and that becomes a
            // null result; bytes that decode but are not an image also give null, from
            // decodeByteArray.
            bytes = Base64.decode(string, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Drawable 转为 Bitmap，null 或没有尺寸的 Drawable 返回 null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable that already holds a bitmap returns that bitmap directly, with no
        // drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds is needed so that draw fills the whole canvas; the caller's drawable keeps
        // these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap reSizeImage(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * 裁成圆形：以宽高中较小的一边为直径，居中
     */
    public static Bitmap toRoundBitmap(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        // The circle's size comes from the width and height arguments, not from the size of src.
        int diameter = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        // The circle drawn first supplies the alpha; with SRC_IN the bitmap is kept only where the
        // circle is opaque, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Example: a 200x100 src with width 80 and height 60 gives diameter 60, left 70 and top
        // 20, so the source square (70,20)-(130,80) fills the 60x60 output; a src smaller than the
        // diameter clamps the offset to 0 and stretches its whole edge.
        int left = (src.getWidth() - diameter) / 2;
        int top = (src.getHeight() - diameter) / 2;
        Rect srcRect = new Rect(Math.max(left, 0), Math.max(top, 0),
                Math.max(left, 0) + Math.min(diameter, src.getWidth()), Math.max(top, 0) + Math.min(diameter, src.getHeight()));
        canvas.drawBitmap(src, srcRect, new Rect(0, 0, diameter, diameter), paint);
        return output;
    }
}
