package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 简单的PopupWindow实现，可以代替PopupWindow
 */
public class PopupWindowView {

    WindowManager.LayoutParams wp;
    WindowManager wm;
    PopupViewContainer mContentView;
    boolean hasAdded = false;

    /**
     * The token is read here, not at show time, so parent should already be attached to a window.
     * FLAG_DIM_BEHIND is always set, and dim only chooses between a 0.5 and a 0 dim amount.
     */
    public PopupWindowView(View parent, boolean dim) {
        wm = (WindowManager) parent.getContext().getSystemService(Context
                .WINDOW_SERVICE);
        wp = new WindowManager.LayoutParams();
        wp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wp.format = PixelFormat.RGBA_8888;
        wp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager
                .LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (dim) {
            wp.dimAmount = 0.5f;
        } else {
            wp.dimAmount = 0f;
        }
        wp.token = parent.getWindowToken();
    }

    /**
     * Each call builds a new container around v, and showAtLocation adds whichever container was
     * set last.
     */
    public void setContentView(View v) {
        mContentView = new PopupViewContainer(v.getContext());
        mContentView.addView(v);
    }

    /**
     * x and y are offsets measured from the edge chosen by gravity.
     */
    public void showAtLocation(int gravity, int x, int y) {
        wp.gravity = gravity;
        wp.x = x;
        wp.y = y;
        wm.addView(mContentView, wp);
        hasAdded = true;
    }

    public void setOnBackListener(OnKeyBackListener lis) {
        mKeyBackListener = lis;
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener lis) {
        mTouchOutsideListener = lis;
    }

    /**
     * Errors from removeView are swallowed, so dismiss never throws.
     */
    public void dismiss() {
        try {
            if (hasAdded) {
                wm.removeView(mContentView);
                hasAdded = false;
            }
        } catch (Exception ex) {
        }
    }

    OnKeyBackListener mKeyBackListener;
    OnTouchOutsideListener mTouchOutsideListener;

    private class PopupViewContainer extends LinearLayout {
        public PopupViewContainer(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the first ACTION_DOWN (repeat count 0) triggers onBack or dismiss. The matching
            // tracked, uncancelled ACTION_UP is also consumed so it reaches no other handler.
            // Repeated downs fall through to the default dispatch.
            if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    if (mKeyBackListener != null) {
                        mKeyBackListener.onBack();
                    } else {
                        dismiss();
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A down whose coordinates lie outside this view counts as an outside tap. For
            // example, with width 1080, x = -5 or x = 1080 qualifies.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                if (mTouchOutsideListener != null) {
                    mTouchOutsideListener.onTouchOutside();
                } else {
                    dismiss();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    public interface OnKeyBackListener {
        void onBack();
    }

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }
}
