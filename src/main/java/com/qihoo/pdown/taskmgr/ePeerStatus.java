/*
 * The lifecycle states of a P2P peer, from initial to stopped.
 */
package com.qihoo.pdown.taskmgr;

/** P2P 对端的状态 */
public enum ePeerStatus {
    ePeerInit,
    ePeerNegotiating,
    ePeerRunning,
    ePeerStopped
}
