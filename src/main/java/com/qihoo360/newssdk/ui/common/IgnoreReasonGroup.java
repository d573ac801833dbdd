/*
 * Grid of toggleable reason chips that AverageDivideViewGroup lays out two per row. setItems
 * rebuilds the chips along with a parallel list of report strings. Each tap flips a chip's
 * selected state, restyles it and reports the new selected count. getClickedItems maps selected
 * child positions back to report strings. Styling lives in applyState, which both taps and
 * initTheme reuse.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ui.common.AverageDivideViewGroup;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 不感兴趣弹窗中的理由：每行两个，点击切换选中；选中数量变化时通知弹窗改标题。
 * 显示文字与上报文字一一对应，{@link #getClickedItems()} 返回选中项的上报文字。
 */
public class IgnoreReasonGroup extends AverageDivideViewGroup {

    public interface ItemClickNumChangeListener {
        void itemClickNumChange(int num);
    }

    /**
     * Text and border colour of a selected chip. Unselected chips use mFontColor with a light grey
     * border.
     */
    private static final int COLOR_SELECTED = 0xff29a600;

    /**
     * The report string for each child, stored at the same index as the child view.
     */
    private final List<String> mReportItems = new ArrayList<String>();
    private ItemClickNumChangeListener mListener;
    private int mFontColor = 0xff333333;

    public IgnoreReasonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreReasonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        mChildHorizontalCount = 2;
        mChildHeightDp = 34;
        mPaddingHorizontal = 10;
        mPaddingVertical = 10;
    }

    public void initTheme(int themeRStyle) {
        TypedArray a = null;
        try {
            // If the theme cannot be read, the current font colour stays unchanged.
            a = getResources().obtainTypedArray(themeRStyle);
        } catch (Exception e) {
            a = null;
        }
        if (a != null) {
            mFontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0xff333333);
            a.recycle();
        }
        // Existing chips are restyled so a theme change shows at once. applyState casts each
        // background to GradientDrawable, which holds for chips created by setItems.
        for (int i = 0; i < getChildCount(); i++) {
            applyState((TextView) getChildAt(i));
        }
    }

    /**
     * @param items       显示的理由
     * @param reportItems 对应的上报文字，缺少时上报显示文字
     */
    public void setItems(String[] items, String[] reportItems) {
        // Old chips and report strings are cleared together, which keeps both lists in step. Null
        // items leave the group empty.
        removeAllViews();
        mReportItems.clear();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // A missing report entry falls back to the shown text. Items {"A","B","C"} with
            // reportItems {"x"} give report strings {"x","B","C"}.
            mReportItems.add(reportItems != null && i < reportItems.length ? reportItems[i] : items[i]);
            TextView tv = new TextView(mContext);
            tv.setText(items[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DensityUtil.dip2px(mContext, 3));
            // Each chip gets its own GradientDrawable because applyState sets the stroke per chip.
            tv.setBackgroundDrawable(bg);
            applyState(tv);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is the View's selected flag, so setItems loses it when it rebuilds
                    // the chips.
                    v.setSelected(!v.isSelected());
                    applyState((TextView) v);
                    if (mListener != null) {
                        // The count is recomputed by scanning all children rather than tracked
                        // separately.
                        mListener.itemClickNumChange(getClickedItems().size());
                    }
                }
            });
            addView(tv);
        }
        requestLayout();
    }

    public void setItemClickNumChange(ItemClickNumChangeListener listener) {
        mListener = listener;
    }

    public List<String> getClickedItems() {
        List<String> clicked = new ArrayList<String>();
        // Both bounds are checked, so a position counts only if it has both a child and a report
        // string.
        for (int i = 0; i < getChildCount() && i < mReportItems.size(); i++) {
            if (getChildAt(i).isSelected()) {
                clicked.add(mReportItems.get(i));
            }
        }
        return clicked;
    }

    private void applyState(TextView tv) {
        // The border is never narrower than one pixel, even where 0.5dp would convert to less.
        int color = tv.isSelected() ? COLOR_SELECTED : mFontColor;
        tv.setTextColor(color);
        ((GradientDrawable) tv.getBackground()).setStroke(Math.max(1, DensityUtil.dip2px(mContext, 0.5f)), tv.isSelected() ? COLOR_SELECTED : 0xffd8d8d8);
    }
}
