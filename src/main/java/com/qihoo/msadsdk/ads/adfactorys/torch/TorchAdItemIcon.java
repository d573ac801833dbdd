/*
 * Binds a Torch native icon ad into a NativeIconAdView, a NativeIconRowAdView, or a custom layout
 * through NativeCustomViewHelper. Before it picks a branch, showAD counts the show, sets mHasShown
 * and marks the position, so these happen even if the view matches no branch. Each built-in branch
 * loads the logo and the title, calls onAdShowed, then gives every clickable child the shared
 * click and touch listeners. It never checks the content image and never calls onNoAD.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

import android.content.Context;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.ads.adfactorys.NativeCustomViewHelper;
import com.qihoo.msadsdk.ads.nativeadstyles.nativeicon.NativeIconAdView;
import com.qihoo.msadsdk.ads.nativeadstyles.nativeiconrow.NativeIconRowAdView;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TorchHelper;

/**
 * Torch模版 - 信息流展示控制
 */
class TorchAdItemIcon extends TorchAdItem {

    /**
     * The view bound to, and the root AQuery resolves the layout's child ids against.
     */
    private ViewGroup mBindView;
    private AQuery aq;

    private boolean mHasShown = false;

    TorchAdItemIcon(Context context, ViewGroup bindView, ADStatusListener statusListener) {
        this(context, bindView, statusListener, false);
    }

    TorchAdItemIcon(Context context, ViewGroup bindView, ADStatusListener statusListener, boolean noPriority) {
        super(context, ADStyle.STYLE_ICON, noPriority);
        this.mBindView = bindView;
        this.aq = new AQuery(bindView);
        this.mStatusListener = statusListener;
    }

    @Override
    String getNativePosId() {
        return MSAdConfig.TORCH_NATIVE.getIconPosID();
    }

    @Override
    ADStatusListener getADStatusListener() {
        return mStatusListener;
    }

    @Override
    boolean isAdDismissed() {
        // Returns mHasShown, so the item reads as dismissed once showAD has run.
        return mHasShown;
    }

    @Override
    void setAdDismissed(boolean isDismissed) {
        this.mHasShown = isDismissed;
    }

    @Override
    int getRequestCount() {
        // One ad item per load for this style.
        return 1;
    }

    @Override
    void showAD() {
        LogUtils.LogD("TorchAdItemIcon: showAD mAdItem desc = " + TorchHelper.getItemElement(mAdItem, TorchElement.DESC));
        // The counter key here is a fixed string, not built from source and style as in the banner
        // item.
        ReportHelper.countReport("mssdk_show_gdt_native_icon");
        mHasShown = true;

        MSAdConfig.markShowAD(mNativePosID, true);

        //如果是自定义视图
        if (NativeCustomViewHelper.isCustom(mBindView)) {
            // Custom layouts return before this method calls onAdShowed.
            NativeCustomViewHelper.setContent(mBindView, aq, mAdItem, mClickListener, mAdTouchListener);
            LogUtils.LogD("TorchAdItemIcon: isCustom");
            return;
        }

        LogUtils.LogD("TorchAdItemIcon: is not Custom");
        // The two instanceof checks are separate; a view of neither type is left unbound, with no
        // listener callback.
        if (mBindView instanceof NativeIconAdView) {
            aq.id(((NativeIconAdView) mBindView).getIconViewId())
                    .image(TorchHelper.getItemElement(mAdItem, TorchElement.LOGO), false, true);
            aq.id(((NativeIconAdView) mBindView).getTitleViewId())
                    .text(TorchHelper.getItemElement(mAdItem, TorchElement.TITLE));

            // onAdShowed comes after the content is bound and before the listeners are wired.
            mAdItem.onAdShowed(mBindView);
            aq.id(((NativeIconAdView) mBindView).getIconViewId()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconAdView) mBindView).getIconViewId()).setOnTouchListener(mAdTouchListener);
            aq.id(((NativeIconAdView) mBindView).getTitleViewId()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconAdView) mBindView).getTitleViewId()).setOnTouchListener(mAdTouchListener);
        }

        // The row layout has four click targets (icon, title, second title and the getViewId
        // view), all sharing one click and one touch listener, so a tap on any of them counts as
        // an ad click.
        if (mBindView instanceof NativeIconRowAdView) {
            aq.id(((NativeIconRowAdView) mBindView).getIconViewId())
                    .image(TorchHelper.getItemElement(mAdItem, TorchElement.LOGO), false, true);
            aq.id(((NativeIconRowAdView) mBindView).getTitleViewId())
                    .text(TorchHelper.getItemElement(mAdItem, TorchElement.TITLE));

            mAdItem.onAdShowed(mBindView);
            aq.id(((NativeIconRowAdView) mBindView).getIconViewId()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconRowAdView) mBindView).getIconViewId()).setOnTouchListener(mAdTouchListener);
            aq.id(((NativeIconRowAdView) mBindView).getTitleViewId()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconRowAdView) mBindView).getTitleViewId()).setOnTouchListener(mAdTouchListener);
            aq.id(((NativeIconRowAdView) mBindView).getTitleView2Id()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconRowAdView) mBindView).getTitleView2Id()).setOnTouchListener(mAdTouchListener);
            aq.id(((NativeIconRowAdView) mBindView).getViewId()).clicked(mClickListener);
            mBindView.findViewById(((NativeIconRowAdView) mBindView).getViewId()).setOnTouchListener(mAdTouchListener);
        }
    }
}
