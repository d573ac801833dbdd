/*
 * Keeps this client registered with a tracker server over one UDP channel and carries its requests
 * and replies. It resolves the tracker host, logs in with a generated peer ID, sends heartbeats,
 * firewall keep-alives, share, unshare and peer queries, and hands each received datagram either
 * to the UTP socket or to the tracker reply handlers. Outgoing packets pass through the network
 * manager, which calls OnAsyncUdpSend with a rank: sent packets wait in m_BufferSended for a
 * reply, while common packets built before login wait in m_BufferSend. A reply is matched to its
 * request by the sequence number at byte 4, and Ontimer drives retries, relogin and keep-alives.
 * Init() must set m_init first, or the other methods return without acting.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;
import java.util.Vector;

public class CTrackerAgent extends CAsyncSocketEx {
	/**
	 * Each request and its reply share one command value, so ProcessTrackerMsg dispatches a reply
	 * on the same constants used to build the request.
	 */
	public static final short TRACKER_LOGIN = 0x0301;					//登陆;
	public static final short TRACKER_LOGIN_RESP = 0x0301;				//登陆响应;

	public static final short TRACKER_LOGOUT = 0x0302;					//退出登陆，不需要响应;
	public static final short TRACKER_HEART = 0x0303;
	public static final short TRACKER_HEART_RESP = 0x0303;
	public static final short TRACKER_ADDRESOURCE = 0x0304;				//增加分享资源;
	public static final short TRACKER_ADDRESOURCE_RESP = 0x0304;			//增加分享资源响应;
	public static final short TRACKER_DELRESOURCE = 0x0305;				//删除分享资源;
	public static final short TRACKER_DELRESOURCE_RESP = 0x0305;			//删除分享资源响应;
	public static final short TRACKER_GETPEERS = 0x0306;					//根据hash获得peers列表;
	public static final short TRACKER_GETPEERS_RESP = 0x0306;				//获得peers列表响应;
	public static final short TRACKER_GETFILESUSERS = 0x0307;
	public static final short TRACKER_GETFILESUSERS_RESP = 0x0307;

	public static final short TRACKER_PEERMAPOPS = 0x0330;
	public static final short TRACKER_STUN = 0x0311;					//STUN打洞;
	public static final short TRACKER_STUN_RESP = 0x0311;
	public static final short TRACKER_STUNNOTIFY = 0x0312;

	public static final short TRACKER_GETPEERS_V2 = 0x0350;				//根据hash获得peers列表v2;
	public static final short TRACKER_GETPEERS_V2_RESP = 0x0350;			//根据hash获得peers列表v2响应;
	public static final short TRACKER_HEART_V2 = 0x0340;					//心跳v2;
	public static final short TRACKER_STUN2 = 0x0360;					//STUN打洞v2;
	public static final short TRACKER_STUN2_RESP = 0x0360;				//STUN打洞v2响应;
	public static final short TRACKER_AGENT_GETPEERS = 0x0326;			//P2Ptracker Agent根据hash获得peers列表通知;

	//消息发送优先级
	public enum _ePacketRank {
		PACKETRANK_FRONT,			//前驱
		PACKETRANK_COMM,				//普通
		PACKETRANK_DISCONNECT_PEER,	//断开对等点
		PACKETRANK_CLOSE,			//关闭
		PACKETRANK_ASYNPROXYCLOSE	//关闭代理
	};

	//登陆返回错误码;
	public enum eTrackerLogin {
		eTrackerLoginOk,			//成功
		eTrackerLoginAgain,			//需要重新登录
		eTrackerLoginInvalidID,	//无效的ID
		eTrackerLoginRedirect,		//转移服务器
	};

	/**
	 * Holds packets sent and still awaiting a matching reply; HandleSendMsg retries only the head.
	 * The deques hold 128 packets, and offer with a zero wait returns false instead of blocking
	 * when one is full.
	 */
	private LinkedBlockingDeque<_packet> m_BufferSended = new LinkedBlockingDeque<_packet>(128);				//已发送队列
	/**
	 * Holds common-rank packets created before login; HandleSendMsg moves one per call into
	 * m_BufferSended once m_bLogined is true.
	 */
	private LinkedBlockingDeque<_packet> m_BufferSend = new LinkedBlockingDeque<_packet>(128);				//排队队列

	/**
	 * Reused for every datagram read in OnReceive; DatagramChannel.receive discards bytes beyond
	 * 2048.
	 */
	ByteBuffer m_r_buff = ByteBuffer.allocate(2048);

	private CTrackerAgent m_tracker;
	private TaskMgr m_taskMgr;
	private CAsyncNetwork m_NetMgr;

	private CUTPSocket m_theUTP;		//任何协议的数据包都要经过m_theUTP处理，判断是否UTP包

	private String m_strHostIp;	//服务器IP
	private boolean m_init;

	/**
	 * Each builder writes the current value into the header and then adds its packet length, so a
	 * login sent at 0 is followed by a heartbeat carrying 44.
	 */
	private long m_uSequence;		//唯一序列号
	private boolean m_bLogined;		//是否已经登陆;
	private long m_dwKeepAliveTime;	//发心跳时间
	private long m_dwServerTime;	//服务器时间
	private int m_uLocalPort;		//本地端口
	private int m_uWanIP;		//外网IP
	private int m_uWanPort;	//外网端口
	private int m_dwUdpDnsParseCnt;	//解析UDP服务域名的次数
	private int m_iServerTimeOutCount;//服务器超时次数
	private long m_dwFireWallTime;	//发防火墙数据包时间
	private long m_dwLastPacketTick;	//最后服务器响应时间
	private int m_dwLastPacketRetry;	//最后数据包重试次数
	private long m_dwLastPacketTotalTick;	//最后数据包响应间隔
	private long m_dwHaveTaskLastTick;	//最后时刻是否有任务时间;
	private boolean m_bInteractiveTracker;	//是否与服务器交互
	private int m_nReLoginNum;	//重登陆次数

	/**
	 * m_dwHaveTaskLastTick starts at now, so m_bInteractiveTracker stays true for the first ten
	 * minutes even before any task tick is set.
	 */
	public CTrackerAgent(){
		m_taskMgr = Engine.getTaskMgrInstance();
		m_NetMgr = Engine.getNetworkMgrInstance();
		m_theUTP = Engine.getUTPSocketInstance();

		m_strHostIp= new String();

		m_init = false;

		m_uSequence = 0;
		m_bLogined =false;
		m_dwKeepAliveTime = 0;
		m_dwServerTime = 0;
		m_uLocalPort = 0;
		m_uWanIP = 0;
		m_uWanPort = 0;
		m_dwUdpDnsParseCnt = 0;
		m_iServerTimeOutCount = 0;
		m_dwFireWallTime = 0;
		m_dwLastPacketTick = 0;
		m_dwLastPacketRetry = 0;
		m_dwLastPacketTotalTick = 0;
		m_dwHaveTaskLastTick = Base.GetTickCount();
		m_bInteractiveTracker = true;
		m_nReLoginNum = 0;

	}

	@Override
	public void finalize(){
		ReleaseBuffer();
	}

	/**
	 * Zeroing Base.HostByteIP guarantees the first resolved tracker address differs in OnDns and
	 * so triggers socket creation. Returns true even when a collaborator is missing and m_init
	 * stays false.
	 */
	public boolean Init(){
		makePeerID();

		Base.HostByteIP[0] =0;
		Base.HostByteIP[1] =0;
		Base.HostByteIP[2] =0;
		Base.HostByteIP[3] =0;

		if (m_taskMgr==null){
			m_taskMgr= Engine.getTaskMgrInstance();
		}
		if (m_NetMgr==null){
			m_NetMgr= Engine.getNetworkMgrInstance();
		}
		if (m_tracker==null){
			m_tracker= Engine.getTrackerInstance();
		}
		if (m_theUTP==null){
			m_theUTP= Engine.getUTPSocketInstance();
		}

		if (m_taskMgr!=null && m_NetMgr!=null && m_tracker!=null && m_theUTP!=null){
			m_init =true;
		}


		return true;
	}

	/**
	 * Stores the local port in Base.UdplistenPort, which OnDns uses for the local socket address,
	 * then queues a front-rank login when tracker login is enabled.
	 */
	public boolean Init(String url,int port,int localPort){
		if(!m_init){
			return false;
		}

		m_uLocalPort = localPort;
		Base.UdplistenPort = m_uLocalPort;

		if (Base.LogInTracker){
			AsyncLogin(true);
		}

		return true;
	}

	public boolean Release(){
		if(!m_init){
			return false;
		}

		if (Base.LogInTracker){
			Logout();
			return true;
		}

		return false;
	}

	/**
	 * Passes Base.TcplistenPort as the local port, so that value becomes Base.UdplistenPort and
	 * the port sent in the login packet. The host lookup reports back through OnDns.
	 */
	public boolean AsyncInit(){
		if(!m_init){
			return false;
		}

		int port = 80;

		Init(Base.TRACKER_SERVER_HOST, port, Base.TcplistenPort);


		CDnsMgr mgr = new CDnsMgr();
		mgr.ResolvHost(Base.DNS_TYPE_NET, 0, Base.TRACKER_SERVER_HOST, this);

		return true;
	}

	@Override
	public int OnDns(InetAddress[] adr){
		if(!m_init){
			return 0;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnDns num:" + adr.length);
		}

		if(m_bStop){
			return 0;
		}

		if(adr.length >0){
			InetAddress pNetIp = adr[adr.length -1];

			//目的IP改了，重新创建UDP socket并发送
			byte[] lIp = pNetIp.getAddress();
			if (lIp[0] != Base.HostByteIP[0]
					|| lIp[1] != Base.HostByteIP[1]
					|| lIp[2] != Base.HostByteIP[2]
					|| lIp[3] != Base.HostByteIP[3] ) {

				for (int i=0; i < 4; i++){
					Base.HostByteIP[i] = lIp[i];
				}


				// QueryResource re-resolves the host once this timestamp is more than ten minutes
				// old.
				Base.getLocalHosttime = System.currentTimeMillis();

				m_strHostIp = adr[0].getHostAddress();

				// The tracker destination is the first resolved address on port 80, while the
				// comparison above used the last one.
				m_inetSocketAddress = new InetSocketAddress(adr[0], 80);


				if(Base.openlog){
					QHLogger.info("Tracker OnDns :" + m_strHostIp);
				}

				m_localSocketAddress = new InetSocketAddress(pNetIp, Base.UdplistenPort);

				// The socket type is set before the network manager creates the UDP socket for
				// this object.
				m_socketType = 1;
				m_NetMgr.AsyncCreateUDPTrackerSocket(this);
				// Resends the head of m_BufferSended at once, without backoff, if the channel
				// already exists.
				HandleSendMsg(false);

			}
		}

		return 0;
	}

	@Override
	public int OnReceive(int errorCode){
		if(!m_init){
			return 0;
		}
		if(m_bStop){
			return 0;
		}
		int ret = 0;

		byte[] pkg =new byte[2048];
		InetSocketAddress frNetIp =null;
		try{

			DatagramChannel dc =(DatagramChannel)m_socketChannel;

			m_r_buff.clear();
			frNetIp =(InetSocketAddress)dc.receive(m_r_buff);

			// The buffer position equals the bytes received; it stays 0 when a non-blocking
			// receive finds no datagram and returns null.
			ret = m_r_buff.position();

			if (ret>0){
				m_r_buff.flip();
				if (ret > pkg.length){
					ret = pkg.length;
				}
				m_r_buff.get(pkg, 0, ret);
			}

		}catch(Exception e){
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			if(Base.openlog){
				QHLogger.warning("CHttpSocket Receive error:" + errors.toString());
			}
			ret = -2;
		}

		if(ret >0){
			short packetSize = Base.byteToShort(pkg, 0);

			// A zero first int marks a UTP datagram. It also makes the length field zero, which
			// cannot equal a positive count, so the two branches never both run.
			int t_ProtocolTag =Base.byteToInt(pkg, 0);
			if (t_ProtocolTag == 0)
			{
				ProcessUtpMsg(pkg, ret, frNetIp);
			}

			// A tracker reply is accepted only when its leading length field equals the received
			// size; a 16-byte login reply must carry 16 there.
			if (packetSize == ret)
			{
				ProcessTrackerMsg(pkg, ret, frNetIp);
			}
		}

		return ret;
	}

	boolean ProcessUtpMsg(byte[] packet,int packet_len,InetSocketAddress frNetIp)
	{
		if(!m_init){
			return false;
		}

		return m_theUTP.ProcessMessage(packet, packet_len, frNetIp);
	}

	/**
	 * Starts the host lookup through the tracker instance taken from Engine, not necessarily
	 * through this object.
	 */
	public boolean Login()
	{
		if(!m_init){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker Login:");
		}

		m_tracker.AsyncInit();

		return true;
	}

	/**
	 * With true, the login goes out at front rank and is retried at once. With false, it takes
	 * common rank and waits in m_BufferSend until m_bLogined is true.
	 */
	public boolean AsyncLogin(boolean logined)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker AsyncLogin");
		}

		_packet loginPacket =GenerateLoginPacket();
		if(logined)
			m_NetMgr.AsyncUDPSendMsg(this, loginPacket, _ePacketRank.PACKETRANK_FRONT.ordinal());
		else
			m_NetMgr.AsyncUDPSendMsg(this, loginPacket, _ePacketRank.PACKETRANK_COMM.ordinal());

		return true;
	}

	public boolean Logout()
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker logout");
		}

		// 28 bytes are the 8-byte header plus the 20-byte peer ID. The packet bypasses the queues,
		// expects no reply and does not advance the sequence.
		short  packetSize = 28;
		short command = TRACKER_LOGOUT;
		int sequnce = (int)m_uSequence;

		ByteBuffer packet_buf =ByteBuffer.allocate(packetSize);

		packet_buf.putShort(packetSize);
		packet_buf.putShort(command);
		packet_buf.putInt(sequnce);
		packet_buf.put(Base.peerId);

		if (!SendTrackerData(packet_buf))
		{
			return false;
		}

		return false;
	}

	public boolean QueryResource(int taskId,byte[] hash_data)
	{
		if(!m_init){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker QueryResource :" + Base.Hash2Char(hash_data));
		}

		if (m_inetSocketAddress != null)
		{
			long dwCurrentTime = System.currentTimeMillis();
			// Re-resolves when the local clock has moved backwards or 600000 ms have passed since
			// the tracker address last changed.
			if ((Base.getLocalHosttime > dwCurrentTime) || ((dwCurrentTime - Base.getLocalHosttime) > 600000))
			{
				CDnsMgr mgr = new CDnsMgr();
				mgr.ResolvHost(Base.DNS_TYPE_NET, 0, Base.TRACKER_SERVER_HOST, this);
			}
		}


		// 56 bytes are the 8-byte header, the 20-byte peer ID, a 20-byte hash, four flag bytes and
		// a 4-byte count.
		short nPackLen = 56;
		short cmd = TRACKER_GETPEERS_V2;
		int nSeq = (int) m_uSequence;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);
		packet_buf.putShort(cmd);
		packet_buf.putInt(nSeq);
		packet_buf.put(Base.peerId);
		packet_buf.put(hash_data);

		packet_buf.put((byte) 0);
		packet_buf.put((byte) 0);
		packet_buf.put((byte) 1);		//需要返回本地IP
		packet_buf.put((byte) 0);

		packet_buf.putInt(0);		//Tracker返回IP数

		m_uSequence += nPackLen;

		_packet packet = new _packet();
		packet.packet = packet_buf.array();
		packet.packet_len = nPackLen;
		packet.dwTaskId = taskId;

		// Front rank sends the query even before login, so peers can be requested while logging
		// in.
		m_NetMgr.AsyncUDPSendMsg(this, packet, _ePacketRank.PACKETRANK_FRONT.ordinal());

		return true;
	}

	public boolean ShareResource(int taskId,byte[] hash_data)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(  m_socketChannel == null){
			return false;
		}

		// 48 bytes are the 8-byte header, the 20-byte peer ID and the 20-byte hash. It is sent at
		// common rank, so it waits in m_BufferSend until login.
		short nPackLen = 48;
		short cmd = TRACKER_ADDRESOURCE;
		int nSeq = (int) m_uSequence;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);		//包长度
		packet_buf.putShort(cmd);			//协议号
		packet_buf.putInt(nSeq);			//请求序列号
		packet_buf.put(Base.peerId);		//PeerId
		packet_buf.put(hash_data);

		m_uSequence += nPackLen;

		_packet pck = new _packet();
		pck.packet = packet_buf.array();
		pck.packet_len = nPackLen;
		pck.dwTaskId = taskId;

		m_NetMgr.AsyncUDPSendMsg(this, pck, _ePacketRank.PACKETRANK_COMM.ordinal());

		return true;
	}

	public boolean UnshareResource(int taskId,byte[] hash_data)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(  m_socketChannel == null){
			return false;
		}

		short nPackLen = 48;
		short cmd = TRACKER_DELRESOURCE;
		int nSeq = (int) m_uSequence;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);		//包长度
		packet_buf.putShort(cmd);		//协议号
		packet_buf.putInt(nSeq);		//请求序列号
		packet_buf.put(Base.peerId);	//PeerId
		packet_buf.put(hash_data);

		m_uSequence += nPackLen;

		_packet pck = new _packet();
		pck.packet = packet_buf.array();
		pck.packet_len = nPackLen;
		pck.dwTaskId = taskId;

		m_NetMgr.AsyncUDPSendMsg(this, pck, _ePacketRank.PACKETRANK_COMM.ordinal());

		return true;
	}

	/**
	 * Sends raw bytes to any address over the tracker channel, and only marks Base.TrackerSendFail
	 * on an exception. It returns 0 in every case.
	 */
	public int SendData(byte[] data, int len, InetSocketAddress socketAddr)
	{
		if(!m_init){
			return 0;
		}

		ByteBuffer buff =ByteBuffer.allocate(len);
		buff.put(data, 0, len);

		DatagramChannel dc =(DatagramChannel)m_socketChannel;
		try {
			buff.flip();
			dc.send(buff, socketAddr);
		} catch (Exception e) {
			if(Base.openlog){
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				QHLogger.severe("p2pClient SendTrackerData exception!" + errors.toString());
			}
			Base.TrackerSendFail = true;
		}

		return 0;
	}

	@Override
	public int Ontimer(long t)
	{
		if(!m_init){
			return 0;
		}

		long dwCurrentTick = t;

		//判断是否已在10分钟内与Tracker交互，如果没有交互，则不发心跳和防火墙保活包
		UpdateInteractiveTrackerFlag();
		// Retries of the head packet use backoff here, before the timeout and keep-alive checks
		// below.
		HandleSendMsg(true);

		//Tracker超时没有响应，重新登陆
		if (Base.GetTickCount() > (m_dwServerTime + 256000L) && m_dwServerTime != 0)
		{
			//重新解析域名
			if (m_dwUdpDnsParseCnt == 0)
			{
				CDnsMgr mgr = new CDnsMgr();
				mgr.ResolvHost(Base.DNS_TYPE_NET, 0, Base.TRACKER_SERVER_HOST, this);
			}

			m_iServerTimeOutCount++;

			//重登陆
			m_bLogined = false;
			// Resetting the server time spaces relogin attempts at least 256 s apart.
			m_dwServerTime = Base.GetTickCount();
			ReLogin();
		}

		//2分钟一次心跳包
		if ( (dwCurrentTick >= (m_dwKeepAliveTime + (2 * 64000))) && m_dwKeepAliveTime != 0)
		{
			Heart();
			m_dwKeepAliveTime = dwCurrentTick;
		}

		//40秒一次防火墙保活包
		if ( (dwCurrentTick >= (m_dwFireWallTime + 40*1000)) && m_dwFireWallTime != 0)
		{
			KeepFireWallLive();
			m_dwFireWallTime = dwCurrentTick;
		}

		return 0;
	}

	public void KeepFireWallLive()
	{
		if(!m_init || !Base.LogInTracker){
			return;
		}

		if(Base.openlog){
			QHLogger.info("Tracker KeepFireWallLive");
		}

		if (!m_bInteractiveTracker)	//10分钟都没有发生Tracker交互就直接退出
			return;

		if (!m_bLogined)
			return;

		// The keep-alive is a header-only 8-byte packet. It is not queued and does not advance the
		// sequence, so no reply is matched to it.
		short   nPackLen = 8;
		short   cmd = TRACKER_PEERMAPOPS;
		int sequnce = (int) m_uSequence;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);
		packet_buf.putShort(cmd);
		packet_buf.putInt(sequnce);

		SendTrackerData(packet_buf);

		return;
	}

	public boolean ProcessTrackerMsg(byte[] packet,int len,InetSocketAddress frNetIp)
	{
		if(!m_init){
			return false;
		}

		int taskId = -1;

		// Anything shorter than the 8-byte header cannot carry the sequence or command.
		if (len < 8)
			return false;

		int sequence = Base.byteToInt(packet, 4);

		// The timing figures are cleared first, so a reply that matches no sent packet reports
		// zero delay and task id -1.
		m_dwLastPacketTick = 0;
		m_dwLastPacketRetry = 0;
		m_dwLastPacketTotalTick = 0;
		// Only the first packet with the same sequence is removed; its send count and times give
		// the retry count and the delays.
		Iterator<_packet> it= m_BufferSended.iterator();
		while(it.hasNext()){
			_packet p = it.next();
			int origSeq = Base.byteToInt(p.packet, 4);
			if (sequence == origSeq)
			{
				taskId = p.dwTaskId;

				//Tracker服务器响应时间
				m_dwLastPacketRetry = p.iSendCnt;
				// dwKeepAliveTime is the time of the last (re)send, so this measures the last
				// attempt; dwBeginTime gives the total since the packet was created.
				m_dwLastPacketTick = Base.GetTickCount() - p.dwKeepAliveTime;
				m_dwLastPacketTotalTick = Base.GetTickCount() - p.dwBeginTime;
				m_dwServerTime = Base.GetTickCount();
				m_dwFireWallTime = m_dwServerTime;

				if(Base.openlog){
					QHLogger.info("Tracker ProcessTrackerMsg remove sequence:" + origSeq);
				}
				it.remove();
				break;
			}
		}

		short command = Base.byteToShort(packet, 2);

		if (command == TRACKER_LOGIN_RESP)
		{
			OnTrackerLogin(packet, len);
		}
		else if (command == TRACKER_HEART_RESP)
		{
			OnTrackerHeart(packet, len);
		}
		else if (command == TRACKER_STUNNOTIFY)
		{
			OnTrackerStuntNotify(packet, len, frNetIp);
		}
		else if (command == TRACKER_ADDRESOURCE_RESP)
		{
			OnTrackerAddShare(taskId, packet, len);
		}
		else if (command == TRACKER_DELRESOURCE_RESP)
		{
			OnTrackerDelShare(taskId, packet, len);
		}
		else if (command == TRACKER_GETPEERS_V2_RESP)
		{
			OnTrackerGetPeer(taskId, packet, len, frNetIp);
		}
		else if (command == TRACKER_STUN2_RESP)
		{
			OnTrackerStunt(packet, len);
		}

		return true;
	}

	/**
	 * Picks one resolved address so that hosts sharing the top three WanIP bytes choose the same
	 * entry, or by tick count when WanIP is unknown.
	 */
	int ChooseDnsByWanip(Vector<Integer> vIpResolve)
	{
		if(!m_init){
			return 0;
		}

		int dwIPNum = vIpResolve.size();
		if (dwIPNum == 0)
		{
			return 0;
		}

		int dwIPResolve = 0;

		// Clearing the low byte groups one /24 network. Example: 0x0A000100 is 167772416, and
		// 167772416 % 3 = 2, so with three addresses index 2 is chosen.
		int dwWanIP = Base.WanIP & 0xffffff00;
		if (dwWanIP == 0)
		{
			dwWanIP = (int) Base.GetTickCount();
		}

		//取绝对值，避免负数下标
		dwIPResolve = vIpResolve.get(Math.abs(dwWanIP % dwIPNum));

		return dwIPResolve;
	}



	@Override
	public void OnAsyncUdpSend(Object addr,int nErrorCode,int flag) {
		if(!m_init){
			return;
		}

		_packet uNewPakcet = (_packet)addr;
		_ePacketRank pRank = _ePacketRank.values()[flag];

		int iLen = uNewPakcet.packet_len;
		// SendTrackerData flips the buffer it gets, so each send uses a fresh copy filled up to
		// packet_len.
		ByteBuffer packet_buf = ByteBuffer.allocate(iLen);
		packet_buf.put(uNewPakcet.packet, 0, iLen);

		switch(pRank){
		case PACKETRANK_FRONT:
		{
			try {
				m_BufferSended.offer(uNewPakcet, 0, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				if(Base.openlog){
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					QHLogger.severe("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
				}
			}

			// The send count rises only when a channel exists. A packet queued without a channel
			// keeps count 0, so HandleSendMsg resends it on its next call.
			uNewPakcet.dwKeepAliveTime = Base.GetTickCount();

			if(m_socketChannel != null){

				SendTrackerData(packet_buf);

				if(Base.openlog){
					QHLogger.info("[Tracker] \u91cd\u590d\u6b21\u6570: 0\u65f6\u95f4\u95f4\u9694: 0");
				}

				uNewPakcet.iSendCnt++;
			}
		}
		break;
		case PACKETRANK_COMM:
		{
			uNewPakcet.dwKeepAliveTime = Base.GetTickCount();

			// Once logged in, a common packet is tracked and sent like a front one; otherwise it
			// is only parked.
			if (m_bLogined ){
				if(Base.openlog){
					QHLogger.info("[Tracker] \u91cd\u590d\u6b21\u6570: 0\u65f6\u95f4\u95f4\u9694: 0");
				}
				uNewPakcet.iSendCnt++;
				try {
					m_BufferSended.offer(uNewPakcet, 0, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					if(Base.openlog){
						StringWriter errors = new StringWriter();
						e.printStackTrace(new PrintWriter(errors));
						QHLogger.severe("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
					}
				}
				SendTrackerData(packet_buf);
			}
			else{
				try {
					m_BufferSend.offer(uNewPakcet, 0, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					if(Base.openlog){
						StringWriter errors = new StringWriter();
						e.printStackTrace(new PrintWriter(errors));
						QHLogger.severe("CTrackerAgent m_BufferSend.put InterruptedException:" + errors.toString());
					}
				}
			}

		}
		break;
		case PACKETRANK_DISCONNECT_PEER:
		case PACKETRANK_CLOSE:
		case PACKETRANK_ASYNPROXYCLOSE:
		default:
			break;
		}

	}

	@Override
	public int OnSend(int errorCode) {
		if(!m_init){
			return 0;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnSend:");
		}

		if(errorCode != 0){
			return 0;
		}

		HandleSendMsg(true);

		return 0;
	}

	@Override
	public void OnClose(int errorCode) {
		if(!m_init){
			return;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnClose:");
		}
	}


	public void Heart()
	{
		if(!m_init || !Base.LogInTracker){
			return;
		}

		if(Base.openlog){
			QHLogger.info("Tracker Heart:");
		}

		if (!m_bInteractiveTracker)	//10分钟都没有发生Tracker交互就直接退出
			return;

		//如果在发送队列已经存在，则本次不发送
		if (m_BufferSended.size() > 0){
			_packet pck = m_BufferSended.getFirst();
			int t_cmd = Base.byteToShort(pck.packet, 2);
			if (t_cmd == TRACKER_HEART_V2 || t_cmd == TRACKER_LOGIN){
				return;
			}
		}

		// 36 bytes are the 8-byte header, the 20-byte peer ID and four zero shorts.
		short nPackLen = 36;
		short cmd = TRACKER_HEART_V2;
		int nSeq = (int) m_uSequence;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);
		packet_buf.putShort(cmd);
		packet_buf.putInt(nSeq);

		packet_buf.put(Base.peerId);
		packet_buf.putShort((short)(0));
		packet_buf.putShort((short)(0));
		packet_buf.putShort((short)(0));
		packet_buf.putShort((short)(0));

		m_uSequence += nPackLen;

		_packet pck = new _packet();
		pck.packet = packet_buf.array();
		pck.packet_len = nPackLen;

		pck.dwTaskId = 0;
		pck.dwKeepAliveTime = Base.GetTickCount();
		pck.iSendCnt++;
		// Placing the heartbeat at the head makes it the packet HandleSendMsg retries with
		// backoff.
		m_BufferSended.addFirst(pck);

		SendTrackerData(packet_buf);

		return;
	}

	 /**
	  * Callers must pass a buffer whose position marks the end of the data, because it is flipped
	  * here. Returns false only when uninitialised or without a channel; a missing address or a
	  * failed send still returns true.
	  */
	 boolean SendTrackerData(ByteBuffer packet_buf)
	{
		 if(!m_init){
				return false;
			}

		 if (m_socketChannel == null )
			return false;

		 DatagramChannel dc =(DatagramChannel)m_socketChannel;

		 try {
			packet_buf.flip();
			if (m_inetSocketAddress != null) {
				dc.send(packet_buf, m_inetSocketAddress);
			}
		} catch (Exception e) {

			if(Base.openlog){
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				QHLogger.severe("Tracker SendTrackerData exception!" + errors.toString());
			}
		}

		return true;
	}

	/**
	 * Examines at most the head of m_BufferSended and moves at most one packet from m_BufferSend
	 * per call. With timeOut false, the head is resent at once and its count is unchanged.
	 */
	public void HandleSendMsg(boolean timeOut)
	{
		if(!m_init){
			return;
		}

		if (m_socketChannel == null)
			return;

		if (m_BufferSended.size() > 0)
		{
			Iterator<_packet> it = m_BufferSended.iterator();
			if(it.hasNext()){
				_packet pck = it.next();

				int sz = pck.packet_len;

				ByteBuffer packet = ByteBuffer.allocate(sz);
				packet.put(pck.packet, 0, sz);

				if (timeOut)
				{
					long dwT = 0;
					if (pck.iSendCnt > 0){
						int l_iSend = pck.iSendCnt;
						if(l_iSend > 6){
							l_iSend = 6;
						}

						int l_num = 2;
						// The wait is 2^min(iSendCnt,6) seconds, capped at 64000 ms: 1 gives 2000,
						// 3 gives 8000 and 6 gives 64000. A count of 0 gives no wait.
						dwT = (long)Math.pow(l_num, l_iSend) * 1000;
						if (dwT >= 64000){
							dwT = 64000;
						}
					}


					if ( Base.GetTickCount() - pck.dwKeepAliveTime >= dwT )
					{
						if(Base.openlog){
							QHLogger.info("[Tracker] \u91cd\u590d\u6b21\u6570: " + pck.iSendCnt + " \u65f6\u95f4\u95f4\u9694: " + dwT);
						}


						pck.dwKeepAliveTime = Base.GetTickCount();

						pck.iSendCnt++;

						SendTrackerData(packet);
					}

					// A packet first sent with count 1 is resent after 2, 4, 8 and 16 seconds. On
					// reaching 5 it is dropped in the same call, so it goes out five times in all.
					if(pck.iSendCnt >= 5 ){
						it.remove();
					}
				}
				else
				{
					if(Base.openlog){
						QHLogger.info("[Tracker] \u91cd\u590d\u6b21\u6570: " + pck.iSendCnt + " \u65f6\u95f4\u95f4\u9694: 0");
					}

					SendTrackerData(packet);
					pck.dwKeepAliveTime = Base.GetTickCount();

				}
			}
		}

		//当登陆之后才处理另一队列;
		if (m_bLogined && m_BufferSend.size() > 0)
		{
			Iterator<_packet> it = m_BufferSend.iterator();
			if(it.hasNext()){
				_packet pck = it.next();

				int sz = pck.packet_len;

				ByteBuffer packet = ByteBuffer.allocate(sz);
				packet.put(pck.packet, 0, sz);

				if(Base.openlog){
					QHLogger.info("[Tracker] \u91cd\u590d\u6b21\u6570: " + pck.iSendCnt + " \u65f6\u95f4\u95f4\u9694: 0");
				}

				SendTrackerData(packet);
				pck.dwKeepAliveTime  = Base.GetTickCount();
				pck.iSendCnt++;

				try {
					m_BufferSended.offer(pck, 0, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					if(Base.openlog){
						StringWriter errors = new StringWriter();
						e.printStackTrace(new PrintWriter(errors));
						QHLogger.severe("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
					}
				}

				it.remove();
			}
		}

		//未登陆时清理超时的数据包
		if (!m_bLogined){
			if (m_BufferSend.size() > 0){
				Iterator<_packet> it = m_BufferSend.iterator();
				if(it.hasNext()){
					_packet pck =it.next();
					if ( Base.GetTickCount()- pck.dwBeginTime >= 900 * 1000){
						it.remove();
					}
				}
			}


			// The head of m_BufferSended is skipped, since it is normally the login or heartbeat
			// being retried; only the second entry is expired, after 15 minutes.
			if (m_BufferSended.size() >= 2){
				Iterator<_packet> it = m_BufferSended.iterator();
				it.next();

				if(it.hasNext()){
					_packet pck =it.next();
					if ( Base.GetTickCount()- pck.dwBeginTime >= 900 * 1000){
						if(Base.openlog){
							QHLogger.info("Tracker HandleSendMsg remove");
						}
						it.remove();
					}
				}
			}

		}


		return;
	}

	public void UpdateInteractiveTrackerFlag()
	{
		if(!m_init || !Base.LogInTracker){
			return;
		}

		// The flag turns false ten minutes after the last SetHaveTaskTick, which silences
		// heartbeats, keep-alives and relogins until a new task tick.
		if (Base.GetTickCount() - m_dwHaveTaskLastTick > (10 * 60 * 1000))
		{
			if (m_bInteractiveTracker)
				m_bInteractiveTracker = false;
		}
		else
		{
			m_bInteractiveTracker = true;
		}
	}

	public void ReLogin()
	{
		if(!m_init || !Base.LogInTracker){
			return;
		}

		if(Base.openlog){
			QHLogger.info("Tracker ReLogin:");
		}

		// Attempts stop after more than ten; only a successful OnTrackerLogin resets the counter
		// to 0. The counter rises even when the flag below stops the send.
		if (Math.abs(m_nReLoginNum) > 10)
		{
			return;
		}
		m_nReLoginNum++;

		if (!m_bInteractiveTracker)	//一定时间内都没有发生Tracker交互就直接退出
			return;

		if (m_BufferSended.size() > 0)
		{
			Base.byteToShort(m_BufferSended.getFirst().packet, 2);
		}

		_packet pck = GenerateLoginPacket();
		pck.dwKeepAliveTime = Base.GetTickCount();
		// The login goes to the head with count 0, so the next HandleSendMsg(true) resends it with
		// no wait, and backoff starts after that.
		m_BufferSended.addFirst(pck);

		ByteBuffer packet = ByteBuffer.allocate(pck.packet_len);
		packet.put(pck.packet, 0, pck.packet_len);

		SendTrackerData(packet);

		return;
	}

	_packet GenerateLoginPacket()
	{
		if(!m_init || !Base.LogInTracker){
			return null;
		}

		// 登录包
		m_dwKeepAliveTime = Base.GetTickCount();
		m_dwServerTime = m_dwKeepAliveTime;
		m_dwFireWallTime = m_dwKeepAliveTime;
		int nSequence = (int) m_uSequence;

		short cmd = TRACKER_LOGIN;
		// The IP field is taken from Base.HostByteIP, the tracker address recorded by OnDns.
		int wanIP = Base.bytesToInt(Base.HostByteIP);
		short udpPort = (short) m_uLocalPort;
		byte natType = (byte) Base.NATtype;
		byte hasIp = 0;

		short flag  = 0;
		short tcpSendPort = 0;
		int ip = 0;

		// 44 bytes are the 8-byte header, the 20-byte peer ID, a 4-byte IP, a 2-byte port, NAT and
		// flag bytes, a 2-byte flag, a 4-byte IP and a 2-byte port.
		short nPackLen = 44;

		ByteBuffer packet_buf = ByteBuffer.allocate(nPackLen);

		packet_buf.putShort(nPackLen);
		packet_buf.putShort(cmd);
		packet_buf.putInt(nSequence);

		packet_buf.put(Base.peerId);
		packet_buf.putInt(wanIP);
		packet_buf.putShort(udpPort);
		packet_buf.put(natType);
		packet_buf.put(hasIp);

		packet_buf.putShort(flag);
		packet_buf.putInt(ip);
		packet_buf.putShort(tcpSendPort);

		m_uSequence += nPackLen;

		_packet packet = new _packet();
		packet.packet = packet_buf.array();
		packet.packet_len = nPackLen;

		return packet;


	}

	/**
	 * Fills 20 bytes of Base.peerId as five ints: a fixed value, the tick count made non-negative,
	 * and three random values in [0, 1e9).
	 */
	void makePeerID()
	{

	    Base.toByteArrayL(Base.peerId, 0, 1362114099);

	    int i = (int) Base.GetTickCount();

	    if(i< 0){
	    	i = Math.abs(i);
	    }
	    Base.toByteArrayL(Base.peerId, 4, i);

	    i = (int) (Math.random() * 1000 * 1000 * 1000);

	    Base.toByteArrayL(Base.peerId, 8, i);

	    i = (int) (Math.random() * 1000 * 1000 * 1000);

	    Base.toByteArrayL(Base.peerId, 12, i);

	    i = (int) (Math.random() * 1000 * 1000 * 1000);

	    Base.toByteArrayL(Base.peerId, 16, i);
	}

	boolean OnTrackerLogin(byte[] packet,int packet_len)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnTrackerLogin:");
		}

		// Only 16-byte replies are parsed. The result code at byte 14 indexes eTrackerLogin, and a
		// value outside the enum is handled as unknown.
		if (packet_len != 16)
		{
			if(Base.openlog){
				QHLogger.info("Tracker OnTrackerLogin error:");
			}
			return false;
		}


		//判断是否出现错误;
		byte err = packet[14];
		eTrackerLogin[] loginResults = eTrackerLogin.values();
		eTrackerLogin terr = (err >= 0 && err < loginResults.length) ? loginResults[err] : null;
		if (terr == eTrackerLogin.eTrackerLoginOk || terr == eTrackerLogin.eTrackerLoginAgain)
		{
			//登陆成功，继续处理
		}
		else if (terr == eTrackerLogin.eTrackerLoginInvalidID)
		{
			if(Base.openlog){
				QHLogger.info("PeerId Exist, ReLogin");
			}
			// A new peer ID is made before relogin, so the retried login carries a different ID.
			makePeerID();

			//重新登陆
			ReLogin();

			m_bLogined = false;
			return true;

		}
		else
		{
			m_bLogined = false;
			if(Base.openlog){
				QHLogger.info("login server Err , unknown");
			}
			return false;

		}

		// A second success reply while already logged in changes nothing.
		if (m_bLogined)
			return false;

		// The reply carries this peer's external IP at bytes 8 to 11 and its port at bytes 12 to
		// 13.
		m_uWanIP = Base.byteToInt(packet, 8);
		m_uWanPort = Base.byteToShort(packet, 12);

		m_bLogined = true;
		m_nReLoginNum = 0;

		return true;
	}

	boolean OnTrackerHeart(byte[] packet,int packet_len)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnTrackerHeart:");
		}

		// Status byte 8 decides the outcome: 2 forces a relogin, any other nonzero value is
		// ignored, and 0 marks the session as logged in.
		byte err = packet[8];

		if (err == 2)
		{
			ReLogin();

			m_bLogined = false;
			return false;
		}
		else if (err != 0){
			 return false;
		}

		m_bLogined = true;
		return false;
	}

	boolean OnTrackerStuntNotify(byte[] packet,int packet_len,InetSocketAddress frNetIp)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnTrackerStuntNotify:");
		}

		return true;

	}


	boolean OnTrackerStunt(byte[] packet,int packet_len)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnTrackerStunt:");
		}

		return true;
	}

	public boolean IsLogin()
	{
		return m_bLogined;
	}

	boolean OnTrackerAddShare(int taskId,byte[] packet, int len)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		return false;
	}

	boolean OnTrackerDelShare(int taskId,byte[] packet,int len)
	{
		if(!m_init || !Base.LogInTracker){
			return false;
		}

		return false;
	}

	boolean OnTrackerGetPeer(int taskId,byte[] packet,int len,InetSocketAddress netIP)
	{
		if(!m_init){
			return false;
		}

		if(Base.openlog){
			QHLogger.info("Tracker OnTrackerGetPeer");
		}

		// Replies shorter than 44 bytes are ignored. Otherwise the whole packet goes to the task
		// manager with the tracker IP, the reply's source port and the last response delay.
		if (len < 44)
			return false;

		String szBuf = m_inetSocketAddress.getAddress().getHostAddress();
		m_taskMgr.NotifyP2PPeers(taskId,Base.ipToInt(szBuf),netIP.getPort(),(int)m_dwLastPacketTick,len, packet);

		return false;
	}

	void ReleaseBuffer()
	{
		if(!m_init){
			return;
		}

		m_BufferSend.clear();
		m_BufferSended.clear();
	}

	String GetUDPServerIP()
	{
		if(!m_init){
			return null;
		}

		return m_inetSocketAddress.getAddress().getHostAddress();
	}

	int GetUDPServerPort()
	{
		if(!m_init){
			return 0;
		}

		return m_inetSocketAddress.getPort();
	}

	InetSocketAddress GetTrackerAddress()
	{
		if(!m_init){
			return null;
		}

		return m_inetSocketAddress;
	}

	/**
	 * Returns the sequence after adding the length, unlike the packet builders, which write the
	 * value from before the addition.
	 */
	long GetSequenceAndAdd(int nTimes,int nPacketLen)
	{
		m_uSequence = m_uSequence + nPacketLen;
		return m_uSequence;
	}

	void  SetHaveTaskTick(int dwTick)
	{
		if(!m_init){
			return;
		}

		m_dwHaveTaskLastTick = dwTick;
	}


	/**
	 * One datagram with its retry bookkeeping. dwKeepAliveTime is the last send time used for
	 * backoff, dwBeginTime is the creation time used for the 15-minute expiry, and iSendCnt drives
	 * both the backoff and the drop.
	 */
	public class _packet {
		int dwTaskId;
		long dwKeepAliveTime;
		byte[] packet;
		int packet_len;
		int iSendCnt;
		long dwBeginTime;
		_packet(){
			dwTaskId = 0;
			dwKeepAliveTime = 0;
			packet = null;
			packet_len = 0;
			iSendCnt = 0;
			dwBeginTime = Base.GetTickCount();
		}

	}



}
