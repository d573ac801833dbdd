/*
 * Shows a compact variant of the ignore popup that has a single button and no reason list. init
 * inflates newssdk_layout_ignore_small into a full-window PopupViewContainer and colours the
 * button from the theme array rStyle. showAtLocation slides the button in from the right. A click
 * reaching the container or a Back press dismisses the popup. Callers set the button's click
 * handler, position it with setPaddingRightPx or getRootViewParams, and can use the fixed height
 * from getHeight.
 */
package com.qihoo360.newssdk.ui.common;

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
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class IgnorePopupWindowSmall extends PopupWindow {
    private RelativeLayout mRoot;
    private CommonBtn5 mIgnoreTitleButton;
    private final Context mContext;
    /**
     * Resource id of a theme typed array, read once in init for the button colour.
     */
    private int mThemeRStyle;

    public IgnorePopupWindowSmall(Context context,int rStyle) {
        super(context);
        mContext = context;
        init(context, rStyle);
    }


    /**
     * The container fills the window and takes the dim background, while the inflated root spans
     * its width at wrapped height.
     */
    private void init(final Context context, final int rStyle) {
        mThemeRStyle = rStyle;
        PopupViewContainer viewContainer = new PopupViewContainer(context);
        viewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.newssdk_layout_ignore_small, null);
        viewContainer.addView(mRoot, rootParams);

        setContentView(viewContainer);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);

        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);

        mIgnoreTitleButton.setText(context.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(context.getResources().getColor(R.color.white));
        // This green background is the fallback. When the theme array can be obtained, it is
        // replaced below with the theme's colour, read at the styleable index with a fixed
        // default.
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 15F), 0, context.getResources().getColor(R.color.common_bg_green), false));

        TypedArray typedArray = context.getResources().obtainTypedArray(mThemeRStyle);
        if (typedArray != null) {
            int buttonColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xff29a600);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 15F), 0, buttonColor, false));
            typedArray.recycle();
        }
        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(context, 15F));

        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The X delta is relative to the button's own width, so it starts one button width to the
        // right and slides into place over 100 ms. Y does not move.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(100);
        mIgnoreTitleButton.startAnimation(translateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mIgnoreTitleButton.setOnClickListener(clickListener);

    }

    /**
     * Changes only the root's right padding and keeps the other three sides. The value is in
     * pixels, not dp.
     */
    public void setPaddingRightPx(int paddingPx){
        int paddingLeft = mRoot.getPaddingLeft();
        int paddingTop = mRoot.getPaddingTop();
        int paddingBottom = mRoot.getPaddingBottom();
        mRoot.setPadding(paddingLeft,paddingTop,paddingPx,paddingBottom);
    }

    /**
     * A fixed estimate of 30 dp that ignores the actual layout. Example: at density 3 this is 90
     * px.
     */
    @Override
    public int getHeight(){
      return   DensityUtil.dip2px(mContext,30F);
    }

    /**
     * mRoot was added with FrameLayout params, so these are normally returned, and null otherwise.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) layoutParams;
        }
        return null;
    }

    /**
     * Back handling matches the larger popup: it tracks the first key-down and dismisses on an
     * uncancelled matching key-up. Without a dispatcher state, the key goes to default handling.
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

                // Only a first press with repeat count 0 starts tracking; the down event is
                // consumed either way.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        IgnorePopupWindowSmall.this.dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }
}
