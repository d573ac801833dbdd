/*
 * Keeps ad items per key as CacheItemArray lists used as first-in, first-out queues. set appends
 * items not already present, then trims the oldest so that no key holds more than MAX_ENTRY_COUNT.
 * get removes items from the front. Every item that leaves through get or trimming is passed to
 * ADCacheController.onRemoveItem. Most methods work on the map while holding the instance lock.
 */
package com.qihoo.msadsdk.ads.cache;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.interfaces.ICache;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 缓存容器
 */
class MemoryCache implements ICache {

    //按广告位key存放的缓存池
    private HashMap<String, CacheItemArray> mCachePool;

    //当每个位置的缓存条数值小于此值时，会重新触发请求刷新actionName对应的缓存
    static final int MINI_ENTRY_COUNT = 6;
    //此缓存的最大条数
    static final int MAX_ENTRY_COUNT = 20;

    MemoryCache() {
        this.mCachePool = new HashMap<>();
    }

    @Override
    public CacheItemArray get(String actionName) {
        // Takes at most one item.
        return get(actionName, 1);
    }

    @Override
    public CacheItemArray get(String actionName, int count) {
        if (mCachePool == null) {
            return null;
        }
        synchronized (this) {
            CacheItemArray originArray = mCachePool.get(actionName);
            if (originArray == null) {
                return null;
            }
            List<ICacheItem> oriList = originArray.getDataList();
            CacheItemArray items = new CacheItemArray();
            int index = 0;
            // Pops from the front until count usable items are taken or the list runs out. Null
            // and expired items are removed and reported but not counted: with count 2 and a list
            // of [expired, A, B, C], the result is [A, B] and [C] remains.
            while (oriList.size() > 0 && index < count) {
                ICacheItem item = oriList.get(0);
                oriList.remove(item);
                //去除数组中的数据标记
                ADCacheController.onRemoveItem(item);
                if (item == null || item.isExpired()) {
                    continue;
                }
                if (MSAdPlugin.sDEBUG) {
                    if (item.getData() instanceof NativeADDataRef) {
                        NativeADDataRef data = (NativeADDataRef) item.getData();
                        LogUtils.LogD( "title = " + data.getTitle() + ", des = " + data.getDesc());
                    }
                }
                items.add(item);
                index++;
            }
            LogUtils.LogD( "MemoryCache: dataList.allSize() = " + oriList.size());
            // Returns an empty array, not null, when the key exists but holds no usable items.
            return items;
        }
    }



    @Override
    public void set(String actionName, CacheItemArray resultArray) {
        if (mCachePool == null) {
            return;
        }
        synchronized (this) {
            CacheItemArray dataList = mCachePool.get(actionName);
            if (dataList == null) {
                dataList = new CacheItemArray();
                mCachePool.put(actionName, dataList);
            }
            for (int i = 0; i < resultArray.getDataList().size(); i++) {
                ICacheItem item = resultArray.getDataList().get(i);
                //限制重复数据的缓存
                boolean hasSame = false;
                // Each incoming item is compared with equalWith against everything stored,
                // including items added earlier in this loop, so duplicates within one batch are
                // dropped too.
                Iterator<ICacheItem> iterator = dataList.getDataList().iterator();
                while (iterator.hasNext()) {
                    if (item.equalWith(iterator.next())) {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    dataList.add(item);
                }

            }
            //超出上限时进行裁剪
            trimToSize(actionName);
        }
    }


    private void trimToSize(String actionName) {
        // The lock is reentrant, so calling this from set while already holding it is fine.
        synchronized (this) {
            CacheItemArray originArray = mCachePool.get(actionName);
            if (originArray == null) {
                return;
            }
            LogUtils.LogD("trimToSize: key = " + actionName + ", before trim size = " + originArray.getDataList().size());
            List<ICacheItem> oriList = originArray.getDataList();
            int index = 0;
            // Drops the oldest entries from the front. For example, 18 stored plus 5 new distinct
            // items make 23, so 3 are removed to reach 20.
            while (oriList.size() > MAX_ENTRY_COUNT) {
                ADCacheController.onRemoveItem(oriList.get(0));
                oriList.remove(0);
                index += 1;
            }
            LogUtils.LogD("trimToSize: key = " + actionName + ", delete item count = " + index);
        }
    }

    @Override
    public int allSize() {
        int size = 0;
        synchronized (this) {
            if (mCachePool != null) {
                for (Map.Entry<String, CacheItemArray> entry : mCachePool.entrySet()) {
                    if (entry.getValue() != null) {
                        size += entry.getValue().getDataList().size();
                    }
                }
            }
        }
        return size;
    }

    @Override
    public int size(String key) {
        synchronized (this) {
            if (mCachePool != null && mCachePool.get(key) != null) {
                return mCachePool.get(key).getDataList().size();
            }
        }
        return 0;
    }

    @Override
    public int maxSize() {
        // Capacity across the keys currently in the map, for example 3 keys give 60. It is
        // computed without the lock.
        return mCachePool.size() * MAX_ENTRY_COUNT;
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Unlike get and trimToSize, this drops items without calling onRemoveItem, as does
            // clearKey.
            mCachePool.clear();
        }
    }

    @Override
    public void clearKey(String key) {
        synchronized (this) {
            mCachePool.remove(key);
        }
    }
}
