package com.qihoo360.newssdk.page;

import android.os.Message;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;

import java.util.List;

class NewsVideoPagePatchAdListener extends ApullRequestListener {
    final /* synthetic */ NewsVideoPagePatchAdTask this$1;

    public void onApullResponse(ApullRequestBase req, List<TemplateBase> dataList, int httpcode) {
        // The timeout path runs at most once, and never after playback has completed. Once
        // hasTimeOutRequest is set, later responses are applied whatever their code.
        if (!(this.this$1.this$0.hasTimeOutRequest || this.this$1.this$0.mVideoPlayer.isCompleteed())) {
            if (httpcode != NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                // failed ad request is reported once as a timeout
                this.this$1.this$0.mWeakHandler.sendEmptyMessage(243);
                this.this$1.this$0.hasTimeOutRequest = true;
                return;
            }
        }
        // Also stored on the page, because the enclosing task's doInBackground returns this field.
        this.this$1.this$0.resultTemplates = dataList;
        this.this$1.this$0.mVideoPlayer.setApullAdData(this.this$1.this$0.resultTemplates);
        Message msg = this.this$1.this$0.mWeakHandler.obtainMessage(244);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    NewsVideoPagePatchAdListener(NewsVideoPagePatchAdTask this$1) {
        this.this$1 = this$1;
    }
}
