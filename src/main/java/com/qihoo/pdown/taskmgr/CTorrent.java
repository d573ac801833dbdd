/*
 * Parses and checks a piece-hash metafile for one file. LoadTorrent accepts the buffer only if its
 * size matches the piece count that PieceInfo derives from the stored length, and then keeps its
 * own copy of the hashes. CheckTorrent verifies all the hashes together against a file hash, and
 * GetHash hands out the 20 bytes of one piece.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 种子（元文件）：8 字节大端文件长度，后跟每块 20 字节的 SHA-1。
 * 文件 hash 为全部块 hash 依次连接后的 SHA-1，与 DiskFile 整文件校验的算法相同。
 */
public class CTorrent {
    /**
     * Eight length bytes plus room for 65536 piece hashes.
     */
    public static final int TORRENT_MAX_SIZE = 8 + 20 * 64 * 1024;

    private long m_lFileLength;
    private byte[] m_pHashes;
    private int m_nPieceNum;

    public boolean LoadTorrent(byte[] data, int size) {
        if (data == null || size < 8 || size > TORRENT_MAX_SIZE || size > data.length) {
            return false;
        }
        long fileLen = Base.byteToLong(data, 0);
        if (fileLen <= 0) {
            return false;
        }
        PieceInfo info = new PieceInfo();
        info.Reset(fileLen);
        // The buffer must hold exactly one hash per piece; for example, a length that PieceInfo
        // splits into 3 pieces needs a size of 68. Any failure leaves the fields untouched.
        if (size != 8 + 20 * info.GetPieceNum()) {
            return false;
        }
        m_lFileLength = fileLen;
        m_nPieceNum = info.GetPieceNum();
        m_pHashes = new byte[20 * m_nPieceNum];
        System.arraycopy(data, 8, m_pHashes, 0, m_pHashes.length);
        return true;
    }

    /** 块 hash 连接后的 SHA-1 是否等于文件 hash */
    public boolean CheckTorrent(byte[] fileHash) {
        if (m_pHashes == null || fileHash == null) {
            return false;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] digest = md.digest(m_pHashes);
            // MessageDigest "SHA" is SHA-1; only the first 20 bytes of fileHash take part in the
            // comparison.
            return Arrays.equals(digest, Arrays.copyOf(fileHash, 20));
        } catch (Exception e) {
            return false;
        }
    }

    public long GetFileLength() {
        return m_lFileLength;
    }

    public byte[] GetHash(int piece) {
        if (m_pHashes == null || piece < 0 || piece >= m_nPieceNum) {
            return null;
        }
        // Returns a fresh copy, so callers cannot change the stored hashes.
        return Arrays.copyOfRange(m_pHashes, piece * 20, piece * 20 + 20);
    }
}
