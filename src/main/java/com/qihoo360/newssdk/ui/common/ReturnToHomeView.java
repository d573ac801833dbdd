/*
 * Builds in code a vertical, horizontally centred column of a home icon over a gray caption, with
 * 8 dp top and bottom padding, and exposes the icon's position inside it.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 下拉列表顶部的“返回首页”提示（图标 + 文字）。
 * 列表下拉到位时，用一张同样的浮动图标从本视图图标的位置做动画，所以要给出图标的位置。
 */
public class ReturnToHomeView extends LinearLayout {

    private final ImageView mHomeIcon;

    public ReturnToHomeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(0, pad, 0, pad);

        mHomeIcon = new ImageView(context);
        mHomeIcon.setImageResource(R.drawable.newssdk_icon_return_home);
        addView(mHomeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        text.setText("下拉返回首页");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTextColor(Color.parseColor("#999999"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 图标相对本视图的左边距
     */
    public int getHomeLeft() {
        // Left edge of the icon in this view's coordinates. Like getHomeTop, it only means
        // something after layout, because before that the icon's left and top are 0.
        return mHomeIcon.getLeft();
    }

    /**
     * 图标相对本视图的上边距
     */
    public int getHomeTop() {
        return mHomeIcon.getTop();
    }
}
