/*
 * Queries and submits like and dislike (zan and cai) actions for URLs over NetworkHttpGet. Queries
 * return per-URL counts as ZanCaiStatus lists through a StatusListener. Submissions return the
 * server's errno, errmsg and data as a ZanCaiResponse through a ResponseListener. All three public
 * submit methods end in the six-argument addZanCai and differ only in how they choose the action
 * code and the tag.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiQuery;
import com.qihoo360.newssdk.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanCaiManager {
    /**
     * Action codes passed on to RequestFactory.buildZanCaiAddQuery; doZanCai accepts all four,
     * while the cmd-based addZanCai produces only DO_ZAN or DO_CAI.
     */
    public final static int DO_ZAN = 1;
    public final static int DO_CAI = 2;
    public final static int DO_CANCEL_ZAN = 3;
    public final static int DO_CANCEL_CAI = 4;

    /** 请求来源（作为 tag 上报）：卡片上即点即赞 */
    public final static String REQ_SOURCE_INSTANTZAN = "instantzan";

    public interface StatusListener {
        void onStatus(RequestBase req, List<ZanCaiStatus> statusList);
    }

    public interface ResponseListener {
        void onResponse(RequestBase req, ZanCaiResponse statusList);
    }

    /**
     * Wraps a single URL in a one-element list.
     */
    public static void queryZanCai(final Context context, String url, final StatusListener listener) {
        List<String> list = new ArrayList<String>();
        list.add(url);
        queryZanCai(context, list, listener);
    }

    /**
     * Status lists are delivered only on errno 0. A non-JSON body, another errno, or a request
     * that is not a RequestZanCaiQuery ends in the catch, and the listener is never called.
     */
    public static void queryZanCai(final Context context, List<String> list, final StatusListener listener) {
        final RequestBase req = RequestFactory.buildZanCaiQuery(list);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long start, long end, RequestBase req, String respData, int status) {
                    try {
                        JSONObject jsonObject = new JSONObject(respData);
                        int errno = jsonObject.optInt("errno");
                        if (errno == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            List<ZanCaiStatus> statusList = ZanCaiStatus.createList(context, start, end, (RequestZanCaiQuery) req, data);
                            if (listener != null) {
                                listener.onStatus(req, statusList);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).fetch();
        }
    }

    /**
     * Sends one action for url, with an optional title and a tag that records where the request
     * came from.
     */
    public static void addZanCai(final Context context, String url, String title, String tag, int action, final ResponseListener listener) {
        final RequestBase req = RequestFactory.buildZanCaiAddQuery(url, title, tag, action);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long start, long end, RequestBase req, String respData, int status) {
                    ZanCaiResponse resp = null;
                    try {
                        JSONObject jsonObject = new JSONObject(respData);
                        resp = ZanCaiResponse.create(jsonObject);
                    } catch (Exception e) {
                    }
                    // The response is delivered whatever its errno, and is null when the body
                    // cannot be parsed, so callers must check for null and errno themselves.
                    if (listener != null) {
                        listener.onResponse(req, resp);
                    }
                }
            }).fetch();
        }
    }

    /**
     * cmd 为 SettingsUtils.CMD_SET_STATUS_LIKES（赞）或 CMD_SET_STATUS_BURY（踩），tag 为请求来源
     */
    public static void addZanCai(final Context context, String url, String cmd, String tag, final ResponseListener listener) {
        // Calls equals on the constant so a null cmd does not throw. CMD_SET_STATUS_BURY maps to
        // DO_CAI, and every other value, null included, maps to DO_ZAN; no title is sent.
        addZanCai(context, url, null, tag, SettingsUtils.CMD_SET_STATUS_BURY.equals(cmd) ? DO_CAI : DO_ZAN, listener);
    }

    /**
     * action 为 DO_ZAN、DO_CAI、DO_CANCEL_ZAN 或 DO_CANCEL_CAI，reqSource 为请求来源
     */
    public static void doZanCai(final Context context, String url, int action, final ResponseListener listener, String reqSource) {
        addZanCai(context, url, null, reqSource, action, listener);
    }

    public static class ZanCaiStatus {
        public String url;
        public String zan;
        public String cai;

        /**
         * Turns the data array into statuses in array order. A null array gives an immutable empty
         * list, and an element whose read throws JSONException is skipped, so the result may be
         * shorter than the array.
         */
        public static List<ZanCaiStatus> createList(Context context, long start, long end, RequestZanCaiQuery req, JSONArray array) {
            if (null == array) {
                return Collections.emptyList();
            }

            List<ZanCaiStatus> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    ZanCaiStatus stats = create(context, i, start, end, req, (JSONObject) array.get(i));
                    if (null != stats) {
                        list.add(stats);
                    }
                } catch (JSONException e) {
                }
            }

            return list;
        }

        /**
         * Reads only the object's fields; missing url, zan or cai keys become empty strings, and
         * the counts stay strings.
         */
        static ZanCaiStatus create(Context context, int index, long start, long end, RequestZanCaiQuery req, JSONObject data) {
            if (null == data) {
                return null;
            }

            ZanCaiStatus status = new ZanCaiStatus();
            status.url = data.optString("url");
            status.zan = data.optString("zan");
            status.cai = data.optString("cai");

            return status;
        }
    }

    public static class ZanCaiResponse {
        public int errno;
        public String errmsg;
        public String data;

        /**
         * errno defaults to 0 when absent, and data is read with optString, so an object or array
         * value arrives as its JSON text.
         */
        static ZanCaiResponse create(JSONObject obj) {
            if (null == obj) {
                return null;
            }

            ZanCaiResponse response = new ZanCaiResponse();
            response.errno = obj.optInt("errno");
            response.errmsg = obj.optString("errmsg");
            response.data = obj.optString("data");

            return response;
        }
    }
}
