/*
 * A plain holder linking one peer record to its P2P client and traffic counter, with timing
 * fields.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Traffic;

/** P2pMgr 中一个 cid 的连接：对端、客户端、建立时间（毫秒）和流量 */
public class P2pConnInfo {
    public PeerInfo m_ppeer;
    public CP2PClient m_pclient;
    public long m_startms;
    public long m_connms;
    public int m_bitms;
    public Traffic m_traffic;
}
