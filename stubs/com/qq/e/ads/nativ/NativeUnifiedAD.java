// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeUnifiedAD (not served by any registry):
// loads self-rendered (unified) ads for one slot.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * loadData(count)：appId 或广告位 id 为空时回 onNoAD(AdError.NO_AD)；否则在主线程回 onADLoaded，
 * 带 count 条（1..10）视频广告（getAdPatternType() == 2），内容按广告位 id 生成。
 */
public class NativeUnifiedAD {

    private static final int MAX_COUNT = 10;

    private final Context mContext;
    private final String mAppId;
    private final String mPosId;
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void loadData(final int count) {
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mContext == null || AdSupport.hasNoAd(mAppId, mPosId)) {
                    mListener.onNoAD(AdSupport.noAdError(mPosId));
                    return;
                }
                int n = Math.max(1, Math.min(MAX_COUNT, count));
                List<NativeUnifiedADData> ads = new ArrayList<NativeUnifiedADData>(n);
                for (int i = 0; i < n; i++) {
                    ads.add(new NativeUnifiedADData(new NativeADDataRef(mPosId, i, 720, 1280)));
                }
                mListener.onADLoaded(ads);
            }
        });
    }
}
