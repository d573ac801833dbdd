/*
 * Preloads up to ten GDT native ads for one ad style and writes them into the shared cache. The
 * constructor resolves the position id from the style, and run builds a NativeAD with the GDT app
 * id and requests a batch. The listener then wraps each returned ad in a GDTCacheItem, writes the
 * batch through ADCacheController under GDT_NATIVE, and sends count reports. Status and error
 * callbacks only report or log.
 */
package com.qihoo.msadsdk.ads.cache.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.ads.cache.items.GDTCacheItem;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

class GDTNativeCacheTask implements Runnable {
	final ADStyle mStyle;
	final String mPosID;
	private static final int DEFAULT_AD_COUNT = 10;


	GDTNativeCacheTask(ADStyle style) {
		mStyle = style;
		// mStyle must be set first, because getPosId switches on it.
		mPosID = getPosId(MSAdPlugin.sAppContext);
	}

	@Override
	public void run() {
		// Styles without a GDT slot (anything but splash, exit, banner, icon or grid) leave the id
		// empty, so nothing is requested.
		if (TextUtils.isEmpty(mPosID)) {
			LogUtils.LogE("Cannot get the posId. source = " + MSSource.GDT_NATIVE + ", style = " + mStyle.toString());
			return;
		}

		Context context = MSAdPlugin.sAppContext;
		NativeAdListener listener = createGDTListener(mStyle);

		NativeAD ad = new NativeAD(context, MSAdConfig.GDT_NATIVE.getAppId(), mPosID, listener);
		// The listener built above receives the outcome of this request.
		ad.loadAD(DEFAULT_AD_COUNT);
		ad.setBrowserType(BrowserType.Default);
		ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
	}

	private String getPosId(Context context) {
		String posID = "";
		switch (mStyle) {
			case STYLE_SPLASH:
				posID = MSAdConfig.GDT_NATIVE.getSplashPosID();
				break;
			case STYLE_EXIT:
				posID = MSAdConfig.GDT_NATIVE.getExitPosID();
				break;
			case STYLE_BANNER:
				posID = MSAdConfig.GDT_NATIVE.getBannerPosID();
				break;
			case STYLE_ICON:
				posID = MSAdConfig.GDT_NATIVE.getIconPosID();
				break;
			case STYLE_GRID:
				posID = MSAdConfig.GDT_NATIVE.getGridPosID();
				break;
			default:
				break;
		}
		return posID;
	}

	private NativeAdListener createGDTListener(final ADStyle style) {
		NativeAdListener listener = new NativeAdListener() {
			@Override
			public void onNoAD(AdError adError) {
				LogUtils.LogD("GDTNativeCacheTask: onNoAD: init cache failed. source = GDT_NATIVE, style = " + style.toString() + ", getErrorCode = " + adError.getErrorCode());
				// The report key is the lowercased concatenation of prefix, style, source and
				// suffix.
				ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + MSSource.GDT_NATIVE.toString() + "onNoAD").toLowerCase());
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> list) {
				LogUtils.LogD("GDTNativeCacheTask: onADLoaded");
				CacheItemArray cacheItems = new CacheItemArray();
				for (NativeADDataRef data : list) {
					// Every ad in the batch shares this task's position id and gets its own
					// 45-minute deadline from this moment; an empty list still writes an empty
					// batch.
					GDTCacheItem item = new GDTCacheItem(data, mPosID);
					cacheItems.add(item);
				}
				ADCacheController.getInstance().write(style, MSSource.GDT_NATIVE, cacheItems);
				ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + MSSource.GDT_NATIVE.toString() + "_onADLoaded").toLowerCase());

			}

			@Override
			public void onADStatusChanged(NativeADDataRef ad) {
				LogUtils.LogD("GDTNativeCacheTask: onADStatusChanged:");
				// Only app-download ads report their status, keyed by source and style.
				if (ad.isAPP()) {
					ReportHelper.statusReport((MSSource.GDT_NATIVE.toString() + "_" + mStyle.toString() + "_status").toLowerCase(),
							ad.getAPPStatus());
				}
			}

			@Override
			public void onADError(NativeADDataRef ad, AdError info) {
				// Errors on a single ad are only logged; the cache is not touched.
				LogUtils.LogD("GDTNativeCacheTask : onADError getErrorCode = " + info.getErrorCode());
			}
		};
		return listener;
	}
}
