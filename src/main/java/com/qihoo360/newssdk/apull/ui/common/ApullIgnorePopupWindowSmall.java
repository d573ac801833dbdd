/*
 * Lighter form of the ignore popup that holds a single themed button and no reason list. It uses
 * the same full-screen translucent container, which dismisses on an outside tap or a tracked Back
 * press. showAtLocation slides the button in from the right. getHeight reports a fixed 30 dp
 * regardless of layout. Callers set the button's click handler and can shift the button with
 * setPaddingRightPx.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.CommonBtn5;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ApullIgnorePopupWindowSmall extends PopupWindow {

    /**
     * Back is consumed on a fresh down press and dismisses on its matching uncanceled up; other
     * keys and repeats dispatch as usual.
     */
    private class PopupViewContainer extends FrameLayout {
        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

    }

    /**
     * Inflated panel inside the full-screen container; its padding positions the button.
     */
    private RelativeLayout mRoot;
    private CommonBtn5 mIgnoreTitleButton;
    private int mThemeRStyle;
    private final Context mContext;

    public ApullIgnorePopupWindowSmall(Context context, int themeR) {
        super(context);
        mContext = context;
        init(context, themeR);
    }


    private void init(Context context, int themeR) {
        mThemeRStyle = themeR;
        PopupViewContainer layout = new PopupViewContainer(mContext);
        layout.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mRoot = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore_small, null);
        layout.addView(mRoot, layoutParams);

        setContentView(layout);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);

        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 15), 0, mContext.getResources().getColor(R.color.common_bg_green), false));
        // The colour is read before the array is recycled, then replaces the default green; a
        // missing attribute falls back to 0xFF29A600.
        TypedArray a = mContext.getResources().obtainTypedArray(mThemeRStyle);
        if (a != null) {
            int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
            a.recycle();
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                    mContext, DensityUtil.dip2px(mContext, 15), 0, color, false));
        }

        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Plain delegation; no slide-in animation runs for drop-down placement.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // X moves from 1.0 to 0.0 of the button's own width, so the button starts one width to the
        // right of its place and slides left into it over 100 ms. Y does not move.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(100);
        mIgnoreTitleButton.startAnimation(anim);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mIgnoreTitleButton.setOnClickListener(listener);
    }

    /**
     * The value is in pixels. Only the right padding changes; the other three sides keep their
     * current values.
     */
    public void setPaddingRightPx(int padding) {
        int paddingLeft = mRoot.getPaddingLeft();
        int paddingTop = mRoot.getPaddingTop();
        int paddingBottom = mRoot.getPaddingBottom();
        mRoot.setPadding(paddingLeft, paddingTop, padding, paddingBottom);
    }

    @Override
    public int getHeight() {
        return DensityUtil.dip2px(mContext, 30);
    }

    /**
     * Returns the FrameLayout params mRoot received when it was added to the container; otherwise
     * returns null.
     */
    public FrameLayout.LayoutParams getRootViewParams() {

        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if(layoutParams instanceof FrameLayout.LayoutParams){
            return (FrameLayout.LayoutParams) layoutParams;
        }
        return null;
    }
}
