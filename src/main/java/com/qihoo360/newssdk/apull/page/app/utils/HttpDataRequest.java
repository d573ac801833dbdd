/*
 * Runs an HTTP GET, reads the body as UTF-8 and unpacks it with gzip when the response says so,
 * then parses it as a JSON object or array. The two JSON methods wrap doGet and turn every
 * failure, from network to parsing, into a null return.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import com.qihoo360.newssdk.NewsSDK;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDataRequest {
    /**
     * Read once when the class loads; later changes to the debug flag are not seen.
     */
    private static boolean DEBUG = NewsSDK.isDebug();

    /**
     * When reading fails, doGet returns an empty string, so new JSONObject throws, the catch runs
     * and the result is null.
     */
    public static JSONObject getJSONObjectByGet(String url) {
        try {
            String response = doGet(url);
            if (response != null) {
                return new JSONObject(response);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static JSONArray getJSONArrayByGet(String url) {
        try {
            String response = doGet(url);
            if (response != null) {
                return new JSONArray(response);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gives a connect timeout of 5000 ms. Read errors are caught inside and leave whatever was
     * gathered, possibly "", while bad URLs, connection setup errors and close failures propagate
     * to the caller.
     */
    public static String doGet(String url) throws Exception {

        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        GZIPInputStream gzipInputStream = null;

        try {
            URL getUrl = new URL(url);

            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");

            try {
                inputStream = connection.getInputStream();
                InputStream temp = inputStream;
                String gzip = connection.getHeaderField("Content-Encoding");
                // equalsIgnoreCase also accepts "GZIP"; any other encoding is read as raw bytes.
                if ((gzip != null) && "gzip".equalsIgnoreCase(gzip)) {
                    gzipInputStream = new GZIPInputStream(temp);
                    temp = gzipInputStream;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(temp, "UTF-8"));
                String line = null;
                // readLine strips line endings, so a multi-line body comes back joined with no
                // separators.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                // The finally block closes the reader a second time; closing an already closed
                // reader has no effect.
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closing the reader also closes the streams it wraps, so the later closes only matter
            // when the reader was never built.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return buffer.toString();
    }
}
