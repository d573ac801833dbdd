/*
 * Binds native ad data to a caller-supplied layout, finding each slot by its ViewTag tag instead
 * of by id. There are two overloads, one for NativeADDataRef and one for TorchNativeAd. Each fills
 * the icon, large image, title and description slots that exist, reports the impression to the
 * data object, and only then wires the same click listener onto every slot and the close view. The
 * Torch overload also attaches a touch listener to each wired view so the caller can capture press
 * coordinates. Slots missing from the layout are silently skipped.
 */
package com.qihoo.msadsdk.ads.adfactorys;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;
import com.qihoo.msadsdk.ads.custom.ViewTag;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TorchHelper;
import com.qq.e.ads.nativ.NativeADDataRef;

public class NativeCustomViewHelper {

    /**
     * A layout counts as custom only when some descendant carries ViewTag.TAG_EXP; the other slot
     * tags are not checked.
     */
    public static boolean isCustom(View adView) {
        if (adView.findViewWithTag(ViewTag.TAG_EXP) != null) {
            return true;
        }

        return false;
    }

    /**
     * Each slot is optional, and the casts assume any view tagged TAG_ICON or TAG_ICON_BIG is an
     * ImageView and any view tagged TAG_TITLE or TAG_DEC is a TextView; a view of another type
     * throws ClassCastException.
     */
    public static void setContent(View adView,
                                  AQuery aQuery,
                                  NativeADDataRef data,
                                  View.OnClickListener listener) {

        // 获取广告 logo 图引用，有效内容为 url 链接
        ImageView logoImgView = (ImageView) adView.findViewWithTag(ViewTag.TAG_ICON);
        String logoUrl = data.getIconUrl();
        if (logoImgView != null && !TextUtils.isEmpty(logoUrl)) {
            // AQuery's image(url, memCache, fileCache) loads asynchronously, skipping the memory
            // cache but using the file cache; an empty URL leaves the view untouched.
            aQuery.id(logoImgView).image(logoUrl, false, true);
        }

        // 获取广告图缩略图引用，有效内容为 url 链接
        ImageView contentImgView = (ImageView) adView.findViewWithTag(ViewTag.TAG_ICON_BIG);
        String contentImgUrl = data.getImgUrl();
        if (contentImgView != null && !TextUtils.isEmpty(contentImgUrl)) {
            aQuery.id(contentImgView).image(contentImgUrl, false, true);
        }

        // 获取广告标题引用，有效内容为 String
        TextView titleView = (TextView) adView.findViewWithTag(ViewTag.TAG_TITLE);
        // Title and description are set without an emptiness check, unlike the images, so whatever
        // getTitle and getDesc return is written as is.
        if (titleView != null) {
            aQuery.id(titleView).text(data.getTitle());
        }

        // 获取广告描述文本引用，有效内容为 String
        TextView descriptionView = (TextView) adView.findViewWithTag(ViewTag.TAG_DEC);
        if (descriptionView != null) {
            aQuery.id(descriptionView).text(data.getDesc());
        }

        //曝光上报，然后注册点击事件
        data.onExposured(adView);

        // Click wiring happens after the impression report, so the exposure is sent before the
        // user can interact; a slot that was skipped above also gets no listener.
        if (logoImgView != null) {
            aQuery.id(logoImgView).clicked(listener);
        }

        if (contentImgView != null) {
            aQuery.id(contentImgView).clicked(listener);
        }

        if (titleView != null) {
            aQuery.id(titleView).clicked(listener);
        }

        if (descriptionView != null) {
            aQuery.id(descriptionView).clicked(listener);
        }

        //注册关闭事件
        View closeView = adView.findViewWithTag(ViewTag.TAG_CLOSE);
        // The close view shares the content listener, so any difference between closing and
        // clicking the ad has to be decided by that listener from the View it receives.
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }

    }

    /**
     * Reads each field through TorchHelper.getItemElement instead of typed getters; otherwise it
     * follows the same order as the other overload: fill, report the show with onAdShowed, then
     * wire.
     */
    public static void setContent(View adView, AQuery aQuery, TorchNativeAd data,
                                  View.OnClickListener listener, View.OnTouchListener touchListener) {
        LogUtils.LogD("NativeCustomViewHelper: setContent");
        // 获取广告 logo 图引用，有效内容为 url 链接
        ImageView logoImgView = (ImageView) adView.findViewWithTag(ViewTag.TAG_ICON);
        String logoUrl = TorchHelper.getItemElement(data, TorchElement.LOGO);
        if (logoImgView != null && !TextUtils.isEmpty(logoUrl)) {
            aQuery.id(logoImgView).image(logoUrl, false, true);
        }

        // 获取广告图缩略图引用，有效内容为 url 链接
        ImageView contentImgView = (ImageView) adView.findViewWithTag(ViewTag.TAG_ICON_BIG);
        String contentImgUrl = TorchHelper.getItemElement(data, TorchElement.CONTENT_IMG);
        if (contentImgView != null && !TextUtils.isEmpty(contentImgUrl)) {
            aQuery.id(contentImgView).image(contentImgUrl, false, true);
        }

        // 获取广告标题引用，有效内容为 String
        TextView titleView = (TextView) adView.findViewWithTag(ViewTag.TAG_TITLE);
        if (titleView != null) {
            aQuery.id(titleView).text(TorchHelper.getItemElement(data, TorchElement.TITLE));
        }

        // 获取广告描述文本引用，有效内容为 String
        TextView descriptionView = (TextView) adView.findViewWithTag(ViewTag.TAG_DEC);
        if (descriptionView != null) {
            aQuery.id(descriptionView).text(TorchHelper.getItemElement(data, TorchElement.DESC));
        }

        //展示上报，然后注册触摸和点击事件
        data.onAdShowed(adView);

        // The touch listener goes on directly while the click goes through AQuery; since a touch
        // listener that returns false lets the click still fire, coordinates can be recorded
        // before onClick runs.
        if (logoImgView != null) {
            logoImgView.setOnTouchListener(touchListener);
            aQuery.id(logoImgView).clicked(listener);
        }

        if (contentImgView != null) {
            contentImgView.setOnTouchListener(touchListener);
            aQuery.id(contentImgView).clicked(listener);
        }

        if (titleView != null) {
            titleView.setOnTouchListener(touchListener);
            aQuery.id(titleView).clicked(listener);
        }

        if (descriptionView != null) {
            descriptionView.setOnTouchListener(touchListener);
            aQuery.id(descriptionView).clicked(listener);
        }

        //注册关闭事件
        View closeView = adView.findViewWithTag(ViewTag.TAG_CLOSE);
        // The close view also gets the touch listener, so a tap on close updates the same recorded
        // coordinates as a tap on content.
        if (closeView != null) {
            closeView.setOnTouchListener(touchListener);
            closeView.setOnClickListener(listener);
        }

    }

}
