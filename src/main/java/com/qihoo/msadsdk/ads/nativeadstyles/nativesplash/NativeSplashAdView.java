/*
 * Builds a full-screen layout in code: a centre-cropped image fills the frame, and a
 * semi-transparent "skip" label sits in the top end corner. Callers receive the image only as a
 * view id and the skip label as a View, and wire them up after construction.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativesplash;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msadsdk.utils.CommonUtils;

/**
 * 原生开屏/退屏视图：全屏大图，右上角跳过按钮
 */
public class NativeSplashAdView extends FrameLayout {

    private ImageView mBigIV;
    private TextView mSkipTV;

    public NativeSplashAdView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBigIV = new ImageView(context);
        mBigIV.setId(View.generateViewId());
        mBigIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mBigIV, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSkipTV = new TextView(context);
        mSkipTV.setId(View.generateViewId());
        mSkipTV.setText("跳过");
        mSkipTV.setTextColor(Color.WHITE);
        // The alpha byte 4d gives a translucent black behind the white text, so the label stays
        // readable over any image.
        mSkipTV.setBackgroundColor(Color.parseColor("#4d000000"));
        int padding = CommonUtils.dip2px(context, 8);
        // Vertical padding is half the horizontal padding, e.g. 16 px at the sides and 8 px top
        // and bottom at density 2. The same value is reused as the outer margin.
        mSkipTV.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams skipLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        skipLp.setMargins(padding, padding, padding, padding);
        addView(mSkipTV, skipLp);
    }

    /**
     * 大图视图的 id
     */
    public int getBigImageView() {
        // Returns the int id generated in initViews, not the ImageView, so callers must look the
        // view up by this id.
        return mBigIV.getId();
    }

    public View getSkipView() {
        return mSkipTV;
    }
}
