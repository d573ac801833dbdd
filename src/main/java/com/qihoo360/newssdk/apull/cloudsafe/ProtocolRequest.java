/*
 * Wraps one encrypted query exchange around a NetworkRequest and caches session keys across
 * instances. doQuery picks the protocol: with no live cached session key for the current public
 * key, V6Protocol negotiates one while sending the request, and the filled SessionKey is cached on
 * success. With a live key, V11Protocol sends with it, and if the server reports the key invalid,
 * V6Protocol runs again with the same SessionKey object. query runs this on the caller's thread,
 * while queryAsync runs it on a new thread and posts the result to the main looper, so the
 * callback runs on the main thread.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolRequest {
    /**
     * 0x64 is 100, so the four codes run from 100 to 103; doQuery itself never writes mErrcode or
     * mPackageSize, leaving both at 0.
     */
    public static final int ERR_CODE_UDP_DIRECT_SUCCESS = 0x64;
    public static final int ERR_CODE_UDP_SUCCESS = ERR_CODE_UDP_DIRECT_SUCCESS + 1;
    public static final int ERR_CODE_HTTP_SUCCESS = ERR_CODE_UDP_DIRECT_SUCCESS + 2;
    public static final int ERR_CODE_HTTP_TIMEOUT = ERR_CODE_UDP_DIRECT_SUCCESS + 3;
    private static final int MSG_QUERY_FINISHED = 1;
    private static final boolean DEBUG = false;
    private static final String TAG = "ProtocolRequest";
    //key=NACL公钥，value=session symmetric key
    private static Map<byte[][], V6Protocol.SessionKey> sKeyMap = Collections.synchronizedMap(new HashMap<byte[][], V6Protocol.SessionKey>());
    // NACL公钥，需替换为实际值
    private static final byte[][] NEW_PUBLIC_NACL_KEY_DEFAULT = {
            new byte[32],
            new byte[32]
    };

    public static class CheckResult {
        //网络错误码
        public int mErrcode;
        //原始byte流
        public byte[] mData;
        //发出请求包的大小
        public int mPackageSize;
    }

    public interface ICallBack {
        public void onQueryFinished(byte[] requestData, CheckResult result);
    }

    /**
     * Bound to the main looper, so a ProtocolRequest can be created on any thread while callbacks
     * still arrive on the main thread.
     */
    private final InternalHandler sHandler = new InternalHandler(Looper.getMainLooper());
    private byte[][] mKey = NEW_PUBLIC_NACL_KEY_DEFAULT;
    private int mMethod = 10;
    private NetworkRequest mNetworkRequest = null;

    public ProtocolRequest(String httpAddress, String UdpHost, boolean tryUdpFirst) {
        mNetworkRequest = new NetworkRequest(httpAddress, UdpHost, tryUdpFirst);
    }

    /**
     * Replaces the key used for the cache lookup and for negotiation. A null key makes the cache
     * lookup fall back to the default key, while the protocols still receive null.
     */
    public void setKeyAndMethod(byte[][] key, int method) {
        mKey = key;
        mMethod = method;
    }

    public CheckResult query(byte[] requestData) {
        return doQuery(requestData);
    }

    public void queryAsync(byte[] requestData, ICallBack cb) {
        new Thread(new MyRunnable(requestData, cb)).start();
    }

    /**
     * 取得通信的key
     *
     * @param naclKeyVal
     * @return sessionkey的字节码
     * 失败则返回null
     */
    private static V6Protocol.SessionKey getSessionSymmetricKey(byte[][] naclKeyVal) {
        V6Protocol.SessionKey ret = null;
        long currentTime = System.currentTimeMillis();
        byte[][] naclKey = naclKeyVal;
        if (naclKey == null) {
            naclKey = NEW_PUBLIC_NACL_KEY_DEFAULT;
        }
        V6Protocol.SessionKey mapSymmetricKey = sKeyMap.get(naclKey);
        // A cached key is reused only while the current time is before mExpiry and its key bytes
        // are set; otherwise the null return forces a fresh negotiation.
        if (mapSymmetricKey != null && currentTime < mapSymmetricKey.mExpiry
                && mapSymmetricKey.mSessionSymmetricKey != null) {//用事先计算好的key
            ret = mapSymmetricKey;
        }
        return ret;
    }

    private class MyRunnable implements Runnable {
        private ICallBack mCallback = null;
        private byte[] mRequestData = null;

        public MyRunnable(byte[] requestData, ICallBack cb) {
            mRequestData = requestData;
            mCallback = cb;
        }

        @Override
        public void run() {
            CheckResult result = doQuery(mRequestData);
            sHandler.sendMessage(sHandler.obtainMessage(MSG_QUERY_FINISHED, new CallBackResult(mRequestData, mCallback, result)));
        }
    }

    private static class CallBackResult {
        final ICallBack mCallback;
        final byte[] mData;
        final CheckResult mResult;

        CallBackResult(byte[] data, ICallBack cb, CheckResult result) {
            mCallback = cb;
            mData = data;
            mResult = result;
        }
    }

    private class InternalHandler extends Handler {
        InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_FINISHED:
                    CallBackResult r = (CallBackResult) msg.obj;
                    r.mCallback.onQueryFinished(r.mData, r.mResult);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private CheckResult doQuery(byte[] requestData) {
        CheckResult result = new CheckResult();
        // Null or empty input skips the network entirely and returns a CheckResult whose mData is
        // null.
        if (requestData != null && requestData.length != 0) {
            V6Protocol.SessionKey sessionSymmetricKey = getSessionSymmetricKey(mKey); //以前协商过的key
            if (sessionSymmetricKey == null) {
                V6Protocol.SessionKey symmetricKeyAndExpiry = new V6Protocol.SessionKey(); //新协商key
                V6Protocol protocol = new V6Protocol(mNetworkRequest, mKey, (byte) mMethod);
                // symmetricKeyAndExpiry is passed in empty and is cached under mKey only when a
                // reply comes back, so a failed negotiation leaves the cache untouched.
                result.mData = protocol.query(requestData, symmetricKeyAndExpiry);

                if (result.mData != null) {
                    sKeyMap.put(mKey, symmetricKeyAndExpiry);
                }
            } else {
                byte[] symmetricKey = sessionSymmetricKey.mSessionSymmetricKey;
                byte[] keyId = sessionSymmetricKey.mKid;
                V11Protocol v11Protocol = new V11Protocol(mNetworkRequest, symmetricKey, keyId, (byte) mMethod);
                result.mData = v11Protocol.query(requestData);
                // Only ERROR_SYMMETRICKEY_INVALID triggers renegotiation; any other failure
                // returns null data and leaves the stale key in the cache.
                if (result.mData == null && v11Protocol.getErrorNum() == V11Protocol.ERROR_SYMMETRICKEY_INVALID) {
                    V6Protocol protocol = new V6Protocol(mNetworkRequest, mKey, (byte) mMethod);
                    result.mData = protocol.query(requestData, sessionSymmetricKey);
                    if (result.mData != null) {
                        sKeyMap.put(mKey, sessionSymmetricKey);
                    }
                }
            }
            return result;
        }

        return result;
    }
}
