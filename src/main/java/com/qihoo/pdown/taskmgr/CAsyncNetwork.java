/*
 * Runs one background thread that drives TCP and UDP channels through a single NIO selector and
 * hands readiness events to the owning CAsyncSocketEx objects. The Async and Sync methods only
 * queue MsgNetData requests; the run loop then cycles through Ontimer (throttling, per-socket
 * timers, pending connects), DealwithMsg (drains the queue to create, connect, send and close) and
 * DealNetEvent (dispatches read, write and connect readiness). All three stages share m_mapSocket,
 * which maps each channel to its owner, plus a per-second receive budget. Init must run before
 * anything is queued, and SyncUninit blocks until the loop has exited.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CTickCounter;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.QHSynQueue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class CAsyncNetwork implements Runnable
{
	/**
	 * Opened in Init and shared by every registered channel; DealNetEvent polls it with a 10 ms
	 * timeout.
	 */
	private Selector m_selector;
	/**
	 * Maps each live channel to its owner. When the selector reports a channel that is absent
	 * here, or whose owner is stopped, that channel is closed and dropped. Connect and send
	 * requests also go through here to check that the socket still owns its current channel.
	 */
	private HashMap<SelectableChannel, CAsyncSocketEx> m_mapSocket = new HashMap<SelectableChannel, CAsyncSocketEx>();
	/**
	 * Bounded request queue (capacity 2048) created in Init. It stays null until then, so every
	 * enqueue method depends on Init having run.
	 */
	private QHSynQueue m_queue = null;
	/**
	 * HttpSockets waiting for a connection slot. StartPendingConnection and IsTooManyHalfSocket
	 * count the half-open ones here against m_nMaxHalfOpen.
	 */
	private Set<CHttpSocket> m_listTCP = new HashSet<CHttpSocket>(); 
	/**
	 * Time of the last StartPendingConnection pass, used to space passes at least 500 ms apart.
	 */
	private long m_dwLastUpdateHalfOpen = System.currentTimeMillis();
	/**
	 * Start of the current one-second Ontimer period.
	 */
	private long m_ontimertime = System.currentTimeMillis();
	/**
	 * While true, DealNetEvent skips every read and sleeps 10 ms per ready key.
	 */
	private boolean m_bNetworkLimit = false;
	private boolean m_run=true;
	/**
	 * Cap on half-open connections among the pending HttpSockets.
	 */
	private final int m_nMaxHalfOpen = 8; 
	/**
	 * Handed over by the eSyncUninit message and released by run after the loop ends, which wakes
	 * the thread blocked in SyncUninit.
	 */
	private Semaphore m_uninitSem;
	/**
	 * Receive budget in bytes per second. check_load sets it, and Ontimer copies it into
	 * m_nNetworkLimitLast once per second.
	 */
	private int m_nNetworkLimitSpeed = Base.NetworkLimitSpeed*1024;
	/**
	 * Bytes still allowed this second. Each read subtracts from it, and once it reaches zero or
	 * below, reads stop until Ontimer refills it.
	 */
	private int m_nNetworkLimitLast = Base.NetworkLimitSpeed*1024;
	/**
	 * Set in Init; when present, Ontimer calls its Ontimer once per second.
	 */
	private CUTPSocket theUTP = null;
	
	/**
	 * Sets up the queue and the selector, then starts the network thread. If setup fails, the
	 * failure is only logged and the thread still starts.
	 */
	public void Init(){
		theUTP = Engine.getUTPSocketInstance();
		try {
			m_queue=new QHSynQueue(2048);
			// Set before the selector and any channel here are opened, so the channels created
			// later are opened with these preferences in place.
			System.setProperty("java.net.preferIPv4Stack" , "true");   
			System.setProperty("java.net.preferIPv6Addresses" , "false"); 
			m_selector = Selector.open();
		}
		catch (Exception e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork init error:"+sw.toString());
			}
		}
		new Thread(this).start();
	}

	/**
	 * Queues an eSyncUninit request and blocks on a zero-permit semaphore until run releases it
	 * after its loop ends. The request goes to the tail, so everything queued earlier is handled
	 * first.
	 */
	public void SyncUninit()
	{
		CTickCounter tickcounter = new CTickCounter();
		if(Base.openlog){
			QHLogger.info("CAsyncNetwork SyncUninit begin");
		}
		try {
			MsgNetData data = new MsgNetData();
			data.type = eAsyncNetworkMsg.eSyncUninit;
			data.syn = true;
			data.sem=new Semaphore(0,true);
			m_queue.InserTail(data);
			// If this wait is interrupted, the error is logged and the method returns without
			// waiting for the thread to stop.
			data.sem.acquire();
		}
		catch (InterruptedException e) 
		{
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork SyncUninit error:"+sw.toString());
			}
		}
		if(Base.openlog){
			QHLogger.info("CAsyncNetwork SyncUninit end tick:"+tickcounter.GetTick());
		}
	
	}
	/**
	 * Performs one selector pass and routes each ready key to the owner's OnReceive, OnSend or
	 * OnConnect callback.
	 */
	private void DealNetEvent() throws InterruptedException, IOException
	{
		try
		{
			// Nothing ready within 10 ms, so this pass does nothing and run moves on.
			if (m_selector.select(10)==0)
			{
				return ;
			}
		}
		catch (OutOfMemoryError e)
		{
			// An out-of-memory error during select shrinks the cache limit to 3 MB, lowers
			// Base.NetworkLimitSpeed and skips this pass.
			Base.cacheSizeLimit = 3*1024*1024;
			Base.NetworkLimitSpeed = 512*1024;
			if(Base.openlog){
				QHLogger.severe("select OutOfMemoryError");
			}
			return ;
		}
		Set<SelectionKey> keys = m_selector.selectedKeys();
		Iterator<SelectionKey> it = keys.iterator();
		while(it.hasNext())
		{
			
			SelectionKey key = it.next();
			// The key is removed from the selected set, otherwise select would report it again on
			// the next pass.
			it.remove();
			SelectableChannel socketChannel = key.channel();
			CAsyncSocketEx  asyncsocket = m_mapSocket.get(socketChannel);
			// While the budget is exhausted or limit state is on, every ready key costs a 10 ms
			// sleep, which slows the whole loop.
			if(m_bNetworkLimit || m_nNetworkLimitLast<=0)
			{
				Thread.sleep(10);
			}
			// Channels without a live owner are closed and deregistered before any readiness is
			// handled.
			if (null== asyncsocket || asyncsocket.m_bStop)
			{
				SelectableChannel socketChannels = key.channel();
				socketChannels.close();
				socketChannels.keyFor(m_selector).cancel();
				m_mapSocket.remove(socketChannels);
				continue;
			}
			if(key.isAcceptable())
			{
				ServerSocketChannel serverSocketChannel =  (ServerSocketChannel) key.channel();
				SocketChannel socketchannel = serverSocketChannel.accept();
				socketchannel.configureBlocking(false);
				socketchannel.register(m_selector, SelectionKey.OP_READ);
			}
			// A callback may have cancelled the key, so validity is checked again before each
			// further stage.
			if(!key.isValid())
			{
				continue;
			}
			// Reads happen only while unlimited and with budget left. For example, with 131072
			// bytes left, a 4096-byte read leaves 126976.
			if(key.isReadable() && !m_bNetworkLimit && m_nNetworkLimitLast>0){
				SelectableChannel socketchannel = key.channel();	
				CAsyncSocketEx  socket = m_mapSocket.get(socketchannel);
				if (null != socket)
				{
					int bytesRead = socket.OnReceive(0);
					if(bytesRead>0)
					{
						m_nNetworkLimitLast -= bytesRead;
					}
					// A return of -1 means the peer closed the stream: the key is cancelled and
					// the owner gets OnClose(-1).
					if(bytesRead == -1)
					{
						key.cancel();
						socket.OnClose(-1);
						continue;
					}
				}
			}
			if(!key.isValid())
			{
				continue;
			}
			// After a successful send the interest set goes back to read-only, so the key is not
			// reported as writable again on every pass. A send that returns -1 keeps write
			// interest.
			if(key.isWritable()!=false){
				SelectableChannel socketchannel = key.channel();
				CAsyncSocketEx  socket = m_mapSocket.get(socketchannel);
				
				if (null != socket)
				{
					// socket type 0: TCP peer socket
					if(socket.m_socketType == 0)
					{
						int nBytes = socket.OnSend(0);
						if(((SocketChannel)socketchannel).isConnected())
						{
							if(nBytes!=-1)
							key.interestOps(SelectionKey.OP_READ);
						}
					}
					// socket type 1: tracker socket
					if(socket.m_socketType == 1){
						if(Base.openlog){
							QHLogger.info("Tracker isWritable:");
						}
						int nBytes = socket.OnSend(0);
						if(nBytes!=-1)
						key.interestOps(SelectionKey.OP_READ);
					}
				}
			}
			if(!key.isValid())
			{
				continue;
			}
			// A pending connect is completed here. If finishConnect throws, the key is cancelled
			// and the owner gets OnConnect(-1).
			if(key.isConnectable())
			{
				SocketChannel socketchannel = (SocketChannel) key.channel();	
				if(socketchannel.isConnectionPending())
				{
					try {
						socketchannel.finishConnect();
					} catch (Exception e) {
						key.cancel();
						CAsyncSocketEx  asyncSocket  =  m_mapSocket.get(socketchannel);	
						if(Base.openlog){
							QHLogger.severe("finishConnect Exception");
						}
						if(null != asyncSocket)
							asyncSocket.OnConnect(-1);
						continue;
					}
				}
				CAsyncSocketEx  socket = m_mapSocket.get(socketchannel);		
				if (null != socket)
				{
					if(socketchannel.isConnected()){
						socket.OnConnect(0);
						// Registering the same channel again updates its existing key, so the
						// second call leaves write-only interest. The next writable event sends
						// and then restores read interest.
						socketchannel.register(m_selector, SelectionKey.OP_READ);
						socketchannel.register(m_selector, SelectionKey.OP_WRITE);
					}
					else{
						socket.OnConnect(-1);
					}
				}
			}
		}
	}
	/**
	 * Drains the queue until a fetch returns nothing, applying each request on this thread. With
	 * no channels, the first fetch waits up to 100 ms. After that, fetches do not wait while tasks
	 * exist and wait up to 5000 ms otherwise, so an idle loop sleeps here.
	 */
	private void DealwithMsg()
	{
		try {
			boolean nodata = true;
			while (true)
			{
				MsgNetData data = null;
				if (m_mapSocket.size() == 0 && nodata)
				{
					data = (MsgNetData)m_queue.Fetch(100);
					nodata = false;
				}
				if (null == data)
				{
					if (Base.sumTaskNum > 0)
						data = (MsgNetData)m_queue.Fetch(0);
					else
						data = (MsgNetData)m_queue.Fetch(5000);
				}
				if (null == data)
				{
					return;
				}
	
				// The TCP channel is only opened and mapped here. Non-blocking mode and selector
				// registration happen later, in Connect. A socket that is already stopped is
				// skipped.
				if (data.type ==eAsyncNetworkMsg.eAsyncCreateTCPSocket)
				{
					if (!data.socket.m_bStop)
					{
						SocketChannel socketchannel = SocketChannel.open();
						data.socket.m_socketChannel = socketchannel;
						m_mapSocket.put(socketchannel, data.socket);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncCreateUDPSocket)
				{
					// A plain UDP channel is set non-blocking and mapped but not registered with
					// the selector.
					DatagramChannel channel=DatagramChannel.open();
					channel.configureBlocking(false);
					data.socket.m_socketChannel = channel;
					m_mapSocket.put(channel, data.socket);
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket)
				{
					// drop the previous channel before creating a new one
					if(null != data.socket.m_socketChannel)
					{
						data.socket.m_socketChannel.close();
						SelectionKey key = data.socket.m_socketChannel.keyFor(m_selector);
						if (null != key)
						{
							key.cancel();
						}
						m_mapSocket.remove(data.socket.m_socketChannel);
					}
					DatagramChannel channel=DatagramChannel.open();
					channel.configureBlocking(false);
					data.socket.m_socketChannel = channel;
					DatagramSocket s=channel.socket();
					// The bind is tried up to 10 times. Each failure picks a random offset from 0
					// to 1023 above Base.UdplistenPort, so 10000 with offset 517 tries port 10517.
					int nRetryCount=10;
					int nRand=0;
					while(nRetryCount-->0)
					{
						try {
							s.bind(data.socket.m_localSocketAddress);
							break;
						}
						catch (SocketException e) {
							nRand=(int) (Math.random()*1000*1000)%1024;
							data.socket.m_localSocketAddress = new InetSocketAddress(InetAddress.getByAddress(Base.HostByteIP),(Base.UdplistenPort + nRand));
						}
					}
					// The last offset is added to the shared listen port, so a first-try success
					// adds 0.
					Base.UdplistenPort+=nRand;
					// The tracker channel is watched for both read and write, so its first
					// writable event triggers OnSend, which then drops write interest.
					channel.register(m_selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
					m_mapSocket.put(channel, data.socket);
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncConnect)
				{
					CAsyncSocketEx socket = m_mapSocket.get(data.socket.m_socketChannel);
					// The connect runs only if the map still pairs this socket with its current
					// channel, so requests for replaced or closed channels are ignored.
					if (socket == data.socket)
					{
						data.socket.OnAsyncConnect(data.socket.m_inetSocketAddress);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncCloseSocket)
				{
					// The owner is told first, then the channel is closed, its key cancelled and
					// its map entry removed.
					data.socket.OnClose(0);
					SocketChannel socketchannel = (SocketChannel) data.socket.m_socketChannel;
					if(null != socketchannel)
					{
						socketchannel.close();
						SelectionKey key = socketchannel.keyFor(m_selector);
						if (null != key)
						{
							key.cancel();
						}
						m_mapSocket.remove(socketchannel);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncCloseUTPSocket)
				{
					// Closing the datagram channel also cancels its selector keys, so no explicit
					// cancel is needed.
					DatagramChannel datagramchannel = (DatagramChannel) data.socket.m_socketChannel;
					data.socket.OnClose(0);
					try {
						datagramchannel.close();
					} catch (IOException e) {
						if(Base.openlog){
							StringWriter sw=new StringWriter();
							PrintWriter pw=new PrintWriter(sw);
							e.printStackTrace(pw);
							QHLogger.severe("CAsyncNetwork CloseSocke error:"+sw.toString());
						}
					}
					m_mapSocket.remove(datagramchannel);
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncSendMsg)
				{
					if(null != data.socket)
					{
						CAsyncSocketEx socket = m_mapSocket.get(data.socket.m_socketChannel);
						// The same ownership check as for connect keeps stale sends from reaching
						// a socket whose channel has changed.
						if (socket == data.socket )
						{
							data.socket.OnAsyncSend(data.data);
						}
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncUdpSendMsg)
				{
					if(null != data.socket)
					{
						// UDP sends skip the ownership check and need only a non-null socket.
						data.socket.OnAsyncUdpSend(data.classData,0,data.cmdID);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncUdpSendMsgTo)
				{
					if(null != data.socket)
					{
						data.socket.OnAsyncUdpSendTo(data.classData,0,data.cmdID);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eAsyncDNS)
				{
					// An empty address array, a missing socket or a stopped socket causes the
					// result to be dropped.
					if (data.inetArr.length>0 && data.socket != null && !data.socket.m_bStop)
					{
						data.socket.OnDns(data.inetArr);
					}
				}
				else  if (data.type ==eAsyncNetworkMsg.eSyncCloseSocket)
				{
					data.socket.OnClose(0);
					SocketChannel socketchannel = (SocketChannel) data.socket.m_socketChannel;
					if (null != socketchannel)
					{
					  socketchannel.close();
					  SelectionKey key = socketchannel.keyFor(m_selector);
					  if (null!= key)
						key.cancel();
					  m_mapSocket.remove(socketchannel);
					}
				}
				else if (data.type ==eAsyncNetworkMsg.eSyncUninit)
				{
					// Clearing m_run ends run after the current iteration, but this drain
					// continues, so requests still queued are handled.
					m_uninitSem =data.sem;
					m_run=false;
				}
			}
		}
		catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork DealwithMsg error:"+sw.toString());
			}
		}
		catch (IOException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork DealwithMsg error:"+sw.toString());
			}
		}
	}

	/**
	 * Sets the receive budget from component load and the amount of buffered data, and switches
	 * limit state on or off.
	 */
	private void check_load() throws InterruptedException
	{
		int dwLoad;		
		if (Base.DiskMgrLoad > Base.TaskMgrLoad) 
			dwLoad = Base.DiskMgrLoad;
		else 
			dwLoad = Base.TaskMgrLoad;
	
		long diskRate = Base.GetDiskRate(3);
		long inqueuesize;
		TaskMgr taskMgr = Engine.getTaskMgrInstance();
		DiskMgr diskMgr = Engine.getDiskMgrInstance();
		long cacheSizeLimit = Base.cacheSizeLimit;
		inqueuesize = Base.cacheDatasize;
		// Buffered bytes come from the in/out counters of both managers when both exist; otherwise
		// Base.cacheDatasize is used.
		if(taskMgr != null && diskMgr != null)
		{
			inqueuesize = taskMgr.getInDatasize() - taskMgr.getOutDatasize()
				 + diskMgr.getInDatasize() - diskMgr.getOutDatasize();
		}
	
		// Limit state turns on above load 32 and turns off only below 30 with the cache under two
		// thirds, so it does not flap between the two.
		if( dwLoad > 32 && !m_bNetworkLimit)
		{
			if(Base.openlog)
			QHLogger.warning("AsyncNetwork check_load EnterLimitState DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad);
			EnterLimitState();
		}
	
		if( dwLoad < 30 && inqueuesize < cacheSizeLimit*2/3 && m_bNetworkLimit)
		{
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load LeaveLimitState DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad);
			LeaveLimitState();
		}
		// The tiers follow the cache fill level. With a 3 MB limit: above 3145728 bytes, 10240 B/s
		// plus limit state; above 2516582, 65536; above 2097152, half the disk rate with a floor
		// of 131072; above 1048576, the disk rate with the same floor; otherwise the configured
		// speed.
		if(inqueuesize > Base.cacheSizeLimit)
		{
			SetLimitSpeed(10240);
			EnterLimitState();
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load15 DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad+" LimitSpeed:"+m_nNetworkLimitSpeed+"cacheDatasize:"+inqueuesize);
		}
		else if( inqueuesize > cacheSizeLimit*4/5 )
		{
			SetLimitSpeed(64*1024);
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load12 DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad+" LimitSpeed:"+m_nNetworkLimitSpeed+" cacheDatasize:"+inqueuesize);
		}
		else if( inqueuesize > cacheSizeLimit*2/3 )
		{
			SetLimitSpeed((int) diskRate/2);
			if(m_nNetworkLimitSpeed<128*1024)
			{
				SetLimitSpeed(128*1024);
			}
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load10 DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad+" LimitSpeed:"+m_nNetworkLimitSpeed+" cacheDatasize:"+inqueuesize);
		}
		else if(inqueuesize > cacheSizeLimit/3 )
		{
			SetLimitSpeed((int) diskRate);
			if(m_nNetworkLimitSpeed<128*1024)
			{
				SetLimitSpeed(128*1024);
			}
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load5 DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad+" LimitSpeed:"+m_nNetworkLimitSpeed+" cacheDatasize:"+inqueuesize);
		}
		else
		{
			SetLimitSpeed(Base.NetworkLimitSpeed*1024);
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_load0 DiskMgr:"+Base.DiskMgrLoad+" TaskMgr:"+Base.TaskMgrLoad+" LimitSpeed:"+m_nNetworkLimitSpeed+" cacheDatasize:"+inqueuesize);
		}
	
		// When the disk writes over 100 KB/s yet the buffered data would take more than 30 s to
		// flush, the budget is halved. For example, 7000000 bytes at 200000 B/s gives 35, so the
		// budget halves. The rate check also keeps the divisor non-zero.
		if(diskRate > 100*1024 && (inqueuesize/diskRate) > 30)
		{
			SetLimitSpeed(m_nNetworkLimitSpeed/2);
			if(Base.openlog)
				QHLogger.info("AsyncNetwork check_loadSpeed NetworkLimitSpeed:"+m_nNetworkLimitSpeed);
		}
	
	}
	/**
	 * Once per second it ticks UTP, recomputes the budget, refills it, purges stopped sockets and
	 * ticks live ones. The half-open pass runs on every call. If the clock goes backwards, both
	 * time marks reset to now.
	 */
	public int Ontimer() throws InterruptedException
	{
		long cur_time= System.currentTimeMillis();
		if(cur_time<m_ontimertime)
		{
			m_dwLastUpdateHalfOpen=cur_time;
			m_ontimertime=cur_time;
		}
		if(cur_time-m_ontimertime>1000)
		{
			if (theUTP != null)
				theUTP.Ontimer(cur_time);				
			check_load();
			// The refill comes after check_load, so a new speed applies to the second that is just
			// starting.
			m_nNetworkLimitLast = m_nNetworkLimitSpeed;
			
			m_ontimertime=cur_time;
			Set<Map.Entry<SelectableChannel, CAsyncSocketEx>> entrys = m_mapSocket.entrySet();
			Iterator<Map.Entry<SelectableChannel, CAsyncSocketEx>> it = entrys.iterator();
			while(it.hasNext())
			{
				Map.Entry<SelectableChannel, CAsyncSocketEx> entry = it.next();
				SelectableChannel socketChannel = entry.getKey();
				CAsyncSocketEx  asyncsocket = entry.getValue();
				if (asyncsocket.m_bStop)
				{
					try {
						socketChannel.close();
					} catch (IOException e) {
						if(Base.openlog){
							StringWriter sw=new StringWriter();
							PrintWriter pw=new PrintWriter(sw);
							e.printStackTrace(pw);
							QHLogger.severe("CAsyncNetwork Ontimer socketChannel.close error:"+sw.toString());
						}
					}
					SelectionKey key = socketChannel.keyFor(m_selector);
					if (null != key)
					{
						key.cancel() ;
					}
					// Removal goes through the iterator, which keeps the loop valid while entries
					// are dropped.
					it.remove();
				}
				else
				{
					asyncsocket.Ontimer(cur_time);
				}
	
			}
		}
		StartPendingConnection();
		return 0;
	}
	
	/**
	 * Starts a non-blocking connect, but only if the channel is neither connected nor pending. An
	 * immediate success calls OnConnect(0) at once; otherwise the key switches to connect interest
	 * and DealNetEvent finishes the connect. Errors are logged, and the method always returns 0.
	 */
	public int Connect(CAsyncSocketEx socket)
	{
		try {
			Boolean isConnected= true;
			SocketChannel socketchannel = (SocketChannel) socket.m_socketChannel;
			if(!socketchannel.isConnected() && !socketchannel.isConnectionPending())
			{
				if(Base.openlog){
					QHLogger.info("CAsyncNetwork Connect:");
				}
				socketchannel.configureBlocking(false);
				isConnected = socketchannel.connect(socket.m_inetSocketAddress);
				SelectionKey key= socketchannel.register(m_selector, SelectionKey.OP_READ);
				if(isConnected)
				{
					socket.OnConnect(0);
				}
				else
				{
					key.interestOps(SelectionKey.OP_CONNECT);
				}
			}
			else{
				if(Base.openlog){
					QHLogger.info("CAsyncNetwork not Connect:");
				}
			}

		} catch (Exception e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork Connect error:"+sw.toString());
			}
		}
		return 0;
	}
	
	/**
	 * The direct counterpart of the tracker-socket request: it binds once, without retries, and
	 * watches for read only. On failure the channel is closed, and 0 is returned in either case.
	 */
	public int CreateTrackerUdpSocket(CAsyncSocketEx socket)
	{
		DatagramChannel channel=null;
		try {
			channel=DatagramChannel.open();
			channel.configureBlocking(false);
			socket.m_socketChannel = channel;
			DatagramSocket s=channel.socket();
			s.bind(socket.m_localSocketAddress);
			channel.register(m_selector, SelectionKey.OP_READ);
			m_mapSocket.put(channel, socket);
			return 0;
		}catch (Exception e) {
			if (null != channel)
			{
				try {
					channel.close();
				} catch (IOException e1) {
				}
			}
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork CreateTrackerUdpSocket error:"+sw.toString());
			}
		}
		return 0;
	}
	
	/**
	 * The direct counterpart of the TCP-socket request, without the stop check. It returns false
	 * if the channel cannot be opened.
	 */
	public boolean CreateTCPSocket(CAsyncSocketEx socket){
		try {
			SocketChannel channel = SocketChannel.open();
			socket.m_socketChannel = channel;
			m_mapSocket.put(channel, socket);
		} catch (Exception e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork CreateTCPSocket error:"+sw.toString());
			}
			return false;
		}
		return true;
	}
	@Override
	public void run(){
		for(long i=0;m_run;)
		{
			try{
				i++;
				if(Base.sumTaskNum >0 || m_mapSocket.size() > 1 || i%200 == 0)
				{				
					Ontimer();
				}
				DealwithMsg();
				if(Base.sumTaskNum > 0 || m_mapSocket.size() > 1 || i%200 == 0)
				{
					DealNetEvent();
				}
			}
			catch (Exception e) {
				if(Base.openlog){
					StringWriter sw=new StringWriter();
					PrintWriter pw=new PrintWriter(sw);
					e.printStackTrace(pw);
					QHLogger.severe("CAsyncNetwork run error:"+sw.toString());
				}
			}
			catch (OutOfMemoryError e)
			{
				if(Base.OOMState==0){
					Base.OOMState=1;
					Base.OOMStateTime=System.currentTimeMillis();
					Base.cacheSizeLimit = 3*1024*1024;
					Base.NetworkLimitSpeed=512*1024;
				}
			}
		}
		// m_uninitSem is set only by the eSyncUninit message, which is the only code here that
		// clears m_run.
		m_uninitSem.release();
		return;
	}

	/**
	 * Like the other Async methods below, it only queues the request at the tail and always
	 * returns true. If the insert is interrupted, the request is lost and only a log line remains.
	 */
	public boolean AsyncCreateTCPSocket(CAsyncSocketEx socket) 
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncCreateTCPSocket;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
		
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
			}
		}
		return true;
	}
	
	public boolean AsyncCreateUDPSocket(CAsyncSocketEx socket) 
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncCreateUDPSocket;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
			
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
			}
		}
		return true;
	}
	
	public boolean AsyncCreateUDPTrackerSocket(CAsyncSocketEx socket) 
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
			
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
			}
		}
		return true;
	}

	public boolean AsyncConnect(CAsyncSocketEx socket)
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncConnect;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncConnect error:"+sw.toString());
			}
		}
		return true;
	}

	public boolean AsyncCloseSocket(CAsyncSocketEx socket)
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncCloseSocket;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncCloseSocket error:"+sw.toString());
			}
		}
		return true;
	}

	public boolean AsyncCloseUTPSocket(CAsyncSocketEx socket)
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncCloseUTPSocket;
		data.socket = socket;
		try {
			m_queue.InserTail(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncCloseUTPSocket error:"+sw.toString());
			}
		}
		return true;
	}
	
	/**
	 * Queued at the head, so it is handled before requests already waiting. It does not wait for
	 * the close to finish.
	 */
	public boolean SyncCloseSocket(CAsyncSocketEx socket)
	{
		MsgNetData data = new MsgNetData();
		data.type =eAsyncNetworkMsg.eSyncCloseSocket;
		data.socket = socket;
		try {
			m_queue.InsertHead(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork SyncCloseSocket InserTail error:"+sw.toString());
			}
		}
		return true;
	}

	/**
	 * A null array is rejected with false. An empty array is queued but later ignored by
	 * DealwithMsg.
	 */
	public boolean AsyncDns(CAsyncSocketEx socket,InetAddress[] inetaddress)
	{
		if(inetaddress==null){
			return false;
		}
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncDNS;
		data.socket = socket;
		data.inetArr = inetaddress;
		try {
			m_queue.InserTail(data);
		}
		catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork SyncCloseSocket AsyncDns error:"+sw.toString());
			}
		}

		return true;
	}
	
	public boolean AsyncSendMsg(CAsyncSocketEx socket ,byte[] data)
	{
			MsgNetData msg=new MsgNetData();
			msg.type = eAsyncNetworkMsg.eAsyncSendMsg;
			msg.socket = socket;
			msg.data = data;
			try {
				m_queue.InserTail(msg);
			} catch (InterruptedException e) {
				if(Base.openlog){
					StringWriter sw=new StringWriter();
					PrintWriter pw=new PrintWriter(sw);
					e.printStackTrace(pw);
					QHLogger.severe("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
				}
			}
		return true;
	}
	
	public boolean AsyncUDPSendMsg(CAsyncSocketEx socket ,Object classData,int cmdID)
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncUdpSendMsg;
		data.socket =socket;
		data.classData=classData;
		data.cmdID = cmdID;
		try {
			m_queue.InserTail(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
			}
		}
		return true;
	}
	
	public boolean AsyncUDPSendMsgTo(CAsyncSocketEx socket ,Object classData,int cmdID)
	{
		MsgNetData data = new MsgNetData();
		data.type = eAsyncNetworkMsg.eAsyncUdpSendMsgTo;
		data.socket =socket;
		data.classData=classData;
		data.cmdID = cmdID;
		try {
			m_queue.InserTail(data);
		} catch (InterruptedException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
			}
		}
		return true;
	}
	
	/**
	 * Returns false, without adding anything, when the socket is already pending.
	 */
	public boolean AddToPendingList(CHttpSocket socket)
	{
		if ( !m_listTCP.contains(socket) )
		{
			m_listTCP.add( socket );
			return true;
		}
		return false;
	}
	
	public boolean RemoveFromPendingList(CHttpSocket socket)
	{
		
		return m_listTCP.remove( socket );
	}
	
	/**
	 * Stops counting as soon as 8 half-open sockets are found.
	 */
	public boolean IsTooManyHalfSocket()
	{
		int count = 0;
		for (CHttpSocket socket: m_listTCP )
		{			
			if ( socket.IsHalfOpen() )
				count++;
			if (count >= m_nMaxHalfOpen)
				return true;
		}
		return false;
	}
	
	/**
	 * Runs at most once every 500 ms and returns true when skipped. It counts half-open sockets
	 * and returns false at the cap; otherwise it retries up to cap-minus-count pending sockets.
	 * For example, with 5 half-open, up to 3 are retried.
	 */
	public boolean StartPendingConnection()
	{
		int count = 0;
		
		long time = System.currentTimeMillis() - m_dwLastUpdateHalfOpen;
		if ( time > 500  || time <= 0 )
			m_dwLastUpdateHalfOpen = System.currentTimeMillis();
		else
			return true;
		
		for (CHttpSocket socket: m_listTCP )
		{			
			if ( socket.IsHalfOpen() )
				count++;
		}
		
		if (m_nMaxHalfOpen <= count)
			return false;
		
		int nLeft = m_nMaxHalfOpen - count;
		
		for (CHttpSocket socket: m_listTCP )
		{
			if ( !socket.IsPending() )
				continue;
			
			socket.RetryConnect();
			if ( 0 == --nLeft )
				break;
		}
		
		return true;
	}
	
	
	/**
	 * Closes, cancels and unmaps the channel directly, without calling the owner's OnClose as the
	 * queued close does.
	 */
	public boolean CloseSocke(CAsyncSocketEx socket)
	{
		SocketChannel socketChannel = (SocketChannel) socket.m_socketChannel;
		try {
			socketChannel.close();
		} catch (IOException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork CloseSocke error:"+sw.toString());
			}
		}
		SelectionKey key = socketChannel.keyFor(m_selector);
		if (null != key)
		{
			key.cancel();
		}
		m_mapSocket.remove(socketChannel);
		return true;
	}
	
	/**
	 * Closing the channel cancels its selector keys; the map entry is removed here.
	 */
	public boolean CloseUTPSocket(CAsyncSocketEx socket)
	{
		DatagramChannel datagramChannel = (DatagramChannel) socket.m_socketChannel;
		try {
			datagramChannel.close();
		} catch (IOException e) {
			if(Base.openlog){
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				e.printStackTrace(pw);
				QHLogger.severe("CAsyncNetwork CloseSocke error:"+sw.toString());
			}
		}
		m_mapSocket.remove(datagramChannel);
		return true;
	}
	
	/**
	 * The flag is read by DealNetEvent on every ready key.
	 */
	public boolean EnterLimitState()
	{
		m_bNetworkLimit = true;
		return true;
	}
	
	public boolean LeaveLimitState()
	{
		m_bNetworkLimit =false;
		return true;
	}
	
	/**
	 * Takes effect at the next refill of the per-second budget in Ontimer.
	 */
	public void SetLimitSpeed(int dwSpeed)
	{
		m_nNetworkLimitSpeed=dwSpeed;
	}
	
	public boolean IsLimitState()
	{
		return m_bNetworkLimit;
	}
}
