/*
 * Derives all piece and slice geometry from the single file length given to Reset. Every other
 * method is a pure calculation on the four cached counts, so Reset must run before they mean
 * anything. Slices are the fixed transfer unit, and each piece groups GetSubpieceNum slices. The
 * file tail can make the last piece and the last slice shorter than standard.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

/**
 * 文件的分块信息。文件按 Base.CalcPieceSize 得到的块长分成 piece，每个 piece 再按 16K 分成 slice；
 * 最后一个 piece 和最后一个 slice 可以比标准长度短。
 */
public class PieceInfo {
    private long m_lFileLen;
    private int m_nPieceLen;
    private int m_nPieceNum;
    private int m_nSliceNum;
    private int m_nSubpieceNum;

    public void Reset(long fileLen) {
        m_lFileLen = fileLen;
        // A zero or negative length gives no pieces and no slices. The sub-piece count is set to 1
        // so that GetPieceBegin never divides by zero.
        if (fileLen <= 0) {
            m_nPieceLen = Base.PIECEMGR_SLICE_SIZE;
            m_nPieceNum = 0;
            m_nSliceNum = 0;
            m_nSubpieceNum = 1;
            return;
        }
        m_nPieceLen = Base.CalcPieceSize(fileLen);
        // Ceiling division: a file of 2.5 piece lengths gives 3 pieces.
        m_nPieceNum = (int) ((fileLen + m_nPieceLen - 1) / m_nPieceLen);
        m_nSliceNum = (int) ((fileLen + Base.PIECEMGR_SLICE_SIZE - 1) / Base.PIECEMGR_SLICE_SIZE);
        // Integer division, so piece boundaries fall on slice boundaries only when CalcPieceSize
        // returns a multiple of the slice size.
        m_nSubpieceNum = m_nPieceLen / Base.PIECEMGR_SLICE_SIZE;
    }

    public long GetFileLen() {
        return m_lFileLen;
    }

    /** 标准块长 */
    public int GetPieceLen() {
        return m_nPieceLen;
    }

    /** 标准块长，同 GetPieceLen */
    public int GetPieceSize() {
        return m_nPieceLen;
    }

    /** 第 piece 块的实际长度，最后一块可能较短 */
    public int GetPieceSize(int piece) {
        if (piece < 0 || piece >= m_nPieceNum) {
            return 0;
        }
        if (piece == m_nPieceNum - 1) {
            // Tail piece example: a length of 40000 with a piece length of 16384 gives 3 pieces,
            // and the last one is 40000 − 32768 = 7232 bytes.
            return (int) (m_lFileLen - (long) piece * m_nPieceLen);
        }
        return m_nPieceLen;
    }

    public int GetPieceNum() {
        return m_nPieceNum;
    }

    public int GetSliceNum() {
        return m_nSliceNum;
    }

    /** 标准片长 16K */
    public int GetSliceSize() {
        return Base.PIECEMGR_SLICE_SIZE;
    }

    /** 第 slice 片的实际长度，最后一片可能较短 */
    public int GetSliceSize(int slice) {
        if (slice < 0 || slice >= m_nSliceNum) {
            return 0;
        }
        if (slice == m_nSliceNum - 1) {
            return (int) (m_lFileLen - (long) slice * Base.PIECEMGR_SLICE_SIZE);
        }
        return Base.PIECEMGR_SLICE_SIZE;
    }

    /** 每块包含的片数 */
    public int GetSubpieceNum() {
        return m_nSubpieceNum;
    }

    /** 片位图的字节数 */
    public int GetSliceBfLen() {
        // One bit per slice, rounded up to whole bytes: 17 slices need 3 bytes.
        return (m_nSliceNum + 7) / 8;
    }

    /** 块位图的字节数 */
    public int GetPieceBfLen() {
        return (m_nPieceNum + 7) / 8;
    }

    /** 块的第一片 */
    public int GetSliceBegin(int piece) {
        // The multiplication is done in long so that a large piece index cannot overflow before
        // the clamp.
        long begin = (long) piece * m_nSubpieceNum;
        // Clamped to the slice count, so a piece past the end gives the empty range [n, n) instead
        // of indices beyond the file.
        return (int) Math.min(begin, m_nSliceNum);
    }

    /** 块的最后一片之后 */
    public int GetSliceEnd(int piece) {
        long end = (long) (piece + 1) * m_nSubpieceNum;
        return (int) Math.min(end, m_nSliceNum);
    }

    /** 字节位置所在的片 */
    public int GetSlicePosition(long offset) {
        return (int) (offset / Base.PIECEMGR_SLICE_SIZE);
    }

    /** 字节位置所在的块 */
    public int GetPiecePosition(long offset) {
        return (int) (offset / m_nPieceLen);
    }

    /** 片所在的块 */
    public int GetPieceBegin(int slice) {
        return slice / m_nSubpieceNum;
    }

    /** 片所在块的第一片 */
    public int GetSliceAlignDown(int slice) {
        return GetSliceBegin(GetPieceBegin(slice));
    }

    /** 片所在块的最后一片之后 */
    public int GetSliceAlignUp(int slice) {
        return GetSliceEnd(GetPieceBegin(slice));
    }
}
