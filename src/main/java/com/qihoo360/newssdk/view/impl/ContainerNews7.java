/*
 * Contains only three constructors delegating to ContainerNews26, which provides all the layout,
 * data binding, click handling and lifecycle behaviour unchanged.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 图集卡片（模版类型 7）：与 {@link ContainerNews26} 相同，按 display.p2h5 进入图集页或网页。
 */
public class ContainerNews7 extends ContainerNews26 {

    public ContainerNews7(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
