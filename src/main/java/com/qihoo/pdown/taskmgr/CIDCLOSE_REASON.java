package com.qihoo.pdown.taskmgr;

/** P2pMgr 关闭一个 cid 的原因 */
public enum CIDCLOSE_REASON {
    CIDCLOSE_REASON_P2PCONN,
    CIDCLOSE_REASON_RELEASE
}
