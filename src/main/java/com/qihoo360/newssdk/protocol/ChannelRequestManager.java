/*
 * Fetches the channel list with a GET request built by RequestFactory and hands the parsed
 * TemplateChannel list to a caller's Listener. requestChannel builds the request, and its callback
 * parses the response body, checks errno and converts the data array. A null list tells the
 * listener that the server reported an error.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import java.util.List;

import org.json.JSONObject;

import android.util.Log;

public class ChannelRequestManager {

    public interface Listener {
        void onResponse(List<TemplateChannel> list);
    }

    /**
     * Returns without sending anything, and without calling the listener, when the factory yields
     * no request.
     */
    public static void requestChannel(final Context context, final Listener listener) {
        RequestBase r = RequestFactory.buildChannelReq();
        if (r == null) {
            return;
        }
        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time, long end_time, RequestBase request, String strResponse, int networkPerfType) {
                try {
                    if (listener != null) {
                        JSONObject jsonRoot = new JSONObject(strResponse);
                        // optInt gives 0 when errno is absent, so a body without errno counts as
                        // success; a missing data array reaches createList as null.
                        if (jsonRoot.optInt("errno") == 0) {
                            List<TemplateChannel> list = TemplateChannel.createList(appContext, jsonRoot.optJSONArray("data"));
                            listener.onResponse(list);
                        } else {
                            listener.onResponse(null);
                        }
                    }
                } catch (Exception e) {
                    // Unparseable text is only logged here, and the listener gets no call at all
                    // in that case.
                    Log.e("ChannelRequestManager", "" + e);
                }
            }
        }).fetch();
    }
}
