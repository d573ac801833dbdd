/*
 * Builds one single-line TextView per tag string and flows them into rows. setChildViewAndData
 * styles each child through the overridable padding, background and child-layout hooks, plus a
 * dark flag read from mApkDetailInfo, so setApkDetailInfo must come first. onMeasure walks the
 * children to count rows and the total height, and onLayout repeats the same walk to place them.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

/**
 * 流式排列的标签：一行排不下就换行。每个标签是一个 TextView（子类可给出自己的子布局），
 * 内边距、背景色、横向间距由子类覆盖的方法决定；专属产品的深色背景下文字用浅色。
 */
public class AppInfoTagView extends ViewGroup {

    private ApkDetailResInfo mApkDetailInfo;

    public AppInfoTagView(Context context) {
        super(context);
    }

    public AppInfoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApkDetailInfo(ApkDetailResInfo info) {
        mApkDetailInfo = info;
    }

    public void setChildViewAndData(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        // Dark styling needs both bSpecial and bDarkBg; with no info set, the tags use the light
        // colours.
        boolean dark = mApkDetailInfo != null && mApkDetailInfo.bSpecial && mApkDetailInfo.bDarkBg;
        int padding = getInnerPadding();
        for (String tag : tags) {
            TextView child;
            int layout = getChildLayout();
            if (layout != 0) {
                // The inflated root is cast to TextView, so a layout with any other root throws
                // ClassCastException here.
                child = (TextView) LayoutInflater.from(getContext()).inflate(layout, this, false);
            } else {
                child = new TextView(getContext());
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            child.setText(tag);
            child.setSingleLine();
            // Vertical padding is half the horizontal padding: with the default 8dp, the text gets
            // 8dp left and right and 4dp above and below, with an odd pixel count rounded down.
            child.setPadding(padding, padding / 2, padding, padding / 2);
            child.setTextColor(dark ? Color.WHITE : 0xff666666);
            int bgColor = getItemBgColor();
            if (bgColor != 0) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
                // On the dark background the chip uses a translucent white fill instead of the
                // subclass colour.
                bg.setColor(dark ? 0x33ffffff : bgColor);
                child.setBackgroundDrawable(bg);
            }
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    protected int getInnerPadding() {
        return DensityUtil.dip2px(getContext(), 8);
    }

    protected int getItemBgColor() {
        return 0xfff2f2f2;
    }

    protected int getHorizontalMargin() {
        return DensityUtil.dip2px(getContext(), 8);
    }

    /** 标签的子布局，根必须是 TextView；0 表示直接创建 TextView */
    protected int getChildLayout() {
        return 0;
    }

    private int getVerticalMargin() {
        return DensityUtil.dip2px(getContext(), 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // When the width is UNSPECIFIED, maxWidth is not used and tags never wrap.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int hMargin = getHorizontalMargin();
        int vMargin = getVerticalMargin();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A tag wraps only when its row already holds something, so a tag wider than maxWidth
            // sits alone on its own row instead of leaving an empty row. Example: maxWidth 300,
            // hMargin 16, tags 120 and 170 wide: 120 + 16 + 170 = 306 > 300, so the second tag
            // starts a new row and the first row's height plus vMargin is added.
            if (lineWidth > 0 && !unbounded && lineWidth + hMargin + cw > maxWidth) {
                totalHeight += lineHeight + vMargin;
                widest = Math.max(widest, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? hMargin : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The loop never closes the last row, so its height and width are added here; with no
        // visible children both stay 0 and only the padding is measured.
        totalHeight += lineHeight;
        widest = Math.max(widest, lineWidth);
        // With a bounded spec the view takes the full given width; only when unbounded does it
        // shrink to the widest row.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int hMargin = getHorizontalMargin();
        int vMargin = getVerticalMargin();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same wrap rule as onMeasure: x already includes the margin after the previous tag,
            // so the test is whether this tag's right edge passes maxRight.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + vMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + hMargin;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
