/*
 * Vertical index strip of 27 labels, "#" then A to Z, each taking an equal slice of the view
 * height. A touch down or move maps the finger's y to a slice, highlights it and reports its
 * position and label, but only when the slice changes. Lifting or cancelling clears the highlight
 * without a callback.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条：“#”（回到顶部）加 A~Z。手指按下或滑过某个字母时回调其序号和字母。
 */
public class LetterSelectView extends View {

    public interface OnSelectChangeListener {
        void onChanged(int position, String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectChangeListener mListener;
    /**
     * The highlighted index, or -1 when no finger is down.
     */
    private int mSelected = -1;

    public LetterSelectView(Context context) {
        super(context);
        init();
    }

    public LetterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text is 11sp, so it follows the user's font size setting.
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnChangeListener(OnSelectChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mSelected ? Color.parseColor("#29a600") : Color.parseColor("#666666"));
            // FontMetrics top is negative and bottom is positive, so this baseline centres the
            // glyphs vertically in their slice.
            float y = itemHeight * i + (itemHeight - fm.bottom - fm.top) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // A 540px view has 20px slices. y=250 gives 250/540*27 = 12.5, which truncates to 12,
            // "L".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Clamping keeps a finger dragged above or below the strip on the first or last label.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            // Moves within the same slice neither redraw nor call back.
            if (index != mSelected) {
                mSelected = index;
                invalidate();
                if (mListener != null) {
                    mListener.onChanged(index, LETTERS[index]);
                }
            }
            // Consuming DOWN is what makes the view receive the following MOVE and UP events.
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSelected = -1;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
