/*
 * Runs one HTTP download connection over a non-blocking SocketChannel and reports its progress to
 * the task manager. Init parses the URL and asks the network manager for a socket, AsyncConnect
 * and OnAsyncConnect start or queue the connection, and AsyncStartDownload builds and sends the
 * request. OnReceive splits incoming bytes into a header, checked by ProcessHttpHeader, and body
 * bytes, which ProcessHttpBody reports at absolute file offsets. Redirects reopen the socket in
 * OnRedirect and queue a new request for OnSend. A state value plus a tick counter restarted on
 * every state change lets Ontimer enforce timeouts, and Disconnect and OnClose flush buffered body
 * bytes and report a reason code.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.Base64;
import com.qihoo.pdown.uitls.CTickCounter;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;

public class CHttpSocket extends CAsyncSocketEx {
	private String m_strURL = new String();
	private String m_strHostName = new String();
	private String m_strURLPath = new String();
	private String m_strNewLocation = new String();
	private String m_strContentType = new String();
	private int m_nTaskID;
	private int m_nCID;

	private eHttpSocketState m_state;
	private boolean m_bLimitState;
	private boolean m_bEnableAutoRedirect;
	private int m_nRedirectDepth;
	private String m_strHostIp;
	private int m_uServerPort;
	private long m_uFileLength;
	/**
	 * Start of the requested byte range, replaced by the server's range start when a 206 response
	 * carries a Content-Length.
	 */
	private long m_uContentRangeFrom;
	/**
	 * End of the requested range, treated as exclusive when building a Range header (a value of
	 * 2000 becomes "-1999"); 0 or -1 means no upper bound.
	 */
	private long m_uContentRangeTo;
	/**
	 * Body bytes reported so far; adding it to m_uContentRangeFrom gives the file offset of the
	 * next byte.
	 */
	private long m_uBodyDownload;
	private long m_uContentLength;

	private long m_nConnectTimeout;
	private long m_nSendTimeout;
	private long m_nReceiveTimeout;

	/**
	 * Restarted by SetHttpState and at the end of OnReceive, so its tick is the time spent in the
	 * current state and drives both the timeouts and the WiFi batching window.
	 */
	private CTickCounter m_tickState;
	private CTickCounter m_tickPending;
	private CTickCounter m_tickConnect;
	private CTickCounter m_tickRequest;
	private CTickCounter m_tickRequestTotal;

	private String m_strHttpVerb;
	private String m_strHttpHeader;
	private String m_strUserAgent;
	private String m_strRefer;
	private String m_strOriginalURL;

	private StringBuffer m_vecSendBuffer;
	private StringBuffer m_vecRecvBuffer;

	private boolean m_bConnected;
	private boolean m_bSockReady;


	/**
	 * Shared by all instances; each TFW request line appends the next value so consecutive request
	 * paths differ.
	 */
	static int m_nCountHttpNum = 0;

	private CHttpHeader m_httpHeader;
	/**
	 * m_httpBuffer collects raw received bytes; m_buffeCur counts how many of them are pending,
	 * and Receive appends after that count.
	 */
	final int m_buffeLen = 96 * 1024;
	final byte[] m_httpBuffer = new byte[m_buffeLen];
	int m_buffeCur = 0;
	/**
	 * Staging buffer for each channel read; its capacity also sets the chunk size for the drain
	 * loop in OnClose.
	 */
	ByteBuffer m_r_buff = ByteBuffer.allocate(64 * 1024);

	/**
	 * When true a bounded Range header "from-(to-1)" is sent, otherwise an open-ended "from-".
	 */
	private boolean m_bHttpRange;

	private long m_nMaxBodyLength;

	/**
	 * Set by SyncStopHttp so that OnClose skips draining the socket and reporting a block after a
	 * close this side started.
	 */
	private boolean m_active_close;
	private boolean m_bProxyKeepAlive;
	private HashMap<String, String> m_mapCookies;

	private eConnState m_eConnectionState;
	private TaskMgr m_taskMgr;
	private CAsyncNetwork m_NetMgr;

	/**
	 * volatile so a reason written by Disconnect is seen by a thread calling GetShutdownReason.
	 */
	private volatile int m_nShutdownReason;
	private int m_nShutdownAPIReason;

	private boolean m_bTFW;
	private long m_i64RecvLen;
	private String m_strTFWIp;

	private int m_nProxyType;
	private int m_nProxyAuthType;
	private String m_strProxyHost;
	private String m_strProxyUser;
	private String m_strProxyPassword;
	private int m_nProxyPort;
	private boolean m_bProxy;

	/**
	 * Send and receive timeouts stay 0 here, which Ontimer treats as disabled until SetTimeout is
	 * called; only the 30-second connect timeout is active by default.
	 */
	public CHttpSocket() {
		m_strURL = new String();
		m_strHostName = new String();
		m_strURLPath = new String();
		m_strNewLocation = new String();
		m_strContentType = new String();
		m_strHostIp = new String();

		m_state = eHttpSocketState.eHttpInvalid;
		m_bLimitState = false;
		m_bEnableAutoRedirect = true;

		m_nConnectTimeout = 30 * 1000;


		m_tickPending = new CTickCounter();
		m_tickConnect = new CTickCounter();
		m_tickRequest = new CTickCounter();
		m_tickRequestTotal = new CTickCounter();
		m_tickState = new CTickCounter();

		m_strHttpVerb = "GET";
		m_strHttpHeader = new String();
		m_strUserAgent = new String();
		m_strRefer = new String();
		m_strOriginalURL = new String();

		m_vecSendBuffer = new StringBuffer();
		m_vecRecvBuffer = new StringBuffer();

		m_httpHeader = new CHttpHeader();

		m_bHttpRange = true;

		m_nMaxBodyLength = 1048576;

		m_active_close = false;
		m_bProxyKeepAlive = false;
		m_mapCookies = new HashMap<String, String>();

		m_eConnectionState = eConnState.eConnInit;

		m_taskMgr = Engine.getTaskMgrInstance();
		m_NetMgr = Engine.getNetworkMgrInstance();

		m_bTFW = false;
		m_i64RecvLen = 0;
		m_strTFWIp = new String();

		m_nProxyType = 0;
		m_nProxyAuthType = 0;
		m_strProxyHost = new String();
		m_strProxyUser = new String();
		m_strProxyPassword = new String();
		m_nProxyPort = 0;

		m_bProxy = false;
	}

	/**
	 * Must run before AsyncConnect and AsyncStartDownload, because it fills the host, path and
	 * port those steps read. The path is URL-encoded by Base.Utf8URLencode and the query is
	 * appended raw after "?". Returns false on a malformed URL or when the network manager cannot
	 * create the socket; the latter also goes through Disconnect with code 20102.
	 */
	public boolean Init(String url, long uFileLength, int TaskID, int cid,
			boolean bTFW) {

		m_uFileLength = uFileLength;
		m_nTaskID = TaskID;
		m_nCID = cid;
		m_strURL = url;
		m_strOriginalURL = url;
		m_bTFW = bTFW;

		if (m_taskMgr == null)
			m_taskMgr = Engine.getTaskMgrInstance();
		if (m_NetMgr == null)
			m_NetMgr = Engine.getNetworkMgrInstance();

		// Only logs; a null manager would still fail at the AsyncCreateTCPSocket call below.
		if (m_taskMgr == null || m_NetMgr == null) {
			if (Base.openlog)
				QHLogger.warning("TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
						+ " Http Init error");
		}

		// A malformed URL is logged and Init returns false without creating a socket.
		try {
			URL url_a = new URL(url);
			m_strHostName = url_a.getHost();
			m_strURLPath = url_a.getPath();
			m_strURLPath = Base.Utf8URLencode(m_strURLPath);
			m_uServerPort = url_a.getPort();

			String query = url_a.getQuery();
			if (query != null) {
				m_strURLPath = m_strURLPath + "?" + query;
			}
		} catch (MalformedURLException e) {
			if (Base.openlog) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				String printString = "CHttpSocket Init error:"
						+ errors.toString();
				QHLogger.severe(printString);
			}
			return false;
		}

		// URL.getPort returns -1 when the URL names no port, so the HTTP default 80 is used.
		if (m_uServerPort == -1)
			m_uServerPort = 80;

		m_httpHeader.SetRequestHost(m_strHostName);

		SetHttpState(eHttpSocketState.eHttpInit);
		if (!m_NetMgr.AsyncCreateTCPSocket(this)) {
			Disconnect(20102, 0);
			return false;
		}

		m_buffeCur = 0;
		return true;
	}

	/**
	 * Always returns true. Bytes held back by WiFi batching in OnReceive are reported before the
	 * socket closes so no received body data is lost. The socket leaves the pending list unless
	 * its connect already completed, and the reason code is both stored for GetShutdownReason and
	 * passed to NotifyHttpError.
	 */
	public boolean Disconnect(int reason, int api_Error) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " Disconnect reason:" + reason + " api_error:" + api_Error;
			QHLogger.info(text);
		}

		if (m_buffeCur > 0 && GetHttpState() == eHttpSocketState.eHttpRecvBody) {
			byte[] pdata = new byte[m_buffeCur];
			// The check keeps arraycopy inside the fixed 96 KB buffer.
			if (m_buffeCur <= m_httpBuffer.length) {
				System.arraycopy(m_httpBuffer, 0, pdata, 0, m_buffeCur);
				ProcessHttpBody(pdata, m_buffeCur);
			}
		}

		Close();

		if (m_eConnectionState != eConnState.eConnComplete) {
			m_NetMgr.RemoveFromPendingList(this);
		}
		SetConnState(eConnState.eConnClosed);


		// Setting eHttpInvalid lets OnClose see that Disconnect already ran and not call it a
		// second time.
		SetHttpState(eHttpSocketState.eHttpInvalid);
		m_bConnected = false;
		m_bSockReady = false;
		m_nShutdownReason = reason;
		m_nShutdownAPIReason = api_Error;
		m_taskMgr.NotifyHttpError(m_nTaskID, m_nCID, reason);
		return true;
	}

	public boolean IsPending() {
		return m_eConnectionState == eConnState.eConnPending;
	}

	public boolean IsTFW() {
		return m_bTFW;
	}

	public boolean IsHalfOpen() {
		return m_eConnectionState == eConnState.eConnHalf;
	}

	/**
	 * 设置浏览器默认用户代理字符串
	 * 
	 * @param strUserAgent
	 * @return 成功设置返回true，设置失败返回false
	 */
	public boolean SetUserAgent(String strUserAgent) {
		m_strUserAgent = strUserAgent;
		return true;
	}

	public boolean SetReferer(String strRefer) {
		m_strRefer = strRefer;
		return true;
	}

	/**
	 * strCookies must be non-null. The text is split on ';' and each pair on its first '='. Pairs
	 * over 2048 chars, pairs with an empty name or value, and the attributes expires, path and
	 * domain (matched after lowercasing) are skipped; others are stored under their original-case
	 * name, so a repeated name overwrites the earlier value. Example: "a=1; Path=/; b=" stores
	 * only a=1, since "Path" lowercases to "path" and "b=" has an empty value.
	 */
	public boolean UpdateCookies(String strCookies) {

		if (strCookies.length() > 1) {
			String[] keyValuePairs = strCookies.trim().split(";");
			for (int i = 0; i < keyValuePairs.length; i++) {
				String cookie_key = new String();
				String cookie_value = new String();
				if (keyValuePairs[i] != null && keyValuePairs[i].length() <= 2048) {
				    String[] pKey = keyValuePairs[i].trim().split("=", 2);
					if (pKey.length == 2 && pKey[1] != null) {
						if (pKey[0] == null) {
							continue;
						}
						cookie_value = pKey[1];
						cookie_key = pKey[0].toLowerCase();
						if (cookie_key.length() == 0 || cookie_value.length() == 0
								|| Base.equals(cookie_key, "expires")
								|| Base.equals(cookie_key, "path")
								|| Base.equals(cookie_key, "domain")) {
							continue;
						}

						m_mapCookies.put(pKey[0], cookie_value);
					}
				}
			}
		}
		return true;
	}

	/**
	 * 设置连接的最大数据包容量
	 * 
	 * @param nMaxBodyLength
	 * @return 如果成功设置HTTP连接的最大数据包容量返回true ，否则返回false
	 */
	public boolean SetMaxBodyLength(long nMaxBodyLength) {
		m_nMaxBodyLength = nMaxBodyLength;
		return true;
	}

	public long GetMaxBodyLength() {

		return m_nMaxBodyLength;
	}

	public boolean SetEnableRedirect(boolean bEnable) {

		m_bEnableAutoRedirect = bEnable;
		return true;
	}


	/**
	 * The argument is an IP address in dotted form, not a URL; in TFW mode it is also kept as the
	 * connect target for later redirects, and the port becomes 80. A proxy replaces the port with
	 * the proxy port, but the address itself stays as given.
	 */
	public void AsyncConnect(String url) {

		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " AsyncConnect:" + url;
			QHLogger.info(text);
		}

		if (m_bTFW) {
			m_strTFWIp = url;
			m_uServerPort = 80;
		}

		m_strHostIp = url;

		if (m_bProxy) {
			m_uServerPort = m_nProxyPort;
		}
		// Once the global flag is set, the address is built by InetSocketAddress from the string
		// instead of being parsed by hand.
		if (Base.InetSocketAddressBlock) {
			m_inetSocketAddress = new InetSocketAddress(url, m_uServerPort);
		} else {
			String host_Ip = url;
			long starttime = 0;
			if (Base.Android_OSVersion <= 10)
				starttime = System.currentTimeMillis();
			String[] ipArray = host_Ip.split("\\.");

			// A value that is not four dot-separated parts logs and returns without asking the
			// network manager to connect.
			if (ipArray.length != 4) {
				if (Base.openlog) {
					String text = "AsyncConnect host ip error";
					QHLogger.severe(text);
				}
				return;
			}
			byte[] addr = new byte[4];

			for (int i = 0; i < 4; i++) {
				Integer intVal = Integer.parseInt(ipArray[i]);
				// Masking keeps each octet's low 8 bits; a value such as 200 becomes the signed
				// byte -56, which getByAddress reads back as 200.
				addr[i] = (byte) (intVal.intValue() & 0xff);
			}
			try {
				m_inetSocketAddress = new InetSocketAddress(
						InetAddress.getByAddress(addr), m_uServerPort);
			} catch (UnknownHostException ex) {
				if (Base.openlog) {
					StringWriter errors = new StringWriter();
					ex.printStackTrace(new PrintWriter(errors));
					String printString = "AsyncConnect getByAddress  exception!"
							+ errors.toString();
					QHLogger.severe(printString);
				}
			}
			if (Base.Android_OSVersion <= 10) {
				long dis_time = System.currentTimeMillis() - starttime;
				// a slow address build marks InetSocketAddress as blocking for later calls
				if (dis_time > 3000) {
					if (Base.openlog) {
						String text = "AsyncConnect Base.InetSocketAddressBlock set to true";
						QHLogger.severe(text);
					}
					Base.InetSocketAddressBlock = true;
				}
			}
		}
		m_NetMgr.AsyncConnect(this);

	}

	/**
	 * Marks the close as active before the synchronous close so OnClose does not treat it as a
	 * peer close; the result is whatever SyncCloseSocket returns, and the elapsed ticks are only
	 * logged.
	 */
	public boolean SyncStopHttp() {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " SyncStopHttp begin";
			QHLogger.info(text);
		}

		CTickCounter tickCount = new CTickCounter();
		m_active_close = true;
		boolean bOk = m_NetMgr.SyncCloseSocket(this);

		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " SyncStopHttp end tick:" + tickCount.GetTick();
			QHLogger.info(text);
		}
		return bOk;
	}

	public boolean Release() {
		m_tickState.Reset();
		return true;
	}

	/**
	 * Stores the range, then builds the request and hands its bytes to the network manager, which
	 * is expected to call OnAsyncSend. A build failure disconnects with 20401 and a send failure
	 * with 20102; both return false.
	 */
	public boolean AsyncStartDownload(long nRangeFrom, long nRangeTo,
			boolean bAutoDownload) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " AsyncStartDownload From:" + nRangeFrom + " To:"
					+ nRangeTo;
			QHLogger.info(text);
		}
		m_uContentRangeFrom = nRangeFrom;
		m_uContentRangeTo = nRangeTo;

		if (!BuildHttpHeader()) {
			if (Base.openlog) {
				String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
						+ " AsyncSendMsg BuildHttpHeader failed!";
				QHLogger.warning(text);
			}
			Disconnect(20401, 0);
			return false;
		}
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " AsyncSendMsg AsyncSendMsg:";
			QHLogger.info(text);
		}
		if (!m_NetMgr.AsyncSendMsg(this, m_strHttpHeader.getBytes())) {
			if (Base.openlog) {
				String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
						+ " AsyncSendMsg AsyncSendMsg failed!";
				QHLogger.warning(text);
			}
			Disconnect(20102, 0);
			return false;
		}
		return true;
	}

	/**
	 * Builds the full request text into m_strHttpHeader, ending with the blank line. Through a
	 * proxy the request line carries the full URL instead of the path. A Range header is added
	 * only when the start is above 0 and the end is neither 0 nor -1, so a download from offset 0
	 * sends none; e.g. from 1000 to 2000 gives "Range: bytes=1000-1999". Cookies are joined as
	 * "k=v; k2=v2" in HashMap iteration order.
	 */
	private boolean BuildHttpHeader() {
		if (m_bTFW)
			return BuildTFWHttpHeader();
		m_strHttpHeader = "";

		if (m_strURLPath.length() == 0)
			m_strURLPath = "/";
		if (m_bProxy == false)
			m_strHttpHeader += String.format("%s %s HTTP/1.1\r\n", m_strHttpVerb,
					m_strURLPath);
		else
			m_strHttpHeader += String.format("%s %s HTTP/1.1\r\n", m_strHttpVerb,
					m_strURL);

		m_strHttpHeader += String.format("Accept: */*\r\n");

		if (m_strUserAgent.length() > 0)
			m_strHttpHeader += String.format("User-Agent: %s\r\n", m_strUserAgent);
		else
			m_strHttpHeader += String
					.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");

		m_strHttpHeader += String.format("Host: %s\r\n", m_strHostName);
		if (m_uContentRangeTo != -1 && m_uContentRangeTo != 0
				&& m_uContentRangeFrom > 0) {
			if (m_bHttpRange) {
				m_strHttpHeader += String.format("Range: bytes=%d-%d\r\n",
						m_uContentRangeFrom, m_uContentRangeTo - 1);
			} else {
				m_strHttpHeader += String.format("Range: bytes=%d-\r\n",
						m_uContentRangeFrom);
			}
		}

		m_strHttpHeader += String.format("Connection: Close\r\n");

		if (m_strRefer.length() > 0) {
			m_strHttpHeader += String.format("Referer: %s\r\n", m_strRefer);
		}

		if (m_mapCookies.size() > 0) {
			String cs = new String();
			for (HashMap.Entry<String, String> entry : m_mapCookies.entrySet()) {
				if (cs.length() > 0)
					cs = cs + "; ";
				cs = cs + entry.getKey() + "=";
				cs = cs + entry.getValue();
			}
			m_strHttpHeader += String.format("Cookie: %s\r\n", cs);
		}
		m_strHttpHeader += String.format("Cache-Control: no-cache\r\n");
		m_strHttpHeader += String.format("\r\n");

		return true;
	}

	/**
	 * Builds the request used in TFW mode. The request path is the tick count followed by the
	 * shared counter, the Host header is a random name, and the real URL and range travel
	 * Base64-encoded inside one Cookie header. Unlike BuildHttpHeader, the range text is sent even
	 * when the start is 0.
	 */
	private boolean BuildTFWHttpHeader() {
		m_strHttpHeader = "";
		m_strHttpHeader += String.format("%s /%d%d.html HTTP/1.1\r\n",
				m_strHttpVerb, Base.GetTickCount(), m_nCountHttpNum++);

		m_strHttpHeader += String.format("Accept: */*\r\n");

		if (m_strUserAgent.length() > 0)
			m_strHttpHeader += String.format("User-Agent: %s\r\n", m_strUserAgent);
		else
			m_strHttpHeader += String
					.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");

		// random host name
		String hostname = new String();
		Random rand = new Random(System.currentTimeMillis());
		// nextInt() % 5 lies in -4..4, so the name has 3 to 11 letters.
		int rand_len = rand.nextInt() % 5 + 7;
		for (int i = 0; i < rand_len; i++) {
			// nextInt() % 13 lies in -12..12, so adding 13 and 'a' gives letters 'b' through 'z'.
			hostname = hostname + (char) (rand.nextInt() % 13 + 13 + 'a');
		}

		hostname = hostname + ".com";
		m_strHttpHeader += String.format("Host: %s\r\n", hostname);

		String cs = "Cookie: ";
		cs += "MQHPUQWE=";
		cs += Base64.encode(m_strURL.getBytes());
		cs += ";";

		String rg = new String();
		if (m_uContentRangeTo != -1 && m_uContentRangeTo != 0) {
			rg = String.format("Range: bytes=%d-%d", m_uContentRangeFrom,
					m_uContentRangeTo - 1);
		} else {
			rg = String.format("Range: bytes=%d-", m_uContentRangeFrom);
		}
		cs += "NRHPRASD=";
		cs += Base64.encode(rg.getBytes());
		cs += ";";

		m_strHttpHeader += String.format("%s\r\n", cs);

		// Keep-alive is asked for only when m_bProxyKeepAlive is set; otherwise the connection is
		// closed after the response.
		if (m_bProxyKeepAlive) {
			m_strHttpHeader += String.format("Proxy-Connection: keep-alive\r\n");
		} else {
			m_strHttpHeader += String.format("Connection: Close\r\n");
		}

		if (m_strRefer.length() > 0)
			m_strHttpHeader += String.format("Referer: %s\r\n", m_strRefer);

		m_strHttpHeader += String.format("Cache-Control: no-cache\r\n");
		m_strHttpHeader += String.format("\r\n");

		return true;
	}

	/**
	 * In TFW mode the body is XORed in place with the 16-byte key parsed from the 32-char hex key
	 * string of the response header; returns dwSize, -1 when that key string has the wrong length,
	 * and 0 outside TFW mode without touching the data.
	 */
	private int DecodeData(byte[] pData, int dwSize) {
		if (!m_bTFW)
			return 0;

		String skey = m_httpHeader.GetKeyString();
		if (skey.length() != 32) {
			String string = "DecodeData error:" + skey;
			QHLogger.severe(string);
			return -1;
		}
		byte[] key = Base.hexStringToBytes(skey);

		// XOR with the 16-byte key, continuing at the overall stream offset
		for (int i = 0; i < dwSize; i++) {
			// The key index follows the total bytes decoded so far, so data split across reads
			// decodes the same as one block; with m_i64RecvLen at 20, the first byte of this chunk
			// uses key[4].
			byte t = key[(int) ((m_i64RecvLen + i) % 16)];
			pData[i] = (byte) (pData[i] ^ t);
		}
		m_i64RecvLen += dwSize;
		return dwSize;
	}

	/**
	 * Returns 0 until the header is complete and has a Content-Length, so 0 does not mean an empty
	 * body.
	 */
	public long GetContentLength() {

		if (m_httpHeader.IsCompleteHeader()) {
			if (m_httpHeader.HaveContentLength()) {
				return m_httpHeader.GetContentLength();
			}
		}
		return 0;
	}

	public int GetHttpCode() {

		if (m_httpHeader.IsCompleteHeader()) {
			return m_httpHeader.GetStatusCode();
		}
		return 0;
	}

	public int GetRedirectDepth() {

		return m_nRedirectDepth;
	}

	@Override
	public void OnClose(int nErrorCode) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " OnClose";
			QHLogger.info(text);
		}

		if (m_buffeCur > 0 && GetHttpState() == eHttpSocketState.eHttpRecvBody) {
			byte[] pdata = new byte[m_buffeCur];
			if (m_buffeCur <= m_httpBuffer.length) {
				System.arraycopy(m_httpBuffer, 0, pdata, 0, m_buffeCur);
				ProcessHttpBody(pdata, m_buffeCur);
			}
		}

		if (m_eConnectionState != eConnState.eConnComplete) {
			m_NetMgr.RemoveFromPendingList(this);
		}

		if (m_bStop)
			return;
		// On a normal peer close, reads run in chunks the size of m_r_buff until Receive returns 0
		// or less. Each chunk is reported at its absolute offset.
		if (!m_active_close && nErrorCode == 0) {
			int size = m_r_buff.capacity();
			byte[] pData = new byte[size];

			int ret = size;
			while (ret > 0) {
				// Resetting the count each pass makes Receive write at the start of pData, so
				// every chunk is a fresh block of up to 64 KB.
				m_buffeCur = 0;
				ret = Receive(pData);
				if (ret > 0) {
					long dient_from = m_uContentRangeFrom + m_uBodyDownload;
					m_uBodyDownload += ret;
					if (m_bTFW && DecodeData(pData, ret) == -1)
						break;
					m_taskMgr.NotifyHttpData(m_nTaskID, m_nCID, dient_from, ret,
							pData);
				}
			}
			// A block is reported when the bytes received stop short of the range end or of a
			// known file length, or when no body byte arrived at all. Example: range 0 to 1000
			// with 600 bytes received gives 600 < 1000, so NotifyHttpBlock is called.
			if ((m_uContentRangeTo > 0 && (m_uContentRangeFrom + m_uBodyDownload) < m_uContentRangeTo)
					|| ((m_uFileLength > 0)
							&& ((m_uContentRangeFrom + m_uBodyDownload) < m_uFileLength) || m_uBodyDownload == 0)) {

				m_taskMgr.NotifyHttpBlock(m_nTaskID, m_nCID, 0);
			}
		}
		if (m_bConnected == false) {
			m_tickConnect.Stop();
			m_tickPending.Stop();
			m_tickRequestTotal.Stop();
		}
		// The state is read before it is reset; it is still valid only if Disconnect has not yet
		// run for this socket, so the error is reported once.
		eHttpSocketState state = GetHttpState();
		SetConnState(eConnState.eConnClosed);
		SetHttpState(eHttpSocketState.eHttpInvalid);
		m_bConnected = false;
		m_bSockReady = false;

		if (state != eHttpSocketState.eHttpInvalid) {
			Disconnect(20305, nErrorCode);
		}
		m_bStop = true;
	}

	@Override
	public void OnConnect(int nErrorCode) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " OnConnect";
			QHLogger.info(text);
		}
		if (m_bStop)
			return;

		m_tickConnect.Stop();
		SetConnState(eConnState.eConnComplete);
		m_NetMgr.RemoveFromPendingList(this);
		m_NetMgr.StartPendingConnection();

		if (nErrorCode != 0) {
			Disconnect(20303, nErrorCode);
			return;
		}
		m_bConnected = true;

		SetHttpState(eHttpSocketState.eHttpConnected);

		if (m_nRedirectDepth == 0) {
			m_taskMgr.NotifyHttpConnect(m_nTaskID, m_nCID);
		}
	}

	@Override
	public int OnReceive(int nErrorCode) {
		if (m_bStop)
			return 0;
		int nResult = -1;
		try {
			int length = Receive(m_httpBuffer);

			// On WiFi, small body reads are held back while under 32 KB are pending, the body is
			// not yet complete and fewer than 500 ms have passed since the timer last restarted;
			// Ontimer or a later read then reports them in one larger block.
			if (Base.natModel == Base.NAT_MODEL_WIFI
					&& GetHttpState() == eHttpSocketState.eHttpRecvBody
					&& m_buffeCur < 32 * 1024 && length > 0) {
				if (((m_uBodyDownload + m_buffeCur) != m_uContentLength)
						&& length > 0 && m_tickState.GetTick() < 500) {
					return length;
				}
			}

			if (length <= 0) {
				Disconnect(20301, length);
				return -1;
			}

			int httpHeaderLen = 0;

			int nRet = -1;
			length = m_buffeCur;

			if (GetHttpState() == eHttpSocketState.eHttpRecvHeader) {

				byte[] headerEnd = "\r\n\r\n".getBytes();
				int pos = -1;
				// Scans the pending bytes for the blank line CRLF CRLF that ends the header; pos
				// is the index of its first CR.
				for (int i = 0; i <= length - headerEnd.length; i++) {
					if ((m_httpBuffer[i] == headerEnd[0])
							&& (m_httpBuffer[i + 1] == headerEnd[1])
							&& (m_httpBuffer[i + 2] == headerEnd[2])
							&& (m_httpBuffer[i + 3] == headerEnd[3])) {
						pos = i;
						break;
					}
				}

				if (pos > -1) {
					// Includes the four terminator bytes; e.g. with the terminator at index 296,
					// the header is 300 bytes and any bytes from 300 on are body.
					httpHeaderLen = pos + 4;
					char[] tempArray;
					Charset set = Charset.forName("UTF-8");
					ByteBuffer buff = ByteBuffer.allocate(httpHeaderLen);
					buff.put(m_httpBuffer, 0, httpHeaderLen);
					buff.flip();
					CharBuffer charbuff = set.decode(buff);
					tempArray = charbuff.array();

					nRet = ProcessHttpHeader(tempArray, tempArray.length);
				} else {
					// Without a terminator, more than 10 KB pending returns -1 and leaves the
					// bytes in the buffer; otherwise the whole buffer counts as header, so no body
					// bytes are handed on yet.
					if (length > 10 * 1024) {
						return -1;
					}
					httpHeaderLen = length;
				}
				// Once the header is accepted the pending count is cleared; body bytes after the
				// header are still copied below from offset httpHeaderLen.
				if (GetHttpState() == eHttpSocketState.eHttpRecvBody) {
					m_buffeCur = 0;
				}
				if (Base.openlog) {
					String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
							+ " ProcessHttpHeader:" + GetHttpState();
					QHLogger.info(text);
				}
			}

			// In the body state httpHeaderLen is 0, so every pending byte counts as body; after
			// the header, the example above gives 1500 - 300 = 1200 body bytes.
			nRet = length - httpHeaderLen;

			if (nRet < 0) {
				if (Base.openlog) {
					String text = "TaskID:[" + m_nTaskID + "]"
							+ " ProcessHttpHeader error headLen:" + httpHeaderLen
							+ "nRet:" + nRet + "length:" + m_httpBuffer.length;
					QHLogger.severe(text);
				}
			}

			if (GetHttpState() == eHttpSocketState.eHttpRecvBody && nRet > 0) {
				byte[] pdata = new byte[nRet];
				if ((httpHeaderLen + nRet) > m_httpBuffer.length
						|| httpHeaderLen < 0) {
					if (Base.openlog) {
						String text = "TaskID:[" + m_nTaskID + "]"
								+ " OnReceive headLen:" + httpHeaderLen + "nRet:"
								+ nRet + "length:" + m_httpBuffer.length;
						QHLogger.severe(text);
					}
				} else {
					System.arraycopy(m_httpBuffer, httpHeaderLen, pdata, 0, nRet);
					if (ProcessHttpBody(pdata, nRet) == -1)
						return -1;
				}

			}

			nResult = nRet;
		} catch (OutOfMemoryError ex) {
			Base.cacheSizeLimit = 3 * 1024 * 1024;
			Base.NetworkLimitSpeed = 512 * 1024;
			if (Base.openlog) {
				String text = "OnReceive OutOfMemoryError";
				QHLogger.severe(text);
			}
		}

		// Restarting the timer here is what the 500 ms batching window and the receive timeouts
		// measure from.
		m_tickState.Start();
		return nResult;
	}

	/**
	 * Chars accumulate in m_vecRecvBuffer until the parser reports a complete header, with a limit
	 * of 64K chars. A response that does not start with "HTTP/" or fails to parse disconnects with
	 * 20501. Statuses other than 200, 206, 301, 302, 303, 304 and 307 disconnect with 20502 and
	 * the status as the API code, except 407, which is passed to the task manager while the
	 * connection stays open. Returns the header length less the chars buffered before this call,
	 * e.g. 300 - (350 - 250) = 200.
	 */
	private int ProcessHttpHeader(char[] pHttpBuffer, int length) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " ProcessHttpHeader";
			QHLogger.info(text);
		}
		m_vecRecvBuffer.append(pHttpBuffer, 0, length);

		if (m_vecRecvBuffer.length() > 5) {
			if (!m_vecRecvBuffer.substring(0, 5).equalsIgnoreCase("HTTP/")) {
				Disconnect(20501, 0);
				return length;
			}
		}

		if (m_httpHeader.ParseHttpHeader(
				m_vecRecvBuffer.toString().toCharArray(),
				m_vecRecvBuffer.length()) == false) {
			Disconnect(20501, 0);
			return length;
		}

		if (m_httpHeader.IsCompleteHeader() == false) {
			if (m_vecRecvBuffer.length() > 64 * 1024) {
				Disconnect(20501, 0);
				return length;
			}
			return 0;
		}
		// GetContentLength is read whether or not the header has one; GetContentLength() on this
		// class is the guarded version.
		m_uContentLength = m_httpHeader.GetContentLength();

		if (m_httpHeader.GetStatusCode() == 206) {
			if (m_httpHeader.HaveContentLength() == true) {
				m_uContentRangeFrom = m_httpHeader.GetRangeFrom();
				m_uContentRangeTo = m_httpHeader.GetRangeTo();
			}
		}

		m_strNewLocation = m_httpHeader.GetLocationString();
		m_strContentType = m_httpHeader.GetContentTypeString();

		m_tickRequestTotal.Stop();
		m_tickRequest.Stop();


		if (!(m_httpHeader.GetStatusCode() == 200
				|| m_httpHeader.GetStatusCode() == 206
				|| m_httpHeader.GetStatusCode() == 301
				|| m_httpHeader.GetStatusCode() == 302
				|| m_httpHeader.GetStatusCode() == 303
				|| m_httpHeader.GetStatusCode() == 304 || m_httpHeader
				.GetStatusCode() == 307)) {
			if (m_httpHeader.GetStatusCode() == 407) {
				m_taskMgr
						.NotifyHttpHeader(m_nTaskID, m_nCID,
								m_httpHeader.GetStatusCode());
				return length;
			}
			Disconnect(20502, m_httpHeader.GetStatusCode());

			return length;
		}

		// Accepted statuses enter the body state before redirect handling, which OnRedirect then
		// replaces with eHttpConnecting.
		SetHttpState(eHttpSocketState.eHttpRecvBody);
		m_taskMgr.NotifyHttpHeader(m_nTaskID, m_nCID,
				m_httpHeader.GetStatusCode());

		if (m_httpHeader.GetStatusCode() == 301
				|| m_httpHeader.GetStatusCode() == 302
				|| m_httpHeader.GetStatusCode() == 303
				|| m_httpHeader.GetStatusCode() == 307) {

			// Only 301, 302, 303 and 307 are followed. Ten consecutive redirects end the connection,
			// and a 200 or 206 resets the count.
			m_nRedirectDepth++;

			if (m_nRedirectDepth >= 10) {
				Disconnect(20503, 0);
				return length;
			}

			if (m_httpHeader.GetLocationString().length() <= 0) {
				Disconnect(20505, 0);
				return length;
			}

			String[] cookie = new String[1];
			// Only the first Set-Cookie value is merged into the cookie map used for the next
			// request.
			if (m_httpHeader.GetFieldValues("Set-Cookie", cookie)) {
				UpdateCookies(cookie[0]);
			}
			// With redirects turned off, the redirect status is passed to the task manager a
			// second time and the connection ends with 20502, so the caller can read the new
			// location through GetNewLocation.
			if (m_bEnableAutoRedirect == false) {
				m_taskMgr
						.NotifyHttpHeader(m_nTaskID, m_nCID,
								m_httpHeader.GetStatusCode());
				Disconnect(20502, m_httpHeader.GetStatusCode());

				return length;
			}
			OnRedirect();
		} else if (m_httpHeader.GetStatusCode() == 200
				|| m_httpHeader.GetStatusCode() == 206) {
			m_nRedirectDepth = 0;
		}

		String transcode = m_httpHeader.GetTransferCodingString();
		String Content_Encoding = m_httpHeader.GetContentEncoding();

		// ProcessHttpBody reports raw bytes at file offsets, so a chunked or gzip body is refused
		// with 20506 unless a redirect is in progress.
		if ((transcode.startsWith("chunked") || Content_Encoding
				.startsWith("gzip")) && m_nRedirectDepth == 0) {
			Disconnect(20506, 0);
			return length;
		}

		return m_httpHeader.GetHeaderLength()
				- (m_vecRecvBuffer.length() - length);
	}

	/**
	 * Closes the current socket, resolves the new URL, creates a new socket and either connects at
	 * once or starts a DNS lookup. The new request is queued in m_vecSendBuffer and sent by OnSend
	 * once the socket reports it can send. Returns false only when socket creation fails, after
	 * Disconnect with 20102.
	 */
	private boolean OnRedirect() {
		String location = m_httpHeader.GetLocationString();

		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
					+ " OnRedirect:" + location;
			QHLogger.info(text);
		}
		m_strHttpHeader = "";
		m_vecSendBuffer.delete(0, m_vecSendBuffer.length());
		m_vecRecvBuffer.delete(0, m_vecRecvBuffer.length());
		m_httpHeader.ResetValue();
		m_NetMgr.CloseSocke(this);

		m_buffeCur = 0;

		try {
			// A relative Location is resolved against the current URL. A malformed one is only
			// logged, and the old host, path and port are kept.
			URL url_a = new URL(new URL(m_strURL), location);
			location = url_a.toString();

			// On a malformed Location the catch keeps the old host, path and port, but m_strURL
			// below still takes the raw Location text.
			m_strURL = location;
			m_strHostName = url_a.getHost();
			m_strURLPath = url_a.getPath();
			m_strHostIp = m_strHostName;

			m_strURLPath = Base.Utf8URLencode(m_strURLPath);
			m_uServerPort = url_a.getPort();

			String query = url_a.getQuery();
			if (query != null) {
				m_strURLPath = m_strURLPath + "?" + query;
			}
		} catch (MalformedURLException e) {
			if (Base.openlog) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				String printString = "CHttpSocket OnRedirect error:"
						+ errors.toString();
				QHLogger.severe(printString);
			}
		}

		if (m_uServerPort == -1)
			m_uServerPort = 80;

		m_httpHeader.SetRequestHost(m_strHostName);

		m_strURL = location;

		if (!m_NetMgr.CreateTCPSocket(this)) {
			Disconnect(20102, 0);
			return false;
		}

		// The request is built before the connect target is swapped for the TFW address or proxy,
		// so the Host header and URL keep the real server name.
		BuildHttpHeader();
		m_vecSendBuffer.append(m_strHttpHeader.toCharArray());
		if (m_bTFW) {
			m_strHostName = m_strTFWIp;
			m_uServerPort = 80;
		}
		if (m_bProxy) {
			m_strHostName = m_strProxyHost;
			m_uServerPort = m_nProxyPort;
		}
		// A dotted-quad target connects directly. Anything else goes through a DNS_TYPE_NET lookup,
		// and OnDns then connects.
		if (m_strHostName.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			m_strHostIp = m_strHostName;
			String[] ipArray = m_strHostName.split("\\.");
			byte[] addr = new byte[4];

			for (int i = 0; i < 4; i++) {
				Integer intVal = Integer.parseInt(ipArray[i]);
				addr[i] = (byte) (intVal.intValue() & 0xff);
			}
			try {
				m_inetSocketAddress = new InetSocketAddress(
						InetAddress.getByAddress(addr), m_uServerPort);
			} catch (UnknownHostException ex) {
				if (Base.openlog) {
					StringWriter errors = new StringWriter();
					ex.printStackTrace(new PrintWriter(errors));
					String printString = "OnRedirect getByAddress  exception!"
							+ errors.toString();
					QHLogger.severe(printString);
				}
			}
			if (Base.openlog) {
				String text = "TaskID:[" + m_nTaskID + "]" + " cid:" + m_nCID
						+ " OnRedirect Connect";
				QHLogger.info(text);
			}
			m_NetMgr.Connect(this);
		} else {
			CDnsMgr dnsmgr = new CDnsMgr();
			dnsmgr.ResolvHost(Base.DNS_TYPE_NET, m_nTaskID, m_strHostName, this);

		}
		SetHttpState(eHttpSocketState.eHttpConnecting);
		return true;
	}

	public boolean IsHttpHeader(String fieldName, String value) {
		return m_httpHeader.IsFieldValueExist(fieldName, value);
	}

	/**
	 * Reports dwSize bytes at offset m_uContentRangeFrom + m_uBodyDownload, then clears the
	 * pending count. The downloaded count moves ahead even when TFW decoding fails and -1 is
	 * returned.
	 */
	private int ProcessHttpBody(byte[] pData, int dwSize) {
		long dient_from = m_uContentRangeFrom + m_uBodyDownload;
		m_uBodyDownload += dwSize;
		if (m_bTFW) {
			if (DecodeData(pData, dwSize) == -1)
				return -1;
		}
		m_taskMgr.NotifyHttpData(m_nTaskID, m_nCID, dient_from, dwSize, pData);
		m_buffeCur = 0;
		return dwSize;
	}

	/**
	 * The header's range end is taken as inclusive; e.g. a range 1000 to 1999 spans 999, so 1000
	 * body bytes complete it. Without a Content-Range, a Content-Length reached is enough; with
	 * neither, the body is never complete.
	 */
	public boolean IsBodyCompleted() {
		if (!m_httpHeader.IsCompleteHeader()) {
			return false;
		}

		long nRangeSpan = m_httpHeader.GetRangeTo() - m_httpHeader.GetRangeFrom();
		if (m_httpHeader.HaveContentRange()) {
			if (m_uBodyDownload >= nRangeSpan + 1) {
				return true;
			}

		}

		if (m_httpHeader.HaveContentLength()
				&& m_uBodyDownload >= m_httpHeader.GetContentLength()) {
			return true;
		}
		return false;
	}

	@Override
	public int OnAsyncSend(byte[] pData) {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" OnAsyncSend";
			QHLogger.info(text);
		}
		if (m_bStop)
			return 0;

		m_tickRequest.Start();
		m_vecSendBuffer.delete(0, m_vecSendBuffer.length());
		SetHttpState(eHttpSocketState.eHttpSendRequest);
		int nSendLength = Send(pData);
		if (nSendLength < 0) {
			Disconnect(20302, nSendLength);
		} else if (nSendLength == pData.length) {
			SetHttpState(eHttpSocketState.eHttpRecvHeader);
		} else {
			if (nSendLength < pData.length) {
				Charset set = Charset.forName("UTF-8");
				ByteBuffer buff = ByteBuffer.allocate(pData.length
						- nSendLength);
				buff.put(pData, nSendLength, pData.length - nSendLength);
				buff.flip();
				CharBuffer charbuff = set.decode(buff);
				m_vecSendBuffer.append(charbuff.array());
			}
		}
		return 0;
	}

	public void OnAsyncSendTo(char[] pData) {
	}

	@Override
	public int OnSend(int nErrorCode) {
		if (m_bStop)
			return 0;

		m_bSockReady = true;
		if (m_bConnected == false)
			return 0;
		if (m_vecSendBuffer.length() == 0)
			return 0;

		SetHttpState(eHttpSocketState.eHttpSendRequest);
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" Send request";
			QHLogger.info(text);
		}
		int nSendLength = Send(m_vecSendBuffer.toString().getBytes());
		if (nSendLength < 0) {
			Disconnect(20302, nSendLength);
		} else if (nSendLength >= m_vecSendBuffer.toString().length()) {
			SetHttpState(eHttpSocketState.eHttpRecvHeader);
			m_vecSendBuffer.delete(0, m_vecSendBuffer.length());
		} else {
			m_vecSendBuffer = m_vecSendBuffer.delete(0, nSendLength);
			return -1;
		}
		return 0;
	}

	public eHttpSocketState GetHttpState() {
		return m_state;
	}

	/**
	 * Every state change restarts m_tickState, so each timeout in Ontimer counts from entry into
	 * the current state.
	 */
	public boolean SetHttpState(eHttpSocketState nsocketstate) {
		m_state = nsocketstate;
		m_tickState.Start();
		return true;
	}

	/**
	 * Connects a socket left pending by OnAsyncConnect; on success it becomes half-open and its
	 * time moves from the pending timer to the connect timer. A failed connect disconnects with
	 * 20303.
	 */
	public boolean RetryConnect() {
		if (Base.openlog) {
			String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" RetryConnect";
			QHLogger.info(text);
		}
		SetHttpState(eHttpSocketState.eHttpConnecting);
		if (m_NetMgr.Connect(this) < 0) {
			return Disconnect(20303, 0);
		}

		SetConnState(eConnState.eConnHalf);
		m_tickPending.Stop();
		m_tickConnect.Start();
		return true;
	}

	public void SetConnState(eConnState state) {
		m_eConnectionState = state;
	}

	@Override
	public void OnAsyncConnect(InetSocketAddress address) {
		if (m_bStop)
			return;

		if (m_strHostIp.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			m_NetMgr.AddToPendingList(this);
			if (m_NetMgr.IsTooManyHalfSocket() == false) {
				if (Base.openlog) {
					String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" Connect";
					QHLogger.info(text);
				}
				m_tickConnect.Start();
				m_tickRequestTotal.Start();
				m_NetMgr.Connect(this);
				SetConnState(eConnState.eConnHalf);
				SetHttpState(eHttpSocketState.eHttpConnecting);
			} else {
				if (Base.openlog) {
					String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" eConnPending";
					QHLogger.info(text);
				}
				SetConnState(eConnState.eConnPending);
				m_tickPending.Start();
			}
		} else if (m_strHostIp.length() > 0) {
			m_NetMgr.AddToPendingList(this);
			Connect(m_strHostIp, m_uServerPort);
			SetConnState(eConnState.eConnHalf);
		}
	}

	@Override
	public int Ontimer(long now) {
		long nCostTick = m_tickState.GetTick();
		if (GetHttpState() == eHttpSocketState.eHttpConnecting) {
			if (m_nConnectTimeout > 0 && nCostTick > m_nConnectTimeout) {
				if (Base.openlog) {
					String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" Disconnect Ontimer";
					QHLogger.info(text);
				}
				Disconnect(20201, 0);
			}
		} else {
			if (GetHttpState() != eHttpSocketState.eHttpConnected) {
				if (GetHttpState() == eHttpSocketState.eHttpSendRequest) {
					if (m_nSendTimeout > 0 && nCostTick > m_nSendTimeout) {
						Disconnect(20203, 0);
					}
				} else {
					if (GetHttpState() == eHttpSocketState.eHttpRecvHeader) {
						if (m_nReceiveTimeout > 0
								&& nCostTick > m_nReceiveTimeout) {
							Disconnect(20204, 0);
						}
					}
				}
			}
		}

		if (GetHttpState() == eHttpSocketState.eHttpRecvBody) {
			if (m_buffeCur > 0) {
				byte[] pdata = new byte[m_buffeCur];
				if (m_buffeCur <= m_httpBuffer.length) {
					System.arraycopy(m_httpBuffer, 0, pdata, 0, m_buffeCur);
					if (ProcessHttpBody(pdata, m_buffeCur) == -1) {
						Disconnect(20508, 0);
						return 0;
					}
				}

			}

			if (m_nReceiveTimeout > 0 && nCostTick > m_nReceiveTimeout) {
				Disconnect(20205, 0);
			}
		}
		return 0;
	}

	/**
	 * Values are in milliseconds; 0 disables that timeout in Ontimer.
	 */
	public void SetTimeout(int nConnectTimeoutMs, int nSendTimeoutMs,
			int nReceiveTimeoutMs) {
		m_nConnectTimeout = nConnectTimeoutMs;
		m_nSendTimeout = nSendTimeoutMs;
		m_nReceiveTimeout = nReceiveTimeoutMs;
	}

	public boolean IsTimeout() {
		return false;
	}

	public boolean IsConnected() {
		return m_bConnected;
	}

	public long GetRequestFrom() {
		return m_uContentRangeFrom;
	}

	public long GetRequestTo() {
		return m_uContentRangeTo;
	}

	public long GetDownloaded() {
		return m_uBodyDownload;
	}

	public int GetHostPort() {
		return m_uServerPort;
	}

	public long GetConnectCost() {
		return m_tickConnect.GetTick();
	}

	public long GetRequestCost() {
		return m_tickRequestTotal.GetTick();
	}

	public String GetHostName() {
		return m_strHostName;
	}

	public String GetNewLocation() {
		return m_strNewLocation;
	}

	public String GetContentType() {
		return m_strContentType;
	}

	public String GetOriginalURL() {
		return m_strOriginalURL;
	}

	public boolean IsLimiting() {
		return m_bLimitState;
	}

	public int GetShutdownReason() {
		return m_nShutdownReason;
	}

	public int GetShutdownAPIReason() {
		return m_nShutdownAPIReason;
	}

	/**
	 * Writes until the buffer is empty, looping again when the channel accepts 0 bytes. Returns
	 * the full length written, or -1 on the first IOException, after which some bytes may already
	 * have been sent.
	 */
	public int Send(byte[] pData) {
		ByteBuffer bytebuffe = ByteBuffer.wrap(pData);
		int bytesSent = 0;
		while (bytebuffe.hasRemaining()) {
			SocketChannel socketChannel = (SocketChannel) m_socketChannel;
			try {
				int count = socketChannel.write(bytebuffe);
				if (count > 0) {
					bytesSent += count;
				}
			} catch (IOException ex) {
				if (Base.openlog) {
					StringWriter errors = new StringWriter();
					ex.printStackTrace(new PrintWriter(errors));
					String printString = "CHttpSocket Send error:"
							+ errors.toString();
					QHLogger.severe(printString);
				}
				return -1;
			}

		} // end of while
		return bytesSent;
	}

	/**
	 * Each read is capped to the space left in pData after m_buffeCur, and the pending count moves
	 * ahead by what was copied. Returns that count, 0 when nothing was read, the channel's -1 at
	 * end of stream, and -2 on any exception.
	 */
	public int Receive(byte[] pData) {
		int count = m_buffeCur;
		try {
			SocketChannel socketChannel = (SocketChannel) m_socketChannel;
			m_r_buff.clear();
			count = socketChannel.read(m_r_buff);
			if (count > 0) {
				m_r_buff.flip();
				if (count > pData.length - m_buffeCur)
					count = pData.length - m_buffeCur;
				m_r_buff.get(pData, m_buffeCur, count);
				m_buffeCur += count;
			}
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			if (Base.openlog) {
				String printString = "CHttpSocket Receive error:"
						+ errors.toString();
				QHLogger.warning(printString);
			}
			count = -2;
		}
		return count;
	}

	@Override
	public int OnDns(InetAddress[] inetAddress) {
		if (m_bStop)
			return 0;
		if (inetAddress.length > 0) {
			m_strHostIp = inetAddress[0].getHostAddress();
			m_inetSocketAddress = new InetSocketAddress(inetAddress[0],
					m_uServerPort);
			if (Base.openlog) {
				String text = "TaskID:[" + m_nTaskID + "]"+" cid:"+m_nCID+" OnDns Connect:"
						+ m_strHostIp;
				QHLogger.info(text);
			}
			m_NetMgr.Connect(this);
		}
		return 0;
	}

	/**
	 * A null host only turns proxy use off and leaves the earlier proxy fields in place. Of the
	 * stored values, only the host and port are read in this class: as the connect target and
	 * port, and the full URL in the request line.
	 */
	public void SetProxy(int nProxyType, int nProxyAuthType,
			String strProxyHostOrIP, int nPort, String strUsername,
			String strPassword) {
		if (strProxyHostOrIP == null) {
			m_bProxy = false;
		} else {
			m_bProxy = true;
			m_nProxyType = nProxyType;
			m_nProxyAuthType = nProxyAuthType;
			m_strProxyHost = strProxyHostOrIP;
			m_strProxyUser = strUsername;
			m_strProxyPassword = strPassword;
			m_nProxyPort = nPort;
		}
	}
}
