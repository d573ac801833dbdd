/*
 * Base for asynchronous socket objects. It keeps the channel, socket type and remote and local
 * addresses in public fields, and every connect, send, receive, DNS and timer callback defaults to
 * an empty body that returns 0 where it has a result, so a subclass overrides only the events it
 * needs.
 */
package com.qihoo.pdown.taskmgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

public abstract class CAsyncSocketEx extends CP2PSocketBase
{
	/**
	 * Volatile so a write from Close on one thread is seen by other threads reading the flag.
	 */
	public volatile boolean m_bStop = false;
	public SelectableChannel m_socketChannel;
	public int m_socketType = 0;
	public InetSocketAddress m_inetSocketAddress;
	public InetSocketAddress m_localSocketAddress;
	
	public int Connect(String nTargetHost, int nPort){return 0;}
	/**
	 * Sets only the stop flag; it does not touch the channel.
	 */
	public int Close(){ m_bStop = true; return 0;};
	
	public int Ontimer(long nCurTime){return 0;};
	public int OnSend(int nErrorCode) throws IOException {return 0;};
	
	public int OnDns(InetAddress []arrAddress){return 0;};
	public void OnConnect(int nErrorCode){};
	public void OnClose(int nErrorCode){};
	public int OnReceive(int nErrorCode){return 0;};
	
	public void OnAsyncConnect(InetSocketAddress inetSocketAddress){};
	public void CallBackClass(){};
	public int OnAsyncSend(byte [] data){return 0;};
	
	void OnAsyncUdpSendTo(Object SocketChannel, int nPort, int nKey){};
	void OnAsyncUdpSend(Object SocketChannel, int nPort, int nKey){};
}
