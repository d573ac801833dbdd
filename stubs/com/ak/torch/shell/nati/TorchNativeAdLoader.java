// Stand-in for the Torch ad SDK's com.ak.torch.shell.nati.TorchNativeAdLoader (not served by any
// registry): loads the native ads of one TorchAdSpace.
package com.ak.torch.shell.nati;

import android.content.Context;

import com.ak.torch.common.base.TorchSupport;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * loadAds() 在主线程回结果：广告位 id 为空时 onAdLoadFailed(10001, ...)；否则 onAdLoadSuccess，
 * 带 setAdNum 条（1..10）广告，尺寸取第一个 addAdSize（没有时 640x320）。
 */
public class TorchNativeAdLoader {

    private static final int MAX_NUM = 10;
    private static final AtomicLong sLoads = new AtomicLong();

    private final Context mContext;
    private final TorchAdSpace mAdSpace;
    private final TorchAdLoaderListener<TorchNativeAd> mListener;

    public TorchNativeAdLoader(Context context, TorchAdSpace adSpace, TorchAdLoaderListener<TorchNativeAd> listener) {
        mContext = context;
        mAdSpace = adSpace;
        mListener = listener;
    }

    public void loadAds() {
        TorchSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                String spaceId = mAdSpace.getAdSpaceId();
                if (mContext == null || TorchSupport.hasNoAd(spaceId)) {
                    mListener.onAdLoadFailed(TorchSupport.ERROR_NO_AD, "no ad for ad space '" + spaceId + "'");
                    return;
                }
                int width = 640;
                int height = 320;
                if (!mAdSpace.getAdSizes().isEmpty()) {
                    width = mAdSpace.getAdSizes().get(0)[0];
                    height = mAdSpace.getAdSizes().get(0)[1];
                }
                long seq = sLoads.incrementAndGet();
                int num = Math.max(1, Math.min(MAX_NUM, mAdSpace.getAdNum()));
                List<TorchNativeAd> ads = new ArrayList<TorchNativeAd>(num);
                for (int i = 0; i < num; i++) {
                    ads.add(new TorchNativeAd(spaceId, i, seq, width, height));
                }
                mListener.onAdLoadSuccess(ads);
            }
        });
    }
}
