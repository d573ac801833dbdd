/*
 * Builds feed requests through RequestFactory, sends each one asynchronously with NetworkHttpGet,
 * and turns the reply text into TemplateBase lists through the matching TemplateFactory builder
 * before handing them to a Listener. Every asynchronous method follows the same path: build the
 * request, do nothing if the builder returns null, fetch, then parse and report inside the network
 * callback. If no Listener was given, the reply is not parsed at all. requestToken works apart
 * from the others: it runs a blocking POST itself and keeps the access token cached through
 * NewsSdkToken.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.TemplateFactory;
import com.qihoo360.newssdk.protocol.model.impl.news.NewsSdkToken;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestSdkToken;
import com.qihoo360.newssdk.utils.NetUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RequestManager {
    /**
     * Receives the request that was sent, the parsed templates (which may be null or empty) and a
     * status code from NetworkPerformance.NetworkPerf.
     */
    public static interface Listener {
        void onResponse(RequestBase req, List<TemplateBase> templates, int status);
    }

    /**
     * Requests a page of news for a channel; rtoken, count, start and end go straight to the
     * request builder, along with the current network type string.
     */
    public static void requestNews(final Context context, SceneCommData scd, int channel, String rtoken, int count, long start, long end, final Listener listener) {
        // When the builder returns null, nothing is sent and the listener is never called.
        final RequestBase req = RequestFactory.buildNewsReq(NetUtil.getNetTypeString(context), scd, channel, rtoken, count, start, end);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildNewsTemplate(context, ts1, ts2, req, respData);

                        // Example: a reply that arrives as HTTP_SUCCESS but parses to zero
                        // templates is reported as HTTP_SUCCESS_NODATA, so callers can tell an
                        // empty page from a network failure; any other status passes through
                        // unchanged.
                        int finalStatus = status;
                        if (status == NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                            if (templates == null || templates.size() == 0) {
                                finalStatus = NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA;
                            }
                        }
                        listener.onResponse(req, templates, finalStatus);

                        // After the listener returns, the body is parsed again only to read errno,
                        // and errno 50012 or 50021 overwrites the saved token with an empty
                        // string. A body that does not parse is ignored here, and this check is
                        // reached only when a listener was supplied.
                        try {
                            JSONObject o = new JSONObject(respData);
                            int errno = o.optInt("errno");
                            if (errno == 50012 || errno == 50021) {
                                NewsSdkToken.saveToken("");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }).fetch();
        }
    }

    /**
     * Related-video lookup by keywords: kws is sent and the page token is null, the reverse of
     * requestRelateVideo; the status is passed on without the no-data mapping.
     */
    public static void requestRelateVideoRaw(final Context context, SceneCommData scd, int channel, String knews, String kws, int count, final Listener listener) {
        final RequestBase req = RequestFactory.buildRelateVideoReq(NetUtil.getNetTypeString(context), scd, channel, knews, kws, null, count);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildRelateVideoTemplate(context, ts1, ts2, req, respData);
                        listener.onResponse(req, templates, status);
                    }
                }
            }
            ).fetch();
        }
    }

    /**
     * Related-video lookup by page token instead of keywords, using the same builder and template
     * parser as requestRelateVideoRaw.
     */
    public static void requestRelateVideo(final Context context, SceneCommData scd, int channel, String knews, String pageToken, int count, final Listener listener) {
        final RequestBase req = RequestFactory.buildRelateVideoReq(NetUtil.getNetTypeString(context), scd, channel, knews, null, pageToken, count);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildRelateVideoTemplate(context, ts1, ts2, req, respData);
                        listener.onResponse(req, templates, status);
                    }
                }
            }).fetch();
        }
    }

    /**
     * Fetches a caller-supplied URL as a plain request, with no scene data or network type, and
     * parses the reply as related images.
     */
    public static void requestRelateImage(final Context context, String url, final Listener listener) {
        final RequestBase req = RequestFactory.buildSimpleReq(url);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildRelateImageTemplate(context, ts1, ts2, req, respData);
                        listener.onResponse(req, templates, status);
                    }
                }
            }
            ).fetch();
        }
    }

    /**
     * Related news for a news key and keywords; like the video paths, it reports the raw network
     * status.
     */
    public static void requestRelateNews(final Context context, SceneCommData scd, int channel, String knews, String kws, int count, final Listener listener) {
        final RequestBase req = RequestFactory.buildRelateNewsReq(NetUtil.getNetTypeString(context), scd, channel, knews, kws, count);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildRelateNewsTemplate(context, ts1, ts2, req, respData);
                        listener.onResponse(req, templates, status);
                    }
                }
            }
            ).fetch();
        }
    }

    /**
     * Media request for an id and the location fields area and gqCitycode; it maps empty results
     * to HTTP_SUCCESS_NODATA as requestNews does, but does not inspect errno for token errors.
     */
    public static void requestMedia(final Context context, SceneCommData scd, int channel, String id, String rtoken, String area, String gqCitycode, final Listener listener) {
        final RequestBase req = RequestFactory.buildMediaReq(NetUtil.getNetTypeString(context), scd, channel, id, rtoken, area, gqCitycode);
        if (req != null) {
            new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                    if (listener != null) {
                        List<TemplateBase> templates = TemplateFactory.buildMediaTemplate(context, ts1, ts2, req, respData);

                        int finalStatus = status;
                        if (status == NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                            if (templates == null || templates.size() == 0) {
                                finalStatus = NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA;
                            }
                        }
                        listener.onResponse(req, templates, finalStatus);
                    }
                }
            }).fetch();
        }
    }

    /**
     * Returns the cached access token while it is still valid, otherwise fetches a new one
     * synchronously and blocks until the reply or a timeout. It therefore cannot run on Android's
     * main thread, and it returns an empty string on any failure.
     */
    public static String requestToken() {
        NewsSdkToken token = NewsSdkToken.getToken();
        // createTs and expiresIn are in seconds, so the current time is converted from
        // milliseconds; for example, createTs 1000 and expiresIn 7200 keep the token in use while
        // the current time is below 8200.
        if (token != null && (token.createTs + token.expiresIn > (System.currentTimeMillis() / 1000))) {
            return token.accessToken;
        }
        String uri = "";
        HttpClient client = null;
        BufferedReader reader = null;
        try {
            RequestSdkToken req = new RequestSdkToken();
            uri = req.getURI();
            if (NewsSDK.isDebug()) {
                Log.d("RequestToken uri", uri);
            }
            client = new DefaultHttpClient();
            HttpPost post = new HttpPost(uri);
            HttpParams hp = new BasicHttpParams();
            // Gives up after 5 seconds when connecting and after 6 seconds of silence while
            // reading; the resulting exception lands in the catch below and the method returns an
            // empty string.
            HttpConnectionParams.setConnectionTimeout(hp, 5 * 1000);
            HttpConnectionParams.setSoTimeout(hp, 6 * 1000);
            post.setParams(hp);
            HttpResponse response = client.execute(post);
            InputStream instream = response.getEntity().getContent();
            reader = new BufferedReader(
                    new InputStreamReader(instream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined without separators, which does not change the meaning of the JSON,
            // because line breaks there are only whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();
            JSONObject retJSON = new JSONObject(json);
            int errno = retJSON.optInt("errno");
            if (NewsSDK.isDebug()) {
                // The response body carries the access token, so only the error code is logged
                Log.d("RequestToken", "errno=" + errno);
            }
            // Only errno 0 together with a data object is accepted; any other errno, a missing
            // data object or a parse error falls through to the empty-string return.
            if (errno == 0) {
                JSONObject o = retJSON.optJSONObject("data");
                if (o != null) {
                    // Stamps the save time in seconds into the stored object, the same unit the
                    // expiry check above uses.
                    o.put("create_ts", System.currentTimeMillis() / 1000);
                    NewsSdkToken.saveToken(o.toString());
                    return o.optString("access_token");
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on both success and failure: it closes the reader and shuts down the connection
            // manager, because each call creates its own DefaultHttpClient.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return "";
    }

    /**
     * Weather for a town name and scene; the status is passed through unchanged.
     */
    public static void requestWeather(final Context context, String townName, SceneCommData scd, final Listener listener) {
        final RequestBase req = RequestFactory.buildWeatherReq(townName, scd);
        if (req != null) {
            if (req != null) {
                new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
                            @Override
                            public void onResponse(Context context, long ts1, long ts2, RequestBase req, String respData, int status) {
                                if (listener != null) {
                                    List<TemplateBase> templates = TemplateFactory.buildWeatherTemplate(context, ts1, ts2, req, respData);
                                    listener.onResponse(req, templates, status);
                                }
                            }
                        }
                ).fetch();
            }
        }
    }
}
