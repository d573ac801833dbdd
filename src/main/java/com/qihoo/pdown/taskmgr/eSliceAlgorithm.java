/*
 * Selects which slice-picking strategy PieceMgr uses to hand out work.
 */
package com.qihoo.pdown.taskmgr;

/** PieceMgr 选片算法 */
public enum eSliceAlgorithm {
    eChooseFreeSliceDesc,
    eChooseSlowSliceDesc,
    eP2PChooseSliceBack,
    eP2PEndGame
}
