/*
 * Wraps a VerticalProgressBar child that is found by id after inflation, fixing its scale to 0 to
 * 100 and letting callers set the fill as a fraction between 0 and 1. The last accepted fraction
 * is kept for getProgressPer. initView is skipped in the layout editor, so the bar reference stays
 * null there.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;

public class ValumeProgressView extends LinearLayout {
    private VerticalProgressBar mProgressBar;
    private float currentProgressPer;

    public ValumeProgressView(Context context) {
        super(context);
    }

    public ValumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValumeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode())
            initView();
        super.onFinishInflate();
    }

    public void initView() {
        mProgressBar = (VerticalProgressBar) findViewById(R.id.volume_progress);
        mProgressBar.setMax(100);
    }

    /**
     * 根据百分比设置进度
     *
     * @param precent 0-1之间
     */
    public void setProgressPer(float precent) {
        // Values outside 0 to 1 are ignored and leave the previous progress in place. Example:
        // 0.37 with max 100 sets progress 37.
        if (precent < 0) return;
        if (precent > 1) return;
        currentProgressPer = precent;
        mProgressBar.setProgress((int) (precent * mProgressBar.getMax()));
    }

    public float getProgressPer() {
        return currentProgressPer;
    }

    /**
     * 设置进度条的总值
     *
     * @param max
     */
    public void setMaxProgress(int max) {
        mProgressBar.setMax(max);
    }
}
