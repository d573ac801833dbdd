/*
 * Hands out connection ids under a single lock and remembers each id's type until the id is freed.
 */
package com.qihoo.pdown.uitls;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接号分配器。连接号从 1 起递增分配（0 保留，-1 无效），释放后不立即复用，避免旧消息找错连接。
 */
public class CID {
    private int m_nNext = Base.RSV_CID + 1;
    private final Map<Integer, Integer> m_mapUsed = new HashMap<Integer, Integer>();

    /** nType: 1 P2P 连接，2 HTTP 连接 */
    public synchronized int AllocCID(int nType) {
        // Skips ids still in use, the reserved value and the invalid value. When the counter
        // reaches Integer.MAX_VALUE, it restarts just after the reserved id.
        while (m_mapUsed.containsKey(m_nNext) || m_nNext == Base.RSV_CID || m_nNext == Base.INVALID_CID) {
            m_nNext++;
            if (m_nNext == Integer.MAX_VALUE) {
                m_nNext = Base.RSV_CID + 1;
            }
        }
        int cid = m_nNext++;
        m_mapUsed.put(cid, nType);
        return cid;
    }

    public synchronized boolean FreeCID(int cid) {
        // Returns false for an id that was never allocated or has already been freed.
        return m_mapUsed.remove(cid) != null;
    }
}
