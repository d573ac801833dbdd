/*
 * Scrolls a single-line text sideways by posting itself as a Runnable. It moves 6 px every 10 ms
 * until the text's right end meets the view's right edge. textWidth is measured again each time
 * text is set, and run() compares the scroll offset against it. A listener is told when the end is
 * reached.
 */
package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 功能描述: 横向滚动文本
 */
public class AutoScrollTextView extends TextView implements Runnable {
    private final int speed = 10; // 刷新间隔(毫秒)
    private int currentScrollX; // 当前滚动到的x点
    private boolean isStop = false; // 是否停止
    /**
     * Pixel width of the whole text string as measured by the paint, not the width of the view.
     */
    private int textWidth; // textview展示内容的宽度
    private SpannableString text = null;
    private OnMoveStatusListener onMoveStatusListener = null;

    public AutoScrollTextView(Context context) {
        super(context);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    public void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Records textWidth for whatever text is present now; text set later is measured again in
        // setText.
        MeasureTextWidth();
    }

    public void setData(SpannableString text) {
        if (text == null)
            return;
        this.text = text;
        setText(this.text);
        setTag(this.text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // setText(CharSequence) also ends in this overload, so textWidth is current whenever run()
        // reads it.
        MeasureTextWidth();
    }

    @SuppressWarnings("deprecation")
    private void MeasureTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);

    }

    @Override
    public void run() {
        // After stopScroll, the post already queued runs once more and returns without posting
        // again, which ends the loop.
        if (isStop) {
            return;
        }
        currentScrollX += (int) 3 * 2; // 滚动速度
        scrollTo(currentScrollX, 0);
        // Example: 500 px of text in a 300 px view stops once the offset reaches 200, after 34
        // steps at 204 px. Text narrower than the view gives a negative threshold and stops after
        // the first step.
        if (currentScrollX >= textWidth - getWidth()) {
            stopScroll();
            if (onMoveStatusListener != null) {
                onMoveStatusListener.onMoveEnded();
            }
        }

        postDelayed(this, speed);
    }

    public void startScroll() {
        isStop = false;
        // Removing any queued post first keeps a repeated call from running two loops at double
        // speed. currentScrollX is not reset, so a restart continues from the current offset.
        this.removeCallbacks(this);
        post(this);
    }

    public void stopScroll() {
        isStop = true;
    }

    public void setOnMoveStatusListener(OnMoveStatusListener onMoveStatusListener) {
        this.onMoveStatusListener = onMoveStatusListener;
    }

    public interface OnMoveStatusListener {
        public void onMoveEnded();
    }
}
