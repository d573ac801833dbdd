/*
 * Lists the four content fields of a Torch ad item; each constant holds its key string, which
 * getElementName returns.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

/**
 * Torch模版 - 广告内容字段
 */
public enum TorchElement {
    LOGO("logo"),               // 图标
    CONTENT_IMG("contentimg"),  // 大图
    TITLE("title"),             // 标题
    DESC("desc");               // 描述

    private String elementName;

    TorchElement(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }
}
