/*
 * Performs blocking HTTP GET and POST with Apache DefaultHttpClient, plus helpers that read, add,
 * replace or list query parameters by plain string search. Each getContentBy* call builds a fresh
 * client with 10-second connect and read timeouts and adds an optional Cookie header. When isDebug
 * is set it also adds a gzip Accept-Encoding header. It then executes the request and lets
 * readResponse check the status, unzip gzip bodies and read the text as UTF-8. Any failure is
 * printed and returned as null. The URL helpers never decode values and treat "&name=" or "?name="
 * as the start of a parameter.
 */
package com.qihoo360.newssdk.video.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SO_TIMEOUT         = 10000;

    /**
     * Public and non-final. Used both to encode POST forms and to decode reply bodies.
     */
    public static String     PARSER_UNICODE     = "UTF-8";

    public static String getContentByGet(String url, boolean isDebug) {
        return getContentByGet(url, isDebug, null);
    }

    /**
     * A null or empty cookie sends no Cookie header. Non-2xx status, network errors and read
     * errors all return null.
     */
    public static String getContentByGet(String url, boolean isDebug, String cookieStr) {
        try {
            return readResponse(doGet(url, isDebug, cookieStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getContentByPost(String url, List<NameValuePair> params, boolean isDebug) {
        return getContentByPost(url, params, isDebug, null);
    }

    public static String getContentByPost(String url, List<NameValuePair> params, boolean isDebug, String cookieStr) {
        try {
            return readResponse(doPost(url, params, isDebug, cookieStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a new client per call, so no connections or cookies carry over between requests.
     */
    public static org.apache.http.HttpResponse doGet(String url, boolean isDebug, String cookieStr) throws Exception {
        BasicHttpParams httpParams = new BasicHttpParams();
        initHttpParams(httpParams);

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpGet httpGet = new HttpGet(url);
        if (!TextUtils.isEmpty(cookieStr)) {
            httpGet.addHeader("Cookie", cookieStr);
        }
        // Gzip is requested only when isDebug is set. readResponse unzips whenever the reply says
        // gzip, whether or not it was requested.
        if (isDebug) {
            httpGet.addHeader("Accept-Encoding", "gzip,deflate");
        }
        return httpclient.execute(httpGet);
    }

    public static HttpResponse doPost(String url, List<NameValuePair> params, boolean isDebug, String cookieStr) throws Exception {
        BasicHttpParams httpParams = new BasicHttpParams();
        initHttpParams(httpParams);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        // With null params the POST is sent without a body.
        if (params != null) {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, PARSER_UNICODE);
            httpPost.setEntity(entity);
        }
        if (!TextUtils.isEmpty(cookieStr)) {
            httpPost.addHeader("Cookie", cookieStr);
        }
        if (isDebug) {
            httpPost.addHeader("Accept-Encoding", "gzip,deflate");
        }

        return httpclient.execute(httpPost);
    }

    private static void initHttpParams(HttpParams httpParams) {
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
    }

    /**
     * A status outside 200–299 throws, which the getContentBy* methods turn into null. The body is
     * unzipped when any Content-Encoding header equals "gzip", ignoring case. Lines are appended
     * without separators, so "{\n\"a\":1\n}" comes back as "{\"a\":1}".
     */
    private static String readResponse(HttpResponse response) throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = null;
        InputStream is = null;
        try {

            inputStream = response.getEntity().getContent();
            is = inputStream;
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("Unexpected HTTP status: " + statusCode);
            }
            boolean gzipEncoded = false;
            Header[] headers = response.getHeaders("Content-Encoding");
            if (headers != null && headers.length > 0) {
                for (Header header : headers) {
                    if (header != null && ("gzip".equalsIgnoreCase(header.getValue()))) {
                        gzipEncoded = true;
                        break;
                    }
                }
            }
            if (gzipEncoded) {
                inputStream = new GZIPInputStream(inputStream);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, PARSER_UNICODE), 8);
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return sb.toString();
    }

    /** 替换url中参数，如果没有，就添加，如果value为空，就只从url中删除参数 */
    public static String replaceParams(String url, String param, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            String find1 = "&" + param + "=";
            String find2 = "?" + param + "=";

            if (url.contains(find1)) {
                int start = url.indexOf(find1);
                int end = -1;
                try {
                    end = url.indexOf("&", start + find1.length());
                } catch (Exception t) {

                }
                if (end > -1) {
                    url = url.substring(0, start) + url.substring(end);
                } else {
                    url = url.substring(0, start);
                }
                if (value != null) {
                    url += find1 + value;
                }
            } else if (url.contains(find2)) {
                int start = url.indexOf(find2);
                int end = -1;
                try {
                    end = url.indexOf("&", start + find2.length());
                } catch (Exception t) {

                }
                if (end > -1) {
                    url = url.substring(0, start) + "?" + url.substring(end + 1);
                    if (value != null) {
                        url += find1 + value;
                    }
                } else {
                    url = url.substring(0, start);
                    if (value != null) {
                        url += find2 + value;
                    }
                }

            } else {
                if (value != null) {
                    if (url.contains("?")) {
                        url += find1 + value;
                    } else {
                        url += find2 + value;
                    }
                }
            }
        }
        return url;
    }

    /** 从url得到参数的值 */
    public static String getParams(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String find1 = "&" + param + "=";
        String find2 = "?" + param + "=";
        String ret = null;
        if (url.contains(find1)) {
            int start = url.indexOf(find1);
            int end = -1;
            try {
                end = url.indexOf("&", start + find1.length());
            } catch (Exception t) {

            }
            if (end > -1) {
                ret = url.substring(start + find1.length(), end);
            } else {
                ret = url.substring(start + find1.length());
            }
        } else if (url.contains(find2)) {
            int start = url.indexOf(find2);
            int end = -1;
            try {
                end = url.indexOf("&", start + find2.length());
            } catch (Exception t) {

            }
            if (end > -1) {
                ret = url.substring(start + find2.length(), end);
            } else {
                ret = url.substring(start + find2.length());
            }
        }
        return ret;
    }

    /** 取得url中所有的参数 */
    public static Map<String, String> getParamsAll(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        try {
            int start = url.indexOf("?");
            if (start > -1) {
                String request = url.substring(start + 1);
                String[] pa = request.split("&");
                if (pa != null && pa.length > 0) {
                    for (int i = 0; i < pa.length; i++) {
                        String[] pp = pa[i].split("=", 2);
                        if (pp != null && pp.length == 2) {
                            map.put(pp[0], pp[1]);
                        }
                    }
                }
            }
        } catch (Throwable t) {

        }
        return map;
    }

    /** 添加参数 */
    public static String addParams(String url, String param, String value) {

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param) && !TextUtils.isEmpty(value)) {
            int index = url.indexOf("?");
            if (index < 0) {
                url += "?" + param + "=" + value;
            } else if (index == url.length() - 1) {
                url += param + "=" + value;
            } else {
                url += "&" + param + "=" + value;
            }
        }
        return url;
    }

    /** 对URL中的参数进行编码处理 */
    public static String safeEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception t) {
            return value;
        }
    }
}
