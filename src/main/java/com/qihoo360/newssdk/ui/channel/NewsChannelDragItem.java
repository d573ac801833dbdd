/*
 * A channel label tile with a close icon, built by inflating its own layout into this
 * LinearLayout. initTheme restyles the background, close icon and text colour from a theme
 * resource array, and falls back to a fixed text colour when that array can't be loaded.
 * setCloseGone and setCloseVisible hide or show the close icon while sorting is in progress.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

/**
 * The grid item in the group.
 *
 * 可拖动网格项
 *
 */
public class NewsChannelDragItem extends LinearLayout {

    private Context mContext;
    private TextView mTextView;
    private ImageView mCloseBtn;

    public NewsChannelDragItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NewsChannelDragItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.newssdk_news_channel_drag_item, this);
        mTextView = (TextView) findViewById(R.id.category_textview);
        mCloseBtn = (ImageView) findViewById(R.id.category_close);
    }

    /**
     * 加载insets配置换肤
     * @param theme  主题样式数组的资源id
     */
    public void initTheme(int theme) {
        TypedArray a = null;
        try {
            // obtainTypedArray throws when the id is not an array resource, so any failure here
            // falls through to the plain, unthemed look below.
            a = mContext.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }

        if (a == null) {
            // 找不到样式表不换肤。

            // 字体颜色：#1f1f1f
            mTextView.setTextColor(0xff1f1f1f);
            return;
        }

        // The fallback 0xff1f1f1f is used when the array has no font colour entry, which matches
        // the colour of the unthemed path.
        int fontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0xff1f1f1f);
        // TypedArray.getDrawable returns null for an absent entry, so the background or the close
        // icon may end up cleared rather than kept.
        Drawable itemBackDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_bg);
        Drawable closeBtnDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_close);

        // Every value is read before recycle, because the array must not be used after it is
        // returned to the pool.
        a.recycle();
        // 设置item背景
        setBackgroundDrawable(itemBackDrawable);
        // 设置图标
        mCloseBtn.setImageDrawable(closeBtnDrawable);
        // 设置字体颜色
        mTextView.setTextColor(fontColor);
    }

    public void setText(String info) {
        mTextView.setText(info);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    @Override
    public void clearAnimation() {
        // Resetting the running animation before detaching it means that starting it again later
        // begins from its first frame.
        Animation animation = getAnimation();
        if (animation != null) {
            animation.reset();
        }
        super.clearAnimation();
    }

    /**
     * Set the status is edit status.
     *
     * 正在排序时，图标被设置为Gone
     * 排序结束，恢复删除图标
     */
    public void setCloseGone() {
        mCloseBtn.setVisibility(View.GONE);
    }

    /**
     * Set the status is normal status
     *
     * 正在排序时，图标被设置为Gone
     * 排序结束，恢复删除图标
     */
    public void setCloseVisible() {
        mCloseBtn.setVisibility(View.VISIBLE);
    }
}
