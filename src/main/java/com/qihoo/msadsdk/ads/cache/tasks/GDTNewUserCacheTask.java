/*
 * Preloads up to ten ads for new users from GDT's native SDK, using the NEW_USER app and position
 * ids, and writes them into the shared cache under NEW_USER. The constructor picks the position id
 * from the style, and run starts the load. The listener wraps each ad in a GDTCacheItem, writes
 * the batch and sends count reports, while the status and error callbacks only report or log.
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

class GDTNewUserCacheTask implements Runnable {
	final ADStyle mStyle;
	final String mPosID;
	private static final int DEFAULT_AD_COUNT = 10;


	public GDTNewUserCacheTask(ADStyle style) {
		mStyle = style;
		// Reads mStyle, so it must follow the assignment above.
		mPosID = getPosId(MSAdPlugin.sAppContext);
	}

	@Override
	public void run() {
		// Only splash and exit have new-user slots; any other style logs an error and skips the
		// request.
		if (TextUtils.isEmpty(mPosID)) {
			LogUtils.LogE("Cannot get the posId. source = " + MSSource.NEW_USER + ", style = " + mStyle.toString());
			return;
		}

		Context context = MSAdPlugin.sAppContext;
		NativeAdListener listener = createGDTListener(mStyle);

		// App id and position id both come from the NEW_USER config, not GDT_NATIVE.
		NativeAD ad = new NativeAD(context, MSAdConfig.NEW_USER.getAppId(), mPosID, listener);
		ad.loadAD(DEFAULT_AD_COUNT);
		ad.setBrowserType(BrowserType.Default);
		ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
	}

	private String getPosId(Context context) {
		String posID = "";
		switch (mStyle) {
			case STYLE_SPLASH:
				posID = MSAdConfig.NEW_USER.getSplashPosID();
				break;
			case STYLE_EXIT:
				posID = MSAdConfig.NEW_USER.getExitPosID();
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
				LogUtils.LogD("GDTNewUserCacheTask: onNoAD: init cache failed. source = GDT_NATIVE, style = " + style.toString() + ", i = " + adError
						.getErrorCode());
				// Keys are lowercased, so a report reads as mssdk_cache_<style>_<source>_onnoad.
				ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + MSSource.NEW_USER.toString() + "_onNoAD").toLowerCase());
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> list) {
				LogUtils.LogD("GDTNewUserCacheTask: onADLoaded");
				CacheItemArray cacheItems = new CacheItemArray();
				for (NativeADDataRef data : list) {
					// Each wrapped ad expires 45 minutes after this loop runs, not after the SDK
					// fetched it.
					GDTCacheItem item = new GDTCacheItem(data, mPosID);
					cacheItems.add(item);
				}
				// The whole batch is written in one call, keyed by style and NEW_USER.
				ADCacheController.getInstance().write(style, MSSource.NEW_USER, cacheItems);
				ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + MSSource.NEW_USER.toString() + "_onADLoaded").toLowerCase());

			}

			@Override
			public void onADStatusChanged(NativeADDataRef ad) {
				LogUtils.LogD("GDTNewUserCacheTask: onADStatusChanged:");
				// Status is reported only for app-download ads.
				if (ad.isAPP()) {
					ReportHelper.statusReport((MSSource.NEW_USER.toString() + "_" + mStyle.toString() + "_status").toLowerCase(),
							ad.getAPPStatus());
				}
			}

			@Override
			public void onADError(NativeADDataRef ad, AdError info) {
				// Per-ad errors are only logged.
				LogUtils.LogD("GDTNewUserCacheTask : onADError i = " + info.getErrorCode());
			}
		};
		return listener;
	}
}
