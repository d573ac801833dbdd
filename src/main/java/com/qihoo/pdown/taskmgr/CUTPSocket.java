/*
 * Keeps the list of uTP connections that share one UDP port. Connections join with AddSocket and
 * leave through RemoveSocket, or when Ontimer finds them destroyed or stopped. ProcessMessage
 * finds the owner of each incoming packet while holding the list's lock and hands the packet over
 * after releasing it. Every outgoing packet, resets included, goes through SendPacketTo, which
 * needs the tracker's channel to be a DatagramChannel.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * uTP 复用层：所有 uTP 连接共用 tracker 的 UDP 端口收发。收到的包按 (对端地址, 连接号) 分给 CUTPClientSocket；
 * SYN 交给该地址上等待接入（TryAccept）的连接；找不到连接的非复位包回一个 ST_RESET。
 */
public class CUTPSocket extends CAsyncSocketEx {
    private final List<CUTPClientSocket> m_listSocket = new ArrayList<CUTPClientSocket>();

    public synchronized void AddSocket(CUTPClientSocket socket) {
        if (!m_listSocket.contains(socket)) {
            m_listSocket.add(socket);
        }
    }

    public synchronized void RemoveSocket(CUTPClientSocket socket) {
        m_listSocket.remove(socket);
    }

    /** 每秒一次：去掉已经销毁的连接 */
    @Override
    public synchronized int Ontimer(long now) {
        // Each tick also refreshes the shared clock Base.utp_current_ms.
        Base.utp_current_ms = now;
        // Walking backwards lets remove(i) drop entries without skipping the one after.
        for (int i = m_listSocket.size() - 1; i >= 0; i--) {
            CUTPClientSocket socket = m_listSocket.get(i);
            if (socket.GetSocketState() == CONN_STATE.CS_DESTROY || socket.m_bStop) {
                m_listSocket.remove(i);
            }
        }
        return 0;
    }

    public boolean ProcessMessage(byte[] packet, int len, InetSocketAddress from) {
        utp_header header = new utp_header();
        if (len < utp_header.Len() || !header.InitData(packet)) {
            return false;
        }
        // The high four bits carry the packet type and the low four the version; for example, 0x41
        // gives type 4.
        int type = (header.type_version >> 4) & 0x0F;
        CUTPClientSocket target = null;
        synchronized (this) {
            for (CUTPClientSocket socket : m_listSocket) {
                if (!from.equals(socket.GetRemoteAddr())) {
                    continue;
                }
                // A SYN carries no connection id the receiver knows yet, so it goes to the first
                // idle connection waiting on that address.
                if (type == eutp_st.ST_SYN.ordinal()) {
                    if (socket.GetSocketState() == CONN_STATE.CS_IDLE) {
                        target = socket;
                        break;
                    }
                } else if (socket.GetRemoteSeed() == header.connid) {
                    target = socket;
                    break;
                }
            }
        }
        // The connection handles the packet after the lock is released.
        if (target != null) {
            return target.ProcessUtpMessage(packet, len, from);
        }
        // Resets are never answered, so two ends cannot keep resetting each other.
        if (type != eutp_st.ST_RESET.ordinal()) {
            if (Base.openlog) {
                QHLogger.info("UTP no socket for connid:" + header.connid + " from " + from);
            }
            // The reply reuses the incoming connid, puts the incoming seq_nr in ack_nr and sends
            // seq_nr 0.
            SendReset(header.connid, header.seq_nr, (short) 0, from);
        }
        return false;
    }

    /** 经 tracker 的 UDP 端口发出 */
    public boolean SendPacketTo(byte[] data, int len, InetSocketAddress to) {
        CTrackerAgent tracker = Engine.getTrackerInstance();
        if (tracker == null || !(tracker.m_socketChannel instanceof DatagramChannel) || to == null) {
            return false;
        }
        try {
            // Returns true only if the channel accepted some bytes; a non-blocking channel with no
            // room returns 0.
            return ((DatagramChannel) tracker.m_socketChannel).send(ByteBuffer.wrap(data, 0, len), to) > 0;
        } catch (Exception e) {
            if (Base.openlog) {
                QHLogger.warning("UTP SendPacketTo " + to + " error:" + e);
            }
            return false;
        }
    }

    public boolean SendReset(short connid, short ack_nr, short seq_nr, InetSocketAddress to) {
        utp_header header = new utp_header();
        header.flag = CUTPClientSocket._UTP_HEADER_FLAG_;
        header.type_version = (byte) ((eutp_st.ST_RESET.ordinal() << 4) | CUTPClientSocket._UTP_DEFAULT_VER);
        header.connid = connid;
        header.ack_nr = ack_nr;
        header.seq_nr = seq_nr;
        header.tv_usec = (int) Base.GetTickCount();
        byte[] data = header.ToByteArr();
        return SendPacketTo(data, data.length, to);
    }
}
