/*
 * Shows one Torch native banner ad in a host ViewGroup. showAD is the override the TorchAdItem
 * base hooks. It rejects items without a content image and records the show. It then either hands
 * the item to NativeCustomViewHelper, or fills a NativeBannerAdView's image, icon, title and
 * description and gives them touch and click listeners. The close icon leads to removeAd, which
 * detaches the view and reports the close. The dismissed flag doubles as a has-shown flag.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.ads.adfactorys.NativeCustomViewHelper;
import com.qihoo.msadsdk.ads.nativeadstyles.nativebanner.NativeBannerAdView;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TorchHelper;

/**
 * Torch模版 - 信息流展示控制
 */
class TorchAdItemBanner extends TorchAdItem {

    /**
     * The view the ad is bound to, the root AQuery resolves child ids against, and the view
     * removeAd detaches.
     */
    private ViewGroup mBindView;
    private AQuery aq;
    private boolean mHasShown = false;

    TorchAdItemBanner(Context context, ViewGroup bindView, ADStatusListener statusListener) {
        this(context, bindView, statusListener, false);
    }

    TorchAdItemBanner(Context context, ViewGroup bindView, ADStatusListener statusListener, boolean noPriority) {
        super(context, ADStyle.STYLE_BANNER, noPriority);
        this.mBindView = bindView;
        this.aq = new AQuery(bindView);
        this.mStatusListener = statusListener;
    }

    @Override
    String getNativePosId() {
        return MSAdConfig.TORCH_NATIVE.getBannerPosID();
    }

    @Override
    ADStatusListener getADStatusListener() {
        return mStatusListener;
    }

    /**
     * Returns mHasShown, so the item reads as dismissed as soon as showAD gets past the image
     * check, not when the user closes it.
     */
    @Override
    boolean isAdDismissed() {
        return mHasShown;
    }

    @Override
    void setAdDismissed(boolean isDismissed) {
        this.mHasShown = isDismissed;
    }

    /**
     * One ad item per load for this style.
     */
    @Override
    int getRequestCount() {
        return 1;
    }

    @Override
    void showAD() {
        // An item with no content image counts as no ad: the listener gets onNoAD and nothing is
        // marked, reported or bound.
        if (TextUtils.isEmpty(TorchHelper.getItemElement(mAdItem, TorchElement.CONTENT_IMG))) {
            if (mStatusListener != null) {
                mStatusListener.onNoAD();
            }
            return;
        }
        // Marking and counting come before the custom-view branch, so custom layouts are counted
        // too. The counter key is built from source and style, e.g. source S and style B give
        // "mssdk_S_B_show".
        MSAdConfig.markShowAD(mNativePosID, true);
        ReportHelper.countReport("mssdk_" + mSource.toString() + "_" + mStyle.toString() + "_show");
        mHasShown = true;
        // On the custom path this method returns before it calls onAdShowed, wires the close icon
        // or sends the plugin status report.
        if (NativeCustomViewHelper.isCustom(mBindView)) {
            NativeCustomViewHelper.setContent(mBindView, aq, mAdItem, mClickListener, mAdTouchListener);
            return;
        }
        // Any bind view that isn't custom must be a NativeBannerAdView, or this cast throws.
        NativeBannerAdView bannerAdView = (NativeBannerAdView) mBindView;
        aq.id(bannerAdView.mBigIV.getId())
                .image(TorchHelper.getItemElement(mAdItem, TorchElement.CONTENT_IMG), false, true);
        aq.id(bannerAdView.mIconIV.getId())
                .image(TorchHelper.getItemElement(mAdItem, TorchElement.LOGO), false, true);
        aq.id(bannerAdView.mTitleTV.getId()).text(TorchHelper.getItemElement(mAdItem, TorchElement.TITLE));
        aq.id(bannerAdView.mDesTV.getId()).text(TorchHelper.getItemElement(mAdItem, TorchElement.DESC));

        // onAdShowed runs after the content is bound and before the listeners are attached.
        mAdItem.onAdShowed(mBindView);
        // All four content views share one touch listener and one click listener, so a tap on any
        // of them counts as the same ad click.
        bannerAdView.mBigIV.setOnTouchListener(mAdTouchListener);
        aq.id(bannerAdView.mBigIV.getId()).clicked(mClickListener);
        bannerAdView.mIconIV.setOnTouchListener(mAdTouchListener);
        aq.id(bannerAdView.mIconIV.getId()).clicked(mClickListener);
        bannerAdView.mTitleTV.setOnTouchListener(mAdTouchListener);
        aq.id(bannerAdView.mTitleTV.getId()).clicked(mClickListener);
        bannerAdView.mDesTV.setOnTouchListener(mAdTouchListener);
        aq.id(bannerAdView.mDesTV.getId()).clicked(mClickListener);

        if (MSAdPlugin.sListener != null) {
            MSAdPlugin.sListener.statusReport("torch_native_banner_show_ad", 1);
        }

        // The close icon only removes the ad; it doesn't go through mClickListener.
        bannerAdView.mCloseAdIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAd();
            }
        });
    }

    /**
     * Sends the close status report if a plugin listener exists, detaches mBindView from its
     * parent if it has one, then calls onAdClosed. A second call finds no parent and skips the
     * removal, but still notifies. It doesn't reset mHasShown.
     */
    final void removeAd() {
        LogUtils.LogD("TorchAdItemBanner: user click close");
        if (MSAdPlugin.sListener != null) {
            MSAdPlugin.sListener.statusReport("torch_native_banner_close", 1);
        }
        if (mBindView.getParent() != null) {
            ((ViewGroup) mBindView.getParent()).removeView(mBindView);
        }
        if (mStatusListener != null) {
            mStatusListener.onAdClosed();
        }
    }
}
