/*
 * Follows or unfollows the page's media account off the main thread. onPreExecute shows the
 * loading view. doInBackground sends the request, then updates the shared mVideoInfo.zmt flag and
 * the NewsPortalMediaNoView list. onPostExecute hides the loading view, sets the button state and
 * toasts the server's message.
 */
package com.qihoo360.newssdk.page;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;

class NewsVideoPageAttentionTask extends AsyncTask<String, Integer, AttentionReturn> {
    final boolean mAttOrCancel;
    final NewsVideoPage mPage;

    protected AttentionReturn doInBackground(String... params) {
        AttentionReturn ar = null;
        try {
            // 1 follows the media account, 2 cancels the follow
            ar = CommentsHelper.setAttention(this.mPage, this.mPage.mVideoInfo.zmt.att_add, this.mPage.mVideoInfo.zmt.id, this.mAttOrCancel ? 1 : 2);
            // A returned data of 1 means the account is now followed, whether this call followed
            // or cancelled; any other value counts as not followed.
            boolean attentioned = ar.data == 1;
            this.mPage.mVideoInfo.zmt.isAttentioned = attentioned;
            if (ar.data == 1) {
                NewsPortalMediaNoView.addMediaNo(this.mPage.mVideoInfo.zmt.id);
            } else {
                NewsPortalMediaNoView.removeMedia(this.mPage.mVideoInfo.zmt.id);
            }
        } catch (Exception e) {
        }
        // This is null when the request throws. onPostExecute then still hides the loading view,
        // but skips the status update and the toast once reading r fails.
        return ar;
    }

    protected void onPreExecute() {
        this.mPage.mZmLoading.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    protected void onPostExecute(AttentionReturn r) {
        try {
            this.mPage.mZmLoading.setVisibility(View.GONE);
            boolean attentioned = r.data == 1;
            this.mPage.setAttentonStatus(attentioned);
            Toast.makeText(this.mPage, r.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
        super.onPostExecute(r);
    }

    NewsVideoPageAttentionTask(NewsVideoPage page, boolean attOrCancel) {
        this.mPage = page;
        this.mAttOrCancel = attOrCancel;
    }
}
