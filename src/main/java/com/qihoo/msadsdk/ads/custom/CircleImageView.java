package com.qihoo.msadsdk.ads.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.msadsdk.utils.ImageUtils;

/**
 * 圆形的ImageView
 */

public class CircleImageView extends ImageView {

    private Bitmap mSrcBitmap;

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

        // The rounded bitmap is built once, on the first draw that finds a drawable, and every
        // later draw reuses it at the padding offset.
        if (mSrcBitmap == null){
            int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
            int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
            Bitmap src = ImageUtils.drawableToBitmap(getDrawable());
            // When conversion gives null, nothing is drawn and the cache stays empty, so the next
            // draw tries again.
            if (src == null){
                return;
            }
            src = ImageUtils.reSizeImage(src, width, height);
            mSrcBitmap = ImageUtils.toRoundBitmap(src, width, height);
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
