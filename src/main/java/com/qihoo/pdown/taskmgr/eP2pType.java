/*
 * The transport used by a P2P connection: TCP, plain UDP or uTP.
 */
package com.qihoo.pdown.taskmgr;

/** P2P 连接所用的传输方式 */
public enum eP2pType {
    eP2pTypeTcp,
    eP2pTypeUdp,
    eP2pTypeUtp
}
