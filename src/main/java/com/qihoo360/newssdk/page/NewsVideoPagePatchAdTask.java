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
    final /* synthetic */ NewsVideoPage this$0;

    /**
     * Builds and sends the patch-ad request. The ad list is delivered through the
     * NewsVideoPagePatchAdListener listener.
     */
    protected List<TemplateBase> doInBackground(String... strings) {
        // The channel stays empty when there is no template or the template has no channel.
        String channel = "";
        if (!(this.this$0.mTemplateData == null || TextUtils.isEmpty(this.this$0.mTemplateData.channel))) {
            channel = this.this$0.mTemplateData.channel;
        }
        if (!(this.this$0.mTemplateData == null || TextUtils.isEmpty(this.this$0.mTemplateData.videoUrl))) {
            try {
                // newsurl keeps its previous value when the template has no video URL or encoding
                // throws.
                this.this$0.newsurl = URLEncoder.encode(this.this$0.mTemplateData.videoUrl, "utf8");
            } catch (Exception e) {
            }
        }
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = NewsSDK.getVideoInfoPageScene();
        sceneCommData.subscene = NewsSDK.getVideoInfoPageSubscenePatchAd();
        // Scene and subscene are always the video page's patch-ad values. Refer, root and stype
        // are copied only when the page has scene data.
        if (this.this$0.sceneCommData != null) {
            sceneCommData.referScene = this.this$0.sceneCommData.referScene;
            sceneCommData.referSubscene = this.this$0.sceneCommData.referSubscene;
            sceneCommData.rootScene = this.this$0.sceneCommData.rootScene;
            sceneCommData.rootSubscene = this.this$0.sceneCommData.rootSubscene;
            sceneCommData.stype = this.this$0.sceneCommData.stype;
        }
        // Tag, encoded URL and media account name are sent nested under extra_info.
        JSONObject extra = new JSONObject();
        JSONObject extapp_extra = new JSONObject();
        JsonHelper.putStringJo(extapp_extra, "portal_news_tag", this.this$0.tag);
        JsonHelper.putStringJo(extapp_extra, "portal_news_url", this.this$0.newsurl);
        JsonHelper.putStringJo(extapp_extra, "portal_news_zmt_name", this.this$0.zmtname);
        JsonHelper.putJsonObjectJo(extra, "extra_info", extapp_extra);
        ApullRequestManager.requestApull(this.this$0, SceneCommData.createApullSceneData(sceneCommData), 0, channel, 0, PolicyConst.SOURCETYPE.SSP.getTypeCode(), new NewsVideoPagePatchAdListener(this), extra);
        return this.this$0.resultTemplates;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(List<TemplateBase> list) {
        super.onPostExecute(list);
    }

    NewsVideoPagePatchAdTask(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
