/*
 * Shows an image filled from the bottom up by clipping its drawing to a rectangle whose top edge
 * follows progress divided by max. setProgress recomputes the rectangle from the current size, and
 * onSizeChanged repeats this once the real size is known.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalProgressBar extends ImageView {
    // 当前进度值
    private int position;
    // 进度值最大值
    private int max = 100;
    //遮盖矩形
    private Rect progressRect;

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressRect = new Rect();
    }

    public void setProgress(int progress) {
        position = progress;
        // Example: height 200, max 100 and progress 25 give top 150, so the bottom 50 pixels show;
        // progress 0 gives top 200, so nothing shows.
        int top = (int) ((1 - position * 1.0f / max) * getHeight());
        progressRect.set(0, top, getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0, so an earlier setProgress yields an empty rectangle;
        // recomputing here applies that progress to the real size.
        setProgress(position);
    }

    public int getProgress() {
        return position;
    }

    public void setMax(int max) {
        // The rectangle is not recomputed here; the new max takes effect at the next setProgress
        // or size change.
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Intersect with the existing clip, so only progressRect is drawn. save/restore limits
        // this to the image.
        canvas.clipRect(progressRect);
        super.onDraw(canvas);
        canvas.restore();
    }
}
