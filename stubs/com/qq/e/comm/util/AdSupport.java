// Part of the stand-in for the GDT ad SDK (com.qq.e, not served by any registry): what its ad
// classes share - the main-thread handler, the rule for a slot without ads, the ads' URLs on the
// stand-in server's hosts, opening a landing page and loading an image into a plain view.
package com.qq.e.comm.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.ADActivity;
import com.qq.e.ads.cfg.BrowserType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdSupport {

    private static final String TAG = "GDT_AD";
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdSupport() {
    }

    /** 规则：appId 或广告位 id 为空（或全是空白）的广告位没有广告。 */
    public static boolean hasNoAd(String appId, String posId) {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)
                || appId.trim().length() == 0 || posId.trim().length() == 0;
    }

    public static AdError noAdError(String posId) {
        return new AdError(AdError.NO_AD, "no ad for slot '" + posId + "'");
    }

    /** 第 index 条广告的素材地址，都在替身服务器的主机上。 */
    public static String imageUrl(String posId, int index, int width, int height) {
        return "http://p0.images.example/gdt/" + Uri.encode(posId) + "/" + index + ".jpg?w=" + width + "&h=" + height;
    }

    public static String iconUrl(String posId, int index) {
        return "http://p0.images.example/gdt/" + Uri.encode(posId) + "/" + index + "_icon.png";
    }

    public static String landingUrl(String posId, int index) {
        return "http://landing.ads.example/gdt/" + Uri.encode(posId) + "/" + index;
    }

    /** 安装包在替身服务器的应用下载主机上，按包名取。 */
    public static String apkUrl(String packageName) {
        return "http://down.adsdk.example/apk/" + packageName + ".apk";
    }

    public static String videoUrl(String posId, int index) {
        return "http://video.example/gdt/" + Uri.encode(posId) + "/" + index + ".mp4";
    }

    /** 按浏览器类型打开落地页：Inner/Default 用清单里声明的 ADActivity 子类，没有或 Sys 时交给系统。 */
    public static void openLanding(Context context, String url, BrowserType type) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type != BrowserType.Sys) {
            String inner = findInnerActivity(context);
            if (inner != null) {
                intent.setComponent(new ComponentName(context.getPackageName(), inner));
            }
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open " + url + ": " + e);
        }
    }

    private static String findInnerActivity(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    try {
                        if (ADActivity.class.isAssignableFrom(Class.forName(activity.name, false, context.getClassLoader()))) {
                            return activity.name;
                        }
                    } catch (ClassNotFoundException ignored) {
                        // 清单里声明了但不在类路径上的页面，跳过
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info: " + e);
        }
        return null;
    }

    /** 后台取图，回到主线程设置到 ImageView；取不到就保持空白。 */
    public static void loadImage(final ImageView view, final String url) {
        loadImage(view, url, TAG, "gdt-image");
    }

    /** 同上，日志标签和线程名由调用方给出（头条替身的 TTAdSupport 也用它）。 */
    public static void loadImage(final ImageView view, final String url, final String tag, String threadName) {
        // 素材只从替身服务器取（它设置了 http.proxyHost）；没有它时保持空白，不去外网
        if (System.getProperty("http.proxyHost") == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w(tag, "image " + url + ": " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, threadName).start();
    }

    /** 广告的普通视图：大图在上，标题和描述在下。 */
    public static LinearLayout buildAdView(Context context, String imgUrl, String title, String desc) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        loadImage(image, imgUrl);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView descView = new TextView(context);
        descView.setText(desc);
        layout.addView(descView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
