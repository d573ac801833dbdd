/*
 * Runs one peer connection of a uTP-style reliable transport over UDP: it picks a connect strategy
 * from the two sides' NAT types, keeps a 16-bit sequence-numbered send window with retransmission,
 * selective acks and delay-based window growth, and puts received data back in order before
 * handing it out as peer messages. Outgoing bytes come back through OnAsyncUdpSendTo, are split
 * into packets by push_write_buffer, held in outbuf by sequence number, and sent by flush_packet
 * and send_packet within the send quota and window limits. Ontimer drives retransmission, delayed
 * acks, keepalives and deferred connects. Incoming datagrams enter ProcessUtpMessage, which checks
 * the header, applies acks, updates RTT and window, and passes in-order payload through on_data to
 * ProcessMessage and the CP2PClient. All of this shares Base.utp_current_ms as its clock, and most
 * methods return at once unless the constructor found every engine singleton and set m_init.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

import java.net.InetSocketAddress;
import java.util.LinkedList;

/**
 * Extends CAsyncSocketEx so the network manager can deliver connect, send and close callbacks to
 * it; those callbacks and Ontimer all read and write the connection fields declared below.
 */
public class CUTPClientSocket extends CAsyncSocketEx {

    public static final int ETHERNET_MTU = 1500;
    public static final int IPV4_HEADER_SIZE = 20;
    public static final int IPV6_HEADER_SIZE = 40;
    public static final int UDP_HEADER_SIZE = 8;
    public static final int GRE_HEADER_SIZE = 24;
    public static final int PPPOE_HEADER_SIZE = 8;
    public static final int MPPE_HEADER_SIZE = 2;

    public static final int REORDER_BUFFER_SIZE = 32;
    public static final int OUTGOING_BUFFER_MAX_SIZE = 511;
    public static final int PACKET_SIZE = 300;
    public static final int DELAY_BASE_HISTORY = 13;
    public static final int MIN_WINDOW_SIZE = 10;
    public static final int MAX_WINDOW_DECAY = 100;
    public static final int REORDER_BUFFER_MAX_SIZE = 511;
    public static final int F_GOT_FIN = 0x10;
    public static final int F_TIMEOUT =  0x20;
    public static final int TEREDO_MTU = 1280;
    /**
     * Works out as 1500 - 20 - 8 - 24 - 8 - 2 = 1438 bytes, the datagram size left once the listed
     * encapsulation headers are taken off; the constructor uses it as mtu.
     */
    public static final int UDP_IPV4_MTU = (ETHERNET_MTU - IPV4_HEADER_SIZE - UDP_HEADER_SIZE - GRE_HEADER_SIZE - PPPOE_HEADER_SIZE - MPPE_HEADER_SIZE);
    public static final int MIN_PACKET_SIZE = (PACKET_SIZE - 150);

    public static final int _UTP_HEADER_FLAG_ = 0;

    /**
     * The reassembly buffer in on_data starts at 32 KiB and doubles on demand, but never grows
     * past this 2 MiB cap.
     */
    public static final int _P2P_MAX_BUFFER_LENGTH_ = 2048 * 1024;
    public static final int _P2P_RECEIVE_BUFFER_LENGTH_ = 32 * 1024;
    /**
     * ProcessMessage expects this value in the first byte of a negotiation message until
     * m_bNegotiated is set.
     */
    public static final int _P2P_NEGOTIATE_PATTERN_ = 19;

    /**
     * Extension ids carried in the header's ext chain: send_ack emits SELACK or EXTENT,
     * send_utp_connect emits INFOHASH, and ProcessUtpMessage parses all three.
     */
    public static final int _UTP_EXT_FLAG_SELACK = 1;
    public static final int _UTP_EXT_FLAG_INFOHASH = 3;
    public static final int _UTP_EXT_FLAG_EXTENT = 2;

    /**
     * Context tags passed to AsyncUDPSendMsgTo and handed back to OnAsyncUdpSendTo, where they
     * pick between the data path and the request queue.
     */
    public static final int _CONTEXT_DATA_ = 0;
    public static final int _CONTEXT_REQUEST_ = 4;

    /**
     * Timing constants are in milliseconds and are compared against Base.utp_current_ms.
     */
    public static final int _UTP_DEFAULT_RTO = 3000;
    public static final int _UTP_DEFAULT_MIN_RTO = 500;
    public static final int _UTP_DEFAULT_VER = 1;
    public static final int _UTP_DEFAULT_FAST_RESEND_PACKET = 4;
    public static final int _UTP_DEFAULT_RTT_VAR = 800;
    public static final int _UTP_DEFAULT_RETRANS_TIMEOUT = 1500;
    public static final int _UTP_DEFAULT_TIMEOUT = 30000;
    public static final int _UTP_DEFAULT_TRAVERSAL = 6;
    public static final int _UTP_DEFAULT_CONTROL_TARGET = 100000;
    public static final int _UTP_DEFAULT_ZEROWIN_TIMEOUT = (15 * 1000);
    public static final int _UTP_DEFAULT_BUFFER_ = (3584 * 1024);

    public static final int UTPENABLE_UP = 1;
    public static final int UTPENABLE_DOWN = 1;
    public static final int UTPENABLE_CRC = 1;
    public static final int UTPENABLE_NAT0 = 0;

    public static final int UTPCWNDPERRTT = 3000;

    /**
     * Sequence and ack numbers wrap at 16 bits, so distances between them are taken modulo
     * 0x10000.
     */
    public static final int SEQ_NR_MASK = 0xffff;
    public static final int ACK_NR_MASK = 0xffff;

    /**
     * selective_ack needs at least this many mask bits before it fast-resends, and stops once
     * duplicate_ack reaches it.
     */
    public static final int UTPDUPLICATE_ACK = 3;
    public static final int UTPFASTRESEND = 4;
    /**
     * Once more than this many bytes arrive unacked, an ack goes out even if the delayed-ack
     * deadline has not passed.
     */
    public static final int UTPDELAYACK_BYTES = 4100;
    public static final int UTPDELAYACK_TICK = 5;
    public static final int UTPKEEPALIVE = (300 * 100);
    /**
     * handle_rto doubles the resend timeout while it is below twice this value, then adds this
     * value each time, and gives up once the result reaches UTPTIMEOUT.
     */
    public static final int UTPRESEND_BASE = 2000;
    public static final int UTPMINRTO = 500;
    public static final int UTPTIMEOUT = (100 * 300);
    public static final int UTPTRAVERSAL_BASE = (500 * 5);
    public static final int UTPTRAVERSAL = 3;
    /**
     * update_window scales the window gain by how far the measured delay sits below this target.
     */
    public static final int UTPDELAY_TARGET = 100000;
    public static final int UTPWINDOW_FACTOR = 100;

    /**
     * Error codes 60001 to 60007 are passed to Disconnect, which hands them to
     * CP2PClient.OnDisconnected.
     */
    public static final int ERR_UTPPEER_BASE            = 60000;
    public static final int ERR_UTPPEER_TRAVERSAL_TIMEOUT       = (ERR_UTPPEER_BASE + 1);
    public static final int ERR_UTPPEER_CONNECT_TIMEOUT         = (ERR_UTPPEER_BASE + 2);
    public static final int ERR_UTPPEER_INVALID_EXTENT          = (ERR_UTPPEER_BASE + 3);
    public static final int ERR_UTPPEER_INVALID_PEER            = (ERR_UTPPEER_BASE + 4);
    public static final int ERR_UTPPEER_RESET                   = (ERR_UTPPEER_BASE + 5);
    public static final int ERR_UTPPEER_REFUSE                  = (ERR_UTPPEER_BASE + 6);
    public static final int ERR_UTPPEER_TIMEOUT					= (ERR_UTPPEER_BASE + 7);

    int idx;
    boolean m_bDelayConnect;

    /**
     * The 20-byte ids are compared with those carried in an incoming SYN; with no client they are
     * filled from that SYN.
     */
    byte[] m_infohash = new byte[20];
    byte[] m_peerid = new byte[20];

    /**
     * Allocated on the first on_data call; holds received bytes that do not yet form a whole peer
     * message.
     */
    byte[] m_szReceiveBuffer = null;

    /**
     * rtt_hist takes RTT samples in reply_ack, and its delay_base sets the interval in
     * update_send_quota; their_hist takes the one-way delay measured locally, and our_hist takes
     * the delay the peer echoes back.
     */
    DelayHist rtt_hist = new DelayHist();
    DelayHist our_hist = new DelayHist();
    DelayHist their_hist = new DelayHist();

    /**
     * Receives the 8 bytes of an EXTENT extension from an incoming header.
     */
    byte[] extensions = new byte[8];

    private CTrackerAgent tracker = Engine.getTrackerInstance();
    private CAsyncNetwork netMgr = Engine.getNetworkMgrInstance();
    private CUTPSocket theUTP = Engine.getUTPSocketInstance();
    private TaskMgr taskMgr = Engine.getTaskMgrInstance();

    /**
     * Both are keyed by sequence number: inbuf parks out-of-order received payloads as byte arrays
     * with a 4-byte length prefix, and outbuf holds utp_packet entries until they are acked.
     */
    packet_array inbuf = new packet_array();
    packet_array outbuf = new packet_array();

    /**
     * Requests queued by OnAsyncUdpSendTo; Ontimer hands at most one per tick to the task manager.
     */
    LinkedList<request> m_listRequest = new LinkedList<request>();
    /**
     * Serial numbers that ProcessTrackerMessage matches and removes.
     */
    LinkedList<Integer> m_TrackerSequence = new LinkedList<Integer>();

    private boolean m_init = false;

    /**
     * Count of out-of-order packets parked in inbuf; when it is nonzero, acks carry a
     * selective-ack mask.
     */
    short reorder_count = 0;
    /**
     * Set to the mask bit count at the end of selective_ack, and cleared when a new cumulative ack
     * moves the base.
     */
    byte duplicate_ack = 0;
    int bytes_since_ack = 0;

    /**
     * Smoothed RTT, retransmit timeout and RTT variance in milliseconds, updated by reply_ack.
     */
    long rtt;
    long rto;
    long rtt_var;

    /**
     * seq_nr is the next sequence number to assign and ack_nr the last one received in order; both
     * are 16-bit and compared through LOWORD.
     */
    short seq_nr;
    short ack_nr;

