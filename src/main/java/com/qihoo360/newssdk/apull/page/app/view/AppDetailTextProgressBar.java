/*
 * Draws a progress bar with a label centered over it: either a percentage worked out from the
 * progress, or a string passed to setText. setText raises mShownText so that the single
 * setProgress call it makes keeps that string, and later calls show a percentage again. When
 * mIsVertical is set, onMeasure, onSizeChanged and onDraw swap width and height and rotate the
 * bar, while the label stays upright. For wrap_content sizes, onMeasure fits the layout params to
 * the label.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

public class AppDetailTextProgressBar extends ProgressBar {
    private String mProgressText;
    private Paint mPaint;
    private boolean mIsVertical = false;
    private boolean mShownText;

    /**
     * When false, the bar stays at zero while the label still follows the progress value.
     */
    private boolean mHasProgress = true;

    private static final String TAG = "AppTextProgressBar";
    private static final boolean DEBUG = NewsSDK.isDebug();


    public AppDetailTextProgressBar(Context context) {
        super(context);
        initText();
    }

    public AppDetailTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public AppDetailTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    @Override
    public void setProgress(int progress) {
        if (mShownText) {
            mShownText = false;
        } else {
            setProgressText(progress);
        }
        if (mHasProgress) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar is drawn on a canvas turned a quarter turn and shifted by the view width, so it
        // lands back inside the view.
        if (mIsVertical) {
            canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        Rect r = new Rect();
        mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), r);
        if (DEBUG) {
            Log.d(TAG, "text : left = " + r.left + " top = " + r.top + " right = " + r.right + " bottom = " + r.bottom);
            Log.d(TAG, "width = " + getWidth() + " height = " + getHeight());
        }
        int x;
        // Centers the text bounds rather than the text origin: bounds with centerX 40 in a
        // 200-pixel-wide view give x = 60. Text bounds sit above the baseline, so subtracting
        // centerY moves the baseline below the middle.
        x = getWidth() / 2 - r.centerX();

        int y = getHeight() / 2 - r.centerY();
        canvas.drawText(mProgressText, x, y, mPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only wrap_content sizes are replaced, and the result is written into the layout params.
        // Later passes then no longer see wrap_content and keep the size from the first text
        // measured.
        if (lp != null && !TextUtils.isEmpty(mProgressText)) {
            Rect rect = new Rect();
            mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), rect);
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = rect.width() + mPaddingLeft + mPaddingRight;
            }

            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = rect.height();
            }
        }

        // Measures with swapped specs and then swaps the result, so a vertical bar reports its
        // transposed size.
        if (mIsVertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the parent the transposed size so that its drawing area matches the rotated canvas
        // used in onDraw.
        if (mIsVertical) {
            super.onSizeChanged(h, w, oldw, oldh);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void initText() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.apull_common_font_color_5));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_f));
    }

    private void setProgressText(int progress) {
        // Truncates toward zero: progress 37 of max 200 gives 18.5, shown as "18%".
        String s = String.valueOf((int) (progress * 1.0f / getMax() * 100f)) + "%";
        mProgressText = s;
    }

    public void setText(String str,int progress) {
        mProgressText = str;
        mShownText = true;
        setProgress(progress);
        invalidate();
    }

    /**
     * Converts sp to pixels with the current display metrics, whereas setTextDimen takes pixels
     * directly.
     */
    public void setTextDimenSp(int textDimen) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textDimen, getResources().getDisplayMetrics()));
    }

    public void setTextDimen(float textDimen) {
        mPaint.setTextSize(textDimen);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setVertical(boolean vertical) {
        mIsVertical = vertical;
    }

    public void setHasProgress(boolean hasProgress) {
        mHasProgress = hasProgress;
    }

    private int mPaddingLeft;
    private int mPaddingRight;

    /**
     * Keeps only left and right, for the wrap_content width in onMeasure. Nothing is passed to the
     * parent, so the view's own padding stays as it was.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingRight = right;
    }
}
