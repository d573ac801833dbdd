/*
 * Ordered batch of cache items built by the load tasks; getDataList returns the live backing list,
 * so changes to it change the batch.
 */
package com.qihoo.msadsdk.ads.cache.items;

import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;

import java.util.ArrayList;
import java.util.List;

public class CacheItemArray {
    private ArrayList<ICacheItem> mItemList = new ArrayList<>();

    public void add(ICacheItem item) {
        mItemList.add(item);
    }

    public List<ICacheItem> getDataList() {
        return mItemList;
    }
}
