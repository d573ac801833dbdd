/*
 * Mutable per-peer state. m_id starts as a zero-filled 20-byte array and m_bfHave as a new
 * BitField, so neither is null on a fresh object.
 */
package com.qihoo.pdown.taskmgr;

/** P2pMgr 记录的一个对端：地址、状态、块位图和收发统计 */
public class PeerInfo {
    public int m_state;
    public int m_ip;
    public short m_port;
    public byte m_nat;
    public byte m_version;
    public boolean m_incoming;
    public byte[] m_id = new byte[20];
    public int m_cid;
    public BitField m_bfHave = new BitField();
    public long m_dnvolume;
    public long m_upvolume;
    public long m_last_recv_piece_tick;
    public long m_last_send_piece_tick;
    public int m_down_piece_count;
    public int m_up_piece_count;
    public int m_last_request_piece;
}
