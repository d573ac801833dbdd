package com.qihoo360.newssdk.apull.page.app.utils;

/**
 * 详情页的分页 Fragment 实现它，接收页面给的头部高度调整器（在 onCreateView 之前设置才生效）。
 */
public interface HeadResetterHolder {
    void setHeadResetter(HeadResetterProxy headResetter);

    HeadResetterProxy getHeadResetter();
}
