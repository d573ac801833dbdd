/*
 * Runs one download task that fetches a file by HTTP byte ranges, by peer-to-peer slices, or both,
 * and writes it through the shared disk manager while PieceMgr tracks which parts are finished.
 * Init parses the pdown string, chooses the download-type bitmask, builds HttpMgr, P2pMgr and
 * PieceMgr, and restores earlier progress from the ".temp!" bitmap file. StartTask, StopTask and
 * DeleteTask then drive those managers. The periodic Timer and the OnNotify callbacks for DNS,
 * HTTP, P2P and disk results move the task through m_nStatus and m_nFinishStatus. When PieceMgr
 * reports the file complete, IsContinueDownload starts a check or a rename, and the disk callbacks
 * set the final success or failure; some HTTP errors switch to a whole-URL download on its own
 * thread.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.Mntent;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.Traffic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Init must run first: most public methods return false or do nothing while m_bInit is false, and
 * UnInit sets httpMgr and pieceMgr to null until Init builds new ones.
 */
public class Task {
	/**
	 * Discards all progress and starts the same task again from zero. The same task id, pdown
	 * string and file name are used for the new start.
	 */
	public void ReStartTask(){
		if (Base.openlog)
		    QHLogger.severe("TaskID:[" + m_nTaskID + "]  ReStartTask");
		
		try{
        	// DeleteTask(true) asks the disk manager to delete its file. UnInit releases the file
        	// name reserved in Base, which has to happen before Init so that setFileName can pick
        	// the same name again.
        	DeleteTask(true);
        	UnInit();
        	
        	File fileBaseFile = new File(strFileName);      
            File fileTempFileName = new File(strFileName + ".temp");      
            File fileTempFileName1 = new File(strFileName + ".temp!");    
            
            // Removes the final file, the ".temp" data file and the ".temp!" bitmap, so CheckFile
            // in the next Init finds nothing to restore. Exceptions during teardown are swallowed,
            // so the restart always continues.
            fileBaseFile.delete();   
            fileTempFileName.delete();   
            fileTempFileName1.delete(); 
        }catch(Exception e){
        	
        }
        Init(m_nTaskID,strPdown,strFileName);
        StartTask();
    }

	/**
	 * Resets every per-task field, parses the pdown string and builds new managers. It always
	 * returns true. Per-task values from SetParam, such as cookie, agent, checkdata and tfw, are
	 * not reset here. The one-second work timer in Timer and the timeout in QueryTask both count
	 * from the ticks set here.
	 */
	public boolean Init(int nTaskID,String strPdown,String strMFileName){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + nTaskID + "] task init ...");

		//重置代理
		proxyMgr.ResetProxy();
		
		// The string is trimmed before it is stored and parsed; a null pdown throws at this point.
		strPdown = strPdown.trim();
		//	 初始化数据
		this.m_nTaskID = nTaskID;
		this.strPdown = strPdown;
		// setFileName may add a counter to the name, for example "a.apk" becomes "a1.apk" when
		// "a.apk" is taken. The temp, bitmap and torrent names below are all built from the chosen
		// name.
		this.strFileName = setFileName(strMFileName);

	    strTempFileName = strFileName+".temp";
	    strTempFileName1 = strFileName+".temp!";
	    strTorrentFile = strFileName+".trt";
	    m_lFileLen = 0;
	    m_lTempFileLen = 0;
	    m_lDownedLen = 0;
	    
	    // 解析pdown地址	
	    urlParser = new PdownMgr();
	    urlParser.ParsePdown(strPdown);	    
	    m_dwTick = System.currentTimeMillis();
	    m_dwTimeTick = m_dwTick;
	    m_dwStartTick = m_dwTick;       
	    m_dwStopTick = m_dwTick;
	    m_dwNatStatusTick = m_dwTick;
	    // -1 means "not yet recorded". OnNotifyHttpHeader and OnNotifyHttpDns store the elapsed
	    // time of the first header and first DNS answer only while the value is still -1.
	    m_dwDataTick =-1;
	    m_dwDNSTick = -1;
	    m_nErrCode = 0;
	    m_nErrorType = 0;
	    
	    m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_WORK;
	    m_nStatus = TASK_UNKOWN;

	    m_nTorrentStatus = TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal();;
	    m_nTorrentFileLen = 0;
	    m_pTorrentBuffer = null;

	    m_bDiskHashInit = false;
	    // m_nDownType is a bitmask: the P2S bit selects HTTP and the P2P bit selects peers, and
	    // both bits may be set. The check that follows narrows it to HTTP only.
	    m_nDownType = urlParser.GetDownloadType();
	    if(Base.OOMState == 2 || Base.Android_OSVersion <= 10){
	    	//内存紧张或系统版本过低时只用http下载
	    	m_nDownType = Base.P2SP_TASK_TYPE_P2S;
	    }
	    
	    m_bDiskInit = false;
	    m_bIsRename = false;
	    m_strLogInfo = null;
	    
	    m_urlDownload = false;
	    m_urlDownloadRunning = false;
	    m_urlDownloadExit = false;
		m_urlDownloadLen = 0;

		m_bP2SFail = false;
		m_bP2PFail = false;
		
