package com.qihoo.msadsdk.ads.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.msadsdk.utils.ImageUtils;

/**
 * 圆形的ImageView
 */

public class CircleImageView extends ImageView {

    private Bitmap mSrcBitmap;
    private Drawable mSrcDrawable;
    private int mSrcWidth;
    private int mSrcHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The rounded bitmap is built on a draw that finds a drawable, and later draws reuse it
        // at the padding offset until the drawable or the size changes.
        int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable drawable = getDrawable();
        if (mSrcBitmap == null || drawable != mSrcDrawable || width != mSrcWidth || height != mSrcHeight){
            Bitmap src = ImageUtils.drawableToBitmap(drawable);
            // When conversion gives null, nothing is drawn and the next draw tries again.
            if (src == null){
                return;
            }
            src = ImageUtils.reSizeImage(src, width, height);
            mSrcBitmap = ImageUtils.toRoundBitmap(src, width, height);
            mSrcDrawable = drawable;
            mSrcWidth = width;
            mSrcHeight = height;
        }
        canvas.drawBitmap(mSrcBitmap, getPaddingLeft(), getPaddingTop(), null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode; a 100x80 spec measures as 100x80.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
