/*
 * Draws an ImageView rotated around its centre, advancing the angle by a fixed step on every draw
 * while rotation is enabled and requesting another frame so that it keeps spinning. The XML
 * constructor reads the enable and direction flags from the AutoRotate styleable. startRotate sets
 * a start angle, turns spinning on and redraws. stopRotate and setRotateEnable only change the
 * flag, which takes effect at the next draw.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.newssdk.R;

public class AutoRotateImageView extends ImageView {
    //true自动旋转，false停止旋转
    private boolean rotateEnable;
    //每次旋转的度数--顺时针度数增量
    private float degreeStep = 10;
    /**
     * Accumulated angle in degrees; with a step of 10, one full turn takes 36 draws.
     */
    private float mRotateDegrees;
    private boolean directionCW; //旋转方向 ，true为顺时针，false为逆时针

    public AutoRotateImageView(Context context) {
        super(context);
        rotateEnable = true;
        directionCW = true;
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateEnable = true;
        directionCW = true;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoRotate);
        rotateEnable = a.getBoolean(R.styleable.AutoRotate_newssdk_autoRotateEnable, rotateEnable);
        directionCW = a.getBoolean(R.styleable.AutoRotate_newssdk_rotate_CW, directionCW);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotateEnable) {
            //如果使能就进行图片旋转
            if (directionCW) mRotateDegrees += degreeStep;
            else mRotateDegrees -= degreeStep;
            canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
            // Requesting a redraw from inside draw keeps the spin going frame after frame; once
            // rotation is disabled, this method requests no further redraws.
            invalidate();
        } else {
            //未使能时不旋转

            canvas.rotate(0, getWidth() / 2, getHeight() / 2);

        }
        super.draw(canvas);
    }

    /**
     * 开始旋转
     */
    public void startRotate(float drgrees) {
        mRotateDegrees = drgrees;
        rotateEnable = true;
        invalidate();
    }

    /**
     * 停止旋转
     */
    public void stopRotate() {
        rotateEnable = false;
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
    }
}
