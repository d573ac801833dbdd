/*
 * Tracks one connection's outstanding range requests, its byte counts and timings, and, for peers,
 * which pieces the peer has. Requests enter through AddRange, advance through SetRange, and leave
 * through ClrRange or CheckTimeOut. The Exist*, IsDlSlice and IsHungry queries read that list. The
 * PieceInfo built from the file length maps slices to pieces and sizes the peer bitmap, so setSize
 * must be called again once the length is known for the bitmap to grow.
 */
package com.qihoo.pdown.taskmgr;

import java.util.Vector;

/**
 * PieceMgr 中一个连接（cid）的控制块。HTTP 连接（类型 2）同时只有一个区间请求；
 * P2P 连接（类型 1）可有多个单片请求，并带有对端的块位图。
 */
public class CidPcb {
    /**
     * Only this type counts as a peer; any other value is treated as HTTP.
     */
    private static final int CID_TYPE_PEER = 1;
    /** P2P 连接同时挂着的请求数上限 */
    private static final int MAX_PEER_REQUESTS = 4;
    /** 请求超过这个时间没有数据就丢弃 */
    private static final long REQUEST_TIMEOUT = 30 * 1000;

    private final int m_nCid;
    private final int m_nType;
    private final String m_strIP;
    private final int m_nPort;
    private long m_lFileLen;
    private final PieceInfo m_PieceInfo = new PieceInfo();

    private eP2pType m_eP2pType = eP2pType.eP2pTypeTcp;
    private int m_nVersion;
    private BitField m_bfPeer;

    private final Vector<CidDownloading> m_vecDling = new Vector<CidDownloading>();
    /**
     * Start of the first request added to an empty list; SetFromAlign can move it.
     */
    private long m_lFromAlign;
    private long m_lHistoryDownload;
    private final long m_lStartTick;
    private long m_lLastRequestTick;
    private long m_lLastReceiveTick;

    public CidPcb(int cid, int type, String ip, int port, long fileLen) {
        m_nCid = cid;
        m_nType = type;
        m_strIP = ip;
        m_nPort = port;
        m_lStartTick = System.currentTimeMillis();
        setSize(fileLen);
    }

    public int getCid() {
        return m_nCid;
    }

    public int getType() {
        return m_nType;
    }

    public String getIP() {
        return m_strIP;
    }

    public int getPort() {
        return m_nPort;
    }

    public void setSize(long fileLen) {
        m_lFileLen = fileLen;
        m_PieceInfo.Reset(fileLen);
        // BitField.BitLength is in bytes
        if (m_bfPeer != null && fileLen > 0 && m_bfPeer.BitLength() < m_PieceInfo.GetPieceBfLen()) {
            // Here the bitmap only grows, never shrinks, so bits already set survive.
            m_bfPeer.Expand(m_PieceInfo.GetPieceBfLen() - m_bfPeer.BitLength());
        }
    }

    public void SetP2PType(eP2pType type) {
        m_eP2pType = type;
    }

    public eP2pType getP2PType() {
        return m_eP2pType;
    }

    public void SetVersion(int nVersion) {
        m_nVersion = nVersion;
    }

    public int getVersion() {
        return m_nVersion;
    }

    /** 对端的整个块位图 */
    public boolean SetBitfield(byte[] bitfield, int len) {
        if (bitfield == null || len <= 0) {
            return false;
        }
        // Replaces any earlier bitmap, which drops the have updates received before it.
        m_bfPeer = new BitField(bitfield, len);
        return true;
    }

    /** 对端新增了一块（have） */
    public boolean SetBitfield(int piece) {
        if (piece < 0) {
            return false;
        }
        if (m_bfPeer == null) {
            // Without a known length, the bitmap is sized just to hold this piece; for example,
            // piece 10 gives 2 bytes.
            int bytes = m_PieceInfo.GetPieceBfLen() > 0 ? m_PieceInfo.GetPieceBfLen() : piece / 8 + 1;
            m_bfPeer = new BitField();
            m_bfPeer.Expand(bytes);
        }
        if (piece >= m_bfPeer.BitCount()) {
            // Grows the bitmap to piece / 8 + 1 bytes; for example, piece 20 against a 2-byte
            // bitmap adds 1 byte.
            m_bfPeer.Expand(piece / 8 + 1 - m_bfPeer.BitLength());
        }
        return m_bfPeer.Set(piece, true);
    }

    /** 对端是否有该片所在的块 */
    public boolean IsAvail(int slice) {
        if (m_bfPeer == null || m_PieceInfo.GetPieceNum() == 0) {
            return false;
        }
        // The slice is first mapped to a piece with GetPieceBegin, and then that bit is read.
        return m_bfPeer.IsSet(m_PieceInfo.GetPieceBegin(slice));
    }

