/*
 * Immutable holder of a banner height in dp.
 */
package com.qihoo.msadsdk.ads.banner;

/**
 * 横幅广告高度（dp）
 */
public class MSAdSize {
    private final int mDip;

    public MSAdSize(int dip) {
        mDip = dip;
    }

    public int getDip() {
        return mDip;
    }
}
