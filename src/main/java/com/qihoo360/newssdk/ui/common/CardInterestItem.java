/*
 * A pill-shaped tag whose text and border share one colour: fixed green when selected, otherwise a
 * themeable normal colour. Both the state setter and the colour setter go through applyState.
 * applyState recolours the text and the stroke of the single rounded background.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 兴趣卡片中的一个兴趣标签：点选后（UNITEMNORMAL）显示选中色和选中边框，再点恢复为普通状态（ITEMNORMAL）。
 */
public class CardInterestItem extends TextView {

    public enum ItemState {
        /** 未选中 */
        ITEMNORMAL,
        /** 已选中 */
        UNITEMNORMAL
    }

    private static final int SELECTED_COLOR = 0xff29a600;

    private ItemState mState = ItemState.ITEMNORMAL;
    private int mNormalColor = 0xff878787;
    /**
     * One drawable serves for the item's lifetime, and applyState changes its stroke in place.
     */
    private final GradientDrawable mBg = new GradientDrawable();

    public CardInterestItem(Context context) {
        this(context, null);
    }

    public CardInterestItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        int pad = DensityUtil.dip2px(context, 12);
        setPadding(pad, 0, pad, 0);
        mBg.setCornerRadius(DensityUtil.dip2px(context, 14));
        setBackgroundDrawable(mBg);
        applyState();
    }

    public ItemState getState() {
        return mState;
    }

    /**
     * No toggling happens here; the caller decides the next state.
     */
    public void setItemState(ItemState state) {
        mState = state;
        applyState();
    }

    /**
     * 未选中时的文字和边框颜色（随主题变化）
     */
    public void setNormalColor(int color) {
        mNormalColor = color;
        applyState();
    }

    private void applyState() {
        int color = mState == ItemState.UNITEMNORMAL ? SELECTED_COLOR : mNormalColor;
        setTextColor(color);
        // The stroke is at least 1px, so the border still shows if 0.5dp converts to zero pixels.
        mBg.setStroke(Math.max(1, DensityUtil.dip2px(getContext(), 0.5f)), color);
        invalidate();
    }
}
