/*
 * Requests the video page's patch ad in the background. It gathers the channel, the URL-encoded
 * video URL, scene data and news extras from the page. It then calls ApullRequestManager with a
 * NewsVideoPagePatchAdListener, which stores the result on the page and notifies its handler.
 */
package com.qihoo360.newssdk.page;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.control.policy.PolicyConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

class NewsVideoPagePatchAdTask extends AsyncTask<String, Integer, List<TemplateBase>> {
    final NewsVideoPage mPage;

    /**
     * Builds and sends the patch-ad request. The ad list is delivered through the
     * NewsVideoPagePatchAdListener listener.
     */
    protected List<TemplateBase> doInBackground(String... strings) {
        // An empty channel is sent when the page has no template data or its channel is empty.
        String channel = "";
        if (!(this.mPage.mTemplateData == null || TextUtils.isEmpty(this.mPage.mTemplateData.channel))) {
            channel = this.mPage.mTemplateData.channel;
        }
        if (!(this.mPage.mTemplateData == null || TextUtils.isEmpty(this.mPage.mTemplateData.videoUrl))) {
            try {
                // The encoded URL is written to the page's shared newsurl, which the extras below
                // read; if encoding throws, the previous newsurl is kept.
                this.mPage.newsurl = URLEncoder.encode(this.mPage.mTemplateData.videoUrl, "utf8");
            } catch (Exception e) {
            }
        }
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = NewsSDK.getVideoInfoPageScene();
        sceneCommData.subscene = NewsSDK.getVideoInfoPageSubscenePatchAd();
        // Without a page scene, only scene and subscene are set, and the refer, root and stype
        // fields keep their defaults.
        if (this.mPage.sceneCommData != null) {
            sceneCommData.referScene = this.mPage.sceneCommData.referScene;
            sceneCommData.referSubscene = this.mPage.sceneCommData.referSubscene;
            sceneCommData.rootScene = this.mPage.sceneCommData.rootScene;
            sceneCommData.rootSubscene = this.mPage.sceneCommData.rootSubscene;
            sceneCommData.stype = this.mPage.sceneCommData.stype;
        }
        // The request extra nests the tag, the news URL and the media name under the key
        // extra_info.
        JSONObject extra = new JSONObject();
        JSONObject extapp_extra = new JSONObject();
        JsonHelper.putStringJo(extapp_extra, "portal_news_tag", this.mPage.tag);
        JsonHelper.putStringJo(extapp_extra, "portal_news_url", this.mPage.newsurl);
        JsonHelper.putStringJo(extapp_extra, "portal_news_zmt_name", this.mPage.zmtname);
        JsonHelper.putJsonObjectJo(extra, "extra_info", extapp_extra);
        ApullRequestManager.requestApull(this.mPage, SceneCommData.createApullSceneData(sceneCommData), 0, channel, 0, PolicyConst.SOURCETYPE.SSP.getTypeCode(), new NewsVideoPagePatchAdListener(this), extra);
        // Returns whatever resultTemplates holds at this moment, which is listener data only if
        // the listener has already run; onPostExecute does nothing with it.
        return this.mPage.resultTemplates;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(List<TemplateBase> list) {
        super.onPostExecute(list);
    }

    NewsVideoPagePatchAdTask(NewsVideoPage page) {
        this.mPage = page;
    }
}
