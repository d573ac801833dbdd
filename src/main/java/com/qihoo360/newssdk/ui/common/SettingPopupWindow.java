/*
 * Shows a full-screen popup with a dimmed backdrop and an action sheet pinned to the bottom,
 * offering to copy a URL, open it in a browser, or cancel. create inflates the sheet and sets up
 * the window, and show places it at the bottom of the anchor's root view and slides the sheet in.
 * Every button, a tap on the backdrop and the back key all lead to dismiss. dismiss plays the exit
 * animation first and closes the window only afterwards, through a short delayed post. The
 * mDismissing flag keeps overlapping dismiss calls from starting a second animation.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

public class SettingPopupWindow extends PopupWindow {
    private static final String TAG = SettingPopupWindow.class.getSimpleName();
    private static final boolean DEBUG = NewsSDK.isDebug();
	private final View mAnchor;
	private View mRoot;
	private final Context mContext;
	private final String mUrl;
	private ImageView mBtnLink;
	private ImageView mBtnBrowser;
	private Button mBtnCancel;
    private boolean mDismissing;
    private BtnClickListener mListener = new BtnClickListener();
    /**
     * Bound to the Looper of the thread that constructs the window; it runs the delayed real
     * dismissal.
     */
    Handler mHanlder = new Handler();
	private SettingPopupWindow(View contentView, Context context, View anchor,
			String url) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContext = context;
		mAnchor = anchor;
		mUrl = url;
		
		// The container fills the window and the sheet sits at its bottom, so a click that reaches
		// the backdrop dismisses.
		PopupViewContainer container = new PopupViewContainer(context);
		container.setBackgroundColor(Color.parseColor("#4d000000"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		container.addView(contentView, params);
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(container);
		// Runs after setContentView because it looks up the buttons through getContentView.
		initClick();
	}

	public static SettingPopupWindow create(Context context, View anchor,
			String url) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_setting_dialog_popupwindow, null);
		SettingPopupWindow window = new SettingPopupWindow(contentView, context, anchor, url);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// A background drawable is what lets outside touches and the back key reach a PopupWindow
		// on older platform versions.
		window.setBackgroundDrawable(new ColorDrawable(0x4d000000));
		return window;
	}

	private void initClick() {
		mRoot = getContentView().findViewById(R.id.newssdk_settingdialog_popup_root1);
		mBtnLink = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_link1);
		mBtnBrowser = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_browser1);
		mBtnCancel = (Button) getContentView().findViewById(R.id.newssdk_settingdialog_button_cancelshare1);
		if (mBtnLink != null) {
			mBtnLink.setOnClickListener(mListener);
		}
		if (mBtnBrowser != null) {
			mBtnBrowser.setOnClickListener(mListener);
		}
		if (mBtnCancel != null) {
			mBtnCancel.setOnClickListener(mListener);
		}
	}

	public void show() {
		showAtLocation(mAnchor.getRootView(), Gravity.BOTTOM, 0, 0);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_in);
		// The entrance animation runs on the sheet root only, not on the dim backdrop.
		mRoot.startAnimation(anim);
	}
	
	/**
	 * Closes the window immediately with no exit animation; the delayed runnable in dismiss ends
	 * with this call.
	 */
	public void superDismiss() {
	    super.dismiss();
	}
	
	@Override
	public void dismiss() {
        // Repeated calls while the exit animation is running return here, so only one close is
        // scheduled.
        if (isDismissing()) {
            return;
        }
        mDismissing = true;
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
                Runnable localRunnable =
                        new Runnable() {
                            @Override
                            public void run() {
                                superDismiss();
                            }
                        };
                // The real dismissal runs 10 ms later on the handler rather than inside the
                // animation callback.
                mHanlder.postDelayed(localRunnable, 10L);
			}
		});
		mRoot.startAnimation(anim);
	    
	}

    public boolean isDismissing() {
        return mDismissing;
    }
	
    private class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        /**
         * Consumes a first back-key down and starts tracking it, then dismisses on the matching up
         * if it was not cancelled; other keys and untracked states go to the default handling.
         */
        public boolean dispatchKeyEvent(KeyEvent key) {
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
                if (keyDispatcherState != null) {
                    if ((key.getAction() == KeyEvent.ACTION_DOWN) && (key.getRepeatCount() == 0)) {
                        keyDispatcherState = getKeyDispatcherState();
                        if (keyDispatcherState != null)
                            keyDispatcherState.startTracking(key, this);
                        return true;
                    }

                    if ((key.getAction() == KeyEvent.ACTION_UP)
                            && (keyDispatcherState != null)
                            && (keyDispatcherState.isTracking(key))
                            && (!key.isCanceled())) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(key);
            }
            return super.dispatchKeyEvent(key);
        }
    }
    
	private class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Any Throwable is caught, for example when no activity can handle the VIEW intent.
			try {
				if (view.getId() == R.id.newssdk_settingdialog_button_link1) {
					ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip label is null; only the URL text is placed on the clipboard.
					ClipData clip = ClipData.newPlainText(null, mUrl);
					copy.setPrimaryClip(clip);
					Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
					
				} else if (view.getId() == R.id.newssdk_settingdialog_button_browser1) {
					Intent browseIntent = new Intent();
					browseIntent.setAction("android.intent.action.VIEW");
					browseIntent.setData(Uri.parse(mUrl));
					// NEW_TASK lets startActivity succeed even when mContext is not an Activity.
					browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(browseIntent);
					
				} else if (view.getId() == R.id.newssdk_settingdialog_button_cancelshare1) {
					
				}
			} catch(Throwable t) {
                // failures are ignored; the popup is dismissed regardless
            } 
			dismiss();
		}
	}
	
}
