/*
 * Shows a confirm dialog as a full-screen, focusable popup: a translucent frame covers the window
 * and holds the common dialog layout, centred with 25dp side margins. The constructor fills in the
 * title and message and wires both buttons. Each button dismisses the popup and then calls the
 * matching AlertListener method. The inner container consumes the back key itself and dismisses
 * the popup when the key is released.
 */
package com.qihoo360.newssdk.view.utils;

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

public class AlertDialogPopupWindow extends PopupWindow {

	private final Context mContext;
	private LinearLayout mRoot;

	public interface AlertListener {
		void onClickOk();
		void onClickCancel();
	}

	/**
	 * Confirm maps to the layout's middle button and cancel to its left one.
	 */
	public static final int ID_BTN_OK = R.id.common_btn_middle;
	public static final int ID_BTN_CANCEL = R.id.common_btn_left;

	/**
	 * Handles into the inflated layout, assigned during construction, so callers can restyle them
	 * after the constructor returns.
	 */
	public TextView mTitle;
	public TextView mMsg;
	public TextView mBtnOK;
	public TextView mBtnCancel;
	public LayoutInflater mInflater;

	public AlertDialogPopupWindow(Context context, String title, String msg, AlertListener listener) {
		super(context);
		mContext = context;
		init(context,title,msg,listener);
	}


	/**
	 * listener must not be null, because both click handlers call it without a check.
	 */
	private void init(Context context, String title, String msg,final AlertListener listener) {

		PopupViewContainer menuContainer = new PopupViewContainer(mContext);

		menuContainer.setBackgroundColor(Color.parseColor("#77000000"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = DensityUtil.dip2px(context,25);
		params.rightMargin = DensityUtil.dip2px(context,25);

		mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);

		menuContainer.addView(mRoot,params);

		// MATCH_PARENT in both directions lets the backdrop cover the screen, while the dialog
		// itself is placed by the gravity and margins above. Focusable lets the container receive
		// key events.
		setContentView(menuContainer);
		setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// With no background drawable, the popup relies on PopupViewContainer below to handle the
		// back key.
		setBackgroundDrawable(null);

		mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
		mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
		mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
		mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);

		mBtnOK.setText(R.string.common_confirm);
		mBtnCancel.setText(R.string.common_cancel);



		mTitle.setText(title);
		mMsg.setText(msg);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In both handlers, dismiss runs first, so the listener sees the popup already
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
			// Back presses are tracked. The first ACTION_DOWN is consumed and starts tracking, and
			// only a tracked, uncanceled ACTION_UP dismisses the popup. Repeats, untracked ups and
			// other keys fall through to default dispatch.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state == null) {
					return super.dispatchKeyEvent(event);
				}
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
