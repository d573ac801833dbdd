/*
 * Static helpers for news item views: formatting a play-count string, loading a source icon and a
 * banner image through ImageLoaderWrapper, and building a stroked rounded-rectangle drawable.
 * Resources come from NewsSDK.getContext().
 */
package com.qihoo360.newssdk.view.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;

public class ContainerNewsUtil2 {

	/**
	 * Counts of up to 4 characters are returned unchanged, and empty or null input gives "".
	 * Longer counts drop their last four digits, keep the next digit as one decimal unless it is
	 * '0', and append the news_wan string. For example, "123456" becomes "12.3" plus the suffix,
	 * and "120456" becomes "12" plus the suffix. Nothing is rounded.
	 */
	public static String convertPlayCount(String playCount) {
		String titleCount;
		if (TextUtils.isEmpty(playCount)) {
			titleCount = "";
		} else if (playCount.length() > 4) {
			char firstLittle = '0';
			if (playCount.charAt(playCount.length() - 4) != firstLittle) {
				titleCount = playCount.substring(0, playCount.length() - 4) + "." + playCount.charAt(playCount.length() - 4);
			} else {
				titleCount = playCount.substring(0, playCount.length() - 4);
			}
			titleCount += NewsSDK.getContext().getString(R.string.news_wan);
		} else {
			titleCount = playCount;
		}
		return titleCount;
	}

	public static void showFromIcon(ImageView img,String imgUrl,int defaultWith,int defaultHeight){
		// One default drawable covers loading, an empty URL and failure. The loaded bitmap passes
		// through BitmapUtil.cricleBitmap before display.
		Drawable defaultDrawable = NewsSDK.getContext().getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
				.showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable)
				.showImageOnFail(defaultDrawable)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						return BitmapUtil.cricleBitmap(bmp,0,0);
					}
				})
				.build();
		ImageLoaderWrapper.getInstance().displayImage(imgUrl,img,options,defaultWith,defaultHeight);
	}

	public static void showImage(String imgUrl, ImageView img,int defaultWidth,int defaultHeight) {

		ImageLoaderWrapper.getInstance().displayImage(imgUrl, img, ImageDownloaderConfig.getDefaultBannerOptions(NewsSDK.getContext()),defaultWidth,defaultHeight);

	}

	/**
	 * width is the stroke width in pixels, not the shape's size; only the stroke and corner radius
	 * are set.
	 */
	public static Drawable createRoundRect(int width, int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(width, color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

}
