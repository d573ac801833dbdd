/*
 * Callbacks through which ad loaders report countdown ticks, clicks, closes, additions, dismissal,
 * errors and missing ads.
 */
package com.qihoo.msadsdk.ads.adfactorys;

/**
 * 广告状态
 */
public interface ADStatusListener {
    public void onTimeTick(long remainTime);

    public void onAdClicked();

    public void onAdClosed();

    public void onAdded();

    public void onDismiss();

    public void onError();

    public void onNoAD();
}
