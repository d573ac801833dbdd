/*
 * Click listener bound to one related-video template; a click asks the page to play that video
 * through playReleateVideo.
 */
package com.qihoo360.newssdk.page;

import android.view.View;

import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;

class NewsVideoPagePlayRelateClickListener implements View.OnClickListener {
    final NewsVideoPage mPage;
    final TemplateRelateVideo mRelateData;

    NewsVideoPagePlayRelateClickListener(NewsVideoPage page, TemplateRelateVideo relateData) {
        this.mPage = page;
        this.mRelateData = relateData;
    }

    public void onClick(View v) {
        this.mPage.playReleateVideo(this.mRelateData);
    }
}
