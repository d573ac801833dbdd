/*
 * Represents one remote peer of a download task: it owns the transport socket, frames the outgoing
 * peer-wire messages, parses incoming ones, and forwards each event to the shared TaskMgr tagged
 * with the task ID and connection ID. The usual order is Init (address and NAT type), InitTask
 * (task, connection ID, info hash), then TryConnect or AcceptSocket; connecting leads to
 * OnConnected, which sends the handshake. Handshakes move m_status from ePeerInit through
 * ePeerNegotiating to ePeerRunning, and OnDisconnected sets ePeerStopped. Four tick counters time
 * the connect, handshake, bitfield and first-data phases for QueryTime.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CTickCounter;
import com.qihoo.pdown.uitls.QHLogger;

import java.net.InetSocketAddress;

public class CP2PClient {
    /**
     * Message type codes written to byte 4 of each framed packet and compared against byte 4 in
     * ProcessPacket; codes 100 and above are not framed by ProcessPacket.
     */
    public static final int CHOKE = 0;
    public static final int UNCHOKE = 1;
    public static final int INTERESTED = 2;
    public static final int NOT_INTRESTED = 3;
    public static final int HAVE = 4;
    public static final int BITFIELD = 5;
    public static final int REQUEST = 6;
    public static final int PIECE = 7;
    public static final int CANCEL = 8;
    public static final int METAFILEREQ = 9;
    public static final int METAFILERSP = 10;
    public static final int SHAKEHAND = 100;
    public static final int BTTRACKERREFERTO = 101;
    public static final int BTTRACKERRSP = 102;
    public static final int UDPTRACKERRSP = 103;
    public static final int CMDDECLARE = 160;
    public static final int FIXEDCMD = 161;
    public static final int NOTIFYPEERS = 162;
    /**
     * 20-byte info hash copied in by InitTask; OnConnected and OnHandshake send it as the
     * handshake's hash field.
     */
    public byte[] m_bHash;
    private TaskMgr m_taskMgr;
    public CP2PSocketBase m_pSocket;
    public InetSocketAddress m_sockAddr;
    public int m_nTaskID;
    public int m_nCID;
    public byte[] m_PeerID;
    /**
     * Handshake state: SendHandshake and OnHandshake advance it, and OnDisconnected sets
     * ePeerStopped.
     */
    ePeerStatus m_status;
    public int m_nNatType;
    public boolean m_bSuperNode;
    public int m_nWanIP;
    public int m_nWanPort;
    public int m_nVersion;
    public boolean m_nConnected;
    /**
     * Both last-command fields start at -1, meaning nothing sent or received yet.
     */
    public int m_nLastReceiveCommand;
    public int m_nLastSentCommand;
    public long m_nDataSendBytes;
    public long m_nDataRecvBytes;
    public int m_nShutdownReason;
    public int m_nShutdownAPIReason;
    public boolean m_bReversePeer;
    public eP2pType m_nConnType;
    /**
     * Phase timers: TryConnect starts all four; OnConnected or OnHandshake stops connect and
     * handshake, OnBitField stops bitfield, and the first received piece stops data.
     */
    public CTickCounter m_tickConnect;
    public CTickCounter m_tickHandshake;
    public CTickCounter m_tickBitfield;
    public CTickCounter m_tickData;
    public BitField m_peerBitField;

    public CP2PClient() {
        // The TaskMgr is fetched once from Engine here, and every On* callback reports through it.
        m_taskMgr = Engine.getTaskMgrInstance();
        m_pSocket = null;
        m_nTaskID = 0;
        m_nCID = 0;
        m_PeerID = new byte[20];
        m_status = ePeerStatus.ePeerInit;
        m_nNatType = BigNatType.NatTypeOpen.ordinal();
        m_bSuperNode = false;
        m_nWanIP = 0;
        m_nWanPort = 0;
        m_nVersion = 0;
        m_nConnected = false;
        m_nLastReceiveCommand = -1;
        m_nLastSentCommand = -1;
        m_nDataSendBytes = 0;
        m_nDataRecvBytes = 0;
        m_nShutdownReason = 0;
        m_nShutdownAPIReason = 0;
        m_bReversePeer = false;
        m_nConnType = eP2pType.eP2pTypeTcp;
        m_tickConnect = new CTickCounter();
        m_tickHandshake = new CTickCounter();
        m_tickBitfield = new CTickCounter();
        m_tickData = new CTickCounter();
        m_peerBitField = new BitField();
    }

    public boolean SetBitField(int index) {
        return false;
    }

    public boolean SetBitField(byte[] bf, int nBits) {
        return false;
    }

    public byte[] GetBitField() {
        return null;
    }

    public boolean CheckIndex(int index) {
        return false;
    }

    public int GetBitFieldLen() {
        return 0;
    }

    /**
     * Derives the WAN IP and port from the socket address, so sockAddr must be resolved;
     * Base.ipToInt packs the dotted host address into an int. pId, when given, must hold at least
     * 20 bytes.
     */
    public boolean Init(InetSocketAddress sockAddr, int nNatType,
                        int nVersion, byte[] pId) {
        m_sockAddr = sockAddr;
        m_nNatType = nNatType;
        m_nWanPort = m_sockAddr.getPort();
        m_nWanIP = Base.ipToInt(m_sockAddr.getAddress().getHostAddress());
        if (null != pId) {
            System.arraycopy(pId, 0, m_PeerID, 0, 20);
            m_nVersion = Byte2Int(m_PeerID, 4, 7);
        }
        m_nVersion = nVersion;
        return true;
    }

    /**
     * bHash must have at least 20 bytes; only the first 20 are kept. The seq argument is not used.
     */
    public boolean InitTask(int nTaskID, int nCID, byte[] bHash,
                            long seq) {
        m_nTaskID = nTaskID;
        m_nCID = nCID;
        m_bHash = new byte[20];
        System.arraycopy(bHash, 0, m_bHash, 0, 20);
        return true;
    }

    /**
     * Force-closes and drops the socket, so later Send calls return false; returns false when
     * there was no socket to release.
     */
    public boolean Release() {
        if (m_pSocket != null) {
            m_pSocket.CloseSocket(true);
            m_pSocket = null;
            return true;
        }
        return false;
    }

    public boolean AcceptSocket(CP2PSocketBase pSock) {
        m_pSocket = pSock;
        return true;
    }

    /**
     * Only an incoming socket is treated as already connected here, which triggers the handshake
     * through OnConnected; for outgoing sockets nothing happens and true is still returned.
     */
    public boolean CheckConnect() {
        if (m_pSocket != null && m_pSocket.IsIncomingSocket() == true) {
            OnConnected();
        }
        return true;
    }

    /**
     * Bytes 4 to 7 of the peer ID carry the peer's version as ASCII digits; for example the digits
     * 0,0,5,4 give version 54 through Byte2Int, and any non-digit gives 0.
     */
    public boolean SetPeerID(byte[] cId) {
        System.arraycopy(cId, 0, m_PeerID, 0, 20);
        m_nVersion = Byte2Int(m_PeerID, 4, 7);
        return true;
    }

    public boolean GetPeerID(byte[] pId) {
        System.arraycopy(m_PeerID, 0, pId, 0, 20);
        return true;
    }

    public boolean GetInfohash(byte[] pHash) {
        System.arraycopy(m_bHash, 0, pHash, 0, m_bHash.length);
        return true;
    }

    public int GetNATType() {
        return m_nNatType;
    }

    public int GetVersion() {

        return m_nVersion;
    }

    public int GetWanIP() {
        return m_nWanIP;
    }

    public int GetWanPort() {
        return m_nWanPort;
    }

    public int GetTaskID() {
        return m_nTaskID;
    }

    public int GetCID() {
        return m_nCID;
    }

    /**
     * Socket-backed statistics such as this one return 0 when no socket is attached.
     */
    public long GetLastActiveTick() {
        if (m_pSocket != null) {
            return m_pSocket.GetLastActiveTick();
        }
        return 0;
    }

    public ePeerStatus GetPeerStatus() {
        return ePeerStatus.ePeerInit;
    }

    public int GetLastReceiveCmd() {
        return m_nLastReceiveCommand;
    }

    public int GetLastSentCmd() {
        return m_nLastSentCommand;
    }

    public long GetSendBytes() {
        if (m_pSocket != null) {
            return m_pSocket.GetSendBytes();
        }
        return 0;
    }

    public long GetRecvBytes() {
        if (m_pSocket != null) {
            return m_pSocket.GetRecvBytes();
        }
        return 0;
    }

    public int GetProtocol() {
        if (m_pSocket != null) {
            return m_pSocket.GetPeerProtocol();
        }
        return 0;
    }

    public long GetDataSendBytes() {
        return m_nDataSendBytes;
    }

    public long GetDataRecvBytes() {
        return m_nDataRecvBytes;
    }

    /**
     * Returns 0 until a bitfield has been received, because BitCount is 0 before OnBitField builds
     * it.
     */
    public int GetPeerBitFieldCount() {
        if (m_peerBitField.BitCount() > 0) {
            return m_peerBitField.DoneCount();
        }
        return 0;
    }

    public boolean GetExtInfo(String[] ext) {
        if (m_pSocket == null) {
            return false;
        }
        return m_pSocket.GetExtInfo(ext);
    }

    public int GetShutdownReason() {
        return m_nShutdownReason;
    }

    public int GetShutDownAPIReason() {
        return m_nShutdownAPIReason;
    }

    public boolean IsConnected() {
        return m_nConnected;
    }

    /**
     * Indices at or beyond the peer's bit count report false instead of reaching the bitfield, so
     * a peer that has sent no bitfield has no pieces.
     */
    public boolean IsIndexAvail(int zeroIndex) {
        if (m_peerBitField.BitCount() > zeroIndex) {
            return m_peerBitField.IsSet(zeroIndex);
        }
        return false;
    }

    /**
     * Requires a socket; unlike the other getters there is no null check.
     */
    public boolean IsIncomingPeer() {
        return m_pSocket.IsIncomingSocket();
    }

    /**
     * Creates a CUTPClientSocket only when none is attached yet, then restarts all four phase
     * timers so QueryTime measures from this attempt.
     */
    public boolean TryConnect() {
        if (m_nNatType == BigNatType.NatTypeOpen.ordinal() && m_pSocket == null) {
            m_pSocket = new CUTPClientSocket(this);
            m_nConnType = eP2pType.eP2pTypeUtp;
        } else if (m_pSocket == null) {
            m_pSocket = new CUTPClientSocket(this);
            m_nConnType = eP2pType.eP2pTypeUtp;
        }

        if (m_pSocket == null) {
            return false;
        }
        m_nConnected = false;
        m_tickConnect.Start();
        m_tickData.Start();
        m_tickHandshake.Start();
        m_tickBitfield.Start();
        return m_pSocket.TryConnect(m_sockAddr, false);
    }

    /**
     * Builds the 68-byte handshake: byte 0 is the negotiate pattern, the protocol string starts at
     * byte 1, cId (the info hash) fills bytes 28 to 47 and Base.peerId fills 48 to 67. A
     * successful send moves ePeerInit to ePeerNegotiating, or ePeerNegotiating to ePeerRunning.
     */
    public boolean SendHandshake(byte[] cId) {

        if (m_pSocket == null || cId == null) {
            return false;
        }
        byte[] bHandshake = new byte[handshake.len()];
        byte[] tempProtocol = "360P protocol".getBytes();
        bHandshake[0] = CUTPClientSocket._P2P_NEGOTIATE_PATTERN_;
        for (int i = 0; i < tempProtocol.length; i++) {
            bHandshake[i + 1] = tempProtocol[i];
        }
        for (int l = 0; l < cId.length; l++) {
            bHandshake[28 + l] = cId[l];
        }
        for (int j = 0; j < 20; j++) {
            bHandshake[48 + j] = Base.peerId[j];
        }
        m_nLastSentCommand = SHAKEHAND;
        if (m_pSocket.SendPacket(bHandshake, 68)) {
            if (m_status == ePeerStatus.ePeerInit) {
                m_status = ePeerStatus.ePeerNegotiating;
            } else if (m_status == ePeerStatus.ePeerNegotiating) {
                m_status = ePeerStatus.ePeerRunning;
            }
            return true;
        }
        return false;
    }

    /**
     * Frame is a 4-byte length of 21 (type byte plus 20-byte ID), the type byte, then the ID, for
     * 25 bytes in all. m_nLastSentCommand is set even when the ID length check then fails.
     */
    public boolean SendMetaFileRequest(byte[] cId) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = METAFILEREQ;
        if (cId == null || cId.length != 20) {
            return false;
        }
        byte[] bRequest = new byte[25];
        Base.toByteArrayB(bRequest, 0, 1 + 20);
        bRequest[4] = METAFILEREQ;
        System.arraycopy(cId, 0, bRequest, 5, 20);
        return m_pSocket.SendPacket(bRequest, 25);
    }

    /**
     * nBits is used as a byte count: the frame holds nBits bytes of bf after the 5-byte header, so
     * nBits = 3 gives an 8-byte packet whose length field is 4.
     */
    public boolean SendBitfield(byte[] bf, int nBits) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = BITFIELD;
        int len = nBits + 4 + 1;
        byte[] bBitField = new byte[len];
        Base.toByteArrayB(bBitField, 0, nBits + 1);
        bBitField[4] = BITFIELD;
        System.arraycopy(bf, 0, bBitField, 5, nBits);
        return m_pSocket.SendPacket(bBitField, len);
    }

    /**
     * 9-byte frame: length 5 (type plus 4-byte piece index), type HAVE, then the index.
     */
    public boolean SendPieceHave(int index) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = HAVE;
        byte[] bHave = new byte[9];
        Base.toByteArrayB(bHave, 0, 5);
        bHave[4] = HAVE;
        Base.toByteArrayB(bHave, 5, index);
        return m_pSocket.SendPacket(bHave, 9);
    }

    /**
     * 17-byte frame: length 13, type REQUEST, then index, begin and block length as 4-byte fields
     * at offsets 5, 9 and 13; SendPieceCancel uses the same layout with type CANCEL.
     */
    public boolean SendPieceRequest(int index, int begin, int len) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = REQUEST;
        byte[] bRequest = new byte[17];
        Base.toByteArrayB(bRequest, 0, 13);
        bRequest[4] = REQUEST;
        Base.toByteArrayB(bRequest, 5, index);
        Base.toByteArrayB(bRequest, 9, begin);
        Base.toByteArrayB(bRequest, 13, len);
        return m_pSocket.SendPacket(bRequest, 17);
    }

    /**
     * For a 16384-byte block the packet is 16397 bytes with length field 16393 (type, index,
     * begin, data). m_nDataSendBytes grows by the whole packet size, header included, whether or
     * not the send succeeds.
     */
    public boolean SendPieceData(int index, int begin, int len, byte[] data) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = PIECE;
        int lenData = len + 4 + 1 + 4 + 4;
        byte[] bData = new byte[lenData];
        Base.toByteArrayB(bData, 0, len + 4 + 4 + 1);
        bData[4] = PIECE;

        Base.toByteArrayB(bData, 5, index);
        Base.toByteArrayB(bData, 9, begin);

        System.arraycopy(data, 0, bData, 5 + 4 + 4, len);
        boolean send = m_pSocket.SendPacket(bData, lenData);
        m_nDataSendBytes += lenData;
        return send;
    }

    public boolean SendPieceCancel(int index, int begin, int len) {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = CANCEL;
        byte[] bCancel = new byte[17];
        Base.toByteArrayB(bCancel, 0, 13);
        bCancel[4] = CANCEL;
        Base.toByteArrayB(bCancel, 5, index);
        Base.toByteArrayB(bCancel, 9, begin);
        Base.toByteArrayB(bCancel, 13, len);
        return m_pSocket.SendPacket(bCancel, 17);
    }

    /**
     * Frame is the length len + 1, the type byte and len bytes of data; this method has no socket
     * null check.
     */
    public boolean SendMetaFile(int len, byte[] data) {
        m_nLastSentCommand = METAFILERSP;
        int lenData = len + 4 + 1;
        byte[] bMetaFile = new byte[lenData];
        Base.toByteArrayB(bMetaFile, 0, len + 1);
        bMetaFile[4] = METAFILERSP;
        System.arraycopy(data, 0, bMetaFile, 5, len);
        return m_pSocket.SendPacket(bMetaFile, lenData);
    }

    public boolean SendInterested() {
        if (m_pSocket == null) {
            return false;
        }

        m_nLastSentCommand = INTERESTED;
        byte[] bInterested = new byte[5];
        Base.toByteArrayB(bInterested, 0, 1);
        bInterested[4] = INTERESTED;
        return m_pSocket.SendPacket(bInterested, 5);
    }

    public boolean SendChoke() {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = CHOKE;
        byte[] bChoke = new byte[5];
        Base.toByteArrayB(bChoke, 0, 1);
        bChoke[4] = CHOKE;
        return m_pSocket.SendPacket(bChoke, 5);
    }

    public boolean SendUnchoke() {
        if (m_pSocket == null) {
            return false;
        }
        m_nLastSentCommand = UNCHOKE;
        byte[] bUnchoke = new byte[5];
        Base.toByteArrayB(bUnchoke, 0, 1);
        bUnchoke[4] = UNCHOKE;
        return m_pSocket.SendPacket(bUnchoke, 5);
    }

    /**
     * Fills in the request's length field (13, passed through Base.htonl) and type before the
     * socket queues it.
     */
    public boolean QueueRemoteRequest(request r) {
        if (m_pSocket != null) {
            r.len = Base.htonl(13);
            r.id = REQUEST;
            return m_pSocket.QueueRemoteRequest(r);
        }
        return false;
    }

    /**
     * Each output is -1 unless measured: the connect time is reported only while the connect timer
     * still runs, and the other three only after it has stopped.
     */
    public boolean QueryTime(long[] nTimeConnect, long[] nTimeHandshare,
                             long[] nTimeBitfield, long[] nTimeData) {
        nTimeConnect[0] = -1;
        nTimeHandshare[0] = -1;
        nTimeBitfield[0] = -1;
        nTimeData[0] = -1;
        if (!m_tickConnect.IsStopped()) {
            nTimeConnect[0] = m_tickConnect.GetTick();
        }
        if (m_tickConnect.IsStopped()) {
            nTimeHandshare[0] = m_tickHandshake.GetTick();
        }

        if (m_tickConnect.IsStopped()) {
            nTimeBitfield[0] = m_tickBitfield.GetTick();
        }
        if (m_tickConnect.IsStopped()) {
            nTimeData[0] = m_tickData.GetTick();
        }
        return true;
    }


    // Returns the number of bytes consumed, or -1 for a malformed or unsupported message.
    public int ProcessPacket(byte[] curMsg, int msgSize) {
        // Each frame is a 4-byte length from Base.byteToInt followed by that many bytes, the first
        // being the type.
        byte type;
        int length = Base.byteToInt(curMsg, 0);
        // A 4-byte message is a keepalive regardless of the length value it carries.
        if (msgSize == 4) {
            OnKeepalive();
            return 4;
        }
        // Rejects a negative length or one that claims more bytes than msgSize or the buffer
        // holds, so the array copies below stay in bounds.
        if (length < 0 || length > msgSize - 4 || length > curMsg.length - 4) {
            return -1;
        }
        type = curMsg[4];

        // Recorded before the type checks, so even a rejected message updates the last received
        // command.
        m_nLastReceiveCommand = type;
        if (type == CHOKE)
        {
            if (length != 1) {
                return -1;
            }
            OnChoke();
        } else if (type == UNCHOKE)
        {
            if (length != 1) {
                return -1;
            }
            OnUnchoke();
        } else if (type == INTERESTED)
        {
            if (length != 1) {
                return -1;
            }
            OnInterested();
        } else if (type == HAVE)
        {
            if (length != 5) {
                return -1;
            }
            OnPieceHave(Base.byteToInt(curMsg, 5));
        } else if (type == BITFIELD)
        {
            if (length < 1) {
                return -1;
            }
            byte[] data = new byte[length - 1];
            System.arraycopy(curMsg, 5, data, 0, length - 1);
            OnBitField(data, length - 1);
        } else if (type == REQUEST)
        {
            return -1;
        } else if (type == PIECE)
        {
            if (length < 9) {
                return -1;
            }
            int index = Base.byteToInt(curMsg, 5);
            int begin = Base.byteToInt(curMsg, 9);
            // The block is the payload after type, index and begin; length 16393 gives a
            // 16384-byte block read from offset 13, and length 9 gives an empty block.
            int blen = length - 4 - 4 - 1;
            byte[] block = new byte[blen];
            System.arraycopy(curMsg, 13, block, 0, blen);
            OnPieceData(index, begin, blen, block);
        } else if (type == CANCEL)
        {
            if (length != 13) {
                return -1;
            }
            OnPieceCancel(Base.byteToInt(curMsg, 5), Base.byteToInt(curMsg, 9),
                    Base.byteToInt(curMsg, 13));
        } else if (type == METAFILEREQ)
        {
            return -1;
        } else if (type == METAFILERSP)
        {
            if (length < 1) {
                return -1;
            }
            int plen = length - 1;
            byte[] plain = new byte[plen];
            System.arraycopy(curMsg, 5, plain, 0, plen);
            OnMetaFileResponse(plain, plen);
        }
        // Unhandled types such as NOT_INTRESTED are skipped and still consume their frame; for a
        // HAVE frame of length 5 this returns 9.
        return 4 + length;
    }

    // Parses ASCII decimal digits in data[ls_pos..hs_pos]; returns 0 on any non-digit.
    public int Byte2Int(byte[] data, int ls_pos, int hs_pos) {
        // Digits are read most significant first from ls_pos to hs_pos inclusive; 48 and 57 are
        // the ASCII codes of '0' and '9'.
        int result = 0;
        for (int i = ls_pos; i <= hs_pos; i++) {
            result = result * 10;
            if (57 < data[i] || data[i] < 48) {
                return 0;
            }
            result = result + data[i] - 48;
        }
        return result;
    }
    public boolean OnKeepalive() {
        return false;
    }

    public boolean OnChoke() {
        return false;
    }

    /**
     * Acts only on the first call: it marks the peer connected, stops the connect timer and sends
     * the handshake with the info hash; later calls return false.
     */
    public boolean OnConnected() {
        if (m_nConnected == false) {
            m_nConnected = true;
            m_tickConnect.Stop();
            return SendHandshake(m_bHash);
        }
        return false;
    }

    /**
     * If we sent our handshake first (ePeerNegotiating), this completes it and moves to
     * ePeerRunning. If the remote side spoke first (ePeerInit), the timers are restarted, connect
     * and handshake are stopped at once, and our handshake is sent in reply, which moves the
     * status to ePeerNegotiating. Both paths notify TaskMgr of the connection; any other status
     * returns false.
     */
    public boolean OnHandshake(byte[] cId, int nID) {
        handshake hs = new handshake();
        hs.InitData(cId);
        m_nLastReceiveCommand = SHAKEHAND;
        if (m_status == ePeerStatus.ePeerNegotiating)
        {
            m_tickHandshake.Stop();
            SetPeerID(hs.peer_id);
            if (m_nVersion >= 54) {

            }
            m_status = ePeerStatus.ePeerRunning;
            return m_taskMgr.NotifyP2PConnect(m_nTaskID, m_nCID);
        } else if (m_status == ePeerStatus.ePeerInit) {
            m_tickConnect.Start();
            m_tickData.Start();
            m_tickHandshake.Start();
            m_tickBitfield.Start();

            m_tickConnect.Stop();
            m_tickHandshake.Stop();
            SetPeerID(hs.peer_id);
            this.SendHandshake(m_bHash);
            return m_taskMgr.NotifyP2PConnect(m_nTaskID, m_nCID);
        }
        return false;
    }

    /**
     * Stores the peer's bitfield so that IsIndexAvail and GetPeerBitFieldCount can answer, then
     * forwards the raw bytes to TaskMgr.
     */
    public boolean OnBitField(byte[] bf, int nBits) {
        m_tickBitfield.Stop();

        m_peerBitField.BuildFrom(bf, nBits);

        return m_taskMgr.NotifyP2PBitfield(m_nTaskID, m_nCID, nBits, bf);
    }

    public boolean OnMetaFileRequest(byte[] requestID) {
        return m_taskMgr.NotifyP2PMetaReq(m_nTaskID, m_nCID);
    }

    public boolean OnMetaFileResponse(byte[] plain, int plainLen) {
        return m_taskMgr.NotifyP2PMetaFile(m_nTaskID, m_nCID, plainLen, plain);
    }

    public boolean OnPieceHave(int index) {
        return m_taskMgr.NotifyP2PHave(m_nTaskID, m_nCID, index);
    }

    public boolean OnPieceRequest(int index, int begin, int nLen) {
        return m_taskMgr.NotifyP2PDataReq(m_nTaskID, m_nCID, index, begin,
                nLen);
    }

    /**
     * The data timer is stopped only while no data has been counted yet, so it measures the time
     * to the first piece. Only block bytes are counted, not the 13-byte header.
     */
    public boolean OnPieceData(int index, int begin, int nLen, byte[] data) {
        if (m_nDataRecvBytes == 0) {
            m_tickData.Stop();
        }
        m_nDataRecvBytes += nLen;
        return m_taskMgr.NotifyP2PData(m_nTaskID, m_nCID, index, begin, nLen,
                data);
    }

    public boolean OnPieceCancel(int index, int begin, int nLen) {
        return m_taskMgr.NotifyP2PCancel(m_nTaskID, m_nCID, index, begin, nLen);
    }

    public boolean OnInterested() {
        return m_taskMgr.NotifyP2PInterested(m_nTaskID, m_nCID);
    }

    public boolean OnUnchoke() {
        return m_taskMgr.NotifyP2PUnchoke(m_nTaskID, m_nCID);
    }

    /**
     * Stores both reasons for the getters and marks the peer stopped; only shutdown_reason is
     * passed on to TaskMgr.
     */
    public boolean OnDisconnected(int shutdown_reason, int shutdown_api_reason) {
        m_nShutdownReason = shutdown_reason;
        m_nShutdownAPIReason = shutdown_api_reason;
        if (Base.openlog) {
            QHLogger.info("TaskID:[" + m_nTaskID + "]   Disconnect cid:" + m_nCID + " status:" + m_status
                    + "  reason:" + shutdown_reason + " api_reason:" + shutdown_api_reason);
        }
        m_status = ePeerStatus.ePeerStopped;
        return m_taskMgr.NotifyP2PError(m_nTaskID, m_nCID, shutdown_reason);
    }

    public boolean OnTimer(int tick) {
        return false;
    }

}
