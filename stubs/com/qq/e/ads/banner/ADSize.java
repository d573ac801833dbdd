// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.ADSize (not served by any registry):
// the size of a banner ad.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER(640, 100);

    final int width;
    final int height;

    ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
