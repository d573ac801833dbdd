package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.StringUtils;

/**
 * 大图新闻卡片（模版类型 17）：与 {@link ContainerNews25} 相同，大图用类型 17 自己的加载选项
 * （{@link ImageDownloaderConfig#getNewsDefaultLargeIconOptions}）。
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

    @Override
    public void updateView(TemplateBase template) {
        super.updateView(template);
        onImageEnableChange(true);
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        try {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
                ImageLoaderWrapper.getInstance().displayImage(StringUtils.dividerString(mNewsTemplate.i, "|").get(0), mLargeImage,
                        ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type), mNewsTemplate.scene, mNewsTemplate.subscene);
            }
        } catch (Throwable e) {
        }
    }
}
