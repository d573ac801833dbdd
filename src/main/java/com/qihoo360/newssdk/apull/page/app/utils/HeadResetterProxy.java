/*
 * Abstract holder for a header height fixed at construction; subclasses decide how to apply a
 * height to a header view.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.view.View;

public abstract class HeadResetterProxy {
    private int headHeight;

    public HeadResetterProxy(int headHeight) {
        this.headHeight = headHeight;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public abstract void resetHeader(View headerView, int height);
}
