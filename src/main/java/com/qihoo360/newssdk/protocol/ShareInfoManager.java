/*
 * Fetches article content and short URLs with NetworkHttpGet and decodes the JSON reply into small
 * response objects for caller listeners. Both calls read errno first and look at the data object
 * only when errno is 0. They differ otherwise: requestContent stays silent, while requestShortUrl
 * reports null. A body that is not JSON is dropped in either case without calling the listener.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONObject;

public class ShareInfoManager {
    public interface ContentListener {
        void onResponse(RequestBase req, ContentResponse contentResponse);
    }

    public interface ShortUrlListener {
        void onResponse(RequestBase req, ShortUrlResponse shortUrlResponse);
    }

    /**
     * Builds the content request from id, type and url, and sends nothing when the builder returns
     * null. The listener hears back only on errno 0, and may then receive null if the reply had no
     * data object.
     */
    public static void requestContent(final Context context, String id, String type, String url, final ContentListener listener) {
        final RequestBase req = RequestFactory.buildNewsContentReq(id, type, url);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    try {
                        JSONObject o = new JSONObject(respData);
                        int errno = o.optInt("errno");
                        if (errno == 0) {
                            JSONObject data = o.optJSONObject("data");
                            ContentResponse contentResponse = ContentResponse.create(data);
                            if (listener != null) {
                                listener.onResponse(req, contentResponse);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).fetch();
        }
    }

    /**
     * Shortens longUrl. The listener gets a ShortUrlResponse on errno 0 (null if data is missing)
     * and null on any other errno, but is not called at all if the body cannot be parsed.
     */
    public static void requestShortUrl(final Context context, String longUrl, final ShortUrlListener listener) {
        final RequestBase req = RequestFactory.buildShortUrlReq(longUrl);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    try {
                        JSONObject o = new JSONObject(respData);
                        int errno = o.optInt("errno");
                        if (errno == 0) {
                            JSONObject data = o.optJSONObject("data");
                            ShortUrlResponse shortUrlResponse = ShortUrlResponse.create(data);
                            if (listener != null) {
                                listener.onResponse(req, shortUrlResponse);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResponse(req, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).fetch();
        }
    }

    public static class ContentResponse {
        public String content;

        /**
         * Returns null for a missing data object; a missing content key yields an empty string.
         */
        static ContentResponse create(JSONObject o) {
            if (o == null) {
                return null;
            }
            ContentResponse contentResponse = new ContentResponse();
            contentResponse.content = o.optString("content");
            return contentResponse;
        }
    }

    public static class ShortUrlResponse {
        public boolean ifnew;
        public String url;

        /**
         * Missing keys leave url as an empty string and ifnew as false, the optString and
         * optBoolean defaults.
         */
        static ShortUrlResponse create(JSONObject data) {
            if (data == null) {
                return null;
            }
            ShortUrlResponse shortUrlResponse = new ShortUrlResponse();
            shortUrlResponse.url = data.optString("url");
            shortUrlResponse.ifnew = data.optBoolean("ifnew");
            return shortUrlResponse;
        }
    }
}
