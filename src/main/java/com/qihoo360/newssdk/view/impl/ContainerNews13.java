/*
 * Declares no behaviour of its own. Its three constructors pass their arguments unchanged to
 * ContainerNews11, so layout, binding, clicks and lifecycle all come from that class; only the
 * concrete type differs.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 带标题的新闻列表卡片（模版类型 13）：与 {@link ContainerNews11} 相同，子卡片的 native_parent_type 为 1213。
 */
public class ContainerNews13 extends ContainerNews11 {

    public ContainerNews13(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews13(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews13(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
