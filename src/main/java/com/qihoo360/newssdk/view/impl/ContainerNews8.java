/*
 * Three constructors that hand their arguments directly to ContainerNews21 make up the whole
 * class; views, binding, playback handling and lifecycle are inherited unchanged.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 视频卡片（模版类型 8）：与 {@link ContainerNews21} 相同，列表内播放或进入视频详情页。
 */
public class ContainerNews8 extends ContainerNews21 {

    public ContainerNews8(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
