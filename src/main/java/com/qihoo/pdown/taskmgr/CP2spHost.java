/*
 * Tracks the download sources of one task and chooses which resolved address the next connection
 * should use. Each distinct host added through AddUrlList, AddUrl or RedirectUrl gets a UrlPcb and
 * a resolution request to CDnsMgr. Addresses for a host come in through AddIplist, which creates
 * IpPcb slots indexed by IP string in two maps. PickIp first tries addresses not yet scheduled,
 * then the best traffic-per-connection address, then a random one, all filtered by per-second and
 * per-url connection limits. BlockIp, BlockUrl and SetBlockPolicy move addresses into fault or
 * timed mask states, UpdateTraffic adds bytes, and OnTimeout retries DNS, lifts expired masks and
 * zeroes the per-second counts; failures leave a numeric code for GetErrcode.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CP2spHost {
	/**
	 * Passed to PickUrl and PickIp, which ignore it.
	 */
	public enum HOST_POLICY_TYPE {
		HOST_POLICY_360NET,
		HOST_POLICY_BUTT
	};

	/**
	 * Host lifecycle: NOTPARSED when added or re-requested, REPARSE when DNS gave no address but
	 * retries remain, AVAIL once addresses arrive, FAULT when retries run out or the url is
	 * blocked, REDIRECT once every address of the host has been redirected.
	 */
	public enum HOST_URLSTAT_TYPE {
		HOST_URLSTAT_TYPE_NOTPARSED,
		HOST_URLSTAT_TYPE_REPARSE,
		HOST_URLSTAT_TYPE_AVAIL,
		HOST_URLSTAT_TYPE_FAULT,
		HOST_URLSTAT_TYPE_REDIRECT,
		HOST_URLSTAT_TYPE_BUTT
	};

	/**
	 * Only WORK addresses can be picked; MASK is lifted back to WORK by OnTimeout after masksec
	 * seconds, while none of the methods here set FAULT or REDIRECT back to WORK.
	 */
	public enum HOST_IPSTAT_TYPE {
		HOST_IPSTAT_TYPE_WORK,
		HOST_IPSTAT_TYPE_FAULT,
		HOST_IPSTAT_TYPE_MASK,
		HOST_IPSTAT_TYPE_REDIRECT,
		HOST_IPSTAT_TYPE_BUTT
	};

	/**
	 * Each url, address and pick request carries one of these, and picks only consider entries
	 * whose type matches the request.
	 */
	public enum HOST_DL_TYPE {
		HOST_DL_HTTP,
		HOST_DL_PROXY,
		HOST_DL_P2S,
		HOST_DL_BUTT
	};

	/**
	 * Per-address state and counters, also filled in as the out parameter of PickIp, and of
	 * PickUrl for its url field.
	 */
	public static class IpInfo {
		public String ip;
		public int port;
		public int cnt_persec;
		public int conn_s;
		public int conn_f;
		public HOST_IPSTAT_TYPE stat;
		public int masksec;
		long masktick;
		public int traffic;
		public String url;
		public HOST_DL_TYPE dlType;
	};

	public static class HttpStat {
		int closeGetNums;
		int closeGetTimes;
		int closeGetSucNums;
		int closeConnNums;
		int closeConnTimes;
		int closeConnSucNums;
		int closeSpeeds;
		int closeSpeedsNums;
		int closeNums;
		int hostNums;
		int hostSucNums;
		long hostTraffics;

	};

	/**
	 * One address slot inside a UrlPcb; b_used marks the slot as taken and b_schd is set on the
	 * first pick, so __pickfreeip can prefer addresses never handed out.
	 */
	public static class IpPcb {
		IpInfo stinfo = new IpInfo();
		short priority;
		short pad;
		boolean b_used, b_schd;
		// 属于该ip地址的错误码计数
		Map<Integer, Integer> perrmap = new HashMap<Integer, Integer>();

	};

	/**
	 * One entry per distinct host; count is the number of picks across its addresses, checked by
	 * __checkhostpolicy, and retry is the DNS attempts left.
	 */
	public static class UrlPcb {
		int port;
		String host;
		int ipnum;
		HOST_URLSTAT_TYPE stat;
		int count;
		int retry;
		short priority;
		long tick;
		int traffic;
		String url;
		HOST_DL_TYPE dlType;
		IpPcb[] a_ipblk = new IpPcb[32];
	};

	final int RSV_TASKID = 0;
	/**
	 * Defaults: HOST_MAXCONN replaces a zero maxconn, HOST_EVEN_TIMEOUT is the seconds of the
	 * even-spread window, and HOST_IPCOUNT_PERSEC is the picks one address may get between
	 * OnTimeout calls.
	 */
	final int HOST_MAXCONN = 8;
	final int HOST_EVEN_TIMEOUT = 2;
	final int HOST_MASK_TIMEOUT = 3;
	final int HOST_IPCOUNT_PERSEC = 5;
	final int HOST_MAX_URLPERHOST = 16;
	final int HOST_MAX_IPPERURL = 32;

	public Map<Integer, IpPcb> IP2IPPCB_MAP = new HashMap<Integer, IpPcb>();
	public Map<Integer, UrlPcb> IP2URLPCB_MAP = new HashMap<Integer, UrlPcb>();

	/**
	 * Number of filled slots at the front of _m_urlpcb; every url loop stops here.
	 */
	private int _m_urlnum;
	/**
	 * Start of the even-spread window in __checkhostpolicy, set at construction rather than when
	 * urls are added.
	 */
	private long _m_inittm;
	private int _m_ulTaskId;
	/**
	 * Last failure code; successful calls do not reset it.
	 */
	private int _m_nErrcode;

	private int _m_maxconn;
	private int _m_nDnsRetry;
	private long _m_nDnsDelaySec;
	private int _m_nUrlEvenSec;
	private int _m_nMaxCntPerSec;

	UrlPcb _m_urlpcb[] = new UrlPcb[HOST_MAX_URLPERHOST];

	/**
	 * Keyed by IP text; an address belongs to the first host that reported it, because __addip
	 * skips addresses already present.
	 */
	Map<String, IpPcb> _m_map_ip2ippcb = new HashMap<String, IpPcb>();
	Map<String, UrlPcb> _m_map_ip2urlpcb = new HashMap<String, UrlPcb>();
	/**
	 * Per error code: the number of hits that faults an address, and the mask seconds for hits
	 * below that number.
	 */
	Map<Integer, Integer> _m_map_errcode = new HashMap<Integer, Integer>();
	Map<Integer, Integer> _m_map_errtime = new HashMap<Integer, Integer>();
	/**
	 * Maps an address that was redirected to the address in the redirect target's url, so
	 * UpdateTraffic credits the target.
	 */
	Map<String, String> _m_map_redirect = new HashMap<String, String>();
	String _m_strinfo;

	boolean _m_bHaveBackZone, _m_bHaveHotZone, _m_bHaveCoolZone;

	public CP2spHost() {
		__initialize();
	}

	/**
	 * Drops each address's error counter map.
	 */
	@Override
	public void finalize() {
		__destroy();
	}

	/**
	 * Linear scan of the filled slots; returns the first match or null.
	 */
	private UrlPcb __GetUrlPcb_byhost(String strhost) {
		for (int i = 0; i < _m_urlnum; i++) {
			if (strhost.equals(_m_urlpcb[i].host)) {
				return _m_urlpcb[i];
			}
		}
		return null;
	}

	private UrlPcb __GetUrlPcb_byurl(String strurl) {
		for (int i = 0; i < _m_urlnum; i++) {
			if (strurl.equals(_m_urlpcb[i].url)) {
				return _m_urlpcb[i];
			}
		}
		return null;
	}

	private UrlPcb __GetUrlPcb_byip(String strip) {
		return _m_map_ip2urlpcb.get(strip);
	}

	private IpPcb __GetIpPcb_byip(String strip) {
		return _m_map_ip2ippcb.get(strip);
	}

	public static long host2ip(String hostname) {
		String str_pattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
		if (hostname.matches(str_pattern) != true) {
			return 0;
		}
		long[] ip = new long[4];
		// 先找到IP地址字符串中.的位置
		int position1 = hostname.indexOf(".");
		int position2 = hostname.indexOf(".", position1 + 1);
		int position3 = hostname.indexOf(".", position2 + 1);
		// 将每个.之间的字符串转换成整型
		ip[0] = Integer.parseInt(hostname.substring(0, position1));
		ip[1] = Integer.parseInt(hostname.substring(position1 + 1, position2));
		ip[2] = Integer.parseInt(hostname.substring(position2 + 1, position3));
		ip[3] = Integer.parseInt(hostname.substring(position3 + 1));

		return  ((ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3]);
	}

	/**
	 * Returns the url's host part as written, not a resolved address, or null if the url is
	 * malformed; a host name therefore misses the IP-keyed maps.
	 */
	private String __url2ip(String strurl) {
		URL url = null;
		String ip = null;

		try {
			url = new URL(strurl);
			ip = url.getHost();
		} catch (MalformedURLException e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("CP2spHost __url2ip error:" + sw.toString());
			}
		}

		return ip;
	}

	/**
	 * Hands the host to CDnsMgr tagged with this task's id; addresses for a host are accepted
	 * through AddIplist, which matches them by host name.
	 */
	private void __parsehost(String strhost) {
		new CDnsMgr().ResolvHost(Base.DNS_TYPE_TASTMGR, _m_ulTaskId, strhost, null);
	}

	/**
	 * Sets only the error code after every pick strategy has failed, checked in order: 211 while
	 * any host still awaits DNS, 206 if an address of this type is not faulted (masked, redirected
	 * or throttled), otherwise 212 for P2S and 205 for other types.
	 */
	private void __remainavail(HOST_DL_TYPE dlType) {
		for (int i = 0; i < _m_urlnum; i++) {
			if (_m_urlpcb[i].stat == HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED
					|| _m_urlpcb[i].stat == HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE) { // 域名还未解析，再等等dns
				_m_nErrcode = 211;
				return;
			}
		}

		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			IpPcb ppcb = entry.getValue();
			if (ppcb.stinfo.dlType == dlType
					&& ppcb.stinfo.stat != HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT) { // 有IP可调度,等下一次
				_m_nErrcode = 206;
				return;
			}
		}

		if (dlType == HOST_DL_TYPE.HOST_DL_P2S) {
			_m_nErrcode = 212;
		} else {
			_m_nErrcode = 205;
		}
	}

	private boolean __addurl(String strurl, short priority,
			HOST_DL_TYPE dlType) {
		if (_m_urlnum >= HOST_MAX_URLPERHOST) {
			_m_nErrcode = 209;
			return false;
		}

		URL url = null;
		try {
			url = new URL(strurl);
		} catch (MalformedURLException e) {
			if (Base.openlog) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe("CP2spHost __addurl error:" + sw.toString());
			}
		}
		// A malformed url is rejected without setting an error code.
		if (url == null) {
			return false;
		}
		String strhost = url.getHost();
		int nport = url.getPort();
		// A url without an explicit port gets its scheme's default port.
		if (nport == -1) {
			nport = url.getDefaultPort();
		}

		if (__GetUrlPcb_byhost(strhost) == null) {
			_m_urlpcb[_m_urlnum] = new UrlPcb();
			UrlPcb ppcb = _m_urlpcb[_m_urlnum++];
			ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED;
			ppcb.port = nport;
			ppcb.host = strhost;
			ppcb.count = 0;
			// Copied here, so SetDnsPolicy only affects hosts added after it.
			ppcb.retry = _m_nDnsRetry;
			ppcb.priority = priority;
			ppcb.tick = System.currentTimeMillis();
			ppcb.traffic = 0;
			ppcb.url = strurl;
			ppcb.dlType = dlType;
			__parsehost(ppcb.host); // 解析域名
		}
		return true;
	}

	/**
	 * Takes the first unused of the 32 slots, resets its counters and registers it in both IP
	 * maps; an address already known under any host is ignored.
	 */
	private void __addip(String ip, UrlPcb ppcb) {
		if (__GetIpPcb_byip(ip) != null) {
			return;
		}

		int i = 0;
		for (; i < HOST_MAX_IPPERURL; i++) {
			// Slots are allocated lazily on first use.
			if (ppcb.a_ipblk[i] == null) {
				ppcb.a_ipblk[i] = new IpPcb();
			}
			if (ppcb.a_ipblk[i].b_used) {
				continue;
			}
			ppcb.a_ipblk[i].b_used = true;
			ppcb.a_ipblk[i].b_schd = false;
			ppcb.a_ipblk[i].priority = ppcb.priority;
			ppcb.a_ipblk[i].pad = 0;
			ppcb.a_ipblk[i].stinfo.ip = ip;
			ppcb.a_ipblk[i].stinfo.port = ppcb.port;
			ppcb.a_ipblk[i].stinfo.cnt_persec = 0;
			ppcb.a_ipblk[i].stinfo.url = ppcb.url;
			ppcb.a_ipblk[i].stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK;
			ppcb.a_ipblk[i].stinfo.traffic = 0;
			ppcb.a_ipblk[i].stinfo.conn_s = 0;
			ppcb.a_ipblk[i].stinfo.conn_f = 0;
			ppcb.a_ipblk[i].stinfo.masksec = 0;
			ppcb.a_ipblk[i].stinfo.dlType = ppcb.dlType;
			ppcb.a_ipblk[i].stinfo.masktick = 0;
			// Fresh counters; codes registered by SetBlockPolicy after this point are zero-seeded
			// there, and BlockIp treats a missing counter as zero.
			ppcb.a_ipblk[i].perrmap = new HashMap<Integer, Integer>();

			_m_map_ip2ippcb.put(ip, ppcb.a_ipblk[i]);
			_m_map_ip2urlpcb.put(ip, ppcb);
			ppcb.ipnum++;
			return;
		}
	}

	/**
	 * Returns a random WORK address that has never been picked and passes the host policy, or
	 * null.
	 */
	private IpPcb __pickfreeip(HOST_DL_TYPE dlType) {
		int nsize = _m_map_ip2ippcb.size();
		if (nsize == 0) {
			return null;
		}

		List<IpPcb> list = new ArrayList<IpPcb>();
		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			IpPcb ppcb = entry.getValue();
			list.add(ppcb);
		}

		// Shuffling spreads picks across addresses instead of following hash order.
		Collections.shuffle(list);
		for (int i = 0; i < nsize; i++) {
			IpPcb ppcb = list.get(i);
			if (ppcb.stinfo.stat == HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK
					&& ppcb.b_schd == false
					&& __checkhostpolicy(ppcb, dlType) == true) {
				return ppcb;
			}
		}

		return null;
	}

	/**
	 * Scores each WORK address as traffic / (conn_s + 4 * conn_f), so failures weigh four times a
	 * success; e.g. 100000 bytes, 3 successes, 1 failure gives 100000 / 7 = 14285. Addresses with
	 * no success are skipped, which also avoids dividing by zero.
	 */
	private IpPcb __pickfastip(HOST_DL_TYPE dlType) {
		int nmax_speed = 0;
		int this_speed = 0;
		IpPcb pret = null;

		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			IpPcb ppcb = entry.getValue();
			if (ppcb.stinfo.stat != HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK
					|| __checkhostpolicy(ppcb, dlType) == false
					|| ppcb.stinfo.conn_s == 0) {
				continue;
			}

			this_speed = ppcb.stinfo.traffic
					/ (ppcb.stinfo.conn_s + ppcb.stinfo.conn_f * 4);
			if (this_speed > nmax_speed) {
				nmax_speed = this_speed;
				pret = ppcb;
			}
		}

		// A best score under 1024 is treated as no clear winner, leaving the choice to
		// __pickrandomip.
		if (nmax_speed < 1024) {
			return null;
		}
		return pret;
	}

	/**
	 * Same as __pickfreeip but also allows addresses already picked.
	 */
	private IpPcb __pickrandomip(HOST_DL_TYPE dlType) {
		int nsize = _m_map_ip2ippcb.size();
		if (nsize == 0) {
			return null;
		}

		List<IpPcb> list = new ArrayList<IpPcb>();
		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			IpPcb ppcb = entry.getValue();
			list.add(ppcb);
		}

		Collections.shuffle(list);
		for (int i = 0; i < nsize; i++) {
			IpPcb ppcb = list.get(i);
			if (ppcb.stinfo.stat == HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK
					&& __checkhostpolicy(ppcb, dlType) == true) {
				return ppcb;
			}
		}

		return null;
	}

	/**
	 * Tries unscheduled, then fastest, then random; when all three fail, ppcb is null and
	 * __remainavail records why.
	 */
	private IpPcb __pickip(HOST_DL_TYPE dlType) {
		IpPcb ppcb = null;

		if ((ppcb = __pickfreeip(dlType)) != null) { // 找到空闲ip
			return ppcb;
		}
		if ((ppcb = __pickfastip(dlType)) != null) { // 找到最快的桶ip
			return ppcb;
		}
		if ((ppcb = __pickrandomip(dlType)) != null) { // 找到一个随机ip
			return ppcb;
		}
		if (ppcb == null) {
			__remainavail(dlType);
		}
		return null;
	}

	/**
	 * Rejects an address whose host has a different type or that already reached the per-second
	 * pick limit. With several hosts, a host's count may not exceed maxconn/urlnum during the
	 * first second and maxconn/2 until _m_nUrlEvenSec seconds; e.g. maxconn 8 and 3 hosts gives a
	 * cap of 2, then 4, then none.
	 */
	private boolean __checkhostpolicy(IpPcb p_ippcb, HOST_DL_TYPE dlType) {
		UrlPcb p_urlpcb = __GetUrlPcb_byip(p_ippcb.stinfo.ip);
		if (p_urlpcb == null || p_urlpcb.dlType != dlType) {
			return false;
		}

		if (p_ippcb.stinfo.cnt_persec >= _m_nMaxCntPerSec) {
			return false;
		}

		if (_m_urlnum == 1) {
			return true;
		}

		long ttm = System.currentTimeMillis() - _m_inittm;
		// A clock that moved backwards restarts the window instead of leaving a negative age.
		if (ttm < 0) {
			_m_inittm = System.currentTimeMillis();
			ttm = 0;
		}
		if (ttm < 1000) {
			if (p_urlpcb.count > (_m_maxconn / _m_urlnum)) {
				return false;
			}
		} else if (ttm < _m_nUrlEvenSec * 1000) {
			if (p_urlpcb.count > _m_maxconn / 2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Counts each pick as a successful connection, which feeds the fast-ip score and the
	 * per-second and per-host limits.
	 */
	private void __updateconn(IpPcb p_ippcb) {
		p_ippcb.b_schd = true;
		p_ippcb.stinfo.conn_s++;
		p_ippcb.stinfo.cnt_persec++;

		UrlPcb p_urlpcb = __GetUrlPcb_byip(p_ippcb.stinfo.ip);
		if (p_urlpcb != null)
			p_urlpcb.count++;
	}

	private void __initialize() {
		_m_maxconn = HOST_MAXCONN;
		_m_urlnum = 0;
		_m_inittm = System.currentTimeMillis();
		_m_ulTaskId = RSV_TASKID;
		_m_nErrcode = 0;
		_m_nDnsRetry = 1;
		_m_nDnsDelaySec = 3;
		_m_nUrlEvenSec = HOST_EVEN_TIMEOUT;
		_m_nMaxCntPerSec = HOST_IPCOUNT_PERSEC;
		_m_strinfo = "";
		_m_bHaveBackZone = false;
		_m_bHaveHotZone = false;
		_m_bHaveCoolZone = false;
	}

	private void __destroy() {
		IpPcb ppcb;

		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			ppcb = entry.getValue();
			ppcb.perrmap = null;
		}
	}

	/**
	 * pUrlList is handled as a single url; returns true whenever it is non-empty, even if __addurl
	 * rejects it, and a zero maxconn falls back to HOST_MAXCONN.
	 */
	public boolean AddUrlList(String pUrlList, int maxconn, int maxtraffic,
			int taskId, String proxy, boolean bRedir) {

		if (pUrlList.length() == 0) {
			return false;
		}

		_m_maxconn = (maxconn == 0) ? HOST_MAXCONN : maxconn;
		_m_ulTaskId = taskId;

		// 根据下载url的解析，最后生成_m_urlpcb[i]
		__addurl(pUrlList, (short) 0, HOST_DL_TYPE.HOST_DL_HTTP);
		if (proxy != null) {
			__addurl(proxy, (short) 0, HOST_DL_TYPE.HOST_DL_PROXY);
		}

		return true;
	}

	/**
	 * Raises the connection budget by one on every call, even when the url is rejected or its host
	 * already exists.
	 */
	public boolean AddUrl(String strurl, short priority, HOST_DL_TYPE dlType) {
		_m_maxconn++;
		return __addurl(strurl, priority, dlType);
	}

	// 根据url点分的ip,生成ip的pcb
	public boolean AddIplist(String host, String[] iplist, int nlistnum) {
		int nsize = host.length();
		UrlPcb ppcb;

		if (nsize == 0) {
			return false;
		}

		ppcb = __GetUrlPcb_byhost(host);
		if (ppcb == null) {
			_m_nErrcode = 203;
			return false;
		}

		// An empty list uses up one retry: with the default of 1, the first empty answer passes (1
		// > 0) and marks REPARSE, the second finds 0 and marks FAULT with code 208.
		if (nlistnum == 0) {
			if (ppcb.retry-- <= 0) { // 失败
				ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_FAULT;
				_m_nErrcode = 208;
				return false;
			}
			ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE;
			return true;
		}

		// Stops at the first empty string; nlistnum must not exceed the array length.
		for (int i = 0; i < nlistnum; i++) {
			if (iplist[i].length() == 0) {
				break;
			}
			// 根据解析出来的ip,生成ip的pcb
			__addip(iplist[i], ppcb);
		}
		// Marked available even if every address was already owned by another host.
		ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_AVAIL;

		return true;
	}

	/**
	 * A zero for either value becomes 1, so the limits never drop to zero.
	 */
	public void SetPickPolicy(int urlmaxsec, int ipmaxconnpersec) {
		_m_nUrlEvenSec = (urlmaxsec == 0) ? 1 : urlmaxsec;
		_m_nMaxCntPerSec = (ipmaxconnpersec == 0) ? 1 : ipmaxconnpersec;
	}

	/**
	 * The retry count applies to hosts added later; the delay is how long OnTimeout waits in
	 * REPARSE before asking DNS again.
	 */
	public void SetDnsPolicy(int nretry, int maskSecond) {
		_m_nDnsRetry = (nretry == 0) ? 1 : nretry;
		_m_nDnsDelaySec = (maskSecond == 0) ? 1 : maskSecond;
	}

	/**
	 * strip must be a known address. Unless its host is a proxy or already redirected, the address
	 * is marked REDIRECT, and the host too once all its addresses are. The target url is then
	 * added, as HTTP when the source was a proxy.
	 */
	public boolean RedirectUrl(String strip, String strurl) {
		if (strurl.length() == 0) {
			return false;
		}

		UrlPcb ppcb = __GetUrlPcb_byip(strip);
		if (ppcb == null) {
			return false;
		}

		if (ppcb.stat != HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REDIRECT
				&& ppcb.dlType != HOST_DL_TYPE.HOST_DL_PROXY) {
			boolean bfull = true;
			// Only the first ipnum slots are filled, since __addip claims slots in order.
			for (int i = 0; i < ppcb.ipnum; i++) {
				if (Base.equals(ppcb.a_ipblk[i].stinfo.ip, strip)) {
					ppcb.a_ipblk[i].stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_REDIRECT;
				}
				if (ppcb.a_ipblk[i].stinfo.stat != HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_REDIRECT) {
					bfull = false;
				}
			}
			if (bfull) {
				ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REDIRECT;
			}
		}

		if (ppcb.dlType == HOST_DL_TYPE.HOST_DL_PROXY) {
			__addurl(strurl, ppcb.priority, HOST_DL_TYPE.HOST_DL_HTTP);
		} else {
			__addurl(strurl, ppcb.priority, ppcb.dlType);
		}

		// Only a target whose host is written as a known address matches; the pick is then counted
		// against that address and traffic for strip is credited to it.
		String strredirip = __url2ip(strurl);
		IpPcb p_ippcb = __GetIpPcb_byip(strredirip);
		if (p_ippcb != null && ppcb.dlType != HOST_DL_TYPE.HOST_DL_PROXY) {
			_m_map_redirect.put(strip, strredirip);
			__updateconn(p_ippcb);
		}
		return true;
	}

	/**
	 * Matches the exact url stored for a host, i.e. the first url added for it, and faults the
	 * host and all its addresses.
	 */
	public boolean BlockUrl(String strurl) {
		if (Base.openlog) {
			QHLogger.warning("TaskID:[" + _m_ulTaskId + "] BlockUrl:" + strurl);
		}

		if (strurl.length() == 0) {
			return false;
		}

		UrlPcb urlpcb = __GetUrlPcb_byurl(strurl);
		if (urlpcb == null) {
			_m_nErrcode = 203;
			return false;
		}

		urlpcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_FAULT;
		for (int j = 0; j < urlpcb.ipnum; j++) {
			urlpcb.a_ipblk[j].stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
		}

		return true;
	}

	/**
	 * Faults the address and counts a failure, which lowers its fast-ip score.
	 */
	public boolean BlockIp(String strip) {
		if (Base.openlog) {
			QHLogger.warning("TaskID:[" + _m_ulTaskId + "] BlockIp:" + strip);
		}

		IpPcb ppcb = __GetIpPcb_byip(strip);
		if (ppcb != null) {
			ppcb.stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
			ppcb.stinfo.conn_f++;
			return true;
		}

		_m_nErrcode = 202;
		return false;
	}

	/**
	 * Without a policy for err_val this is a plain block. Otherwise each hit is counted per
	 * address: below the threshold the address is masked for the configured seconds, at it the
	 * address is faulted; e.g. threshold 3 gives mask, mask, fault.
	 */
	public boolean BlockIp(String strip, int err_val) {
		if (Base.openlog) {
			QHLogger.warning("TaskID:[" + _m_ulTaskId + "] BlockIp:" + strip
					+ " errcode:" + err_val);
		}

		Integer err_num = _m_map_errcode.get(err_val);
		if (err_num == null) {
			return BlockIp(strip);
		}

		IpPcb ppcb = __GetIpPcb_byip(strip);
		if (ppcb != null) {
			Integer ni = ppcb.perrmap.get(err_val);
			// An IP with no counter for this code starts counting from zero.
			if (ni == null) {
				ni = 0;
			}

			ni = ni + 1;
			ppcb.perrmap.put(err_val, ni);
			if (ni >= err_num) {
				ppcb.stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
			} else {
				ppcb.stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_MASK;
				Integer err_tim = _m_map_errtime.get(err_val);
				if (err_tim == null) {
					return true;
				}
				ppcb.stinfo.masksec = err_tim;
				ppcb.stinfo.masktick = System.currentTimeMillis();
			}
			ppcb.stinfo.conn_f++;
			return true;
		}
		_m_nErrcode = 202;
		return false;
	}

	/**
	 * A zero err_num is ignored. For a known code the new limits are applied to existing
	 * addresses, faulting those already at the new threshold and shortening masks longer than the
	 * new time; a new code gets a zero counter on every known address.
	 */
	public void SetBlockPolicy(int err_val, int err_num, int err_tim) {
		if (err_num == 0) {
			return;
		}

		Integer pi = _m_map_errcode.get(err_val);
		if (pi != null) {
			_m_map_errcode.put(err_val, err_num);
			pi = _m_map_errtime.get(err_val);
			if (pi == null) {
				return;
			}
			_m_map_errtime.put(err_val, err_tim);

			Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, IpPcb> entry = iter.next();
				IpPcb ppcb = entry.getValue();
				Integer ni = ppcb.perrmap.get(err_val);
				if (ni == null) {
					continue;
				}

				if (ni >= err_num) {
					ppcb.stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
				}
				if (ppcb.stinfo.masksec > err_tim) {
					ppcb.stinfo.masksec = err_tim;
				}
			}
		} else {
			_m_map_errcode.put(err_val, err_num);
			_m_map_errtime.put(err_val, err_tim);

			Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, IpPcb> entry = iter.next();
				IpPcb ppcb = entry.getValue();
				ppcb.perrmap.put(err_val, 0);
			}
		}
	}

	/**
	 * Returns the url of a random host of the requested type, skipping faulted hosts unless
	 * bisblock is true; only url and port are written.
	 */
	public boolean PickUrl(HOST_POLICY_TYPE dlStrategy/* 保持接口一致，没用到 */,
			IpInfo p_ipinfo/* out参数，picUrl找到的url */,
			HOST_DL_TYPE dlType/* 自定义编的枚举 */, boolean bisblock) {
		if (p_ipinfo == null) {
			return false;
		}
		if (_m_urlnum == 0) {
			return false;
		}

		p_ipinfo.port = 0;

		List<UrlPcb> list = new ArrayList<UrlPcb>();
		for (int i = 0; i < _m_urlnum; i++) {
			list.add(_m_urlpcb[i]);
		}

		Collections.shuffle(list);
		for (int i = 0; i < _m_urlnum; i++) {
			UrlPcb ppcb = list.get(i);
			if (ppcb.stat == HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_FAULT
					&& bisblock == false) {
				continue;
			}
			if (dlType == ppcb.dlType) {
				p_ipinfo.url = ppcb.url;
				return true;
			}
		}

		_m_nErrcode = 204;
		return false;
	}

	/**
	 * The copy is taken after __updateconn, so the returned counters include this pick.
	 */
	public boolean PickIp(HOST_POLICY_TYPE dlStrategy/* 保持接口一致，没用到 */,
			IpInfo p_ipinfo/* out参数，pickIp找到的最佳ip */,
			HOST_DL_TYPE dlType/* 自定义编的枚举 */) {
		if (p_ipinfo == null) {
			return false;
		}
		if (_m_urlnum == 0) {
			return false;
		}

		IpPcb bestIp = __pickip(dlType);
		if (bestIp != null) {
			__updateconn(bestIp);
			p_ipinfo.ip = bestIp.stinfo.ip;
			p_ipinfo.port = bestIp.stinfo.port;
			p_ipinfo.cnt_persec = bestIp.stinfo.cnt_persec;
			p_ipinfo.conn_s = bestIp.stinfo.conn_s;
			p_ipinfo.conn_f = bestIp.stinfo.conn_f;
			p_ipinfo.masksec = bestIp.stinfo.masksec;
			p_ipinfo.masktick = bestIp.stinfo.masktick;
			p_ipinfo.stat = bestIp.stinfo.stat;
			p_ipinfo.url = bestIp.stinfo.url;
			p_ipinfo.traffic = bestIp.stinfo.traffic;
			p_ipinfo.dlType = bestIp.stinfo.dlType;
		}

		return bestIp != null ? true : false;
	}

	// 更新流量
	public void UpdateTraffic(String strip, int size) {
		String rip = _m_map_redirect.get(strip);
		if (rip == null) {
			rip = strip;
		}

		IpPcb ppcb = __GetIpPcb_byip(rip);
		if (ppcb != null) {
			ppcb.stinfo.traffic += size;
			UrlPcb ppcb2 = __GetUrlPcb_byip(ppcb.stinfo.ip);
			if (ppcb2 != null) {
				ppcb2.traffic += size;
			}
		}
		return;
	}

	/**
	 * Asks DNS again for hosts that stayed in REPARSE longer than the DNS delay, lifts masks older
	 * than their masksec, and zeroes every address's per-second pick count, so that limit is per
	 * interval between calls.
	 */
	public int OnTimeout() {
		long ltick = System.currentTimeMillis();

		// http
		for (int i = 0; i < _m_urlnum; i++) {
			UrlPcb ppcb = _m_urlpcb[i];
			if (ppcb.stat == HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE) {
				if (ltick - ppcb.tick < 0) {
					ppcb.tick = ltick;
				}
				if (ltick - ppcb.tick > _m_nDnsDelaySec * 1000) {
					ppcb.tick = ltick;
					ppcb.stat = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED;
					__parsehost(ppcb.host); // 解析域名，主动发送DNS请求
				}
			}
		}

		Iterator<Entry<String, IpPcb>> iter = _m_map_ip2ippcb.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IpPcb> entry = iter.next();
			IpPcb ppcb = entry.getValue();
			if (ppcb.stinfo.stat == HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_MASK) {
				if (ltick - ppcb.stinfo.masktick < 0) {
					ppcb.stinfo.masktick = ltick;
				}
				if (ltick - ppcb.stinfo.masktick > ppcb.stinfo.masksec * 1000) {
					ppcb.stinfo.stat = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK;
				}
			}
			ppcb.stinfo.cnt_persec = 0;
		}

		return 0;
	}


	/**
	 * Reports the code left by the last failing call.
	 */
	public int GetErrcode() {
		return _m_nErrcode;
	}
}
