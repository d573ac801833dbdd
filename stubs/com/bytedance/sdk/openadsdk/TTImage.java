// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTImage (not served by any
// registry): one image of an ad.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final String mImageUrl;
    private final int mWidth;
    private final int mHeight;

    public TTImage(int width, int height, String url) {
        mWidth = width;
        mHeight = height;
        mImageUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
