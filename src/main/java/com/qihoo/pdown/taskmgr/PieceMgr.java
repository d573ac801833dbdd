/*
 * Tracks which parts of one download are done, who owns them and how many bytes came from each
 * kind of source. The file is cut into fixed-size slices grouped into pieces. Static (HTTP)
 * connections are given byte ranges through AllocRange/WriteRange, and peer connections are given
 * single slices through AllocSlice/WriteSlice. Both share m_vecSlice, which holds for each slice
 * either the finished marker, the idle marker or the CID that owns it. Slices only become verified
 * in m_bfCheck through SetPiece or RestoreBitfield. SetFileSize or LoadTorrent must fix the file
 * length before any slice-based call works; until then static ranges are handed out open-ended.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PieceMgr {

    /**
     * Type tags passed to CidPcb; InitCID picks one by overload, and the HTTP/P2P counters rise
     * and fall with them.
     */
    private static final int CID_TYPE_PEER = 1;
    private static final int CID_TYPE_STATIC = 2;
    /**
     * Bytes per mebibyte; m_nPriviligeSize is given in these units.
     */
    private static final long PER_ONE_M = 1024L * 1024L;

    private PieceInfo m_PieceInfo = new PieceInfo();

    /**
     * Verified-slice bitfield, one bit per slice and sized in __SetFileSize. Bits are set only
     * through SetPiece and RestoreBitfield, so data written through WriteRange/WriteSlice is not
     * counted here until its piece is confirmed.
     */
    private BitField m_bfCheck = new BitField();
    private int m_nMaxConnects = 1;
    private int m_nTaskID;

    private int m_nErrcode;
    private boolean m_bFilePanic;
    private long m_fileLen;

    private long m_RestoreLen;
    /**
     * Bytes of pieces rejected by ClrPieceAvail; subtracted in GetDownLength so the same bytes can
     * be counted again when they are downloaded a second time.
     */
    private long m_InvaildLen;
    private long m_nP2PDonation;
    private long m_nP2SDonation;
    private long m_nP2SDupBytes;
    private long m_nP2PDupBytes;
    private long m_nP2PTcpDonation;
    private long m_nP2PTcpDupBytes;
    private long m_nP2PUdpDonation;
    private long m_nP2PUdpDupBytes;
    private long m_nP2PUtpDonation;
    private long m_nP2PUtpDupBytes;
    private long m_nWanDonation;
    private long m_nWanDupBytes;

    private int m_nCidHttpNum;
    private int m_nCidP2pNum;

    /**
     * Index of the last slice the peer scheduler looks at; __TryAllocateSlice scans backwards from
     * here.
     */
    private int m_nP2PWinEnd;
    private int m_nP2PWinBegin;
    private int m_nHttpMinPiece;	//slice
    private int m_nP2pWinRange;		//slice-by-slice

    private boolean m_bPrivilige;
    private int		m_nPriviligeSize;	//M
    private int		m_nPriviligeSliceNum;
    /**
     * Byte limit of the priority window from UpdateToSlice; 0 means no window is in force, and
     * once it reaches the file length it stops moving.
     */
    private long	m_nPriviligeUpdateBytes;

    boolean		m_bLoadTorrent;
    CTorrent m_ptorrent;
    
    /**
     * Per-slice state: Base.eSliceFinish, Base.eSliceIdle, or the CID that was handed the slice by
     * __set_slice_cid.
     */
    Vector<Integer> m_vecSlice = new Vector<Integer>();
    /**
     * One log per ip/port pair, kept across CancelCID so invalid-slice marks survive a reconnect;
     * only UnInit clears it.
     */
    Vector<PeerDownLog> m_vecDownLog = new Vector<PeerDownLog>();
    /**
     * Pieces invalidated by ClrPieceAvail whose first slice-aligned rewrite has not yet arrived;
     * see __CheckDamPiece.
     */
    Map<Integer,Integer> m_mapInvaildPiece = new HashMap<Integer, Integer>();
    Map<Integer,CidPcb> m_mapCidPcb = new HashMap<Integer, CidPcb>();
    Vector<Integer> m_vecSliceFinishOwner = new Vector<Integer>();
    public PieceMgr(int p_nTaskId) {
        this.m_nTaskID = p_nTaskId;
        __initialize();
    }

    /**
     * Resets counters and tuning values to defaults, including m_fileLen back to 0, so a later
     * __SetFileSize is accepted again. The bitfield, slice vector, CID map and download logs are
     * left untouched.
     */
    private void __initialize() {
        m_nErrcode = 300;
        m_bFilePanic = false;
        m_fileLen = 0;
        m_RestoreLen = 0;
        m_InvaildLen = 0;
        m_nP2SDupBytes = 0;
        m_nP2PDupBytes = 0;
        m_nP2PDonation = 0;
        m_nP2SDonation = 0;
        m_nP2PTcpDonation = 0;
        m_nP2PTcpDupBytes = 0;
        m_nP2PUdpDonation = 0;
        m_nP2PUdpDupBytes = 0;
        m_nP2PUtpDonation = 0;
        m_nP2PUtpDupBytes = 0;
        m_nWanDonation = 0;
        m_nWanDupBytes = 0;
        m_nCidHttpNum = 0;
        m_nCidP2pNum = 0;
        m_nP2PWinEnd = 0;
        m_nP2PWinBegin = 0;
        m_nHttpMinPiece = 2;
        m_nP2pWinRange = 2;
        m_nPriviligeSize = 10;
        m_bPrivilige = false;
        m_nPriviligeSliceNum = 0;
        m_nPriviligeUpdateBytes = 0;
        m_bLoadTorrent = false;
    }

    /**
     * A zero size is rejected before anything is reset, so a failed Init leaves the previous state
     * in place.
     */
    public boolean Init(long p_file_size) {
        if (p_file_size == 0) {
            return false;
        }

        __initialize();
        return __SetFileSize(p_file_size);
    }

    public boolean Init() {
        __initialize();
        return true;
    }

    /**
     * Drops all connections and download logs; the slice vector and bitfield are kept.
     */
    public void UnInit() {
        m_bLoadTorrent = false;
        m_vecDownLog.clear();
        CancelAllCID();
    }

    public int getErrcode() {
        return m_nErrcode;
    }

    public int getTaskID() {
        return m_nTaskID;
    }

    public int getHttpNum() {
        return m_nCidHttpNum;
    }

    public int getP2PNum() {
        return m_nCidP2pNum;
    }

    /**
     * Once LoadTorrent has found a length mismatch, the size is frozen; otherwise __SetFileSize
     * still refuses a second non-zero size.
     */
    public boolean SetFileSize(long p_file_size) {
        if (m_bFilePanic) {
            return false;
        }

        return __SetFileSize(p_file_size);
    }

    public void setMaxConnects(int nMaxConnects) {
        this.m_nMaxConnects = nMaxConnects;
    }

    /**
     * Clamps to at least 2 slices, the smallest run __TryAllocateRange will still split for a
     * second HTTP source.
     */
    public void SetHttpMinPiece(int nMinPiece) {
        this.m_nHttpMinPiece = (nMinPiece <= 2 ? 2 : nMinPiece);
    }

    /**
     * Only 0 is mapped to 1; the value multiplies the P2P count in __UpdateP2pWin to size the
     * window.
     */
    public void SetP2pWinRange(int nSliceRange) {
        this.m_nP2pWinRange = (nSliceRange == 0 ? 1 : nSliceRange);
    }

    /**
     * Accepts one torrent per manager; later calls fail with 306 until UnInit clears
     * m_bLoadTorrent.
     */
    public boolean LoadTorrent(byte[] p_torrent_data, int p_size,
                               String hash_str) {
        if (m_bLoadTorrent) {
            m_nErrcode = 306;
            return false;
        }

        m_ptorrent = new CTorrent();
        if (m_ptorrent == null) {
            m_nErrcode = 303;
            return false;
        }

        if (!m_ptorrent.LoadTorrent(p_torrent_data, p_size)) {
            m_nErrcode = 305;
            m_ptorrent = null;
            return false;
        }

        // The expected info hash arrives as a string and is converted into 20 bytes before
        // CheckTorrent compares it with the loaded torrent.
        byte[] db_hash = new byte[20];
        Base.String2Hash(hash_str, db_hash);
        if (!m_ptorrent.CheckTorrent(db_hash)) {
            m_nErrcode = 305;
            m_ptorrent = null;
            return false;
        }

        // PS/piecelen/slicenum/slicebfcnt/piecenum确定
        if (m_fileLen != 0) {
            // A length that disagrees with one already set sets m_bFilePanic, which makes the
            // range, bitfield and piece-availability calls fail from then on.
            if (m_ptorrent.GetFileLength() != m_fileLen) {
                m_nErrcode = 301;
                m_bFilePanic = true;
                m_ptorrent = null;
                return false;
            }
        } else {
            // With no length yet, the torrent supplies it, which builds the slice vector and
            // bitfield.
            __SetFileSize(m_ptorrent.GetFileLength());
        }

        m_bLoadTorrent = true;

        return true;
    }

    /**
     * Registers an HTTP-style source. A duplicate CID fails with 307 and leaves the existing entry
     * and counters unchanged.
     */
    public boolean InitCID(int cid, String ip, int port) {
        if (__GetCidPcb(cid) != null) {
            m_nErrcode = 307;
            return false;
        }

        CidPcb pCP = new CidPcb(cid, CID_TYPE_STATIC, ip, port, m_fileLen);
        m_mapCidPcb.put(cid, pCP);
        ++m_nCidHttpNum;

        return true;
    }

    /**
     * Registers a peer source with its transport type and version; a null bitfield leaves the peer
     * with no advertised pieces until UpdateCID.
     */
    public boolean InitCID(int cid, String ip, int port, byte[] bfBitfield,
                           int bfLen, eP2pType eType, int nVersion) {
        if (__GetCidPcb(cid) != null) {
            m_nErrcode = 307;
            return false;
        }

        CidPcb pCP = new CidPcb(cid, CID_TYPE_PEER, ip, port, m_fileLen);
        pCP.SetP2PType(eType);
        pCP.SetVersion(nVersion);
        if (bfBitfield != null) {
            pCP.SetBitfield(bfBitfield, bfLen);
        }

        m_mapCidPcb.put(cid, pCP);
        ++m_nCidP2pNum;

        return true;
    }

    /**
     * Once the file length is known, the bitfield must be exactly the piece-bitfield length;
     * before that any length is passed through.
     */
    public boolean UpdateCID(int cid, byte[] bfBitfield, int bfLen) {
        if (m_fileLen != 0 && bfLen != m_PieceInfo.GetPieceBfLen()) {
            m_nErrcode = 311;
            return false;
        }

        CidPcb pCP = __GetCidPcb(cid);
        if (null == pCP) {
            m_nErrcode = 308;
            return false;
        }

        return pCP.SetBitfield(bfBitfield, bfLen);
    }

    public boolean UpdateCID(int cid, int piece) {
        CidPcb pCP = __GetCidPcb(cid);
        if (null == pCP) {
            m_nErrcode = 308;
            return false;
        }

        return pCP.SetBitfield(piece);
    }

    public CidPcb GetCidPcbInfo(int cid) {
        return __GetCidPcb(cid);
    }

    /**
     * Ownership marks in m_vecSlice are not cleared here; __BuildSliceRange resets them to idle
     * when it later finds the owner missing from the map.
     */
    public boolean CancelCID(int cid) {
        CidPcb pCP = m_mapCidPcb.get(cid);
        if (null == pCP) {
            return false;
        }

        if (pCP.getType() == CID_TYPE_STATIC) {
            --m_nCidHttpNum;
        } else {
            --m_nCidP2pNum;
        }

        m_mapCidPcb.remove(cid);
        return true;
    }

    /**
     * The done length is only logged; the last slice may be short, so it is counted with its real
     * size. Example: 40000 bytes in 16384-byte slices gives 3 slices, the last of 7232 bytes, so
     * all three set gives 2*16384+7232 = 40000.
     */
    public boolean CancelAllCID() {
        long current = 0;
        if (m_bfCheck.IsSet(m_PieceInfo.GetSliceNum() - 1)) {
            current += (long) (m_bfCheck.DoneCount() - 1) * m_PieceInfo.GetSliceSize();
            current += m_fileLen
                    - (long) (m_PieceInfo.GetSliceNum() - 1)
                    * m_PieceInfo.GetSliceSize();
        } else {
            current += (long) m_bfCheck.DoneCount() * m_PieceInfo.GetSliceSize();
        }

        if (Base.openlog) {
            QHLogger.info("CancelAllCID finish len = " + current);
        }

        m_nCidHttpNum = 0;
        m_nCidP2pNum = 0;
        m_mapCidPcb.clear();

        return true;
    }

    /**
     * Moves the priority window forward first so the new range can come from the freshly widened
     * part of the file.
     */
    public boolean AllocRange(int cid, long[] fr, long[] to) {
        if (m_bFilePanic) {
            m_nErrcode = 301;
            return false;
        }

        UpdateToSlice();
        return __AllocateRange(cid, fr, to) != eAction.eActionStop;
    }

    /**
     * When the inner write stops, the CID's range is cleared. That includes the normal end of file
     * and the case where the write reaches an already finished slice, so false does not always
     * mean bad data.
     */
    public boolean WriteRange(int cid, long fr, long to) {
        if (m_bFilePanic) {
            m_nErrcode = 301;
            return false;
        }

        boolean ok = __WriteRange(cid, fr, to) != eAction.eActionStop;
        if (!ok) {
            CidPcb pCP = __GetCidPcb(cid);
            if (pCP != null) {
                pCP.ClrRange(fr, to);
            }
        }

        return ok;
    }

    /**
     * Peer counterpart of AllocRange; piece, begin and end are single-element output arrays filled
     * by __alloc_slice_info.
     */
    public boolean AllocSlice(int cid, int[] piece, int[] begin, int[] end) {
        UpdateToSlice();
        return __AllocateSlice(cid, piece, begin, end) != eAction.eActionStop;
    }

    /**
     * __WriteSlice also returns eActionStop when a slice completes, so this reports false and
     * clears the CID's range both on error and on a finished slice; true means the slice is still
     * partial.
     */
    public boolean WriteSlice(int cid, int piece, int begin, int end) {
        boolean ok = __WriteSlice(cid, piece, begin, end) != eAction.eActionStop;
        if (!ok) {
            CidPcb pCP = __GetCidPcb(cid);
            // Converts the piece-relative offsets back to absolute file bytes, the form CidPcb
            // ranges use.
            long fromPos = (long) piece * m_PieceInfo.GetPieceLen() + begin;
            long endPos = (long) piece * m_PieceInfo.GetPieceLen() + end;

            if (pCP != null) {
                pCP.ClrRange(fromPos, endPos);
            }
        }

        return ok;
    }

    // 监测当前区间，调整到的升级区间，并更新切片数
    public void UpdateToSlice() {
        // A single connection and a file of at most two window sizes (20 MiB at the default 10)
        // get no priority window, so allocation may use the whole file.
        if (m_nMaxConnects == 1) {
            return;
        }

        if (m_fileLen <= m_nPriviligeSize * 2L * PER_ONE_M) {
            return;
        }

        // Rounds done-plus-two-windows down to a whole window. Example with 10 MiB: 25 MiB done
        // gives (25+20)/10 = 4, so 40 MiB.
        long prlgSize = m_nPriviligeSize * PER_ONE_M;
        long current = GetDownLength() + GetRestoreLength();
        current += 2 * prlgSize;
        current /= prlgSize;
        current = current * prlgSize;

        if (m_nPriviligeUpdateBytes == current) {
            return;
        }

        if (m_nPriviligeUpdateBytes >= m_fileLen) {
            return;
        }

        m_nPriviligeUpdateBytes = (current > m_fileLen ? m_fileLen : current);
        // Byte limit rounded up to whole slices, so a partial last slice is still inside the
        // window.
        m_nPriviligeSliceNum = (int) ((m_nPriviligeUpdateBytes + Base.PIECEMGR_SLICE_SIZE - 1) / Base.PIECEMGR_SLICE_SIZE);

        // The peer window is pulled to the window's last slice, so back-to-front peer scheduling
        // starts inside the priority area.
        if (m_nPriviligeSliceNum > 1)
            m_nP2PWinEnd = m_nPriviligeSliceNum - 1;
    }

    // 恢复p2p一个切片下载成功
    public boolean RestoreBitfield(int piece) {

        // Marks the whole piece verified and finished in both structures; m_RestoreLen is not
        // changed here.
        SetPiece(piece, true);

        int begin = m_PieceInfo.GetSliceBegin(piece);
        int end = m_PieceInfo.GetSliceEnd(piece);
        for(;begin<end;begin++) {
            m_vecSlice.set(begin, Base.eSliceFinish);
        }


        if (Base.openlog) {
            QHLogger.info("old RestoreBitfield:" + m_nTaskID + "]   RestoreLen = " + m_RestoreLen
                    + " DnCount = " + m_bfCheck.DoneCount());
        }

        return true;
    }

  // 校验通过,恢复bitfield
    public boolean RestoreBitfield(byte[] piece, int method, int len) {
        if (m_bFilePanic) {
            m_nErrcode = 301;
            return false;
        }

        if (m_fileLen == 0) {
            m_nErrcode = 310;
            return false;
        }

        if (null == piece) {
            m_nErrcode = 302;
        }

        // The buffer must be exactly the slice-bitfield length built by __SetFileSize, or the
        // restored bits would not line up with slices.
        if (len != m_PieceInfo.GetSliceBfLen()) {
            m_nErrcode = 311;
            return false;
        }

        m_bfCheck.BuildFrom(piece, len);
        // Restored bytes count the last slice at its real, possibly shorter, size, the same
        // formula CancelAllCID uses.
        if (m_bfCheck.IsSet(m_PieceInfo.GetSliceNum() - 1)) {
            m_RestoreLen = (long) (m_bfCheck.DoneCount() - 1) * m_PieceInfo.GetSliceSize();
            m_RestoreLen += m_fileLen - (long) (m_PieceInfo.GetSliceNum() - 1) * m_PieceInfo.GetSliceSize();
        }
        else {
            m_RestoreLen = (long) m_bfCheck.DoneCount() * m_PieceInfo.GetSliceSize();
        }

        if (Base.openlog) {
            QHLogger.info("RestoreBitfield:" + m_nTaskID + "]   RestoreLen = " + m_RestoreLen
                    + " DnCount = " + m_bfCheck.DoneCount());
        }

        // Restored slices become finished so neither allocator hands them out again; unset slices
        // keep whatever state they had.
        for (int i = 0; i < m_PieceInfo.GetSliceNum(); i++) {
            if (m_bfCheck.IsSet(i)) {
                m_vecSlice.set(i, Base.eSliceFinish);
            }
        }

        return true;
    }

    byte[] GetPieceHash(int p_piece_id) {
        return m_ptorrent == null ? null : m_ptorrent.GetHash(p_piece_id);
    }


    public long GetFileSize() {
        return m_fileLen;
    }

    public int GetPieceSize() {
        return m_PieceInfo.GetPieceSize();
    }

    public int GetPieceNum() {
        return m_PieceInfo.GetPieceNum();
    }


    public long GetRestoreLength() {
        return m_RestoreLen;
    }

    public void SetRestoreLength(long lenth) {
        m_RestoreLen = lenth;
    }

    /**
     * Net new bytes this session, excluding re-downloaded duplicates and pieces later rejected;
     * restored bytes are kept separately in m_RestoreLen.
     */
    public long GetDownLength() {
        return m_nP2PDonation + m_nP2SDonation - m_nP2SDupBytes
                - m_nP2PDupBytes - m_InvaildLen;

    }

    public long GetP2SDownLength() {
        return m_nP2SDonation - m_nP2SDupBytes;

    }

    public long GetWanDownLength() {
        return m_nWanDonation - m_nWanDupBytes;
    }

    public long GetP2PDownLength() {
        return m_nP2PDonation - m_nP2PDupBytes;
    }

    public long GetDupLength()
    {
        return m_nP2SDupBytes + m_nP2PDupBytes;
    }
    public long GetP2SDupLength()
    {
        return m_nP2SDupBytes;
    }
    public long GetP2PDupLength()
    {
        return m_nP2PDupBytes;
    }

    public long GetP2PTcpDownLength() {
        return m_nP2PTcpDonation - m_nP2PTcpDupBytes;
    }

    public long GetP2PTcpDupLength() {
        return m_nP2PTcpDupBytes;
    }

    public long GetP2PUdpDownLength() {
        return m_nP2PUdpDonation - m_nP2PUdpDupBytes;
    }

    public long GetP2PUdpDupLength() {
        return m_nP2PUdpDupBytes;
    }

    public long GetP2PUtpDownLength() {
        return m_nP2PUtpDonation - m_nP2PUtpDupBytes;
    }

    public long GetP2PUtpDupLength() {
        return m_nP2PUtpDupBytes;
    }
    public boolean GetCIDInfo(int cid, boolean[] bDling, int[] nSpeed,
                              char[] version, int len) {
        return false;
    }

    /**
     * Sets or clears every slice bit of the piece; it carries on after a failed Set and reports
     * false if any failed.
     */
    public boolean SetPiece(int piece, boolean value) {
        int begin = m_PieceInfo.GetSliceBegin(piece);
        int end = m_PieceInfo.GetSliceEnd(piece);
        boolean retval = true;

        for(;begin<end;begin++){
            if (false == m_bfCheck.Set(begin, value)) {
                retval = false;
            }
        }

        return retval;
    }

    /**
     * True only when every slice of the piece is verified; a piece with any missing slice is
     * unavailable.
     */
    public boolean IsSetPiece(int piece) {
        int begin = m_PieceInfo.GetSliceBegin(piece);
        int end = m_PieceInfo.GetSliceEnd(piece);

        for (;begin<end;begin++) {
            if (false == m_bfCheck.IsSet(begin)) {
                return false;
            }
        }

        return true;
    }

    public byte[] GetFinBitfield() {
        if (m_bFilePanic) {
            return null;
        }

        if (m_fileLen == 0) {
            return null;
        }

        return m_bfCheck.BitString();
    }

    public int GetBitLength() {
        return m_bfCheck.BitLength();
    }

    public boolean IsPieceAvail(int p_piece_id) {
        if (m_bFilePanic) {
            return false;
        }

        if (m_fileLen == 0) {
            return false;
        }

        return IsSetPiece(p_piece_id);
    }

    public boolean SetPieceAvail(int p_piece_id) {
        if (m_bFilePanic) {
            return false;
        }

        if (m_fileLen == 0) {
            return false;
        }

        return SetPiece(p_piece_id, true);
    }

    /**
     * Each piece is rejected once until a slice-aligned rewrite reaches it in __CheckDamPiece; a
     * second call before that returns false so m_InvaildLen is not counted twice.
     */
    public boolean ClrPieceAvail(int piece) {
        if (m_bFilePanic) {
            return false;
        }

        if (m_fileLen == 0) {
            return false;
        }

        if (m_mapInvaildPiece.get(piece) != null) {
            return false;
        }

        m_InvaildLen += m_PieceInfo.GetPieceSize(piece);
        SetPiece(piece, false);

        int begin = m_PieceInfo.GetSliceBegin(piece);
        int end = m_PieceInfo.GetSliceEnd(piece);

        // Rejected slices become idle so both allocators offer them again.
        for (; begin < end; begin++) {
            m_vecSlice.set(begin, Base.eSliceIdle);
        }

        m_mapInvaildPiece.put(piece, 1);

        // Each connected source whose log shows it downloaded a slice of this piece gets that
        // slice marked invalid, so the same endpoint is not given it again.
        for (Map.Entry<Integer,CidPcb> entry : m_mapCidPcb.entrySet()) {
            CidPcb pCid = entry.getValue();
            PeerDownLog pDl = __QueryDownLog(pCid.getIP(), pCid.getPort());

            for (begin=m_PieceInfo.GetSliceBegin(piece); begin<end; begin++) {
                if (pDl.IsSliceDownload(begin)) {
                    pDl.AddInvalidSlice(begin);
                }
            }
        }

        // end is exclusive, so end - 1 is the piece's last slice; the peer window is widened to
        // include it.
        if (m_nP2PWinEnd < end) {
            m_nP2PWinEnd = end - 1;
        }

        return true;
    }

    public boolean IsFileDownloaded() {
        if (m_fileLen == 0) {
            return false;
        }

        // Both the byte count and the verified bitfield must agree: written but unverified slices
        // leave DoneCount short.
        if (GetDownLength() + GetRestoreLength() != m_fileLen) {
            return false;
        }

        return m_bfCheck.DoneCount() >= m_PieceInfo.GetSliceNum();
    }

    /**
     * Returns the CIDs of non-seeding peers that report themselves hungry.
     */
    public Vector<Integer> FindHungryP2P() {
        Vector<Integer> p_vec_hungry = new Vector<Integer>();

        for (Map.Entry<Integer,CidPcb> entry : m_mapCidPcb.entrySet()) {
            CidPcb pcb = entry.getValue();
            if (pcb.getType() != CID_TYPE_PEER) {
                continue;
            }

            if (pcb.IsSeeder()) {
                continue;
            }

            pcb.CheckTimeOut();

            Vector<CidDownloading> vecdl = pcb.GetDling();
            // At most one outstanding request per peer is dropped per call: the first whose slice
            // was already finished by another source.
            for (int k = 0;k < vecdl.size(); k++) {
                CidDownloading dl = vecdl.get(k);
                int posSlice = m_PieceInfo.GetSlicePosition(dl.RequestFrom);
                if (m_vecSlice.get(posSlice) != Base.eSliceFinish) {
                    continue;
                }
                pcb.ClrRange(dl.RequestFrom, dl.RequestTo);
                break;
            }

            if (pcb.IsHungry()) {
                p_vec_hungry.add(entry.getKey());
            }
        }

        return p_vec_hungry;
    }

    public void setPriviligeSize(int priviligeSize) {
        m_nPriviligeSize = priviligeSize;
    }

    public int getPriviligeSize() {
        return m_nPriviligeSize;
    }


    /**
     * Sets the length only once; a second non-zero size fails with 312 until __initialize resets
     * m_fileLen.
     */
    private boolean __SetFileSize(long file_size) {
        if (file_size == 0) {
            m_nErrcode = 310;
            return false;
        }

        if (m_fileLen != 0) {
            m_nErrcode = 312;
            return false;
        }

        m_fileLen = file_size;
        m_PieceInfo.Reset(file_size);
        // Rebuilt with one bit per slice and every slice idle; earlier progress is discarded, so
        // RestoreBitfield must come after this.
        m_bfCheck = new BitField();
        m_bfCheck.Expand(m_PieceInfo.GetSliceBfLen());

        m_vecSlice.clear();
        for (int i = 0; i < m_PieceInfo.GetSliceNum(); i++) {
            m_vecSlice.add(i, Base.eSliceIdle);
        }

        m_nP2PWinEnd = m_vecSlice.size() - 1;

        // Sources registered before the length was known are given it now. A static source whose
        // range now ends at the file end has its remaining slices marked as its own.
        for (Map.Entry<Integer,CidPcb> entry : m_mapCidPcb.entrySet()) {
            CidPcb pCP = entry.getValue();
            int cid = entry.getKey();
            pCP.setSize(file_size);

            if (pCP.getType() == CID_TYPE_STATIC) {
                pCP.SetToPos(file_size);
                if (pCP.ExistToPos(file_size)) {
                    __set_slice_cid(cid, pCP.getCurrentPos(), file_size);
                }
            }
        }

        return true;
    }

    /**
     * Writes into a rejected piece are refused until one starts on a slice boundary; that first
     * aligned write removes the piece from the map, and later writes are unchecked.
     */
    private boolean __CheckDamPiece(int piece, long posi) {
        if (m_mapInvaildPiece.get(piece) == null) {
            return true;
        }

        if (posi % Base.PIECEMGR_SLICE_SIZE != 0) {
            return false;
        }

        m_mapInvaildPiece.remove(piece);
        return true;
    }

    /**
     * Moves the window end back past finished tail slices; false means every slice is finished.
     * The start sits p2pCount*range slices earlier, e.g. end 99, 3 peers, range 2 gives 93, and it
     * drops to 0 when that is not below the end.
     */
    private boolean __UpdateP2pWin() {
        int i = Math.min(m_nP2PWinEnd, m_vecSlice.size() - 1);
        while (i >= 0) {
            if (m_vecSlice.get(i) != Base.eSliceFinish) {
                break;
            }
            i--;
        }

        if (i < 0) {
            m_nP2PWinEnd = 0;
            m_nP2PWinBegin = 0;
            return false;
        }

        m_nP2PWinEnd = i;
        m_nP2PWinBegin = m_nP2PWinEnd - m_nCidP2pNum * m_nP2pWinRange;
        if (m_nP2PWinBegin >= m_nP2PWinEnd) {
            m_nP2PWinBegin = 0;
        }

        return true;
    }

    /**
     * Groups consecutive unfinished slices that share one owner value and are not invalid for this
     * CID's endpoint into runs.
     */
    private void __BuildSliceRange(int cid, Vector<SliceRange> vecRange,
                                   int begin, int end) {
        CidPcb pCP = GetCidPcbInfo(cid);
        if (null == pCP) {
            return;
        }

        PeerDownLog pDl = __QueryDownLog(pCP.getIP(), pCP.getPort());
        if (null == pDl) {
            return;
        }
        int i = begin;
        while (i < end) {
            int pre = i;
            if (m_vecSlice.get(i) == Base.eSliceFinish) {
                ++i;
                continue;
            }

            if (pDl.IsInvalidSlice(i)) {
                ++i;
                continue;
            }

            int owner = m_vecSlice.get(i);
            i = i + 1;
            while (i != end) {
                if (m_vecSlice.get(i) != owner) {
                    break;
                }

                if (pDl.IsInvalidSlice(i)) {
                    break;
                }

                ++i;
            }

            i = i - 1;
            CidPcb pCpOwn = __GetCidPcb(owner);
            SliceRange sr = new SliceRange();
            sr.nSliceFrom = pre;
            sr.nSliceTo = i + 1;
            // An owner that maps to no registered CID gives a run with nCID 0, and its slices are
            // reset to idle.
            if (null == pCpOwn) {
                sr.nCID = 0;
                for (int k = pre; k <= i; k++) {
                    m_vecSlice.set(k, Base.eSliceIdle);
                }
            } else {
                sr.nCID = owner;
                sr.nRequestTick = pCpOwn.getLastRequestTick();
                sr.nLastWriteTick = pCpOwn.getLastReceiveTick();
                sr.bIsP2P = (pCpOwn.getType() != CID_TYPE_STATIC);
                long runtime = pCpOwn.getRunningTime();
                long dltotal = pCpOwn.GetHistoryDownload();
                // Speed is bytes times 1000 over running time. If the owner would finish a run of
                // 3 or more slices within a second, only its last 2 slices are offered. Example: 4
                // slices of 16384 at 100000 gives 65536/100000 = 0.
                if (runtime > 1000) {
                    int speed = (int) (dltotal * 1000 / runtime);
                    if (speed > 0) {
                        int left = sr.nSliceTo - sr.nSliceFrom;	// left no download slice
                        if (left * Base.PIECEMGR_SLICE_SIZE / speed < 1 && left >= 3) {
                            sr.nSliceFrom = sr.nSliceTo - 2;	// left only 2 slice
                        }
                    }
                }
            }

            vecRange.add(sr);
            ++i;
        }
    }

    /**
     * One range per unfinished, valid slice, counting in nNGet how many registered sources
     * currently cover its first byte, with the latest request and receive ticks among them.
     */
    private void __BuildSliceRangeNGet(int cid, Vector<SliceRange> vecRange,
                                       int begin, int end) {
        CidPcb pCP = GetCidPcbInfo(cid);
        PeerDownLog pDl = __QueryDownLog(pCP.getIP(), pCP.getPort());
        long nowtime = System.currentTimeMillis();

        int i = begin;
        while (i < end) {
            if (m_vecSlice.get(i) == Base.eSliceFinish) {
                ++i;
                continue;
            }

            if (pDl.IsInvalidSlice(i)) {
                ++i;
                continue;
            }

            SliceRange sr = new SliceRange();
            sr.nCID = m_vecSlice.get(i);
            sr.nSliceFrom = i;
            sr.nSliceTo = i + 1;
            long pos = i * 16384L;     // 该位置存在于该peers
            for (Map.Entry<Integer,CidPcb> cp : m_mapCidPcb.entrySet()) {
                CidPcb pcb = cp.getValue();
                if (pcb.ExistCurrentPos(pos)) {
                    ++sr.nNGet;
                    sr.bIsP2P = (pcb.getType() != CID_TYPE_STATIC);
                    if (pcb.getLastRequestTick() > sr.nRequestTick) {
                        sr.nRequestTick = pcb.getLastRequestTick();
                    }

                    if (pcb.getLastReceiveTick() > sr.nLastWriteTick) {
                        sr.nLastWriteTick = pcb.getLastReceiveTick();
                    }
                }
            }

            // A slice no source covers is reset to idle and reported as unowned.
            if (sr.nNGet == 0) {
                m_vecSlice.set(i, Base.eSliceIdle);
                sr.nCID = 0;
            }

            long interval = nowtime - sr.nRequestTick;
            // skip slices requested too recently
            if (interval < 200) {
                ++i;
                continue;
            }

            // Slices already covered by three or more sources get a longer 500 ms hold-off.
            if (sr.nNGet >= 3 && interval < 500) {
                ++i;
                continue;
            }

            vecRange.add(sr);
            ++i;
        }
    }

    /**
     * Only an idle static source may take a range; peers fail with 309 and a source that is still
     * working fails with 307.
     */
    private eAction __AllocateRange(int cid, long[] fr, long[] to) {
        CidPcb pCP = __GetCidPcb(cid);
        if (null == pCP) {
            m_nErrcode = 308;
            return eAction.eActionStop;
        }

        if (pCP.IsWorking()) {
            m_nErrcode = 307;
            return eAction.eActionStop;
        }

        if (pCP.getType() != CID_TYPE_STATIC) {
            m_nErrcode = 309;
            return eAction.eActionStop;
        }

        // With no known length, the whole file is handed out as 0 to -1 and no slice ownership is
        // recorded.
        if (0 == m_fileLen) {
            fr[0] = 0;
            to[0] = -1;

            pCP.AddRange(fr[0], to[0]);
            return eAction.eActionContinue;
        }

        // Free or splittable runs are tried first, then single slices that already have sources;
        // the chosen slices are then marked as this CID's.
        if (__TryAllocateRange(cid, eSliceAlgorithm.eChooseFreeSliceDesc, fr, to)) {
            __set_slice_cid(cid, fr[0], to[0]);
            pCP.AddRange(fr[0], to[0]);
            return eAction.eActionContinue;
        }

        if (__TryAllocateRange(cid, eSliceAlgorithm.eChooseSlowSliceDesc, fr, to)) {
            __set_slice_cid(cid, fr[0], to[0]);
            pCP.AddRange(fr[0], to[0]);
            return eAction.eActionContinue;
        }

        m_nErrcode = 314;
        return eAction.eActionStop;
    }

    /**
     * Writes must be contiguous: fr must equal the CID's current position, and neither end may
     * pass the file length.
     */
    private eAction __WriteRange(int cid, long fr, long to) {
        if (fr > m_fileLen || to > m_fileLen) {
            m_nErrcode = 315;
            return eAction.eActionStop;
        }

        CidPcb pCP = __GetCidPcb(cid);
        if (null == pCP) {
            m_nErrcode = 308;
            return eAction.eActionStop;
        }

        PeerDownLog pDl = __QueryDownLog(pCP.getIP(), pCP.getPort());
        if (null == pDl) {
            return eAction.eActionStop;
        }

        if (pCP.getType() != CID_TYPE_STATIC) {
            m_nErrcode = 309;
            return eAction.eActionStop;
        }

        if (!pCP.IsWorking()) {
            m_nErrcode = 307;
            return eAction.eActionStop;
        }

        if (pCP.getCurrentPos() != fr) {
            m_nErrcode = 315;
            return eAction.eActionStop;
        }

        // Data landing on an already finished slice is counted as both donated and duplicate and
        // stops the connection.
        if (m_vecSlice.get(m_PieceInfo.GetSlicePosition(fr)) == Base.eSliceFinish) {
            m_nP2SDonation += to - fr;
            m_nP2SDupBytes += to - fr;
            m_nErrcode = 316;
            return eAction.eActionStop;
        }

        if (!__CheckDamPiece(m_PieceInfo.GetPiecePosition(fr), fr)) {
            m_nErrcode = 313;
            return eAction.eActionStop;
        }

        pCP.SetRange(fr, to);
        pDl.AddDownloadedSlice(m_PieceInfo.GetSlicePosition(fr),
                m_PieceInfo.GetSlicePosition(to), m_PieceInfo.GetSliceNum());

        // Bytes are counted in whole slices; fromAlign marks where uncounted data starts. Until at
        // least one slice's worth past it has arrived, nothing is counted.
        long fromAlign = pCP.GetFromAlign();
        int slice = 0;
        int end = 0;
        if (to == m_fileLen) {
            // end of file reached: account every remaining slice
            slice = (int) (fromAlign / Base.PIECEMGR_SLICE_SIZE);
            end = m_vecSlice.size();
        } else {
            long left = pCP.getCurrentPos() - fromAlign;
            if (left < Base.PIECEMGR_SLICE_SIZE) {
                return eAction.eActionContinue;
            }

            // Example with 16384-byte slices: fromAlign 0, to 40000 counts slices 0 and 1
            // (40000/16384 = 2, exclusive), and counting resumes from 40000, in slice 2.
            pCP.SetFromAlign(to);

            slice = (int) (fromAlign / Base.PIECEMGR_SLICE_SIZE);
            end = (int) (to / Base.PIECEMGR_SLICE_SIZE);
        }

        int i = slice;
        while (i < end) {
            int crtLen = m_PieceInfo.GetSliceSize(i);
            m_nP2SDonation += crtLen;
            pCP.AddHistoryDownload(crtLen);
            // Meeting a finished slice mid-run counts it as duplicate and stops, leaving later
            // slices of the run uncounted.
            if (m_vecSlice.get(i) == Base.eSliceFinish) {
                pCP.AddHistoryDownloadDup(crtLen);

                //统计重下
                m_nP2SDupBytes += crtLen;
                m_nErrcode = 316;
                return eAction.eActionStop;
            }

            m_vecSlice.set(i,  Base.eSliceFinish);
            i = i + 1;
        }

        // Reaching the end of file returns eActionStop after successful accounting, so WriteRange
        // reports false here.
        if (to == m_fileLen) {
            m_nErrcode = 316;
            return eAction.eActionStop;
        }

        // If the next slice was finished by someone else, the source is stopped before it
        // downloads it again.
        if (m_vecSlice.get(end) == Base.eSliceFinish) {
            m_nErrcode = 316;
            return eAction.eActionStop;
        }

        return eAction.eActionContinue;
    }

    private boolean __TryAllocateRange(int cid, eSliceAlgorithm eAlgo, long[] fr, long[] to) {
        Vector<SliceRange> vecSr = new Vector<SliceRange>();
        if (GetCidPcbInfo(cid) == null) {
            return false;
        }

        // Candidates are limited to the priority window only when one is active and more than one
        // connection is allowed.
        int max_switch = m_vecSlice.size();
        if (m_nPriviligeUpdateBytes > 0 && m_nMaxConnects != 1) {
            if (m_nPriviligeSliceNum < max_switch) {
                max_switch = m_nPriviligeSliceNum;
            }
        }

        if (eAlgo == eSliceAlgorithm.eChooseFreeSliceDesc) {
            __BuildSliceRange(cid, vecSr, 0, max_switch);
            // SliceRange.nType is shared static state read by its ordering, so it must be set just
            // before each sort.
            SliceRange.nType = 0;
            Collections.sort(vecSr);
        } else if (eAlgo == eSliceAlgorithm.eChooseSlowSliceDesc) {
            __BuildSliceRangeNGet(cid, vecSr, 0, max_switch);
            SliceRange.nType = 1;
            Collections.sort(vecSr);
        } else {
            return false;
        }

        if (vecSr.isEmpty()) {
            return false;
        }

        SliceRange sr = vecSr.get(0);

        long min_slice = 0;
        if (eAlgo == eSliceAlgorithm.eChooseFreeSliceDesc) {
            // range owned by another source: take its second half
            if (sr.nCID != 0) {
                if (sr.GetRange() <= m_nHttpMinPiece) {
                    return false;
                }

                min_slice = sr.GetRange() / 2;
            }
        }

        // Slice indexes become byte offsets; the end is clamped to the file length because the
        // last slice can be short.
        fr[0] = (sr.nSliceFrom + min_slice) * 16384L;
        to[0] = sr.nSliceTo * 16384L;
        to[0] = ((to[0] > m_fileLen) ? m_fileLen : to[0]);
        return true;
    }

    private eAction __AllocateSucessEnd(CidPcb pcb, int cid, int piece, int begin, int end) {
        // Turns the piece and offsets into absolute bytes, records ownership and adds the range to
        // the peer.
        long fr = begin + m_PieceInfo.GetPieceLen() * (long) piece;
        long to = (long) piece * m_PieceInfo.GetPieceLen() + end;
        __set_slice_cid(cid, fr, to);
        pcb.AddRange(fr, to);

        int end1 = m_PieceInfo.GetSlicePosition(to - 1);
        int slice = m_PieceInfo.GetSlicePosition(fr);
        for(;slice<=end1;slice++) {
        }

        return eAction.eActionContinue;
    }

    /**
     * Back-to-front window choice is tried for every peer; end-game duplication of busy slices is
     * only tried for seeders.
     */
    private eAction __AllocateSlice(int cid, int[] piece, int[] begin, int[] end) {
        CidPcb pcb = __GetCidPcb(cid);
        if (pcb == null) {
            m_nErrcode = 308;
            return eAction.eActionStop;
        }

        if (pcb.getType() != CID_TYPE_PEER) {
            m_nErrcode = 309;
            return eAction.eActionStop;
        }

        if (__TryAllocateSlice(eSliceAlgorithm.eP2PChooseSliceBack,pcb, piece, begin, end)) {
            return __AllocateSucessEnd(pcb,cid,piece[0], begin[0], end[0]);
        }

        if((pcb.IsSeeder()) && __TryAllocateSlice(eSliceAlgorithm.eP2PEndGame,pcb, piece, begin, end)) {
            return __AllocateSucessEnd(pcb,cid,piece[0], begin[0], end[0]);
        }

        m_nErrcode = 314;
        return eAction.eActionStop;
    }

    private eAction __WriteSlice(int cid, int piece, int begin, int end) {
        // Offsets are piece-relative and checked against the piece length; end equal to begin
        // passes these checks.
        if (begin > m_PieceInfo.GetPieceLen() ||
                end > m_PieceInfo.GetPieceLen() ||
                piece > m_PieceInfo.GetPieceNum()) {
            m_nErrcode = 315;
            return eAction.eActionStop;
        }

        if (end < begin) {
            m_nErrcode = 315;
            return eAction.eActionStop;
        }

        long fr = (long) piece * m_PieceInfo.GetPieceLen() + begin;
        long to = (long) piece * m_PieceInfo.GetPieceLen() + end;

        CidPcb pcb = __GetCidPcb(cid);
        if (pcb == null) {
            m_nErrcode = 308;
            return eAction.eActionStop;
        }

        if (!pcb.IsWorking()) {
            m_nErrcode = 307;
            return eAction.eActionStop;
        }

        if (pcb.getType() != CID_TYPE_PEER) {
            m_nErrcode = 309;
            return eAction.eActionStop;
        }

        // The write must fall inside a range already handed to this peer.
        if (!pcb.ExistCurrentPos(fr)) {
            m_nErrcode = 315;
            return eAction.eActionStop;
        }

        if (m_vecSlice.get(m_PieceInfo.GetSlicePosition(fr)) == Base.eSliceFinish) {
            m_nP2PDonation += end - begin;
            m_nP2PDupBytes += end - begin;
            pcb.AddHistoryDownloadDup(end - begin);

            // Any type other than TCP or UDP is counted under UTP.
            eP2pType  type = pcb.getP2PType();
            if (type == eP2pType.eP2pTypeTcp) {
                m_nP2PTcpDonation += end - begin;
                m_nP2PTcpDupBytes += end - begin;
            } else if (type == eP2pType.eP2pTypeUdp){
                m_nP2PUdpDonation += end - begin;
                m_nP2PUdpDupBytes += end - begin;
            } else {
                m_nP2PUtpDonation += end - begin;
                m_nP2PUtpDupBytes += end - begin;
            }

            m_nErrcode = 316;
            return eAction.eActionStop;
        }

        if (!__CheckDamPiece(m_PieceInfo.GetPiecePosition(fr), fr)) {
            m_nErrcode = 313;
            return eAction.eActionStop;
        }

        pcb.SetRange(fr, to);
        // Partial slices only advance the peer's range; accounting happens once the write reaches
        // the range end.
        if (!pcb.ExistToPos(to)) {
            return eAction.eActionContinue;
        }

        // The whole slice size is credited once, however the data arrived in pieces.
        int crtLen = m_PieceInfo.GetSliceSize(m_PieceInfo.GetSlicePosition(fr));
        m_nP2PDonation += crtLen;
        eP2pType  type = pcb.getP2PType();
        if (type == eP2pType.eP2pTypeTcp) {
            m_nP2PTcpDonation += crtLen;
        } else if (type == eP2pType.eP2pTypeUdp){
            m_nP2PUdpDonation += crtLen;
        } else {
            m_nP2PUtpDonation += crtLen;
        }

        pcb.AddHistoryDownload(crtLen);
        int slice = m_PieceInfo.GetSlicePosition(fr);
        m_vecSlice.set(slice,  Base.eSliceFinish);
        m_nErrcode = 316;
        return eAction.eActionStop;
    }

    // 更新窗口起始值
    private boolean __TryAllocateSlice(eSliceAlgorithm eAlgo,CidPcb pCp,int[] piece,int[] begin,int[] end) {
        if (!__UpdateP2pWin()) {
            return false;
        }

        PeerDownLog pDl = __QueryDownLog(pCp.getIP(), pCp.getPort());
        if (eAlgo == eSliceAlgorithm.eP2PChooseSliceBack) {
            // Walks backwards from the window end and skips finished slices, slices invalid for
            // this endpoint and slices another peer is already downloading.
            int i = m_nP2PWinEnd;
            while (i >= 0) {
                if (m_vecSlice.get(i) == Base.eSliceFinish) {
                    --i;
                    continue;
                }

                if (pDl.IsInvalidSlice(i)) {
                    --i;
                    continue;
                }

                int pcid = m_vecSlice.get(i);
                if (pcid > 0) {
                    CidPcb pcb = __GetCidPcb(pcid);
                    if (pcb != null && pcb.getType() != CID_TYPE_STATIC && pcb.IsDlSlice(i)) {
                        i--;
                        continue;
                    }

                    // A slice owned by a static source is taken only if the slice before it has
                    // the same owner, so the head of each static run stays with that source.
                    if (pcb != null && i >= 1 && pcb.getType() == CID_TYPE_STATIC) {
                        if (m_vecSlice.get(i-1) != pcid) {
                            --i;
                            continue;
                        }
                    }
                }

                if (!pCp.IsAvail(i)) {
                    --i;
                    continue;
                }

                __alloc_slice_info(i, piece, begin, end);
                pDl.AddDownloadedSlice(i, i, m_PieceInfo.GetSliceNum());
                return true;
            }

            return false;
        } else if (eAlgo == eSliceAlgorithm.eP2PEndGame) {
            int max_switch = m_vecSlice.size();
            // End game may be bounded by the priority slice count; candidates are sorted with
            // fewest sources and oldest request first.
            if (!m_bPrivilige && m_nPriviligeUpdateBytes > 0) {
                if (m_nPriviligeSliceNum < max_switch) {
                    max_switch = m_nPriviligeSliceNum;
                }
            }

            Vector<SliceRange> vecSr = new Vector<SliceRange>();
            __BuildSliceRangeNGet(pCp.getCid(), vecSr, 0, max_switch);
            SliceRange.nType = 1;
            Collections.sort(vecSr);

            int k = 0;
            while (k < vecSr.size()) {
                SliceRange sr = vecSr.get(k);
                // A candidate is taken only if this peer is not already on it, has it available
                // and it is not invalid for its endpoint.
                if (!pCp.ExistCurrentPos(sr.nSliceFrom * 16384L) &&
                        pCp.IsAvail(sr.nSliceFrom)) {
                    if (pDl.IsInvalidSlice(sr.nSliceFrom)) {
                        ++k;
                        continue;
                    }

                    __alloc_slice_info(sr.nSliceFrom, piece, begin, end);
                    pDl.AddDownloadedSlice(sr.nSliceFrom, sr.nSliceFrom, m_PieceInfo.GetSliceNum());
                    return true;
                }
                ++k;
            }

            return false;
        }

        return false;
    }


    /**
     * Linear search by ip and port; a missing entry is created and stored, so the result is never
     * null.
     */
    private PeerDownLog __QueryDownLog(String p_ip, int p_port) {
        int k = 0;
        while (k < m_vecDownLog.size()) {
            PeerDownLog log = m_vecDownLog.get(k);
            if (log.IsEqual(p_ip, p_port)) {
                return log;
            }

            ++k;
        }

        PeerDownLog log = new PeerDownLog(p_ip, p_port);
        m_vecDownLog.add(log);
        return log;
    }

    private CidPcb __GetCidPcb(int cid) {
        return m_mapCidPcb.get(cid);
    }

    /**
     * to is exclusive, hence to - 1: bytes 16384 to 49152 of 16384-byte slices mark slices 1 and
     * 2.
     */
    private void __set_slice_cid(int cid, long fr, long to) {
        int slice = m_PieceInfo.GetSlicePosition(fr);
        int end = m_PieceInfo.GetSlicePosition(to - 1);
        while (slice <= end) {
            m_vecSlice.set(slice,  cid);
            ++slice;
        }
    }

    /**
     * The begin offset is the slice's position within its piece times the slice size, and the end
     * adds the slice's own, possibly shorter, size.
     */
    private void __alloc_slice_info(int slice, int[] piece, int[] begin, int[] end) {
        piece[0] = m_PieceInfo.GetPieceBegin(slice);
        begin[0] = (slice % m_PieceInfo.GetSubpieceNum()) * Base.PIECEMGR_SLICE_SIZE;
        end[0] = begin[0] + m_PieceInfo.GetSliceSize(slice);
    }

    /**
     * An exchange sort that swaps field values rather than elements, so each Vector slot keeps its
     * object. Type 0 orders by larger GetRange first; type 1 orders by fewer nNGet, then older
     * nRequestTick.
     */
    private void BubbleSort(Vector<SliceRange> rg, int type) {
        int size = rg.size();
        int i = 0;
        SliceRange sr = new SliceRange();

        while (i < size) {
            int j = i + 1;
            while (j < size) {
                SliceRange rgif = rg.get(i);
                SliceRange rgnext = rg.get(j);

                boolean swap = false;
                if (type == 0) {
                    if (rgif.GetRange() < rgnext.GetRange()) {
                        swap = true;
                    }
                } else if (type == 1) {
                    if (rgif.nNGet > rgnext.nNGet) {
                        swap = true;
                    } else if (rgif.nNGet == rgnext.nNGet) {
                        if (rgif.nRequestTick > rgnext.nRequestTick) {
                            swap = true;
                        }
                    }
                }

                if (swap) {
                    sr.nCID = rgnext.nCID;
                    sr.bIsP2P = rgnext.bIsP2P;
                    sr.nSliceFrom = rgnext.nSliceFrom;
                    sr.nSliceTo = rgnext.nSliceTo;
                    sr.nRequestTick = rgnext.nRequestTick;
                    sr.nLastWriteTick = rgnext.nLastWriteTick;
                    sr.nNGet = rgnext.nNGet;

                    rgnext.nCID = rgif.nCID;
                    rgnext.bIsP2P = rgif.bIsP2P;
                    rgnext.nSliceFrom = rgif.nSliceFrom;
                    rgnext.nSliceTo = rgif.nSliceTo;
                    rgnext.nRequestTick = rgif.nRequestTick;
                    rgnext.nLastWriteTick = rgif.nLastWriteTick;
                    rgnext.nNGet = rgif.nNGet;

                    rgif.nCID = sr.nCID;
                    rgif.bIsP2P = sr.bIsP2P;
                    rgif.nSliceFrom = sr.nSliceFrom;
                    rgif.nSliceTo = sr.nSliceTo;
                    rgif.nRequestTick = sr.nRequestTick;
                    rgif.nLastWriteTick = sr.nLastWriteTick;
                    rgif.nNGet = sr.nNGet;
                }

                ++j;
            }

            ++i;
        }
    }

    public void DebugDump() {
    }

    public void DumpSlice(String log, Vector<Integer>[] dbg_slice) {
    }


}