    /**
     * Receive window last advertised by the peer; zero stops sending until Ontimer reopens it to
     * one packet at zerowindow_time.
     */
    int max_window_user;
    /**
     * Deadline for the delayed ack; clear_ack_timer pushes it 0x70000000 ms ahead, which means no
     * ack is pending.
     */
    long ack_time;

    long last_sent_packet;
    long last_rwin_decay;
    /**
     * send_quota is kept in hundredths of a byte: is_writable divides it by 100 and send_packet
     * charges payload * 100.
     */
    long last_send_quota;
    int send_quota;

    /**
     * Number of sequence slots from the oldest unacked packet up to seq_nr; outbuf entries in that
     * range may already be null.
     */
    short cur_window_packets;
    /**
     * Next sequence number eligible for a fast resend; it only moves forward, on acks and on each
     * fast resend.
     */
    short fast_resend_seq_nr;

    short mtu;
    int packet_size;

    boolean m_bDelayPassiveConnect;

    /**
     * Holds the F_GOT_FIN and F_TIMEOUT bits.
     */
    byte flag;
    /**
     * Sequence number of the peer's FIN; the connection finishes once ack_nr reaches it.
     */
    short eof_pkt;
    short timeout_seq_nr;
    /**
     * Locally measured one-way delay from the last received packet; send_data echoes it to the
     * peer at offset 16.
     */
    int reply_micro;

    int last_rcv_win;
    /**
     * The initiator uses its seed as conn_id_recv and seed + 1 as conn_id_send, and the acceptor
     * mirrors them from the SYN, so each side sends with the id the other receives on.
     */
    short conn_id_send;
    short conn_id_recv;

    short conn_seed;

    /**
     * Retry deadline and count for passive requests; Ontimer disconnects after more than three
     * retries, and ProcessTrackerMessage resets both.
     */
    long passive_request_timeout;
    long passive_request_count;

    /**
     * Absolute time after which Ontimer lets one packet through a zero peer window.
     */
    long zerowindow_time;
    /**
     * retransmit_timeout is the current backoff interval; rto_timeout is the absolute time at
     * which Ontimer calls handle_rto.
     */
    long retransmit_timeout;
    long rto_timeout;

    /**
     * Congestion window in bytes: update_window grows it, try_decay_win shrinks it, and handle_rto
     * cuts it to one packet.
     */
    int max_window;

    CONN_STATE state;

    int opt_rcvbuf;
    int opt_sndbuf;

    /**
     * Traffic counters; the Dup counters record bytes received twice, resent after a timeout, and
     * fast-resent.
     */
    long m_SendBytes;
    long m_RecvBytes;

    long m_DupRecvBytes;
    long m_DupResendBytes;
    long m_DupFastResendBytes;

    /**
     * Payload bytes currently in flight; send_packet adds them and reply_ack or handle_rto takes
     * them off.
     */
    int cur_window;

    /**
     * Last time is_writable saw the window nearly full; update_window halves positive gains when
     * this is more than 300 ms old.
     */
    long last_maxed_out_window;

    /**
     * Carries the smallest RTT found in calc_selective_ack_bytes back to ProcessUtpMessage, next
     * to the returned byte count.
     */
    long sack_min_rtt;

    CP2PClient m_pClient;
    InetSocketAddress m_sockAddr;

    /**
     * Set when a connect has to wait for tracker login; Ontimer retries TryUtpConnect once login
     * succeeds.
     */
    boolean m_bConnectPending;
    /**
     * While set, get_rcv_window advertises zero so the peer stops sending.
     */
    boolean m_bSpeedControl;
    boolean m_bIncomingSocket;
    int m_nReceiveBufLen;
    int m_nLastReceivePos;

    /**
     * False until the first negotiation message has been parsed; ProcessMessage switches framing
     * on it.
     */
    boolean m_bNegotiated;
    boolean m_bPassive;

    /**
     * Time after which Ontimer sends a passive request if nothing has been received by then.
     */
    long m_DelayPassiveTimer;

    int m_nNatType;

    /**
     * Sets every field to its start value; the socket stays in CS_IDLE until TryConnect or
     * TryAccept is called.
     */
    public CUTPClientSocket(CP2PClient pClient) {
        our_hist.clear();
        their_hist.clear();
        rtt = 0;
        rto = _UTP_DEFAULT_RTO;
        rtt_var = _UTP_DEFAULT_RTT_VAR;

        seq_nr = 1;
        ack_nr = 0;
        // 300 * 255 = 76500 bytes, the assumed peer window until a real header arrives.
        max_window_user = PACKET_SIZE * 0xff;
        // A deadline this far ahead means no ack is pending.
        ack_time = Base.utp_current_ms + 0x70000000;
        last_sent_packet = Base.utp_current_ms;
        // Back-dated by MAX_WINDOW_DECAY so the first try_decay_win call can shrink the window at
        // once.
        last_rwin_decay = Base.utp_current_ms - MAX_WINDOW_DECAY;
        last_send_quota = Base.utp_current_ms;
        // 300 * 100 = 30000 hundredths, which is quota for one 300-byte packet.
        send_quota = PACKET_SIZE * 100;
        cur_window_packets = 0;
        fast_resend_seq_nr = seq_nr;

        mtu = UDP_IPV4_MTU;
        // Payload room per packet is the MTU minus the fixed header length.
        packet_size = mtu - utp_header.Len();
        m_bDelayPassiveConnect = false;
        flag = 0;
        eof_pkt = 0;
        timeout_seq_nr = 0;
        reply_micro = 0;
        for (int i = 0; i < extensions.length; ++i) {
            extensions[i] = 0;
        }
        last_rcv_win = 0;
        conn_id_send = 0;
        conn_id_recv = 0;
        conn_seed = 0;
        last_send_quota = 0;
        passive_request_timeout = 0;
        passive_request_count = 0;

        zerowindow_time = _UTP_DEFAULT_RETRANS_TIMEOUT;
        retransmit_timeout = _UTP_DEFAULT_RETRANS_TIMEOUT;
        rto_timeout = Base.utp_current_ms + retransmit_timeout;

        // The congestion window starts at a single packet.
        max_window = packet_size;
        state = CONN_STATE.CS_IDLE;

        opt_rcvbuf = _UTP_DEFAULT_BUFFER_;
        opt_sndbuf = _UTP_DEFAULT_BUFFER_;
        m_SendBytes = 0;
        m_RecvBytes = 0;
        m_DupRecvBytes = 0;
        m_DupResendBytes = 0;
        m_DupFastResendBytes = 0;
        cur_window = 0;

        last_maxed_out_window = 0;

        m_pClient = pClient;
        // A wildcard address kept only until TryConnect or TryAccept sets the real peer.
        m_sockAddr = new InetSocketAddress(Base.IPStringtoInetAddress("0.0.0.0"), 80);

        for (int i = 0; i < m_infohash.length; ++i) {
            m_infohash[i] = 0;
        }

        for (int i = 0; i < m_peerid.length; ++i) {
            m_peerid[i] = 0;
        }

        m_bConnectPending = false;
        m_bSpeedControl = false;
        m_bIncomingSocket = false;

        m_szReceiveBuffer = null;
        m_nReceiveBufLen = 0;
        m_nLastReceivePos = 0;

        m_bNegotiated = false;
        m_bPassive = false;

        m_DelayPassiveTimer = 0;

        // An outgoing socket takes NAT type, info hash and peer id from its client; an incoming
        // one learns them later from the SYN and the handshake.
        if (m_pClient != null) {
            m_nNatType = m_pClient.GetNATType();
            m_pClient.GetInfohash(m_infohash);
            m_pClient.GetPeerID(m_peerid);
        } else {
            m_nNatType = BigNatType.NatTypeUnknown.ordinal();
        }

        // The field initialisers already called these getters; they are asked again here, and
        // m_init is set only when all four are non-null.
        if (tracker == null) {
            tracker = Engine.getTrackerInstance();
        }

        if (netMgr == null) {
            netMgr = Engine.getNetworkMgrInstance();
        }

        if (theUTP == null) {
            theUTP = Engine.getUTPSocketInstance();
        }

        if (taskMgr == null) {
            taskMgr = Engine.getTaskMgrInstance();
        }

        if (tracker != null && netMgr != null && theUTP != null && taskMgr != null) {
            m_init = true;
        }
    }

    /**
     * Starts an outgoing connection: new random connection ids, sequence restart at 1, then socket
     * creation and connect through the network manager, which later calls OnAsyncConnect.
     */
    @Override
    boolean TryConnect(InetSocketAddress remoteAddr, boolean bDelayConnect) {

        if (!m_init)
            return false;

        m_sockAddr = remoteAddr;

        Base.utp_current_ms = Base.GetTickCount();

        retransmit_timeout = _UTP_DEFAULT_RETRANS_TIMEOUT;
        rto_timeout = Base.utp_current_ms + retransmit_timeout;

        // The random double is narrowed to short and masked with 0x2fff, so the seed lies in
        // 0..0x2fff; for example a seed of 0x1234 gives recv id 0x1234 and send id 0x1235.
        conn_seed = (short) ((short) (Math.random() * 1000 * 1000 * 1000) & 0x2fff);
        conn_id_recv = conn_seed;
        conn_id_send = (short) (conn_seed + 1);

        seq_nr = 1;

        // The window advertised in the SYN header.
        last_rcv_win = get_rcv_window();

        m_inetSocketAddress = m_sockAddr;
        netMgr.AsyncCreateUDPSocket(this);
        netMgr.AsyncConnect(this);

        return true;
    }

    /**
     * Prepares a socket for a peer that reached us first; the SYN that follows is handled by the
     * CS_IDLE branch of ProcessUtpMessage.
     */
    boolean TryAccept(InetSocketAddress remoteAddr) {

        if (!m_init)
            return false;

        if (Base.openlog)
            QHLogger.info("UTP TryAccept:ip:" + remoteAddr.getAddress().getHostAddress() + " port:" + remoteAddr.getPort());

        m_bIncomingSocket = true;
        m_sockAddr = remoteAddr;
        m_inetSocketAddress = m_sockAddr;
        netMgr.AsyncCreateUDPSocket(this);
        netMgr.AsyncConnect(this);

        theUTP.AddSocket(this);

        return true;
    }

