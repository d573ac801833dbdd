/*
 * Turns a download address into a hash, a length, a P2P connection limit, an HTTP URL, and a bit
 * mask of which download kinds were found. ParsePdown resets every field first, so the getters
 * always describe only the most recently parsed string. Text without the scheme is taken whole as
 * an HTTP URL. The scheme form is split into at most four fields, and each field is used only if
 * it is valid.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

/**
 * 下载地址解析。两种写法：
 * <ul>
 * <li>普通 http(s) 地址：只走 HTTP 下载（类型 2）。</li>
 * <li>pdown://HASH|LENGTH|MAXCONN|URL：HASH 为 40 位十六进制文件 hash，LENGTH 为文件长度（未知写 0），
 * MAXCONN 为 P2P 最大连接数，URL 为可选的 http 地址。有 hash 时带 P2P（位 1），有 URL 时带 HTTP（位 2）。</li>
 * </ul>
 */
public class PdownMgr {
    public static final String PDOWN_SCHEME = "pdown://";
    private static final int DEFAULT_P2P_MAXCONN = 50;

    private String m_strHttpUrl = "";
    private String m_strFileHash;
    private long m_lFileLength;
    private int m_nP2PMaxConn = DEFAULT_P2P_MAXCONN;
    private int m_nDownloadType;

    public boolean ParsePdown(String strPdown) {
        m_strHttpUrl = "";
        m_strFileHash = null;
        m_lFileLength = 0;
        m_nP2PMaxConn = DEFAULT_P2P_MAXCONN;
        m_nDownloadType = 0;
        if (strPdown == null) {
            return false;
        }
        String text = strPdown.trim();
        if (!text.regionMatches(true, 0, PDOWN_SCHEME, 0, PDOWN_SCHEME.length())) {
            m_strHttpUrl = text;
            m_nDownloadType = text.length() > 0 ? Base.P2SP_TASK_TYPE_P2S : 0;
            return text.length() > 0;
        }

        String[] parts = text.substring(PDOWN_SCHEME.length()).split("\\|", 4);
        try {
            // A hash that is not exactly 40 hex digits is ignored rather than rejected, so the
            // address can still succeed as HTTP-only.
            if (parts.length > 0 && parts[0].matches("[0-9a-fA-F]{40}")) {
                m_strFileHash = parts[0].toUpperCase();
                m_nDownloadType |= Base.P2SP_TASK_TYPE_P2P;
            }
            if (parts.length > 1 && parts[1].length() > 0) {
                m_lFileLength = Long.parseLong(parts[1]);
            }
            if (parts.length > 2 && parts[2].length() > 0) {
                try {
                    m_nP2PMaxConn = Integer.parseInt(parts[2]);
                } catch (NumberFormatException e) {
                    m_nP2PMaxConn = DEFAULT_P2P_MAXCONN;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric length becomes 0 and also skips the max-connection field, which keeps
            // its default of 50. The hash and URL are still used.
            m_lFileLength = 0;
        }
        if (parts.length > 3 && parts[3].trim().length() > 0) {
            m_strHttpUrl = parts[3].trim();
            m_nDownloadType |= Base.P2SP_TASK_TYPE_P2S;
        }
        return m_nDownloadType != 0;
    }

    /** 位 1 为 P2P，位 2 为 HTTP */
    public int GetDownloadType() {
        return m_nDownloadType;
    }

    public String GetHttpUrl() {
        return m_strHttpUrl;
    }

    public String GetFileHash() {
        return m_strFileHash;
    }

    public long GetFileLength() {
        return m_lFileLength;
    }

    public int GetP2PMaxConn() {
        return m_nP2PMaxConn;
    }
}
