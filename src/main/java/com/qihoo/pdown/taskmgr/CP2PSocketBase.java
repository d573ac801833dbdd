/*
 * Sets out the transport interface that CP2PClient drives (connect, send, close, statistics and
 * request queueing). Every default body does nothing and reports false or zero, and
 * CUTPClientSocket, which CP2PClient stores in this type, provides working behavior.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetSocketAddress;

class CP2PSocketBase {
    boolean IsIncomingSocket() {
        return false;
    }

    boolean QueueRemoteRequest(request r) {
        return false;
    }

    long GetSendBytes() {
        return 0;
    }

    long GetRecvBytes() {
        return 0;
    }

    int GetPeerProtocol() {
        return 0;
    }

    int GetLastActiveTick() {
        return 0;
    }

    /**
     * CP2PClient's Send methods return this result unchanged, so false here shows up as a failed
     * send.
     */
    boolean SendPacket(byte[] data, int len) {
        return false;
    }

    void EnableEncryption(boolean bActive) {

    }

    boolean CloseSocket(boolean bForce) {
        return false;
    }

    boolean TryConnect(InetSocketAddress sockAddr, boolean nConnCheck) {
        return false;
    }

    boolean TryAccept(int nConnected, short nAccCheck) {
        return false;
    }

    boolean GetExtInfo(String[] ext) {
        return false;
    }
}