    /** 对端拥有全部块 */
    public boolean IsSeeder() {
        if (m_bfPeer == null || m_PieceInfo.GetPieceNum() == 0) {
            return false;
        }
        // Only the first GetPieceNum bits count; padding bits in the last byte are ignored.
        for (int i = 0; i < m_PieceInfo.GetPieceNum(); i++) {
            if (!m_bfPeer.IsSet(i)) {
                return false;
            }
        }
        return true;
    }

    /** 新增请求 [fr, to) */
    public void AddRange(long fr, long to) {
        if (m_vecDling.isEmpty()) {
            m_lFromAlign = fr;
        }
        m_vecDling.add(new CidDownloading(fr, to));
        m_lLastRequestTick = System.currentTimeMillis();
    }

    /** 数据 [fr, to) 已写入：覆盖 fr 的请求前进到 to */
    public void SetRange(long fr, long to) {
        for (CidDownloading dl : m_vecDling) {
            // Only the first request that covers fr moves; the receive time is updated even if no
            // request matched.
            if (dl.Covers(fr)) {
                dl.CurrentPos = to;
                break;
            }
        }
        m_lLastReceiveTick = System.currentTimeMillis();
    }

    /** 去掉与 [fr, to) 交叠的请求 */
    public void ClrRange(long fr, long to) {
        for (int i = m_vecDling.size() - 1; i >= 0; i--) {
            if (m_vecDling.get(i).Overlaps(fr, to)) {
                m_vecDling.remove(i);
            }
        }
    }

    /** 文件长度得知后，把长度未知的请求截到文件尾 */
    public void SetToPos(long to) {
        for (CidDownloading dl : m_vecDling) {
            // Also cuts back requests that run past the new end.
            if (dl.RequestTo == -1 || dl.RequestTo > to) {
                dl.RequestTo = to;
            }
        }
    }

    /** 有请求结束于 pos */
    public boolean ExistToPos(long pos) {
        for (CidDownloading dl : m_vecDling) {
            if (dl.RequestTo == pos) {
                return true;
            }
        }
        return false;
    }

    /** 有请求还未写到 pos（pos 在其剩余部分之内） */
    public boolean ExistCurrentPos(long pos) {
        for (CidDownloading dl : m_vecDling) {
            if (dl.Covers(pos)) {
                return true;
            }
        }
        return false;
    }

    /** 第一个请求当前写到的位置，没有请求时为 -1 */
    public long getCurrentPos() {
        if (m_vecDling.isEmpty()) {
            return -1;
        }
        // This is the oldest request, since AddRange appends.
        return m_vecDling.get(0).CurrentPos;
    }

    public boolean IsDlSlice(int slice) {
        // The long cast keeps large slice numbers from overflowing int.
        long pos = (long) slice * m_PieceInfo.GetSliceSize();
        return ExistCurrentPos(pos);
    }

    public boolean IsWorking() {
        return !m_vecDling.isEmpty();
    }

    /** HTTP 连接空闲即饥饿；P2P 连接挂着的请求不足上限即饥饿 */
    public boolean IsHungry() {
        // An HTTP connection carries one range at a time, so it is hungry only when its list is
        // empty; a peer stays hungry below 4 requests.
        if (m_nType != CID_TYPE_PEER) {
            return m_vecDling.isEmpty();
        }
        return m_vecDling.size() < MAX_PEER_REQUESTS;
    }

    /** 丢弃超时未收到数据的请求 */
    public void CheckTimeOut() {
        long now = System.currentTimeMillis();
        for (int i = m_vecDling.size() - 1; i >= 0; i--) {
            CidDownloading dl = m_vecDling.get(i);
            // Data arriving on the connection restarts the clock for every request: a request made
            // at 0 with the last data at 25 s is still kept at 50 s and dropped after 55 s.
            if (now - Math.max(dl.RequestTick, m_lLastReceiveTick) > REQUEST_TIMEOUT) {
                m_vecDling.remove(i);
            }
        }
    }

    public Vector<CidDownloading> GetDling() {
        // Returns a new Vector, so callers can iterate while the list changes; the CidDownloading
        // objects inside are shared.
        return new Vector<CidDownloading>(m_vecDling);
    }

    public long GetFromAlign() {
        return m_lFromAlign;
    }

    public void SetFromAlign(long pos) {
        m_lFromAlign = pos;
    }

    public void AddHistoryDownload(long len) {
        m_lHistoryDownload += len;
    }

    public void AddHistoryDownloadDup(long len) {
    }

    public long GetHistoryDownload() {
        return m_lHistoryDownload;
    }

    public long getLastRequestTick() {
        return m_lLastRequestTick;
    }

    public long getLastReceiveTick() {
        return m_lLastReceiveTick;
    }

    public long getRunningTime() {
        return System.currentTimeMillis() - m_lStartTick;
    }
}
