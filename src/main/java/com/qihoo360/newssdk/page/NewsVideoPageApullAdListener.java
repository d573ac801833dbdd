/*
 * Forwards an Apull ad response to the page's handler as message 242, with the template list in
 * obj. The request and the HTTP code are dropped, so a failed response reaches the handler the
 * same way as a success.
 */
package com.qihoo360.newssdk.page;

import android.os.Message;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.List;

class NewsVideoPageApullAdListener extends ApullRequestListener {
    final NewsVideoPage mPage;

    public void onApullResponse(ApullRequestBase req, List<TemplateBase> dataList, int httpcode) {
        Message msg = this.mPage.mWeakHandler.obtainMessage(242);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    NewsVideoPageApullAdListener(NewsVideoPage page) {
        this.mPage = page;
    }
}