		// The FAT check is made on the requested name. Its result decides whether a "maxconnect"
		// value is passed on to pieceMgr in SetParam.
		m_bWindows = Mntent.IsDirFat(strMFileName);
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "]   m_bWindows: " + m_bWindows);
		
	    //	构造HTTP/P2P下载类
	    httpMgr = new HttpMgr();
	    p2pMgr = new P2pMgr();
	    
	    //	构造PieceMgr
	    pieceMgr = new PieceMgr(m_nTaskID);
	    // The HTTP manager is initialized only when the P2S bit is set, although the object is
	    // always created.
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2S) > 0){
            httpMgr.InitHttpMgr(nTaskID);
       		pieceMgr.SetHttpMinPiece(2);
        }
	    // Setting m_nCheck to 1 for P2P tasks turns on the data-status check branch in
	    // IsContinueDownload once a torrent has come from peers.
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.InitP2pMgr(urlParser.GetFileHash(),urlParser.GetFileLength(),m_nTaskID,urlParser.GetP2PMaxConn());
	    	p2pMgr.SetReqTorrentNum(5);     
            
            m_nCheck = 1;
	    }
	    else{
            m_nCheck = 0;
	    }
        
		pieceMgr.SetP2pWinRange(2);
		pieceMgr.Init();
		
		// A length of 0 means unknown. It is filled in later from the HTTP response in
		// StartHttpDownloads or OnNotifyHttpHeader, or from a torrent.
		m_lFileLen = urlParser.GetFileLength();
		
		if(m_lFileLen > 0){
			pieceMgr.SetFileSize(m_lFileLen);
		}
	    //	校验文件
	    CheckFile(); 
	    
	    // CheckFile, called just above, marks the task finished if the final file already exists.
	    // If the ".temp" file exists, it restores progress from the ".temp!" bitmap. Only after
	    // that does the task accept calls.
	    m_bInit = true;
	    
	    return true;
	}
	
	/**
	 * Shuts down the HTTP and piece managers and releases the file name reserved in Base. p2pMgr
	 * and urlParser are left in place. It always returns false. Until Init runs again, the
	 * managers are null and must not be reached.
	 */
	public boolean UnInit() throws IOException{
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] task Unint ...");

	    httpMgr.UnInitHttpMgr();
	    pieceMgr.UnInit();	        
		
		Base.DeleteFileName(strFileName); 
		httpMgr = null; 
		pieceMgr = null;
		
		m_bInit = false;
		
		return false;
	}    
	
	///////////////////////////////////////////////////////////////////////
	public boolean StartTask(){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] StartTask ....strPdown:" + strPdown + " FileName:" + strFileName);
		
	    if(m_bInit == false) 
	    	return false;
	    
	    m_dwTick = System.currentTimeMillis();
	    if(m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_SUCESS){
	    	return true;
	    }
	    
	    if(((m_nDownType & Base.P2SP_TASK_TYPE_P2S) > 0) && !httpMgr.AsyncStartHttpMgr(urlParser.GetHttpUrl(),m_lFileLen,m_lTempFileLen > 0)){
	    	SetErrorStatus(httpMgr.GetErrCode());
	    }
	    
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.AsyncStartP2pMgr();   
	    }
	    
		m_nStatus = TASK_RUNNING;
		m_dwStartTick = System.currentTimeMillis();
		m_dwStopTick = m_dwStartTick;
		
		return true;
	}
	
	/**
	 * P2P stops asynchronously and HTTP synchronously. Outstanding piece allocations are cancelled
	 * unless the task has already succeeded. Setting the stop tick freezes the start-to-stop
	 * window that QueryTask uses for the average rate. The exit flag ends the loop of any
	 * whole-URL download thread.
	 */
	public boolean StopTask(){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] StopTask ....");
	    if(m_bInit == false) 
	    	return false;
	    
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.AsyncStopP2pMgr();
	    }
	    
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2S) > 0){
	    	httpMgr.SyncStopHttpMgr();
	    }
	    
	    if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_SUCESS)
	    	pieceMgr.CancelAllCID();
		
		m_nStatus = TASK_PAUSE;
		m_dwStopTick = System.currentTimeMillis();
	   	m_urlDownloadExit = true;


	    // Downloaded plus restored bytes. OnNotifyHttpHeader uses this to decide whether a failed
	    // header on resume forces a restart.
	    m_lDownedLen = pieceMgr.GetDownLength() + pieceMgr.GetRestoreLength();
								
		return true;		
	}

	/**
	 * Works like StopTask, but removes the HTTP manager, stops the disk file (deleting it when
	 * bDeleteFile is true) and cancels CIDs even after success. Before it marks the task paused,
	 * it logs the summary line from getLogInfo.
	 */
	public boolean DeleteTask(boolean bDeleteFile){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] DeleteTask .... DeleteFile:" + bDeleteFile);

	    if(m_bInit == false) 
	    	return false;
	      
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.AsyncStopP2pMgr();
	    }
	    
	    if((m_nDownType & Base.P2SP_TASK_TYPE_P2S) > 0){
	    	httpMgr.RemoveHttpMgr();
	    }
	    
	    diskMgr.StopFile(m_nTaskID,bDeleteFile);
	    pieceMgr.CancelAllCID();
    
	    String strTemp = getLogInfo();
	    if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] DeleteTask ...." + strTemp);
	    
	    m_nStatus = TASK_PAUSE;
	    m_dwStopTick = System.currentTimeMillis();
	   	m_urlDownloadExit = true;
	    
		return true;
	}
	
	public int getTaskStatus() {
		return m_nStatus;
	}
	
	/**
	 * Fills pInfo with a snapshot. The first branch reads byte counts from the whole-URL download;
	 * the second reads them from PieceMgr. It also has side effects: it updates the progress tick,
	 * may switch the TFW mode, and may mark the task timed out. Callers therefore drive timeout
	 * detection by polling it.
	 */
	public boolean QueryTask(TaskInfo pInfo){
		if (!m_bInit) {
			return false;
		}

		long dwTick = System.currentTimeMillis();

		if (m_urlDownload) {
			pInfo.I64CurDownload = m_urlDownloadLen;
			pInfo.I64FileLen = m_lFileLen;

			pInfo.I64P2PDownloadLen = 0;
			pInfo.I64P2SDownloadLen = m_urlDownloadLen;
			pInfo.I64TotalDownloadLen = m_urlDownloadLen;

			pInfo.I64UploadLen = 0;

			pInfo.nFinishStatus = m_nFinishStatus;
			pInfo.nStatus = m_nStatus;
			pInfo.strFileName = strFileName;

			pInfo.strContentType = httpMgr.getContentType();
			pInfo.nP2PDownloadRate = 0;

			pInfo.I64WifiDownloadLen = m_I64WifiDataLen;
			pInfo.I64NotWifiDownloadLen = m_I64NotWifiDataLen;

			pInfo.nP2SDownloadRate = m_urlDownloadtraffic
					.GetDownloadRate(5, dwTick);
			pInfo.nSliceSize = Base.PIECEMGR_SLICE_SIZE;
			pInfo.nBitLen = 0;
			pInfo.bBitmap = null;
			pInfo.I64SpeedUpDataLen = 0;
			pInfo.dwCheckDataTime = m_dwCheckDataTime;
			pInfo.nCheckDataStatus = m_nCheckDataStatus;
			// nCheckData is 1 only after m_nCheck reaches 2, which means the check finished.
			if (m_nCheck == 2)
				pInfo.nCheckData = 1;
			else
				pInfo.nCheckData = 0;
		} else {
			pInfo.I64CurDownload = pieceMgr.GetDownLength();
			pInfo.I64FileLen = pieceMgr.GetFileSize();

			pInfo.I64P2PDownloadLen = pieceMgr.GetP2PDownLength();
			pInfo.I64P2SDownloadLen = pieceMgr.GetP2SDownLength();
			// The total includes bytes restored from an earlier session; I64CurDownload counts
			// only this session's bytes.
			pInfo.I64TotalDownloadLen = pieceMgr.GetDownLength()
					+ pieceMgr.GetRestoreLength();

			pInfo.I64UploadLen = 0;

			pInfo.nFinishStatus = m_nFinishStatus;
			pInfo.nStatus = m_nStatus;
			pInfo.strFileName = strFileName;

			pInfo.strContentType = httpMgr.getContentType();

			pInfo.I64WifiDownloadLen = m_I64WifiDataLen;
			pInfo.I64NotWifiDownloadLen = m_I64NotWifiDataLen;

			pInfo.nP2SDownloadRate = httpMgr.GetDownRate(dwTick);
			pInfo.nP2PDownloadRate = p2pMgr.GetDownRate(dwTick);
			pInfo.nSliceSize = Base.PIECEMGR_SLICE_SIZE;
			pInfo.nBitLen = pieceMgr.GetBitLength();
			pInfo.bBitmap = pieceMgr.GetFinBitfield();

			// The speed-up figure is the HTTP manager's own speed-up bytes plus all P2P bytes.
			pInfo.I64SpeedUpDataLen = httpMgr.getSpeedUPDataLen()
					+ pInfo.I64P2PDownloadLen;

			pInfo.dwCheckDataTime = m_dwCheckDataTime;
			pInfo.nCheckDataStatus = m_nCheckDataStatus;
			if (m_nCheck == 2)
				pInfo.nCheckData = 1;
			else
				pInfo.nCheckData = 0;
		}

		// Average rate in bytes per second. While running, start equals stop and the rate is taken
		// over the time elapsed so far. For example, 5,000,000 bytes after 10,000 ms gives
		// 500,000. If the clock moved backwards, all ticks are reset to now and the rate is 0.
		if (m_dwStartTick == m_dwStopTick) {
			if (dwTick > m_dwStartTick) {
				pInfo.DownloadRate = (int)((pInfo.I64CurDownload * 1000) / (dwTick - m_dwStartTick));
			} else {
				pInfo.DownloadRate = 0;
				if (dwTick < m_dwStartTick) {
					m_dwTimeTick = dwTick;
					m_dwStartTick = dwTick;
					m_dwStopTick = dwTick;
					m_dwNatStatusTick = dwTick;
				}
			}
		} else {
			// After a stop, the rate is taken over the fixed start-to-stop window. Because the two
			// ticks differ on this path, the divisor is nonzero.
			pInfo.DownloadRate = (int) ((pInfo.I64CurDownload * 1000) / (m_dwStopTick - m_dwStartTick));
		}

		pInfo.nTaskid = m_nTaskID;
		pInfo.nUploadRate = 0;

		// m_dwTick marks the last moment of progress. It is refreshed while either rate is nonzero
		// or the task is not running, so idle time builds up only while the task runs with zero
		// rates.
		if (pInfo.nP2SDownloadRate != 0 || pInfo.nP2PDownloadRate != 0
				|| m_nStatus != TASK_RUNNING) {
			m_dwTick = dwTick;
		}

		// Timeout handling applies only when a global timeout is configured and the task is
		// running and still working.
		if ((Base.taskTimeout != 0)
				&& (m_nStatus == TASK_RUNNING)
				&& (m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_WORK)) {
			// After 10 seconds without progress, a task with TFW enabled switches the HTTP manager
			// to mode 2 once. m_bSetTFWMode prevents a second switch here or in SetErrorStatus.
			if (m_EnableTFW && !m_bSetTFWMode
					&& dwTick - m_dwTick > 10 * 1000) {
				httpMgr.setTFWMode(2); //HTTP
				m_bSetTFWMode = true;
			}
			
			// Under memory state 2, the global timeout is forced to 10 seconds. Base.taskTimeout
			// is shared, so every task is affected.
			if(Base.OOMState == 2){
				Base.taskTimeout = 10;
			}
			
			// The task times out when it has been idle longer than taskTimeout seconds and the
			// file is incomplete or its length is unknown. For example, with a timeout of 30 and
			// 31,000 ms idle, length 100 and total 60 times out, but length 100 and total 100 does
			// not.
			if (dwTick - m_dwTick > Base.taskTimeout * 1000
					&& ((pInfo.I64FileLen > 0 && pInfo.I64FileLen != pInfo.I64TotalDownloadLen) || (pInfo.I64FileLen == 0))) {
				m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_TIMEOUT;
				m_nErrorType = TASK_ERROR_TIMEOUT;
			}
		}
		
		return true;
	}
	
	/**
	 * Every name and value pair goes to httpMgr first; the names known here then also update task
	 * fields. Non-numeric values for checkdata, writefile, tfw, maxconnect or limitspeed throw
	 * NumberFormatException from Integer.parseInt. It always returns true.
	 */
	public boolean SetParam(String strParaName,String strParaValue,String[] strAddr)
	{
		httpMgr.SetParam(strParaName, strParaValue, strAddr);
		
		
		if(strParaName.equals("agent")){
			m_urlDownloadAgent = strParaValue;
		}
		else if(strParaName.equals("cookie")){
			m_urlDownloadCookie = strParaValue;
		}
		else if(strParaName.equals("refer")){
			m_urlDownloadRefer = strParaValue;
		}
		else if(strParaName.equals("checkdata")){
			m_bCheckData = Integer.parseInt(strParaValue) > 0;
		}
		else if(strParaName.equals("writefile")){
			m_bWriteFile = Integer.parseInt(strParaValue) > 0;
		}
		else if(strParaName.equals("tfw")){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]  TFWMode:" + strParaValue);
			
			// A value of 1 sets TFW mode 1 on the HTTP manager at once. Any other positive value
			// enables the deferred switch in QueryTask and SetErrorStatus. Zero or a negative
			// value disables it.
			if(Integer.parseInt(strParaValue) == 1){
				httpMgr.setTFWMode(1);  //P2S
			}else{
				m_EnableTFW = Integer.parseInt(strParaValue) > 0;
			}
		}
		else if (strParaName.equals("maxconnect")) {
			if (Base.OOMState != 2) { // 内存清理一次，不能有大的下载
				// A global MaxConnect of 1 forces one connection. Otherwise the value is clamped
				// to 1..5, for example "8" becomes 5 and "0" becomes 1.
				if (Base.MaxConnect == 1) {
					m_nMaxConnects = 1;
				} else {
					m_nMaxConnects = Integer.parseInt(strParaValue);

					if (m_nMaxConnects <= 0)
						m_nMaxConnects = 1;
					else if (m_nMaxConnects > 5)
						m_nMaxConnects = 5;
				}
				// The value reaches pieceMgr only on FAT directories. In every case Timer later
				// replaces m_nMaxConnects with the count returned by httpMgr.OnTime.
				if (m_bWindows) {
					pieceMgr.setMaxConnects(m_nMaxConnects);
				}
			}
		}
		else if (strParaName.equals("limitspeed")) {
			int nLimitNetWork = Integer.parseInt(strParaValue);
			// Zero or a negative value becomes 100 * 1024 = 102,400. The limit is a global in
			// Base, so it applies to all tasks.
			Base.NetworkLimitSpeed = nLimitNetWork <= 0 ? (100 * 1024):nLimitNetWork;
		}
		else if (strParaName.equals("pdown")) {
			ProcP2PParam(strParaValue);
		}
		else if (strParaName.equals("http")) {
			ProcHttpParam(strParaValue);
		}
		return true;
	}
	
	/**
	 * Replaces the task's pdown string, but only while paused and only when the new file length
	 * fits the old one. The new string is parsed into a local parser for the comparison and then
	 * parsed again into the task's parser. m_nDownType and the managers are not changed.
	 */
	private void ProcHttpParam(String strPdown){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcHttpParam start...");
		
		if(m_nStatus != TASK_PAUSE){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcHttpParam 1111...");
			return;
		}
		
		PdownMgr urlParser = new PdownMgr();
		urlParser.ParsePdown(strPdown);
		
		long ViceFileLen = this.urlParser.GetFileLength();
		long NeweFileLen = urlParser.GetFileLength();
		
		// A nonzero earlier parsed length must match the new one. For example, old 1000 and new 0
		// is rejected, while old 0 is accepted.
		if(ViceFileLen != 0 && ViceFileLen != NeweFileLen){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]   ProcHttpParam 2222...");
			return;
		}
		
		
		// A known file length must also match any positive new length.
		if(m_lFileLen > 0 && NeweFileLen > 0 && NeweFileLen != m_lFileLen){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcHttpParam 3333...");
			return ;
		}

		this.strPdown = strPdown.trim();
		this.urlParser.ParsePdown(this.strPdown);
		
		
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcHttpParam   " + strPdown);
		return;
	}
	
	/**
	 * Adds P2P to a running HTTP-only task. It is rejected unless the task is running, not already
	 * P2P, still working, and has the same HTTP URL and a compatible length. The time since start
	 * is saved in m_dwSetP2PTick and reported as S17.
	 */
	private void ProcP2PParam(String strPdown){	
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam start...");
		
		if(m_nStatus != TASK_RUNNING){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam 1111...");
			return;
		}
		
		if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam 222...");
			return;
		}
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam 3333...");
			return;
		}
		
		PdownMgr urlParser = new PdownMgr();
		urlParser.ParsePdown(strPdown);
		
		if(!urlParser.GetHttpUrl().equals(this.urlParser.GetHttpUrl())){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam http set error...");
			return;			
		}
			
		
		long ViceFileLen = this.urlParser.GetFileLength();
		long NeweFileLen = urlParser.GetFileLength();
		
		if(ViceFileLen != 0 && ViceFileLen != NeweFileLen){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam 55555...");
			return;
		}
		
		if(m_lFileLen > 0 && NeweFileLen > 0 && NeweFileLen != m_lFileLen){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam 66666...");
			return ;
		}

		// The untrimmed string is parsed into the task's parser, and this.strPdown is left
		// unchanged. The type is then read again from the new parse.
		this.urlParser.ParsePdown(strPdown);
		this.m_nDownType = this.urlParser.GetDownloadType();
		
		// The P2P manager is initialized and started only if the new pdown actually sets the P2P
		// bit.
		if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.InitP2pMgr(this.urlParser.GetFileHash(),this.urlParser.GetFileLength(),m_nTaskID,this.urlParser.GetP2PMaxConn());
	    	p2pMgr.SetReqTorrentNum(5);
	    	
	    	m_nCheck = 1;
	    }
		
		if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
	    	p2pMgr.AsyncStartP2pMgr();   
	    }
		
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID +"]  ProcP2PParam   " + strPdown);
		

		m_dwSetP2PTick = System.currentTimeMillis() - m_dwStartTick;
		
		return;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public void Timer(long dwTick){
		if(m_bInit == false) 
	    	return;
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			return;
		}
		
		if(m_nStatus != TASK_RUNNING){
			return;
		}
				
		if(Base.natModel == Base.NAT_MODEL_UNKNOWN){
			// m_dwNatStatusTick is set at Init and on every tick while the network type is known.
			// After 15 seconds of unknown type with zero HTTP rate, the task fails with code 512.
			if((dwTick - m_dwNatStatusTick > 15*1000)){
				if(httpMgr.GetDownRate(dwTick) == 0){
					m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
					m_nErrorType = TASK_ERROR_DISABLE_NAT;					
					m_nErrCode = 512;
				}
			}
		}
		else{
			this.m_dwNatStatusTick = dwTick;
		}
		
		if(!IsContinueDownload()){
			return;
		}
		
		// Throttle: with a last run at 10,000, a tick of 10,800 is skipped and 11,001 runs. A tick
		// earlier than the last run (the clock went back) also runs.
		if(dwTick - m_dwTimeTick > 1000 || dwTick < m_dwTimeTick){
			if(m_urlDownload == false){
				// P2P upkeep: drop timed-out peers, check request timeouts, then send requests on
				// every connection PieceMgr reports as hungry.
				if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
					p2pMgr.DelTimeoutPeers();
					p2pMgr.CheckTimeout();

					//	p2p高速下载
					Vector<Integer> vectorCID = pieceMgr.FindHungryP2P();
					for(int j = 0;j < vectorCID.size();j++){
						StartP2PDownloads(vectorCID.get(j));
					}

				}
				
				//	无DnsStart,Http不进行请求
				if(m_dnsParse == true){
					// HTTP work waits until OnNotifyHttpDns sets m_dnsParse. It opens connections,
					// hands out ranges, then drops one slow connection.
					StartHttpConnects();
					StartHttpDownloads();
					PickBadHttps(dwTick);
				}
				
				// OnTime returns a connection count. When it differs from the cached value,
				// pieceMgr and the cache are updated.
				int nCounts = httpMgr.OnTime(dwTick);
				if(m_nMaxConnects != nCounts){
					pieceMgr.setMaxConnects(nCounts);
					m_nMaxConnects = nCounts;
				}
			}
			else{
				// The whole-URL path is entered once, guarded by m_urlDownloadRunning. The ranged
				// HTTP transfer, its allocations and the disk file are all torn down before the
				// thread starts writing its own "~" file.
				if(m_urlDownloadRunning == false){
					httpMgr.RemoveHttpMgr();
					pieceMgr.CancelAllCID();
					diskMgr.StopFile(m_nTaskID,true);	
					
					m_urlDownloadRunning = true;
					// A local executor runs a single UrldownloadThread. Timer does not wait for
					// it.
					ExecutorService exec = Executors.newCachedThreadPool();   
					exec.submit(new UrldownloadThread());
				}
			}
			
			// The work tick moves only when work actually ran, so the one-second interval counts
			// from the last run.
			m_dwTimeTick = dwTick;
		}	     
	}
	//	////////////////////////////////////////////////////////////////////////////////////////
	public void StartHttpConnects(){
		if (!m_bInit) {
			return;
		}

		if (m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK) {
			return;
		}

		if (!IsContinueDownload()) {
			return;
		}

		int[] nCounts = new int[1];
		if (httpMgr.IsNeedConnect(nCounts)) {
			for (int i = 0; i < nCounts[0]; i++) {
				int[] ulCid = new int[1];
				int nRet = httpMgr.AsyncStartConnect(ulCid);
				if (nRet != 0) {
					if (httpMgr.getConnectNum() + httpMgr.getHttpNum() == 0) {
						SetErrorStatus(httpMgr.GetErrCode());
					}
					return;
				}
			}
		}
		
		return;
	}

	/**
	 * For each HTTP slot the manager wants, it takes a connected but idle connection, asks
	 * PieceMgr for a byte range for that CID and starts the ranged request. It stops at the first
	 * missing connection, failed allocation or failed start; a failed start with nothing left
	 * running becomes an error status.
	 */
	public void StartHttpDownloads() {
		if (!m_bInit) {
			return;
		}

		if (m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK) {
			return;
		}

		if (!IsContinueDownload()) {
			return;
		}

		int[] nCounts = new int[1];
		if (httpMgr.IsNeedStartHttp(nCounts)) {
			for (int i = 0; i < nCounts[0]; i++) {
				long[] ulStartRange = new long[1];
				long[] ulEndRange = new long[1];

				ConnectInfo pHttpInfo = httpMgr.PickReadyHttp();
				if (pHttpInfo == null)
					return;

				// If the size is still unknown, it is taken from the HTTP response, so pieceMgr
				// has a size before AllocRange runs.
				if (pieceMgr.GetFileSize() == 0) {
					m_lFileLen = httpMgr.getFileLen();
					if (m_lFileLen > 0) {
						pieceMgr.SetFileSize(m_lFileLen);
					}
				}

				if (!pieceMgr.AllocRange(pHttpInfo.ulCid, ulStartRange,
						ulEndRange)) {
					if (Base.openlog)
					    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + pHttpInfo.ulCid + " AllocRange fail ErrCode:" + pieceMgr.getErrcode());
					return;
				}

				int nRet = httpMgr.AsyncStartHttp(pHttpInfo, ulStartRange[0],ulEndRange[0]);
				if (nRet != 0) {
					if (httpMgr.getConnectNum() + httpMgr.getHttpNum() == 0) {
						SetErrorStatus(httpMgr.GetErrCode());
					}
					return;
				}
			}
		}
		
		return;
	}
	
	/**
	 * Sends slice requests to one peer while its control block reports hungry. It needs a known
	 * torrent, a working and running task, and IsContinueDownload to return true. A failed
	 * allocation only ends the loop; a failed send also cancels the CID's outstanding allocations.
	 */
	public void StartP2PDownloads(int ulCid){
		if (!m_bInit){ 
			return;
		}
		
		if( m_nTorrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal())
		{			
			return;
		}
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			return;
		}
		
		if(!IsContinueDownload()){
			return;
		}

		if(m_nStatus != TASK_RUNNING){
			return ;
		}
		
        CidPcb pCidPcb = pieceMgr.GetCidPcbInfo(ulCid);
        if(pCidPcb == null)
            return;        
        
        pCidPcb.getP2PType();
                
        // The loop ends only when IsHungry returns false or a step fails. It depends on PieceMgr's
        // allocation bookkeeping to end the hungry state.
        while (pCidPcb.IsHungry()) {  
            int[] nSliceIndex = new int[1];
            int[] nStartOffset  = new int[1];
            int[] nEndOffset = new int[1];

            if(!pieceMgr.AllocSlice(ulCid,nSliceIndex,
            		nStartOffset,nEndOffset)){
                if(Base.openlog)
					QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid + "AllocSlice fail ErrCode:" + pieceMgr.getErrcode());
                break;
            }
            
            if(Base.openlog)
                QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid + " SendRequest Index:" + nSliceIndex[0] + " Start: " + nStartOffset[0] + " End:" + nEndOffset[0]);
            
            boolean bResult = p2pMgr.SendRequest(ulCid, nSliceIndex[0], nStartOffset[0], nEndOffset[0]);
            if(!bResult){
            	pieceMgr.CancelCID(ulCid);
            	break;
            }
        }	
		
		return;
	}
	
	/**
	 * Returns true while PieceMgr says the file is incomplete. Once complete, it picks a finishing
	 * step and returns false. A pending P2P data-status check asks the disk manager again. A P2P
	 * task under 100 MiB without a torrent gets a whole-file hash check. Otherwise the file is
	 * renamed and both transfer managers stop. m_bIsRename limits the last two steps to one run.
	 */
	public boolean IsContinueDownload(){
		if(pieceMgr.IsFileDownloaded() == true){
			if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
				return false;
			}
			
			if(m_bIsRename)
				return false;
			
			int tCheckStatus = TorrentStatus.TORRENT_STATUS_EXIST_P2P.ordinal();
			
			// m_nCheck stays 1 until OnNotifyDiskCheckStatusOps reports a positive result and sets
			// it to 2. A zero result keeps it at 1, so every later call asks the disk manager
			// again.
			if(m_nCheck == 1 && m_nTorrentStatus == tCheckStatus){    //校验Task
				if (Base.openlog)
				    QHLogger.info("TaskID:[" + m_nTaskID + "]   CheckDataStatus ");
				    
				diskMgr.CheckDataStatus(m_nTaskID);
				
				return false; 
			}
			
			
			// 100 * 1024 * 1024 is 104,857,600 bytes. For example, a 50 MiB P2P task with no
			// torrent is hashed first, and OnNotifyDiskFileHashOps renames it on success.
			if((m_bCheckData == true) && ((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0) &&(m_nTorrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) && (m_lFileLen < 100 * 1024 * 1024)){
				CheckFileMsg();				
				m_bIsRename = true;
				return false;				
			}
			
			// m_bIsRename is set whatever RenameMsg returns, so later calls return false without
			// asking again. The final status comes from OnNotifyDiskRenameOps.
			RenameMsg();
			m_bIsRename = true;
            
            if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) > 0){
            	p2pMgr.AsyncStopP2pMgr();   
		    }
            
            if((m_nDownType & Base.P2SP_TASK_TYPE_P2S) > 0){
            	httpMgr.RemoveHttpMgr();
		    }
			
		    return false;
		}
		

	    return true;
	}
		
	/**
	 * Takes at most one slow connection per call. Its range is cancelled in PieceMgr before the
	 * connection is stopped, so the range can be handed out again.
	 */
	public void PickBadHttps(long dwTick){
		if(!m_bInit){
			return;
		}
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			return;
		}
		
		if(!IsContinueDownload()){
			return;
		}
				
		HttpInfo pHttpInfo = httpMgr.PickBadHttp(dwTick);
		if(pHttpInfo == null)
			return;
		
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + pHttpInfo.ulCid + " Task PickBadHttps!");
		
		pieceMgr.CancelCID(pHttpInfo.ulCid);
		httpMgr.SyncStopHttp(pHttpInfo);
		
		return;
	}
	
	/////////////////////////////////////////////////////////
	public String getPdown() {
		return strPdown;
	}
	
	public String getFileName() {
		return strFileName;
	}
	
	public int GetDownloadType() {
		return m_nDownType;
	}
	
	public String GetFileHash() {
		return urlParser.GetFileHash();
	}
	
	public int getTaskID() {
		return m_nTaskID;
	}
	
	public int getErrorCode(){
		return m_nErrCode;
	}	
	
	public int getErrorCodeType(){
		return m_nErrorType;
	}
	
	/**
	 * Adds the redirect locations collected in OnNotifyHttpHeader. The bound i <= 20 allows
	 * indices 0..20, so with 30 locations 21 are listed.
	 */
	public String getLocalLogInfo(){
		String strTemp = getLogInfo();
		for (int i = 0; i < m_ErrInfoLst.size()&& (i <= 20); i++) {
			strTemp += ",LocationURL" + i + "|" + m_ErrInfoLst.get(i);
		}

		return strTemp;
	}
	
	/**
	 * Builds the comma-separated key|value summary and also stores it in m_strLogInfo. As a side
	 * effect, a failed task whose global exception text says "No space left on device" (in plain
	 * or "+"-joined form) gets error code 411.
	 */
	public String getLogInfo(){
		// Milliseconds since the last StartTask, or since Init if the task never started.
		long dwTick = System.currentTimeMillis() - m_dwStartTick;
		long Filelen = 0;
		long TotalDownlen = 0;
		long P2SLen = 0;
		long P2PLen = 0;
		// Despite its name, Filelen holds this session's downloaded bytes and is written as
		// DownLen. The real length is written as FileLen.
		if(m_urlDownload){
			Filelen=m_urlDownloadLen;
			TotalDownlen=m_urlDownloadLen;
			P2SLen=m_urlDownloadLen;
			P2PLen = 0;
		}
		else{
			Filelen=pieceMgr.GetDownLength();
			TotalDownlen=pieceMgr.GetDownLength() + pieceMgr.GetRestoreLength();
			P2SLen=pieceMgr.GetP2SDownLength();
			P2PLen = pieceMgr.GetP2PDownLength();
		}
		
		if(m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_FALI){
			if(Base.ExceptionMsg.contains("No+space+left+on+device") || Base.ExceptionMsg.contains("No space left on device")){
				m_nErrCode = 411;
			}
			
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]  Exception:" + Base.ExceptionMsg);
		}
		
		 
		String strVersion = Base.PdownVersion + "." + Base.MainVersion;     
		m_strLogInfo = "Status|" + m_nStatus + ",FStatus|" + m_nFinishStatus +  ",ErrCode|" + m_nErrCode +
					   ",ErrorType|" + m_nErrorType + ",FileLen|" + m_lFileLen + ",TotalDownLen|" + TotalDownlen +
					   ",DownLen|" + Filelen + ",Tick|" + dwTick + ",P2SLen|" + P2SLen + ",P2PLen|" + P2PLen + ",Ver|" + strVersion + 
					   ",S1|" + Base.natModel;
		
		if(httpMgr.getIsProxy()){
			m_strLogInfo += ",S2|" + httpMgr.getProxyServer();
			m_strLogInfo += ",S3|" + httpMgr.getProxyPort();
		}
		
		if(!m_urlDownload){
			m_strLogInfo += ",Speed|" + httpMgr.GetDownRate(System.currentTimeMillis());
			m_strLogInfo += ",S4|" + Base.sumDownLen;
		}
		
		m_strLogInfo += ",S5|" + m_nDNSStat; 
		m_strLogInfo += ",S6|" + m_strDNSIP;
		m_strLogInfo += ",S7|" + Base.msgTimeout;
		m_strLogInfo += ",S8|" + Base.msgValue;
		m_strLogInfo += ",S9|" + m_dwDataTick;
		m_strLogInfo += ",S10|" + m_dwDNSTick;
		m_strLogInfo += ",S11|" + httpMgr.IsAddIPToHost();
		m_strLogInfo += ",S12|" + Base.MaxDiskDequeSize;
		m_strLogInfo += ",S13|" + Base.MaxTaskDequeSize;
		m_strLogInfo += ",S14|" + Base.MaxcacheDatasize;
		m_strLogInfo += ",S15|" + m_EnableTFW;
		m_strLogInfo += ",S16|" + httpMgr.getTFWMode();
		m_strLogInfo += ",S17|" + m_dwSetP2PTick;
		m_strLogInfo += ",S18|" + p2pMgr.GetPeerNum();
		m_strLogInfo += ",S22|" + Base.MaxConnect;
		// A failed check writes key S19 with 1; otherwise key S20 with 0 is written instead.
		if(m_bCheckFail){
			m_strLogInfo += ",S19|" + 1;
		}
		else{
			m_strLogInfo += ",S20|" + 0;
		}
		
		if(m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_FALI){
			m_strLogInfo += ",S21|" + Base.ExceptionMsg;
			// Only on the failure path, where the exception text is appended, is the line cut to
			// 600 characters.
			if(m_strLogInfo.length() > 600){
				m_strLogInfo = m_strLogInfo.substring(0, 600);
			}
		}	
		

		return m_strLogInfo;
	}
	/////////////////////////////////////////////////////////////////////////////////////////	
	public boolean OnNotifyHttpDns(String strHost,String[] strIPAddr,int nNums){
		if (!m_bInit){
			m_nDNSStat = 1;			
			return false;
		}
		
		if(m_dwDNSTick == -1){
			m_dwDNSTick = System.currentTimeMillis() - m_dwStartTick;
		}
				
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			m_nDNSStat = 2;
			
			return true;
		}
		
		if(!IsContinueDownload()){
			m_nDNSStat = 3;
			return true;
		}
		
		if(nNums > 0){
			// Only the first address is kept; it is reported as S6 in the log line.
			m_strDNSIP = strIPAddr[0];
		}
		
		if(!httpMgr.AddHttpLink(strHost,strIPAddr,nNums)){
			m_nDNSStat = 4;
			
			SetErrorStatus(httpMgr.GetErrCode());
			
			return true;
		}
		
		m_nDNSStat = 5;
		
		m_dnsParse = true;
		StartHttpConnects();
		StartHttpDownloads();
		
		return true;
	}
	
	/**
	 * Called when an HTTP connection is up. It reads the connection's IP from the HTTP manager and
	 * registers the CID with PieceMgr on port 80 before ranges are assigned. If either step fails,
	 * the connection is reported back to httpMgr as ERR_HTTP_INVALID_URL (20101).
	 */
	public boolean  OnNotifyHttpConnect(int ulCid){
		if (!m_bInit){
			return false;
		}		
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			return true;
		}
		
		if(!IsContinueDownload()){
			return true;
		}
		
		boolean bRet = httpMgr.OnNotifyHttpConnect(ulCid);
		if(!bRet){			
			return false;
		}
				
		String[] strIPAddr = new String[1];
		bRet = httpMgr.GetHttpStatInfo(ulCid,strIPAddr);
     
		if(!bRet){
        	int[] ulRet = new int[1];
        	int[] nUseTime = new int[1];	            
            httpMgr.OnNotifyHttpError(ulCid,ERR_HTTP_INVALID_URL, ulRet, nUseTime, strIPAddr);
            
            return false;
        }
		
		bRet = pieceMgr.InitCID(ulCid,strIPAddr[0], 80);		
		if(!bRet){
        	int[] ulRet = new int[1];
        	int[] nUseTime = new int[1];	           
        	httpMgr.OnNotifyHttpError(ulCid,ERR_HTTP_INVALID_URL, ulRet, nUseTime, strIPAddr);
            
            return false;
		}
		
		StartHttpDownloads();
		
		return true;
	}
	
	//	////////////////////////////////////////////////////////////////////////	
	public boolean OnNotifyHttpHeader(int ulCid,int nStatusCode){
		String strNewLocation = new String();
		strNewLocation = httpMgr.GetNewLocation(ulCid);
		// An empty string means no redirect, so only real locations are collected.
		if(strNewLocation.length() > 0){
			m_ErrInfoLst.add(strNewLocation);
		}
		
		if(m_dwDataTick == -1){
			m_dwDataTick = System.currentTimeMillis() - m_dwStartTick;
		}
		
		if (!m_bInit){
			return false;
		}
				
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			pieceMgr.CancelCID(ulCid);            
		    httpMgr.OnNotifyHttpRelease(ulCid);        
		    
			return false;
		}
		
		if(!IsContinueDownload()){
			pieceMgr.CancelCID(ulCid);            
			httpMgr.OnNotifyHttpRelease(ulCid);
			
			return true;
		}
		
		boolean bRet = httpMgr.OnNotifyHttpHeader(ulCid,nStatusCode);
		if(!bRet){
			
			pieceMgr.CancelCID(ulCid);            
		    httpMgr.OnNotifyHttpRelease(ulCid);
			
			// m_lTempFileLen comes from the restored bitmap and m_lDownedLen from the last
			// StopTask. Either one means earlier bytes depend on the server still supporting the
			// same ranges.
			if(m_lTempFileLen > 0 || m_lDownedLen > 0){		
				if(!httpMgr.IsHttpBreakPointValid()){
					if(Base.natModel != Base.NAT_MODEL_GPRS && Base.natModel != Base.NAT_MODEL_3G){
						// ReStartTask builds new managers through Init, so ulCid no longer belongs
						// to the current HTTP manager after this returns.
						ReStartTask();
						m_lTempFileLen = 0;
					}
					else{
	        			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
	        			m_nErrorType = TASK_ERROR_NOTSUPPORT_RANGE;
	        		}
					return true;
				}
				else if(httpMgr.IsNeedReDownload()){
					if(Base.natModel != Base.NAT_MODEL_GPRS && Base.natModel != Base.NAT_MODEL_3G){
						ReStartTask();
						m_lTempFileLen = 0;
					}
					else{
	        			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
	        			m_nErrorType = TASK_ERROR_NOTSUPPORT_RANGE;
	        		}
					return true;
				}
			}
			return false;
		}
		
		if(pieceMgr.GetFileSize() == 0){
			m_lFileLen = httpMgr.getFileLen();
			
			if(m_lFileLen > 0){
				pieceMgr.SetFileSize(m_lFileLen);
			}
		}
		
		//	http/dcdn continue download
		if(m_lTempFileLen > 0 && m_lTempFileLen != httpMgr.getFileLen()){
			// Resume check: the length restored from the bitmap must equal the server's length.
			// For example, 1,000,000 restored against 1,200,000 from the server restarts (or fails
			// on GPRS/3G). A server length of 0 lets the download go on.
			if(httpMgr.getFileLen() > 0) {
        		if(Base.natModel != Base.NAT_MODEL_GPRS && Base.natModel != Base.NAT_MODEL_3G){
        			ReStartTask();
        		}
        		else{
        			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
        			m_nErrorType = TASK_ERROR_NOTSUPPORT_RANGE;
        		}
			}
		}
		
		return true;
	}

	/**
	 * Disk read results are ignored here; this always returns false.
	 */
	public boolean OnNotifyDiskReadOps(int ulCid,long lStartOffset, int nLen, byte[] pBuffer, int nType, int nErrCode){
    	return false;
    }
	
	/**
	 * Handles a block of HTTP body data. Traffic counters update before any check, so dropped
	 * bytes are still counted. The order is HTTP manager accounting, then the disk write, then
	 * marking the range in PieceMgr, so a range is marked only after its bytes went to the disk
	 * manager. Any failed step releases the connection and cancels its CID.
	 */
	public boolean  OnNotifyHttpData(int ulCid,long lStartOffset,int nLen,byte[] pBuffer){
		// sumDownLen is a global in Base, shared across tasks and reported as S4.
		Base.sumDownLen += nLen;
		
		if(Base.natModel == Base.NAT_MODEL_WIFI){
			m_I64WifiDataLen += nLen;
		}
		else{
			m_I64NotWifiDataLen += nLen;
		}
		
		if(!m_bInit){
			return false;
		}
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			httpMgr.OnNotifyHttpRelease(ulCid);
			pieceMgr.CancelCID(ulCid);
			
			return false; 			
		}
		
		if(!IsContinueDownload()){
			httpMgr.OnNotifyHttpRelease(ulCid);
			pieceMgr.CancelCID(ulCid);
			
			return false; 			
		}
		
		boolean bResult = httpMgr.OnNotifyHttpData(ulCid, lStartOffset, nLen, pBuffer);
		if(!bResult){
			httpMgr.OnNotifyHttpRelease(ulCid);
			pieceMgr.CancelCID(ulCid);
			
			return false; 
		}
		
		bResult = PutDataMsg(lStartOffset,nLen,pBuffer);
		if(!bResult){
			httpMgr.OnNotifyHttpRelease(ulCid);
			pieceMgr.CancelCID(ulCid);
			return false; 
		}		
		
		bResult = pieceMgr.WriteRange(ulCid,lStartOffset,lStartOffset+nLen);
		if(!bResult){
			int nErrorcode = pieceMgr.getErrcode();
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  " offset:" + lStartOffset + " len:" + nLen + "  WriteRange faile! errcode:" + nErrorcode);
			httpMgr.OnNotifyHttpRelease(ulCid);
			pieceMgr.CancelCID(ulCid);	
			
			//	已经下载过的区域，需要重新请求
			if(nErrorcode == 316){
				StartHttpConnects();
				StartHttpDownloads();
			}
			
		}
				
		return true;
	}

	//	////////////////////////////////////////////////////////////////////////
	public boolean  OnNotifyHttpError(int ulCid,int nReason){		
		if (!m_bInit){
			return false;
		}
		
		int[] ulRet = new int[1];
		int[] nUseTime = new int[1];	 
		String[] strIPAddr = new String[1];
		ulRet[0] = httpMgr.GetHttpAPIErr(ulCid);	
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  " APIErr:" + ulRet[0] + " reason:" + nReason + " OnNotifyHttpError");
		    
		httpMgr.OnNotifyHttpError(ulCid,nReason, ulRet, nUseTime, strIPAddr); 
		
		if(m_nErrCode == 0){
			m_nErrCode = nReason;
		}
		
		pieceMgr.CancelCID(ulCid);
		
		if(nReason == 20506) {
			//	gzip解压处理
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  chunked or gzip   ");
			
			m_urlDownload = true;
			// The Traffic counter is created once and supplies the P2S rate in QueryTask and the
			// traffic updates in Urldownload.
			if(m_urlDownloadtraffic == null){
				m_urlDownloadtraffic = new Traffic();
			}
		}
		else if(nReason == 20103){
			m_nErrCode = nReason;
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			m_nErrorType = TASK_ERROR_DOWN_INVALID;
		}
		
		return true;
	}
	
	/**
	 * Releases the connection in the HTTP manager, then cancels its range so the range can be
	 * handed out again.
	 */
	public boolean  OnNotifyHttpRelease(int ulCid){
		if (!m_bInit){			
			return false;
		}
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  " OnNotifyHttpError");

		httpMgr.OnNotifyHttpRelease(ulCid);
		pieceMgr.CancelCID(ulCid);
		
		return true;
	}
	
	public boolean  OnNotifyHttpBlock(int ulCid,int nValue){
		if (!m_bInit){
			return false;
		}
		
		httpMgr.OnNotifyHttpBlock(ulCid, nValue);
		
		return true;
	}
	
	/**
	 * A ulRet of 0 means the create failed: the task fails with TASK_ERROR_DISK_CREATE and the
	 * given code. Nonzero results change nothing.
	 */
	public boolean OnNotifyDiskCreateOps(int ulRet, int nErrcode){
		if(ulRet == 0){
			m_nErrCode = nErrcode;		
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			m_nErrorType = TASK_ERROR_DISK_CREATE;
		}
		
		return true;
	}
	
	/**
	 * Same rule as for create: a ulRet of 0 fails the task with TASK_ERROR_DISK_WRITE. nSliceIndex
	 * is not used.
	 */
	public boolean OnNotifyDiskWriteOps(int nSliceIndex, int ulRet, int nErrcode){
		if(ulRet == 0){
			m_nErrCode = nErrcode;	
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			m_nErrorType = TASK_ERROR_DISK_WRITE;
		}
		
		return true;
	}
	
	public boolean OnNotifyDiskCheckStatusOps(int nType){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "]   OnNotifyDiskCheckStatusOps  result:" + nType);
		
		// A positive result marks the check done (2). Otherwise m_nCheck returns to 1, so
		// IsContinueDownload asks the disk manager again.
		m_nCheck = (nType > 0) ? 2 : 1;
		return true;
	}
	
	/**
	 * Result of checking one piece. It is ignored once the task has left the working state. A
	 * result of 1 marks the piece available in PieceMgr. Any other result clears it, keeps the
	 * error code, and sets m_bCheckFail, which the log line reports as S19.
	 */
	public boolean OnNotifyDiskCheckOps(int nPieceIndex, int ulRet, int nErrcode){
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]  Index:" + nPieceIndex +  " result:" + ulRet + " m_nFinishStatus:" + m_nFinishStatus);
			
			return true;
		}
		
		if(ulRet == 1){
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]   OnNotifyDiskCheckOps  Index:" + nPieceIndex);
			pieceMgr.SetPieceAvail(nPieceIndex);
		}
		else{
			pieceMgr.ClrPieceAvail(nPieceIndex);
			
			m_nErrCode = nErrcode;
			m_bCheckFail = true;
			
			if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]  OnNotifyDiskCheckOps Index:" + nPieceIndex +  "  校验数据错误！");
		}
		
		return true;
	}
    
	public boolean OnNotifyDiskRenameOps(int nRet, int nErrcode){
		if (Base.openlog)
		    QHLogger.severe("TaskID:[" + m_nTaskID + "] RenameMsg end..");
		
		// A result of 1 means success: the ".temp!" bitmap is no longer needed and is deleted
		// before the task is marked successful. Any other value fails the task with
		// TASK_ERROR_DISK_RENAME.
		if(nRet == 1){
			try{
				File pTempFileName = new File(strTempFileName1);
				pTempFileName.delete();
			}catch(Exception e){				
			}
			
			m_nErrCode = 0;
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_SUCESS;
		}
		else{
			m_nErrCode = nErrcode;
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;	
			
			m_nErrorType = TASK_ERROR_DISK_RENAME;
		}
		
		return true;
	}
	
	public boolean OnNotifyDiskFileHashOps(int nRet, int nErrcode){
        
		// Check duration is measured from the tick set in CheckFileMsg. Both check states are
		// marked done whatever the result.
		m_dwCheckDataTime = System.currentTimeMillis() - m_dwCheckDataTick;
		m_nCheckDataStatus = 2;
		m_nCheck = 2;
		
		if (Base.openlog)
		    QHLogger.severe("TaskID:[" + m_nTaskID + "] OnNotifyDiskFileHashOps end..");
		
		if(nRet == 1){
			//	Rename操作
			RenameMsg();
			
		}
		else{
			m_nErrCode = nErrcode;
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			m_nErrorType = TASK_ERROR_DISK_FILEHASH;
		}
		
		return true;
	}
	
	/**
	 * m_bP2PFail reflects the latest peer-list result. The task fails with TASK_ERROR_NO_RESOURCE
	 * only when HTTP has also failed, which SetErrorStatus records in m_bP2SFail.
	 */
	public boolean OnNotifyP2PPeers(int nBytesSize,byte[] pPeers,int idx,int count,int type){
		if (!m_bInit){
			return false;
		}
		
		boolean bRet = p2pMgr.OnNotifyP2PPeers(nBytesSize, pPeers, idx, count, type);
		m_bP2PFail = !bRet;
		
		if(m_bP2PFail && m_bP2SFail){
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			m_nErrorType = TASK_ERROR_NO_RESOURCE;
		}
		
		return bRet;
	}
	
	/**
	 * p2pMgr fills ulCid for the tracker peer's new connection, and the peer is then handled like
	 * any other connect.
	 */
	public boolean  OnNotifyP2PTrackerPeer(CP2PClient m_pClient){
		int[] ulCid = new int[1];
		
		boolean nResult = p2pMgr.OnNotifyP2PTrackerPeer(m_pClient,ulCid);
		if(nResult == false)
			return false;
		
		return OnNotifyP2PConnect(ulCid[0]);
	}
	
	/**
	 * Sets up a new peer connection. Once a torrent is known, no more torrent requests are made.
	 * The peer is sent this task's finished bitfield, and the CID is registered in PieceMgr with
	 * the peer's IP, port, connection type and client version. It returns false when the
	 * connection has no client.
	 */
	public boolean OnNotifyP2PConnect(int ulCid){
		if (!m_bInit){
			return false;
		}
		
		if(m_nTorrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()){
			p2pMgr.SetReqTorrentNum(0);
		}
		
		boolean bRet = p2pMgr.OnNotifyP2PConnect(ulCid);
		if(!bRet)
			return false;

		if(m_nTorrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()){
			
			//   发送Bitfield
			byte[] pBitfield = pieceMgr.GetFinBitfield();
			// The bitfield length is rounded up to whole bytes, for example 17 pieces give (17 +
			// 7) / 8 = 3 bytes.
			int nBitfieldLen = (pieceMgr.GetPieceNum() + 7) / 8;
			if(pBitfield != null){
				p2pMgr.SendBitField(ulCid,pBitfield,nBitfieldLen);
			}
		}
		
		
		P2pConnInfo m_pConnInfo = p2pMgr.GetConnInfo(ulCid);
		if(m_pConnInfo == null)
			return false;
		
		int ulPeersIp = m_pConnInfo.m_ppeer.m_ip;
		if(m_pConnInfo.m_pclient != null){	
			int nVersion = m_pConnInfo.m_pclient.GetVersion();

			bRet = pieceMgr.InitCID(ulCid,Base.intToIp(ulPeersIp), m_pConnInfo.m_ppeer.m_port,null,0,m_pConnInfo.m_pclient.m_nConnType,nVersion);
			
			return bRet;
		}
		else{
			return false;
		}
	}
	
	/**
	 * The peer's bitfield is always recorded in p2pMgr. PieceMgr learns it and slices are
	 * requested only while the download is still incomplete.
	 */
	public boolean OnNotifyP2PBitfield(int ulCid, int nBitfieldLen, byte[] pBitfield){
		if (!m_bInit){
			return false;
		}
		
		p2pMgr.OnNotifyP2PBitfield(ulCid,nBitfieldLen, pBitfield);
		
		if(!IsContinueDownload()){
			return true;
		}
		
		pieceMgr.UpdateCID(ulCid,pBitfield,nBitfieldLen);

		//	p2p下载进行切片请求
		StartP2PDownloads(ulCid);
		
		return true;
	}
	
	public boolean OnNotifyP2PData(int ulCid,int nSliceIndex,int nStartOffset, int nLen, byte[] pBuffer){
		if (!m_bInit){
			return false;
		}
		
		if(!IsContinueDownload()){
			return false;
		}

		// Turns the slice position into an absolute file offset. For example, with a piece size of
		// 262,144, index 3 and start 16,384 give 802,816.
		long lStartOffset = pieceMgr.GetPieceSize() * nSliceIndex + nStartOffset;
		boolean bRet = PutDataMsg(lStartOffset,nLen,pBuffer);
		if(bRet == false){
			pieceMgr.CancelCID(ulCid);
			return false;
		}
		
		p2pMgr.OnNotifyP2PData(ulCid, nLen);
		if(Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PData Index:" + nSliceIndex + 
		    " Start:" + nStartOffset + "  len:" + nLen);
		
		// Error 316 asks the same peer for more slices and error 315 keeps the CID as it is; every
		// other error cancels the CID's allocations.
		bRet = pieceMgr.WriteSlice(ulCid, nSliceIndex, nStartOffset,nStartOffset+nLen);
		if(!bRet){
			int nErrorCode = pieceMgr.getErrcode();
			
			//	已经下载过的区域，需要重新请求
			if(nErrorCode == 316){
				StartP2PDownloads(ulCid);
			}
			else if(nErrorCode != 315){
				pieceMgr.CancelCID(ulCid);
			}		
		}
		
		return true;
	}
	
	
	/**
	 * Serves a peer's upload request. Index, length and offset are checked against PieceMgr. If
	 * p2pMgr declines the request, the method returns true without reading; otherwise GetDataMsg
	 * queues a disk read for this CID.
	 */
	public boolean OnNotifyP2PDataReq(int ulCid,int nIndex,int nOffset,int nLen){
		if (!m_bInit){
			return false;
		}
		
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PDataReq  Index: "  + nIndex + "  start:" + nOffset + " Len:" + nLen );
		
		if(nIndex < 0 || nIndex >= pieceMgr.GetPieceNum())
			return false;
		
		if(nLen <= 0){
			return false;					
		}
		
		if(nOffset < 0)
			return false;
		
		// The cast to long comes before the multiply, so large files do not overflow int. For
		// example, 262,144 * 10,000 = 2,621,440,000, which is above Integer.MAX_VALUE.
		long offset = (long)pieceMgr.GetPieceSize() * nIndex + nOffset;
					
		// A request ending exactly at the file size is accepted; one byte past it is rejected.
		if(offset > pieceMgr.GetFileSize() || offset + nLen > pieceMgr.GetFileSize())
			return false;
		
		if(!p2pMgr.OnNotifyP2PDataReq(ulCid,nIndex,nOffset,nLen))
			return true;
				
		return GetDataMsg(ulCid,offset,nLen);	
	}		
	
	/**
	 * Accepts a torrent sent by a peer, but only while none is known. The length must be
	 * 1..TORRENT_MAX_SIZE; the buffer is copied and loaded into PieceMgr. On success the file
	 * length is passed to both transfer managers and the status becomes EXIST_P2P, which lets
	 * StartP2PDownloads run. A failed load leaves the status unknown.
	 */
	public boolean OnNotifyP2PMetaFile(int ulCid,int nMetaLen,byte[] pMetaBuffer){
		if (!m_bInit){
			return false;
		}
		
		if(Base.openlog)
				QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PMetaFile :");

		if(m_nTorrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()){
			//   保存Torrent
			if(nMetaLen == 0 || nMetaLen > CTorrent.TORRENT_MAX_SIZE || pMetaBuffer == null)
				return false;
			
			m_nTorrentFileLen = nMetaLen;
			
			if(m_pTorrentBuffer != null){
				m_pTorrentBuffer = null;
			}			
			m_pTorrentBuffer = new byte[nMetaLen];
			System.arraycopy(pMetaBuffer, 0, m_pTorrentBuffer, 0, nMetaLen);	
			
			
			//   加载Bitmap
			boolean bResult = pieceMgr.LoadTorrent(m_pTorrentBuffer,m_nTorrentFileLen, GetFileHash());
			
			if(bResult){
				m_lFileLen = pieceMgr.GetFileSize();
				httpMgr.setFileLen(m_lFileLen);
				p2pMgr.SetFileLen(m_lFileLen);
				
				m_nTorrentStatus = TorrentStatus.TORRENT_STATUS_EXIST_P2P.ordinal();

			}
		}
		
		if(!IsContinueDownload()){
			return true;
		}

		//   p2p进行切片请求
		StartP2PDownloads(ulCid);
		
		return true;
	}
	
	public boolean OnNotifyP2PMetaReq(int ulCid){
		if (!m_bInit){
			return false;
		}
		
		// The torrent is sent to the peer only when one is known and a buffer is held.
		if(m_nTorrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() &&
		   m_nTorrentFileLen != 0 && m_pTorrentBuffer != null)
		{
			//	发送Torrent
			p2pMgr.SendMetaFile(ulCid,m_pTorrentBuffer,m_nTorrentFileLen);
		}
			
		return true;
	}
	
	/**
	 * Records a single newly available piece from the peer, then requests slices.
	 */
	public boolean OnNotifyP2PHave(int ulCid,int nIndex){
		if (!m_bInit){
			return false;
		}
		
		if(!IsContinueDownload()){
			return true;
		}
		
		p2pMgr.OnNotifyP2PHave(ulCid,nIndex);
		pieceMgr.UpdateCID(ulCid,nIndex);
		StartP2PDownloads(ulCid);
						
		return true;
	}
	
	public boolean OnNotifyP2PCancel(int ulCid,int nIndex,int nOffset, int nLen){
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PCancel  index:" + nIndex + " begin:" + nOffset);
		
		if(!m_bInit){
			return false;
		}
		
		
		// The length is turned into an end offset, for example offset 16,384 with length 16,384
		// gives end 32,768.
		return p2pMgr.OnNotifyP2PCancel(ulCid,nIndex,nOffset,nLen + nOffset);
	}
	
	public boolean OnNotifyP2PInterested(int ulCid){
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PInterested ");
		
		if(!m_bInit){
			return false;
		}
		
		return p2pMgr.OnNotifyP2PInterested(ulCid);
	}
	
	public boolean  OnNotifyP2PUnchoke(int ulCid){
		if (Base.openlog)
		    QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PUnchoke ");
			
		if(!m_bInit){
			return false;
		}
		
		if(!IsContinueDownload()){
			return true;
		}
		
		StartP2PDownloads(ulCid);
		
		return true;
	}
	
	public boolean OnNotifyP2PError(int ulCid,int nReason){
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  Reason " + nReason + "  OnNotifyP2PError ");
			
		if(!m_bInit){
			return false;
		}
		
		return p2pMgr.OnNotifyP2PError(ulCid, nReason);
	}
	
	public boolean OnNotifyP2PRelease(int ulCid){
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "] cid:" + ulCid +  "  OnNotifyP2PRelease ");
			
		if(!m_bInit){
			return false;
		}
		
		return p2pMgr.OnNotifyP2PRelease(ulCid);
	}
	
	public boolean OnNotifyP2PRelogin(){
		if(Base.openlog)
			QHLogger.info("TaskID:[" + m_nTaskID + "]  OnNotifyP2PRelogin ");
			
		if(!m_bInit){
			return false;
		}
		
		// New peers are asked for only while the task is still working; otherwise it just returns
		// true.
		if(m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_WORK){
			return p2pMgr.SendRequestPeers();
		}
		
		return true;
	}	
	//////////////////////////////////////////////////////////////////	
	public boolean CheckFileMsg(){
		if(Base.openlog)
			QHLogger.severe("TaskID:[" + m_nTaskID + "] CheckFileMsg start..");
		
		boolean bRet = DiskInit();
		if(bRet == false)
			return false;

		m_nCheckDataStatus = 1;
		m_dwCheckDataTick = System.currentTimeMillis();
		return diskMgr.CheckFile(m_nTaskID, GetFileHash());
	}
	
	//   重命名
	private boolean RenameMsg(){
		boolean bRet = DiskInit();
		if(bRet == false)
			return false;
		
		if(Base.openlog)
		    QHLogger.severe("TaskID:[" + m_nTaskID + "] RenameMsg start.....");
		
		return diskMgr.RenameFile(m_nTaskID, strFileName);
	}
	
	/**
	 * Starts the disk file once, on first use. It needs a known size; with size 0 it returns
	 * false, so data that arrives before the size is known fails in PutDataMsg. Non-P2P tasks have
	 * data checking turned off before the start. The finished bitfield is passed along.
	 */
	private boolean DiskInit(){
		if(!m_bDiskInit){
			long nFileSize = pieceMgr.GetFileSize();
			if(nFileSize == 0)				
				return false;
			
			if(m_nFinishStatus == P2SP_TASK_INFO_FINISH_STATUS_SUCESS){
				return true;
			}
			
			if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) <= 0){
				m_bCheckData = false;
			}
			
			byte[] pBitfield = pieceMgr.GetFinBitfield();
			
			boolean bRet = diskMgr.StartFile(m_nTaskID, strFileName, nFileSize, pBitfield, pBitfield.length,m_bWriteFile,m_bCheckData);
			if(bRet == false)
				return false;
			
			m_bDiskInit = true;
		}
		
		return true;
	}
	
	private boolean GetDataMsg(int ulCid, long lStartOffset, int nLen){    
		boolean bRet = DiskInit();
		if(bRet == false)
			return false;
		
		bRet = diskMgr.ReadData(m_nTaskID, ulCid, lStartOffset, nLen);
		if(bRet == false)
			return false;
		
		return true;
	}
	
	/**
	 * Writes a block through the disk manager. On the first write after a torrent is known, with
	 * checking enabled, the 20-byte piece hashes are packed into one buffer and handed over once.
	 * For example, 50 pieces give a 1,000-byte buffer with piece i at offset i * 20. A missing
	 * piece hash returns true without setting the flag, so a later write tries again.
	 */
	private boolean PutDataMsg(long lStartOffset,int nLen,byte[] pBuffer){
		boolean bRet = DiskInit();
		if(bRet == false)
			return false;
		
		bRet = diskMgr.WriteData(m_nTaskID, lStartOffset, pBuffer, nLen);
		if(bRet == false)
			return false;
		
		if(m_bCheckData && !m_bDiskHashInit && (m_nTorrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal())){
			int nPieceNum = pieceMgr.GetPieceNum();
			// With no pieces, the write reports failure, and callers then cancel the CID.
			if(nPieceNum == 0)
				return false;
			
			int nHashLen = nPieceNum * 20;
			byte[] Hash = new byte[nHashLen];
			
			for(int i = 0;i < nPieceNum;i++){
				byte[] pHash = pieceMgr.GetPieceHash(i);
				if(pHash == null)
					return true;
				
				System.arraycopy(pHash, 0, Hash, i * 20, 20);
			}
			
			diskMgr.SetFileHash(m_nTaskID, Hash,nHashLen);
			m_bDiskHashInit = true;
		}
		
		return true;
	}
	
	/**
	 * Decides at Init what already exists on disk. If the final file exists, the task is already
	 * successful. If there is no ".temp" file, it starts fresh. Otherwise the bitmap is loaded. It
	 * always returns true.
	 */
	private boolean CheckFile(){

		File fBaseFile = new File(strFileName); //基础文件    
	    if(fBaseFile.exists()){
    		m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_SUCESS;    
    		
    		return true;
	    }  
	    
	    File fTempFileName = new File(strTempFileName); 
	    if(!fTempFileName.exists()){    		
	    	if(Base.openlog)
	    		QHLogger.info("TaskID:[" + m_nTaskID + "] " + strTempFileName + " not exists");
    		return true;
	    }	    
        
        //   加载Bitmap
        LoadBitmap();
    	       
        if(Base.openlog)
    		QHLogger.info("TaskID:[" + m_nTaskID + "] FileLen:" + pieceMgr.GetFileSize() + " RestoreLength:"+pieceMgr.GetRestoreLength());

		return true;
	}
	
	/**
	 * Loads a saved ".trt" torrent when none is known and the task is working. The length must be
	 * 1..TORRENT_MAX_SIZE. A torrent PieceMgr rejects is discarded. On success the file length is
	 * passed to both managers and the status becomes EXIST_RESUME.
	 */
	private boolean LoadTorrentmap(){
		if(m_nTorrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal())
			return true;
		
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK)
			return false;
		
		//   加载Torrent
        LoadTorrentFile();
    			
    	if(m_nTorrentFileLen <= 0 || m_nTorrentFileLen > CTorrent.TORRENT_MAX_SIZE)
    		return false;
    	
    	boolean bResult = pieceMgr.LoadTorrent(m_pTorrentBuffer,m_nTorrentFileLen,GetFileHash());
    	if(!bResult){
    		m_nTorrentFileLen = 0;
    		m_pTorrentBuffer = null;
    		
    		return false;
    	}
    	
    	
    	httpMgr.setFileLen(pieceMgr.GetFileSize());
    	p2pMgr.SetFileLen(pieceMgr.GetFileSize());
    	
    	m_nTorrentStatus = TorrentStatus.TORRENT_STATUS_EXIST_RESUME.ordinal();
    	
		return true;
	}
	
	/**
	 * Restores finished pieces from the ".temp!" file. The buffer is the file length minus 16.
	 * Format 1 builds a BitField, computes the restored length and marks each set piece. Format 2
	 * hands the raw bitfield to PieceMgr. Both formats also restore the file length and
	 * m_lTempFileLen. Any other format returns false.
	 */
	private boolean LoadBitmap(){
                
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK)
			 return false;
     
		 //   加载Bitfield        
        int[] nBitfieldLen = new int[1];
        nBitfieldLen[0] = (int)getRestoreFileLen();
        nBitfieldLen[0] -= 16; //size
        
        // For example, a 116-byte file gives a 100-byte buffer; a file of 16 bytes or less (or a
        // missing one, which reads as 0) restores nothing.
        if(nBitfieldLen[0] <= 0){    
        	if (Base.openlog)
			    QHLogger.info("TaskID:[" + m_nTaskID + "]  LoadBitmap getRestoreFileLen <= 0");
        	
			return false;
        }
        
        byte[] pBitfield = new byte[nBitfieldLen[0]];
        int[] nFormat = new int[1];
        long[] lFileLen= new long[1];
        nFormat[0] = Base.LoadMemFile(strTempFileName1,pBitfield,nBitfieldLen,lFileLen);
        
        if(nFormat[0] == 1){
        	m_lFileLen = lFileLen[0];
            m_lTempFileLen = lFileLen[0];
            
            if(pieceMgr.GetFileSize() == 0)
            	pieceMgr.SetFileSize(lFileLen[0]);
            
            BitField pBitField =  new BitField();
            pBitField.BuildFrom(pBitfield,nBitfieldLen[0]);
            
            PieceInfo pPieceInfo = new PieceInfo();
            pPieceInfo.Reset(lFileLen[0]);
            long lRestoreLen;
            // A finished last piece counts at its real length. For example, a 1,000,000-byte file
            // with a piece size of 262,144 has 4 pieces and a last piece of 213,568. With 3 pieces
            // done, including the last, the result is 2 * 262,144 + 213,568 = 737,856.
            if(pBitField.IsSet(pPieceInfo.GetPieceNum() - 1))
            {
                long lLastPieceLen = lFileLen[0] - (pPieceInfo.GetPieceNum() - 1) * pPieceInfo.GetPieceSize();
                lRestoreLen = (pBitField.DoneCount() - 1) * pPieceInfo.GetPieceSize() + lLastPieceLen;
            }
            else 
                lRestoreLen = pBitField.DoneCount() * pPieceInfo.GetPieceSize();
            
            pieceMgr.SetRestoreLength(lRestoreLen);
            
            for(int i = 0; i < pPieceInfo.GetPieceNum(); i++){
                if(pBitField.IsSet(i))
                    pieceMgr.RestoreBitfield(i);
            }            
        }
        else if(nFormat[0] == 2){
        	m_lFileLen = lFileLen[0];
            m_lTempFileLen = lFileLen[0];
            
            if(pieceMgr.GetFileSize() == 0)
            	pieceMgr.SetFileSize(lFileLen[0]);
            
            pieceMgr.RestoreBitfield(pBitfield,0,nBitfieldLen[0]);
        }
        else{
        	return false;
        }
        
        return true;
	}
	
	/**
	 * Reads the whole ".trt" file into m_pTorrentBuffer with one read call and returns its length.
	 * Any exception, such as a missing file, is logged and 0 is returned.
	 */
	private int LoadTorrentFile(){
		try {
			RandomAccessFile fTorrentFile = new RandomAccessFile(strTorrentFile, "r");
			
			fTorrentFile.seek(0);
			
			m_nTorrentFileLen = (int)fTorrentFile.length();
			
			m_pTorrentBuffer = new byte[m_nTorrentFileLen];
			fTorrentFile.read(m_pTorrentBuffer,0,m_nTorrentFileLen);
			fTorrentFile.close();
			
			return m_nTorrentFileLen;
		}catch(Exception ex){
			if (Base.openlog) {
				StringWriter buf = new StringWriter();
				ex.printStackTrace(new PrintWriter(buf));

				QHLogger.severe("TaskID:[" + m_nTaskID + "] LoadTorrentFile throw exception!" + buf.toString());
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the ".temp!" file's length, or 0 when it cannot be opened.
	 */
	private long getRestoreFileLen() {
		long len = 0;
		try {
			
			RandomAccessFile fTorrentFile = new RandomAccessFile(strTempFileName1, "r");
			len = fTorrentFile.length();
			
			fTorrentFile.close();
			
		} catch (Exception ex) {
			if (Base.openlog) {
				StringWriter buf = new StringWriter();
				ex.printStackTrace(new PrintWriter(buf));

				QHLogger.severe("TaskID:[" + m_nTaskID + "] getRestoreFileLen throw exception!" + buf.toString());
			}
		}
		
		return len;
	}

	////////////////////////////////////////////////////////////////////////////	
	private String setFileName(String param){
		// 查看是否已经存在此文件名
		String name = param;
		String ext;
		int index;
		index = name.lastIndexOf(".");
		if(index >=0){
			ext = name.substring(index);
			name = name.substring(0, index);			 
		}
		else
			ext="";
		 
		int nCounts = 1;
		String filename = name;
		while (new File(filename + ext).exists()|| Base.IsExistFileName(filename+ext)) {
			filename = name + nCounts;
		    nCounts++;
		}
		
		Base.AddFileName(filename + ext);
		return filename + ext;
	}
	
	/**
	 * Applies an HTTP manager error, only while the task is working. Code 0 means success. For
	 * codes 501..511, a TFW-enabled task first switches to mode 1 once instead of failing.
	 * Otherwise the task fails if it has no P2P or P2P already failed. These codes also record
	 * TASK_ERROR_HTTPMGR_ERR and m_bP2SFail. All other codes are ignored.
	 */
	private void SetErrorStatus(int nErrCode){
		if(m_nFinishStatus != P2SP_TASK_INFO_FINISH_STATUS_WORK)
			return ;
		
		if(nErrCode == 0){
			m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_SUCESS;	
			m_nErrCode = 0;
		}
		else if(nErrCode >= 501 && 
				nErrCode <= 511){

			if (m_EnableTFW && !m_bSetTFWMode) {
				httpMgr.setTFWMode(1); //SetP2S 
				m_bSetTFWMode = true;
			} else if((m_nDownType & Base.P2SP_TASK_TYPE_P2P) <= 0 || m_bP2PFail){
				m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
			}		
		
			m_nErrCode = nErrCode;
			m_nErrorType = TASK_ERROR_HTTPMGR_ERR ;
			m_bP2SFail = true;			
		}
		
		return ;
	}
	
	/**
	 * HTTP error codes are offsets from 20000, so ERR_HTTP_INVALID_URL is 20101.
	 */
	public static int ERR_HTTP_BASE = 20000;
	public static int ERR_HTTP_INVALID_URL = ERR_HTTP_BASE+101;	
	/**
	 * Result of the latest peer-list request; OnNotifyP2PPeers combines it with m_bP2SFail.
	 */
	private boolean m_bP2PFail;
	private boolean m_bP2SFail;
					
	public static int TASK_ERROR_DISK_CREATE = 1;
	public static int TASK_ERROR_DISK_WRITE = 2;
	public static int TASK_ERROR_DISK_READ = 3;
	public static int TASK_ERROR_DISK_RENAME = 4;
	public static int TASK_ERROR_DISK_PIECEHASH = 5;
	public static int TASK_ERROR_DISK_FILEHASH = 6;
	public static int TASK_ERROR_DISK_DELETE = 7;
	
	public static int TASK_ERROR_DOWN_INVALID = 16;
	public static int TASK_ERROR_NO_RESOURCE = 17;
	
	public static int TASK_ERROR_PROXY_AUTH_TYPE_UNKOWN = 32;
	public static int TASK_ERROR_PROXY_AUTH_TYPE_FAILED = 33;
	
	public static int TASK_ERROR_HTTPMGR_ERR = 48;  //  HttpMgr Error Type
	public static int TASK_ERROR_TIMEOUT = 64;
	public static int TASK_ERROR_CANCEL = 65;
	public static int TASK_ERROR_CREATE_TEMP = 66;
	public static int TASK_ERROR_NOTSUPPORT_RANGE = 83;
	public static int TASK_ERROR_DISABLE_NAT = 84;
	
	/**
	 * Values of m_nFinishStatus. Only WORK lets transfers go on; every other value ends Timer work
	 * and most callbacks.
	 */
	public static int P2SP_TASK_INFO_FINISH_STATUS_WORK = 0;
	public static int P2SP_TASK_INFO_FINISH_STATUS_SUCESS = 1;        
	public static int P2SP_TASK_INFO_FINISH_STATUS_FALI = 2;          
	public static int P2SP_TASK_INFO_FINISH_STATUS_TIMEOUT = 3;        
	
	/**
	 * Values of m_nStatus; Init sets UNKOWN, StartTask sets RUNNING, and StopTask and DeleteTask
	 * set PAUSE.
	 */
	public static int TASK_UNKOWN = 0;        
	public static int TASK_PAUSE = 2;        
	public static int TASK_RUNNING = 3;
	
	private String strPdown;
	private String strFileName;	
	private String strTempFileName;
	/**
	 * The ".temp!" bitmap file that LoadBitmap reads and that a successful rename deletes.
	 */
	private String strTempFileName1;
	private String strTorrentFile;
	
    private long m_lFileLen;
    /**
     * File length restored from the bitmap; a nonzero value makes resume checks apply in
     * OnNotifyHttpHeader and StartTask.
     */
    private long m_lTempFileLen;
    private long m_lDownedLen;

	private int m_nDownType;
	private int m_nTaskID;
	private int m_nErrCode;
	private int m_nErrorType;
	
	private int m_nStatus;
	private int m_nFinishStatus;
	
	private List<String> m_ErrInfoLst = new ArrayList<String>();
	
    private long m_dwNatStatusTick;
    private long m_dwTimeTick;
	/**
	 * Last tick with progress, which QueryTask compares with taskTimeout.
	 */
	private long m_dwTick;
	private long m_dwStartTick;
	private long m_dwStopTick;
	
	/**
	 * Milliseconds from start to the first HTTP header and the first DNS answer, or -1 until seen;
	 * logged as S9 and S10.
	 */
	private long m_dwDataTick;
	private long m_dwDNSTick;
	private String m_strDNSIP;
	
	/**
	 * Ordinal of TorrentStatus; UNKNOWN blocks slice requests until a torrent is loaded.
	 */
	private int m_nTorrentStatus;
    private int m_nTorrentFileLen;
	private byte[] m_pTorrentBuffer;
	
	private boolean m_bDiskHashInit;
	private boolean m_bDiskInit;
	private boolean m_bIsRename;

	private String m_strLogInfo;
	
	//	DISK管理器
	private DiskMgr diskMgr = Engine.getDiskMgrInstance();            
	
	/**
	 * A shared proxy manager, reset by each Init.
	 */
	private ProxyMgr proxyMgr = Engine.getProxyMgrInstance();
	
	private boolean m_bInit = false;
        
    //   Module Varity
    PdownMgr urlParser;
    
    //   Module Varity
    private HttpMgr httpMgr = null;
    PieceMgr pieceMgr = null;
    private P2pMgr p2pMgr;
    
    private boolean m_dnsParse = false;
    
    /**
     * Set by HTTP error 20506; switches QueryTask, getLogInfo and Timer to the whole-URL download
     * fields below.
     */
    private boolean m_urlDownload = false;
    private boolean m_urlDownloadRunning = false;
   	/**
   	 * volatile because StopTask and DeleteTask write it while the download thread reads it in its
   	 * loop.
   	 */
   	private volatile boolean m_urlDownloadExit = false;
    private long m_urlDownloadLen = 0;
    private Traffic m_urlDownloadtraffic = null;
    private String m_urlDownloadCookie = null;
    private String m_urlDownloadAgent = null;
    private String m_urlDownloadRefer = null;
    
    private int m_nMaxConnects = 1; //最大的链接数，默认为1
    private boolean m_bWindows = false;
    private long m_I64WifiDataLen = 0;
    private long m_I64NotWifiDataLen = 0;
    
    private int m_nDNSStat = 0; // 0 默认 1 未初始化 2 已结束 3 不继续下载 4 AddHttpLink失败 5 开始下载
    private boolean m_bCheckData = true;
    private boolean m_bWriteFile = true;
    private boolean m_bCheckFail = false;
    private int m_nCheck = 0;	 // 0 未做 1 正在做   2 完成
    private int m_nCheckDataStatus = 0; // 0 未做 1 正在做   2 完成
    private long m_dwCheckDataTime = 0;
    private long m_dwCheckDataTick;
    private boolean m_bSetTFWMode = false;
    private boolean m_EnableTFW = false;		//TFW模式
    
    private long m_dwSetP2PTick = 0;
    
	/**
	 * Downloads the raw pdown string as a URL into the temp name plus "~". Exceptions are only
	 * logged, so the task's finish status stays as it was.
	 */
	class UrldownloadThread implements Runnable{
		public void run() {
			try {
				Urldownload(strPdown,strTempFileName+"~");
			} catch (Exception e) {
				if (Base.openlog) {
					StringWriter buf = new StringWriter();
					e.printStackTrace(new PrintWriter(buf));
					
					QHLogger.severe("UrldownloadThread run exception!" + buf.toString());
				}
			}
		}
	}
	
	/**
	 * Fetches the whole URL with a plain GET, adding cookie, agent and referer headers when set.
	 * Any response other than 200 becomes SetErrorStatus(510). The body is read in 1,024-byte
	 * chunks into an 8 KiB cache. After the streams close, a complete body is renamed to the final
	 * name and reported as success.
	 */
	private boolean Urldownload(String strUrl,String strTempfile) throws Exception {
		int nLen = 0;
		URL fileURL = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
		if (m_urlDownloadCookie != null){
			conn.setRequestProperty("Cookie", m_urlDownloadCookie);
		}

		if (m_urlDownloadAgent != null){
			conn.setRequestProperty("User-Agent", m_urlDownloadAgent);	 
		}

		if (m_urlDownloadRefer != null){
			conn.setRequestProperty("Referer", m_urlDownloadRefer);
		}
		conn.connect();
		if (conn.getResponseCode() != 200) {
			SetErrorStatus(510);
			
			conn.disconnect();
			return false;
		}

		InputStream in = conn.getInputStream();
		RandomAccessFile outputStream = null;
		try {

		int nOffset = 0;
		byte[] cache = new byte[8 * 1024];
		// getContentLength returns -1 when the length is unknown. Any length of 0 or less keeps
		// the loop reading until the stream ends.
		m_lFileLen = conn.getContentLength();

		outputStream = new RandomAccessFile(strTempfile,"rw");

		while (((this.m_urlDownloadLen < m_lFileLen) || (m_lFileLen <= 0))
				&& !m_urlDownloadExit) {

			nLen = in.read(cache, nOffset, 1024);

			if (nLen <= 0) {

				// A stream that ends before any byte arrives fails the task with code 20506, set
				// directly rather than through SetErrorStatus.
				if (m_urlDownloadLen == 0) {
					m_nFinishStatus = P2SP_TASK_INFO_FINISH_STATUS_FALI;
	    			m_nErrCode = 20506;
					break;
				}
				// When the stream ends early or the length was unknown, the bytes read become the
				// file length.
				m_lFileLen = m_urlDownloadLen;
				break;
			}

			m_urlDownloadLen += nLen;
			m_urlDownloadtraffic.UpdateTraffic(nLen, true,System.currentTimeMillis());
			
			if (Base.natModel == Base.NAT_MODEL_WIFI) {
				m_I64WifiDataLen += nLen;
			} else {
				m_I64NotWifiDataLen += nLen;
			}

			nOffset += nLen;

			// Flushes when the next 1,024-byte read would not fit. For example, at 7,500 bytes,
			// 7,500 + 1,024 = 8,524 > 8,192, so 7,500 bytes are written and the offset resets.
			if ((nOffset + 1024) > cache.length) {
				outputStream.write(cache, 0, nOffset);
				nOffset = 0;
			}
		}

		if (nOffset > 0) {
			outputStream.write(cache, 0, nOffset);
		}
		} finally {
		// Runs even on exceptions. The connection is closed first, then the file, and the input
		// stream in the inner finally even if closing the file throws.
		conn.disconnect();
		try {
			if (outputStream != null)
				outputStream.close();
		} finally {
			in.close();
		}
		}

		// Success needs all bytes of a known length, or at least one byte when the length is 0. A
		// download stopped early by the exit flag, with a known length, is neither renamed nor
		// marked successful.
		if (((m_lFileLen > 0) && (this.m_urlDownloadLen >= m_lFileLen))
				|| ((m_lFileLen == 0) && (this.m_urlDownloadLen > 0))) {
			if (m_lFileLen == 0)
				m_lFileLen = m_urlDownloadLen;
			
			File pTempFileName = new File(strFileName);     
			File pTempFileName1 = new File(strTempfile);      
			// The temp file is moved to the final name before SetErrorStatus(0) marks the task
			// successful.
			pTempFileName1.renameTo(pTempFileName);

			SetErrorStatus(0);			
		}

		if (Base.openlog)
		    QHLogger.severe("TaskID:[" + m_nTaskID + "] Urldownload lFileLen:" + m_lFileLen + " urlDownloadLen:" + this.m_urlDownloadLen);
		
		return true;
	}
}
