/*
 * Forwards the template list from an Apull request to the activity's handler as a message with
 * what set to 241. The activity then handles the result through that handler.
 */
package com.qihoo360.newssdk.apull.page;

import android.os.Message;

import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;

import java.util.List;

class AppDetailResponseListener implements ApullRequestManager.Listener{

    private final AppDetailActivity activity;

    AppDetailResponseListener(AppDetailActivity activity){
        this.activity= activity;
    }
    @Override
    public void onResponse(ApullRequestBase request, List<ApullTemplateBase> objs,
                           int httpResultCode) {
        // The request and the HTTP result code are dropped; only the list is sent, including when
        // it is null.
        Message message = activity.mHandler.obtainMessage();
        message.what = 241;
        message.obj = objs;
        activity.mHandler.sendMessage(message);
    }
}
