/*
 * Resolves one host name on a new thread for each request and hands the addresses to either the
 * task manager or the network manager, chosen by the request type. ResolvHost stores the request
 * in fields and starts run. For one fixed host name, run first asks an HTTP DNS endpoint, then it
 * does a system DNS lookup. If the system lookup throws UnknownHostException, HTTP DNS is tried
 * instead; if that gives nothing, the task manager gets a count of 0 with null and the network
 * manager gets null. Other failures are only logged.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

public class CDnsMgr implements Runnable{
	private String m_strHost;
	private int m_dnsId;
	private int m_dnsType;
	
	public CAsyncSocketEx m_callBack;
	/**
	 * run reads these fields on the new thread.
	 */
	public void ResolvHost(int nType,int nIndex, String strHost,CAsyncSocketEx callBack){
		m_strHost = strHost;
		m_dnsId = nIndex;
		m_dnsType = nType;
		m_callBack = callBack;
		
		if (Base.openlog)
			QHLogger.info("TaskID:[" + m_dnsId + "] type:" + m_dnsType + " ResolvHost:" + strHost);
		new Thread(this).start();
	}
	
	public String TcpDnsResolvHost(String strHost) throws IOException
	{
		if (Base.proxy_url.length == 0)
			return null;
		Random rand = new Random(System.currentTimeMillis());
		int index = rand.nextInt();
		if (index < 0)
			index = -index;
		int i = index % Base.proxy_url.length;
		HttpURLConnection conn = (HttpURLConnection)new URL(Base.proxy_url[i]).openConnection();
		conn.setRequestProperty("DPUName", strHost);
		conn.connect();
		if (conn.getResponseCode() != 200) {
			conn.disconnect();
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = reader.readLine();
		if (line == null)
		{
			reader.close();
			return null;
		}
		if (!line.startsWith("Servers:"))
		{
			reader.close();
			return null;
		}
		// Drops the 8-character "Servers:" prefix.
		line = line.substring(8);
		reader.close();
		String[] ips = line.split(",");
		String strResProxy = new String();
		int count = 0;
		for (int j = 0; j < ips.length; j++) {
			// Only the shape is checked, one to three digits in each of four parts, not each
			// part's numeric range.
			if (ips[j].matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				strResProxy += ips[j] + ",";
				count++;
			}
			if (count == 15)
				break;
		}

		if (count == 0)
			return null;
		
		return strResProxy;
	}
	
	@Override
	public void run()
	
	{
		try
		 {	
			// Only this host asks HTTP DNS first; an IOException just means no HTTP result.
			if (m_strHost.equals("download-dns.example"))
			{
				String strResProxy = null;
				try
				{
					strResProxy = this.TcpDnsResolvHost(m_strHost);
				} catch (IOException e)
				{
					strResProxy = null;
				}
				if (strResProxy != null)
				{
					// split drops the trailing empty entry, so "a,b," gives two addresses.
					String []proxy_ips = strResProxy.split(",");
					if (proxy_ips.length > 0)
					{	
						if (m_dnsType == Base.DNS_TYPE_TASTMGR)
						{
							TaskMgr taskMgr = Engine.getTaskMgrInstance();
							if (taskMgr != null)
							{
								if (Base.openlog)
									QHLogger.info("TaskID:[" + m_dnsId + "] type:" + m_dnsType  + " ResolvHost proxy:" + m_strHost + " result:" + strResProxy);
								// There is no return after this, so the system lookup below can
								// notify the task manager a second time for the same request.
								taskMgr.NotifyHttpDns(m_dnsId, m_strHost,proxy_ips.length, proxy_ips);	
							}
						}
					}
				}
			}
			// Throws UnknownHostException when the name cannot be resolved, which sends control to
			// the HTTP DNS fallback below.
			InetAddress[]  arrAddr = InetAddress.getAllByName(m_strHost);
			if (arrAddr.length > 0)
			{
				if (m_dnsType == Base.DNS_TYPE_TASTMGR)
				{
					// strRet joins the addresses with spaces only for the log line; the task
					// manager gets the array.
					String []strIps = new String[arrAddr.length];
					String strRet = null;
					for (int i = 0; i < arrAddr.length; i++)
					{
						strIps[i] = arrAddr[i].getHostAddress();
						if (strRet != null)
						{
							strRet += " ";
							strRet += strIps[i];
						} else
						{
							strRet = strIps[i];
						}
					}
					TaskMgr taskMgr = Engine.getTaskMgrInstance();
					if (taskMgr != null)
					{
						if (Base.openlog)
							QHLogger.info("TaskID:[" + m_dnsId + "] type:" + m_dnsType  + " ResolvHost:" + m_strHost + " result:" + strRet);
						taskMgr.NotifyHttpDns(m_dnsId, m_strHost, strIps.length, strIps);	
					}
				}
				if (m_dnsType == Base.DNS_TYPE_NET)
				{
					CAsyncNetwork netMgr =  Engine.getNetworkMgrInstance();
					if (netMgr != null)
					{
						// For the tracker host, the address from Base.getLocalIPAddress(true) is
						// added after the resolved ones.
						if (m_strHost.equals(Base.TRACKER_SERVER_HOST)) {
							InetAddress []arrDestAddress =  new InetAddress[arrAddr.length + 1];
							System.arraycopy(arrAddr, 0, arrDestAddress, 0, arrAddr.length);
							String strAddr =Base.getLocalIPAddress(true);
							arrDestAddress[arrAddr.length] = Base.IPStringtoInetAddress(strAddr);
							arrAddr = arrDestAddress;
						}
						netMgr.AsyncDns(m_callBack, arrAddr);	
					}
				}
			} else
			{
				if (Base.openlog)
					QHLogger.warning("TaskID:[" + m_dnsId + "] type:" + m_dnsType + " ResolvHost error:" + m_strHost);
			}
		} catch (UnknownHostException e1)
		{
			// Fallback path: HTTP DNS is tried for any host, not only the fixed one.
			if (Base.openlog)
			{
				StringWriter   sw=new StringWriter(); 
				e1.printStackTrace(new PrintWriter(sw)); 
				QHLogger.severe("TaskID:[" + m_dnsId + "] type:" + m_dnsType  +"DnsMgr run error:"+sw.toString());
			}
			try
			{
				String strResProxy = null;
				strResProxy = this.TcpDnsResolvHost(m_strHost);	
				if (strResProxy != null) {
					String[] ips = strResProxy.split(",");
					if (ips.length > 0) {
						if (m_dnsType == Base.DNS_TYPE_TASTMGR) {
							TaskMgr taskMgr = Engine.getTaskMgrInstance();
							if (taskMgr != null) {
								if (Base.openlog)
									QHLogger.info("TaskID:[" + m_dnsId + "] type:" + m_dnsType + " ResolvHost proxy:" + m_strHost + " result:" + strResProxy);
								taskMgr.NotifyHttpDns(m_dnsId, m_strHost, ips.length,ips);
							}
						}
					}
					if (m_dnsType == Base.DNS_TYPE_NET) {
						// Every entry must split into exactly four dot parts; otherwise run
						// returns and the network manager is not notified.
						for (int j = 0; j < ips.length; j++) {
							String[] addItem = ips[j].split("\\.");
							if (addItem.length != 4)
								return;
						}
						InetAddress[] nDest = new InetAddress[ips.length];
						int length = 4;
						byte[] addressBytes = new byte[length];
						
						 for (int j = 0; j < ips.length; j++) {
							 String[] addItem = ips[j].split("\\.");
							 for(int i = 0; i < length; i++){  
						            int temp = Integer.parseInt(addItem[i]);  
						            addressBytes[i] = (byte)(temp & 0xFF);  
						        }  
					   		 nDest[j] = InetAddress.getByAddress(addressBytes); 
						 }

						CAsyncNetwork netMgr = Engine
								.getNetworkMgrInstance();
						if (netMgr != null) {	
							netMgr.AsyncDns(m_callBack, nDest);
						}	
					}
					 // A non-null HTTP result returns here, which skips the empty notifications
					 // below.
					 return;
				} 
			}catch (Exception e) 
			{
				if (Base.openlog)
				{
					StringWriter   sw=new StringWriter(); 
					e.printStackTrace(new PrintWriter(sw)); 
					QHLogger.severe("TaskID:[" + m_dnsId + "] type:" + m_dnsType  +"DnsMgr Proxy:"+sw.toString());
				}
			}
			// Reached when HTTP DNS returns null or throws; consumers get an empty result so they
			// do not go on waiting for this request.
			if (m_dnsType == Base.DNS_TYPE_TASTMGR)
			{
				TaskMgr taskMgr = Engine.getTaskMgrInstance();
				if (taskMgr != null)
				{
					taskMgr.NotifyHttpDns(m_dnsId, m_strHost,0, null);	
				}
			}
			if (m_dnsType == Base.DNS_TYPE_NET)
			{
				CAsyncNetwork netMgr =  Engine.getNetworkMgrInstance();
				if (netMgr != null)
				{
					netMgr.AsyncDns(m_callBack, null);	
				}
			}
		}
		catch (Exception e1)
		{
			if (Base.openlog)
			{
				StringWriter   sw=new StringWriter(); 
				e1.printStackTrace(new PrintWriter(sw)); 
				QHLogger.severe("TaskID:[" + m_dnsId + "] type:" + m_dnsType  +"DnsMgr e2:"+sw.toString());
			}
		}
	}
	
}
