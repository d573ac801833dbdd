/*
 * Builds the signed feed URL for one refresh or load-more. The constructor captures the saved
 * refresh and load times and the network type. getURI then gets an access token, reusing the saved
 * one while it is unexpired and otherwise fetching and saving a new one with a blocking HTTP POST.
 * Finally it appends the time bound and a list of launcher app packages.
 */
package com.qihoo360.newssdk.tt.model;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.TtRequestManager;
import com.qihoo360.newssdk.utils.NetUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RequestTtNews extends RequestBase {
    public String minHotTime;
    public String maxHotTime;
    public int action;
    public String ac;
    public String recentApps;
    public String channel;
    public SceneCommData sceneCommData;
    public String category;

    /**
     * The times are read once here as strings, so later changes in TtSpHelper do not alter this
     * request's time bound.
     */
    public RequestTtNews(SceneCommData sceneCommData, String channel, int action) {
        this.sceneCommData = sceneCommData;
        this.channel = channel;
        this.action = action;
        category = "__all__";
        minHotTime = TtSpHelper.getRefreshTime() + "";
        maxHotTime = TtSpHelper.getLoadTime() + "";
        ac = NetUtil.getNetTypeName(NewsSDK.getContext());
    }

    @Override
    public String getURI() {
        // getToken runs first and may block on the token request; if it fails it returns "", and
        // the URL is still built with an empty access_token.
        String token = getToken();
        String url = "http://open.snssdk.com/data/stream/v3/?"+TtRequestManager.getCommonParams()+"&category="+category+"&access_token=" +token +"&"+ getBehotTime()+"&ac="+ac+
                "&recentApps=" + URLEncoder.encode(getRecentApps());
        if(NewsSDK.isDebug()) {
            // The empty check matters because replacing "" would insert "***" between every
            // character.
            Log.d("RequestTtNews", TextUtils.isEmpty(token) ? url : url.replace(token, "***"));
        }
        return url;
    }

    /**
     * Actions 0 and 1 ask for items newer than the refresh time through min_behot_time; any other
     * action asks for items older than the load time through max_behot_time.
     */
    private String getBehotTime(){
        if(action==0||action==1){
            return "min_behot_time=" + minHotTime;
        }else {
            return "max_behot_time=" + maxHotTime;
        }
    }

    private String getToken(){
        TokenModel tokenModel = TtSpHelper.getToken();
        if(tokenModel != null){
            // Both values are in seconds. For example, a token created at 1000 with expiresIn 7200
            // is reused while now is below 8200 and fetched again from then on.
            if(tokenModel.createTime + tokenModel.expiresIn > System.currentTimeMillis()/1000){
                return tokenModel.accessToken;
            }
        }



        HttpClient httpClient = new DefaultHttpClient();
        try {
            RequestToken tokenRequest = new RequestToken();
            HttpPost postRequest = new HttpPost(tokenRequest.getURI());
            HttpParams httpParameters = new BasicHttpParams();
            // The fetch waits at most 5 s to connect and 6 s between reads, but a slow server can
            // still hold the calling thread longer than that.
            int timeoutConnection = 5000; // 5 seconds
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 6000;  // 6 seconds
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            postRequest.setParams(httpParameters);
            HttpResponse response = httpClient.execute(postRequest);

            InputStream is = response.getEntity().getContent();
            BufferedReader br;
            StringBuilder strBuilder = new StringBuilder();
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                while ((line = br.readLine()) != null) {
                    strBuilder.append(line);
                }
            } finally {
                is.close();
            }
            String responseText = strBuilder.toString();

            if(NewsSDK.isDebug()) {
                Log.d("RequestToken", "token response length: " + responseText.length());
            }


            JSONObject json = new JSONObject(responseText);
            int retCode = json.optInt("ret");
            if(retCode == 0){
                JSONObject tokenData = json.optJSONObject("data");
                if(tokenData != null) {
                    // createTime is stamped in seconds before saving, so the expiry check above
                    // can use it on later calls.
                    tokenData.put("createTime", System.currentTimeMillis()/1000);
                    TtSpHelper.saveToken(tokenData.toString());
                    String token = tokenData.optString("access_token");
                    return token;
                }
            }
        } catch (Exception e) {

        } finally {
            // Runs on every path, including the early return, and releases the one-off client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached on any exception, a non-zero ret or a missing data object.
        return "";
    }

    private String getRecentApps(){
        String appsStr = "[";
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> recentTaskInfos = NewsSDK.getContext().getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo recentInfo : recentTaskInfos) {
                if (!TextUtils.isEmpty(recentInfo.activityInfo.packageName) && recentInfo.activityInfo.applicationInfo != null) {
                    // 跳过已更新过的系统应用
                    if ((recentInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            || (recentInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        appsStr += "\""+recentInfo.activityInfo.packageName+"\",";
                    }
                }
            }
        }catch (Exception e){

        }
        // Drops the trailing comma, so two packages give ["a","b"]; with no packages the string is
        // "[" with no comma and becomes "[]". A package with several launcher activities is listed
        // once for each activity.
        if(appsStr.lastIndexOf(",")>0){
            appsStr = appsStr.substring(0,appsStr.lastIndexOf(","));
        }
        appsStr += "]";
        return appsStr;

    }

    @Override
    public String getCookie() {
        return null;
    }
}
