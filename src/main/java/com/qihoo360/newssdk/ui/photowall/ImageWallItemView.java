/*
 * Shows one photo of a news gallery inside a page, either as a zoomable still image loaded through
 * Universal Image Loader or as an animated gif downloaded to a file and played in a GifView.
 * initView picks the image by index, and loadWithImgUrl branches on the URL suffix. The download
 * and loader callbacks report back through handleMsg, which toggles a centered loading spinner and
 * a tap-to-reload failure panel. imageUrl holds the image the view currently shows, and gif
 * results and failures for any other URL are dropped, so a view reused for another page ignores
 * late callbacks. Tap and long-click listeners must be set before the first load, since they are
 * attached only when each child view is created.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.widget.AutoRotateImageView;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;
import java.util.List;

public class ImageWallItemView extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {

    private NewsImageInfo itemData;
    private NewsImageInfo.ImageSingleData singleImgData;

    private GifView mGifView;
    private PhotoView mNormalImageV;
    private AutoRotateImageView loadingV;

    /**
     * Message codes handled by handleMsg: spinner on and picture cleared, gif file ready, load
     * failed, spinner off.
     */
    private final int MSG_LOADING = 1;
    private final int MSG_LOADDONE_GIF = 2;
    private final int MSG_LOAD_FAIL = 3;
    private final int MSG_CLOSE_LOADING = 4;

    private PhotoViewAttacher.OnPhotoTapListener photoTapL;
    /**
     * Screen size in pixels; caps the target size used to build the memory-cache key in
     * loadWithThumb.
     */
    private ImageSize maxImageSize;
    /**
     * Kept here rather than set on this frame; handed to each child image view when that view is
     * created.
     */
    private View.OnLongClickListener longClickL;
    /**
     * Download and loader callbacks post messages here instead of touching views directly
     * (the still-image loading start is applied at once). handleMsg applies them.
     */
    WeakHandler handler = new WeakHandler(this);
    /**
     * URL of the full image this view currently shows; handleMsg compares gif results and failures
     * against it to drop ones meant for an earlier image.
     */
    private String imageUrl;
    private LinearLayout failLogo;

    public ImageWallItemView(Context context) {
        super(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        maxImageSize = new ImageSize(dm.widthPixels, dm.heightPixels);
        initLoading();
    }

    /**
     * An index out of range or a null image list throws inside the try, so the view keeps its
     * previous state and no load starts.
     */
    public void initView(NewsImageInfo item, int i) {
        try {
            itemData = item;
            singleImgData = itemData.imageList.get(i);
            imageUrl = singleImgData.url;
            setTag(imageUrl);
            loadWithImgUrl(singleImgData.thumbUrl, imageUrl);
        } catch (Throwable e) {
        }

    }

    private void loadWithImgUrl(String thumb, String url) {
        try {
            setTag(url);
            // Only a URL ending in lower-case ".gif" takes the file-download path, since endsWith
            // is case-sensitive; a null url throws here and the catch ends the load silently.
            if (url.endsWith(".gif")) {
                initGifView();
                mGifView.setTag(url);
                // Each callback carries the source URL so handleMsg can discard a finished or
                // failed download for a URL this view no longer shows.
                FileDownloadManager.getInstance().download(getContext(), url,
                        new FileDownloadManager.Listener() {
                            @Override
                            public void onDownloadSuccess(String curUrl, String filePath) {
                                Message msg = handler.obtainMessage(MSG_LOADDONE_GIF);
                                Bundle bundle = new Bundle();
                                bundle.putString("filePath", filePath);
                                bundle.putString("fileUrl", curUrl);
                                msg.obj = bundle;
                                msg.sendToTarget();
                            }

                            @Override
                            public void onDownloadStart(String curUrl) {
                                handler.obtainMessage(MSG_LOADING).sendToTarget();
                            }

                            @Override
                            public void onDownloadFail(String curUrl) {
                                Message msg = handler.obtainMessage(MSG_LOAD_FAIL);
                                msg.obj = curUrl;
                                msg.sendToTarget();
                            }
                        }
                );
            } else {
                initPhotoView();
                mNormalImageV.setTag(url);
                loadWithThumb(mNormalImageV, thumb, url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Applied at once, not posted: a cached image that is set right after
                        // this call must not be cleared by a loading step that runs later.
                        handleMsg(handler.obtainMessage(MSG_LOADING));
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Message msg = handler.obtainMessage(MSG_LOAD_FAIL);
                        msg.obj = s;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Also reached when loadWithThumb finds the full image in a cache and
                        // reports completion directly.
                        handler.sendEmptyMessage(MSG_CLOSE_LOADING);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the still-image view and hides the gif view. The PhotoView is created once and
     * inserted at index 0, so the spinner and failure panel draw above it, and it gets only the
     * listeners known at that moment.
     */
    private void initPhotoView() {
        if (mGifView != null) {
            mGifView.setVisibility(GONE);
        }
        if (mNormalImageV == null) {
            mNormalImageV = new PhotoView(getContext());
            mNormalImageV.setOnPhotoTapListener(photoTapL);
            addView(mNormalImageV, 0);
            if (longClickL != null) {
                mNormalImageV.setOnLongClickListener(longClickL);
            }
        }
        // A page recycled from a gif hid this view.
        mNormalImageV.setVisibility(VISIBLE);
    }

    /**
     * Mirror of initPhotoView for gifs; taps on the GifView go to onClick, which forwards them to
     * the photo tap listener.
     */
    private void initGifView() {
        if (mNormalImageV != null) {
            mNormalImageV.setVisibility(GONE);
        }
        if (mGifView == null) {
            mGifView = new GifView(getContext());
            mGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mGifView.setOnClickListener(this);
            addView(mGifView, 0);
            if (longClickL != null) {
                mGifView.setOnLongClickListener(longClickL);
            }
        }
        // A page recycled from a still image hid this view.
        mGifView.setVisibility(VISIBLE);
    }

    /**
     * Adds the spinner once, centered and hidden; image views added later go in at index 0 and
     * stay beneath it.
     */
    private void initLoading() {
        if (loadingV == null) {
            loadingV = new AutoRotateImageView(getContext());
            loadingV.setImageResource(R.drawable.newssdk_img_loading);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            loadingV.setLayoutParams(lp);
            loadingV.setVisibility(View.GONE);
            addView(loadingV);
        }
    }

    /**
     * Builds the failure panel on first use: a full-size vertical panel with an icon and a reload
     * prompt 16dp below it, added above the image views. The whole panel is the click target
     * handled by onClick.
     */
    private void showFailLogo() {
        if (failLogo == null) {
            failLogo = new LinearLayout(getContext());
            failLogo.setOrientation(LinearLayout.VERTICAL);
            failLogo.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            failLogo.setLayoutParams(lp);
            addView(failLogo);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.newssdk_img_faillogo);
            failLogo.addView(icon);

            TextView message = new TextView(getContext());
            message.setTextSize(13);
            message.setTextColor(Color.parseColor("#505050"));
            LinearLayout.LayoutParams tvP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            tvP.topMargin = DensityUtil.dip2px(getContext(), 16);
            message.setLayoutParams(tvP);
            message.setText(getResources().getString(R.string.news_img_reload));
            failLogo.addView(message);
            failLogo.setOnClickListener(this);
        }
        failLogo.setVisibility(View.VISIBLE);
    }


    private void hideFailLogo() {
        if (failLogo != null) {
            failLogo.setVisibility(View.GONE);
        }
    }

    public NewsImageInfo getNewsItemData() {
        return itemData;
    }


    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        try {
            switch (msg.what) {
                case MSG_LOADING:
                    loadingV.setVisibility(View.VISIBLE);
                    // Clears the picture left from the previous image so it does not show under
                    // the spinner.
                    mNormalImageV.setImageResource(R.color.transparent);
                    hideFailLogo();
                    break;
                case MSG_LOADDONE_GIF:
                    loadingV.setVisibility(View.GONE);
                    hideFailLogo();
                    Bundle bundle = (Bundle) msg.obj;
                    String imgUrl = bundle.getString("fileUrl");
                    // The spinner is hidden either way, but the file is played only if it is still
                    // this view's image, e.g. not after the page was reused for another one.
                    if (imageUrl != null && imageUrl.equals(imgUrl)) {
                        String imgPath = bundle.getString("filePath");
                        mGifView.setMovieFile(imgPath);
                        mGifView.setRepeatCount(-1);
                    }
                    break;
                case MSG_CLOSE_LOADING:
                    loadingV.setVisibility(View.GONE);
                    hideFailLogo();
                    break;
                case MSG_LOAD_FAIL:
                    String failUrl = (String) msg.obj;
                    // A failure for another URL leaves the spinner and panel as they are.
                    if (imageUrl != null && imageUrl.equals(failUrl)) {
                        loadingV.setVisibility(View.GONE);
                        showFailLogo();
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener l) {
        photoTapL = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickL = l;
    }

    @Override
    public void onClick(View v) {
        if (v == failLogo) {
            // Reload is refused with a toast while offline; otherwise the same image is loaded
            // again, and the panel is hidden once loading starts.
            if (!NetUtil.isConnected(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.net_no_connect_tips), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            loadWithImgUrl(singleImgData.thumbUrl, imageUrl);
        } else if (v == mGifView) {
            if (photoTapL != null) {
                // Gif taps carry no position, so 0, 0 is passed as the tap point.
                photoTapL.onPhotoTap(this, 0, 0);
            }
        }
    }

    // Shows the cached full image if there is one; otherwise shows the thumbnail while the full image loads.
    private void loadWithThumb(final ImageView i, final String thumb, final String url, final ImageLoadingListener
            v) {
        // With only one of the two URLs present, that one is loaded directly with OPTIONS_NOMEMORY
        // and none of the cache checks below apply; images built by NewsImageInfo.create have no
        // thumbUrl and take this branch.
        if (TextUtils.isEmpty(thumb) && !TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, i, ImageDownloaderConfig.OPTIONS_NOMEMORY, v);
            return;
        }
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(thumb)) {
            ImageLoader.getInstance().displayImage(thumb, i, ImageDownloaderConfig.OPTIONS_NOMEMORY, v);
            return;
        }

        // Start is reported once, here, before the cache lookups; the inner listener below does
        // not forward its own start, so the spinner is not triggered again when the full-image
        // request begins.
        if (v != null) {
            v.onLoadingStarted(url, i);
        }

        // Builds the key the loader uses for url at this view's target size, capped by
        // maxImageSize, so a full image already decoded for this size is found.
        String memoryCacheKey = MemoryCacheUtils.generateKey(url, ImageSizeUtils.defineTargetSizeForView
                (new ImageViewAware(i), maxImageSize));
        Bitmap fullBmp = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
        // Falls back to decoding the disc cache file at full size; any decode error leaves fullBmp
        // null and the thumbnail path is tried.
        if (fullBmp == null || fullBmp.isRecycled()) {
            File localImage = ImageLoader.getInstance().getDiscCache().get(url);
            if (localImage != null && localImage.exists() && localImage.length() > 0) {
                try {
                    fullBmp = BitmapFactory.decodeFile(localImage.getAbsolutePath());
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // A cached full image is shown at once and reported complete, which hides the spinner; no
        // request is made.
        if (fullBmp != null && !fullBmp.isRecycled()) {
            i.setImageBitmap(fullBmp);
            if (v != null) {
                v.onLoadingComplete(url, i, fullBmp);
            }
            return;
        }
        Bitmap thumbImg = null;
        // Any cached size of the thumbnail will do: the first one not recycled is used, and the
        // disc cache is tried only if none is.
        List<Bitmap> thumbImgList = MemoryCacheUtils.findCachedBitmapsForImageUri(thumb, ImageLoader
                .getInstance().getMemoryCache());
        if (thumbImgList != null && thumbImgList.size() > 0) {
            for (Bitmap thumbBmp : thumbImgList) {
                if (thumbBmp != null && !thumbBmp.isRecycled()) {
                    thumbImg = thumbBmp;
                    break;
                }
            }
        }

        if (thumbImg == null) {
            File localImage = ImageLoader.getInstance().getDiscCache().get(thumb);
            if (localImage != null && localImage.exists() && localImage.length() > 0) {
                try {
                    thumbImg = BitmapFactory.decodeFile(localImage.getAbsolutePath());
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        final Bitmap finalThumbImg = thumbImg;
        // The thumbnail request goes first; the full-image request on the same view follows, and
        // when it starts it puts the thumbnail found above into the view as a placeholder.
        ImageLoader.getInstance().displayImage(thumb, i);
        ImageLoader.getInstance().displayImage(url, i, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                try {
                    if (finalThumbImg != null && !finalThumbImg.isRecycled()) {
                        ((ImageView) view).setImageBitmap(finalThumbImg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failure is passed on only when no thumbnail was found, so a page that has a
                // thumbnail keeps showing it instead of the reload panel.
                if ((finalThumbImg == null || finalThumbImg.isRecycled()) && v != null) {
                    v.onLoadingFailed(s, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (v != null) {
                    v.onLoadingComplete(s, view, bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (v != null) {
                    v.onLoadingCancelled(s, view);
                }
            }
        });
    }
}
