/*
 * Configures the Universal Image Loader singleton and supplies DisplayImageOptions presets for the
 * SDK's image views. init builds mDisplayer, which fades in network-loaded bitmaps, and installs
 * the loader configuration. Presets that pass mDisplayer should be requested only after init,
 * because most getters build their options once and keep them in static fields. Presets clone
 * OPTIONS_DEFAULT or OPTIONS_SIMPLE, which both cache in memory and on disk, and most use one
 * translucent grey ColorDrawable for the loading, empty-URI and failure states.
 */
package com.qihoo360.newssdk.support.imageconfig;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.view.ContainerConst;

public class ImageDownloaderConfig {
    // default 设置 缓存到磁盘，缓存到内存
    public static final DisplayImageOptions OPTIONS_DEFAULT = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    // simple 设置 缓存到磁盘，缓存到内存
    public static final DisplayImageOptions OPTIONS_SIMPLE = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * Disk caching only, so bitmaps loaded with these options are not kept in the memory cache.
     */
    public static final DisplayImageOptions OPTIONS_NOMEMORY = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .build();

    /**
     * Each of these is built on first request and reused after that, except
     * options_default_thumb_view, which holds the options built by the last request.
     */
    private static DisplayImageOptions options_default_icon;
    private static DisplayImageOptions options_default_circle_icon;
    private static DisplayImageOptions options_default_banner;
    private static DisplayImageOptions options_default_large_icon;
    private static DisplayImageOptions options_qutu_beauty_images;
    private static DisplayImageOptions options_default_avatar_icon;
    private static DisplayImageOptions options_news_default_large_icon;
    /**
     * Public and replaced by each getThumbViewIconOptions call, so it holds the options carrying
     * whichever listener was registered last.
     */
    public static DisplayImageOptions options_default_thumb_view;

    /**
     * Assigned by init and given to the loader as its disk-cache naming; null until init runs.
     */
    public static FileNameGenerator sFileNameGenerator;

    private static BitmapDisplayer mDisplayer;

    //默认填充的颜色
    private static int defaultColor = 0x99e8e8e8;

