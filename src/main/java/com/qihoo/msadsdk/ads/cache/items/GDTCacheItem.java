/*
 * Wraps one GDT native ad with its position id and a deadline fixed 45 minutes after construction.
 */
package com.qihoo.msadsdk.ads.cache.items;

import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qq.e.ads.nativ.NativeADDataRef;

public class GDTCacheItem implements ICacheItem {

    private NativeADDataRef mDataItem;
    private long mLiveTime;//45min
    private String mPosID;

    public GDTCacheItem(NativeADDataRef aData, String posID) {
        mDataItem = aData;
        // 45 * 60 * 1000 = 2,700,000 ms; built at time t, the item counts as expired only once the
        // clock passes t + 2,700,000, not at that moment.
        mLiveTime = System.currentTimeMillis() + 45 * 60 * 1000;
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
    public boolean equalWith(ICacheItem item) {
        // Items whose data is not a NativeADDataRef, such as Torch items, never match.
        if (item.getData() instanceof NativeADDataRef) {
            return mDataItem.equalsAdData((NativeADDataRef) item.getData());
        }
        return false;
    }

    @Override
    public String getPosID() {
        return mPosID;
    }
}
