/*
 * Builds a fixed-height horizontal banner entirely in code. It holds a square icon, a column of
 * two single-line ellipsized texts that takes all spare width, a wide cropped image and a small
 * close button pinned to the top. The child views are public fields, so callers fill them in and
 * attach click handling after construction. Each child gets a generated id.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativebanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msadsdk.utils.CommonUtils;

/**
 * 原生横幅视图：左侧图标，中间标题和描述，右侧大图和关闭按钮
 */
public class NativeBannerAdView extends LinearLayout {

    /**
     * Both constructors create these in initViews, so they are non-null once the view exists.
     */
    public ImageView mIconIV;
    public TextView mTitleTV;
    public TextView mDesTV;
    public ImageView mBigIV;
    public ImageView mCloseAdIV;

    public NativeBannerAdView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        int height = CommonUtils.dip2px(context, 64);
        int padding = CommonUtils.dip2px(context, 5);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        // The banner is always 64dp high and matches the parent's width, whatever attrs supply.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // The icon side is the banner height minus top and bottom padding. At density 2 that is
        // 128 - 2*10 = 108 px, so the icon fills the inner height exactly.
        int iconSize = height - 2 * padding;
        mIconIV = new ImageView(context);
        mIconIV.setId(View.generateViewId());
        addView(mIconIV, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        mTitleTV = new TextView(context);
        mTitleTV.setId(View.generateViewId());
        mTitleTV.setTextColor(Color.BLACK);
        mTitleTV.setMaxLines(1);
        mTitleTV.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mTitleTV);
        mDesTV = new TextView(context);
        mDesTV.setId(View.generateViewId());
        mDesTV.setTextColor(Color.GRAY);
        mDesTV.setMaxLines(1);
        mDesTV.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mDesTV);
        // Zero width with weight 1 makes the text column take whatever width is left after the
        // icon, image and close button.
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mBigIV = new ImageView(context);
        mBigIV.setId(View.generateViewId());
        mBigIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The big image is twice as wide as the icon and the same height.
        addView(mBigIV, new LayoutParams(iconSize * 2, iconSize));

        int closeSize = CommonUtils.dip2px(context, 16);
        mCloseAdIV = new ImageView(context);
        mCloseAdIV.setId(View.generateViewId());
        mCloseAdIV.setContentDescription("关闭");
        LayoutParams closeLp = new LayoutParams(closeSize, closeSize);
        // Top gravity keeps the close button in the upper corner instead of centred like the other
        // children.
        closeLp.gravity = Gravity.TOP;
        addView(mCloseAdIV, closeLp);
    }
}