    /**
     * Any exception is swallowed, leaving the loader without this configuration.
     * sFileNameGenerator and mDisplayer are still assigned, because they are set before the try.
     */
    public static void init(Context context) {

        sFileNameGenerator = new Md5FileNameGenerator();
        mDisplayer = new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(bitmap);
                // getWrappedView can return null, hence the null test before animating.
                ImageView imageView = (ImageView) imageAware.getWrappedView();
                if (null != imageView
                        && loadedFrom == LoadedFrom.NETWORK) {
                    AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(300);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imageView.startAnimation(animation);
                }
            }
        };
        try {
            // These become the defaults for loads without explicit options: disk caching on,
            // memory caching not requested.
            DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
            b.cacheOnDisc(true);

            DisplayImageOptions options = b.build();

            ImageLoaderConfiguration.Builder builder = null;

            ActivityManager aManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = aManager.getMemoryClass();
            // getMemoryClass is in megabytes. A 64 MB class gives 64 * 1024 * 1024 / 4 =
            // 16,777,216 bytes, a quarter of the app heap.
            int cacheMemoryValue = memoryClass * 1024 * 1024 / 4; // 存储图片内存的容量

            builder = new ImageLoaderConfiguration.Builder(context);
            builder.defaultDisplayImageOptions(options);
            // Eight threads at priority 4, below Thread.NORM_PRIORITY, serve uncached loads in
            // FIFO order; a separate three-thread pool serves images already on disk.
            builder.taskExecutor(DefaultConfigurationFactory.createExecutor(8,
                    4, QueueProcessingType.FIFO));
            builder.taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(3,
                    4, QueueProcessingType.FIFO));
            // Keeps a single size of each image in the memory cache, so showing it at another size
            // replaces the earlier bitmap.
            builder.denyCacheImageMultipleSizesInMemory();
            builder.discCacheFileNameGenerator(sFileNameGenerator);
            // 硬盘缓存默认为32M
            builder.discCacheSize(33554432);// 32M
            builder.memoryCacheSize(cacheMemoryValue);
            ImageLoaderConfiguration imageLoaderConfig = builder.build();
            // 初始化进imageLoader
            ImageLoader.getInstance().init(imageLoaderConfig);

        } catch (Exception e) {

        }
    }

    /**
     * The first call's drawable and displayer are kept, and one ColorDrawable instance serves all
     * three placeholder states.
     */
    public static DisplayImageOptions getDefaultIconOptions(Context context) {
        if (null == options_default_icon) {
            Drawable drawable = new ColorDrawable(defaultColor);
            options_default_icon = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_DEFAULT)
                    .showImageOnLoading(drawable)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .displayer(mDisplayer).build();
        }
        return options_default_icon;
    }

    /**
     * Rebuilt on every call because the corner radius varies. The RoundedBitmapDisplayer replaces
     * mDisplayer, so these images do not fade in.
     */
    public static DisplayImageOptions getRoundedIconOptions(Context context, int pixel) {
        Drawable drawable = new ColorDrawable(defaultColor);
        return new DisplayImageOptions.Builder()
                .cloneFrom(OPTIONS_DEFAULT)
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .displayer(new RoundedBitmapDisplayer(pixel)).build();
    }

    public static DisplayImageOptions getDefaultCircleIconOptions(Context context) {
        // A new processor is made on each call, but only the one from the first call ends up in
        // the cached options.
        BitmapProcessor bitmap = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                bitmap = BitmapUtil.cricleBitmap(bitmap, 0, 0);
                return bitmap;
            }
        };

        if (null == options_default_circle_icon) {
            // No placeholder drawable is set for loading, empty URI or failure; the processor
            // crops each decoded bitmap to a circle before display.
            options_default_circle_icon = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_DEFAULT)
                    .showImageOnLoading(null)
                    .showImageForEmptyUri(null)
                    .showImageOnFail(null)
                    .postProcessor(bitmap)
                    .displayer(mDisplayer).build();
        }
        return options_default_circle_icon;
    }

    /**
     * Same settings as the default icon, since OPTIONS_SIMPLE matches OPTIONS_DEFAULT, but kept in
     * its own field.
     */
    public static DisplayImageOptions getDefaultBannerOptions(Context context) {
        if (null == options_default_banner) {
            Drawable drawable = new ColorDrawable(defaultColor);
            options_default_banner = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_SIMPLE)
                    .showImageOnLoading(drawable)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .displayer(mDisplayer).build();
        }
        return options_default_banner;
    }

    /**
     * Shares its cached field with the non-TYPE_NEWS_17 branch of getNewsDefaultLargeIconOptions,
     * so whichever runs first builds it.
     */
    public static DisplayImageOptions getDefaultLargeIconOptions(Context context) {
        if (null == options_default_large_icon) {
            Drawable drawable = new ColorDrawable(defaultColor);
            options_default_large_icon = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_DEFAULT)
                    .showImageOnLoading(drawable)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .displayer(mDisplayer).build();
        }
        return options_default_large_icon;
    }

    /**
     * listener must be non-null, since process calls it for every loaded bitmap.
     */
    public static DisplayImageOptions getThumbViewIconOptions(Context context, final BitmapFinishListener listener) {
        BitmapProcessor bitmap = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                // Runs on a loader worker thread before display, and the bitmap is passed through
                // unchanged.
                listener.bitmapFinish(bitmap);
                return bitmap;
            }
        };
        // Built on every call, so each caller's listener receives the bitmaps of its own loads.
        Drawable drawable = new ColorDrawable(defaultColor);
        options_default_thumb_view = new DisplayImageOptions.Builder()
                .cloneFrom(OPTIONS_DEFAULT)
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .postProcessor(bitmap)
                .displayer(mDisplayer).build();
        return options_default_thumb_view;
    }

    /**
     * Receives each bitmap that passes through the thumbnail options' processor.
     */
    public interface BitmapFinishListener {
        public void bitmapFinish(Bitmap bitmap);
    }

    public static DisplayImageOptions getDefaultAvatarIconOptions(Context context) {
        if (null == options_default_avatar_icon) {
            // Uses the avatar resource drawable instead of the grey fill. It is loaded with the
            // first caller's context and reused afterwards.
            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.newssdk_default_avatar);
            options_default_avatar_icon = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_DEFAULT)
                    .showImageOnLoading(drawable)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .displayer(mDisplayer).build();
        }
        return options_default_avatar_icon;
    }

    /**
     * 趣图图片状态加载参数
     */
    public static DisplayImageOptions getQutuBeautyOptions(Context context) {
        // No displayer is set, so the library default carried over from OPTIONS_DEFAULT applies
        // and network loads do not fade in.
        if (null == options_qutu_beauty_images) {
            Drawable drawable = new ColorDrawable(defaultColor);
            options_qutu_beauty_images = new DisplayImageOptions.Builder()
                    .cloneFrom(OPTIONS_DEFAULT)
                    .showImageOnLoading(drawable)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .build();
        }
        return options_qutu_beauty_images;
    }

    public static DisplayImageOptions getNewsDefaultLargeIconOptions(Context context, int typeId) {
        // typeId equal to TYPE_NEWS_17 gets its own cached instance, and every other typeId gets
        // the options shared with getDefaultLargeIconOptions. Both are built with identical
        // settings.
        if (ContainerConst.TYPE_NEWS_17 == typeId) {
            if (null == options_news_default_large_icon) {
                Drawable drawable = new ColorDrawable(defaultColor);
                options_news_default_large_icon = new DisplayImageOptions.Builder()
                        .cloneFrom(OPTIONS_DEFAULT)
                        .showImageOnLoading(drawable)
                        .showImageForEmptyUri(drawable)
                        .showImageOnFail(drawable)
                        .displayer(mDisplayer).build();
            }
            return options_news_default_large_icon;
        } else {
            if (null == options_default_large_icon) {
                Drawable drawable = new ColorDrawable(defaultColor);
                options_default_large_icon = new DisplayImageOptions.Builder()
                        .cloneFrom(OPTIONS_DEFAULT)
                        .showImageOnLoading(drawable)
                        .showImageForEmptyUri(drawable)
                        .showImageOnFail(drawable)
                        .displayer(mDisplayer).build();
            }
            return options_default_large_icon;
        }
    }

}
