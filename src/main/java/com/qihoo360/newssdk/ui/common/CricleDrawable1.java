/*
 * View that draws a grey ring whose sweep grows with the pull-down distance. setPullHeight stores
 * the distance and invalidates, and onDraw turns it into a clockwise arc that starts at twelve
 * o'clock.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新时的外圈：随下拉高度画出对应比例的圆弧，拉满本视图高度时成为整圆。
 */
public class CricleDrawable1 extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Pixels pulled so far. Only a changed value triggers a redraw.
     */
    private int mPullHeight;

    public CricleDrawable1(Context context) {
        super(context);
        init();
    }

    public CricleDrawable1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CricleDrawable1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#cccccc"));
        // The stroke is 2dp wide, for example 4px at density 2.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param height 已经拉出的高度，小于等于 0 时不画，大于等于本视图高度时画整圆
     */
    public void setPullHeight(int height) {
        if (mPullHeight != height) {
            mPullHeight = height;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (h <= 0 || mPullHeight <= 0) {
            return;
        }
        // This is the fraction of the view height, capped at 1. A 100px-tall view pulled 50px
        // gives 0.5, which is a 180-degree arc.
        float progress = Math.min(1f, (float) mPullHeight / h);
        float stroke = mPaint.getStrokeWidth();
        // The stroke is centred on the arc path, so its width is subtracted to keep it inside the
        // view. A 100x100 view with a 4px stroke gets a 96px square at (2, 2).
        float size = Math.min(getWidth(), h) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (h - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        // -90 starts the arc at the top. false draws only the arc, with no lines to the centre.
        canvas.drawArc(mRect, -90, 360 * progress, false, mPaint);
    }
}
