/*
 * Contract for a store of item arrays keyed by string, with whole-store and per-key sizes,
 * count-limited reads and clearing.
 */
package com.qihoo.msadsdk.ads.cache.interfaces;

import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;

public interface ICache {

    public CacheItemArray get(String key);

    public CacheItemArray get(String key, int count);

    public void set(String key, CacheItemArray value);

    public int allSize();

    public int size(String key);

    public int maxSize();

    public void clear();

    public void clearKey(String key);


}
