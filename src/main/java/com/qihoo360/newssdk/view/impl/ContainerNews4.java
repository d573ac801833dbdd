/*
 * Only three constructors, each handing its arguments straight to ContainerNews25, which supplies
 * the layout, data binding, click handling and lifecycle methods without change.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 大图新闻卡片（模版类型 4）：与 {@link ContainerNews25} 相同，点击标题或图片进入新闻网页。
 */
public class ContainerNews4 extends ContainerNews25 {

    public ContainerNews4(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
