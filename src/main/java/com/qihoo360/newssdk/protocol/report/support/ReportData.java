/*
 * Copies the scene chain, the source fields and the target address of a TemplateNews into a plain
 * holder that report calls can carry.
 */
package com.qihoo360.newssdk.protocol.report.support;

import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

/**
 * 分享等操作上报所带的来源：场景、来源场景、根场景，被操作的地址和新闻来源。
 */
public class ReportData {
    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;
    public int rootScene;
    public int rootSubscene;
    public String stype;
    public String source;
    public String handleUrl;

    public static ReportData createFromTem(TemplateNews t) {
        ReportData d = new ReportData();
        // A null template yields an empty holder, with every scene 0 and every string null, rather
        // than null, so callers need no null check.
        if (t == null) {
            return d;
        }
        d.scene = t.scene;
        d.subscene = t.subscene;
        d.referScene = t.referScene;
        d.referSubscene = t.referSubscene;
        d.rootScene = t.rootScene;
        d.rootSubscene = t.rootSubscene;
        d.stype = t.stype;
        d.source = t.source;
        d.handleUrl = t.u;
        return d;
    }
}
