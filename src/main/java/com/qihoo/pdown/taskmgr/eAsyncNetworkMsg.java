/*
 * Action codes stored in MsgNetData.type that tell the network thread which operation to perform.
 */
package com.qihoo.pdown.taskmgr;

/** CAsyncNetwork 网络线程处理的消息种类 */
public enum eAsyncNetworkMsg {
    eAsyncCreateTCPSocket,
    eAsyncCreateUDPSocket,
    eAsyncCreateUDPTrackerSocket,
    eAsyncConnect,
    eAsyncCloseSocket,
    eAsyncCloseUTPSocket,
    eAsyncSendMsg,
    eAsyncUdpSendMsg,
    eAsyncUdpSendMsgTo,
    eAsyncDNS,
    eSyncCloseSocket,
    eSyncUninit
}
