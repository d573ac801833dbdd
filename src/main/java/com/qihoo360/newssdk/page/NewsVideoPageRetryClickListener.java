/*
 * Handles the retry button. When the network is connected, it reloads the video URL and template
 * saved by the last failed info load and re-enables pull loading. Otherwise it only toasts a
 * network error.
 */
package com.qihoo360.newssdk.page;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.NetUtil;

class NewsVideoPageRetryClickListener implements View.OnClickListener {
    final NewsVideoPage mPage;

    public void onClick(View v) {
        if (NetUtil.isConnected(this.mPage)) {
            this.mPage.loadVideoInfo(this.mPage.retryData, this.mPage.retryTempLate);
            this.mPage.mListView.setPullLoadEnable(true);
            return;
        }
        Toast.makeText(this.mPage, R.string.video_error_net, Toast.LENGTH_SHORT).show();
    }

    NewsVideoPageRetryClickListener(NewsVideoPage page) {
        this.mPage = page;
    }
}
