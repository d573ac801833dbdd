/*
 * Preloads one Torch native ad for an ad style and writes it into the shared cache under
 * TORCH_NATIVE. The constructor resolves the position id from the style. Then run builds an ad
 * space asking for a single ad, obtains a loader and starts it. On success the listener wraps each
 * ad in a 30-minute TorchCaCheItem and writes the batch; failures are only logged, with no report.
 */
package com.qihoo.msadsdk.ads.cache.tasks;

import android.text.TextUtils;

import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.ads.cache.items.TorchCaCheItem;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.LogUtils;

import java.util.List;

class TorchNativeCacheTask implements Runnable {
	final String mPosID;
	final private ADStyle mStyle;
	private static final int DEFAULT_AD_COUNT = 1;

	TorchNativeCacheTask(ADStyle style) {
		mStyle = style;
		// Depends on mStyle, assigned on the line before.
		mPosID = getPosID();
	}

	private String getPosID() {
		String posID = "";
		switch (mStyle) {
			case STYLE_SPLASH:
				posID = MSAdConfig.TORCH_NATIVE.getSplashPosID();
				break;
			case STYLE_EXIT:
				posID = MSAdConfig.TORCH_NATIVE.getExitPosID();
				break;
			case STYLE_BANNER:
				posID = MSAdConfig.TORCH_NATIVE.getBannerPosID();
				break;
			case STYLE_ICON:
				posID = MSAdConfig.TORCH_NATIVE.getIconPosID();
				break;
			default:
				break;
		}
		return posID;
	}

	@Override
	public void run() {
		// Styles other than splash, exit, banner and icon have no Torch slot and return here
		// silently, without logging.
		if (TextUtils.isEmpty(mPosID)) {
			return;
		}
		final TorchAdSpace adSpace = new TorchAdSpace(mPosID);
		adSpace.setAdNum(DEFAULT_AD_COUNT);

		TorchAdLoaderListener<TorchNativeAd> torchListener = createTorchListener(mStyle);
		// If the loader comes back null, no request is made.
		TorchNativeAdLoader nativeAdLoader = TorchAd.getNativeAdLoader(MSAdPlugin.sAppContext, torchListener, adSpace);
		if (null != nativeAdLoader) {
			nativeAdLoader.loadAds();
		}
	}

	private TorchAdLoaderListener<TorchNativeAd> createTorchListener(final ADStyle style) {
		TorchAdLoaderListener<TorchNativeAd> listener = new TorchAdLoaderListener<TorchNativeAd>() {
			@Override
			public void onAdLoadSuccess(List<TorchNativeAd> list) {
				LogUtils.LogD("TorchNativeCacheTask: onAdLoadSuccess");
				CacheItemArray cacheItems = new CacheItemArray();
				for (TorchNativeAd data : list) {
					// The deadline counts from wrapping and is 30 minutes, shorter than the GDT
					// items' 45.
					TorchCaCheItem torchItem = new TorchCaCheItem(data, mPosID);
					cacheItems.add(torchItem);
				}
				ADCacheController.getInstance().write(style, MSSource.TORCH_NATIVE, cacheItems);
			}

			@Override
			public void onAdLoadFailed(int i, String s) {
				// No cache write and no count report on failure.
				LogUtils.LogD("TorchNativeCacheTask: onAdLoadFailed i = " + i + ", s = " + s);
			}
		};
		return listener;
	}
}
