/*
 * Builds a full-screen popup that dims the screen and centers a two-button dialog inflated from a
 * shared layout, then fills in the given title and message. The OK and cancel buttons first
 * dismiss the popup and then call the matching AlertListener method. The back key is handled by
 * the inner container and dismisses the popup without calling the listener. The listener is called
 * without a null check, so it must be non-null.
 */
package com.qihoo360.newssdk.control.push;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class PushNewsPopupWindow extends PopupWindow {
    private final Context      mContext;
    public TextView            mTitle;
    public TextView            mMsg;
    public TextView            mBtnOK;
    public TextView            mBtnCancel;

    private LinearLayout       mRoot;

    public LayoutInflater      mInflater;

    /**
     * OK is bound to the layout's middle button and cancel to its left one. The same ids are used
     * in init to look the buttons up.
     */
    public static final int    ID_BTN_OK          = R.id.common_btn_middle;

    public static final int    ID_BTN_CANCEL      = R.id.common_btn_left;

    public PushNewsPopupWindow(Context context, String title, String msg,
                               final AlertListener listener) {
        super(context);
        mContext = context;
        init(context, title, msg, listener);
    }

    private void init(Context context, String title, String msg,
                      final AlertListener listener) {
        // The container fills the whole popup and catches the back key. Its translucent black
        // background is what dims the screen behind the dialog.
        PopupViewContainer con = new PopupViewContainer(mContext);
        con.setBackgroundColor(Color.parseColor("#77000000"));
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The 25dp side margins keep the dialog off the screen edges when its wrap-content width
        // grows to the container's width.
        params.leftMargin = DensityUtil.dip2px(context, 25f) ;
        params.rightMargin = DensityUtil.dip2px(context, 25f)  ;
        // Inflated with a null parent, so the layout root's own params are dropped and the
        // FrameLayout params above decide its size and position.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);
        con.addView(mRoot, params);

        setContentView(con);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focus lets key events reach the popup. With no background drawable the popup adds no
        // back-key handling of its own, so PopupViewContainer dismisses on back itself.
        setFocusable(true);
        setBackgroundDrawable(null);

        mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
        mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
        mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
        mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);

        mBtnOK.setText(R.string.newssdk_push_popupwindow_ok);
        mBtnCancel.setText(R.string.newssdk_push_popupwindow_cancel);
        mTitle.setText(title);
        mMsg.setText(msg);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the popup already
                // closed.
                dismiss();
                listener.onClickCancel();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickOk();
            }
        });
    }

    private class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Treats BACK as a tracked press. The first down event (repeat count 0) starts
            // tracking and is consumed, and the matching up event dismisses only if it was tracked
            // and not canceled. A held key or a press that began elsewhere does not close the
            // popup.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // A null dispatcher state means the view is not attached to a window, so tracking
                // cannot work and default handling applies.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getRepeatCount() == 0)) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event)
                            && !event.isCanceled()) {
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
     * 弹出框按钮点击的回调接口
     *
     */
    public interface AlertListener {
        void onClickOk();

        void onClickCancel();
    }
}
