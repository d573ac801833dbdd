/*
 * Wraps one Torch native ad with its position id and a deadline fixed 30 minutes after
 * construction.
 */
package com.qihoo.msadsdk.ads.cache.items;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;

public class TorchCaCheItem implements ICacheItem {

    private TorchNativeAd mDataItem;
    private long mLiveTime;//30min
    private String mPosID;

    public TorchCaCheItem(TorchNativeAd aData, String posID) {
        mDataItem = aData;
        // 30 * 60 * 1000 = 1,800,000 ms past creation; isExpired turns true only after that
        // moment.
        mLiveTime = System.currentTimeMillis() + 30 * 60 * 1000;
        mPosID = posID;
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() > mLiveTime;
    }

    @Override
    public Object getData() {
        return mDataItem;
    }

    @Override
    public String getPosID() {
        return mPosID;
    }

    @Override
    public boolean equalWith(ICacheItem item) {
        // Never matches, not even against itself.
        return false;
    }
}
