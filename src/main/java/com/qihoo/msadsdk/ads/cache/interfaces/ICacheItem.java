/*
 * One cached ad: its data, position id, expiry and equality test.
 */
package com.qihoo.msadsdk.ads.cache.interfaces;

public interface ICacheItem {
    public boolean isExpired();

    public Object getData();

    boolean equalWith(ICacheItem item);

    public String getPosID();
}
