/*
 * Chooses the TorchAdItem subclass for the requested ad style and starts its load. Each call
 * builds a new item, so separate loads share no item state.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.ads.adfactorys.ADBuilder;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.config.ADStyle;

/**
 * Torch模版 - 广告加载
 */
public class TorchNativeADBuilder implements ADBuilder {

    @Override
    public void loadAD(Context context, ADStyle adStyle, ViewGroup bindViews, ADStatusListener statusListener) {
        this.loadAD(context, adStyle, bindViews, statusListener, false);
    }

    @Override
    public void loadAD(Context context, ADStyle adStyle, ViewGroup bindViews, ADStatusListener statusListener, boolean noPriority) {
        // Splash, exit, banner and icon each map to one item class. Any other style matches no
        // case, so nothing is loaded and the listener gets no callback.
        switch (adStyle) {
            case STYLE_SPLASH:
                new TorchAdItemSplash(context, bindViews, statusListener).loadAD();
                break;
            case STYLE_EXIT:
                new TorchAdItemExit(context, bindViews, statusListener).loadAD();
                break;
            case STYLE_BANNER:
                new TorchAdItemBanner(context, bindViews, statusListener).loadAD();
                break;
            case STYLE_ICON:
                new TorchAdItemIcon(context, bindViews, statusListener).loadAD();
                break;
        }
    }
}
