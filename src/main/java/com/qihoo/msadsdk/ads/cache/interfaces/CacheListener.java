/*
 * Callback for a cache lookup: receives the found items, or a miss.
 */
package com.qihoo.msadsdk.ads.cache.interfaces;

import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;

public interface CacheListener {
    void onCacheHit(CacheItemArray itemArray);

    void onCacheMiss();
}
