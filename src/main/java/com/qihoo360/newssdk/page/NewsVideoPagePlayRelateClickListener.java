package com.qihoo360.newssdk.page;

import android.view.View;

import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;

class NewsVideoPagePlayRelateClickListener implements View.OnClickListener {
    final /* synthetic */ NewsVideoPage this$0;
    final /* synthetic */ TemplateRelateVideo val$relateData;

    /**
     * Each row captures its own data, so a click plays that row's video.
     */
    NewsVideoPagePlayRelateClickListener(NewsVideoPage this$0, TemplateRelateVideo templateRelateVideo) {
        TemplateRelateVideo relateData = templateRelateVideo;
        this.this$0 = this$0;
        this.val$relateData = relateData;
    }

    public void onClick(View v) {
        this.this$0.playReleateVideo(this.val$relateData);
    }
}
