// Stand-in for the Torch ad SDK's com.ak.torch.shell.TorchAd (not served by any registry): the
// SDK's entry - start-up and the native ad loaders.
package com.ak.torch.shell;

import android.content.Context;
import android.util.Log;

import com.ak.torch.common.base.TorchSupport;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

/**
 * initSdk 记下应用 key（SDK 自己处理点击下载时用）和调试开关。加载器不要求先 initSdk：
 * 广告有没有只看广告位 id（为空就没有）。
 */
public class TorchAd {

    private static final String TAG = "TORCH_AD";
    private static boolean sDebug;
    private static boolean sExtra;

    private TorchAd() {
    }

    /** extra 是接入方带的附加开关，替身只记下，调试日志里打印。 */
    public static synchronized void initSdk(Context context, String appKey, boolean debug, boolean extra) {
        TorchSupport.sAppKey = appKey == null ? "" : appKey;
        sDebug = debug;
        sExtra = extra;
        if (sDebug) {
            Log.d(TAG, "initSdk key=" + appKey + " extra=" + sExtra + " package=" + context.getPackageName());
        }
    }

    /** 参数不全时返回 null，不会请求。 */
    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<TorchNativeAd> listener,
                                                        TorchAdSpace adSpace) {
        if (context == null || listener == null || adSpace == null) {
            return null;
        }
        return new TorchNativeAdLoader(context, adSpace, listener);
    }

    /** 新闻 SDK 按这个参数顺序反射调用。 */
    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdSpace adSpace,
                                                        TorchAdLoaderListener<TorchNativeAd> listener) {
        return getNativeAdLoader(context, listener, adSpace);
    }

    /** 开屏：为广告位 adSpaceId 立即加载一条广告，结果回 listener。sequence 只写进调试日志。 */
    public static void getNativeSplashAd(Context context, String adSpaceId, int sequence,
                                         TorchAdLoaderListener<TorchNativeAd> listener) {
        if (sDebug) {
            Log.d(TAG, "getNativeSplashAd " + adSpaceId + " #" + sequence);
        }
        TorchNativeAdLoader loader = getNativeAdLoader(context, listener, new TorchAdSpace(adSpaceId).setAdNum(1));
        if (loader != null) {
            loader.loadAds();
        }
    }
}
