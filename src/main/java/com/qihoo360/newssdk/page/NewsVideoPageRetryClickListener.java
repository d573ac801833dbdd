package com.qihoo360.newssdk.page;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.NetUtil;

class NewsVideoPageRetryClickListener implements View.OnClickListener {
    final /* synthetic */ NewsVideoPage this$0;

    public void onClick(View v) {
        // Retries with the URL and template saved by the last failed info load. Without a
        // connection, only a toast is shown.
        if (NetUtil.isConnected(this.this$0)) {
            NewsVideoPage newsVideoPage = this.this$0;
            newsVideoPage.loadVideoInfo(newsVideoPage.retryData, this.this$0.retryTempLate);
            this.this$0.mListView.setPullLoadEnable(true);
            return;
        }
        Toast.makeText(this.this$0, R.string.video_error_net, 0).show();
    }

    NewsVideoPageRetryClickListener(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
