/*
 * A two-value result that tells a PieceMgr step whether to proceed or stop.
 */
package com.qihoo.pdown.taskmgr;

/** PieceMgr 内部分配/写入结果：继续或停止 */
public enum eAction {
    eActionContinue,
    eActionStop
}
