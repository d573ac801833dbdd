/*
 * Full-screen PopupWindow that dims the screen and centres a confirm/cancel dialog inflated from
 * newssdk_common_dialog. Both buttons dismiss first and then call their own listener. Dismissal,
 * however it is triggered, frees the localId in a static set shared by all instances, so
 * showAtLocation refuses a second dialog with the same id while one is up. The public
 * setOnDismissListener only stores the caller's listener, and the internal dismiss listener calls
 * it after the id is freed.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 全屏半透明遮罩上居中的确认/取消对话框（如播放视频前的非 wifi 提示）。
 * 同一个 localId 的对话框同时只显示一个，关闭后才能再显示。
 */
public class DialogPopupWindow extends PopupWindow {

    /**
     * Holds the localIds of dialogs currently shown in the process. A null localId is never added,
     * so such dialogs skip the check.
     */
    private static final Set<String> sShowingIds = new HashSet<String>();

    private final String mLocalId;
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mBtnOk;
    private final TextView mBtnCancel;
    private View.OnClickListener mCertainListener;
    private View.OnClickListener mCancelListener;
    private OnDismissListener mDismissListener;

    public DialogPopupWindow(Context context, String title, String content, String localId) {
        super(context);
        mLocalId = localId;

        FrameLayout container = new FrameLayout(context);
        // A semi-transparent black fill over the whole window forms the dim layer behind the
        // dialog.
        container.setBackgroundColor(Color.parseColor("#77000000"));
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.newssdk_common_dialog, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // 25dp side margins keep the wrap-content dialog off the screen edges.
        params.leftMargin = DensityUtil.dip2px(context, 25);
        params.rightMargin = DensityUtil.dip2px(context, 25);
        container.addView(root, params);

        setContentView(container);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input instead of the window beneath it.
        setFocusable(true);
        setBackgroundDrawable(null);

        mTitle = (TextView) root.findViewById(R.id.common_txt_title);
        mContent = (TextView) root.findViewById(R.id.common_txt_content);
        mBtnOk = (TextView) root.findViewById(R.id.common_btn_middle);
        mBtnCancel = (TextView) root.findViewById(R.id.common_btn_left);
        // An empty or null title hides the title view instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
        }
        mContent.setText(content);
        mBtnOk.setText(R.string.common_confirm);
        mBtnCancel.setText(R.string.common_cancel);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the id is already free, so the listener may
                // show a new dialog with the same id.
                dismiss();
                if (mCertainListener != null) {
                    mCertainListener.onClick(v);
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });
        // This is registered through super because this class overrides setOnDismissListener to
        // only store the caller's listener. That keeps a caller from replacing the id removal.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mLocalId != null) {
                    sShowingIds.remove(mLocalId);
                }
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public void setPopupBtnText(String ok, String cancel) {
        mBtnOk.setText(ok);
        mBtnCancel.setText(cancel);
    }

    public void setPopupTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
    }

    public void setPopupCertainClickL(View.OnClickListener listener) {
        mCertainListener = listener;
    }

    public void setPopupCancelClickL(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Showing an already visible popup again does nothing.
        if (isShowing()) {
            return;
        }
        // Set.add returns false when the id is already present. If a dialog with id "x" is up, a
        // new dialog with "x" returns here without showing.
        if (mLocalId != null && !sShowingIds.add(mLocalId)) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