    /**
     * Called once the network manager has connected; registers the socket with the shared UTP
     * socket and starts the NAT-dependent handshake.
     */
    @Override
    public void OnAsyncConnect(InetSocketAddress remoteAddr) {

        if (!m_init)
            return;

        theUTP.AddSocket(this);

        TryUtpConnect();
    }

    /**
     * Chooses between sending a SYN now, asking for a passive request, deferring until tracker
     * login, or a mix of these, based on the peer's NAT type in m_nNatType, our own Base.NATtype
     * and whether the tracker is logged in. Branches that set m_DelayPassiveConnect schedule a
     * passive request 5 seconds later in Ontimer; any packet received in ProcessUtpMessage cancels
     * it.
     */
    void TryUtpConnect() {

        if (!m_init)
            return;

        if (Base.openlog)
            QHLogger.info("UTP TryUtpConnect " + m_inetSocketAddress.getAddress().getHostAddress() + ":" + m_inetSocketAddress.getPort() + " NAT:" + m_nNatType);

        m_bDelayPassiveConnect = false;

        if (BigNatType.NatTypeOpen.ordinal() == m_nNatType) {
            send_utp_connect();
            m_bDelayPassiveConnect = true;
            m_DelayPassiveTimer = Base.utp_current_ms + 5 * 1000;
        } else if (!tracker.IsLogin() && BigNatType.NatTypeConeNat.ordinal() == m_nNatType) {
            m_bDelayPassiveConnect = true;
            m_DelayPassiveTimer = Base.utp_current_ms + 5 * 1000;
            send_utp_connect();
        } else if (!tracker.IsLogin()) {
            m_bConnectPending = true;
            return;
        } else if ((m_nNatType == BigNatType.NatTypeSymNat.ordinal() || m_nNatType == BigNatType.NatTypeSymFirewall.ordinal())) {
            send_passive_request();
        } else if ((Base.NATtype == BigNatType.NatTypePortRestrictedNat.ordinal() || (Base.NATtype == BigNatType.NatTypeRestrictedNat.ordinal() && m_nNatType != BigNatType.NatTypeConeNat.ordinal()))) {
            send_passive_request();
            send_utp_connect();
        } else if ((m_nNatType == BigNatType.NatTypePortRestrictedNat.ordinal() || m_nNatType == BigNatType.NatTypeRestrictedNat.ordinal()) && Base.NATtype == BigNatType.NatTypeConeNat.ordinal()) {
            send_passive_request();
            send_utp_connect();
        } else if (BigNatType.NatTypeSymNat.ordinal() <= m_nNatType && BigNatType.NatTypeRestrictedNat.ordinal() == Base.NATtype) {
            send_passive_request();
        } else {
            if (Base.NATtype != BigNatType.NatTypeSymNat.ordinal() && Base.NATtype != BigNatType.NatTypeSymFirewall.ordinal()) {
                m_bDelayPassiveConnect = true;
                m_DelayPassiveTimer = Base.utp_current_ms + 5 * 1000;
            }

            send_utp_connect();
        }
    }

    @Override
    boolean CloseSocket(boolean bForce) {
        if (!m_init)
            return false;

        netMgr.AsyncCloseUTPSocket(this);

        return true;
    }

    /**
     * Copies the caller's bytes before queuing them with data context 0, so they return to
     * OnAsyncUdpSendTo to be packetised.
     */
    @Override
    boolean SendPacket(byte[] lpBuf, int nBufSize) {

        if (!m_init)
            return false;

        byte[] pBuf = new byte[nBufSize];

        System.arraycopy(lpBuf, 0, pBuf, 0, nBufSize);

        netMgr.AsyncUDPSendMsgTo(this, pBuf, 0);

        return true;
    }

    /**
     * The serialised request comes back in OnAsyncUdpSendTo with _CONTEXT_REQUEST_ and is queued
     * there, not sent on the wire.
     */
    @Override
    boolean QueueRemoteRequest(request req) {

        if (!m_init)
            return false;

        if (Base.openlog)
            QHLogger.info("UTP QueueRemoteRequest:ip:" + m_inetSocketAddress.getAddress().getHostAddress() + " port:" + m_inetSocketAddress.getPort());

        byte[] lpBuf = req.ToByteArr();

        netMgr.AsyncUDPSendMsgTo(this, lpBuf, _CONTEXT_REQUEST_);

        return true;
    }

    @Override
    void EnableEncryption(boolean bEnable) {
        if (!m_init)
            return;
    }

    @Override
    int GetLastActiveTick() {
        if (!m_init)
            return 0;

        return 0;
    }

    @Override
    long GetSendBytes() {
        if (!m_init)
            return 0;

        return m_SendBytes;
    }

    @Override
    long GetRecvBytes() {
        if (!m_init)
            return 0;

        return m_RecvBytes;
    }

    @Override
    boolean IsIncomingSocket() {
        if (!m_init)
            return false;

        return m_bIncomingSocket;
    }

    @Override
    public void OnConnect(int nErrorCode) {

    }

    /**
     * Completion of a queued send: data-context buffers are split into packets and flushed, and
     * request-context buffers are parsed back into requests for Ontimer.
     */
    @Override
    void OnAsyncUdpSendTo(Object context, int nErrorCode, int nContext) {

        if (!m_init)
            return;

        byte[] lpBuf = (byte[]) context;

        Base.utp_current_ms = Base.GetTickCount();

        if (nContext == _CONTEXT_DATA_) {
            update_send_quota();
            push_write_buffer(lpBuf, lpBuf.length);
            flush_packet();
        } else if (_CONTEXT_REQUEST_ == nContext) {
            // Buffers shorter than a serialised request are dropped.
            if (lpBuf.length < request.Len())
                return;

            request req = new request();
            req.InitData(lpBuf);

            m_listRequest.addLast(req);
        }
    }

    /**
     * Reset or refuse closes the socket without a FIN and marks it CS_RESET. From any state
     * ordered from CS_IDLE up to but not including CS_FIN_SENT, it sends a FIN and marks
     * CS_FIN_SENT. Any other state does nothing and returns false. Otherwise the result is the
     * client's OnDisconnected result, or false with no client.
     */
    boolean Disconnect(int nError) {

        if (!m_init)
            return false;

        if (nError == ERR_UTPPEER_RESET
                || nError == ERR_UTPPEER_REFUSE) {
            netMgr.AsyncCloseUTPSocket(this);
            SetSocketState(CONN_STATE.CS_RESET);
            if (m_pClient != null)
                return m_pClient.OnDisconnected(nError, 0);
        } else if (state.ordinal() >= CONN_STATE.CS_IDLE.ordinal() && state.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()) {
            send_utp_close();
            SetSocketState(CONN_STATE.CS_FIN_SENT);
            netMgr.AsyncCloseUTPSocket(this);
            if (m_pClient != null)
                return m_pClient.OnDisconnected(nError, 0);
        }

        return false;
    }

    /**
     * Periodic driver, run with the current time. Order matters: quota is topped up before
     * flushing, deferred connects come next, CS_IDLE and closing states return early, then
     * requests, zero-window probing, RTO handling, delayed acks and keepalive follow, and quota is
     * capped last.
     */
    @Override
    public int Ontimer(long now) {

        if (!m_init)
            return 0;

        Base.utp_current_ms = now;

        update_send_quota();

        flush_packet();

        if (m_bConnectPending && tracker.IsLogin()) {
            m_bConnectPending = false;
            TryUtpConnect();
        }

        // The delayed passive request fires only if no packet arrived within the 5 seconds set by
        // TryUtpConnect.
        if (m_bDelayPassiveConnect && m_DelayPassiveTimer != 0 && Base.utp_current_ms > m_DelayPassiveTimer) {
            m_bDelayPassiveConnect = false;
            m_DelayPassiveTimer = 0;
            send_passive_request();
        }

        if (state == CONN_STATE.CS_IDLE) {
            // While idle, passive requests are retried after their timeout, and the connection
            // gives up once the count exceeds three.
            if (passive_request_timeout > 0 && Base.utp_current_ms > passive_request_timeout) {
                if (passive_request_count > 3) {
                    Disconnect(ERR_UTPPEER_TRAVERSAL_TIMEOUT);
                    return 0;
                }

                send_passive_request();
            }

            return 0;
        }

        // A closing socket waits for rto_timeout, then becomes CS_DESTROY if it was in delayed
        // destroy and CS_RESET otherwise.
        if (state == CONN_STATE.CS_GOT_FIN || state == CONN_STATE.CS_DESTROY_DELAY) {

            if (Base.utp_current_ms - rto_timeout >= 0) {
                CONN_STATE ostate = state;
                Disconnect(0);

                if (ostate == CONN_STATE.CS_DESTROY_DELAY) {
                    SetSocketState(CONN_STATE.CS_DESTROY);
                } else {
                    SetSocketState(CONN_STATE.CS_RESET);
                }
            }

            return 0;
        }

        // When upload is not rate limited, one queued remote request per tick is passed to the
        // task manager.
        if (!Base.P2SP_IsUpRateControl()) {
            if (state != CONN_STATE.CS_SYN_SENT) {

                if (m_listRequest.size() > 0) {
                    if (m_pClient != null) {
                        request req = m_listRequest.poll();
                        taskMgr.NotifyP2PDataReq(m_pClient.GetTaskID(), m_pClient.GetCID(), req.index, req.begin, req.length);
                    }
                }
            } else {
                if (m_listRequest.size() > 0) {
                    if (m_pClient != null) {
                        request req = m_listRequest.poll();
                        taskMgr.NotifyP2PDataReq(m_pClient.GetTaskID(), m_pClient.GetCID(), req.index, req.begin, req.length);
                    }
                }
            }
        }

        // Zero-window probe: after zerowindow_time passes, the peer's zero window is treated as
        // one packet so a packet can go out.
        if ((Base.utp_current_ms - zerowindow_time >= 0) && (max_window_user == 0))
            max_window_user = PACKET_SIZE;

        // A false return from handle_rto means the connection has been torn down, and Ontimer
        // reports it with -1.
        if ((Base.utp_current_ms - rto_timeout >= 0) && cur_window_packets > 0 && rto_timeout > 0 && (!handle_rto())) {
            return -1;
        }

        /* In case the new MTU is smaller than the packet size, we need to shrink
        ** the window */
        packet_size = get_max_payload_size();

        if ((state == CONN_STATE.CS_CONNECTED || state == CONN_STATE.CS_CONNECTED_FULL)) {

            // When download limiting stops, the ack is made due at once so the peer sees the
            // reopened window.
            if (m_bSpeedControl && !Base.P2SP_IsDownRateControl()) {
                m_bSpeedControl = false;
                ack_time = Base.utp_current_ms - 1;
            }

            // Sends the delayed ack when enough bytes are waiting or its deadline has passed.
            if ((bytes_since_ack > UTPDELAYACK_BYTES) || (Base.utp_current_ms - ack_time >= 0)) {
                send_ack(false);
            }

            // Sends a keepalive after UTPKEEPALIVE (30000 ms) without any outgoing packet.
            if (Base.utp_current_ms - last_sent_packet >= UTPKEEPALIVE) {
                send_keep_alive();
            }
        }

        // Caps idle quota at the larger of 3/4 of the window and five packets, times 100; for
        // example window 8000 and packet_size 1400 give max(6000, 7000) * 100 = 700000.
        int maxwnd = max_window * 6 / 8;
        maxwnd = Math.max(maxwnd, (packet_size * 5)) * 100;
        if (send_quota > maxwnd)
            send_quota = maxwnd;

        return 0;
    }

