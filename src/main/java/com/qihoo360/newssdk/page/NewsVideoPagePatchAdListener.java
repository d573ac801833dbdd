/*
 * Receives the patch-ad response for NewsVideoPagePatchAdTask. It stores the templates on the
 * page, hands them to the player and posts message 244 with the list in obj.
 */
package com.qihoo360.newssdk.page;

import android.os.Message;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;

import java.util.List;

class NewsVideoPagePatchAdListener extends ApullRequestListener {
    final NewsVideoPagePatchAdTask mTask;

    public void onApullResponse(ApullRequestBase req, List<TemplateBase> dataList, int httpcode) {
        // The failure path runs only while no timeout has been reported and the video has not
        // completed. Otherwise even a non-success response falls through and is stored and
        // forwarded like a success.
        if (!(this.mTask.mPage.hasTimeOutRequest || this.mTask.mPage.mVideoPlayer.isCompleteed())) {
            if (httpcode != NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                // failed ad request is reported once as a timeout
                this.mTask.mPage.mWeakHandler.sendEmptyMessage(243);
                this.mTask.mPage.hasTimeOutRequest = true;
                return;
            }
        }
        this.mTask.mPage.resultTemplates = dataList;
        this.mTask.mPage.mVideoPlayer.setApullAdData(this.mTask.mPage.resultTemplates);
        Message msg = this.mTask.mPage.mWeakHandler.obtainMessage(244);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    NewsVideoPagePatchAdListener(NewsVideoPagePatchAdTask task) {
        this.mTask = task;
    }
}
