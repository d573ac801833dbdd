package com.qihoo.pdown.taskmgr;

/** TCP 连接状态：Half 为半开（正在连接），Pending 为等待半开名额 */
public enum eConnState {
    eConnInit,
    eConnPending,
    eConnHalf,
    eConnComplete,
    eConnClosed
}
