/*
 * A horizontal, centred row holding a small progress spinner followed by a label. setStatus
 * switches between two looks: loading, where the spinner is visible, and idle, where the spinner
 * is GONE and takes no space, its 6dp margin included. The constructor leaves the view idle.
 */
package com.qihoo360.newssdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 视频详情页相关视频列表末尾的“查看更多”行：平时显示文字，加载中（setStatus(true)）显示进度和“正在加载”。
 */
public class LookMoreView extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mText;

    public LookMoreView(Context context) {
        this(context, null);
    }

    public LookMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp of top and bottom padding, converted to pixels for this screen; the sides stay at
        // 0.
        int padding = DensityUtil.dip2px(context, 12);
        setPadding(0, padding, 0, padding);

        mProgress = new ProgressBar(context);
        int size = DensityUtil.dip2px(context, 16);
        LayoutParams plp = new LayoutParams(size, size);
        plp.rightMargin = DensityUtil.dip2px(context, 6);
        addView(mProgress, plp);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts idle, so the spinner stays hidden until a caller passes true.
        setStatus(false);
    }

    /** @param loading true 加载中 */
    public void setStatus(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mText.setText(loading ? "正在加载..." : "查看更多相关视频");
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
