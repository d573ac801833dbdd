/*
 * Builds a full-screen confirm/cancel alert as a PopupWindow. A translucent container fills the
 * window and centres an inflated dialog layout, and the title and message come from the
 * constructor. Each button first dismisses the popup and then calls the matching AlertListener
 * method. A back press, handled by the inner container, dismisses the popup without calling the
 * listener.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ApullAlertDialogPopupWindow extends PopupWindow {
    private final Context mContext;
    public LayoutInflater mInflater;
    private LinearLayout mRoot;
    public TextView mTitle;
    public TextView mMsg;
    public TextView mBtnOK;
    public TextView mBtnCancel;
    /**
     * OK is bound to the layout's middle button and cancel to its left one, and init looks both
     * buttons up through these constants.
     */
    public static final int ID_BTN_OK = R.id.common_btn_middle;
    public static final int ID_BTN_CANCEL = R.id.common_btn_left;

    public ApullAlertDialogPopupWindow(Context context, String title, String message, AlertListener listener) {
        super(context);
        this.mContext = context;
        init(context, title, message, listener);
    }

    /**
     * The listener must be non-null, because both click handlers call it with no check. Everything
     * is set up here, but the popup is not shown, so the caller still has to show it.
     */
    private void init(Context context, String title, String message, final AlertListener listener) {
        PopupViewContainer container = new PopupViewContainer(this.mContext);
        container.setBackgroundColor(Color.parseColor("#77000000"));
        // -2 is WRAP_CONTENT, so the dialog keeps its natural size, centred, with 25dp kept free
        // on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        params.leftMargin = DensityUtil.dip2px(context,25);
        params.rightMargin = DensityUtil.dip2px(context,25);
        this.mRoot = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.newssdk_common_dialog, null);
        container.addView(this.mRoot, params);
        setContentView(container);
        // -1 is MATCH_PARENT for both sides, so the translucent container covers the whole area
        // behind the dialog.
        setWidth(-1);
        setHeight(-1);
        // Focus lets the popup receive key events, which the container's back-key handling needs.
        // With a null background, the container's own colour is the only backdrop.
        setFocusable(true);
        setBackgroundDrawable(null);
        this.mTitle = ((TextView) this.mRoot.findViewById(R.id.common_txt_title));
        this.mMsg = ((TextView) this.mRoot.findViewById(R.id.common_txt_content));
        this.mBtnOK = ((TextView) this.mRoot.findViewById(ID_BTN_OK));
        this.mBtnCancel = ((TextView) this.mRoot.findViewById(ID_BTN_CANCEL));
        this.mBtnOK.setText(R.string.common_confirm);
        this.mBtnCancel.setText(R.string.common_cancel);
        this.mTitle.setText(title);
        this.mMsg.setText(message);
        // The popup is dismissed before the callback, so the listener runs with it already closed.
        this.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onClickCancel();
            }
        });
        this.mBtnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onClickOk();
            }
        });
    }

    public interface AlertListener {
        public void onClickOk();

        public void onClickCancel();
    }

    /**
     * Wraps the dialog so that the back key can dismiss the popup.
     */
    private class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                // A back press is tracked from its first down event, and repeats are ignored. Only
                // the matching up event, if it was not canceled, dismisses the popup. An up event
                // with no tracked down, or a null dispatcher state, falls through to the default
                // dispatch.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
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
}
