/*
 * Adds nothing beyond three pass-through constructors. Every view, binding and lifecycle method is
 * inherited unchanged from ContainerNews25, so only the concrete class is distinct.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 大图新闻卡片（模版类型 17）：与 {@link ContainerNews25} 相同。
 */
public class ContainerNews17 extends ContainerNews25 {

    public ContainerNews17(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews17(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews17(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
