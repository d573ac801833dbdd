/*
 * Runs the peer-to-peer side of one download task. It asks the tracker for peers and parses the
 * tracker's binary peer list. Each new peer is recorded in a vector found by ip and port, and
 * given a connection record in a map keyed by a connection id taken from the CID manager. The
 * OnNotify callbacks update per-connection state, traffic and bitfields, and the Send methods
 * forward to the peer's client only while its state is available. CheckTimeout, DelTimeoutPeers
 * and DisconnectUselessSeeds re-query the tracker and release idle or complete peers.
 * AsyncStartP2pMgr sets m_bInit itself, so the hash and task id it sends come from an earlier
 * InitP2pMgr call.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CID;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.Traffic;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

public class P2pMgr
{

	/**
	 * Values stored in PeerInfo.m_state: __addpeer sets IDLE, OnNotifyP2PConnect sets AVAIL, and
	 * OnNotifyP2PError and OnNotifyP2PRelease set ERROR; every Send method requires AVAIL.
	 */
	public int          PEER_STATE_TYPE_IDLE = 0x00000000;
	public int          PEER_STATE_TYPE_AVAIL = 0x00000001;
	public int          PEER_STATE_TYPE_ERROR = 0x00000002;
	public int          PEER_STATE_TYPE_NOTCARE = 0x00000003;
	public int          PEER_STATE_TYPE_BUTT = 0x00000004;
	/**
	 * Default for m_nMaxPeers, applied by __init until InitP2pMgr overrides it.
	 */
	public int          P2PMGR_MAX_PEERS_NUM = 50;

	String              m_pHash;
	byte[]              m_bHash;
	private long        m_i64FileLen;
	private int         m_nPieceNum;
	private boolean     m_bInit;
	private int         m_ulTaskId;
	private long        m_ulStartTick;
	private int         m_nMaxPeers; // MAX PEERS IN CONNECTION
	private int         m_nPeers; // PEERS ADDED FROM TRACKER
	private int         m_nTimeOutMs; // TIMEOUT FOR FETCH PEERS
	private int         m_nErrcode;
	private int         m_nReqTorrent;
	/**
	 * Number of tracker queries sent so far; CheckTimeout treats zero as "never queried" and
	 * queries at once.
	 */
	private int         m_nSendGetPeerCount;
	Traffic             m_stTraffic = new Traffic();
	/**
	 * Every peer learned from the tracker or from incoming clients, searched linearly by ip and
	 * port; entries keep their connection id in m_cid.
	 */
	private Vector<PeerInfo>                    m_peervct       = new Vector<PeerInfo>();
	/**
	 * Live connections keyed by connection id; an id present here has been allocated from cidMgr
	 * and must be freed through __rmvcid or __clearup.
	 */
	private Map<Integer, P2pConnInfo>           m_p2pconnmap    = new HashMap<Integer, P2pConnInfo>();

	/**
	 * Engine singletons are fetched once, when the object is constructed.
	 */
	private TaskMgr taskMgr	= Engine.getTaskMgrInstance();
	private CID		cidMgr	= Engine.getCIDInstance();
	private CTrackerAgent tracker	= Engine.getTrackerInstance();

	public P2pMgr() {
		__init();
	}

	public void UnInit()
	{
		__clearup();
	}

	/**
	 * Always returns true; SetFileLen only takes the size if none was set before, so a zero size
	 * leaves the piece count at zero.
	 */
	public boolean InitP2pMgr(String cszHash, long ifilesize, int taskid, int maxnum)
	{
		m_pHash 		= cszHash;
		m_bHash			= new byte[Base.SHA1HashSize];
		Base.String2Hash(m_pHash, m_bHash);
		SetFileLen(ifilesize);
		m_ulTaskId		= taskid;
		m_nMaxPeers		= maxnum;
		m_bInit			= true;
		return true;
	}

	public boolean AsyncStartP2pMgr()
	{
		m_bInit			= true;
		SendRequestPeers();
		return true;
	}

	public boolean AsyncStopP2pMgr()
	{
		__clearup();
		return true;
	}

	/**
	 * Queries the tracker only while connections fall below a fifth of the seed limit. Example:
	 * m_nMaxPeers 50 gives a threshold of 10, so with 4 connections a query goes out 30000 ms
	 * after the last one. If the last tracker send failed, it goes out after 10000 ms instead.
	 */
	public void CheckTimeout()
	{
		if (m_nSendGetPeerCount==0)
		{
			SendRequestPeers();
			return;
		}

		if (m_p2pconnmap.size() < (__getMaxSeedNum()/5))
		{
			long		iNow = System.currentTimeMillis();

			// CHECK FOR PEERS FETCH TIME-OUT
			if ((iNow - m_ulStartTick) > m_nTimeOutMs)
			{
				SendRequestPeers();
			}
			else if (Base.TrackerSendFail && ((iNow - m_ulStartTick) > m_nTimeOutMs/3)) // RETRY SOONER AFTER A TRACKER SEND FAILURE
			{
				// Clearing the shared failure flag first makes one failure trigger only one early
				// retry.
				Base.TrackerSendFail = false;
				SendRequestPeers();
			}
		}
	}

	/**
	 * Asks the task manager to release every connection with no piece sent or received, and no
	 * connection start, within the last 15 seconds. The map entry is not removed here.
	 */
	public void DelTimeoutPeers()
	{
		long		iNow = System.currentTimeMillis();

		Iterator<Entry<Integer, P2pConnInfo>>   iter    = m_p2pconnmap.entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, P2pConnInfo> entry = iter.next();
			int cid = entry.getKey();
			P2pConnInfo connInfo = entry.getValue();
			if (connInfo == null)
			{
				continue;
			}
 
			long nTimeout = 15*1000;

			// Including m_startms gives a fresh connection 15 seconds of grace, since __addcid
			// zeroes both piece ticks. Example: started 10 s ago with no traffic is kept; started
			// 20 s ago with nothing received in the last 15 s is released.
			if ((iNow-nTimeout) > connInfo.m_ppeer.m_last_send_piece_tick &&
				(iNow-nTimeout) > connInfo.m_ppeer.m_last_recv_piece_tick &&
				(iNow-nTimeout) > connInfo.m_startms)
			{
				taskMgr.NotifyP2PRelease(connInfo.m_pclient.m_nTaskID, cid);
			}
		}

	}

	/**
	 * Releases available peers whose bitfield already counts every piece, as they hold the whole
	 * file.
	 */
	public void DisconnectUselessSeeds()
	{
		Iterator<Entry<Integer, P2pConnInfo>>   iter    = m_p2pconnmap.entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, P2pConnInfo> entry = iter.next();
			int cid = entry.getKey();
			P2pConnInfo connInfo = entry.getValue();
			if (connInfo == null)
			{
				continue;
			}
 
			if (connInfo.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL)
			{
				continue;
			}
 
			int inum = connInfo.m_ppeer.m_bfHave.DoneCount();
 
			// RELEASE PEERS THAT ALREADY HAVE EVERY PIECE
			if ((m_nPieceNum > 0) && (inum >= m_nPieceNum))
			{
				taskMgr.NotifyP2PRelease(connInfo.m_pclient.m_nTaskID, cid);
			}
		}
	}

	public void DumpLog()
	{
	}
	
	public long GetFileLen()
	{
		return m_i64FileLen;
	}

	public P2pConnInfo	 GetConnInfo(int cid)
	{
		return __getcid(cid);
	}

	byte[]				GetPeersInfo()
	{
		return null;
	}

	public PeerInfo		GetPeerInfo(int ip, int port)
	{
		return __findpeer(ip, port);
	}

	public int			GetErrcode()
	{
		return m_nErrcode;
	}

	public int			GetPeerNum()
	{
		return m_peervct.size();
	}

	public int			GetCurConns()
	{
		return m_p2pconnmap.size();
	}

	public int			GetCurP2pUpNums()
	{
		return 0;
	}
	
	public int 			GetDownRate(long iNow)
	{
		return m_stTraffic.GetDownloadRate(5, iNow);
	}

	public int			GetAvgDownRate()
	{
		return m_stTraffic.GetDownloadRate();
	}

	public boolean		IsPeersLack()
	{
		return false;
	}

	public int			GetSeedNum()
	{
		return 0;
	}

	public void	SetFileLen(long ilen)
	{
		// Sets the length only once, then derives the piece count by ceiling division. Example:
		// with a piece size of 262144, a 1000000-byte file gives (1000000+262143)/262144 = 4
		// pieces.
		if (ilen!=0 && m_i64FileLen==0)
		{
			m_i64FileLen	= ilen;

			int iPieceSize	= Base.CalcPieceSize(m_i64FileLen);

			m_nPieceNum		= (int)((m_i64FileLen + iPieceSize -1)/ iPieceSize);
		}
	}

	public void SetReqTorrentNum(int num)
	{
		m_nReqTorrent = num;
	}

	/**
	 * Parses a tracker reply, adds each new peer and starts a connection to it. Returns false for
	 * null, short or failed replies, or replies with no peers.
	 */
	public boolean		OnNotifyP2PPeers(int nBytesSize, byte[] pPeers, int idx, int count, int type)
	{
		if (pPeers==null){
			return false;
		}

		// 44-BYTE RESPONSE HEADER, THEN 20 BYTES PER PEER
		if (nBytesSize < 44)
		{
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + m_ulTaskId + "]    Tracker返回非法的PEERS信息");
			}
			return false;
		}
	
		TrackerDownLoadRspV2 anspeer = new TrackerDownLoadRspV2();
		
		anspeer.head = new msghead();
		// Header layout: length at 0, command at 2, sequence at 4, 20-byte hash at 8, result at
		// 28, then supernode, count and reserved bytes. Three 4-byte ints follow at 32, 36 and 40.
		anspeer.head.len = Base.byteToShort(pPeers, 0);
		anspeer.head.command = Base.byteToShort(pPeers, 2);
		anspeer.head.sequence = Base.byteToInt(pPeers, 4);
		System.arraycopy(pPeers, 8, anspeer.hash, 0, 20);
		anspeer.result = pPeers[28];
		anspeer.supernode = pPeers[29];
		anspeer.count = pPeers[30];
		anspeer.reserved = pPeers[31];
		anspeer.server_peer = Base.byteToInt(pPeers, 32);
		anspeer.server_seed = Base.byteToInt(pPeers, 36);
		anspeer.reserved2 = Base.byteToInt(pPeers, 40);
		byte reserved = anspeer.reserved;
		
		
        if (Base.openlog) {
        		QHLogger.info("TaskID:[" + m_ulTaskId + "]    返回PEER hash:" + Base.Hash2Char(anspeer.hash)+" count:"+(int)anspeer.count + " server_peer:"+anspeer.server_peer+" server_seed:"+anspeer.server_seed);
        }

		if (anspeer.result != 0)
		{
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + m_ulTaskId + "]    Tracker没有返回PEERS信息 result:"+(int)anspeer.result);
			}
			return false;
		}

		// The peer count comes from the byte size, not the count field. Example: 104 bytes gives
		// (104-44)/20 = 3 peers, and trailing bytes short of 20 are ignored.
		int iRet = (nBytesSize-44)/20;
		if (iRet == 0)
		{
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + m_ulTaskId + "]   没有返回PEERS");
			}
			return false;
		}

		// If the limit exceeds the peers returned, all are taken. Otherwise __getMaxSeedNum (at
		// least 5) is used, capped by what was returned. Example: limit 2 with 10 returned gives
		// 5.
		int iGet	= (m_nMaxPeers > iRet ) ? iRet : __getMaxSeedNum();
		int iCount	= (iGet > iRet) ? iRet : iGet;

		for(int i=0, offset=44; i < iCount; i++, offset +=20)
		{
			Peers	peer = new Peers();
			
			// Each 20-byte record holds 12 id bytes, the ip at +12, the port at +16, the NAT type
			// at +18 and the version at +19.
			System.arraycopy(pPeers, offset, peer.random, 0, 12);
			peer.ip = Base.byteToInt(pPeers, offset+12);
			peer.port = Base.byteToShort(pPeers, offset+16);
			peer.Nat_type = pPeers[offset+18];
			peer.version = pPeers[offset+19];

			// 不连接src自身
			if ((peer.ip == Base.bytesToInt(Base.HostByteIP) && peer.port == Base.UdplistenPort) ||
				(peer.ip == Base.bytesToInt(Base.HostByteIP) && peer.port == Base.TcplistenPort))
			{
				continue;
			}
			
			// A peer already known by ip and port is skipped, so repeated tracker replies open no
			// duplicate connections.
			PeerInfo	peerinfo = __findpeer(peer.ip, peer.port);
			if (peerinfo != null)
			{
				continue;
			}

			if (!__addpeer(peer, false))
			{
				continue;
			}

			// __addcid puts the map entry in before initializing the client, so __rmvcid can find
			// and release it when a later step fails. m_nPeers is counted either way.
			int		cid	= cidMgr.AllocCID(1);
			if (!__addcid(cid, __findpeer(peer.ip, peer.port)))
			{
				__rmvcid(cid, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
			}

			m_nPeers ++;
		}
		
		return true;

	}

	/**
	 * Takes over a client that reached us through the tracker. It closes any connection to the
	 * same WAN ip with the same 20-byte peer id, and drops any peer entry at the same ip and port.
	 * It then records the client as an incoming peer and returns its new connection id through
	 * cid[0].
	 */
	public boolean 		OnNotifyP2PTrackerPeer(CP2PClient pclient, int[] cid)
	{
		if (pclient==null){
			return false;
		}

		PeerInfo	peerinfo = __findpeer(pclient.GetWanIP(), pclient.GetWanPort());

		// CID 还存在, 断开关闭
		Iterator<Entry<Integer, P2pConnInfo>>   iter    = m_p2pconnmap.entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, P2pConnInfo> entry = iter.next();

			P2pConnInfo connInfo = entry.getValue();
			if (connInfo == null)
			{
				continue;	
			}

			if (connInfo.m_ppeer.m_ip != pclient.GetWanIP() )
			{
				continue;
			}
				 
			byte[]		peerid = new byte[20];
			pclient.GetPeerID(peerid);
			if (Arrays.equals(peerid, connInfo.m_ppeer.m_id))
			{
				__rmvcid(connInfo.m_ppeer.m_cid, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
				break;
			}
		}

		Peers  peer = new Peers();
		peer.ip = pclient.GetWanIP();
		peer.port = (short)pclient.GetWanPort();
		peer.Nat_type = (byte)pclient.GetNATType();
		peer.version = (byte)pclient.GetVersion();
		
		byte[] peerid = new byte[20];
		pclient.GetPeerID(peerid);
		// Only bytes 8 to 19 of the client's id are kept; __addpeer rebuilds the id from its own
		// fixed 8-byte prefix plus these bytes.
		System.arraycopy(peerid, 8, peer.random, 0, 12);

		PeerInfo 	 peerinfo2 = __findpeer(peer.ip, peer.port);
		if (peerinfo2 != null)
		{
			// Drops the old peer entry and its connection so that __addpeer does not create a
			// second entry at this ip and port.
			int   CId	= peerinfo2.m_cid;
			__freecid(CId);
			__rmvcid(CId, 0, 0);
		}

		if (!__addpeer(peer, true))
		{
			return false;
		}

		int cid2	= cidMgr.AllocCID(1);
		if (!__addtrackercid(cid2, __findpeer(peer.ip, peer.port), pclient))
		{
			// Frees the new id directly when no map entry was created for it, since __rmvcid only
			// frees ids it finds in the map.
			if (__getcid(cid2) == null)
			{
				cidMgr.FreeCID(cid2);
			}
			__rmvcid(cid2, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
			m_peervct.remove(__findpeer(peer.ip, peer.port));
			return false;
		}

		cid[0]	= cid2;

		return true;
	}

	/**
	 * Marks the peer available and records how long the connection took. Each connection spends
	 * one unit of the torrent-request budget set by SetReqTorrentNum until it reaches zero.
	 */
	public boolean	OnNotifyP2PConnect(int cid)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		pconn.m_ppeer.m_state	= PEER_STATE_TYPE_AVAIL;
		pconn.m_connms			= System.currentTimeMillis() - pconn.m_startms;

		if (m_nReqTorrent > 0)
		{
			m_nReqTorrent --;
			SendRequestMetaFile(cid);
		}

		return true;
	}

	/**
	 * Replaces the peer's bitfield with the received one, stores the elapsed time since start, and
	 * answers with an interested message; the return value is the send result.
	 */
	public boolean	OnNotifyP2PBitfield(int cid, int nbyte, byte[] bitfieldbyte)
	{

		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		pconn.m_ppeer.m_bfHave.BuildFrom(bitfieldbyte, nbyte);

		pconn.m_bitms			= (int)(System.currentTimeMillis() - pconn.m_startms);

		return pconn.m_pclient.SendInterested();

	}

	/**
	 * Adds received bytes to the task-wide and per-connection traffic. The receive tick it sets
	 * keeps DelTimeoutPeers from releasing the connection.
	 */
	public boolean	OnNotifyP2PData(int cid, int len)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		long		iNow = System.currentTimeMillis();

		m_stTraffic.UpdateDownloadTraffic(len, iNow);

		pconn.m_traffic.UpdateDownloadTraffic(len, iNow);

		pconn.m_ppeer.m_dnvolume += len;
		pconn.m_ppeer.m_last_recv_piece_tick = iNow;
		pconn.m_ppeer.m_down_piece_count ++;
	

		return true;

	}

	public boolean	OnNotifyP2PDataReq(int cid, int nIndex, int nOffset, int nLen)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		// The send tick updated here is the other activity time that DelTimeoutPeers checks.
		pconn.m_ppeer.m_up_piece_count++;
		pconn.m_ppeer.m_last_request_piece = nIndex;
		pconn.m_ppeer.m_last_send_piece_tick = System.currentTimeMillis();

		return false;

	}

	public boolean			OnNotifyP2PCancel(int cid, int index, int aligned_offset, int aligned_len)
	{

		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		return pconn.m_pclient.SendPieceCancel(index, aligned_offset, aligned_len);
	
	}
	
	/**
	 * Every interested message is answered with an unchoke, with no limit on unchoked peers.
	 */
	public boolean  OnNotifyP2PInterested(int cid)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		return pconn.m_pclient.SendUnchoke();

	}

	public boolean	OnNotifyP2PError(int cid, int errcode)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		// ERROR is set on the shared PeerInfo, which stays in the peer vector after __rmvcid drops
		// the connection, so __findpeer keeps reporting this peer and skipping it.
		pconn.m_ppeer.m_state	= PEER_STATE_TYPE_ERROR;
		__rmvcid(cid, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), errcode);
		
		return true;
	}
	
	public boolean	OnNotifyP2PRelease(int cid)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		pconn.m_ppeer.m_state	= PEER_STATE_TYPE_ERROR;
		__rmvcid(cid, CIDCLOSE_REASON.CIDCLOSE_REASON_RELEASE.ordinal(), 0);

		return true;
	}
	
	public boolean OnNotifyP2PHave(int cid, int index)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		// Negative indexes are rejected; the upper bound is checked only once the piece count is
		// known.
		if (index < 0 || (m_nPieceNum > 0 && index >= m_nPieceNum))
		{
			return false;
		}

		pconn.m_ppeer.m_bfHave.Set(index,true);

		return true;
	}

	/**
	 * The client takes a length, so the end is converted. Example: offset 16384 and end 32768
	 * request 16384 bytes.
	 */
	public boolean SendRequest(int cid, int nIndex, int aligned_offset, int aligned_end)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		if (pconn.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL){
			return false;
		}

		return pconn.m_pclient.SendPieceRequest(nIndex, aligned_offset, aligned_end - aligned_offset);
	}

	public boolean	SendRequestMetaFile(int cid)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		if (pconn.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL){
			return false;
		}

		// Asks the peer for the metadata belonging to this task's hash.
		return pconn.m_pclient.SendMetaFileRequest(m_bHash);
	}

	public boolean	SendMetaFile(int cid, byte[] bTorrentBuffer, int iLen)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		if (pconn.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL){
			return false;
		}

		return pconn.m_pclient.SendMetaFile(iLen, bTorrentBuffer);
	}

	public boolean	SendBitField(int cid, byte[] byFiledMap, int cbFiledMap)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		if (pconn.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL){
			return false;
		}

		return pconn.m_pclient.SendBitfield(byFiledMap, cbFiledMap);
	}

	public boolean	SendRequestData(int cid, int nIndex, int aligned_offset, int aligned_len, byte[] bMetaBuffer)
	{
		P2pConnInfo	 pconn = __getcid(cid);
		if (pconn==null){
			return false;
		}

		if (pconn.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL)
		{
			return false;
		}

		long		iNow = System.currentTimeMillis();

		// Upload traffic and the peer's upload volume are counted before the send, whatever the
		// send returns.
		m_stTraffic.UpdateUploadTraffic(aligned_len, iNow);

		pconn.m_traffic.UpdateUploadTraffic(aligned_len, iNow);

		pconn.m_ppeer.m_upvolume += aligned_len;

		return pconn.m_pclient.SendPieceData(nIndex, aligned_offset, aligned_len, bMetaBuffer);
	}

	/**
	 * Refused after __clearup or before start. The start tick reset here is the base for the
	 * CheckTimeout intervals.
	 */
	public boolean	SendRequestPeers()
	{
		if (!m_bInit){
			return false;
		}

		if (Base.openlog) {
			QHLogger.info("TaskID:[" + m_ulTaskId + "] SendRequestPeers");
		}

		m_nSendGetPeerCount++;
		m_ulStartTick = System.currentTimeMillis();
		return tracker.QueryResource(m_ulTaskId, m_bHash);
	}

	public boolean	SendRequestShare()
	{
		return false;
	}

	public boolean	SendRequestUnShare()
	{	
		return false;
	}

	/**
	 * Sends a have message for the piece only to available peers whose bitfield is non-empty and
	 * lacks that piece.
	 */
	public void SendAnnouceHave(int nIndex)
	{
		Iterator<Entry<Integer, P2pConnInfo>>   iter    = m_p2pconnmap.entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, P2pConnInfo> entry = iter.next();

			P2pConnInfo connInfo = entry.getValue();
			if (connInfo == null)
			{
				continue;	
			}

			if (connInfo.m_ppeer.m_state != PEER_STATE_TYPE_AVAIL)
			{
				continue;	
			}

			if (connInfo.m_ppeer.m_bfHave.BitCount() == 0)
			{
				continue;	
			}

			if (connInfo.m_ppeer.m_bfHave.IsSet(nIndex))
			{
				continue;
			}

			connInfo.m_pclient.SendPieceHave(nIndex);
		}	 
	}

	public int getPeers()
	{
		return m_nPeers;
	}



	/**
	 * Defaults: a 30000 ms tracker re-query interval, the default peer limit and no file length,
	 * so SetFileLen will accept the first non-zero size.
	 */
	private void	__init()
	{
		m_i64FileLen		= 0;
		m_nPieceNum			= 0;
		m_ulTaskId			= 0;
		m_ulStartTick		= System.currentTimeMillis();
		m_nMaxPeers			= P2PMGR_MAX_PEERS_NUM;
		m_nPeers			= 0;
		m_nTimeOutMs		= 30000;
		m_nErrcode			= 0;
		m_nReqTorrent		= 0;
		m_nSendGetPeerCount	= 0;
		m_bInit				= false;
	}

	/**
	 * Clears m_bInit so SendRequestPeers refuses further queries. It then frees every connection
	 * id and releases every client before emptying the map.
	 */
	private void	__clearup()
	{
		m_bInit = false;
		m_peervct.size();
		m_peervct.clear();

		Iterator<Entry<Integer, P2pConnInfo>>   iter    = m_p2pconnmap.entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, P2pConnInfo> entry = iter.next();
			int cid = entry.getKey();
			P2pConnInfo connInfo = entry.getValue();
			if (connInfo == null)
			{
				continue;
			}
 
			cidMgr.FreeCID(cid);
			connInfo.m_pclient.Release();
			connInfo.m_pclient = null;
		}

		m_p2pconnmap.clear();
	}

	/**
	 * Linear scan that returns the first peer matching both ip and port, or null.
	 */
	private PeerInfo	__findpeer(int ip, int port)
	{
		int size = m_peervct.size();

		for (int i=0; i<size; i++)
		{
			if(m_peervct.get(i).m_ip == ip && m_peervct.get(i).m_port == port)
			{
				return m_peervct.get(i);
			}
		}

		return null;
	}

	/**
	 * The peer id is a fixed 8-byte prefix followed by the 12 bytes from the tracker record or
	 * client id. Always returns true.
	 */
	private boolean	__addpeer(Peers peer, boolean incoming)
	{
		PeerInfo	peerInfo = new PeerInfo();

		peerInfo.m_state	= PEER_STATE_TYPE_IDLE;
		peerInfo.m_ip		= peer.ip;
		peerInfo.m_port		= peer.port;
		peerInfo.m_nat		= peer.Nat_type;
		peerInfo.m_version	= peer.version;
		peerInfo.m_dnvolume	= 0;
		peerInfo.m_upvolume = 0;
		peerInfo.m_incoming	= incoming;


		peerInfo.m_id[0] = 0x33;
		peerInfo.m_id[1] = 0x36;
		peerInfo.m_id[2] = 0x30;
		peerInfo.m_id[3] = 0x50;
		peerInfo.m_id[4] = 0x30;
		peerInfo.m_id[5] = 0x30;
		peerInfo.m_id[6] = 0x30;
		peerInfo.m_id[7] = 0x30;
		System.arraycopy(peer.random, 0, peerInfo.m_id, 8, 12);

		m_peervct.add(peerInfo);

		return true;
	}

	/**
	 * Creates the connection record, binds the peer to the id and starts connecting. It returns
	 * false on the first client step that fails, leaving the map entry for the caller to remove.
	 */
	private boolean	__addcid (int cid, PeerInfo pp)
	{
		if (pp == null)
		{
			return false;
		}

		P2pConnInfo m_conninfo	= new P2pConnInfo();
		m_p2pconnmap.put(cid, m_conninfo);

		pp.m_cid				= cid;

		// PEER
		m_conninfo.m_startms	= System.currentTimeMillis();
		m_conninfo.m_connms		= -1;
		m_conninfo.m_bitms		= -1;
		m_conninfo.m_ppeer		= pp;
		m_conninfo.m_ppeer.m_last_recv_piece_tick = 0;
		m_conninfo.m_ppeer.m_last_send_piece_tick = 0;

		// CLIENT
		m_conninfo.m_pclient	= new CP2PClient();

		// Volume
		m_conninfo.m_traffic	= new Traffic();

		if(m_conninfo.m_pclient == null)
		{
			return false;
		}

		m_conninfo.m_pclient.m_bReversePeer 	= pp.m_incoming;

		String	ipstring = Base.intToIp(pp.m_ip);

		// The port is carried in a short field, so it goes through Base.Tounsigned before it is
		// used as a socket port.
		InetSocketAddress ipSocketAddr = new InetSocketAddress(Base.IPStringtoInetAddress(ipstring), Base.Tounsigned(pp.m_port));
		if (!m_conninfo.m_pclient.Init(ipSocketAddr, pp.m_nat, pp.m_version, pp.m_id))
		{
			return false;
		}

		if (!m_conninfo.m_pclient.InitTask(m_ulTaskId, cid, m_bHash, m_i64FileLen))
		{
			return false;
		}
		if (!m_conninfo.m_pclient.TryConnect())
		{
			return false;	
		}


		return true;
	}

	private boolean __addtrackercid(int cid, PeerInfo pp, CP2PClient pclient)
	{
		return false;
	}

	/**
	 * Removes only the first peer entry bound to this id; the id itself is freed in __rmvcid.
	 */
	private boolean __freecid(int cid)
	{
		 for (int i=0 ; i<m_peervct.size() ;i ++)
		 {
		 	if ((m_peervct.get(i)).m_cid == cid)
		 	{
		 		m_peervct.remove(i);
		 		break;
		 	}
		 }
		return true;
	}

	/**
	 * Does nothing for an id not in the map. Otherwise it returns the id to cidMgr, releases the
	 * client and drops the entry.
	 */
	private void __rmvcid(int cid, int iCloseReason, int nCheckCode)
	{
		P2pConnInfo	pconn = m_p2pconnmap.get(cid);
		if (pconn==null){
			return;
		}

		cidMgr.FreeCID(cid);
		pconn.m_pclient.Release();
		pconn.m_pclient = null;

		m_p2pconnmap.remove(cid);
	}

	private P2pConnInfo	__getcid(int cid)
	{
		return (m_p2pconnmap.get(cid));
	}

	/**
	 * Floors the peer limit at 5. Example: 3 gives 5 and 50 stays 50.
	 */
	private int	__getMaxSeedNum()
	{
		int		iMaxPeers = m_nMaxPeers;
		int iTemp = iMaxPeers;

		if(iMaxPeers < 5)
		{
			iTemp = 5;
		}

		return iTemp;
	}
	
	public void GetP2PStatInfo(long[] startms, int[] connpeer, int[] bitpeer, int[] state, int[] download_rate,
							   int[] upload_rate, long[] origin_downsize, long[] total_downsize, int[] download_pieces, int[] upload_pieces,
							   long[] use_amount){}

}
