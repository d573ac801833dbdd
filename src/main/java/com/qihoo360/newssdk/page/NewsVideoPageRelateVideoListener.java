package com.qihoo360.newssdk.page;

import android.os.Message;

import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.List;

class NewsVideoPageRelateVideoListener implements PolicyApply.PolicyListener {
    final /* synthetic */ NewsVideoPage this$0;

    /**
     * Posts the policy result to the page handler as message 241, so the list is handled on that
     * handler's thread.
     */
    public void onResponse(List<TemplateBase> dataList) {
        Message msg = this.this$0.mWeakHandler.obtainMessage(241);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    NewsVideoPageRelateVideoListener(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
