/*
 * A ProgressBar that draws a centered text label over its bar. By default the label is the integer
 * percentage of progress; setText can supply other text instead. In vertical mode the width and
 * height are swapped in onMeasure and onSizeChanged, and the canvas is rotated in onDraw. With
 * WRAP_CONTENT the view sizes itself to the text bounds plus the stored left and right padding.
 * setHasProgress(false) keeps the bar at zero while the label still follows the requested
 * progress.
 */
package com.qihoo360.newssdk.ui.common;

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

public class TextProgressBar extends ProgressBar {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "TextProgressBar";

    /**
     * onDraw calls length() on this, so it must be set before the first draw.
     */
    private String mProgressText;
    private Paint mPaint;
    /**
     * One-shot flag set by setText so that the next setProgress keeps the custom text; that call
     * clears it.
     */
    private boolean mShownText;
    private boolean mIsVertical = false;
    private boolean mHasProgress = true;

    private int mPaddingLeft;
    private int mPaddingRight;

    public TextProgressBar(Context context) {
        super(context);
        initText();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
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
        // When false, the bar stays empty, but the label above was still computed from the
        // requested value.
        if (mHasProgress) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating 90° about the origin moves the content off to the left, and translating by
        // -width brings it back into view. The base class draws using the swapped size it received
        // in onSizeChanged.
        if (mIsVertical) {
            canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        Rect rect = new Rect();
        this.mPaint.getTextBounds(this.mProgressText, 0, this.mProgressText.length(), rect);
        if (DEBUG) {
            Log.d(TAG, "text : left = " + rect.left + " top = " + rect.top + " right = " + rect.right + " bottom = " + rect.bottom);
            Log.d(TAG, "width = " + getWidth() + " height = " + getHeight());
        }

        // getTextBounds is relative to the baseline origin, so subtracting its center places the
        // text's visual center at the view center. For example, with width 200, height 40 and
        // bounds 0..40 by -20..0, x is 80 and the baseline y is 30.
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(this.mProgressText, x, y, this.mPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With no layout params or no text, the incoming specs pass through untouched.
        if (lp != null && !TextUtils.isEmpty(mProgressText)) {
            Rect rect = new Rect();
            this.mPaint.getTextBounds(this.mProgressText, 0, this.mProgressText.length(), rect);
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // This writes the size back into the layout params, so later passes see a fixed
                // width and no longer resize to new text. The height below uses the text height
                // alone, with no padding.
                lp.width = rect.width() + mPaddingLeft + mPaddingRight;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                        MeasureSpec.EXACTLY);
            }
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = rect.height();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                        MeasureSpec.EXACTLY);
            }
        }
        // The base is measured with swapped specs, and the result is swapped back so the view's
        // own box is the rotated one.
        if (mIsVertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mIsVertical) {
            super.onSizeChanged(h, w, oldw, oldh);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void initText() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(getResources().getColor(R.color.common_font_color_5));
        this.mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_f));
    }

    private void setProgressText(int progress) {
        // The result is truncated to an integer: progress 33 of max 200 gives 16.5, shown as
        // "16%".
        this.mProgressText = String.valueOf((int) (progress * 1.0f / getMax() * 100)) + "%";
    }

    @SuppressWarnings("unused")
    public void setText(String text, int progress) {
        this.mProgressText = text;
        // The setProgress call below consumes this flag, so the custom text survives that call
        // only; any later setProgress replaces it with a percentage.
        this.mShownText = true;
        setProgress(progress);
        invalidate();
    }

    @SuppressWarnings("unused")
    public void setTextDimenSp(int dimen) {
        // dimen is taken as sp and converted to pixels with the current display metrics.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dimen, getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("unused")
    public void setTextDimen(float dimen) {
        this.mPaint.setTextSize(dimen);
    }

    @SuppressWarnings("unused")
    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    @SuppressWarnings("unused")
    public void setVertical(boolean isVertical) {
        // This does not request a layout or redraw by itself, so it takes effect at the next
        // measure and draw.
        mIsVertical = isVertical;
    }

    @SuppressWarnings("unused")
    public void setHasProgress(boolean hasProgress) {
        mHasProgress = hasProgress;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingRight = right;
    }
}
