/*
 * Sends media-related GET requests (query, add and new-update) built by RequestFactory and turns
 * each JSON reply into a MediaResponse for a ResponseListener. The three public methods share one
 * shape: build the request, return silently if the factory gives null, then parse the reply with
 * MediaResponse.create. A JSON syntax error reaches the listener as a null response, while any
 * other exception is swallowed with no callback.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaManager {

    public interface ResponseListener {
        public void onResponse(RequestBase request, MediaResponse resp);
    }

    /**
     * Flat holder for the four fields of a media reply, filled in by create.
     */
    public static class MediaResponse {

        public int errno;

        public String errmsg;

        public int data;

        public String updateTime;

        /**
         * Returns null only for a null object. Missing keys become 0 for errno and data, and an
         * empty string for errmsg and update_time, which are the optInt and optString defaults.
         */
        static MediaResponse create(JSONObject jsonObj) {
            if (jsonObj == null) {
                return null;
            }
            final MediaResponse resp = new MediaResponse();
            resp.errno = jsonObj.optInt("errno");
            resp.errmsg = jsonObj.optString("errmsg");
            resp.data = jsonObj.optInt("data");
            resp.updateTime = jsonObj.optString("update_time");
            return resp;
        }
    }

    public static final int DO_ATTENTION = 1;
    public static final int CLEAR_ATTENTION = 2;

    /**
     * action and mid are passed unchanged to buildMediaReq, and nothing here validates them.
     */
    public static void queryMedia(final Context context, String action, String mid, final ResponseListener listener) {
        RequestBase r = RequestFactory.buildMediaReq(action, mid);
        if (r == null) {
            return;
        }

        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time,
                                   long end_time, RequestBase request, String strResponse, int networkPerfType) {
                try {
                    // jsonRoot is non-null once constructed, so resp is never null here.
                    // Unparseable text throws and the listener is called with a null response.
                    // Parsing runs even when there is no listener.
                    JSONObject jsonRoot = new JSONObject(strResponse);
                    MediaResponse resp = MediaResponse.create(jsonRoot);
                    if (listener != null) {
                        // An exception thrown by the listener itself falls into the generic catch
                        // below and is swallowed, so it does not cause a second, null callback.
                        listener.onResponse(request, resp);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponse(request, null);
                    }
                } catch (Exception e) {
                }
            }
        }).fetch();
    }

    /**
     * status is forwarded to buildMediaAddReq together with action and mid, and the reply handling
     * matches queryMedia exactly.
     */
    public static void addMedia(final Context context, String action, String mid, int status,
                                final ResponseListener listener) {
        RequestBase r = RequestFactory.buildMediaAddReq(action, mid, status);
        if (r == null) {
            return;
        }

        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time,
                                   long end_time, RequestBase request, String strResponse, int networkPerfType) {
                try {
                    JSONObject jsonRoot = new JSONObject(strResponse);
                    MediaResponse resp = MediaResponse.create(jsonRoot);
                    if (listener != null) {
                        listener.onResponse(request, resp);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponse(request, null);
                    }
                } catch (Exception e) {
                }
            }
        }).fetch();
    }

    /**
     * time is the third value passed to the factory. Reply handling is the same as in queryMedia,
     * and the reply's update_time ends up in MediaResponse.updateTime.
     */
    public static void newUpdateMedia(final Context context, String action, String mid, String time,
                                      final ResponseListener listener) {
        RequestBase r = RequestFactory.buildMediaNewUpdateReq(action, mid, time);
        if (r == null) {
            return;
        }

        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time,
                                   long end_time, RequestBase request, String strResponse, int networkPerfType) {
                try {
                    JSONObject jsonRoot = new JSONObject(strResponse);
                    MediaResponse resp = MediaResponse.create(jsonRoot);
                    if (listener != null) {
                        listener.onResponse(request, resp);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponse(request, null);
                    }
                } catch (Exception e) {
                }
            }
        }).fetch();
    }

}
