/*
 * Loading view for layouts that adds only constructors. Each one passes its arguments straight to
 * CommonLoadingAnim, which supplies all the drawing and behaviour.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表、网页等页面里的加载中视图（布局里直接使用），旋转图标加一行文字。
 */
public class LoadingView extends CommonLoadingAnim {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
