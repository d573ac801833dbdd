/*
 * Adapts an ApullContainerBase into the ContainerBase card hierarchy by adding it as the content
 * child of a vertical layout. updateView passes the inner template of a TemplateApullProxy down to
 * that child. It also keeps the proxy itself, which getTemplate then returns.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

public class ContainerApullProxy extends ContainerBase {

    private final ApullContainerBase mApullContainerBase;
    private TemplateApullProxy mTemplateApull;

    public ContainerApullProxy(Context context, TemplateApullProxy templateBase, ApullContainerBase apullContainer) {
        // ContainerBase's plain constructor is used, so no scene theme is computed here and no
        // theme or global-control registration is made for this card.
        super(context);
        mApullContainerBase = apullContainer;
        mTemplateApull = templateBase;
        setOrientation(LinearLayout.VERTICAL);
        // The apull view is added before updateView runs, so an area title inserted at index 0
        // ends up above it.
        addView(mApullContainerBase);
        initView(templateBase);
        updateView(templateBase, true);
    }

    @Override
    protected void updateView(TemplateBase newData) {
        if (mApullContainerBase != null) {
            ApullTemplateBase apullTemplateBase = getApullTemplate(newData);
            mApullContainerBase.updateView(apullTemplateBase);
        }
        // Anything that is not a proxy clears the stored template, so getTemplate then returns
        // null.
        if (newData != null && newData instanceof TemplateApullProxy) {
            mTemplateApull = (TemplateApullProxy) newData;
        } else {
            mTemplateApull = null;
        }
    }

    @Override
    public void initView(TemplateBase templateBase) {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    private ApullTemplateBase getApullTemplate(TemplateBase baseTemplate) {
        if (baseTemplate instanceof TemplateApullProxy) {
            return ((TemplateApullProxy) baseTemplate).getApullTemplate();
        }
        return null;
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateApull;
    }
}
