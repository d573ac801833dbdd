/*
 * Loads one video's details in the background and drives the page UI stage by stage through
 * publishProgress. doInBackground stores the fetched info as the page's shared mVideoInfo, then
 * resolves the play link, the zan/cai counts and the follow state, publishing a stage after each.
 * onProgressUpdate applies each stage on the main thread. onPostExecute judges only the first
 * fetch, saving the URL and template for a retry when it fails.
 */
package com.qihoo360.newssdk.page;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.exporter.KuaiSExportView;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.VideoRelateHelper;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsVideoPageVideoInfoTask extends AsyncTask<String, Integer, VideoInfoData> {
    final TemplateBase mTemplate;
    final String mVideoUrl;
    final NewsVideoPage mPage;

    // progress stages: 1 info loaded, 2 play link resolved, -1 play link error, 3 zan/cai loaded, 4 attention loaded
    protected VideoInfoData doInBackground(String... params) {
        VideoInfoData resData = null;
        String playResult;
        JSONObject jsonPlay;
        try {
            resData = VideoRelateHelper.loadVideoInfo(this.mVideoUrl);
            // A null result or a nonzero errno skips every stage, so nothing is published and
            // onPostExecute shows the error view.
            if (resData != null && resData.errno == 0) {
                // This is set before stage 1 is published because onProgressUpdate reads the page
                // field, not the task's local data.
                this.mPage.mVideoInfo = resData;
                publishProgress(new Integer[]{Integer.valueOf(1)});
                try {
                    // Pipe characters are percent-encoded before the GET, e.g. a|b becomes a%7Cb.
                    playResult = HttpUtil.getContentByGet(resData.playLink.replace("|", "%7C"), false);
                    jsonPlay = new JSONObject(playResult);
                    if (jsonPlay.optInt("errno") == 0) {
                        String p = jsonPlay.optJSONObject("data").optString("url");
                        // A missing url or the literal string null leaves playUri unset, so stage
                        // 2 hides loading and toasts a parse error instead of playing.
                        if (!(TextUtils.isEmpty(p) || "null".equals(p))) {
                            this.mPage.mVideoInfo.playUri = Uri.parse(p);
                        }
                        publishProgress(new Integer[]{Integer.valueOf(2)});
                    } else {
                        this.mPage.mVideoInfo.errmsg = jsonPlay.optString("errmsg");
                        publishProgress(new Integer[]{Integer.valueOf(-1)});
                    }
                } catch (Exception e) {
                    Log.e("NewsVideoPage", "" + e);
                    publishProgress(new Integer[]{Integer.valueOf(-1)});
                }
                try {
                    // Counts start at zero, so a missing zc_get URL or a failed fetch shows 0;
                    // stage 3 is published either way.
                    this.mPage.mVideoInfo.ext.zan = 0;
                    this.mPage.mVideoInfo.ext.cai = 0;
                    if (!TextUtils.isEmpty(resData.ext.zc_get)) {
                        JSONArray arrays = new JSONObject(HttpUtil.getContentByGet(resData.ext.zc_get, false)).optJSONArray("data");
                        JSONObject jsonzan = arrays.optJSONObject(0);
                        this.mPage.mVideoInfo.ext.zan = jsonzan.optInt("zan");
                        this.mPage.mVideoInfo.ext.cai = jsonzan.optInt("cai");
                    }
                    publishProgress(new Integer[]{Integer.valueOf(3)});
                } catch (Exception e2) {
                    Log.e("NewsVideoPage", "" + e2);
                    publishProgress(new Integer[]{Integer.valueOf(3)});
                }
                // Without a media account or its att_get URL, the follow state is left as loaded,
                // yet stage 4 is still published.
                if (!(this.mPage.mVideoInfo.zmt == null || this.mPage.mVideoInfo.zmt.att_get == null)) {
                    this.mPage.mVideoInfo.zmt.isAttentioned = CommentsHelper.getAttention(this.mPage, this.mPage.mVideoInfo.zmt.att_get);
                    // The fetched state also updates the attention record kept by CommentsHelper:
                    // it is saved when followed and removed otherwise.
                    if (this.mPage.mVideoInfo.zmt.isAttentioned) {
                        CommentsHelper.saveAttention(this.mPage.mVideoInfo.zmt.id);
                    } else {
                        CommentsHelper.removeAttention(this.mPage.mVideoInfo.zmt.id);
                    }
                }
                publishProgress(new Integer[]{Integer.valueOf(4)});
            }
        } catch (Exception e3) {
        }
        // Null if loadVideoInfo threw, which onPostExecute treats as a failure, just like a
        // nonzero errno.
        return resData;
    }

    protected void onProgressUpdate(Integer... values) {
        try {
            int val = values[0].intValue();
            if (val == 1) {
                this.mPage.refreshInfoHeader(this.mPage.mVideoInfo);
            } else if (val == 2) {
                this.mPage.pageNum_Comment = 1;
                if (this.mPage.mCommentBar != null) {
                    // Appends favorite flags to the share URL, e.g. s?id=5 becomes
                    // s?id=5&notad=1&favorite=1.
                    String favoriteUrl = this.mPage.mVideoInfo.ext.shareUrl + "&notad=1&favorite=1";
                    this.mPage.mCommentBar.startInitData(this.mPage.mVideoInfo.wapurl, this.mPage.mVideoInfo.rptid, new LikeData(this.mPage.mVideoInfo.title, favoriteUrl));
                }
                this.mPage.mAdapter.setPageRawUrl(this.mPage.mVideoInfo.wapurl, this.mPage.mVideoInfo.rptid);
                if (this.mPage.mVideoInfo.playUri != null) {
                    ScreenVideoPlayer.VideoPlayData playData = new ScreenVideoPlayer.VideoPlayData();
                    playData.wapUrl = this.mPage.mVideoInfo.wapurl;
                    playData.uri = this.mPage.mVideoInfo.playUri;
                    // The duration is multiplied by 1000 before TimeUtils.transforSecond, e.g. 90
                    // becomes 90000.
                    playData.duration = TimeUtils.transforSecond(this.mPage.mVideoInfo.duration * 1000);
                    // A saved start position is used once and then zeroed, so the next load sets
                    // no start position.
                    if (this.mPage.startPosition > 0) {
                        playData.startPosition = this.mPage.startPosition;
                        this.mPage.startPosition = 0;
                    }
                    playData.title = this.mPage.mVideoInfo.title;
                    playData.template = this.mPage.mTemplateData;
                    this.mPage.mVideoPlayer.setVideoPlayData(playData);
                    this.mPage.mTemplateData.u = this.mPage.mVideoInfo.wapurl;
                    this.mPage.mVideoPlayer.playWithNetCheck();
                    // When duration is above 5, message 243 is queued 4000 ms later;
                    // NewsVideoPagePatchAdListener sends the same message when the patch-ad
                    // request fails.
                    if (this.mPage.mVideoInfo.duration > 5) {
                        this.mPage.mWeakHandler.sendEmptyMessageDelayed(243, 4000);
                    }
                } else {
                    this.mPage.mVideoPlayer.hideLoading();
                    Toast.makeText(this.mPage, this.mPage.getResources().getString(R.string.video_error_parse), Toast.LENGTH_SHORT).show();
                }
                this.mPage.resetStatus();
                this.mPage.loadRelateVideo(this.mPage.mVideoInfo);
                // The export view is looked up and given a video URL only on the first stage 2 for
                // this page; later loads keep the first URL.
                if (this.mPage.kuaiSExportView == null) {
                    this.mPage.kuaiSExportView = (KuaiSExportView) this.mPage.findViewById(R.id.vinfo_export_view);
                    this.mPage.kuaiSExportView.setVideoUrl(this.mVideoUrl);
                    this.mPage.kuaiSExportView.checkShow();
                }
            } else if (val == 3) {
                this.mPage.mZanV.setText("" + this.mPage.mVideoInfo.ext.zan);
                this.mPage.mCaiV.setText("" + this.mPage.mVideoInfo.ext.cai);
                this.mPage.mZanV.setSelected(false);
                this.mPage.mCaiV.setSelected(false);
                // A saved status of 1 selects zan and 2 selects cai; any other value leaves both
                // unselected after the reset above.
                int status = NewsStatusPersistence.getZanCaiStatus(this.mPage.mVideoInfo.wapurl);
                if (status == 1) {
                    this.mPage.mZanV.setSelected(true);
                } else if (status == 2) {
                    this.mPage.mCaiV.setSelected(true);
                }
            } else if (val == 4) {
                // Uses the follow state set in doInBackground, or whatever loadVideoInfo put there
                // when no att_get URL was present.
                this.mPage.setAttentonStatus(this.mPage.mVideoInfo.zmt.isAttentioned);
            } else if (val == -1) {
                this.mPage.pageNum_Comment = 1;
                if (this.mPage.mCommentBar != null) {
                    String favoriteUrl = this.mPage.mVideoInfo.ext.shareUrl + "&notad=1&favorite=1";
                    Logger.d("NewsVideoPage", "favoriteUrl:" + favoriteUrl);
                    this.mPage.mCommentBar.startInitData(this.mPage.mVideoInfo.wapurl, this.mPage.mVideoInfo.rptid, new LikeData(this.mPage.mVideoInfo.title, favoriteUrl));
                }
                this.mPage.mAdapter.setPageRawUrl(this.mPage.mVideoInfo.wapurl, this.mPage.mVideoInfo.rptid);
                String msg = this.mPage.mVideoInfo.errmsg;
                if (TextUtils.isEmpty(msg)) {
                    msg = this.mPage.getResources().getString(R.string.video_error_parse);
                }
                Toast.makeText(this.mPage, msg, Toast.LENGTH_SHORT).show();
                this.mPage.resetStatus();
                if (this.mPage.mVideoPlayer != null) {
                    this.mPage.mVideoPlayer.reset();
                    this.mPage.mVideoPlayer.hideLoading();
                }
                this.mPage.loadRelateVideo(this.mPage.mVideoInfo);
            }
        } catch (Exception e) {
            // Exceptions from any stage are logged and swallowed, so a failed stage does not block
            // later ones.
            Log.e("NewsVideoPage", "" + e);
        }
        super.onProgressUpdate(values);
    }

    protected void onPreExecute() {
        // Puts the player into its loading state and clears the network error view (state 0)
        // before any request is sent.
        this.mPage.mVideoPlayer.setLoadingStatus();
        this.mPage.setShowNetError(0);
        super.onPreExecute();
    }

    protected void onPostExecute(VideoInfoData result) {
        try {
            // Failure here concerns only the info fetch; a play-link error still counts as
            // success, because stage -1 has already handled it.
            if (result == null || result.errno != 0) {
                // These are the values NewsVideoPageRetryClickListener passes back to
                // loadVideoInfo; pull loading stays disabled until that retry re-enables it.
                this.mPage.retryData = this.mVideoUrl;
                this.mPage.retryTempLate = this.mTemplate;
                this.mPage.setShowNetError(1);
                this.mPage.mListView.setPullLoadEnable(false);
                if (this.mPage.mVideoPlayer != null) {
                    this.mPage.mVideoPlayer.hideLoading();
                }
                Toast.makeText(this.mPage, this.mPage.getResources().getString(R.string.video_error_parse), Toast.LENGTH_SHORT).show();
            } else {
                this.mPage.setShowNetError(0);
            }
        } catch (Exception e) {
        }
        super.onPostExecute(result);
    }

    NewsVideoPageVideoInfoTask(NewsVideoPage page, String videoUrl, TemplateBase template) {
        this.mPage = page;
        this.mVideoUrl = videoUrl;
        this.mTemplate = template;
    }
}