    /**
     * Runs when the retransmit deadline expires with packets in flight. It backs off the timeout,
     * marks every packet already sent for resend, enters timeout mode and resends the oldest
     * packet. It returns false after disconnecting once the backed-off timeout reaches UTPTIMEOUT.
     */
    boolean handle_rto() {

        if (!m_init)
            return false;

        /* back off the resend timeout */
        long nResendTimeout = retransmit_timeout;

        // Starting from 1500 the steps are 3000, 6000, then +2000 each time (8000, 10000, ...),
        // until 30000 reaches UTPTIMEOUT and the connection is dropped.
        if (retransmit_timeout < 2 * UTPRESEND_BASE)
            nResendTimeout = retransmit_timeout * 2;
        else
            nResendTimeout = retransmit_timeout + UTPRESEND_BASE;

        /* check time out count */
        if (nResendTimeout >= UTPTIMEOUT) {
            int size = max_window / 2;
            size = Math.max(size, (packet_size * 5)) * 100;

            if (send_quota > size)
                send_quota = size;

            int error_code = 0;

            CONN_STATE ostate = state;

            // A timeout while still in CS_SYN_SENT is reported as a connect timeout, any other as
            // a peer timeout.
            if (ostate == CONN_STATE.CS_SYN_SENT)
                error_code = ERR_UTPPEER_CONNECT_TIMEOUT;
            else
                error_code = ERR_UTPPEER_TIMEOUT;

            Disconnect(error_code);

            // Disconnect moves the socket to CS_FIN_SENT when it sent a FIN; that case ends in
            // CS_DESTROY, and every other case in CS_RESET.
            if (state == CONN_STATE.CS_FIN_SENT) {
                SetSocketState(CONN_STATE.CS_DESTROY);
            } else {
                SetSocketState(CONN_STATE.CS_RESET);
            }

            return false;
        }

        /* assign resend timeout to next rto value */
        retransmit_timeout = nResendTimeout;
        rto_timeout = Base.utp_current_ms + nResendTimeout;

        duplicate_ack = 0;
        // After a timeout the window falls back to one packet, and the quota is raised to at least
        // one packet.
        max_window = packet_size;
        send_quota = Math.max(packet_size * 100, send_quota);

        // Marked packets have their payload taken out of cur_window here, and send_packet adds it
        // back when each one is resent.
        for (int i = 0; i < cur_window_packets; ++i) {
            int seq = seq_nr - i - 1;
            utp_packet pkt = (utp_packet) outbuf.get(seq);

            if (pkt == null || pkt.transmissions == 0 || pkt.need_resend) continue;

            pkt.need_resend = true;
            cur_window -= pkt.payload;
        }

        // timeout_seq_nr records where timeout mode started; ProcessUtpMessage checks this flag on
        // each ack.
        flag |= F_TIMEOUT;
        timeout_seq_nr = seq_nr;

        if (cur_window_packets > 0) {
            // The oldest unacked packet is resent immediately; if its slot is empty, nothing is
            // sent.
            utp_packet pkt = (utp_packet) outbuf.get(seq_nr - cur_window_packets);

            if (pkt != null) {
                send_quota = Math.max(pkt.length * 100, send_quota);
                m_DupResendBytes += pkt.payload;
            } else {
                return true;
            }

            send_packet(pkt);
        }

        return true;
    }

    /**
     * Adds quota in proportion to elapsed time: dt * max_window * 100 / interval, where interval
     * is the base RTT, or 50 ms before any RTT sample exists. For example dt 10, window 3000 and
     * interval 50 add 60000, which is 600 bytes.
     */
    void update_send_quota() {

        if (!m_init)
            return;

        long dt = Base.utp_current_ms - last_send_quota;
        if (dt == 0) return;

        last_send_quota = Base.utp_current_ms;
        /* Allowable send rate is WindowSize/Rtt */
        long interval = rtt_hist.delay_base > 0 ? rtt_hist.delay_base : 50;
        long add = dt * max_window * 100 / interval;

        /* a very large increase is cut down to one window */
        if (add > 100L * max_window && add > 300000) {
            add = max_window;
        }
        send_quota += (int) add;
    }

    /**
     * Splits the buffer into packets with room for packet_size minus the header, each carrying the
     * current ack_nr, window and its own sequence number, and stores them in outbuf. Nothing is
     * sent here; flush_packet does the sending.
     */
    boolean push_write_buffer(byte[] lpBuffer, int nBufferLen) {

        if (!m_init)
            return false;

        // No new data once the peer's FIN has been received, going by the state order.
        if (state.ordinal() >= CONN_STATE.CS_GOT_FIN.ordinal())
            return false;

        // When nothing was in flight, the retransmit timer restarts from the current rto.
        if (cur_window_packets == 0) {
            retransmit_timeout = rto;
            rto_timeout = Base.utp_current_ms + retransmit_timeout;
        }

        int bytes_sent = 0;
        int to_send = 0;
        short oldpos;

        do {

            utp_packet lastbuforitem = null;

            if (outbuf.size() > 0) {
                lastbuforitem = (utp_packet) outbuf.get(seq_nr - 1);
            }

            oldpos = utp_header.Len();
            // With payload room R, a buffer of 2R + 1 bytes becomes three packets of R, R and 1
            // bytes; because the loop is a do-while, an empty buffer still yields one packet with
            // no payload.
            to_send = Math.min(nBufferLen - bytes_sent, packet_size - oldpos);

            /* allocate one current packet */
            utp_packet item = new utp_packet();
            item.payload = 0;
            item.transmissions = 0;
            item.need_resend = false;
            item.data = new byte[oldpos + to_send];
            byte[] data = item.data;
            item.payload += to_send;
            item.length = item.payload + oldpos;

            last_rcv_win = get_rcv_window();

            utp_header header = new utp_header();
            header.flag = _UTP_HEADER_FLAG_;
            header.type_version = (byte) ((eutp_st.ST_DATA.ordinal() << 4) | _UTP_DEFAULT_VER);
            header.ext = 0;
            header.connid = conn_id_send;
            header.windowsize = last_rcv_win;
            header.ack_nr = ack_nr;
            header.payload = (short) item.payload;
            header.seq_nr = seq_nr;

            System.arraycopy(header.ToByteArr(), 0, data, 0, oldpos);
            System.arraycopy(lpBuffer, bytes_sent, data, oldpos, to_send);

            bytes_sent += to_send;

            // Makes room in outbuf for the new slot before the packet is stored at seq_nr.
            outbuf.ensure_size(seq_nr, cur_window_packets);
            outbuf.put(seq_nr, item);
            seq_nr++;
            cur_window_packets++;

        } while (bytes_sent < nBufferLen);

        return true;
    }

    /**
     * Walks outbuf from the oldest unacked slot up to seq_nr and sends each packet that was never
     * sent or is marked for resend. It returns false as soon as is_writable refuses, and true when
     * it reaches seq_nr.
     */
    boolean flush_packet() {

        if (!m_init)
            return false;

        if (state.ordinal() >= CONN_STATE.CS_RESET.ordinal())
            return false;

        int seq = seq_nr - cur_window_packets;

        for (; ; ++seq) {

            // Narrowing to short keeps seq in the same signed 16-bit range as seq_nr, so the end
            // test still matches after the sequence number wraps.
            seq = (short) seq;
            if (seq == seq_nr)
                return true;

            utp_packet pkt = (utp_packet) outbuf.get(seq);
            // Packets already in flight and not marked for resend are skipped.
            if (pkt == null || (pkt.transmissions > 0 && !pkt.need_resend)) continue;

            if (!is_writable(pkt.payload))
                return false;

            /* Nagle check */
            if (seq == (seq_nr & SEQ_NR_MASK) && (cur_window_packets != 1) && (pkt.payload < packet_size))
                continue;

            if (pkt.transmissions > 0) {
                m_DupResendBytes += pkt.payload;
            }

            send_packet(pkt);

            // Data sent with no gaps pending carries the current ack_nr, so the delayed-ack
            // deadline is cleared.
            if (reorder_count == 0)
                clear_ack_timer();
        }
    }

    /**
     * Counts the packet's payload as in flight and takes it off the quota where the rules allow,
     * refreshes its ack number and send time, then passes it to send_data.
     */
    boolean send_packet(utp_packet pkt) {

        if (!m_init)
            return false;

        int limit = Math.min(max_window, opt_sndbuf);
        limit = Math.min(limit, max_window_user);

        if (pkt.transmissions == 0 || pkt.need_resend)
            cur_window += pkt.payload;

        // Quota is charged only on the first send, and only when the effective window limit is
        // below one packet.
        if (pkt.transmissions == 0 && limit < packet_size)
            send_quota -= pkt.payload * 100;

        pkt.need_resend = false;
        byte[] p = pkt.data;

        // Rewrites the stored header at offset 26 with the current ack_nr, so a resend acks
        // everything received since the first send.
        Base.toByteArrayB(p, 26, ack_nr);

        // RTT samples in reply_ack and ProcessUtpMessage are measured from this time.
        pkt.time_sent = Base.GetTickCount();
        pkt.transmissions++;

        return send_data(p, pkt.length);
    }

