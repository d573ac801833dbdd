/*
 * Fetches the channel list through a RequestChannelV GET request and passes TemplateChannelWrapper
 * entries to a Listener. The response callback reads the online array from the root's list object,
 * then uses errno to choose between delivering the parsed list and delivering null.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannelWrapper;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestChannelV;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

public class ChannelRequestManagerV {

    public interface Listener {
        void onResponse(List<TemplateChannelWrapper> list);
    }

    public static void requestChannel(final Context context, final Listener listener) {
        // The request is constructed directly instead of through the factory, so there is no early
        // return for a null request here.
        RequestBase r = new RequestChannelV();
        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time, long end_time, RequestBase request, String strResponse, int networkPerfType) {
                try {
                    if (listener != null) {
                        JSONObject jsonRoot = new JSONObject(strResponse);
                        // If the root has no list object, the listener is never called, whatever
                        // errno says.
                        JSONObject jtmp = jsonRoot.optJSONObject("list");
                        if (jtmp != null) {
                            JSONArray jarr = jtmp.optJSONArray("online");
                            // errno is checked only after the array is read. An absent errno reads
                            // as 0, which counts as success, and a missing online array is passed
                            // to createList as null.
                            if (jsonRoot.optInt("errno") == 0) {
                                List<TemplateChannelWrapper> list = TemplateChannelWrapper.createList(jarr);
                                listener.onResponse(list);
                            } else {
                                listener.onResponse(null);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures are logged under the same tag as ChannelRequestManager and
                    // produce no listener call.
                    Log.e("ChannelRequestManager", "" + e);
                }
            }
        }).fetch();
    }
}
