/*
 * Delivers related-video results from the policy layer to the page's handler as message 241, with
 * the template list in obj, so the page handles them on the handler's thread.
 */
package com.qihoo360.newssdk.page;

import android.os.Message;

import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.List;

class NewsVideoPageRelateVideoListener implements PolicyApply.PolicyListener {
    final NewsVideoPage mPage;

    public void onResponse(List<TemplateBase> dataList) {
        Message msg = this.mPage.mWeakHandler.obtainMessage(241);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    NewsVideoPageRelateVideoListener(NewsVideoPage page) {
        this.mPage = page;
    }
}
