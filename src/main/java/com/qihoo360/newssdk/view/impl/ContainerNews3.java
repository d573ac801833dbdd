/*
 * Differs from ContainerNews1 only in the layout it inflates. Because findViews then finds all
 * three image views, the image branches that ContainerNews1 guards with mImageA != null run for
 * this card.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 三图新闻卡片（模版类型 3）：标题下三张图片，其余与 {@link ContainerNews1} 相同；
 * 点哪张图片就报哪张图片的点击位置（image1/image2/image3）。
 */
public class ContainerNews3 extends ContainerNews1 {

    public ContainerNews3(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        // The inflate must come first: findViews looks the ids up in whatever this call adds.
        inflate(getContext(), R.layout.newssdk_container_news_3, this);
        findViews();
    }
}
