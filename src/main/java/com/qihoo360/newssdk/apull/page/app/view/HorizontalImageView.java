/*
 * Rebuilds a horizontal strip of image cells from a list of thumbnail URLs each time setData runs.
 * Cell size comes from the view's own layout height. A video cell is put first only if
 * setAppInfobriefVideoInfo was called before setData with a non-empty play address. Each click
 * opens ApullImagePage or ApullVideoPage with the data captured when the strip was built.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.apull.page.ApullImagePage;
import com.qihoo360.newssdk.apull.page.ApullVideoPage;
import com.qihoo360.newssdk.apull.page.app.comment.AppInfobriefVideoInfo;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 应用截图横向列表。每张截图按 3:5 的竖图宽高比排在一行，空地址只占位；点截图打开大图页
 * （大图地址与截图按序号对应）。有简介视频时第一格是视频封面，点它打开视频页。
 */
public class HorizontalImageView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private AppInfobriefVideoInfo mVideoInfo;

    public HorizontalImageView(Context context) {
        this(context, null);
    }

    public HorizontalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAppInfobriefVideoInfo(AppInfobriefVideoInfo info) {
        mVideoInfo = info;
    }

    public void setData(final ArrayList<String> thumbUrls, final ArrayList<String> clickUrls, final SceneCommData sceneCommData) {
        mContainer.removeAllViews();
        if (thumbUrls == null) {
            return;
        }
        // A positive fixed layout height is used; WRAP_CONTENT, MATCH_PARENT or missing params
        // fall back to 160dp.
        int height = getLayoutParams() != null && getLayoutParams().height > 0
                ? getLayoutParams().height : DensityUtil.dip2px(getContext(), 160);
        // Example: a 160px height gives 160 * 3 / 5 = 96px wide thumbnails.
        int width = height * 3 / 5;
        int margin = DensityUtil.dip2px(getContext(), 6);

        if (mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.getSource_url())) {
            FrameLayout videoItem = new FrameLayout(getContext());
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setBackgroundColor(Color.LTGRAY);
            videoItem.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            loadImage(mVideoInfo.getCover_img(), cover);
            if (!TextUtils.isEmpty(mVideoInfo.getFlag_img())) {
                ImageView flag = new ImageView(getContext());
                int flagSize = DensityUtil.dip2px(getContext(), 36);
                videoItem.addView(flag, new FrameLayout.LayoutParams(flagSize, flagSize, Gravity.CENTER));
                loadImage(mVideoInfo.getFlag_img(), flag);
            }
            // Captured so the click opens this video even if another info object is set later.
            final AppInfobriefVideoInfo info = mVideoInfo;
            videoItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullVideoPage.launchVideoPage(getContext(), sceneCommData, info.getSource_url(), "", "");
                }
            });
            // The video cell is 16:9 at the same height: a 160px height gives 160 * 16 / 9 = 284px
            // wide after integer division.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height * 16 / 9, height);
            lp.rightMargin = margin;
            mContainer.addView(videoItem, lp);
        }

        for (int i = 0; i < thumbUrls.size(); i++) {
            // position indexes thumbUrls, not the container, so the video cell does not shift
            // which image opens.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            String url = thumbUrls.get(i);
            // An empty URL leaves a grey, unclickable cell that still keeps its slot.
            if (!TextUtils.isEmpty(url)) {
                loadImage(url, image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickUrls replace the thumbnails only when both lists are the same size,
                        // so the index points at the same picture in both; otherwise the
                        // thumbnails also serve as the large images.
                        ApullImagePage.startPageSimpleType(getContext(), thumbUrls,
                                clickUrls != null && clickUrls.size() == thumbUrls.size() ? clickUrls : thumbUrls,
                                position);
                    }
                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.rightMargin = margin;
            mContainer.addView(image, lp);
        }
    }

    private void loadImage(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Any Throwable from the loader is caught, leaving the cell on its grey background.
        try {
            ImageLoaderWrapper.getInstance().displayImage(url, view, ImageDownloaderConfig.OPTIONS_DEFAULT);
        } catch (Throwable e) {
        }
    }
}
