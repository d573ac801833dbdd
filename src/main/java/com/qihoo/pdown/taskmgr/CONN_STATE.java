/*
 * Nine uTP connection states; CUTPSocket sends SYNs only to CS_IDLE connections and drops
 * CS_DESTROY ones.
 */
package com.qihoo.pdown.taskmgr;

/** uTP 连接状态 */
public enum CONN_STATE {
    CS_IDLE,
    CS_SYN_SENT,
    CS_CONNECTED,
    CS_CONNECTED_FULL,
    CS_GOT_FIN,
    CS_DESTROY_DELAY,
    CS_FIN_SENT,
    CS_RESET,
    CS_DESTROY
}
