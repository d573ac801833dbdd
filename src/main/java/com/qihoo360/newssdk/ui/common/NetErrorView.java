/*
 * Vertical, centred block with an icon above a grey tip text, built in code by init from each
 * constructor. Subclasses change the icon and text by overriding getIconRes and getTipText, and
 * the whole view acts as the retry button.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 网络错误提示：图标 + 文字，点击整个视图重试。
 */
public class NetErrorView extends LinearLayout {

    protected ImageView mIcon;
    protected TextView mText;

    public NetErrorView(Context context) {
        super(context);
        init(context);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 20);
        setPadding(pad, pad, pad, pad);

        // getIconRes and getTipText are called during construction, before any subclass fields are
        // initialised.
        mIcon = new ImageView(context);
        mIcon.setImageResource(getIconRes());
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setText(getTipText());
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mText.setTextColor(Color.parseColor("#999999"));
        mText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(context, 10);
        addView(mText, lp);
    }

    protected int getIconRes() {
        return R.drawable.newssdk_icon_net_error;
    }

    protected CharSequence getTipText() {
        return "网络不给力，点击屏幕重试";
    }

    /**
     * 内容（图标和文字）在视图内的对齐方式
     */
    public void setContentGravity(int gravity) {
        setGravity(gravity);
    }

    /**
     * 整个视图点击即重试
     */
    public void setOnRetryClick(View.OnClickListener listener) {
        // The listener is set on the view itself, so a tap anywhere in it counts. Setting a
        // listener also makes the view clickable.
        setOnClickListener(listener);
    }

    /**
     * @param dark true：深色背景上使用（图片页），文字为白色
     */
    public void setStyle(boolean dark) {
        // Only the text colour changes; the icon stays the same in both styles.
        mText.setTextColor(dark ? Color.WHITE : Color.parseColor("#999999"));
    }
}
