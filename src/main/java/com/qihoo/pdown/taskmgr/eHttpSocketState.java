/*
 * The states a CHttpSocket request can be in, from invalid to receiving the body.
 */
package com.qihoo.pdown.taskmgr;

/** CHttpSocket 的请求状态 */
public enum eHttpSocketState {
    eHttpInvalid,
    eHttpInit,
    eHttpConnecting,
    eHttpConnected,
    eHttpSendRequest,
    eHttpRecvHeader,
    eHttpRecvBody
}