    /**
     * Stamps the send time at offset 12 and the echoed delay at offset 16, and only then writes
     * the CRC of bytes 8 to the end at offset 4, so the CRC covers the fresh stamps. The bytes
     * then go out through the shared UTP socket.
     */
    boolean send_data(byte[] lpBuffer, int nBufferLen) {

        if (!m_init)
            return false;

        long nTime_Stamp = Base.GetTickCount();

        Base.toByteArrayB(lpBuffer, 12, (int) nTime_Stamp);
        Base.toByteArrayB(lpBuffer, 16, reply_micro);

        //update crc
        if (UTPENABLE_CRC != 0) {
            Base.toByteArrayB(lpBuffer, 4, Base.UTP_CRC32Buffer(lpBuffer, 8, nBufferLen - 8));
        }

        last_sent_packet = Base.utp_current_ms;
        m_SendBytes += nBufferLen;

        return theUTP.SendPacketTo(lpBuffer, nBufferLen, m_sockAddr);
    }

    /**
     * Builds a header-only ST_STATE packet with the current seq_nr; it is not stored in outbuf and
     * never retransmitted. A selective-ack mask is added while packets are parked out of order, or
     * an EXTENT extension when bSelective is set.
     */
    boolean send_ack(boolean bSelective) {

        if (!m_init)
            return false;

        utp_extent pkt = new utp_extent();

        last_rcv_win = get_rcv_window();

        pkt.pf.type_version = (byte) ((eutp_st.ST_STATE.ordinal() << 4) | _UTP_DEFAULT_VER);
        pkt.pf.ext = 0;
        pkt.pf.connid = conn_id_send;
        pkt.pf.ack_nr = ack_nr;
        pkt.pf.seq_nr = seq_nr;
        pkt.pf.windowsize = last_rcv_win;

        int nPKTLen = utp_header.Len();

        // Bit i of the mask is set when inbuf holds seq ack_nr + 2 + i; for example ack_nr 100
        // with 102 and 104 parked gives 0x5, and 101 is implied missing.
        if (UTPENABLE_UP != 0 && reorder_count != 0 && (state.ordinal() < CONN_STATE.CS_GOT_FIN.ordinal())) {
            pkt.pf.ext = _UTP_EXT_FLAG_SELACK;
            pkt.ext_next = 0;
            pkt.ext_len = 4;

            //make ack bit(4byte)
            int ack_bit = 0;
            int nbits = Math.min(30, inbuf.size());

            for (int i = 0; i < nbits; ++i) {
                if (inbuf.get(ack_nr + 2 + i) != null)
                    ack_bit |= (1 << i);
            }

            // The mask is written low byte first.
            pkt.extensions[0] = (byte) (ack_bit);
            pkt.extensions[1] = (byte) (ack_bit >> 8);
            pkt.extensions[2] = (byte) (ack_bit >> 16);
            pkt.extensions[3] = (byte) (ack_bit >> 24);

            // 2 bytes of extension header plus 4 mask bytes.
            nPKTLen += 6;
        } else if (bSelective) {
            pkt.pf.ext = _UTP_EXT_FLAG_EXTENT;
            pkt.ext_next = 0;
            pkt.ext_len = 8;

            // 2 bytes of extension header plus 8 extent bytes.
            nPKTLen += 10;
        }

        clear_ack_timer();

        return send_data(pkt.ToByteArr(), nPKTLen);
    }

    /**
     * Sends an ack one below ack_nr, which repeats an already acked number, then restores ack_nr.
     */
    boolean send_keep_alive() {

        if (!m_init)
            return false;

        --ack_nr;

        boolean ret = send_ack(false);

        ++ack_nr;

        return ret;
    }

    /**
     * Checks, in order, the quota, the packet-count cap and the effective window (the smallest of
     * congestion window, send buffer and peer window). A window smaller than the write is still
     * allowed when nothing is in flight, so a tiny window cannot stall the connection.
     */
    boolean is_writable(int to_write) {

        if (!m_init)
            return false;

        /* return true if it's OK to stuff another packet into the outgoing queue */
        int max_send = Math.min(max_window, opt_sndbuf);
        max_send = Math.min(max_send, max_window_user);

        // Marks when the window is nearly full; update_window uses this time to decide whether
        // growth is halved.
        if (cur_window + packet_size >= max_window)
            last_maxed_out_window = Base.utp_current_ms;

        // Zero means the caller wants room for a full packet.
        if (to_write == 0)
            to_write = packet_size;

        if (send_quota / 100 < to_write)
            return false;

        // Keeps in-flight packets below 510, within OUTGOING_BUFFER_MAX_SIZE.
        if (cur_window_packets >= OUTGOING_BUFFER_MAX_SIZE - 1)
            return false;

        if (cur_window + to_write <= max_send)
            return true;

        if (max_window < to_write && cur_window < max_window && cur_window_packets == 0) {
            return true;
        }

        return false;
    }

    /**
     * Advertises zero under speed control, the available download budget when a download limit is
     * set, and otherwise the receive buffer size.
     */
    int get_rcv_window() {

        if (!m_init)
            return 0;

        if (m_bSpeedControl)
            return 0;

        if (Base.P2SP_GetDownLimit() > 0) {
            return Base.P2SP_GetDownAvail();
        }

        return opt_rcvbuf;
    }

    int get_max_payload_size() {

        if (!m_init)
            return 0;

        return mtu - utp_header.Len();
    }

    /**
     * Pushes the ack deadline far ahead and resets the unacked byte count.
     */
    void clear_ack_timer() {

        if (!m_init)
            return;

        ack_time = Base.utp_current_ms + 0x70000000;
        bytes_since_ack = 0;
    }

    /**
     * Ends the send side: if the last queued packet has not been sent yet it is turned into the
     * FIN, otherwise a header-only FIN is queued. Both go out through flush_packet, so the FIN
     * stays in sequence behind pending data and is retransmitted like data.
     */
    boolean send_utp_close() {

        if (!m_init)
            return false;

        if (cur_window_packets == 0) {
            retransmit_timeout = rto;
            rto_timeout = Base.utp_current_ms + retransmit_timeout;
        }

        utp_packet pkt = (utp_packet) outbuf.get(seq_nr - 1);

        if (pkt != null && pkt.transmissions == 0) {
            // turn the unsent last packet into a FIN
            if (pkt.data.length > 9)
                pkt.data[8] = (byte) ((eutp_st.ST_FIN.ordinal() << 4) | _UTP_DEFAULT_VER);
        } else {
            utp_packet item = new utp_packet();
            item.payload = 0;
            item.transmissions = 0;
            item.need_resend = false;
            item.length = utp_header.Len();

            utp_header header = new utp_header();
            header.flag = _UTP_HEADER_FLAG_;
            header.type_version = (byte) ((eutp_st.ST_FIN.ordinal() << 4) | _UTP_DEFAULT_VER);
            header.ext = 0;
            header.connid = conn_id_send;
            header.windowsize = last_rcv_win;
            header.ack_nr = ack_nr;
            header.seq_nr = seq_nr;
            header.payload = 0;

            item.data = header.ToByteArr();

            outbuf.ensure_size(seq_nr, cur_window_packets);
            outbuf.put(seq_nr, item);
            seq_nr++;
            cur_window_packets++;
        }

        return flush_packet();
    }

    boolean send_passive_request() {
        // Callers here ignore the result.
        return false;
    }

    /**
     * Queues and sends the SYN, with an INFOHASH extension of 40 bytes: the info hash, then
     * Base.peerId. It is stored in outbuf so handle_rto can resend it and the first reply can ack
     * it.
     */
    boolean send_utp_connect() {

        if (!m_init)
            return false;

        utp_packet item = new utp_packet();
        utp_connect pkt = new utp_connect();

        pkt.pf.flag = _UTP_HEADER_FLAG_;
        // The state is set before sending, so a timeout from here on is reported as a connect
        // timeout.
        SetSocketState(CONN_STATE.CS_SYN_SENT);
        pkt.pf.type_version = (byte) ((eutp_st.ST_SYN.ordinal() << 4) | _UTP_DEFAULT_VER);
        pkt.pf.ext = _UTP_EXT_FLAG_INFOHASH;
        // The SYN carries conn_id_recv; the acceptor adopts it as its own send id.
        pkt.pf.connid = conn_id_recv;
        pkt.pf.windowsize = last_rcv_win;
        pkt.pf.payload = 0;
        pkt.pf.seq_nr = seq_nr;
        pkt.ext_next = 0;
        pkt.ext_len = 40;

        System.arraycopy(m_infohash, 0, pkt.info_hash, 0, 20);
        System.arraycopy(Base.peerId, 0, pkt.peer_id, 0, 20);

        item.data = pkt.ToByteArr();
        item.transmissions = 0;
        item.length = utp_connect.Len();
        item.payload = 0;

        outbuf.ensure_size(seq_nr, cur_window_packets);
        outbuf.put(seq_nr, item);

        seq_nr++;
        cur_window_packets++;

        return send_packet(item);
    }

    /**
     * Turns a packet type into a short name for logging; unknown types come back as their number.
     */
    String get_pkt_flag(int flag) {

        if (!m_init)
            return null;

        if (flag == eutp_st.ST_DATA.ordinal())
            return "data";
        else if (flag == eutp_st.ST_FIN.ordinal())
            return "fin";
        else if (flag == eutp_st.ST_STATE.ordinal())
            return "ack";
        else if (flag == eutp_st.ST_RESET.ordinal())
            return "rst";
        else if (flag == eutp_st.ST_SYN.ordinal())
            return "syn";

        return String.valueOf(flag);
    }

