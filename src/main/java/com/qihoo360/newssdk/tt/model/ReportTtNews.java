/*
 * Builds the URL that logs an open event for groupId, signed with TtRequestManager's common
 * parameters and carrying the saved access token.
 */
package com.qihoo360.newssdk.tt.model;

import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.tt.TtRequestManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报文章请求
 */
public class ReportTtNews extends ReportBase {
    private long groupId;
    private String token = "";

    public ReportTtNews(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getURI() {
        JSONObject events = new JSONObject();
        try {
            events.put("category", "go_detail");
            events.put("tag", "open");
            events.put("label", "click_headline");
            events.put("value", groupId);
            // Uses whatever token is saved, without the expiry check that RequestTtNews makes; if
            // none is saved, token stays empty.
            TokenModel tokenModel = TtSpHelper.getToken();
            if(tokenModel != null){
                token = tokenModel.accessToken;
            }
            String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            events.put("datetime", datetime);
        } catch (JSONException e) {
        }

        // Only the event JSON is URL-encoded; the surrounding brackets are added raw, which makes
        // a one-element array.
        return "http://open.snssdk.com/log/app_log_for_partner/v1/?" +TtRequestManager.getCommonParams() + "&access_token="+token+"&events=["+ URLEncoder.encode(events.toString())+"]";
    }
}
