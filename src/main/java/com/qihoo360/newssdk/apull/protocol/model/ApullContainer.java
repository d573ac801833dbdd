/*
 * Holds the templates parsed from one apull request and hands them out as a list.
 */
package com.qihoo360.newssdk.apull.protocol.model;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次 apull 请求解析出的全部模板。
 */
public class ApullContainer implements ApullDataInterface {
    private final List<ApullTemplateBase> mTemplates;

    public ApullContainer(List<ApullTemplateBase> templates) {
        // A null argument becomes an empty list, so getApullTemplates never returns null. A
        // non-null list is kept as the same instance, so later changes by the caller show through.
        mTemplates = templates == null ? new ArrayList<ApullTemplateBase>() : templates;
    }

    public List<ApullTemplateBase> getApullTemplates() {
        return mTemplates;
    }
}
