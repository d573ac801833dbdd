/*
 * Draws the ImageView's bitmap as a centre-cropped disc with an optional thin translucent ring.
 * onDraw wraps the bitmap in a clamped BitmapShader and scales it so its shorter side fills the
 * view's shorter side. It then centres the bitmap and paints a circle with that shader. The shader
 * is reused while the same Bitmap object stays set. Drawables that are not bitmaps fall back to
 * normal ImageView drawing.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁成圆形，外加一圈细边框。裁好的着色器按图片缓存，换图前调用 {@link #clearCache()}。
 */
public class AvatarIconView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * The bitmap the cached shader was built from, compared by identity, so a new bitmap object
     * rebuilds the shader.
     */
    private Bitmap mCachedBitmap;
    private BitmapShader mCachedShader;
    private int mBorderSize;
    private int mDefaultMeasurement;

    public AvatarIconView(Context context) {
        super(context);
        init();
    }

    public AvatarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0x1a000000);
    }

    /**
     * 丢弃缓存的圆形图，下次绘制时按当前图片重新生成
     */
    public void clearCache() {
        mCachedBitmap = null;
        mCachedShader = null;
        invalidate();
    }

    public void setBorderSize(int size) {
        mBorderSize = size;
        mBorderPaint.setStrokeWidth(size);
        invalidate();
    }

    /**
     * 布局未给出确定尺寸时使用的边长
     */
    public void setDefaultMeasurement(int size) {
        mDefaultMeasurement = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default side applies only when neither dimension is EXACTLY, and it gives a square
        // view. A value of zero keeps normal measuring.
        if (mDefaultMeasurement > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(mDefaultMeasurement, mDefaultMeasurement);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        if (bmp != mCachedBitmap || mCachedShader == null) {
            mCachedBitmap = bmp;
            mCachedShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // The disc fits the shorter view side. Before layout the size is 0, and nothing is drawn.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Example: a 100x80 view with a 200x100 bitmap gives size 80 and scale 0.8. The bitmap
        // becomes 160x80 and is shifted by (-30, 0) to centre it.
        float scale = size / Math.min(bmp.getWidth(), bmp.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((getWidth() - bmp.getWidth() * scale) / 2f, (getHeight() - bmp.getHeight() * scale) / 2f);
        mCachedShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(mCachedShader);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f;
        canvas.drawCircle(cx, cy, r, mBitmapPaint);
        if (mBorderSize > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the disc.
            canvas.drawCircle(cx, cy, r - mBorderSize / 2f, mBorderPaint);
        }
    }
}
