/*
 * Builds a comment entry dialog in code, anchored to the bottom of the window: a weighted
 * EditText, a hidden ProgressBar and a send TextView in one horizontal row. The send button is
 * enabled only while the trimmed input is non-empty and the progress bar is hidden; the text
 * watcher, showProgress and hideProgress each reapply that rule. The intended order is that
 * onSendClick's handler calls showProgress, then calls hideProgress on failure or onSendDone on
 * success, which clears the text and dismisses the dialog.
 */
package com.qihoo360.newssdk.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 评论输入框：贴在窗口底部，一个输入框和“发送”按钮，弹出时拉起软键盘。
 * 点发送把输入的文字交给监听者；发送中显示进度并禁止再次发送，发送成功后（onSendDone）清空并关闭。
 * setStyle(true) 为夜间配色。
 */
public class CommentInputDialog extends Dialog implements View.OnClickListener {

    public interface OnCommentSendListener {
        void onSendClick(String content);
    }

    private final LinearLayout mRoot;
    private final EditText mInput;
    private final TextView mSend;
    private final ProgressBar mProgress;
    private OnCommentSendListener mListener;

    public CommentInputDialog(Activity activity) {
        super(activity, R.style.common_dialog);
        Context context = getContext();
        int padding = DensityUtil.dip2px(context, 10);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.setPadding(padding, padding, padding, padding);

        mInput = new EditText(context);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mInput.setMaxLines(4);
        mInput.setPadding(padding, padding / 2, padding, padding / 2);
        mInput.setHint("写评论...");
        // Width 0 with weight 1 lets the input take all the space left over by the progress bar
        // and the send button.
        mRoot.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        mProgress = new ProgressBar(context);
        int progressSize = DensityUtil.dip2px(context, 24);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(progressSize, progressSize);
        plp.leftMargin = padding;
        // GONE rather than INVISIBLE, so the send button sits right next to the input until
        // showProgress is called.
        mProgress.setVisibility(View.GONE);
        mRoot.addView(mProgress, plp);

        mSend = new TextView(context);
        mSend.setText("发送");
        mSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSend.setPadding(padding, padding / 2, padding / 2, padding / 2);
        mSend.setOnClickListener(this);
        mRoot.addView(mSend, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checking the progress visibility stops typing during a send from re-enabling the
                // button.
                mSend.setEnabled(s.toString().trim().length() > 0 && mProgress.getVisibility() != View.VISIBLE);
            }
        });
        // Starts disabled because the watcher only runs on a change, and the input starts out
        // empty.
        mSend.setEnabled(false);

        setContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Keeps the keyboard shown when the dialog appears, and resizes the window so the
            // input row stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Day colours are the default; callers switch to night by calling setStyle(true) after
        // construction.
        setStyle(false);
    }

    public void setOnCommentListener(OnCommentSendListener listener) {
        mListener = listener;
    }

    public void setInputHint(String hint) {
        mInput.setHint(hint);
    }

    /** 夜间模式用深色底、浅色字 */
    public void setStyle(boolean night) {
        mRoot.setBackgroundColor(night ? 0xff1f1f1f : 0xfff5f5f5);
        // A new background drawable is built on each call, so the style can be switched any number
        // of times.
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setCornerRadius(DensityUtil.dip2px(getContext(), 4));
        inputBg.setColor(night ? 0xff2c2c2c : Color.WHITE);
        // The stroke width of 1 is in raw pixels, unlike the corner radius, which is converted
        // from dp.
        inputBg.setStroke(1, night ? 0xff3a3a3a : 0xffdddddd);
        mInput.setBackgroundDrawable(inputBg);
        mInput.setTextColor(night ? 0xffaaaaaa : 0xff333333);
        mInput.setHintTextColor(night ? 0xff666666 : 0xff999999);
        mSend.setTextColor(night ? 0xff7a9cc4 : 0xff2aa5f6);
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mSend.setEnabled(false);
    }

    /**
     * Re-enables send from the current text; for example, input of only spaces trims to empty and
     * leaves send disabled.
     */
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mSend.setEnabled(mInput.getText().toString().trim().length() > 0);
    }

    /** 发送成功：清空输入并关闭 */
    public void onSendDone() {
        // Clearing the text fires the watcher, which disables send, so the dialog starts disabled
        // when it is shown again.
        mProgress.setVisibility(View.GONE);
        mInput.setText("");
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show so that the keyboard, set above to always show,
        // opens for the input.
        mInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == mSend && mListener != null) {
            // Passes the trimmed text; the dialog does not show progress on its own, so the
            // listener decides when to call showProgress.
            mListener.onSendClick(mInput.getText().toString().trim());
        }
    }
}
