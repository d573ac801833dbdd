/*
 * Reuses the network-error icon layout and its whole-view click, and swaps only the tip text.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评论列表为空时的提示，点击可发表第一条评论。
 */
public class EmptyCommentView extends NetErrorView {

    public EmptyCommentView(Context context) {
        super(context);
    }

    public EmptyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence getTipText() {
        return "暂无评论，快来抢沙发吧";
    }
}