    /**
     * Handles one datagram. It checks length, CRC and extensions, accepts an incoming SYN, applies
     * cumulative and selective acks to outbuf, updates delay histories and the window, and
     * advances the connection state. Then it delivers data in order or parks it in inbuf, handles
     * FIN, and sends acks that are due. It returns false for rejected packets, pure acks, or when
     * not connected.
     */
    boolean ProcessUtpMessage(byte[] lpBuffer, int nBufferLen, InetSocketAddress remoteAddr) {

        if (!m_init)
            return false;

        m_RecvBytes += nBufferLen;
        Base.utp_current_ms = Base.GetTickCount();
        update_send_quota();

        if (nBufferLen < utp_header.Len())
            return false;

        byte[] tmpinfohash = new byte[20];
        byte[] tmppeerid = new byte[20];

        for (int i = 0; i < 20; ++i) {
            tmpinfohash[i] = 0;
            tmppeerid[i] = 0;
        }

        utp_header header = new utp_header();

        if (header.InitData(lpBuffer) == false)
            return false;

        int nPKTLen = utp_header.Len();

        // Any packet from the peer shows the path works, so the deferred passive request is
        // cancelled.
        m_bDelayPassiveConnect = false;
        m_DelayPassiveTimer = 0;

        int ext = header.ext;
        short pk_seq_nr = header.seq_nr;
        short pk_ack_nr = header.ack_nr;
        byte pkt_type = (byte) (header.type_version >> 4);
        int pk_crc = header.crc;

        /* Check the payload length and the CRC before parsing the extensions. */
        if (header.payload > nBufferLen - utp_header.Len()) {
            return false;
        }

        // A CRC field of 0 skips the check; otherwise it must match the CRC of bytes 8 to the end.
        if (!(pk_crc == 0 || Base.UTP_CRC32Buffer(lpBuffer, 8, nBufferLen - 8) == (pk_crc))) {
            return false;
        }

        int sack = 0;
        int sacklen = 0;
        byte pk_ext = (byte) ext;

        /* Read and parse the utp header-extensions */
        if (pk_ext != 0) {
            int len = 0;
            int c = 0;
            // Each extension has a next-type byte, a length byte and a body; ext holds the current
            // type and pk_ext the next. For a SYN the chain is type 3, next 0, length 40. The loop
            // leaves nPKTLen at the payload start.
            do {
                c = nPKTLen + 2;

                // A chain that runs past the datagram disconnects with ERR_UTPPEER_INVALID_EXTENT.
                if (nPKTLen < 0 || (nBufferLen - c) < 0 || c > lpBuffer.length) {
                    Disconnect(ERR_UTPPEER_INVALID_EXTENT);
                    return false;
                }

                pk_ext = lpBuffer[nPKTLen + 0]; // next extension
                len = lpBuffer[nPKTLen + 1] & 0xFF; // len

                if ((nBufferLen - c) < len || (lpBuffer.length - c) < len) {
                    Disconnect(ERR_UTPPEER_INVALID_EXTENT);
                    return false;
                }

                switch (ext) {
                    case _UTP_EXT_FLAG_SELACK:
                        sack = c;
                        sacklen = len;
                        break;

                    case _UTP_EXT_FLAG_EXTENT:
                        if (len != 8) {
                            Disconnect(ERR_UTPPEER_INVALID_EXTENT);
                            return false;
                        }
                        System.arraycopy(lpBuffer, c, extensions, 0, len);
                        break;

                    case _UTP_EXT_FLAG_INFOHASH: {
                        if (len != 40) {
                            Disconnect(ERR_UTPPEER_INVALID_EXTENT);
                            return false;
                        }

                        // The INFOHASH body is 20 bytes of info hash followed by 20 bytes of peer
                        // id.
                        System.arraycopy(lpBuffer, c, tmpinfohash, 0, m_infohash.length);
                        c += 20;
                        System.arraycopy(lpBuffer, c, tmppeerid, 0, m_peerid.length);
                    }
                    break;
                }

                nPKTLen += len + 2;

            } while (pk_ext > 0 && (ext = pk_ext) > 0);
        }

        /* Process flag */
        if (state == CONN_STATE.CS_IDLE && pkt_type == eutp_st.ST_SYN.ordinal()) {
            conn_seed = header.connid;
            conn_id_send = conn_seed;
            conn_id_recv = (short) (conn_seed + 1);

            ack_nr = pk_seq_nr;
            seq_nr = 1;
            fast_resend_seq_nr = seq_nr;
            SetSocketState(CONN_STATE.CS_CONNECTED);

            if (m_pClient != null) {
                boolean bFind = true;
                for (int i = 0; i < 20; ++i) {
                    if ((m_infohash[i] != tmpinfohash[i]) || m_peerid[i] != tmppeerid[i]) {
                        bFind = false;
                        break;
                    }
                }

                if (!bFind) {
                    Disconnect(ERR_UTPPEER_INVALID_PEER);
                    return false;
                }

                return true;
            } else {
                System.arraycopy(tmpinfohash, 0, m_infohash, 0, m_infohash.length);
                System.arraycopy(tmppeerid, 0, m_peerid, 0, m_peerid.length);
            }

            return true;
        }

        // While the SYN is outstanding, ack_nr is set to one below the reply's sequence, so the
        // reply counts as the next packet in order.
        if (state == CONN_STATE.CS_SYN_SENT) {
            ack_nr = (short) LOWORD(pk_seq_nr - 1);
        }

        // Distance from the next expected sequence, taken mod 65536: 0 means in order, and ack_nr
        // 100 with packet 103 gives 2.
        int acks_since_last_cong_loss = LOWORD(pk_seq_nr - ack_nr - 1);

        // Packets 511 or more ahead are dropped. Distances of 65025 and up mean the packet lies
        // within 511 behind ack_nr; for those, other than pure acks, the next ack is brought
        // forward to at most 50 ms so the peer hears it again.
        if (acks_since_last_cong_loss >= REORDER_BUFFER_MAX_SIZE) {
            if (UTPENABLE_UP != 0 && acks_since_last_cong_loss >= SEQ_NR_MASK - REORDER_BUFFER_MAX_SIZE + 1 && pkt_type != eutp_st.ST_STATE.ordinal()) {
                ack_time = Base.utp_current_ms + Math.min((ack_time - Base.utp_current_ms), 50);
            }

            return false;
        }

        // base_seq is the slot just before the oldest unacked one; with seq_nr 10 and four in
        // flight (6 to 9) it is 5, and a peer ack of 7 gives max_acked_seq 2.
        int base_seq = (seq_nr - 1) & SEQ_NR_MASK;
        base_seq -= cur_window_packets;

        /* Getting an ack out of bounds shouldn't trigger a reply */
        long min_rtt = Long.MAX_VALUE;
        int max_acked_seq = LOWORD(pk_ack_nr - base_seq);

        // An ack beyond what is in flight is treated as acking nothing.
        if (max_acked_seq > cur_window_packets)
            max_acked_seq = 0;

        // An ack that moves past base_seq resets the duplicate count.
        if (cur_window_packets > 0 && ((pk_ack_nr != LOWORD(base_seq)) || (cur_window_packets <= 0))) {
            duplicate_ack = 0;
        }

        /* Look for the specified ack packet */
        int bytes_acked = 0;

        // Sums payloads and the smallest RTT over packets the cumulative ack covers, skipping
        // slots never sent.
        for (int i = 0; i < max_acked_seq; ++i) {
            int seq = seq_nr - cur_window_packets + i;
            utp_packet pkt = (utp_packet) outbuf.get(seq);

            if (pkt == null || pkt.transmissions == 0) {
                continue;
            }

            bytes_acked += pkt.payload;
            min_rtt = Math.min(min_rtt, Base.GetTickCount() - pkt.time_sent);
        }

        /* Process extensions, if any */
        if (sack > 0) {
            /* count the bytes acked by the selective ack bit mask */
            sack_min_rtt = min_rtt;
            // Selective-ack bits start at ack + 2, since ack + 1 is the missing packet.
            bytes_acked += calc_selective_ack_bytes(LOWORD(pk_ack_nr + 2), lpBuffer, sack, sacklen, min_rtt);
            min_rtt = sack_min_rtt;
        }

        //	delay_hist update
        long actual_delay = (Base.GetTickCount() & 0xffffffffL) - (header.tv_usec & 0xffffffffL);

        /* sync clocks */
        int local_delay = (int) actual_delay;

        int prev_delay_base = their_hist.delay_base;

        reply_micro = local_delay;
        their_hist.add_sample(local_delay);

        // When the peer-side base delay drops by at most 10000, our_hist is shifted by the same
        // amount.
        if (prev_delay_base != 0
                && Base.wrapping_compare_less(their_hist.delay_base, prev_delay_base)
                && ((prev_delay_base - their_hist.delay_base) <= 10000)) {
            our_hist.shift(prev_delay_base - their_hist.delay_base);
        }

        int peer_reply_micro = header.reply_micro;

        if (peer_reply_micro != 0) {
            our_hist.add_sample(peer_reply_micro);
        }

        // The window grows or shrinks only when the peer echoed a delay and at least one byte was
        // acked.
        if (peer_reply_micro != 0 && bytes_acked >= 1) {
            update_window(bytes_acked, peer_reply_micro, min_rtt);
        }

        // A zero peer window starts the 15-second deadline for the zero-window probe in Ontimer.
        max_window_user = header.windowsize;

        if (max_window_user == 0)
            zerowindow_time = Base.utp_current_ms + _UTP_DEFAULT_ZEROWIN_TIMEOUT;

        short old_fast_resend_seq_nr = fast_resend_seq_nr;

        // fast_resend_seq_nr never stays behind the first unacked sequence.
        if (Base.wrapping_compare_less((int) old_fast_resend_seq_nr, LOWORD(pk_ack_nr + 1))) {
            fast_resend_seq_nr = (short) (pk_ack_nr + 1);
        }

        // Frees acked slots from the oldest up; reply_ack returns 2 for an unsent packet, which
        // stops the release, while empty slots are still counted off.
        for (int i = 0; i < max_acked_seq; ++i) {
            int rc = reply_ack(seq_nr - cur_window_packets);

            if (rc == 2) {
                break;
            }

            cur_window_packets--;
        }

        // If only one unsent packet remains and quota allows, it is sent now instead of waiting
        // for the timer.
        if (cur_window_packets == 1) {
            utp_packet pkt = (utp_packet) outbuf.get(seq_nr - 1);

            if (pkt != null && pkt.transmissions == 0 && send_quota / 100 >= pkt.length) {
                send_packet(pkt);

                if (reorder_count == 0) {
                    clear_ack_timer();
                }
            }
        }

        // F_TIMEOUT, set by handle_rto, is checked on each ack; the else branch clears it.
        if ((flag & F_TIMEOUT) > 0) {

            if ((LOWORD(fast_resend_seq_nr - timeout_seq_nr) < 0) && (LOWORD(seq_nr - cur_window_packets) == (int) fast_resend_seq_nr)) {
                utp_packet pkt = (utp_packet) outbuf.get(seq_nr - cur_window_packets);

                if (pkt != null && pkt.transmissions > 0) {
                    fast_resend_seq_nr++;
                    m_DupFastResendBytes += pkt.payload;
                    send_packet(pkt);
                }
            } else {
                /* leave timeout mode */
                flag &= (~F_TIMEOUT);
            }
        }

        // Selective acks are applied after the cumulative release so the mask lines up with the
        // new base.
        if (sack > 0) {
            selective_ack(pk_ack_nr + 2, lpBuffer, sack, sacklen);
        }

        // Drops leading slots that selective acks already freed.
        while (cur_window_packets > 0 && outbuf.get(seq_nr - cur_window_packets) == null) {
            --cur_window_packets;
        }

        // The first packet after a SYN completes the connect; in CS_FIN_SENT, once everything is
        // acked, the socket is destroyed.
        if (state == CONN_STATE.CS_SYN_SENT) {
            SetSocketState(CONN_STATE.CS_CONNECTED);
            if (m_pClient != null)
                m_pClient.OnConnected();
        } else if (state == CONN_STATE.CS_FIN_SENT && cur_window_packets == 0) {
            Disconnect(0);
            SetSocketState(CONN_STATE.CS_DESTROY);
        }

        if (cur_window_packets > 0 && is_writable(0)) {
            flush_packet();
        }

        // Pure acks carry no data, and data is accepted only while connected.
        if (pkt_type == eutp_st.ST_STATE.ordinal()) {
            return false;
        } else if (state != CONN_STATE.CS_CONNECTED && state != CONN_STATE.CS_CONNECTED_FULL) {
            return false;
        }

        /* Process action */
        if (pkt_type == eutp_st.ST_FIN.ordinal()) {
            flag |= F_GOT_FIN;
            eof_pkt = pk_seq_nr;
        }

        final int count = nBufferLen - nPKTLen;
        int rpos = nPKTLen;

        // In-order data is delivered, ack_nr advances, then parked packets are drained from inbuf
        // one by one until a gap or the FIN sequence.
        if (acks_since_last_cong_loss == 0) {
            if (nBufferLen != nPKTLen) {
                on_data(lpBuffer, rpos, count);
            }

            ack_nr++;

            bytes_since_ack += count;

            while (reorder_count > 0) {
                if ((flag & F_GOT_FIN) > 0 && eof_pkt == ack_nr)
                    break;

                byte[] buf = (byte[]) inbuf.get(ack_nr + 1);

                if (buf == null)
                    break;

                inbuf.put(ack_nr + 1, null);

                int plen = Base.byteToInt(buf, 0);

                on_data(buf, 4, plen);
                ++ack_nr;
                bytes_since_ack += plen;
                reorder_count--;
            }

            // The ack becomes due within UTPDELAYACK_TICK (5 ms) unless it was already due sooner.
            ack_time = Base.utp_current_ms + Math.min((ack_time - Base.utp_current_ms), UTPDELAYACK_TICK);
        } else {
            // Out-of-order data already parked counts as a duplicate and is dropped; otherwise it
            // is stored with a 4-byte length prefix and reorder_count grows.
            if (nBufferLen != nPKTLen) {
                if (inbuf.get(pk_seq_nr) != null) {
                    m_DupRecvBytes += count;
                    return false;
                }

                inbuf.ensure_size(pk_seq_nr + 1, acks_since_last_cong_loss + 1);
                byte[] buf = new byte[count + 4];
                Base.toByteArrayB(buf, 0, count);
                System.arraycopy(lpBuffer, nPKTLen, buf, 4, count);
                inbuf.put(pk_seq_nr, buf);
                ++reorder_count;

                // 1000 / 1000 is 1 ms, so the ack that carries the selective-ack mask goes out
                // almost at once.
                ack_time = Base.utp_current_ms + Math.min(ack_time - Base.utp_current_ms, 1000 / 1000);
            }
        }

        // When only the FIN is missing and it carries no parked data, ack_nr jumps to it.
        if ((flag & F_GOT_FIN) > 0 && (short) (ack_nr + 1) == eof_pkt && inbuf.get(eof_pkt) == null) {
            ack_nr = eof_pkt;
        }

        /* Check the flag of eof happens*/
        if ((flag & F_GOT_FIN) > 0 && ack_nr == eof_pkt) {
            send_ack(false);
            reorder_count = 0;
            SetSocketState(CONN_STATE.CS_GOT_FIN);
            Disconnect(0);
            return true;
        }

        check_speed_control();

        if ((state == CONN_STATE.CS_CONNECTED || state == CONN_STATE.CS_CONNECTED_FULL)
                && ((bytes_since_ack > UTPDELAYACK_BYTES) || Base.utp_current_ms - ack_time >= 0)) {
            send_ack(false);
        }

        return true;
    }

