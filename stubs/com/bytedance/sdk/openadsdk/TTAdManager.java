// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTAdManager (not served by any
// registry): the SDK's settings and the factory of TTAdNative loaders.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * createAdNative 给出的加载器在主线程回结果：没设 appId 或广告位为空时回 onError(20001, ...)；
 * 否则回一条按广告位生成的广告（全屏视频/激励视频在 onXxxAdLoad 之后再回 cached）。同一广告位每次加载取下一个
 * 序号（从 0 起）：偶数序号是下载类广告，奇数是落地页广告。
 */
public class TTAdManager {

    private final Context mContext;
    private String mAppId;
    private String mName;
    private boolean mUseTextureView;
    private int mTitleBarTheme;
    private boolean mAllowShowNotify;
    private boolean mAllowLandingPageWhenScreenLock;
    private int[] mDirectDownloadNetworkTypes = new int[0];
    private final java.util.Map<String, Integer> mLoads = new java.util.HashMap<String, Integer>();

    TTAdManager(Context context) {
        mContext = context;
    }

    public TTAdManager setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public TTAdManager isUseTextureView(boolean use) {
        mUseTextureView = use;
        return this;
    }

    public TTAdManager setName(String name) {
        mName = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        mTitleBarTheme = theme;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        mAllowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        mAllowLandingPageWhenScreenLock = allow;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        mDirectDownloadNetworkTypes = types == null ? new int[0] : types.clone();
        return this;
    }

    /** 清单里声明了、还没授予的电话状态/位置/存储权限，在 Activity 上申请。 */
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        String[] wanted = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null ? Collections.<String>emptyList() : java.util.Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : wanted) {
            if (declared.contains(permission) && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 0);
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new Loader(context == null ? mContext : context);
    }

    private synchronized int nextIndex(String codeId) {
        Integer n = mLoads.get(codeId);
        int index = n == null ? 0 : n;
        mLoads.put(codeId, index + 1);
        return index;
    }

    private final class Loader implements TTAdNative {

        private final Context mLoadContext;

        Loader(Context context) {
            mLoadContext = context;
        }

        private <T extends TTNativeAd> T prepare(T ad) {
            ad.mActionContext = mLoadContext;
            return ad;
        }

        /** 在主线程回结果：没有广告时回 onError，否则按该广告位的下一个序号生成广告交给 deliver */
        private void load(final AdSlot slot, final ErrorSink error, final Delivery deliver) {
            TTAdSupport.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (TTAdSupport.hasNoAd(mAppId, slot)) {
                        error.onError(TTAdSupport.ERROR_NO_AD, TTAdSupport.MSG_NO_AD);
                        return;
                    }
                    String codeId = slot.getCodeId();
                    deliver.deliver(codeId, nextIndex(codeId), slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight());
                }
            });
        }

        @Override
        public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
            load(slot, (code, message) -> listener.onError(code, message), (codeId, index, width, height) -> {
                List<TTNativeAd> ads = new ArrayList<TTNativeAd>();
                ads.add(prepare(new TTNativeAd(codeId, index, width, height)));
                listener.onNativeAdLoad(ads);
            });
        }

        @Override
        public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
            load(slot, (code, message) -> listener.onError(code, message), (codeId, index, width, height) -> {
                List<TTDrawFeedAd> ads = new ArrayList<TTDrawFeedAd>();
                ads.add(prepare(new TTDrawFeedAd(codeId, index, width, height)));
                listener.onDrawFeedAdLoad(ads);
            });
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
            load(slot, (code, message) -> listener.onError(code, message), (codeId, index, width, height) -> {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(prepare(new TTNativeAd(codeId, index, width, height))));
                listener.onFullScreenVideoCached();
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
            load(slot, (code, message) -> listener.onError(code, message), (codeId, index, width, height) -> {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(prepare(new TTNativeAd(codeId, index, width, height))));
                listener.onRewardVideoCached();
            });
        }
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    private interface Delivery {
        void deliver(String codeId, int index, int width, int height);
    }
}
