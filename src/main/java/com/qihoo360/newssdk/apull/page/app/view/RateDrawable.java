/*
 * Paints five five-pointed stars side by side, each fully lit, half lit or unlit according to the
 * clamped half-star count. draw rebuilds one shared Path per star with buildStar and colours it
 * through setPaintColor, which folds in the alpha given to setAlpha.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 评分星条：5 颗星，floor 为半星数（0~10），例如 7 画三颗半亮星。large 为 true 时星更大。
 */
public class RateDrawable extends Drawable {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xffffa200;
    private static final int COLOR_OFF = 0xffdddddd;

    private final int mFloor;
    private final int mStarSize;
    private final int mGap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private int mAlpha = 255;

    public RateDrawable(Context context, int floor, boolean large) {
        // Out-of-range counts are clamped: -3 lights no stars and 12 lights all five.
        mFloor = Math.max(0, Math.min(STAR_COUNT * 2, floor));
        mStarSize = DensityUtil.dip2px(context, large ? 16 : 12);
        mGap = DensityUtil.dip2px(context, 2);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getIntrinsicWidth() {
        // Example: small 12dp stars with 2dp gaps give 5 * 12 + 4 * 2 = 68dp.
        return mStarSize * STAR_COUNT + mGap * (STAR_COUNT - 1);
    }

    @Override
    public int getIntrinsicHeight() {
        return mStarSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Stars are centred vertically when the bounds are taller than one star.
        float top = bounds.top + (bounds.height() - mStarSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = bounds.left + i * (mStarSize + mGap);
            buildStar(left, top);
            // halves is what remains for this star. With mFloor 7, stars 0 to 2 get 7, 5 and 3 and
            // are full, star 3 gets 1 and is half lit, and star 4 gets -1 and stays grey.
            int halves = mFloor - i * 2;
            if (halves >= 2) {
                setPaintColor(COLOR_ON);
                canvas.drawPath(mStar, mPaint);
            } else {
                setPaintColor(COLOR_OFF);
                canvas.drawPath(mStar, mPaint);
                if (halves == 1) {
                    canvas.save();
                    // The lit copy is clipped to the star's left half over the grey star; save and
                    // restore keep the clip off later stars.
                    canvas.clipRect(left, top, left + mStarSize / 2f, top + mStarSize);
                    setPaintColor(COLOR_ON);
                    canvas.drawPath(mStar, mPaint);
                    canvas.restore();
                }
            }
        }
    }

    private void setPaintColor(int color) {
        mPaint.setColor(color);
        // setColor also applies the colour's own alpha, so the alpha is scaled afterwards: mAlpha
        // 128 on an opaque colour gives 128.
        mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
    }

    private void buildStar(float left, float top) {
        mStar.reset();
        float cx = left + mStarSize / 2f;
        float cy = top + mStarSize / 2f;
        float outer = mStarSize / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten points 36 degrees apart, starting straight up at -90 degrees, alternate between
            // outer tips and inner corners at 0.4 of the radius.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
