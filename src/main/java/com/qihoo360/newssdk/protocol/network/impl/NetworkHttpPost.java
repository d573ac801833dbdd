/*
 * Changes only the sending step of NetworkHttpGet, so the same timing, recording and callback flow
 * applies to form-encoded POST requests.
 */
package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;

import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * POST 请求，内容为 RequestBase.getPostData()（没有时为空内容）。回调规则与 NetworkHttpGet 相同。
 */
public class NetworkHttpPost extends NetworkHttpGet {

    public interface Listener extends NetworkHttpGet.Listener {
    }

    public NetworkHttpPost(Context context, RequestBase request, Listener listener) {
        super(context, request, listener);
    }

    @Override
    Result send(String uri) {
        String data = mRequest.getPostData();
        // An empty array rather than null is passed so that execute still takes its POST branch.
        byte[] body = data == null ? new byte[0] : data.getBytes();
        return execute(uri, mRequest.getCookie(), body, "application/x-www-form-urlencoded");
    }
}
