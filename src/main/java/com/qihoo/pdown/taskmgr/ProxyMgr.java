/*
 * Caches the system HTTP proxy as an IP string and a port for other components to read. ResetProxy
 * clears the cache and refills it only when a host property exists and both port parsing and name
 * resolution succeed; any failure leaves no proxy and port 80. Every method synchronizes on the
 * instance, so a reader never sees the host from one reset paired with the port from another.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

import java.net.InetAddress;

/**
 * 系统 HTTP 代理。Android 把当前网络的代理写在 http.proxyHost / http.proxyPort 两个系统属性里，
 * ResetProxy 重新读取；代理主机名会解析成点分 IP，因为 CHttpSocket 只按 IP 连接。
 */
public class ProxyMgr {
    private String m_strProxySrv;
    private int m_nProxyPort = 80;

    public synchronized void ResetProxy() {
        m_strProxySrv = null;
        m_nProxyPort = 80;
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.trim().length() == 0) {
            return;
        }
        host = host.trim();
        String port = System.getProperty("http.proxyPort");
        try {
            if (port != null && port.trim().length() > 0) {
                m_nProxyPort = Integer.parseInt(port.trim());
            }
            if (!host.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
                // The name lookup runs while the instance lock is held, so the getters wait until
                // it finishes.
                host = InetAddress.getByName(host).getHostAddress();
            }
            m_strProxySrv = host;
        } catch (Exception e) {
            m_strProxySrv = null;
            m_nProxyPort = 80;
            if (Base.openlog) {
                com.qihoo.pdown.uitls.QHLogger.warning("ProxyMgr ResetProxy error:" + e);
            }
        }
    }

    public synchronized boolean IsHaveProxy() {
        return m_strProxySrv != null;
    }

    public synchronized String getProxySrv() {
        return m_strProxySrv;
    }

    public synchronized int getProxyPort() {
        return m_nProxyPort;
    }
}
