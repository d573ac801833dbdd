/*
 * Fetches an sqid string and hands it to the listener, which is called once per completed request
 * whether or not the reply was usable.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONObject;

public class SqidRequestManager {
    public static interface Listener {
        void onResponse(String sqid);
    }

    public static void requestSqid(final Context context, final Listener listener) {
        final RequestBase req = RequestFactory.buildSqidReq();
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long start, long end, RequestBase req, String respData, int status) {
                    // sqid stays null when the body is not JSON, errno is not 0 or data is
                    // missing, and becomes an empty string when data lacks the key. The listener
                    // is called without a null check, so one must be supplied.
                    String sqid = null;
                    try {
                        JSONObject jsonObject = new JSONObject(respData);
                        int errno = jsonObject.optInt("errno");
                        if (errno == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (null != data) {
                                sqid = data.optString("sqid");
                            }
                        }
                    } catch (Exception e) {
                    }
                    listener.onResponse(sqid);
                }
            }).fetch();
        }
    }
}
