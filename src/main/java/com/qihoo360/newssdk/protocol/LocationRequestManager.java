/*
 * Requests location data and the city list over HTTP GET, forwarding the response text to a
 * Listener together with the request that produced it. requestLocation reads the enc field of the
 * data object and decrypts it with RSA.decryptLongByPublic before delivery. requestCityList passes
 * the raw body through untouched. Both methods return silently when RequestFactory cannot build
 * their request.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.utils.RSA;

import org.json.JSONObject;

public class LocationRequestManager {

    public interface Listener {
        void onResponse(RequestBase request, String strResponse);
    }

    public static void requestLocation(final Context context, final Listener listener) {
        RequestBase r = RequestFactory.buildLocationReq();
        if (r == null) {
            return;
        }

        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time, long end_time, RequestBase request, String strResponse, int networkPerfType) {
                // Bad JSON or a failed decryption is logged and the listener receives a null
                // response.
                try {
                    if (listener != null) {
                        // A body whose root lacks a data object gives the listener a null
                        // response.
                        JSONObject jsonRoot = new JSONObject(strResponse).optJSONObject("data");
                        if (jsonRoot == null) {
                            listener.onResponse(request, null);
                        } else {
                            String enc = jsonRoot.optString("enc");
                            // An empty or missing enc string produces no listener call at all,
                            // unlike the missing-data case above.
                            if (!TextUtils.isEmpty(enc)) {
                                String publicKTwo = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB";
                                // enc is overwritten with the result of decrypting it under the
                                // constant string above, so both the debug log and the listener
                                // see the decrypted text.
                                enc = RSA.decryptLongByPublic(enc, publicKTwo);
                                // The decrypted body is logged only when NetworkRequestBase.DEBUG
                                // is set.
                                if (NetworkRequestBase.DEBUG) {
                                    Log.d("NEWS_SDK_NETWORK", "location response:" + enc);
                                }
                                listener.onResponse(request, enc);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("NEWS_SDK_NETWORK", "location response error", e);
                    if (listener != null) {
                        listener.onResponse(request, null);
                    }
                }


            }
        }).fetch();
    }

    public static void requestCityList(final Context context, final Listener listener) {
        RequestBase r = RequestFactory.buildCityListReq();
        if (r == null) {
            return;
        }

        new NetworkHttpGet(context, r, new NetworkHttpGet.Listener() {

            @Override
            public void onResponse(Context appContext, long start_time, long end_time, RequestBase request, String strResponse, int networkPerfType) {
                // No parsing is done here: the raw body, whatever it contains, goes straight to
                // the listener.
                if (listener != null) {
                    listener.onResponse(request, strResponse);
                }
            }
        }).fetch();
    }
}
