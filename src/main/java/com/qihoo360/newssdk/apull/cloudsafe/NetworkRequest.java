/*
 * Sends one request payload and returns the raw reply bytes, either over HTTP POST alone or as a
 * race in which a UDP datagram goes first. With UDP enabled, request submits a MyUdpTask wrapping
 * Task to a shared single-thread executor, waits briefly, then falls back to requestByHttp; the
 * UDP future holds the pending HttpPost so a late UDP answer can abort it. If HTTP then fails
 * after a UDP timeout, request blocks on the UDP future for its result. Every failure is swallowed
 * and comes back as a null return.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkRequest {
    private static final int MAX_UDP_PACKAGE_SIZE = 1472;
    private static final int UDP_PORT = 53;
    private static final int UDP_WAIT_TIMEOUT = 500;
    private static final int UDP_SOCKET_TIMEOUT = 5 * 1000;
    private static final boolean DEBUG = false;
    private static final String TAG = "NetworkRequest";
    private String mHttpAddress = null;
    private String mUdpHost = null;
    private boolean mTryUdpFirst = false;
    /**
     * Shared by all instances and created by the first constructor that enables UDP; with one
     * thread, queued UDP attempts run one after another.
     */
    private static ExecutorService sExecutor;

    NetworkRequest(String httpAddress, String UdpHost, boolean tryUdpFirst) {
        mHttpAddress = httpAddress;
        mUdpHost = UdpHost;
        mTryUdpFirst = tryUdpFirst;
        if (mTryUdpFirst && sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    byte[] request(byte[] data) {
        byte[] ret = null;
        boolean timeout = false;
        MyUdpTask t = null;
        if (mTryUdpFirst) {
            Task task = new Task(data);
            t = new MyUdpTask(task);
            sExecutor.submit(t);
            try {
                // Waits at most UDP_WAIT_TIMEOUT (500 ms). A reply at 300 ms is returned here and
                // no HTTP request is made; a null reply or any non-timeout failure leaves timeout
                // false, so HTTP runs without a link to the UDP task.
                ret = t.get(UDP_WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                if (ret != null) {
                    return ret;
                }
            } catch (TimeoutException e) {
                timeout = true;
            } catch (Exception e) {
            }
        }

        if (timeout) {
            // After a timeout the UDP attempt keeps running, and passing it in lets its done()
            // abort this POST. Example: UDP answers at 800 ms while HTTP is pending, the abort
            // makes execute throw, requestByHttp returns null, and the get() below hands back the
            // UDP bytes.
            ret = requestByHttp(data, t);
        } else {
            ret = requestByHttp(data, null);
        }
        if (ret == null) {
            if (timeout) {
                try {
                    // Blocks with no time limit, though the UDP receive itself gives up after
                    // UDP_SOCKET_TIMEOUT (5 s) and then yields null.
                    ret = t.get(); //HTTP失败：等待UDP结果
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

    private byte[] requestByHttp(byte[] data, MyUdpTask task) {
        byte[] ret = null;
        // Creates a new client on each call and closes it in finally. The connection timeout is 15
        // s, and only a 200 status produces bytes; any other status, exception or error returns
        // null.
        AndroidHttpClient ac = AndroidHttpClient.newInstance("");
        HttpPost httpPost = new HttpPost(mHttpAddress);
        HttpEntity entity = new ByteArrayEntity(data);
        httpPost.setEntity(entity);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        httpPost.setParams(httpParameters);
        if (task != null) {
            task.setNeedCanceldHttpPost(httpPost);
        }
        try {
            HttpResponse httpResponse = ac.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                InputStream is = httpResponse.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int n;
                byte[] buf = new byte[8192];
                while ((n = is.read(buf)) > 0) {
                    baos.write(buf, 0, n);
                }
                ret = baos.toByteArray();
            }
        } catch (Error e) {
        } catch (Exception e) { /* ignore */
        } finally {
            ac.close();
        }
        return ret;
    }

    private byte[] requestByUdp(byte[] data) {
        DatagramSocket datagramSocket = null;
        try {
            InetAddress serverAddress = InetAddress.getByName(mUdpHost);
            datagramSocket = new DatagramSocket();
            // The whole payload goes out as a single datagram to UDP_PORT on the host, which is
            // resolved again on each call.
            DatagramPacket datagramPacket = new DatagramPacket(data, data.length, serverAddress, UDP_PORT);
            datagramSocket.setSoTimeout(UDP_SOCKET_TIMEOUT);
            datagramSocket.send(datagramPacket);
            // DatagramPacket cuts any reply longer than MAX_UDP_PACKAGE_SIZE (1472 bytes) to that
            // length. If no reply arrives within 5 s, receive throws and the method returns null.
            byte[] buffer = new byte[MAX_UDP_PACKAGE_SIZE];
            DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
            datagramSocket.receive(receivePacket);
            int packageLength = receivePacket.getLength();
            byte[] b = receivePacket.getData();
            // Example: a 200-byte reply yields a 200-byte array, not the 1472-byte buffer.
            byte[] ret = new byte[packageLength];
            for (int i = 0; i < packageLength; i++) {//剔除不需要的空字节
                ret[i] = b[i];
            }
            return ret;
        } catch (Exception e) {
        } finally {
            try {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    private static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final String HEX = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
        return sb.toString();
    }

    class Task implements Callable<byte[]> {
        byte[] mData = null;

        Task(byte[] data) {
            mData = data;
        }

        @Override
        public byte[] call() throws Exception {
            return requestByUdp(mData);
        }
    }

    /**
     * done() runs once the UDP call has completed, so get() inside it returns at once; the POST is
     * aborted only when one was attached and the reply is non-null.
     */
    class MyUdpTask extends FutureTask<byte[]> {
        HttpPost mPost = null;

        MyUdpTask(Callable<byte[]> callable) {
            super(callable);
        }

        void setNeedCanceldHttpPost(HttpPost post) {
            mPost = post;
        }

        @Override
        protected void done() {
            try {
                // UDP成功返回后取消仍在进行的HTTP请求
                if (mPost != null && get() != null) {
                    mPost.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
