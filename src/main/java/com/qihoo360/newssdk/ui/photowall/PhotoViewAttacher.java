/*
 * Adds zoom and pan to an ImageView by switching it to matrix scaling and installing touch and
 * layout listeners. The drawn matrix is a fit-centre base matrix followed by a user matrix. Pinch,
 * double tap and scroll change only the user matrix, then applyMatrix pulls the image back against
 * the view edges and sends the product to the view. update rebuilds the base and clears the user
 * matrix when the drawable or view size changes.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上图片缩放：双指缩放、双击放大/还原、放大后拖动，单击回调 {@link OnPhotoTapListener}。
 * 图片先按 FIT_CENTER 放入视图，缩放范围为 1 ~ 3 倍。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        /**
         * @param x 点击处相对图片宽度的比例（0~1），点在图片外时为 -1
         * @param y 点击处相对图片高度的比例（0~1），点在图片外时为 -1
         */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan on top of the fit, so its x scale is the zoom level, with
     * 1 meaning fitted.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Stops zooming further out at 1 or further in at 3, while still allowing movement
                // back into range.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Example: scale 2.8 and factor 1.2 give 3.36, which is clamped to 3, so the
                    // matrix is scaled by 3 / 2.8 around the focus point.
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    float x = -1;
                    float y = -1;
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        // Example: an image drawn from x 100 with width 400, tapped at x 300,
                        // gives 0.5.
                        x = (e.getX() - rect.left) / rect.width();
                        y = (e.getY() - rect.top) / rect.height();
                    }
                    mPhotoTapListener.onPhotoTap(mImageView, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles the zoom. Below 2 it zooms to 2 at the tap point, otherwise it returns
                // to 1; for example, from 2.5 the factor is 0.4.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > MIN_SCALE && !mScaleDetector.isInProgress()) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to follow the finger. Panning is off while the image is
                    // fitted or a pinch is running.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reads only the x scale, which matches the y scale because every postScale here is
        // uniform.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片或视图尺寸变化后重新按 FIT_CENTER 放置并还原缩放
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        // Without a drawable, a positive inner size and a positive intrinsic size, the base stays
        // identity. The layout listener calls this again once the size is known.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Returns the shared mRect, so each call overwrites the result of the previous one.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mRect);
        return mRect;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * 限制平移，使图片不留出多余空白，再交给 ImageView 绘制
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = mImageView.getWidth();
            int vh = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Per axis, an image no wider than the view is centred; otherwise a gap at the left or
            // right edge is closed. Example: a view 1000 wide and an image 2000 wide at left 50
            // give dx -50.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // The scale detector runs first so that isInProgress is current when the gesture detector
        // reports a scroll.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大后拖动时不让父容器（翻页、拖拽关闭）抢走事件
        if (v.getParent() != null) {
            // Cleared again when the image is fitted and only one finger is down, so a parent can
            // take over.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only size changes refit the image; a pure move keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
