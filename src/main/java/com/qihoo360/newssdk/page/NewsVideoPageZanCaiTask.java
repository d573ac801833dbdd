/*
 * Sends a zan or cai action in the background through VideoRelateHelper.doZanCai with the stored
 * URL and type. The result reaches onPostExecute, which does nothing with it, so the page's counts
 * are not updated here.
 */
package com.qihoo360.newssdk.page;

import android.os.AsyncTask;

import com.qihoo360.newssdk.video.model.ZanCaiReturn;
import com.qihoo360.newssdk.video.net.VideoRelateHelper;

class NewsVideoPageZanCaiTask extends AsyncTask<String, Integer, ZanCaiReturn> {
    final String mDoUrl;
    final int mDoType;
    final NewsVideoPage mPage;

    NewsVideoPageZanCaiTask(NewsVideoPage page, String doUrl, int doType) {
        this.mPage = page;
        this.mDoUrl = doUrl;
        this.mDoType = doType;
    }

    protected ZanCaiReturn doInBackground(String... params) {
        return VideoRelateHelper.doZanCai(this.mDoUrl, this.mDoType);
    }

    protected void onPostExecute(ZanCaiReturn result) {
        super.onPostExecute(result);
    }
}
