/*
 * One channel tab. A padded TextView child sets the tab's size, and its onDraw paints the channel
 * name twice. The first pass uses the normal colour; the second is clipped to a horizontal range
 * and uses the focus colour. Moving that range while paging sweeps the highlight across the name.
 * A small red oval in the top-right corner marks updates. init must run before setText,
 * setTextColor, setShowText and showRedDot, because it creates the children they use.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 频道标题栏中的一项：第一个子 View 画频道名，[rectLeft, rectRight) 区间内用选中色、其余用普通色，
 * 翻页时选中色随之扫过；右上角可显示更新红点。
 */
public class ColorTextRedDotView extends FrameLayout {

    private static final int DEFAULT_NORMAL_COLOR = 0xff333333;
    private static final int DEFAULT_FOCUS_COLOR = 0xff29a600;

    private ColorText mColorText;
    private View mRedDot;
    private TemplateChannel mChannel;
    /**
     * The text that is actually painted. When it is empty, only the child's own text appears.
     */
    private String mShowText = "";
    /**
     * These bounds are converted to the child's coordinates at draw time by subtracting the
     * child's left.
     */
    private int mRectLeft;
    private int mRectRight;
    private int mNormalColor = DEFAULT_NORMAL_COLOR;
    private int mFocusColor = DEFAULT_FOCUS_COLOR;

    public ColorTextRedDotView(Context context) {
        super(context);
    }

    public ColorTextRedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建文字和红点子 View，布局填充后先调用一次
     */
    public void init() {
        // Clears earlier children so calling init again does not stack duplicates.
        removeAllViews();
        Context context = getContext();
        mColorText = new ColorText(context);
        mColorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mColorText.setGravity(Gravity.CENTER);
        int padLR = DensityUtil.dip2px(context, 12);
        mColorText.setPadding(padLR, 0, padLR, 0);
        addView(mColorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int dot = DensityUtil.dip2px(context, 6);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(Color.RED);
        mRedDot = new View(context);
        mRedDot.setBackgroundDrawable(dotBg);
        mRedDot.setVisibility(GONE);
        LayoutParams dotLp = new LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT);
        dotLp.topMargin = DensityUtil.dip2px(context, 8);
        dotLp.rightMargin = DensityUtil.dip2px(context, 6);
        addView(mRedDot, dotLp);
    }

    /**
     * 子 View 用于测量宽度的文字
     */
    public void setText(String text) {
        mColorText.setText(text);
    }

    /**
     * 子 View 自身的文字颜色；频道名由 {@link #setShowText} 另行画出，所以通常设为透明（0）
     */
    public void setTextColor(int color) {
        mColorText.setTextColor(color);
    }

    public void setShowText(String text) {
        mShowText = text == null ? "" : text;
        // Only the child redraws, since it is the one that paints the name.
        mColorText.invalidate();
    }

    /**
     * 选中色的横向区间（相对本 View 左边）
     */
    public void setRectRange(int left, int right) {
        mRectLeft = left;
        // No redraw is requested; the new range shows on the next draw.
        mRectRight = right;
    }

    public void setTheme(int theme) {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }
        if (a == null) {
            // A failed lookup resets both colours to the defaults rather than keeping the previous
            // ones. No redraw is requested here either.
            mNormalColor = DEFAULT_NORMAL_COLOR;
            mFocusColor = DEFAULT_FOCUS_COLOR;
            return;
        }
        mNormalColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, DEFAULT_NORMAL_COLOR);
        mFocusColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, DEFAULT_FOCUS_COLOR);
        a.recycle();
    }

    public void setChannel(TemplateChannel channel) {
        mChannel = channel;
    }

    public TemplateChannel getChannel() {
        return mChannel;
    }

    public void showRedDot(boolean show) {
        mRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean hasRedDot() {
        // The null check covers a call made before init.
        return mRedDot != null && mRedDot.getVisibility() == VISIBLE;
    }

    private class ColorText extends TextView {

        ColorText(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (TextUtils.isEmpty(mShowText)) {
                return;
            }
            Paint paint = getPaint();
            float textWidth = paint.measureText(mShowText);
            float x = (getWidth() - textWidth) / 2f;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // This baseline centres the glyph box vertically, since top is negative and bottom
            // positive. With height 48, top -17 and bottom 4, y = (48 - 4 + 17) / 2 = 30.5.
            float y = (getHeight() - fm.bottom - fm.top) / 2f;
            // The paint belongs to the child TextView, so its colour is put back after the two
            // passes.
            int oldColor = paint.getColor();

            paint.setColor(mNormalColor);
            canvas.drawText(mShowText, x, y, paint);

            // Example: a child left of 30 and a range of [50, 80) give a clip of [20, 50) within
            // the child.
            int left = mRectLeft - getLeft();
            int right = mRectRight - getLeft();
            // An empty or inverted range draws no highlight.
            if (right > left) {
                int save = canvas.save();
                canvas.clipRect(left, 0, right, getHeight());
                paint.setColor(mFocusColor);
                canvas.drawText(mShowText, x, y, paint);
                canvas.restoreToCount(save);
            }
            paint.setColor(oldColor);
        }
    }
}
