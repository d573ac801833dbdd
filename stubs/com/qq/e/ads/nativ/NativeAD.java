// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeAD (not served by any registry):
// loads native ads for one slot and hands them to its NativeAdListener on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAD(count)：appId 或广告位 id 为空时回 onNoAD(AdError.NO_AD)；否则回 onADLoaded，带 count 条
 * （至少 1 条，最多 10 条）按广告位 id 生成的广告。应用广告的下载状态变化回 onADStatusChanged。
 */
public class NativeAD {

    private static final int MAX_COUNT = 10;

    private final Context mContext;
    private final String mAppId;
    private final String mPosId;
    private final NativeAdListener mListener;
    private BrowserType mBrowserType = BrowserType.Default;
    private DownAPPConfirmPolicy mConfirmPolicy = DownAPPConfirmPolicy.Default;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void setBrowserType(BrowserType type) {
        mBrowserType = type;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        // The policy is stored but nothing here reads it, so downloads start without confirmation;
        // the real SDK's default policy asks for confirmation on a non-WiFi network.
        mConfirmPolicy = policy;
    }

    public void loadAD(final int count) {
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                // Empty ids or a null context are the only causes of onNoAD here; the real SDK
                // reports onNoAD from its ad server's answer.
                if (mContext == null || AdSupport.hasNoAd(mAppId, mPosId)) {
                    mListener.onNoAD(AdSupport.noAdError(mPosId));
                    return;
                }
                int n = Math.max(1, Math.min(MAX_COUNT, count));
                List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>(n);
                for (int i = 0; i < n; i++) {
                    NativeADDataRef ad = new NativeADDataRef(mPosId, i, 1280, 720);
                    ad.setBrowserType(mBrowserType);
                    ad.setStatusObserver(new NativeADDataRef.StatusObserver() {
                        @Override
                        public void onStatusChanged(NativeADDataRef changed) {
                            if (changed.getAPPStatus() == NativeADDataRef.STATUS_FAILED) {
                                mListener.onADError(changed, new AdError(AdError.DOWNLOAD_FAILED, "download failed: " + changed.mApkUrl));
                            }
                            mListener.onADStatusChanged(changed);
                        }
                    });
                    ads.add(ad);
                }
                mListener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