    /**
     * Appends payload to the reassembly buffer and passes complete messages to ProcessMessage from
     * the front. ProcessMessage returns bytes consumed, 0 for an incomplete message, or -1, which
     * disconnects. Leftover bytes are moved to the front for the next call.
     */
    boolean on_data(byte[] lpBuffer, int startpos, int nBufferLen) {

        if (!m_init)
            return false;

        if (nBufferLen == 0)
            return true;

        int writable = m_nLastReceivePos + nBufferLen;

        if (m_szReceiveBuffer == null) {
            m_szReceiveBuffer = new byte[_P2P_RECEIVE_BUFFER_LENGTH_];
            m_nReceiveBufLen = _P2P_RECEIVE_BUFFER_LENGTH_;

            for (int i = 0; i < _P2P_RECEIVE_BUFFER_LENGTH_; ++i) {
                m_szReceiveBuffer[i] = 0;
            }
            m_nLastReceivePos = 0;
        }

        // The buffer doubles once per call while under the 2 MiB cap, for example 32768 to 65536.
        if ((writable > m_nReceiveBufLen) && m_szReceiveBuffer != null && m_nReceiveBufLen < _P2P_MAX_BUFFER_LENGTH_) {
            int size = m_nReceiveBufLen * 2;
            byte[] p = new byte[size];

            for (int i = 0; i < size; ++i) {
                p[i] = 0;
            }

            System.arraycopy(m_szReceiveBuffer, 0, p, 0, m_nReceiveBufLen);
            m_szReceiveBuffer = null;
            m_szReceiveBuffer = p;
            m_nReceiveBufLen = size;
        } else if (writable >= _P2P_MAX_BUFFER_LENGTH_) {
            return false;
        }

        System.arraycopy(lpBuffer, startpos, m_szReceiveBuffer, m_nLastReceivePos, nBufferLen);

        writable = m_nLastReceivePos + nBufferLen;
        int bfpos = 0;
        // Each pass copies the unconsumed bytes into a fresh array, so ProcessMessage always sees
        // a message starting at offset 0.
        while (bfpos < writable) {
            int nLen = writable - bfpos;
            byte[] tmp = new byte[nLen];
            System.arraycopy(m_szReceiveBuffer, bfpos, tmp, 0, nLen);
            int ProcessLen = ProcessMessage(tmp, nLen);
            if (ProcessLen == -1) {
                Disconnect(0);
                return false;
            } else if (ProcessLen == 0)
                break;

            bfpos += ProcessLen;
        }

        if (bfpos < writable) {
            int nLen = writable - bfpos;
            byte[] tmp = new byte[nLen];
            System.arraycopy(m_szReceiveBuffer, bfpos, tmp, 0, nLen);
            System.arraycopy(tmp, 0, m_szReceiveBuffer, 0, nLen);
            m_nLastReceivePos = nLen;
        } else {
            m_nLastReceivePos = 0;
        }

        return true;
    }

    /**
     * After the handshake, active download limiting closes the advertised window and makes an ack
     * due at once, so the zero window reaches the peer.
     */
    void check_speed_control() {

        if (!m_init)
            return;

        if (m_bNegotiated && Base.P2SP_IsDownRateControl()) {
            m_bSpeedControl = true;
            ack_time = Base.utp_current_ms - 1;
        }
    }

    /**
     * A tracker reply whose serial is pending stops the passive-request retries in Ontimer.
     */
    boolean ProcessTrackerMessage(int serialno, int error) {

        if (!m_init)
            return false;

        final Integer serialInt = Integer.valueOf(serialno);
        if (m_TrackerSequence.remove(serialInt)) {
            passive_request_timeout = 0;
            passive_request_count = 0;
            return true;
        }

        return false;
    }

    /**
     * Before negotiation, fewer bytes than a handshake return -1. A buffer starting with the
     * negotiate byte is taken as the handshake, and anything else is consumed and discarded. After
     * negotiation each message is a 4-byte length prefix plus body; an incomplete one returns 0,
     * and a whole one is passed to the client, which reports how much it consumed.
     */
    int ProcessMessage(byte[] lpBuffer, int nBufferLen) {

        if (!m_init)
            return 0;

        if (m_bNegotiated == false) {

            if (nBufferLen < handshake.len())
                return -1;

            if (lpBuffer[0] == _P2P_NEGOTIATE_PATTERN_ && nBufferLen >= handshake.len()) {
                m_bNegotiated = true;

                // An incoming socket has no client yet, so one is created from the handshake's
                // info hash and peer id, attached to this socket and announced to the task
                // manager.
                if (m_pClient != null) {
                    m_pClient.OnHandshake(lpBuffer, handshake.len());
                } else {
                    handshake hs = new handshake();
                    hs.InitData(lpBuffer);

                    m_pClient = new CP2PClient();
                    m_pClient.Init(m_sockAddr, BigNatType.NatTypeUnknown.ordinal(), Base.byteToInt(hs.peer_id, 4), hs.peer_id);
                    m_pClient.InitTask(0, 0, hs.info_hash, 0);
                    m_pClient.AcceptSocket(this);
                    taskMgr.NotifyP2PTrackerPeer(hs.info_hash, m_pClient);
                }
                return handshake.len();
            }

            return nBufferLen;
        }

        // For example a prefix of 13 needs 17 bytes in the buffer.
        int len = Base.bytesToInt(lpBuffer) + 4;

        if (len > nBufferLen)
            return 0;

        if (m_pClient != null)
            return m_pClient.ProcessPacket(lpBuffer, nBufferLen);

        return 0;
    }

