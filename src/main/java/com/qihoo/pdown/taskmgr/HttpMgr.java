/*
 * Runs the HTTP side of one download task: it asks a CP2spHost for IPs, opens CHttpSocket
 * connections, hands byte ranges to ready connections, and reacts to header, data, error and timer
 * callbacks. Two maps keyed by cid hold the live state. connectMap holds sockets that are
 * connecting, or connected but not yet given a range. httpMap holds sockets downloading a range,
 * and AsyncStartHttp moves an entry from the first map to the second. Failures are reported as
 * numeric codes kept in m_nErrCode. Several failure paths lower the connection cap
 * m_nMaxConnectNum to 1.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CID;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.Traffic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpMgr {
	/**
	 * Status stored in ConnectInfo.ulStatus once OnNotifyHttpConnect fires; PickReadyHttp only
	 * returns entries with this value.
	 */
	private static int SOCKET_CONNECT_OK = 1;
	/**
	 * Never assigned, so it keeps the int default 0 and marks entries that AsyncStartConnect
	 * registered but that have not yet connected.
	 */
	private static int SOCKET_CONNECT;
	/**
	 * Source of IPs, per-IP traffic and IP blocking; SyncStopHttpMgr replaces it with a fresh
	 * instance, dropping whatever it held.
	 */
	private CP2spHost host = new CP2spHost();
	/**
	 * cid -> range being downloaded; filled only by AsyncStartHttp.
	 */
	private Map<Integer, HttpInfo> httpMap = new HashMap<Integer, HttpInfo>();
	/**
	 * cid -> socket still connecting or connected and idle; filled only by AsyncStartConnect.
	 */
	private Map<Integer, ConnectInfo> connectMap = new HashMap<Integer, ConnectInfo>();
	/**
	 * url -> IP list from SetParam("ip"); AddIPToHost copies every entry into host and then
	 * empties the map, so each hint is added once.
	 */
	private Map<String, String[]> ipMap = new HashMap<String, String[]>();
	private CID cidMgr = Engine.getCIDInstance();
	private ProxyMgr proxyMgr = Engine.getProxyMgrInstance();
	private DiskMgr diskMgr = Engine.getDiskMgrInstance();
	private TaskMgr taskMgr = Engine.getTaskMgrInstance();
	/**
	 * Totals bytes across all connections; GetDownRate reads it and OnTime uses that rate for
	 * back-pressure.
	 */
	private Traffic traffic = new Traffic();
	/**
	 * 0 means the length is still unknown; the first accepted 200 or 206 response sets it, and
	 * later responses must match it.
	 */
	private long fileLen = 0;
	/**
	 * Connection cap, clamped to 1..5 by SetParam and pushed down to 1 by OnTime, PickTimeoutHttp,
	 * ProcHttp200 and error reason 20201.
	 */
	private int m_nMaxConnectNum = 1;
	private int m_nErrCode = 0;
	/**
	 * Passed as the third argument of host.SetBlockPolicy in the error handlers.
	 */
	private int nIpBlockInterval;
	private String m_strUrl;
	private int taskID;
	private String strRefer;
	private String strCookie;
	private String strAgent;
	private boolean m_bHttpBreakPointValid;
	private boolean m_bProxy;
	private String m_proxyServer;
	private int m_proxyPort;
	private int m_TestProxyPort ;//保存测试出的代理端口
	private String m_TestProxySrv ;//保存测试出的代理地址
	/**
	 * Set the first time a connection is routed through proxyMgr's proxy, so only one such test
	 * connection is ever made.
	 */
	private boolean m_bTestProxy;
	/**
	 * Counts the retries OnTime makes while the file length is still unknown; capped at 3.
	 */
	private int m_nRetryNum;
	/**
	 * Time of the first AsyncStartHttp call (0 until then), then of each retry in OnTime.
	 */
	private long m_nRetryTime;
	
	private String m_strContentType;
	private boolean m_bAddIPHost;
	/**
	 * Running total returned by getSpeedUPDataLen; it only grows.
	 */
	private long m_I64SpeedUPDataLen;
	private int m_nTFWMode;//为0表示非360系，为1表示强制360系，为2表示智能选择360系
	private int m_nTFWNum;//360系的数量
	private int m_nNOTFWNum;//非360系的数量
	/**
	 * Passed in by AsyncStartHttpMgr; when set, a length mismatch in ProcHttp200 requests a full
	 * redownload.
	 */
	private boolean m_bRestore;
	private boolean m_bReDownload;
	/**
	 * Time of the last accepted data block; stays 0 until data arrives.
	 */
	private long m_nUpdateDataTick;

	public HttpMgr() {

		host.SetPickPolicy(2, 5);
		nIpBlockInterval = 3;
		strRefer = null;
		strCookie = null;
		strAgent = null;
		m_bHttpBreakPointValid = true;
		m_bProxy = false;
		m_proxyServer = null;
		m_proxyPort = 80;
		m_TestProxyPort = 80;//保存测试出的代理端口
		m_TestProxySrv = null;//保存测试出的代理地址
		m_bTestProxy = false;
		m_nRetryNum = 0;
		m_nRetryTime = 0;
		m_strContentType = "";
		m_bAddIPHost = false;
		m_I64SpeedUPDataLen = 0;
		m_nTFWMode = 0;
		m_nTFWNum = 0;
		m_nNOTFWNum = 0;
		m_bRestore = false;
		m_bReDownload = false;
	}

	public boolean InitHttpMgr(int hTaskID) {
		this.taskID = hTaskID;
		return true;
	}

	/**
	 * Applies one named setting; unknown names are ignored. proxy_port and maxconnect use
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException to the caller.
	 */
	public void SetParam(String strName, String strValue, String[] strValue2) {

		if (strName.equals("agent")) {
			strAgent = strValue;

		} else if (strName.equals("cookie")) {
			strCookie = strValue;

		} else if (strName.equals("refer")) {
			strRefer = strValue;
		} else if (strName.equals("proxy_server")) {
			m_proxyServer = strValue;
			// Naming a proxy server alone turns proxy mode on; the port stays 80 unless proxy_port
			// is also given.
			m_bProxy = true;
		} else if (strName.equals("proxy_port")) {
			m_proxyPort = Integer.parseInt(strValue);
		} else if (strName.equals("ip")) {
			// A null list is ignored; a repeated url replaces the earlier list.
			if (strValue2 != null) {
				ipMap.put(strValue, strValue2);
			}
		} else if (strName.equals("maxconnect")) {
			// The cap is forced to 1 when Base.OOMState is 2, Base.Android_OSVersion is 10 or
			// lower, or Base.MaxConnect is 1. Otherwise the value is clamped: "8" gives 5, "0" or
			// "-2" gives 1.
			if (Base.OOMState == 2 || Base.Android_OSVersion<=10)
				m_nMaxConnectNum = 1;
			else {
				if (Base.MaxConnect == 1) {
					m_nMaxConnectNum = 1;
				} else {
					m_nMaxConnectNum = Integer.parseInt(strValue);
					if (m_nMaxConnectNum <= 0) {
						m_nMaxConnectNum = 1;
					} else if (m_nMaxConnectNum > 5) {
						m_nMaxConnectNum = 5;
					}
				}
			}
		}
	}

	/**
	 * Records the url, known length and restore flag, then registers the url with host through
	 * DnsParse; the return value is DnsParse's.
	 */
	public boolean AsyncStartHttpMgr(String strHostUrl, long FileLen,boolean bRestore) {

		// With a proxy available, TFW mode is turned off before any connection is picked.
		if (proxyMgr.IsHaveProxy()) {
			m_nTFWMode = 0;// 如果用了代理就关闭360系统不支持
		}
		m_bRestore = bRestore;
		this.m_strUrl = strHostUrl;
		this.fileLen = FileLen;
		if (Base.openlog)
			QHLogger.info("TaskID:[" + taskID + "] AsyncStartHttpMgr"
					+ " ConnectNum:" + m_nMaxConnectNum);
		return DnsParse();
	}

	/**
	 * Closes every socket in both tables and swaps in a new host, so IP lists and blocks from this
	 * run are not carried over.
	 */
	public boolean SyncStopHttpMgr() {
		if (Base.openlog)
			QHLogger.info("TaskID:[" + taskID + "] SyncStopHttpMgr");
		DeleteAllConnect();
		DeleteAllHttp();
		host = null;
		host = new CP2spHost();
		return false;
	}

	/**
	 * Same teardown as SyncStopHttpMgr, but the existing host and its IP state are kept.
	 */
	public boolean RemoveHttpMgr() {
		if (Base.openlog)
			QHLogger.info("TaskID:[" + taskID + "] RemoveHttpMgr");
		DeleteAllConnect();
		DeleteAllHttp();
		return true;
	}

	public boolean UnInitHttpMgr() {
		return true;
	}

	/**
	 * Timer entry point; returns the current cap. Any exception is logged when logging is on and
	 * then swallowed, so the cap is still returned.
	 */
	public int OnTime(long Tick) {
		try {
			host.OnTimeout();
			// Re-adds the IP hints when no data arrived for 5000 ticks. m_nUpdateDataTick stays 0
			// until data arrives, so early ticks always pass this test. AddIPToHost does nothing
			// when ipMap is empty.
			if (Tick - m_nUpdateDataTick > 5000) {
				AddIPToHost();
			}

			// While the length is unknown and a request has started, all requests are dropped
			// every 10000 ticks, up to 3 times. IsNeedStartHttp then allows a fresh single
			// request.
			if (fileLen == 0 && m_nRetryNum < 3 && m_nRetryTime != 0) {
				if (Tick - m_nRetryTime > 10000) {
					if (Base.openlog)
						QHLogger.info("TaskID:[" + taskID
								+ "] delete http!");
					m_nRetryNum++;
					m_nRetryTime = Tick;
					DeleteAllHttp();
				}
			}
			// Bytes accepted by taskMgr and diskMgr but not yet passed on. With a cacheSizeLimit
			// of 30000: above 20000 always throttles, and above 10000 throttles only if the
			// 5-window download rate is 0.
			long Processing = taskMgr.getInDatasize() - taskMgr.getOutDatasize()
					+ diskMgr.getInDatasize() - diskMgr.getOutDatasize();
			if ((Processing > (Base.cacheSizeLimit * 2) / 3)
					|| (Processing > (Base.cacheSizeLimit / 3) && GetDownRate(Tick) == 0)) {

				if (Base.MaxConnect > 1 && Base.openlog) {
					QHLogger.info("TaskID:[" + taskID
							+ "] delete all http ,MaxConnect is 1");
				}
				// Base.MaxConnect is static, so later SetParam("maxconnect") calls also yield 1.
				Base.MaxConnect = 1;
				m_nMaxConnectNum = 1;
				if(httpMap.size()>1){
					DeleteAllHttp();
				}				
			}
		} catch (Exception e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("TaskID:[" + taskID
						+ "] HttpMgr OnTime throw a exception!" + sw.toString());
			}
		}

		return m_nMaxConnectNum;
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public long getFileLen() {
		return this.fileLen;
	}

	public void setTFWMode(int tfwMode) {
		m_nTFWMode = tfwMode;
	}

	public int getTFWMode() {
		return m_nTFWMode;
	}

	/**
	 * Looks in httpMap first, then connectMap; returns 0 for a cid in neither.
	 */
	public int GetHttpAPIErr(int hSocket) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = FindHttp(hSocket);
		CHttpSocket httpSocket = null;
		if (pHttpInfo == null) {
			ConnectInfo pConnectInfo = FindConnect(hSocket);
			if (pConnectInfo == null) {
				return 0;
			}
			httpSocket = pConnectInfo.httpSocket;
		} else {
			httpSocket = pHttpInfo.httpSocket;
		}
		return httpSocket.GetShutdownAPIReason();
	}

	/**
	 * Same lookup order as GetHttpAPIErr; returns an empty string for an unknown cid.
	 */
	public String GetNewLocation(int dwcid) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = FindHttp(dwcid);
		CHttpSocket httpSocket = null;
		if (pHttpInfo == null) {
			ConnectInfo pConnectInfo = FindConnect(dwcid);
			if (pConnectInfo == null) {
				return new String();
			}
			httpSocket = pConnectInfo.httpSocket;
		} else {
			httpSocket = pHttpInfo.httpSocket;
		}
		return httpSocket.GetNewLocation();
	}

	public int GetErrCode() {
		return m_nErrCode;
	}

	public int GetDownRate(long Tick) {
		return traffic.GetDownloadRate(5, Tick);
	}

	public boolean getIsProxy() {
		return this.m_bProxy;
	}

	public String getProxyServer() {
		return this.m_proxyServer;
	}

	public int getProxyPort() {
		return this.m_proxyPort;
	}

	/**
	 * Only connecting entries are searched, so a cid already downloading returns false and slot 0
	 * is left untouched.
	 */
	public boolean GetHttpStatInfo(int hSocket,
			String[] HttpInfo) {

		ConnectInfo pConnectInfo = FindConnect(hSocket);
		if (pConnectInfo == null) {
			return false;
		}
		HttpInfo[0] = pConnectInfo.strIP;
		return true;
	}

	public boolean IsHttpBreakPointValid() {
		return m_bHttpBreakPointValid;
	}

	public boolean IsNeedReDownload() {
		return m_bReDownload;
	}

	/**
	 * Below the cap it asks for the shortfall. For example, cap 3 with 1 connecting and 1
	 * downloading gives 1. At or above the cap it still asks for one more while connectMap holds 0
	 * or 1 entries, keeping a spare connection on hand. ConnectNum needs at least one slot.
	 */
	public boolean IsNeedConnect(int[] ConnectNum) {
		boolean bNeedConnect = false;
		if (connectMap.size() + httpMap.size() < m_nMaxConnectNum) {
			bNeedConnect = true;
			ConnectNum[0] = m_nMaxConnectNum - connectMap.size()
					- httpMap.size();
		} else if (connectMap.size() <= 1) {
			bNeedConnect = true;
			ConnectNum[0] = 1;
		}
		return bNeedConnect;
	}

	/**
	 * With the length unknown, only one request is allowed so its response can fix fileLen. Once
	 * the length is known, the shortfall is returned: cap 4 with 1 downloading gives 3.
	 */
	public boolean IsNeedStartHttp(int[] HttpNum) {
		boolean bNeed = false;

		if (httpMap.size() < m_nMaxConnectNum) {
			if (fileLen == 0) {
				if (httpMap.size() == 0) {
					HttpNum[0] = 1;
					bNeed = true;
				} else {
					HttpNum[0] = 0;
					bNeed = false;
				}
			} else {
				bNeed = true;
				HttpNum[0] = m_nMaxConnectNum - httpMap.size();
			}
		} else {
			bNeed = false;
		}

		return bNeed;
	}

	/**
	 * Starts a range on a connected socket and moves it from connectMap to httpMap. Returns 0, 541
	 * for a null argument, or 509 when an exception occurs. If AsyncStartDownload throws, nothing
	 * is added and the entry stays in connectMap.
	 */
	public int AsyncStartHttp(ConnectInfo ConnectInfo, long i64StartPos,
			long i64EndPos) {
		int HttpErr = 0;

		if (ConnectInfo == null) {
			HttpErr = 541;
			m_nErrCode = HttpErr;
			return m_nErrCode;
		}

		HttpInfo pHttpInfo = new HttpInfo();

		try {

			long dwTime = System.currentTimeMillis();
			// Only the first start is stamped; OnTime measures its retry interval from here.
			if (m_nRetryTime == 0) {
				m_nRetryTime = dwTime;
			}
			ConnectInfo.httpSocket.AsyncStartDownload(i64StartPos, i64EndPos,
					false);
			pHttpInfo.i64StartPos = i64StartPos;
			pHttpInfo.i64EndPos = i64EndPos;
			// The offset starts at the range start and OnNotifyHttpData advances it by each
			// accepted block.
			pHttpInfo.i64Offset = i64StartPos;
			pHttpInfo.httpSocket = ConnectInfo.httpSocket;
			pHttpInfo.ulCid = ConnectInfo.ulCid;
			pHttpInfo.strIP = ConnectInfo.strIP;
			pHttpInfo.ulPort = ConnectInfo.ulPort;
			pHttpInfo.strURL = ConnectInfo.strURL;
			pHttpInfo.ulAuthTye = ConnectInfo.ulAuthTye;
			pHttpInfo.ulProxyType = ConnectInfo.ulProxyType;
			pHttpInfo.dwTime = dwTime;
			pHttpInfo.dwUpdateTime = dwTime;
			pHttpInfo.dlType = ConnectInfo.dlType;
			pHttpInfo.bTestProxy = ConnectInfo.bTestProxy;
			pHttpInfo.bTFW = ConnectInfo.bTFW;
			pHttpInfo.traffic = new Traffic();

			// The entry is added before the removal, and the removal uses flag 0 so the socket and
			// cid now owned by pHttpInfo are not closed or freed.
			AddHttp(pHttpInfo.ulCid, pHttpInfo);
			DeleteConnect(ConnectInfo.ulCid, 0);
			HttpErr = 0;

			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ ConnectInfo.ulCid + " StartDownload startpos="
						+ i64StartPos + " EndPos=" + i64EndPos);
			return HttpErr;

		} catch (Exception e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("TaskID:[" + taskID
						+ "] AsyncStartDownload throw a excception!"
						+ sw.toString());
			}
			HttpErr = 509;
		}

		m_nErrCode = HttpErr;
		return m_nErrCode;
	}

	/**
	 * Returns the first connected entry in HashMap iteration order, not necessarily the oldest;
	 * null when none has connected.
	 */
	ConnectInfo PickReadyHttp() {
		return FindConnect();
	}

	/**
	 * Allocates a cid, picks an IP (or a proxy), initialises a socket, applies headers and
	 * timeout, starts an async connect and registers the entry in connectMap. Returns 0 or an
	 * error code. cid[0] is written even on failure, after which that cid has been freed.
	 */
	public int AsyncStartConnect(int[] cid) {
		boolean nRet;
		ConnectInfo pConnectInfo = new ConnectInfo();

		CHttpSocket httpSocket = new CHttpSocket();
		cid[0] = cidMgr.AllocCID(2);
		try {
			CP2spHost.IpInfo hostInfo = new CP2spHost.IpInfo();
			boolean bNeedTFW = false;
			// Mode 1 always asks for TFW. Mode 2 asks while no TFW connection exists yet or once a
			// non-TFW one does. For example, mode 2 with 1 TFW and 0 non-TFW connections picks
			// plain HTTP.
			if (m_nTFWMode == 1) {
				bNeedTFW = true;
			} else if (m_nTFWMode == 2
					&& (m_nTFWNum == 0 || m_nNOTFWNum > 0)) {
				bNeedTFW = true;
			}
			if (bNeedTFW) {
				nRet = host.PickIp(CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, hostInfo, CP2spHost.HOST_DL_TYPE.HOST_DL_PROXY);
				if (nRet == true) {
					// The fixed address that DnsParse registers as the alternative is replaced by
					// the task url and marks the connection as TFW; any other url is treated as
					// non-TFW.
					if (hostInfo.url.equals("http://agd.p.360.cn")) {
						hostInfo.url = m_strUrl;
						pConnectInfo.bTFW = true;
					} else {
						pConnectInfo.bTFW = false;
					}
				}
			} else {
				nRet = host.PickIp(CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, hostInfo, CP2spHost.HOST_DL_TYPE.HOST_DL_HTTP);
				pConnectInfo.bTFW = false;
			}
			boolean bCanConn = false;
			// An explicit proxy always connects through m_proxyServer, even if PickIp failed.
			// Otherwise a single test connection goes through proxyMgr's proxy. bCanConn lets both
			// paths proceed without a picked IP.
			if (m_bProxy==true) {
				bCanConn = true;
				hostInfo.url = m_strUrl;
				pConnectInfo.bTestProxy = false;
				hostInfo.ip = m_proxyServer;
				pConnectInfo.bTFW=false;
			} else if(proxyMgr.IsHaveProxy() && !m_bTestProxy){
				bCanConn = true;
				hostInfo.url = m_strUrl;
				m_bTestProxy = true;
				m_TestProxyPort = proxyMgr.getProxyPort();
				m_TestProxySrv = proxyMgr.getProxySrv();
				
				pConnectInfo.bTestProxy = true;
				hostInfo.ip = m_TestProxySrv;
				if (Base.openlog)
					QHLogger.info("TaskID:[" + taskID +"] cid:"+ cid[0] + " TestProxySrv:"+m_TestProxySrv + "  TestProxyPort"+m_TestProxyPort);
				pConnectInfo.bTFW=false;
			}else{
				pConnectInfo.bTestProxy = false;
			}

			// No IP and no proxy route gives 542. When host reports 205, the result is 504 if
			// there are no IP hints; otherwise the hints are pushed to host and 542 is kept.
			if ((nRet == false) && (bCanConn == false)) {
				cidMgr.FreeCID(cid[0]);
				int HttpErr = 542;
				if(host.GetErrcode()==205){
					if (ipMap.size() == 0) {
						HttpErr = 504;
					} else {
						AddIPToHost();
						HttpErr = 542;
					}
				}
				m_nErrCode = HttpErr;
				return m_nErrCode;
			}
			// The TFW counters change only in mode 2, and before Init, so a connection whose Init
			// fails is still counted.
			if (m_nTFWMode == 2) {
				if (pConnectInfo.bTFW) {
					m_nTFWNum++;
				} else {
					m_nNOTFWNum++;
				}
			}

			if (!httpSocket.Init(hostInfo.url, fileLen, taskID, cid[0],
					pConnectInfo.bTFW)) {
				cidMgr.FreeCID(cid[0]);
				m_nErrCode = 538;
				return m_nErrCode;
			}

			if (m_bProxy) {
				httpSocket.SetProxy(0, 0, m_proxyServer, m_proxyPort, null,
						null);
			} else if (pConnectInfo.bTestProxy){
				httpSocket.SetProxy(0, 0, m_TestProxySrv , m_TestProxyPort, null,
						null);
			}else{
				// Direct connection: no proxy server is given.
				httpSocket.SetProxy(0, 0, null, m_proxyPort, null, null);
			}

			if (strRefer != null) {
				httpSocket.SetReferer(strRefer);
			}

			if (strAgent != null) {
				httpSocket.SetUserAgent(strAgent);
			}

			if (strCookie != null) {
				httpSocket.UpdateCookies(strCookie);
			}
			// The timeout grows with hostInfo.conn_f as 3500 × (conn_f + 1), capped at 7
			// multiples: conn_f 2 gives 10500, conn_f 10 gives 24500.
			int connectTime = 3500;
			if (hostInfo.conn_f > 0) {
				int conn_f = hostInfo.conn_f + 1;
				if (conn_f > 7) {
					conn_f = 7;
				}
				connectTime = 3500 * conn_f;
			}
			httpSocket.SetTimeout(connectTime, 0, 0);
			httpSocket.AsyncConnect(hostInfo.ip);

			pConnectInfo.ulPort = 0;
			pConnectInfo.strURL = hostInfo.url;
			pConnectInfo.strIP = hostInfo.ip;
			pConnectInfo.httpSocket = httpSocket;
			pConnectInfo.ulCid = cid[0];
			pConnectInfo.ulStatus = SOCKET_CONNECT;
			pConnectInfo.dwTime = System.currentTimeMillis();
			AddConnect(cid[0], pConnectInfo);

			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:" + cid[0]
						+ " StartConnect!  TFW = " + pConnectInfo.bTFW);
		} catch (Exception e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("TaskID:[" + taskID + "] cid:" + cid[0]
						+ " AsyncStartConnect throw a  exception!"
						+ sw.toString());
			}
			// If the entry was already registered, DeleteConnect with the close flag releases the
			// socket and the cid. Otherwise they are released here directly, and errors from stop
			// or release are ignored.
			if (FindConnect(cid[0]) != null) {
				DeleteConnect(cid[0], 1);
			} else {
				cidMgr.FreeCID(cid[0]);
				try {
					httpSocket.SyncStopHttp();
					httpSocket.Release();
				} catch (Exception e2) {
				}
			}
			m_nErrCode = 509;
			return m_nErrCode;
		}

		return 0;
	}

	/**
	 * Adds to the running total only when two or more ranges are active. Only the first non-null
	 * entry in iteration order is counted, because iUseNumber starts at 1. For example, two ranges
	 * whose first entry reports 1000 raise the total by 1000.
	 */
	public long getSpeedUPDataLen() {
		boolean bUseOld = true;
		if (httpMap.size() <= 1) {
			bUseOld = false;
		}
		int iUseNumber = 1;
		long nSpeedUPDataLen = 0;
		Entry<Integer, HttpInfo> entry = null;
		Iterator<Entry<Integer, HttpInfo>> it = httpMap.entrySet().iterator();
		while (it.hasNext()) {

			entry = it.next();
			HttpInfo pHttpInfo = entry.getValue();
			if (pHttpInfo == null) {
				continue;
			}
			long dTraffic = pHttpInfo.traffic.GeCurtDownloadTraffic();

			if (bUseOld && iUseNumber > 0) {
				nSpeedUPDataLen += dTraffic;
				iUseNumber--;
			}
		}
		m_I64SpeedUPDataLen += nSpeedUPDataLen;
		return m_I64SpeedUPDataLen;

	}

	public int getHttpNum() {
		return httpMap.size();
	}

	public int getConnectNum() {
		return connectMap.size();
	}

	public String getContentType() {
		return m_strContentType;
	}

	public boolean IsAddIPToHost() {
		return m_bAddIPHost;
	}

	/**
	 * Pushes every url and its list into host, sets m_bAddIPHost if at least one entry existed,
	 * then clears ipMap. Always returns true.
	 */
	public boolean AddIPToHost() {

		Entry<String, String[]> entry = null;

		Iterator<Entry<String, String[]>> it = ipMap.entrySet().iterator();

		while (it.hasNext()) {

			entry = it.next();
			String key = entry.getKey();
			String[] value = entry.getValue();
			host.AddIplist(key, value, value.length);
			for (int i = 0; i < value.length; i++) {
				if (Base.openlog) {
					QHLogger.info("TaskID:[" + taskID + "] url:"
							+ key + " ip:" + value[i] + " AddIPToHost!");
				}
			}
			m_bAddIPHost = true;
		}
		ipMap.clear();
		return true;
	}

	/**
	 * A host failure is reported with host's code, except that 208 becomes 511. An empty list that
	 * host accepts still returns false, with 542.
	 */
	public boolean AddHttpLink(String strURL, String[] HttpIP, int IpNum) {

		if (host.AddIplist(strURL, HttpIP, IpNum) == false) {
			m_nErrCode = host.GetErrcode();
			if (m_nErrCode == 208)
				m_nErrCode = 511;
			return false;
		}

		if (IpNum == 0)
			m_nErrCode = 542;

		return IpNum > 0 ? true : false;
	}

	/**
	 * First returns any stalled range. Otherwise it returns the slowest range only when at a cap
	 * above 1, every range has run at least 10000 ticks, the slowest is at most 30720, and the
	 * fastest is more than double the slowest and over 15360 faster. Example: 10240 and 40960
	 * gives the slowest; 20480 and 30720 gives null.
	 */
	public HttpInfo PickBadHttp(long Tick) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = PickTimeoutHttp(Tick);
		if (pHttpInfo != null) {
			return pHttpInfo;
		}

		if (m_nMaxConnectNum == 1) {
			return pHttpInfo;
		}

		if (httpMap.size() < m_nMaxConnectNum)
			return pHttpInfo;

		int dwMinRate = 0;
		int dwMaxRate = 0;
		int dwRate = 0;
		int dwCID = -1;

		Entry<Integer, HttpInfo> entry = null;
		Iterator<Entry<Integer, HttpInfo>> it = httpMap.entrySet().iterator();

		while (it.hasNext()) {

			entry = it.next();
			pHttpInfo = entry.getValue();

			if (pHttpInfo == null) {
				continue;
			}

			dwRate = pHttpInfo.traffic.GetDownloadRate(10, Tick);
			if (dwCID == -1) {
				dwCID = pHttpInfo.ulCid;
				dwMinRate = dwRate;
				dwMaxRate = dwMinRate;
			}

			// Any range younger than 10000 ticks ends the search with null, even after a slow
			// candidate was found.
			if (Tick - pHttpInfo.dwTime < 10000) {
				return null;
			}

			if (dwMinRate > dwRate) {
				dwCID = pHttpInfo.ulCid;
				dwMinRate = dwRate;
			}

			if (dwMaxRate < dwRate) {
				dwMaxRate = dwRate;
			}
		}

		if (dwMinRate > (30 * 1024))
			return null;

		if ((dwMaxRate > dwMinRate * 2) && (dwMaxRate - dwMinRate > (15 * 1024))) {
			return FindHttp(dwCID);
		}
		return null;
	}

	/**
	 * Removes the cid from both tables, closing the socket and freeing the cid; a null argument
	 * gives 541.
	 */
	int SyncStopHttp(HttpInfo pHttpInfo) {
		int nRet = 0;

		if (pHttpInfo == null) {
			nRet = 541;
			m_nErrCode = nRet;
			return m_nErrCode;
		}

		int cid = pHttpInfo.ulCid;

		DeleteConnect(cid, 1);
		DeleteHttp(cid);

		return 0;
	}

	/**
	 * Marks the connection ready for PickReadyHttp; false when the cid is not in connectMap, for
	 * example once it has already been moved to httpMap.
	 */
	public boolean OnNotifyHttpConnect(int ulCID) {
		if (Base.openlog)
			QHLogger.info("TaskID:[" + taskID + "] cid:" + ulCID
					+ " OnNotifyHttpConnect ");
		boolean HttpRet = false;
		ConnectInfo pConnectInfo = null;

		pConnectInfo = FindConnect(ulCID);
		if (pConnectInfo != null) {
			pConnectInfo.ulStatus = SOCKET_CONNECT_OK;
			HttpRet = true;
		}

		return HttpRet;
	}

	public boolean OnNotifyHttpBlock(int ulCID, int nCode) {
		return false;
	}

	/**
	 * Routes each status to a handler. The redirect codes return true without changing any state.
	 * false means the cid was not found or its request was dropped.
	 */
	public boolean OnNotifyHttpHeader(int ulCID,
			int nRetCode) {
		switch (nRetCode) {
		case 200:
			return ProcHttp200(ulCID, nRetCode);
		case 206:
			return ProcHttp206(ulCID, nRetCode);
		case 401:
		case 407:
			return ProcHttp407(ulCID, nRetCode);
		case 301:
		case 302:
		case 303:
		case 307:
			FindHttp(ulCID);
			return ProcHttp302(ulCID, nRetCode);
		default:
			break;
		}
		return ProcHttpUnKnowncode(ulCID, nRetCode);
	}

	/**
	 * A block is rejected (false) if the cid is not downloading or the socket's content length
	 * differs from fileLen. An accepted block updates the overall, per-range and per-IP traffic
	 * and the range offset.
	 */
	public boolean OnNotifyHttpData(int ulCID,
			long dwOffset, int dwDataLen, byte[] pData) {
		int nLow = dwDataLen;
		int cid = ulCID;

		HttpInfo pHttpInfo = httpMap.get(cid);
		if (pHttpInfo == null) {
			return false;
		}

		CHttpSocket httpSocket = pHttpInfo.httpSocket;
		long nContentLen = httpSocket.GetContentLength();
		if (fileLen != nContentLen) {
			return false;
		}

		pHttpInfo.dwUpdateTime = System.currentTimeMillis();
		m_nUpdateDataTick = pHttpInfo.dwUpdateTime;
		traffic.UpdateTraffic(nLow, true, pHttpInfo.dwUpdateTime);
		pHttpInfo.traffic.UpdateTraffic(nLow, true, pHttpInfo.dwUpdateTime);
		pHttpInfo.i64Offset += nLow;

		host.UpdateTraffic(pHttpInfo.strIP, nLow);

		// The content type is taken from the first accepted block only.
		if (m_strContentType.length() == 0) {
			m_strContentType = httpSocket.GetContentType();
		}

		// Data through the test proxy makes that proxy permanent, so later connections take the
		// m_bProxy path in AsyncStartConnect.
		if (pHttpInfo.bTestProxy) {
			m_bProxy = true;
			m_proxyServer = m_TestProxySrv;
			m_proxyPort = m_TestProxyPort;
		}
		// Data on a non-TFW connection in mode 1 or 2 turns TFW off. Data on a TFW connection in
		// mode 2 fixes the mode at 1 once a non-TFW connection has existed.
		if (m_nTFWMode == 1 || m_nTFWMode == 2) {
			if (pHttpInfo.bTFW == false) {
				m_nTFWMode = 0;
			}
		}
		if (m_nTFWMode == 2 && pHttpInfo.bTFW == true && m_nNOTFWNum > 0) {
			m_nTFWMode = 1;
		}
		return true;
	}

	/**
	 * uiError is the cid. An unknown cid returns true without writing strIP. Each listed reason
	 * code triggers its own host blocking, and the cid is always removed from both tables
	 * afterwards.
	 */
	public boolean OnNotifyHttpError(int uiError,
			int ulReason, int[] ulStatusLen, int[] nErrCode,String [] strIP) {
		String errURL = null;
		HttpInfo pHttpInfo = FindHttp(uiError);
		CHttpSocket httpSocket = null;
		if (pHttpInfo == null) {
			ConnectInfo pConnectInfo = FindConnect(uiError);
			if (pConnectInfo == null) {
				return true;
			}
			strIP[0] = pConnectInfo.strIP;
			httpSocket = pConnectInfo.httpSocket;
			errURL = pConnectInfo.strURL;
		} else {
			strIP[0] = pHttpInfo.strIP;
			httpSocket = pHttpInfo.httpSocket;
			errURL = pHttpInfo.strURL;
		}

		int apiErr = 0;
		apiErr = httpSocket.GetShutdownAPIReason();
		switch (ulReason) {
		case 20102:
			m_nErrCode = 508;
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ uiError + " Reason=" + ulReason + " APIErr=" + apiErr
						+ " ip=" + strIP[0]);
			break;
		case 20302:
			host.SetBlockPolicy(20302, 9, nIpBlockInterval);
			host.BlockIp(strIP[0], 20302);
			break;
		case 20303:
			host.SetBlockPolicy(20303, 9, nIpBlockInterval);
			host.BlockIp(strIP[0], 20303);
			break;
		case 20501:
		case 20503:
		case 20505:
		case 20506:
			host.BlockIp(strIP[0]);
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ uiError + " Reason=" + ulReason + " APIErr=" + apiErr
						+ " blockip=" + strIP[0]);
			break;
		// Besides blocking the IP, this reason sets error 544 and drops the cap to 1.
		case 20201:
			m_nErrCode = 544;
			host.SetBlockPolicy(20201, 65535, nIpBlockInterval);
			host.BlockIp(strIP[0], 20201);
			m_nMaxConnectNum = 1;
			break;
		// ProcErrHttpStatus writes the HTTP status into ulStatusLen[0].
		case 20502:
			ProcErrHttpStatus(httpSocket, strIP[0], errURL,
					uiError, ulStatusLen);
			break;
		default:
			break;
		}

		DeleteConnect(uiError, 1);
		DeleteHttp(uiError);

		return true;
	}

	/**
	 * Removes the cid from both tables, closing its socket and freeing the cid.
	 */
	public boolean OnNotifyHttpRelease(int uiError) {
		DeleteConnect(uiError, 1);
		DeleteHttp(uiError);
		return true;
	}

	/**
	 * The first 200 sets fileLen; a different length blocks the IP, requests a redownload when
	 * restoring, and drops the request.
	 */
	private boolean ProcHttp200(int ulCID, int nErrCode) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = FindHttp(ulCID);
		if (pHttpInfo == null) {
			return false;
		}

		long i64FileLen = pHttpInfo.httpSocket.GetContentLength();
		if (fileLen == 0) {
			fileLen = i64FileLen;
		} else if (i64FileLen != fileLen) {
			if (m_bRestore)
				m_bReDownload = true;
			host.BlockIp(pHttpInfo.strIP);
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ ulCID + " Http200 FileLen is invalid! FileLen:["
						+ i64FileLen + "][" + fileLen + "]");
			DeleteHttp(ulCID);
			return false;
		}

		// Per HTTP, a 200 to a request starting past 0 means the range was ignored. Breakpoints
		// are then marked invalid, the cap drops to 1, the request is dropped, and on GPRS or 3G
		// nat models the IP is also blocked.
		if (pHttpInfo.i64StartPos > 0 && pHttpInfo.bTFW == false) {
			if (Base.natModel == Base.NAT_MODEL_GPRS || Base.natModel == Base.NAT_MODEL_3G) {
				host.BlockIp(pHttpInfo.strIP);
			}
			m_bHttpBreakPointValid = false;
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ ulCID + " not support range");
			m_nMaxConnectNum = 1;
			DeleteHttp(ulCID);
			return false;
		}
		return true;
	}

	/**
	 * Only checks the length; an unknown length is taken from this response.
	 */
	private boolean ProcHttp206(int ulCID, int nErrCode) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = FindHttp(ulCID);
		if (pHttpInfo == null) {
			return false;
		}

		long i64FileLen = pHttpInfo.httpSocket.GetContentLength();
		if (fileLen == 0) {
			fileLen = i64FileLen;
		} else if (i64FileLen != fileLen) {

			host.BlockIp(pHttpInfo.strIP);
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ ulCID + " ProcHttp206 FileLen not same!");
			DeleteHttp(ulCID);
			return false;
		}

		return true;
	}

	/**
	 * Used for both 401 and 407: the request is dropped without blocking the IP.
	 */
	private boolean ProcHttp407(int ulCID, int nErrCode) {
		DeleteHttp(ulCID);
		return false;
	}

	/**
	 * Any status without its own handler blocks the IP, if the cid is downloading, and drops the
	 * request.
	 */
	private boolean ProcHttpUnKnowncode(int ulCID, int nErrCode) {
		HttpInfo pHttpInfo = null;

		pHttpInfo = FindHttp(ulCID);
		if (pHttpInfo != null) {
			host.BlockIp(pHttpInfo.strIP);
			if (Base.openlog)
				QHLogger.info("TaskID:[" + taskID + "] cid:"
						+ ulCID + " ProcHttpUnKnowncode");
		}
		DeleteHttp(ulCID);
		return false;
	}

	private HttpInfo FindHttp(int ulSocket) {

		return httpMap.get(ulSocket);
	}

	private ConnectInfo FindConnect(int ulSocket) {
		return connectMap.get(ulSocket);

	}

	private ConnectInfo FindConnect() {
		Entry<Integer, ConnectInfo> entry = null;
		Iterator<Entry<Integer, ConnectInfo>> it = connectMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			entry = it.next();
			ConnectInfo pConnectInfo = entry.getValue();
			if (pConnectInfo == null) {
				continue;
			}
			if (pConnectInfo.ulStatus == SOCKET_CONNECT_OK) {
				return pConnectInfo;
			}
		}

		return null;
	}

	/**
	 * Stops and releases the socket and frees the cid. Errors from stop or release are logged, and
	 * the cid is still freed. The map entry is removed even if it was absent.
	 */
	private void DeleteHttp(int ulSocket) {

		HttpInfo pHttpInfo = FindHttp(ulSocket);
		if (pHttpInfo != null) {

			try {
				pHttpInfo.httpSocket.SyncStopHttp();
				pHttpInfo.httpSocket.Release();
				if (Base.openlog) {
					QHLogger.info("TaskID:[" + taskID + "] cid:"
							+ ulSocket + " HttpMgr DeleteHttp ");
				}
			} catch (Exception e) {
				if (Base.openlog) {

					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					QHLogger.severe("TaskID:[" + taskID + "] "
							+ " cid:" + ulSocket
							+ " HttpMgr DeleteHttp throw a exception!"
							+ sw.toString());
				}
			}

			cidMgr.FreeCID(pHttpInfo.ulCid);
		}
		httpMap.remove(ulSocket);
	}

	/**
	 * The entry is removed from connectMap whether or not the flag is set.
	 */
	private void DeleteConnect(int ulSocket, int bCloseHttpSocket) {

		ConnectInfo pConnectInfo = FindConnect(ulSocket);
		if (pConnectInfo != null) {
			// without the close flag the socket and its cid are kept (handed over to the http)
			if (bCloseHttpSocket != 0) {
				try {
					pConnectInfo.httpSocket.SyncStopHttp();
					pConnectInfo.httpSocket.Release();
					if (Base.openlog)
						QHLogger.info("TaskID:[" + taskID + "] cid:"
								+ ulSocket + "  HttpMgr DeleteConnect!");
				} catch (Exception e) {
					if (Base.openlog) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						QHLogger.severe("TaskID:[" + taskID + "] "
								+ " cid:" + ulSocket
								+ " HttpMgr DeleteConnect throw a exception!"
								+ sw.toString());
					}

				}

				cidMgr.FreeCID(pConnectInfo.ulCid);
			}
		}
		connectMap.remove(ulSocket);
	}

	/**
	 * The map is cleared after the loop, not during iteration; the cid of each entry is freed even
	 * if stopping its socket threw.
	 */
	private void DeleteAllHttp() {

		Entry<Integer, HttpInfo> entry = null;
		Iterator<Entry<Integer, HttpInfo>> it = httpMap.entrySet().iterator();
		while (it.hasNext()) {
			entry = it.next();
			HttpInfo pHttpInfo = entry.getValue();
			if (pHttpInfo == null) {
				continue;
			}
			try {
				pHttpInfo.httpSocket.SyncStopHttp();
				pHttpInfo.httpSocket.Release();
				if (Base.openlog)
					QHLogger.info("TaskID:[" + taskID + "] cid:"
							+ (int) entry.getKey() + "  HttpMgr DeleteAllHttp!");
			} catch (Exception e) {
				if (Base.openlog) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					QHLogger.severe("TaskID:[" + taskID + "]"
							+ " DeleteAllHttp throw a exception!"
							+ sw.toString());
				}

			}

			cidMgr.FreeCID(pHttpInfo.ulCid);
		}

		httpMap.clear();
	}

	/**
	 * Stops each socket, frees its cid and releases the socket; Release is called outside the try.
	 */
	private void DeleteAllConnect() {

		Entry<Integer, ConnectInfo> entry = null;
		Iterator<Entry<Integer, ConnectInfo>> it = connectMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			entry = it.next();
			ConnectInfo pConnectInfo = entry.getValue();
			if (pConnectInfo == null) {
				continue;
			}
			try {
				pConnectInfo.httpSocket.SyncStopHttp();
				if (Base.openlog)
					QHLogger.info("TaskID:[" + taskID + "] cid:"
							+ (int) entry.getKey() + " HttpMgr DeleteAllConnect!");
			} catch (Exception e) {
				if (Base.openlog) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					QHLogger.severe("TaskID:[" + taskID + "]"
							+ " DeleteAllConnect throw a exception!"
							+ sw.toString());
				}

			}

			cidMgr.FreeCID(pConnectInfo.ulCid);
			pConnectInfo.httpSocket.Release();
		}

		connectMap.clear();
	}

	private void AddHttp(int cid, HttpInfo pHttpInfo) {
		httpMap.put(cid, pHttpInfo);
	}

	private void AddConnect(int cid, ConnectInfo pConnectInfo) {

		connectMap.put(cid, pConnectInfo);
	}

	/**
	 * Returns the first range with no data for more than 30000 ticks, counted from its start until
	 * data arrives. Finding one also drops the cap to 1.
	 */
	private HttpInfo PickTimeoutHttp(long Tick) {
		HttpInfo pHttpInfo = null;

		Entry<Integer, HttpInfo> entry = null;
		Iterator<Entry<Integer, HttpInfo>> it = httpMap.entrySet().iterator();

		while (it.hasNext()) {
			entry = it.next();
			pHttpInfo = entry.getValue();
			if (pHttpInfo == null)
				continue;

			if (Tick - pHttpInfo.dwUpdateTime > 30000) {
				if (Base.openlog) {
					QHLogger.info("TaskID:[" + taskID + "] cid:"
							+ (int) entry.getKey() + " HttpMgr PickTimeoutHttp!");
				}

				m_nMaxConnectNum = 1;
				return pHttpInfo;
			}
		}

		return null;
	}

	/**
	 * Reads the socket's HTTP code. 500 gets a block policy of 10. Codes from 400 to 499 other
	 * than 408 are blocked outright at redirect depth 0, and with policy 10 and interval 1 after a
	 * redirect. Codes above 500 get policy 3. 408 and codes below 400 leave the IP alone.
	 */
	private boolean ProcErrHttpStatus(CHttpSocket socket, String strIP,
			String strURL, int cid, int[] nHttpCode) {
		if (socket == null) {
			return false;
		}

		nHttpCode[0] = socket.GetHttpCode();
		int nDepth = socket.GetRedirectDepth();
		if (nHttpCode[0] == 500) {
			host.SetBlockPolicy(nHttpCode[0], 10, nIpBlockInterval);
			host.BlockIp(strIP, nHttpCode[0]);
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + taskID + "] cid:" + cid + " HttpCode="
						+ nHttpCode[0] + " ip=" + strIP + " 尝试10次后剔除此IP!");
			}
		} else if (nHttpCode[0] >= 400 && nHttpCode[0] < 500	 && nHttpCode[0] != 408) {
			if (nDepth == 0) {
				host.BlockIp(strIP);
			} else {
				host.SetBlockPolicy(nHttpCode[0], 10, 1);
				host.BlockIp(strIP, nHttpCode[0]);
			}
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + taskID + "] cid:" + cid + " HttpCode="
						+ nHttpCode[0] + " RedirectDepth:" + nDepth + " ip="
						+ strIP + " 剔除此IP!");
			}
		} else if (nHttpCode[0] > 500) {
			host.SetBlockPolicy(nHttpCode[0], 3, nIpBlockInterval);
			host.BlockIp(strIP, nHttpCode[0]);
			if (Base.openlog) {
				QHLogger.info("TaskID:[" + taskID + "] cid:" + cid + " HttpCode="
						+ nHttpCode[0] + " ip=" + strIP + " 降低此IP的连接频率！");
			}
		}

		return true;
	}

	/**
	 * Without a proxy, the task url is registered together with a fixed alternative address. With
	 * a proxy, the proxy host is registered as an http url. Any exception sets 509 and returns
	 * false.
	 */
	private boolean DnsParse() {
		try {
			host.SetDnsPolicy(3, 3);
			if (m_bProxy == false) {
				host.AddUrlList(m_strUrl, m_nMaxConnectNum, 0, taskID,
						"http://agd.p.360.cn", false);
			} else {
				host.AddUrlList("http://" + m_proxyServer, m_nMaxConnectNum, 0, taskID,
						null, false);
			}
		} catch (Exception e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("TaskID:[" + taskID
						+ "] AsyncStartHttpMgr throw a exception!"
						+ sw.toString());
			}
			m_nErrCode = 509;
			return false;
		}
		return true;
	}
	
	private boolean ProcHttp302(int ulCID, int nErrCode) {

		return true;
	}
}
