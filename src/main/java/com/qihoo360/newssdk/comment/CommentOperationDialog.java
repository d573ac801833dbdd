/*
 * Shows a dialog with a copy action for one comment. The caller passes the comment through
 * setOperationData; tapping copy puts its message on the clipboard and closes the dialog, and
 * tapping outside cancels it.
 */
package com.qihoo360.newssdk.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;

/**
 * 操作弹框
 */

public class CommentOperationDialog extends Dialog implements View.OnClickListener {
    private InfoCommentData mCommentData;

    public CommentOperationDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public CommentOperationDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView so that findViewById can find the copy button.
        setContentView(R.layout.newssdk_dialog_comment_operation);
        initView();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        findViewById(R.id.operation_copy).setOnClickListener(this);
    }

    public void setOperationData(InfoCommentData commentData) {
        mCommentData = commentData;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_copy) {
            doCopy();
            dismiss();
        }
    }

    /**
     * Copies nothing if no comment was set; the text replaces the clipboard's current contents.
     */
    private void doCopy() {
        if (mCommentData == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(mCommentData.message);
    }

}
