/*
 * Fetches the news feed and builds the signed query string that its requests share. requestNews
 * wraps a RequestTtNews in a NetworkHttpPost, parses the reply into templates with
 * buildTtNewsTemplate, and passes them with a result code to the listener. Each request's getURI
 * calls getCommonParams to add a fresh timestamp, nonce and SHA-1 signature.
 */
package com.qihoo360.newssdk.tt;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpPost;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.model.RequestTtNews;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.LogX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class TtRequestManager {
    private static final String TAG= "TtRequestManager";

    static final boolean DEBUG = NewsSDK.isDebug();

    private static TtRequestManager mInstance = new TtRequestManager();

    private static final int RESULT_OK = 0;

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public static TtRequestManager getInstance() {
        return mInstance;
    }



    /**
     * Templates are built even when the HTTP result is a failure. A successful call that yields a
     * null or empty list is reported as HTTP_SUCCESS_NODATA instead. With a null listener nothing
     * is parsed.
     */
    public void requestNews(SceneCommData sceneCommData, final String categoryUrl, final int action, final RequestManager.Listener listener) {
        RequestBase newsRequest = new RequestTtNews(sceneCommData, categoryUrl, action);
        NetworkHttpPost hp = new NetworkHttpPost(NewsSDK.getContext(), newsRequest, new NetworkHttpPost.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, RequestBase request, String responseJsonString, int result) {

                if (DEBUG) {
                    LogX.printLongLog(TAG, "requestArticle=", responseJsonString);
                }

                if (listener != null) {
                    List<TemplateBase> templates = buildTtNewsTemplate(context, startTime, endTime, request, responseJsonString);
                    if(result == NetworkPerformance.NetworkPerf.HTTP_SUCCESS){
                        if(templates == null || templates.size() == 0){
                            result = NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA;
                        }
                    }
                    listener.onResponse(request, templates, result);
                }
            }
        });

        hp.fetch();
    }

    /**
     * Returns null when the text is not JSON or ret is non-zero. optInt gives 0 for a missing ret,
     * so a reply without ret counts as success. If request is not a RequestTtNews, the cast throws
     * and null is returned.
     */
    public static List<TemplateBase> buildTtNewsTemplate(Context context, long startTime, long endTime, RequestBase request, final String jsValue) {
        try {
            JSONObject json = new JSONObject(jsValue);

            int ret = json.optInt("ret");
            if (ret == RESULT_OK) {
                JSONArray jsArray = json.optJSONArray("data");
                String req_id = json.optString("req_id");
                return TtNewsItem.createList(context, startTime, endTime, (RequestTtNews)request, jsArray, req_id);
            }

        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    /**
     * The signature is SHA-1 over the timestamp in seconds, the nonce and the secret key, sorted
     * as strings and then joined. For example, with time "123" and nonce "-45", "-45" comes first
     * because '-' sorts before '1'. The nonce can be negative because nextInt covers the whole int
     * range.
     */
    public static String getCommonParams() {
        String time = System.currentTimeMillis()/1000+"";
        String random = NONCE_RANDOM.nextInt()+"";
        String tt_secret = NewsSDK.getTtSecretKey();
        List<String> strList = new ArrayList<String>();
        strList.add(time);
        strList.add(random);
        strList.add(tt_secret);
        Collections.sort(strList);
        String str = "";
        for(String item : strList){
            str += item;
        }
        str = ShaUtil.SHA1(str);
        return "signature="+str+"&timestamp="+time+"&nonce="+random+"&partner="+NewsSDK.getTtParter();
    }
}
