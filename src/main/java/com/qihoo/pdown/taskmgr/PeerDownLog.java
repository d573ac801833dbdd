/*
 * Records, for one ip and port, the slices fetched from that source and the slices marked invalid
 * for it. Callers match a record to a source with IsEqual. Every setter drops negative slice
 * numbers, and every getter reports them as false.
 */
package com.qihoo.pdown.taskmgr;

import java.util.BitSet;

/**
 * 按地址（ip + 端口）记录从该来源下载过的片，以及校验失败后对该来源无效的片。
 */
public class PeerDownLog {
    private final String m_strIP;
    private final int m_nPort;
    private final BitSet m_bsDownload = new BitSet();
    private final BitSet m_bsInvalid = new BitSet();

    public PeerDownLog(String ip, int port) {
        m_strIP = ip;
        m_nPort = port;
    }

    public boolean IsEqual(String ip, int port) {
        return m_nPort == port && (m_strIP == null ? ip == null : m_strIP.equals(ip));
    }

    /** 记录 from 到 to（含）的片，超出 nSliceNum 的部分忽略 */
    public void AddDownloadedSlice(int from, int to, int nSliceNum) {
        // Clamps to the last slice. With nSliceNum 10, a range of 8 to 12 sets only 8 and 9, and a
        // from value beyond the clamped end sets nothing.
        int end = Math.min(to, nSliceNum - 1);
        for (int i = from; i <= end; i++) {
            if (i >= 0) {
                m_bsDownload.set(i);
            }
        }
    }

    public boolean IsSliceDownload(int slice) {
        return slice >= 0 && m_bsDownload.get(slice);
    }

    public void AddInvalidSlice(int slice) {
        if (slice >= 0) {
            m_bsInvalid.set(slice);
        }
    }

    public boolean IsInvalidSlice(int slice) {
        return slice >= 0 && m_bsInvalid.get(slice);
    }
}
