package com.qihoo360.newssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片与背景的处理。
 */
public class BitmapUtil {

    /**
     * 圆角背景。pressable 为 false 时：mainColor 非 0 则画 1 像素的 mainColor 边框，内部填 secondColor；
     * pressable 为 true 时（进度条前景）：填 mainColor，按下时再叠一层 secondColor，按 level 从左裁剪，进度 0 时不画。
     */
    public static Drawable createSolidDrawable(Context context, float radius, int mainColor, int secondColor, boolean pressable) {
        if (!pressable) {
            GradientDrawable d = new GradientDrawable();
            d.setCornerRadius(radius);
            d.setColor(secondColor);
            if (mainColor != 0) {
                d.setStroke(1, mainColor);
            }
            return d;
        }
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setColor(mainColor);
        GradientDrawable base = new GradientDrawable();
        base.setCornerRadius(radius);
        base.setColor(mainColor);
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(radius);
        mask.setColor(secondColor);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(new Drawable[]{base, mask}));
        states.addState(new int[]{}, normal);
        return new ClipDrawable(states, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    /** 着色后的图标 */
    public static Drawable getColorDrawable(Context context, int resId, String color) {
        Drawable d = context.getResources().getDrawable(resId).mutate();
        d.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return d;
    }

    /** 圆形头像；width、height 大于 0 时按该尺寸输出，否则取原图较短边 */
    public static Bitmap cricleBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        int size = width > 0 && height > 0 ? Math.min(width, height) : Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createScaledBitmap(centerSquare(src), size, size, true);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    private static Bitmap centerSquare(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
    }

    /** 圆角图片 */
    public static Bitmap radiusBitmap(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /** 保留图片上部 ratio 比例的高度；ratio 不小于 1 时原样返回 */
    public static Bitmap interceptionRatioBitmap(Bitmap src, float ratio) {
        if (src == null || ratio >= 1 || ratio <= 0) {
            return src;
        }
        int h = Math.max(1, (int) (src.getHeight() * ratio));
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), h);
    }

    /** 等比缩小到不超过 maxWidth x maxHeight */
    public static Bitmap ratioCompressBitmap(Bitmap src, int maxWidth, int maxHeight) {
        if (src == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / (float) src.getWidth(), maxHeight / (float) src.getHeight()));
        if (scale >= 1f) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)), Math.max(1, (int) (src.getHeight() * scale)), true);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 相册选图返回的文件路径，取不到时为 null */
    public static String afterChosePic(Intent data, Activity activity) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 下载图片到相册目录，失败时为 null */
    public static File saveImage(String url) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, Md5Util.md5(url) + ".jpg");
            in = new URL(url).openStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    /** 把图片存到相册目录并登记到媒体库 */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String name) {
        FileOutputStream out = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, name);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /** 视频在 timeUs 微秒处的画面 */
    public static Bitmap createVideoThumbnail(String uri, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http")) {
                retriever.setDataSource(uri, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
