/*
 * Plain width and height pair, set once by the constructor.
 */
package com.qihoo.msadsdk.ads.cache.items;

public class ToutiaoRequestSize {
    public int width;
    public int hight;

    public ToutiaoRequestSize(int w, int h) {
        width = w;
        hight = h;
    }

}