    /**
     * Releases one acked outbuf slot. It returns 1 if the slot is empty, 2 if the packet was never
     * sent (which stops the caller's release loop), and 0 once released. Only packets sent exactly
     * once give RTT samples.
     */
    int reply_ack(int seq) {

        if (!m_init)
            return 0;

        /* Look for the specified ack packet */
        utp_packet pkt = (utp_packet) outbuf.get(seq);

        /* Not found, or not sent yet? */
        if (pkt == null) {
            return 1;
        } else if (pkt.transmissions == 0) {
            return 2;
        }

        /* Remove the item */
        outbuf.put(seq, null);

        long rtt = 0;

        if (pkt.transmissions == 1) {
            rtt = Base.GetTickCount() - pkt.time_sent;

            // The first sample sets rtt and half of it as variance. Later ones use var += (|delta|
            // - var) / 4 and rtt = 7/8 old + 1/8 new. With rtt 200, var 100 and sample 280: var
            // 95, rtt 210, rto 210 + 380 = 590.
            if (this.rtt == 0) {
                this.rtt = rtt;
                this.rtt_var = rtt / 2;
            } else {
                long delta = this.rtt - rtt;
                this.rtt_var += (Math.abs(delta) - this.rtt_var) / 4;
                this.rtt = this.rtt - this.rtt / 8 + rtt / 8;
                rtt_hist.add_sample((int) rtt);
            }

            // rto is the smoothed RTT plus four times the variance, never below 500 ms.
            rto = Math.max(this.rtt + this.rtt_var * 4, UTPMINRTO);
        }

        /* reset rto */
        retransmit_timeout = rto;
        rto_timeout = Base.utp_current_ms + rto;

        // Packets marked for resend had their payload taken off cur_window in handle_rto already.
        if (!pkt.need_resend) {
            cur_window -= pkt.payload;
        }

        return 0;
    }

    /**
     * Changes the window by 3000 times the acked share (smaller of acked and window over the
     * larger) times the distance of the lower of echoed delay and RTT from the target. For example
     * 1500 acked of 6000 and delay 40000 give 3000 * 0.25 * 0.6 = 450, halved to 225 if the window
     * has not been full in the last 300 ms.
     */
    void update_window(int nAck, int their_delay, long rtt) {

        if (!m_init)
            return;

        /* scale the gain by the acked share of the window and the distance to the delay target */
        double window_factor = (double) Math.min(nAck, max_window) / (double) Math.max(max_window, nAck);
        double delay_factor = (double) (UTPDELAY_TARGET - Math.min(our_hist.get_value(), rtt)) / (double) UTPDELAY_TARGET;

        double scaled_gain = UTPCWNDPERRTT * window_factor * delay_factor;

        if (scaled_gain > 0 && (Base.utp_current_ms - last_maxed_out_window) > 300) {
            scaled_gain /= 2;
        }

        if (scaled_gain > 0) {
            scaled_gain = scaled_gain * 100 / 100;
        }

        // A delay above the target makes the gain negative; the result is kept between
        // MIN_WINDOW_SIZE and opt_sndbuf.
        if (max_window + scaled_gain < MIN_WINDOW_SIZE) {
            max_window = MIN_WINDOW_SIZE;
        } else {
            max_window = (int) (max_window + scaled_gain);
        }

        /* clamp the window to the send buffer */
        if (max_window > opt_sndbuf)
            max_window = opt_sndbuf;

        if (max_window < MIN_WINDOW_SIZE)
            max_window = MIN_WINDOW_SIZE;
    }

    // <summary>
    // Decodes and handles selective acks
    // </summary>
    void selective_ack(int base, byte[] lpBuffer, int pos, int len) {

        if (!m_init)
            return;

        if (cur_window_packets == 0)
            return;

        // Walk the bit mask from the most significant bit down; bit i acks seq base + i
        int bitmask = len * 8 - 1;
        int resend[] = new int[len * 8 + 2];
        int count_fast_resend = 0;

        for (int i = 0; i < resend.length; ++i)
            resend[i] = 0;

        /* count the number of packets in flight covered by the mask */
        int bits = 0;
        int count_resend = 0;

        do {
            int v = base + bitmask;

            // Only sequences strictly inside the in-flight range, counted back from the newest,
            // are considered.
            if (LOWORD(seq_nr - v - 1) >= cur_window_packets - 1) {
                continue;
            }

            bits++;

            /* Track packets that were found to be received */
            utp_packet pkt = (utp_packet) outbuf.get(v);

            if (pkt == null || pkt.transmissions == 0) {
                continue;
            }

            // bitmask -1 maps to base - 1, which no mask bit covers, so it can only be queued for
            // resend.
            if (bitmask >= 0 && (lpBuffer[(bitmask >> 3) + pos] & (1 << (bitmask & 7))) != 0) {
                reply_ack(v);
            } else if ((v - fast_resend_seq_nr & ACK_NR_MASK) <= OUTGOING_BUFFER_MAX_SIZE
                    && bits >= UTPDUPLICATE_ACK && duplicate_ack < UTPDUPLICATE_ACK) {
                /* resend packet v on duplicate ack */
                resend[count_resend] = v;
                count_resend++;
            }

        } while (--bitmask >= -1);

        int last_acked = base - 1;

        // The packet right after the cumulative ack is also resent when it is within 256 of
        // fast_resend_seq_nr.
        if (LOWORD(last_acked - fast_resend_seq_nr) < 256 && bits >= UTPDUPLICATE_ACK && duplicate_ack < UTPDUPLICATE_ACK) {
            resend[count_resend++] = last_acked;
        }

        boolean bWnd = false;

        // Entries were collected from high to low sequence, so popping from the end resends the
        // lowest first, at most UTPFASTRESEND (4) per ack, and fast_resend_seq_nr moves past each
        // one.
        while (count_resend > 0) {
            --count_resend;
            int i = resend[count_resend];

            utp_packet pkt = (utp_packet) outbuf.get(i);

            if (pkt == null) {
                continue;
            }

            m_DupFastResendBytes += pkt.payload;
            send_packet(pkt);
            i++;
            fast_resend_seq_nr = (short) i;

            bWnd = true;

            /* limit the number of fast resends per ack */
            if (++count_fast_resend >= UTPFASTRESEND) {
                break;
            }
        }

        // A fast resend signals loss, so the window is decayed.
        if (bWnd) {
            try_decay_win();
        }

        /* update fast resend counter */
        duplicate_ack = (byte) (bits);
    }

    /**
     * Multiplies the window by 0.78 at most once per 100 ms, never below MIN_WINDOW_SIZE; 10000
     * becomes 7800.
     */
    boolean try_decay_win() {

        if (!m_init)
            return false;

        /* decay the window at most once per MAX_WINDOW_DECAY ms */
        if ((Base.utp_current_ms - last_rwin_decay) >= MAX_WINDOW_DECAY) {
            max_window = (int) (max_window * 0.78);
            last_rwin_decay = Base.utp_current_ms;

            if (max_window < MIN_WINDOW_SIZE)
                max_window = MIN_WINDOW_SIZE;

            return true;
        }

        return false;
    }

    /**
     * Follows the same walk as selective_ack, but only sums payloads of marked, already sent
     * packets and records their smallest RTT in sack_min_rtt. The first pass, at len * 8, and the
     * last, at -1, fall outside the mask and count nothing.
     */
    int calc_selective_ack_bytes(int v, byte[] lpBuffer, int pos, int len, long min_rtt) {

        if (!m_init)
            return 0;

        int bytes_acked = 0;

        if (cur_window_packets == 0)
            return 0;

        int bitmask = len * 8;

        do {
            int seq = v + bitmask;
            int idx = (seq_nr - seq - 1) & SEQ_NR_MASK;

            if (idx >= cur_window_packets - 1) continue;

            utp_packet pkt = (utp_packet) outbuf.get(seq);

            if (pkt != null && pkt.transmissions != 0 && bitmask >= 0 && bitmask < len * 8
                    && ((lpBuffer[(bitmask >> 3) + pos] & (1 << (bitmask & 7))) != 0)) {
                bytes_acked += pkt.payload;
                min_rtt = Math.min(min_rtt, Base.GetTickCount() - pkt.time_sent);
                sack_min_rtt = min_rtt;
            }
        } while (--bitmask >= -1);

        return bytes_acked;
    }

    short GetConnSeed() {
        return conn_seed;
    }

    short GetRemoteSeed() {
        return conn_id_recv;
    }

    short GetLocalSeed() {
        return conn_id_send;
    }

    InetSocketAddress GetRemoteAddr() {
        return m_sockAddr;
    }

    /**
     * Does nothing unless the constructor set m_init.
     */
    void SetSocketState(CONN_STATE state) {
        if (!m_init)
            return;

        this.state = state;
    }

    CONN_STATE GetSocketState() {
        return state;
    }

    /**
     * Closing before a FIN was sent sends one and then a reset carrying the current seq_nr, which
     * is then incremented; the socket is always removed from the shared UTP socket.
     */
    @Override
    public void OnClose(int nErrorCode) {

        if (!m_init)
            return;

        if (state.ordinal() >= CONN_STATE.CS_IDLE.ordinal()
                && state.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()) {
            send_utp_close();
            theUTP.SendReset(conn_id_send, ack_nr, seq_nr++, m_inetSocketAddress);
        }

        theUTP.RemoveSocket(this);
    }

    @Override
    boolean GetExtInfo(String[] info) {
        return true;
    }

    String get_address() {
        return null;
    }

    boolean send_hole_punch() {
        return false;
    }

    @Override
    int GetPeerProtocol() {
        return 3;
    }

    int HIWORD(int dword) {
        return (dword >> 16) & 0xFFFF;
    }

    /**
     * Used for wrap-safe 16-bit distances; shorts are sign-extended first, so ack_nr 65535 (-1 as
     * short) and packet 1 give LOWORD(1 + 1 - 1) = 1.
     */
    int LOWORD(int dword) {
        return dword & 0x0000FFFF;
    }

}
