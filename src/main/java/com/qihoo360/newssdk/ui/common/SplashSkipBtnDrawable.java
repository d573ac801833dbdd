/*
 * Draws a round countdown in three layers: a filled background circle, a stroked progress arc, and
 * a smaller filled circle on top. draw reads getLevel on every pass. As the level rises the arc
 * shrinks, so redrawing while the level changes animates it. The shapes are centered in the bounds
 * and sized to the shorter side.
 */
package com.qihoo360.newssdk.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 开屏跳过按钮drawable，需要在动画过程中改变level
 */
class SplashSkipBtnDrawable extends LevelAnimDrawable {

    private final static float STROKE_SIZE = 3f;
    private final static float STROKE_PADDING = 2f;
    private final Paint mPaintFg;
    private final Paint mPaintBg;
    private final Paint mPaintPg = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplashSkipBtnDrawable(int bgColor, int fgColor, int pgColor) {
        mPaintPg.setColor(pgColor);

        mPaintFg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFg.setColor(fgColor);

        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setColor(bgColor);

        mPaintPg.setStyle(Paint.Style.STROKE); // 画圆弧
        mPaintPg.setStrokeWidth(STROKE_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Levels run from 0 to 10000, and 0.036 maps them to degrees: level 0 gives a full 360°
        // arc, 5000 gives 180°, and 10000 leaves no arc.
        float sweepAngle = 360f - getLevel() * 0.036f;
        Rect rect = getBounds();
        float centerX = rect.exactCenterX();
        float centerY = rect.exactCenterY();
        float w = centerX * 2;
        float h = centerY * 2;
        float min = Math.min(w, h);
        float max = Math.max(w, h);
        // For 100x60 bounds: min is 60, offset 20 and radius 30, so the circle sits in a 60x60
        // square centered on the long axis.
        float offset = (max - min) / 2;
        float radius = min / 2;

        canvas.drawCircle(centerX, centerY, radius, mPaintBg); // 背景圆

        // The offset goes on whichever axis is longer, and every side is inset by STROKE_SIZE. The
        // arc starts at -90 (twelve o'clock), and its negative sweep runs counterclockwise.
        if (centerY >= centerX) {
            canvas.drawArc(new RectF(STROKE_SIZE, offset + STROKE_SIZE, w - STROKE_SIZE,
                    h - offset - STROKE_SIZE), -90, -sweepAngle, false, mPaintPg); // 进度
        } else {
            canvas.drawArc(new RectF(offset + STROKE_SIZE, STROKE_SIZE, w - offset - STROKE_SIZE,
                    h - STROKE_SIZE), -90, -sweepAngle, false, mPaintPg); // 进度
        }
        // This circle is drawn last. With radius 30 the arc's stroke covers radii 25.5 to 28.5 and
        // this circle ends at 25, leaving the arc visible as a ring.
        canvas.drawCircle(centerX, centerY, radius - STROKE_SIZE - STROKE_PADDING, mPaintFg); // 前景圆
    }
}
