/*
 * Bridges native ad loading to an H5 page: a page-side listener asks for ads, the request result
 * is moved onto the main thread, and each returned template is turned into a JSON ad description
 * and pushed back to that listener. Listeners are kept in one map under the request id at load
 * time and again under each ad's download id when the response arrives. Later calls from the page
 * (click, page-view report) and download-status callbacks find the template or listener by
 * download id, so they only work after the response for that ad has been handled. A single shared
 * instance holds this state.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.Adm;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5NativeBridge implements H5ApullDownloadSync.DownloadSyncListener {

    private static final String TAG = "H5NativeBridge";
    /**
     * Eagerly created singleton, so the constructor, and with it the download-status registration,
     * runs once per class load.
     */
    private static H5NativeBridge mInstance = new H5NativeBridge();
    /**
     * Shared by request ids and download ids, holding listeners weakly so a page that is gone is
     * skipped instead of kept alive.
     */
    private HashMap<String, WeakReference<H5SyncListener>> mWebViews = new HashMap<String, WeakReference<H5SyncListener>>();
    private H5ApullDownloadSync mApullDownloadSync = null;

    private static final int MSG_RESPONSE = 1;
    /**
     * Bound to the main looper so that h5AdResponse, and therefore every apullOnAdResponse call,
     * runs on the main thread whatever thread delivered the request result.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_RESPONSE:
                    h5AdResponse(msg);
                    break;
            }
        }
    };

    private int scene;
    private int subScene;

    /**
     * Registers the download-sync object, which calls back h5UpdateApullText and
     * h5UpdateApullProgress through the DownloadSyncListener interface this class implements.
     */
    private H5NativeBridge(){
        mApullDownloadSync = new H5ApullDownloadSync(this);
        DownloadSatusManager.register(mApullDownloadSync);
    }

    public static H5NativeBridge getInstance(){
        return mInstance;
    }

    public void setScene(int mScene, int mSubScene){
        this.scene = mScene;
        this.subScene = mSubScene;
    }

    /**
     * Does nothing when sceneData is null. Otherwise it stores the listener under requestId,
     * builds a request JSON carrying requestId and the three portal_news values under extra_info,
     * and hands the result to the main-thread handler when it arrives.
     */
    public void loadApullAd(H5SyncListener webview, SceneCommData sceneData, String cid, String portal_news_tag, String portal_news_url, String portal_news_zmt_name, String requestId, JSONObject jsb){
        if(sceneData != null){
            final JSONObject requestJo = new JSONObject();
            try {
                mWebViews.put(requestId, new WeakReference<H5SyncListener>(webview));
                requestJo.putOpt("requestId", requestId);
            } catch (JSONException e) {
            }
            // This second weak reference travels inside the response wrapper and is what
            // h5AdResponse stores under each ad's download id.
            final WeakReference<H5SyncListener> weakWebview = new WeakReference<H5SyncListener>(webview);
            JSONObject extraJo = new JSONObject();
            JsonHelper.putStringJo(extraJo, "portal_news_tag", portal_news_tag);
            JsonHelper.putStringJo(extraJo, "portal_news_url", portal_news_url);
            JsonHelper.putStringJo(extraJo, "portal_news_zmt_name", portal_news_zmt_name);
            JsonHelper.putJsonObjectJo(requestJo, "extra_info", extraJo);
            // The same requestJo is sent with the request and later read back in h5AdResponse to
            // recover requestId for matching the response.
            ApullRequestManager.requestApull(NewsSDK.getContext(), sceneData, 0, cid, 0, 2, new ApullRequestManager.Listener() {
                @Override
                public void onResponse(ApullRequestBase apullRequest, List<ApullTemplateBase> templates, int code) {
                    H5AdResponseWrapper wrapper = new H5AdResponseWrapper(weakWebview, requestJo, templates);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_RESPONSE;
                    msg.obj = wrapper;
                    msg.sendToTarget();
                }
            }, requestJo, jsb);
        }
    }

    /**
     * Returns early when there is no wrapper, no templates, or an empty requestId. Otherwise it
     * builds a response of the form {requestId, ads:[...]}, with one entry per template in list
     * order, and delivers it to the listener registered under requestId.
     */
    public void h5AdResponse(Message msg){
        if(msg == null){
            return ;
        }
        if(msg.obj == null){
            return ;
        }
        H5AdResponseWrapper wrapper = (H5AdResponseWrapper)msg.obj;
        JSONObject requestIdJo = wrapper.requestIdJo;
        List<ApullTemplateBase> templates = wrapper.templates;

        if(requestIdJo == null || templates == null || templates.size() < 1 ||TextUtils.isEmpty(requestIdJo.optString("requestId"))){
            return ;
        }
        String requestId = requestIdJo.optString("requestId");
        JSONObject response = new JSONObject();
        try {
            response.put("requestId", requestId);
            JSONArray ads = new JSONArray();
            for(ApullTemplateBase template: templates){
                JSONObject ad = createH5StyleData(template);
                // App and Mv templates are indexed by download id here. This is the step that
                // later makes h5ApullClick, h5AdPvDot and the text/progress callbacks able to find
                // them. Other template types are still added to ads but are not indexed.
                if(template instanceof TemplateApullApp){
                    mApullDownloadSync.addTemplate(((TemplateApullApp) template).downloadid, template);
                    mWebViews.put(((TemplateApullApp) template).downloadid, wrapper.webView);
                }else if(template instanceof TemplateApullMv){
                    mApullDownloadSync.addTemplate(((TemplateApullMv) template).downloadid, template);
                    mWebViews.put(((TemplateApullMv) template).downloadid, wrapper.webView);
                }
                ads.put(ad);
            }
            response.put("ads", ads);
            // The listener is looked up by requestId from the map, not taken from the wrapper; if
            // the page was collected, the response is built but silently dropped.
            WeakReference<H5SyncListener> webViewRef = mWebViews.get(requestId);
            if(webViewRef != null){
                H5SyncListener webView = webViewRef.get();
                if(webView != null){
                    webView.apullOnAdResponse(response);
                }
            }
        }catch (Exception e){
            if(NewsSDK.isDebug()){
                Log.e(TAG, e + "");
            }
        }
    }

    /**
     * An empty downloadid is ignored. A non-empty one is resolved through the sync object's
     * template index, so it must be an adId previously sent in an ad response.
     */
    public void h5ApullClick(Activity context, String downloadid, int clickfrom){
        if(!TextUtils.isEmpty(downloadid)){
            H5ApullClickUtil.h5ApullClick(context, mApullDownloadSync.getTemplate(downloadid), clickfrom);
        }
    }

    /**
     * Forwards a status text to the listener stored under this download id by h5AdResponse;
     * unknown ids or collected listeners are ignored.
     */
    @Override
    public void h5UpdateApullText(String downloadid, String text) {
        WeakReference<H5SyncListener> webViewRef = mWebViews.get(downloadid);
        if(webViewRef != null){
            H5SyncListener webView = webViewRef.get();
            if(webView != null){
                webView.apullUpdateText(text);
            }
        }
    }

    /**
     * Same lookup as the text update, forwarding the progress string as received.
     */
    @Override
    public void h5UpdateApullProgress(String downloadid, String progress) {
        WeakReference<H5SyncListener> webViewRef = mWebViews.get(downloadid);
        if(webViewRef != null){
            H5SyncListener webView = webViewRef.get();
            if(webView != null){
                webView.apullUpdateProgress(progress);
            }
        }
    }

    /**
     * Sends two page-view reports for the template's kind, one pair for app ads and another for Mv
     * ads. Unknown download ids report nothing.
     */
    public void h5AdPvDot(String downloadid) {
        ApullTemplateBase template = mApullDownloadSync.getTemplate(downloadid);
        if(template != null){
            if(template instanceof TemplateApullApp){
                ApullReportManager.reportApullSspAppPv(NewsSDK.getContext(), (TemplateApullApp) template);
                ApullReportManager.reportApullDjAppPv(NewsSDK.getContext(), (TemplateApullApp) template);
            }else if(template instanceof TemplateApullMv){
                ApullReportManager.reportApullSspMvPv(NewsSDK.getContext(), (TemplateApullMv) template);
                ApullReportManager.reportApullMvPv(NewsSDK.getContext(), (TemplateApullMv) template);
            }
        }
    }

    /**
     * Carries the weak listener, the request JSON and the templates from the request callback to
     * the main-thread handler in Message.obj.
     */
    static class H5AdResponseWrapper{
        WeakReference<H5SyncListener> webView;
        JSONObject requestIdJo;
        List<ApullTemplateBase> templates;

        public H5AdResponseWrapper(WeakReference<H5SyncListener> webView, JSONObject requestIdJo, List<ApullTemplateBase> templates) {
            this.webView = webView;
            this.requestIdJo = requestIdJo;
            this.templates = templates;
        }
    }

    /**
     * Implemented by the page side: it receives the ad list once per request and later receives
     * text and progress updates for the ads in it.
     */
    public interface H5SyncListener{

        void apullOnAdResponse(JSONObject adData);
        void apullUpdateText(String text);
        void apullUpdateProgress(String progress);
    }

    /**
     * Builds one ad object with adId, style, optional image arrays and a texts object. It uses
     * only the first item of the template's list. It returns null for a null template, an empty
     * item list, an unsupported type, or any exception while building.
     */
    private static JSONObject createH5StyleData(ApullTemplateBase template){
        if(template == null){
            return null;
        }
        if(template instanceof TemplateApullApp){
            TemplateApullApp templateApullApp = (TemplateApullApp) template;
            if(templateApullApp.app_list != null && templateApullApp.app_list.size() > 0){
                try {
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    JSONObject adJo = new JSONObject();
                    JSONArray largeImages = new JSONArray();
                    JSONArray bannerImages = new JSONArray();
                    JSONArray smallImages = new JSONArray();

                    adJo.put("adId", templateApullApp.downloadid);
                    adJo.put("style", templateApullApp.type);
                    // Image entries for app ads use fixed sizes: large and banner images are
                    // declared as 640x320, small images as 200x150. An array key is only present
                    // when its URL is non-empty.
                    if(!TextUtils.isEmpty(appItem.large_image_url)){
                        JSONObject imgJo = new JSONObject();
                        imgJo.put("width", 640);
                        imgJo.put("height", 320);
                        imgJo.put("url", appItem.large_image_url);
                        largeImages.put(imgJo);
                        adJo.put("large_images", largeImages);
                    }
                    if(!TextUtils.isEmpty(appItem.banner)){
                        JSONObject imgJo = new JSONObject();
                        imgJo.put("width", 640);
                        imgJo.put("height", 320);
                        imgJo.put("url", appItem.banner);
                        bannerImages.put(imgJo);
                        adJo.put("banner_images", bannerImages);
                    }
                    if(!TextUtils.isEmpty(appItem.image_url)){
                        JSONObject imgJo = new JSONObject();
                        imgJo.put("width", 200);
                        imgJo.put("height", 150);
                        imgJo.put("url", appItem.image_url);
                        smallImages.put(imgJo);
                        adJo.put("small_images", smallImages);
                    }
                    JSONObject textJo = new JSONObject();
                    textJo.put("title", appItem.app_name);
                    textJo.put("desc", appItem.short_desc);
                    // Example: form_type 0 with an empty button_text and banner_click 1 gets the
                    // default download label. The same with banner_click 3 or 4 gets no buttonText
                    // key at all.
                    if(appItem.form_type == 0 && TextUtils.isEmpty(appItem.button_text)) {
                        if (!(appItem.banner_click == 3 || appItem.banner_click == 4)){
                            textJo.put("buttonText", "\u4e0b\u8f7d"); //下载
                        }
                    }else {
                        // Reached whenever form_type is not 0 or button_text is non-empty. The
                        // text is formatted from button_text with its patch, so form_type 1 with
                        // an empty button_text still takes this path.
                        textJo.put("buttonText", ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), appItem.button_text, appItem.button_text_patch).toString());
                    }

                    textJo.put("mark", "\u5e7f\u544a"); //广告
                    adJo.put("texts", textJo);

                    return adJo;
                }catch (Exception e){

                }
            }
        }else if(template instanceof TemplateApullMv){
            TemplateApullMv templateApullMv = (TemplateApullMv) template;
            // Mv ads take their image sizes from the native ad data instead of fixed values.
            if(templateApullMv.mv_list != null && templateApullMv.mv_list.size() > 0){
                try {
                    ApullMvItem mvItem = templateApullMv.mv_list.get(0);
                    JSONObject adJo = new JSONObject();
                    JSONArray largeImages = new JSONArray();
                    JSONArray smallImages = new JSONArray();

                    adJo.put("adId", templateApullMv.downloadid);
                    adJo.put("style", templateApullMv.type);
                    if(mvItem.adm != null && mvItem.adm._native != null && mvItem.adm._native.img != null){
                        JSONObject imgJo = new JSONObject();
                        imgJo.put("width", mvItem.adm._native.img.width);
                        imgJo.put("height", mvItem.adm._native.img.height);
                        imgJo.put("url",mvItem.adm._native.img.url);
                        largeImages.put(imgJo);
                        adJo.put("large_images", largeImages);
                    }

                    // With three multi_imgs, small_images gets three entries. With none, the main
                    // image is reused, so it appears in both large_images and small_images.
                    if(mvItem.adm != null && mvItem.adm._native != null && mvItem.adm._native.multi_imgs != null && mvItem.adm._native.multi_imgs.size() > 0){
                        for(Adm.Img img: mvItem.adm._native.multi_imgs){
                            JSONObject imgJo = new JSONObject();
                            imgJo.put("width", img.width);
                            imgJo.put("height", img.height);
                            imgJo.put("url", img.url);
                            smallImages.put(imgJo);
                            adJo.put("small_images", smallImages);
                        }
                    }else if(mvItem.adm != null && mvItem.adm._native != null && mvItem.adm._native.img != null){
                        JSONObject imgJo = new JSONObject();
                        imgJo.put("width", mvItem.adm._native.img.width);
                        imgJo.put("height", mvItem.adm._native.img.height);
                        imgJo.put("url", mvItem.adm._native.img.url);
                        smallImages.put(imgJo);
                        adJo.put("small_images", smallImages);
                    }

                    JSONObject textJo = new JSONObject();
                    textJo.put("desc", mvItem.adm._native.desc);
                    // With interaction_type 3 the title comes from app_name, and only in that case
                    // can the default download button label be added, again except for
                    // banner_click 3 or 4. For other types the native title text is used and no
                    // buttonText key is set.
                    if(mvItem.interaction_type == 3){
                        textJo.put("title", mvItem.app_name);
                    }else{
                        textJo.put("title",  mvItem.adm._native.title.text);
                    }
                    if(mvItem.interaction_type == 3 && !(mvItem.banner_click == 3 || mvItem.banner_click == 4)){
                        textJo.put("buttonText", "\u4e0b\u8f7d"); //下载
                    }
                    textJo.put("mark", "\u5e7f\u544a"); //广告
                    adJo.put("texts", textJo);

                    return adJo;
                }catch (Exception e){

                }
            }
        }
        // Reached for unsupported template types, empty item lists, and after any exception caught
        // above.
        return null;
    }
}
