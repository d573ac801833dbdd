/*
 * Vertical, centred loading indicator that inflates an icon and a text label. It starts with the
 * common loading string and spins the icon only between startLoading and stopLoading. Callers can
 * change the icon's square size and the label text.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class CommonLoadingAnim extends LinearLayout implements ILoadingView {
    private ImageView mLoadingIcon;
    private TextView mLoadingText;
    private final Context mContext;

    /**
     * Each constructor sets orientation and gravity, then runs initView, so the child views exist
     * once construction returns.
     */
    public CommonLoadingAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mContext = context;
        initView();
    }

    public CommonLoadingAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mContext = context;
        initView();
    }

    public CommonLoadingAnim(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout, which lets findViewById below find
        // the icon and label.
        inflate(mContext, R.layout.newsdk_common_running_man_anim, this);
        mLoadingIcon = (ImageView)findViewById(R.id.common_loading_icon); 
        mLoadingText = (TextView)findViewById(R.id.common_loading_text);
        mLoadingText.setText(R.string.common_loading);
    }

    /**
     * Sets the icon's width and height to the same size, so it stays square.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams lp = mLoadingIcon.getLayoutParams();
        lp.width = size;
        lp.height = lp.width;
        mLoadingIcon.setLayoutParams(lp);
    }

    public void setText(int resid) {
        mLoadingText.setText(resid);
    }

    public void setText(CharSequence text) {
        mLoadingText.setText(text);
    }

    @Override
    public void startLoading() {
        // A fresh rotation animation is loaded on every call and replaces any animation already
        // running on the icon.
        Animation an = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_common_loading_rotate);
        mLoadingIcon.startAnimation(an);
    }

    @Override
    public void stopLoading() {
        // Clearing the animation stops the spin and leaves the icon in place.
        mLoadingIcon.clearAnimation();
    }

}
