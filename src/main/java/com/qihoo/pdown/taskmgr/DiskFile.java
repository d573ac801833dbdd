/*
 * Stores a download task's data in a temporary file and tracks which fixed-size slices are
 * complete, saving that slice bitmap to a companion file so an interrupted download can resume.
 * WriteData queues incoming ranges. Timer later drains them through WriteDiskData, which splits
 * each range per slice, buffers partial slices in memory, writes whole slices to disk, then marks
 * the bitmap and checks finished pieces by SHA hash against the hashes given to SetFileHash.
 * Results go to TaskMgr directly, or are queued with AddMsg and delivered by Timer when
 * Base.TaskMgrLoad is at or above the warning level. OpenFile must run before writes, RenameFile
 * moves the finished temp file into place, and CheckFile followed by repeated CheckIndexData calls
 * hashes the whole file piece by piece.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CRC;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class DiskFile
{
	/**
	 * Markers stored in m_vecSliceOffset. FREE means no bytes are buffered for the slice. ENDF
	 * means the slice is already complete on disk, so further writes to it are dropped.
	 */
	private final static int DISK_SLICE_FREE=0;
	private final static int DISK_SLICE_ENDF=-1;
	
	/**
	 * Final file name; until RenameFile the data goes to this name plus ".temp" and the slice
	 * bitmap to that temp name plus "!".
	 */
	private String m_strFileName;
	private String m_strTempFileName;
	
	private long m_lFileLen;
	private PieceInfo m_pieceInfo;
	
	/**
	 * One bit per slice, set once the slice is on disk; this is what SetBitmap saves.
	 */
	private BitField  m_bfHave;
	/**
	 * m_bwFile is the temp data file and m_bfFile the bitmap file; both stay null when OpenFile
	 * skips file creation.
	 */
	RandomAccessFile	m_bwFile;
	RandomAccessFile    m_bfFile;	  

	/**
	 * Copy of the bitmap bytes last written by SetMemFile, used to skip rewrites when nothing
	 * changed.
	 */
	private byte[]		m_pBitmap;
	
	// piece 
	private Vector<Piece>		m_PieceVct = new Vector<Piece>();
	
	// slice
	private Vector<Integer>		m_vecSliceOffset = new Vector<Integer>();
	/**
	 * Per-slice memory buffer holding a partial slice until it is complete; null when nothing is
	 * buffered or the slice is done. m_vecSliceOffset above holds, for each slice, either a marker
	 * or the count of bytes buffered contiguously from the slice start.
	 */
	private Vector<byte[]>		m_vecSliceData = new Vector<byte[]>();
	/**
	 * Slices of a piece that failed its hash check; the next write to such a slice clears the
	 * entry and is kept only if it starts at offset 0.
	 */
	private Map<Integer,Integer>  m_mapInvaildSlice = new HashMap<Integer,Integer>();
	
	/**
	 * Total milliseconds spent in disk writes; it is only logged, by RenameFile.
	 */
	private long  m_sumTick;	
	
	/**
	 * When false, OpenFile, WriteDisk, SetMemFile and the piece hash methods return success
	 * without touching files.
	 */
	private boolean m_bWriteFile; // 是否写文件
	private boolean m_bCheckData; // 初始化时,数据校验
	private int m_nTaskId;
	private int m_nErrCode;
	
	/**
	 * Notifications waiting for ProcMsg because the task manager was loaded when they were raised.
	 */
	private Vector<MsgBuffer>      m_vecMsgBuffer = new Vector<MsgBuffer>();
	/**
	 * The engine's shared task manager, fetched once when the object is created.
	 */
	private TaskMgr  taskMgr = Engine.getTaskMgrInstance();
	/**
	 * Set by RenameFile so writes that arrive after the file is closed are counted but not stored.
	 */
	private boolean	m_bDisableWDisk;
	/**
	 * Time of the last ProcMsg pass; m_timeTick1 is the time of the last periodic bitmap save.
	 */
	private long 	m_timeTick; 	
	
	private long 	m_timeTick1; 
	/**
	 * Piece indexes whose hashes still need checking; SetFileHash fills it with pieces already
	 * complete, and CheckIndexData drains it.
	 */
	private Vector<Integer> m_vecCheckIndex = new Vector<Integer>();
	
	/**
	 * Threshold on Base.TaskMgrLoad: below it, notifications go straight to TaskMgr; otherwise
	 * they are queued.
	 */
	private int m_nQueueWarningValue = 80; // 队列告警
	
	/**
	 * State of the whole-file hash pass set up by CheckFile: a buffer of 20-byte piece hashes, the
	 * file offset of the next piece, the piece count and the number of pieces done so far.
	 */
	private byte[] m_pBuf;	
	private long   m_lOffset=0;	
	private int m_nPieceNum=0;
	private int m_nCurrNum=0;
	/**
	 * Expected whole-file hash as a string, converted by Base.String2Hash before comparison.
	 */
	private String	m_strHash;
	
	
	// 缓存写盘任务队列，解决频繁seek
	ArrayList<WriteUnit> m_cacheList = new ArrayList<WriteUnit>();	
	/**
	 * Time of the last ProcCacheList drain; the pending writes in m_cacheList are drained at most
	 * once per second by this clock.
	 */
	private long m_cacheListTick1=0;
	
	public DiskFile(int nTaskId,long lFileLen,byte[] pBitmap,boolean bWriteFile,boolean bCheckData)
	{
		Init(nTaskId,lFileLen,pBitmap,bWriteFile,bCheckData);
	}
	
	/**
	 * Resets counters and restores the slice bitfield from pBitmap when its length matches the
	 * bitfield length PieceInfo computes; otherwise it starts empty. Then it sizes every per-slice
	 * and per-piece vector. m_vecHashData is declared further down, but field initializers run
	 * before the constructor body, so it already exists here.
	 */
	public void Init(int nTaskId,long lFileLen,byte[] pBitmap,boolean bWriteFile,boolean bCheckData)
	{
		m_nTaskId = nTaskId;
		m_lFileLen   = lFileLen;
		m_sumTick = 0;
		m_timeTick = System.currentTimeMillis();
		m_timeTick1 = m_timeTick;
		m_nErrCode = 0;
				
		// piece info 变量初始化
		m_pieceInfo = new PieceInfo();
		// PieceInfo derives slice and piece counts and sizes from the file length, and every later
		// index calculation relies on it.
		m_pieceInfo.Reset(lFileLen);
		
		m_bDisableWDisk = false;
		Base.ExceptionMsg = "";//未知异常归类在空字符串中。
		m_bWriteFile = bWriteFile;
		m_bCheckData = bCheckData;
		
		// If there is a breakpoint resume, the map is restored bitmap content
		if (pBitmap != null)
		{
			if(m_pieceInfo.GetSliceBfLen() != pBitmap.length)
			{
				// bitmap size mismatch, start with an empty bitmap
				m_bfHave = new BitField();
				m_bfHave.Expand(m_pieceInfo.GetSliceBfLen());
			}
			else
				m_bfHave = new BitField(pBitmap,pBitmap.length);
		}
		else
		{
			m_bfHave = new BitField();
			m_bfHave.Expand(m_pieceInfo.GetSliceBfLen());
		}
		
		// On construction m_bfFile is still null, so this call returns before writing anything.
		SetBitmap(true);
		
		m_pBitmap = null;
		
		m_bfFile = null;
		m_bwFile = null;
						
		// The vectors grow only by appending, so they start at exactly the sizes PieceInfo
		// reports.
		for (int i=0; i < m_pieceInfo.GetSliceNum(); i++)
			m_vecSliceOffset.add(0);

		for (int i=0; i < m_pieceInfo.GetSliceNum(); i++)
			m_vecSliceData.add(null);
		
		for (int i=0; i<m_pieceInfo.GetPieceNum(); i++)
			m_vecHashData.add(null);
		
		// Slice Check Done Process
		for (int i=0; i < m_pieceInfo.GetSliceNum(); i++)
		{
			// A slice restored as done gets the ENDF marker, so later writes to it are ignored and
			// CheckRangeDone treats it as complete.
			if (m_bfHave.IsSet(i))
				ClearSlice(i, DISK_SLICE_ENDF);
		}
	}
	
	/**
	 * Releases the files and the per-slice state; bFlag also deletes the temp data file and the
	 * bitmap file. The bitmap is written through SetBitmap while m_bfFile is still open, because
	 * SetBitmap does nothing once it is null. Write units still queued are counted into
	 * DiskMgr.m_lOutDatasize but never written. Any exception is swallowed, and the nulled
	 * collections leave the object unusable afterwards.
	 */
	public void UnInit(boolean bFlag)
	{
		try{
			if(null != m_bwFile)
			{
				m_bwFile.close();
				m_bwFile = null;
			}
			
			if(null != m_bfFile)
			{ // set memfile rewrite
				SetBitmap(true);
				m_bfFile.close();
				m_bfFile = null;
			}
			
			if(bFlag)
			{ // rm tempfile & memfile
				File tmpfile = new File(m_strTempFileName);
				File bmpfile = new File(m_strTempFileName + "!");
				tmpfile.delete();
				bmpfile.delete();
			}
					
			if(null != m_vecSliceOffset)
			{
				m_vecSliceOffset.clear();
				m_vecSliceOffset = null;
			}
			if(null != m_vecSliceData)
			{
				m_vecSliceData.clear();
				m_vecSliceData = null;
			}
			if(null != m_mapInvaildSlice)
			{
				m_mapInvaildSlice.clear();
				m_mapInvaildSlice = null;
			}			
			if(null != m_vecMsgBuffer)
			{
				m_vecMsgBuffer.clear();
				m_vecMsgBuffer = null;
			}
			if(null != m_pBitmap)
			{
				m_pBitmap = null;
			}
			
			if(null != m_cacheList){
				for(WriteUnit ret : m_cacheList){
					DiskMgr.m_lOutDatasize += (long) ret.length;
				}
				m_cacheList.clear();
				m_cacheList = null;
			}
			
			if(Base.openlog)
			{
				QHLogger.info("DiskFile UnInit....");				
			}
			
			
		}catch(Exception e){}
	}

	/**
	 * Periodic driver: saves the bitmap every five seconds, then delivers queued notifications and
	 * drains queued writes. A tick earlier than the saved one also triggers a save and resets the
	 * reference time.
	 */
	public void Timer(long lTick)
	{
		// SetBitmap set the frequency, 5 seconds set once
		if ((lTick - m_timeTick1) > 5000 || lTick < m_timeTick1){
			m_timeTick1 = lTick;
			SetBitmap(false);
		}
		
		ProcMsg(lTick);
		
		//  处理任务队列没有完成的任务
		ProcCacheList();
	}
	
	/**
	 * Delivers the oldest queued notification to the matching TaskMgr method and removes it; false
	 * means the queue was empty. A message of any other type is removed without a notification.
	 */
	private boolean ProcMsgHandle( )
	{
		if(m_vecMsgBuffer.size() == 0) 
			return false;
		
		MsgBuffer msgbuffer = m_vecMsgBuffer.get(0);
		
		if(msgbuffer.type == MsgType.MSG_DISK_CREATEOPS)
		{
			taskMgr.NotifyDiskCreateOps(msgbuffer.taskid, msgbuffer.result, msgbuffer.errcode);
		}
		else if(msgbuffer.type == MsgType.MSG_DISK_WRITEOPS)
		{
			taskMgr.NotifyDiskWriteOps(msgbuffer.taskid, msgbuffer.slice, msgbuffer.result,msgbuffer.errcode);
		}
		else if(msgbuffer.type == MsgType.MSG_DISK_RENAMEOPS)
		{
			taskMgr.NotifyDiskRenameOps(msgbuffer.taskid, msgbuffer.result, msgbuffer.errcode);
		}
		else if(msgbuffer.type == MsgType.MSG_DISK_CHECKOPS)
		{
			taskMgr.NotifyDiskCheckOps(msgbuffer.taskid, msgbuffer.slice,msgbuffer.result, msgbuffer.errcode);
		}
		
		m_vecMsgBuffer.remove(0);
		
		return true;
	}	
	/**
	 * Drains queued writes at most once per second, using its own clock rather than the Timer
	 * tick. Units are sorted by WriteUnit's natural order and written one by one. Once a second
	 * has passed since this run began, the remaining units stay queued for the next run. Returns
	 * false when it isn't time yet or nothing is queued.
	 */
	private boolean  ProcCacheList( )
	{
		long lTick = System.currentTimeMillis();
		// 时间到了才启动处理定时操作
		if( m_cacheListTick1 > lTick || ( ( lTick - m_cacheListTick1 ) > 1000 ) )
		{
			m_cacheListTick1 = lTick; // 设置下次时间
		}
		else
			return false;
				
		if ( m_cacheList.size()==0 ) return false;
		
		// 按照文件偏移量从小的排序往下处理
		Collections.sort(m_cacheList);	
		while(m_cacheList.size()>0)
		{
			WriteUnit wU = m_cacheList.get(0);	
			m_cacheList.remove(0);	
			WriteDiskData(wU.offset, wU.buffer, wU.length);
			
			// 发现处理很耗时(超过1秒)，跳出循环(解决耗时过长，会造成调磁盘的逻辑出现很大的滞后；进而改变下载逻辑)
			if ( ( System.currentTimeMillis() - m_cacheListTick1 > 1000 ) )
			{
				break;
			}
		}
		
		return true;
	}	
	/**
	 * Delivers queued notifications at most every 100 ms, and not at all while Base.TaskMgrLoad
	 * exceeds the warning value; in that case m_timeTick stays unchanged, so the next Timer call
	 * tries again. The counter is tested after each delivery, so up to eleven messages go out per
	 * pass, fewer if a second has elapsed.
	 */
	private void ProcMsg(long lTick)
	{
		try
		{		
			// 时间到了才启动处理定时操作
			if( m_timeTick > lTick){
				// A tick earlier than the last one only resets the reference time; nothing is
				// delivered on this call.
				m_timeTick = lTick; // 重置下时间
				return ;
			}
			else if ((lTick - m_timeTick) < 100)
				return;
					
			if (Base.TaskMgrLoad > m_nQueueWarningValue) return;
					
			int  i = 0;
			while(true)
			{
				// 没有消息要处理
				if(ProcMsgHandle() == false) break;
				
				if(++i > 10) break;//最多每次处理10个							
				//  发现处理很耗时(超过1秒)，跳出while循环(解决耗时过长，会造成调磁盘的逻辑出现很大的滞后；进而改变下载逻辑)
				if ( System.currentTimeMillis() - lTick > 1000  ) break;
			}
			
			m_timeTick = lTick;				
		}catch(Exception e){}
	}
		
	/**
	 * Queues a notification for later delivery by ProcMsg; callers use it instead of a direct
	 * TaskMgr call when the load is at or above m_nQueueWarningValue.
	 */
	public void  AddMsg(int taskid,int type,int slice,int result,int errcode)
	{
		MsgBuffer msgbuffer = new MsgBuffer();
		msgbuffer.type = type;
		msgbuffer.result = result;
		msgbuffer.taskid = taskid;
		msgbuffer.errcode = errcode ;
		msgbuffer.slice = slice;
		
		m_vecMsgBuffer.add(msgbuffer);			
	}
	
	/**
	 * Records the file names, opens the temp data file and the bitmap file in read-write mode
	 * (creating them if absent), then reports the outcome to TaskMgr as a create notification.
	 * When m_bWriteFile is false, nothing is opened and no notification is sent.
	 */
	public boolean OpenFile(String strFileName,long lFileLen)
	{	
		// 本地写盘文件名
		m_strFileName = strFileName;
		m_strTempFileName = strFileName+ ".temp";
		m_lFileLen = lFileLen;
		
		if(m_bWriteFile == false)  return true;
		
		try
			{ 
			m_bfFile = new RandomAccessFile(m_strTempFileName + "!", "rw");
			m_bwFile = new RandomAccessFile(m_strTempFileName, "rw");	
			
			if(null == m_bwFile)
			{
				m_nErrCode = 401;
												
				if (Base.TaskMgrLoad < m_nQueueWarningValue)
				{
					taskMgr.NotifyDiskCreateOps(m_nTaskId,  0, m_nErrCode);
				}
				else
					AddMsg(m_nTaskId, MsgType.MSG_DISK_CREATEOPS,0,0,m_nErrCode);	
				
				return false;
			}
		} catch(Exception e) {
			// error write file ,show the stack info
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ( Base.openlog ){
				QHLogger.severe( "OpenFile throw exception!" + sw.toString());
			}
			Base.ExceptionMsg = e.getMessage();
			m_nErrCode = 408;
			if (Base.TaskMgrLoad < m_nQueueWarningValue)
			{
				taskMgr.NotifyDiskCreateOps(m_nTaskId,  0, m_nErrCode);
			}
			else
				AddMsg(m_nTaskId, MsgType.MSG_DISK_CREATEOPS,0,0,m_nErrCode);	
			
			return false;
		}
		
		if (Base.TaskMgrLoad < m_nQueueWarningValue)
		{
			taskMgr.NotifyDiskCreateOps(m_nTaskId,  1, 0);
		}
		else
			AddMsg(m_nTaskId, MsgType.MSG_DISK_CREATEOPS,0,1,0);	
		return true;
	}
	
	public boolean ReadData(int nSliceIndex,long lOffset,int nLen)
	{
		return false;
	}
	/**
	 * Checks a completed piece against the expected hash from SetFileHash. A hash cached by
	 * CalcPieceHash is used when present; otherwise the piece is read back from the temp file and
	 * hashed with SHA, and the cache entry is cleared either way. On mismatch the piece's bits are
	 * cleared and its slices are set FREE and recorded as invalid, so the piece must be downloaded
	 * again. False is also returned for an index with no expected hash or an incomplete piece.
	 */
	private boolean CheckPieceHash(int nPieceIndex)
	{
		if(m_bWriteFile == false)
			return true;
			
		if (nPieceIndex >= m_PieceVct.size() ){
			return false;
		}
		
		if (!IsSetPiece(nPieceIndex) ){
			return false;
		}
		
		byte[] pHashData = m_vecHashData.get(nPieceIndex);

		if(null == pHashData)
		{
			// Pieces lie back to back, so piece n starts at n times the nominal piece length;
			// GetPieceSize gives this piece's own byte count.
			long lPieceOffset = m_pieceInfo.GetPieceLen()*nPieceIndex;
			int nPieceSize = m_pieceInfo.GetPieceSize(nPieceIndex);
			byte[] pBuf = new byte[nPieceSize];
			
			// Read the piece data into the buffer
			ReadDisk(lPieceOffset, pBuf, nPieceSize);
			
			// Check data
			try
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(pBuf);
				pHashData = md.digest();
			} catch (NoSuchAlgorithmException e){
				if( Base.openlog ){
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					QHLogger.severe( "MessageDigest error:" + sw.toString() );
				}
			}			
		}
		
		// Arrays.equals returns false when pHashData is null, so a missing digest algorithm counts
		// as a mismatch.
		boolean bHashMatch = Arrays.equals(pHashData, m_PieceVct.get(nPieceIndex).hash);
		
		m_vecHashData.set(nPieceIndex, null);

		if (bHashMatch == false)
		{
			setPiece(nPieceIndex,false);
			ClearPiece(nPieceIndex);		
		}
		
		return bHashMatch;
	}
	
	public boolean CheckData(int nPieceIndex)
	{	
		return false;
	}
		
	/**
	 * Sets or clears the have-bit of every slice in the piece, from GetSliceBegin up to but not
	 * including GetSliceEnd.
	 */
	private void setPiece(int nPieceIndex,boolean bValue)
	{
		int nSliceIndex = m_pieceInfo.GetSliceBegin(nPieceIndex);
		int nSliceEnd = m_pieceInfo.GetSliceEnd(nPieceIndex);
		for(;nSliceIndex<nSliceEnd;nSliceIndex++)
			m_bfHave.Set(nSliceIndex, bValue);	
	}
	
	/**
	 * True only when every slice of the piece has its bit set; a piece with an empty slice range
	 * reports true.
	 */
	private boolean IsSetPiece(int nPieceIndex)
	{
		int nSliceIndex = m_pieceInfo.GetSliceBegin(nPieceIndex);
		int nSliceEnd = m_pieceInfo.GetSliceEnd(nPieceIndex);
		for(;nSliceIndex<nSliceEnd;nSliceIndex++)
		{
			if(!m_bfHave.IsSet(nSliceIndex))
				return false;
		}
		return true;
	}
	/**
	 * Used when no expected piece hashes were supplied. It hashes a completed piece from disk and
	 * caches the 20-byte digest in m_vecHashData, so CheckIndexData can reuse it instead of
	 * reading the piece again. Returns true even when hashing fails, which leaves the cache entry
	 * null.
	 */
	private boolean CalcPieceHash(int nPieceIndex)
	{
		if(m_bWriteFile == false)
			return true;

		if (nPieceIndex >= m_vecHashData.size() ){
			return false;
		}
		
		if (!IsSetPiece(nPieceIndex) ){
			return false;
		}
		
		byte[] pHashData = null;

		long lPieceOffset = m_pieceInfo.GetPieceLen()*nPieceIndex;
		int nPieceSize = m_pieceInfo.GetPieceSize(nPieceIndex);
		byte[] pBuf = new byte[nPieceSize];
		
		ReadDisk(lPieceOffset, pBuf, nPieceSize);
		
		// Check data
		try{
			MessageDigest md = MessageDigest.getInstance("SHA");
			
			md.update(pBuf);
			
			pHashData = md.digest();

		} catch (NoSuchAlgorithmException e){
			if( Base.openlog ){
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe( "MessageDigest error:" + sw.toString() );
			}
		}
				
		
		if(pHashData!= null && pHashData.length==20)
			m_vecHashData.set(nPieceIndex, pHashData);		
		return true;
	}

	/**
	 * One cached digest per piece, null until CalcPieceHash stores one; entries are cleared once
	 * used.
	 */
	private Vector<byte[]> m_vecHashData = new Vector<byte[]>();

	/**
	 * Splits the concatenated expected hashes into one 20-byte hash per piece. For 3 pieces nSize
	 * must be 60, and piece 2 takes bytes 40 to 59. Pieces already complete, as after a resume,
	 * are queued in m_vecCheckIndex for CheckIndexData.
	 */
	public boolean SetFileHash(byte[] pHash, int nSize)
	{
		if(pHash == null)return false;
		// The hash data must hold one 20-byte hash per piece
		if(nSize != m_pieceInfo.GetPieceNum()*20)return false;
		
		if ( Base.openlog )
		{
			QHLogger.info( "TaskID:["+ m_nTaskId + "] SetFileHash:" + nSize );
		}
			
		
		for(int i = 0;i < m_pieceInfo.GetPieceNum(); i++)
		{
			Piece piece = new Piece();
			System.arraycopy(pHash, i*20, piece.hash, 0, 20);
			m_PieceVct.add(piece);
		}
			
		// Queue the pieces already downloaded for hash checking
		for(int i = 0;i < m_pieceInfo.GetPieceNum(); i++)
		{
			if (IsSetPiece(i))
				m_vecCheckIndex.add(i);
		}
			
		return true;
	}
	
	/**
	 * Only queues the range and returns true before any write is tried; the disk work happens
	 * later in ProcCacheList through WriteDiskData.
	 */
	public boolean WriteData(long lOffset, byte[] data, int nSize )
	{	
		// 采用缓存队列
		m_cacheList.add(new WriteUnit(lOffset, data, nSize));	

		return true;		
	}
	/**
	 * Splits a byte range of the file into per-slice writes handed to the private WriteData.
	 * Traffic counters are updated first, so skipped writes still count. The range is skipped with
	 * true during exit, after RenameFile, or when every slice it touches is done. It is rejected
	 * with false when it runs past the file length.
	 */
	public boolean WriteDiskData( long lOffset, byte[] data, int nSize )
	{	
		// 更新网速数据
		Base.traffic.UpdateTraffic( nSize ,true, System.currentTimeMillis()); 
		Base.writeDatasize += nSize;
		DiskMgr.m_lOutDatasize += nSize;
		
		if(Base.ExitFlag) return true;
		
		// Writing to disk has been disabled
		if (m_bDisableWDisk)
			return true;
			
		
		int nSliceIndex;
		int nOffset;			
		

		// Check the validity of the data
		if (m_bwFile == null &&  m_bWriteFile == true )
		{
			 try{
				 m_nErrCode = 404;
				 
				 
				 if (Base.TaskMgrLoad < m_nQueueWarningValue){
					 taskMgr.NotifyDiskWriteOps(m_nTaskId,  0, 0, m_nErrCode);
				 }
				 else
					 AddMsg(m_nTaskId, MsgType.MSG_DISK_WRITEOPS,0,0,m_nErrCode);
			 } catch(Exception e){}
			return false;
		}

		long lEndPos = lOffset + nSize ;
		
		if(lEndPos > m_lFileLen )
			return false;
		
		if(CheckRangeDone(lOffset,nSize)) 
			return true;

		// Within a slice block
		long lBlockBegin = lOffset/ Base.PIECEMGR_SLICE_SIZE;
		long lBlockEnd = lBlockBegin * Base.PIECEMGR_SLICE_SIZE + Base.PIECEMGR_SLICE_SIZE;		
		if ( lEndPos > lBlockEnd)
		{ 
			int nSrcIndex = 0;			
			int m = (int) lBlockBegin; // 获取偏移操作的块索引m
			nSliceIndex = (int) ( lOffset / Base.PIECEMGR_SLICE_SIZE );
			nOffset = (int) ( lOffset % Base.PIECEMGR_SLICE_SIZE );
			int nFirstSize = (int) ( lBlockEnd - lOffset);
			
			//Write the first piece of data into the Buffer Map
			WriteData(nSliceIndex, nOffset , data, 0,  nFirstSize);	
			
			// Slices for block write
			int nOffset2 = nFirstSize;
			int nLeftSize = nSize - nOffset2;
			int nDataSize = 0;			
			while (nLeftSize > 0)
			{			
				if(nLeftSize > Base.PIECEMGR_SLICE_SIZE)
					nDataSize = Base.PIECEMGR_SLICE_SIZE;
				else
					nDataSize = nLeftSize;

				//  write data into the cache
				WriteData(m + nSrcIndex + 1, 0, data, nOffset2 + nSrcIndex * Base.PIECEMGR_SLICE_SIZE, nDataSize);	
				
				nLeftSize -= nDataSize;
				nSrcIndex++;
			}
		}
		else
		{
			// A range inside one slice is written in one call at its offset within that slice.
			int nSrcIndex = 0;
			int m = (int) lBlockBegin; 
			nSliceIndex = (int) ( lOffset / Base.PIECEMGR_SLICE_SIZE );
			nOffset = (int) ( lOffset % Base.PIECEMGR_SLICE_SIZE );
			WriteData(m + nSrcIndex, nOffset , data, 0,  nSize);	
		}	
		
		return true;
	}
	
	/**
	 * Reports 1 to TaskMgr when no pieces are waiting for a hash check, and 0 otherwise.
	 */
	public  boolean CheckDataStatus( )
	{	
		if (m_vecCheckIndex.size() == 0)
			taskMgr.NotifyDiskCheckStatusOps(m_nTaskId,1);
		else
			taskMgr.NotifyDiskCheckStatusOps(m_nTaskId,0);
			
		return true;	
	}
	/**
	 * Does up to nCheckCount units of checking work. Pieces queued in m_vecCheckIndex come first,
	 * and a failed check is reported with result 0. Once that queue is empty, each unit hashes the
	 * next piece of the pass set up by CheckFile, reusing a digest cached by CalcPieceHash, and
	 * stores it at m_nCurrNum*20 in m_pBuf. After the last piece, the SHA of all piece hashes is
	 * compared with m_strHash and reported. False means no pass was set up or it had already
	 * finished.
	 */
	public  boolean CheckIndexData(int nCheckCount)
	{
		for(int i=0;i<nCheckCount;i++) 
		{
			// Pieces queued for checking are taken from the container first
			if (m_vecCheckIndex.size() > 0)
			{
				int nCheckIndex;
	
				// After the download is completed
				nCheckIndex = m_vecCheckIndex.get(0);
	
				m_vecCheckIndex.remove(0);
	
				// Check if the piece is downloaded, first determine whether the slice is downloaded
				if (IsSetPiece(nCheckIndex))
				{
					// Use hash to check the correctness of the data
					boolean bCheck = CheckPieceHash(nCheckIndex);
					
					// Report a failed check
					if (bCheck == false){
						taskMgr.NotifyDiskCheckOps(m_nTaskId, nCheckIndex, 0, m_nErrCode);
					}
				}
			}
			else
			{
				if(m_nPieceNum <= 0) return false;
				if(m_nCurrNum == m_nPieceNum) return false; 		
				
				byte[] pHashData = m_vecHashData.get(m_nCurrNum);
				int nPieceSize = m_pieceInfo.GetPieceSize(m_nCurrNum);
				
				if(null == pHashData)
				{
					byte[] pBuf = new byte[nPieceSize];
					
					ReadDisk(m_lOffset, pBuf, nPieceSize);
					
					// Check data
					try{
						MessageDigest md = MessageDigest.getInstance("SHA");
						md.update(pBuf);
						pHashData = md.digest();
					} catch (NoSuchAlgorithmException e){
						if( Base.openlog ){
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							QHLogger.severe( "MessageDigest error:" + sw.toString() );
						}
					}
				}
				
				// Pieces are hashed in order, so m_lOffset always points at the start of piece
				// m_nCurrNum.
				System.arraycopy(pHashData, 0, m_pBuf, m_nCurrNum*20, 20);

				m_vecHashData.set(m_nCurrNum, null);
				
				m_lOffset += nPieceSize;

				m_nCurrNum++;

				if (m_nCurrNum == m_nPieceNum)
				{
					// Hash over all piece hashes
					try{
						MessageDigest md = MessageDigest.getInstance("SHA");
						md.update(m_pBuf);
						pHashData = md.digest();
					} catch (NoSuchAlgorithmException e){
						if( Base.openlog )
						{
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							QHLogger.severe( "MessageDigest error:" + sw.toString() );
						}
					}
					
					byte[] dstdata = new byte[20];
					Base.String2Hash(m_strHash, dstdata);
					
					// Compare against the expected file hash and report the result
					boolean bCheck = Arrays.equals(pHashData, dstdata);

					return taskMgr.NotifyDiskFileHashOps(m_nTaskId,bCheck?1:0,m_nErrCode);
				}
			}
		}
		
		return true;
	}

	/**
	 * Closes both files, sets the data file to the expected length and renames it to the final
	 * name; on success the bitmap file is deleted. m_bDisableWDisk is set first, so later queued
	 * writes don't touch the closed handles. A failed rename reports 405 but returns true; an
	 * exception reports 410 and returns false. Without a data file, success is reported directly.
	 */
	public boolean RenameFile(String filename)
	{	
		try{
			m_bDisableWDisk = true;
			
			if(m_bWriteFile && m_bwFile != null)
			{
				
				// setLength fixes the file size at m_lFileLen regardless of how far writes
				// reached.
				m_bwFile.setLength(m_lFileLen);
				m_bwFile.close();			
				m_bfFile.close();
				
				m_bfFile = null;
				m_bwFile = null;
				//  临时文件名为：pick文件名.temp
				File baseFile = new File( m_strFileName );
				File tmpFile = new File( m_strTempFileName );
				File tmpmapfile = new File(m_strTempFileName + "!");
				
				if(Base.openlog )
				{
					QHLogger.info( "TaskID:["+ m_nTaskId + "] RenameFile filelen:" + m_lFileLen + " tick:" + m_sumTick );
				}
				
				// 把临时文件名改为pick文件
				if(tmpFile.renameTo(baseFile)) {
					
					if (Base.TaskMgrLoad < m_nQueueWarningValue)
					{
						m_nErrCode = 0;
						
						taskMgr.NotifyDiskRenameOps(m_nTaskId,1, m_nErrCode);
					}
					else
						AddMsg(m_nTaskId, MsgType.MSG_DISK_RENAMEOPS,0,1,m_nErrCode);		

					// 删除镜像文件
					tmpmapfile.delete();

				}
				else
				{		
					if (Base.TaskMgrLoad < m_nQueueWarningValue)
					{
						File file = new File( m_strFileName );
						if(file.exists()){
							Base.ExceptionMsg = "rename fail ,file already exist! ";
						}
						m_nErrCode = 405;
						taskMgr.NotifyDiskRenameOps(m_nTaskId,0, m_nErrCode);
					}
					else
					{
						m_nErrCode = 405;
						AddMsg(m_nTaskId, MsgType.MSG_DISK_RENAMEOPS,0,0,m_nErrCode);		
					}
					
					return true;
				}
			}
			else
			{
				if (Base.TaskMgrLoad < m_nQueueWarningValue)
				{
					m_nErrCode = 0;
					taskMgr.NotifyDiskRenameOps(m_nTaskId,1,m_nErrCode);
				}
				else
					AddMsg(m_nTaskId, MsgType.MSG_DISK_RENAMEOPS,0, 1, m_nErrCode);		

				return true;
			}
			
		}
		catch(Exception e){
			
			if ( Base.openlog ){
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe( "RenameFile throw exception!" + sw.toString());
			}
			Base.ExceptionMsg = e.getMessage();
			m_nErrCode = 410;
			
			if (Base.TaskMgrLoad < m_nQueueWarningValue)
			{
				taskMgr.NotifyDiskRenameOps(m_nTaskId, 0, m_nErrCode);
			}
			else
				AddMsg(m_nTaskId, MsgType.MSG_DISK_RENAMEOPS,0, 0, m_nErrCode);		

			return false;
		}

		return true;
	}

	/**
	 * Starts a whole-file hash pass that CheckIndexData works through: the offset and counter
	 * return to zero and a buffer of 20 bytes per piece is allocated. It must run before
	 * CheckIndexData, which otherwise sees m_nPieceNum as 0 and returns false.
	 */
	public boolean CheckFile(String strHash)
	{
		// 通知转换计算磁盘文件hash值
		m_lOffset=0;	// 磁盘文件偏移
		m_nPieceNum = m_pieceInfo.GetPieceNum();
		m_nCurrNum=0;
		m_pBuf = new byte[m_nPieceNum*20];
		m_strHash = strHash;
		
		return true;	
	}

	public  int getTaskId( )
	{
		return m_nTaskId;
	}
	public  String getFileName( )
	{
		return m_strFileName;
	}
	
	
	
	/*******************************************私有函数****************************************************/
	/*****
	方法名称:WriteData
	功能描述:写一片数据到临时区域
	参数说明:
		@nSliceIndex  片偏移
	    @nOffset          片内偏移
	    @pBuf             数据缓冲区
	    @nSrcOffset       缓冲区内偏移
	    @nSize           缓冲区数据长度
	返回值  无
	******/	
	private void WriteData(int nSliceIndex, int nOffset, byte[] pBuf, int nSrcOffset, int nSize)
	{
		// Slice already completed, data is not written
		if (m_vecSliceOffset.get(nSliceIndex) == DISK_SLICE_ENDF)
			return;
			
		// A complete slice writes directly to the disk
		if (nOffset == 0 && nSize == m_pieceInfo.GetSliceSize(nSliceIndex))
		{
			// A whole slice bypasses the memory buffer and goes to disk offset slice index times
			// 16 * 1024; HandleSliceBlock is told not to write it again.
			WriteDisk(nSliceIndex * ( 16 * 1024L ), pBuf, nSrcOffset, nSize);
			HandleSliceBlock(nSliceIndex, false);
			return ;
		}
		
		// Determine whether the area from which the slice data needs to be written becomes valid
		for (Map.Entry<Integer, Integer> entry : m_mapInvaildSlice.entrySet()) 
		{ 
			// For a slice of a failed piece, the mark is removed on the first write, and a write
			// not starting at offset 0 is then dropped, so rebuilding begins at the slice start.
			if (nSliceIndex != entry.getKey()) continue;

			m_mapInvaildSlice.remove(entry.getKey());

			if (nOffset != 0)
				return;

			break;
		}
		
		// There is no memory cache area, reassign
		if (m_vecSliceData.get(nSliceIndex) == null) 
		{			
			// The buffer is always allocated at the full Base.PIECEMGR_SLICE_SIZE.
			m_vecSliceData.set(nSliceIndex, new byte[Base.PIECEMGR_SLICE_SIZE]); 
		}
		
		// Buffered data must stay contiguous from the slice start. With 4096 bytes recorded, a
		// write of 4096 bytes at offset 2048 gives nLen 6144, passes both checks, overwrites bytes
		// 2048 to 6143 and records 6144. A write at offset 5000 would leave a gap and is dropped.
		int nLen = nOffset + nSize;

		// The length of the current write does not exceed the last write length, and the outside will not write it.
		if (nLen <= m_vecSliceOffset.get(nSliceIndex))
			return ;

		// A write starting past the recorded length would leave a gap, so it is ignored too.
		if (nOffset > m_vecSliceOffset.get(nSliceIndex))
			return ;
		
		// Write data into memory buffer
		byte[] tmpByteArray = m_vecSliceData.get(nSliceIndex);
		
		System.arraycopy(pBuf, nSrcOffset, tmpByteArray, nOffset, nSize);
		
		m_vecSliceData.set(nSliceIndex, tmpByteArray);

		// Write slice offset value
		m_vecSliceOffset.set(nSliceIndex, nLen);
		
		// After the slice data is complete, write the data to the disk
		if (m_vecSliceOffset.get(nSliceIndex) == m_pieceInfo.GetSliceSize(nSliceIndex))
		{
			// HandleSliceBlock writes the buffered slice to disk and frees the buffer.
			HandleSliceBlock(nSliceIndex, true);
		}	
	}
	
	/*****
	方法名称:ReadDisk
	功能描述:从临时区读取数据
	参数说明:
 		@offset       偏移
 		@buffer         缓冲区
 		@Size        数据大小
	返回值 true 读盘成功, false 读盘失败
	******/	
	private boolean ReadDisk(long offset, byte[] buffer, int Size)
	{
		// Any exception, including one from a null m_bwFile, yields false.
		try{
			m_bwFile.seek(offset);			
			m_bwFile.read(buffer, 0, Size);		
		} catch( Exception e ){
			return false;
		}				
		return true;
	}
		
	/*****
	方法名称:WriteDisk
	功能描述:写数据到磁盘
	参数说明:
 		@offset       偏移
 		@buffer         缓冲区
 		@nSrcOffset     缓冲区内偏移
 		@Size        数据大小
	返回值 true 写盘成功, false 写盘失败
	******/	
	private boolean WriteDisk(long offset, byte[] buffer, int nSrcOffset, int Size)
	{
		try{
			if(m_bWriteFile == false)
				return true;

			long lBeginTick = System.currentTimeMillis();

			m_bwFile.seek(offset);
			m_bwFile.write(buffer, nSrcOffset, Size);			
			
			long nTick = System.currentTimeMillis();
			
			long lTick = nTick - lBeginTick;

			// Time spent is added to m_sumTick, and writes taking over a second are logged.
			m_sumTick += lTick;

			if (lTick > 1000)
			{
				if( Base.openlog )
				{
					QHLogger.info( "TaskID:["+ m_nTaskId + "]  offset:" + offset + " length:" + Size +  " WriteDisk tickcount:"  + lTick);
				}
			}
		} catch( Exception e ){			
			// A failed write stores the message and sets error 409, then reports it with slice 0,
			// through the queue when the task manager is loaded.
			Base.ExceptionMsg =  e.getMessage();
			
			m_nErrCode = 409;
						
			if( Base.openlog ){
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				QHLogger.severe( "WriteDisk throw exception!" + sw.toString());				
			}
			
			if (Base.TaskMgrLoad < m_nQueueWarningValue)
			{
				taskMgr.NotifyDiskWriteOps(m_nTaskId,  0, 0, m_nErrCode);
			}
			else
				AddMsg(m_nTaskId, MsgType.MSG_DISK_WRITEOPS,0,0,m_nErrCode);
			
			return false;
		}
		
		return true;
				
	}

	/*****
	方法名称:HandleSliceBlock
	功能描述:把临时缓存中的数据写入到磁盘
	参数说明:
	 	@nSliceIndex  位图偏移
	 	@bNeedWrite        是否写磁盘
	返回值 true 写盘成功, false 写盘失败
	******/	
	private boolean HandleSliceBlock(int nSliceIndex,boolean bNeedWrite)
	{
		// bNeedWrite is false when WriteData already wrote a full slice directly.
		if(bNeedWrite)
		{
			if (WriteDisk(nSliceIndex * 16 * 1024L, m_vecSliceData.get(nSliceIndex), 0, m_pieceInfo.GetSliceSize(nSliceIndex)) == false)
			{
				// On a failed write the slice is reset to FREE and its buffer dropped, so it has
				// to be downloaded again; the failure is then reported with this slice index.
				ClearSlice(nSliceIndex, DISK_SLICE_FREE);
				
				if (Base.TaskMgrLoad < m_nQueueWarningValue)
				{
					taskMgr.NotifyDiskWriteOps(m_nTaskId,  nSliceIndex, 0, m_nErrCode);
				}
				else
					AddMsg(m_nTaskId, MsgType.MSG_DISK_WRITEOPS, 0,0,m_nErrCode);			
				return false;
			}
		}

		// Once the slice is on disk its buffer is released, and ENDF turns later writes to it into
		// no-ops.
		ClearSlice(nSliceIndex, DISK_SLICE_ENDF);
		
		// Set the slice bitmap status
		m_bfHave.Set(nSliceIndex, true);

		// Each piece of data, determine whether all fragmented pieces are completed
		if (CheckPieceDone(nSliceIndex))
		{											
			// All date corresponding to this piece
			int nPieceIndex = m_pieceInfo.GetPieceBegin(nSliceIndex);

			// Download complete set piece status
			setPiece(nPieceIndex,true);
		
			// With expected hashes the piece is checked now. Without them it is accepted, and when
			// m_bCheckData is set its hash is cached for the later whole-file pass.
			boolean bCheckSuccess = false;			
			m_nErrCode = 0;
			
			if (m_PieceVct.size() != 0)
				bCheckSuccess = CheckPieceHash(nPieceIndex);
			else
			{
				if(m_bCheckData == true)
					CalcPieceHash(nPieceIndex);
				bCheckSuccess = true;
			}
			
			if (Base.TaskMgrLoad < m_nQueueWarningValue)
			{
				taskMgr.NotifyDiskCheckOps(m_nTaskId, nPieceIndex, bCheckSuccess?1:0, m_nErrCode);
			}
			else
				AddMsg(m_nTaskId, MsgType.MSG_DISK_CHECKOPS,nPieceIndex,bCheckSuccess?1:0,m_nErrCode);			
		}
			
		return true;
	}

	/*****
	方法名称:ClearSlice
	功能描述:清除一片数据
	参数说明:
 		@nSliceIndex  片偏移
 		@nFlag          处理标志
	返回值  无
	******/	
	private void ClearSlice(int nSliceIndex, int nFlag)
	{
		// Slice data
		m_vecSliceOffset.set(nSliceIndex, nFlag);
		
		// Slice separate storage area
		m_vecSliceData.set(nSliceIndex, null);
	}

	/*****
	方法名称:ClearPiece
	功能描述:清除一片数据
	参数说明:
 		@nPieceIndex 片偏移
	返回值  无
	******/	
	private void ClearPiece(int nPieceIndex)
	{
		// Slice data
		int nBegin = m_pieceInfo.GetSliceBegin(nPieceIndex);
		// Only the offset markers are reset here; the have-bits are cleared by setPiece, and each
		// slice is recorded in m_mapInvaildSlice for WriteData.
		int nEnd = m_pieceInfo.GetSliceEnd(nPieceIndex);
		for(int nIndex=nBegin;nIndex<nEnd;nIndex++)
		{
			m_vecSliceOffset.set(nIndex, DISK_SLICE_FREE);		
			m_mapInvaildSlice.put(nIndex, 1);
		}
	}

	/*****
	方法名称:CheckPieceDone
	功能描述:检查一片数据是否全部完成
	参数说明:
 		@nSliceIndex  片偏移
	返回值  true 全部完成, false 未完成
	******/	
	private boolean CheckPieceDone(int nSliceIndex)
	{
		// Check if there are any unfinished fragments in each piece
		int nBegin =  m_pieceInfo.GetSliceAlignDown(nSliceIndex);
		// Checks every slice from GetSliceAlignDown up to GetSliceAlignUp; any slice not marked
		// ENDF means the piece isn't finished.
		int nEnd = m_pieceInfo.GetSliceAlignUp(nSliceIndex);
		
		for(int i=nBegin;i<nEnd;i++)
		{
			if (m_vecSliceOffset.get(i) != DISK_SLICE_ENDF)
				return false;
		}

		return true;
	}
	
	/*****
	方法名称:CheckRangeDone
	功能描述:检查一片数据是否全部完成
	参数说明:
 		@lOffset  片偏移 
 		@nSize  写数据的大小
	返回值  true 当前写数据完成, false 当前写数据未完成
	******/	
	private boolean  CheckRangeDone(long lOffset,int nSize)
	{ 
		int nBeginIndex = m_pieceInfo.GetSlicePosition(lOffset);
		// The last byte of the range, lOffset + nSize - 1, selects the last slice, so a range
		// ending exactly on a slice boundary doesn't include the next slice.
		int nEndIndex = m_pieceInfo.GetSlicePosition(lOffset + nSize - 1);
		
		for(int i= nBeginIndex;i <= nEndIndex;i++)
		{
			if (m_vecSliceOffset.get(i) != DISK_SLICE_ENDF)
				return false;
		}
		
		return true;
		
	}
	/*****
	方法名称:SetBitmap
	功能描述:填充位图
	参数说明:
	 	@bWrt   是否输出完成长度日志
	返回值  无 
	******/		
	private void SetBitmap(boolean bWrt)
	{		
		// Saves the bitfield through SetMemFile; nothing is written for an empty file, a missing
		// bit string or an unopened bitmap file.
		byte[] bitString = m_bfHave.BitString();
		int sliceNum = m_pieceInfo.GetSliceNum();
		int nByteLen = (sliceNum + 7)/8;	
		
		if (bitString == null || nByteLen == 0 || 0 == m_lFileLen) return;
		if (m_bfFile == null) return;
		
		if (bWrt == true)
		{
			// The last slice counts by its real length, the file length minus that slice's start;
			// other done slices count at full size. With slice size S, a 2.5S file has 3 slices,
			// and if slices 0 and 2 are done, finishLen is 0.5S + S = 1.5S.
			long finishLen = 0;
			if (m_bfHave.IsSet(m_pieceInfo.GetSliceNum()-1)){
				long flasti = (long)(m_pieceInfo.GetSliceNum()-1)*m_pieceInfo.GetSliceSize();
				long flastsize = m_lFileLen - flasti;
				finishLen = flastsize + (long)(m_bfHave.DoneCount()-1)*m_pieceInfo.GetSliceSize();
			}else{
				finishLen = (long)m_bfHave.DoneCount()*m_pieceInfo.GetSliceSize();					
			}
			
			if ( Base.openlog ){
				QHLogger.info("SetBitmap finish len = "  + finishLen + " DnCount=" + m_bfHave.DoneCount());
			}
		}
		
		SetMemFile(bitString,nByteLen,sliceNum);
	}
	
	/*****
	方法名称:SetMemFile
	功能描述:把位图写入位图文件
	参数说明:
	 	@pBitmap   位图指针
 		@nByteLen       位图的字节长度
 		@nBitLen       位图的位长度
	返回值 未写文件时返回 true, 其余情况返回 false
	******/	
	private boolean SetMemFile(byte[] pBitmap, int nByteLen, int nBitLen)
	{
		// Writes the bitmap file only when the bitmap differs from the copy kept in m_pBitmap.
		// Layout from offset 0: the file length in 8 bytes, the slice count in 4 bytes, a 4-byte
		// flag 255, the bitmap bytes, then the CRC written as a 4-byte int.
		if (m_bWriteFile == false)
			return true;
		
		// nByteLen must equal the bit count rounded up to whole bytes; for example, 20 slices need
		// 3 bytes.
		if (nByteLen != (nBitLen + 7) / 8)
			return false;
		
		boolean bChange = false;
		if (m_pBitmap == null)
		{
			m_pBitmap = new byte[nByteLen];
			System.arraycopy(pBitmap, 0, m_pBitmap, 0, nByteLen);
			bChange = true;
		}
		else 
		{
			if(!Arrays.equals(pBitmap, m_pBitmap))
			{
				System.arraycopy(pBitmap, 0, m_pBitmap, 0, nByteLen);
				bChange = true;
			}
		}
		
		if(bChange){
			try{
				m_bfFile.seek(0);
				
				// header: file length, slice count, flag
				m_bfFile.writeLong(m_lFileLen);
				m_bfFile.writeInt(nBitLen);
				m_bfFile.writeInt(255);
				
				m_bfFile.write(pBitmap, 0, nByteLen);				
				
				// 计算crc
	               byte[] pBuf = new byte[(nByteLen+8+4+4)];
	               // The CRC covers a buffer holding the same 16 header bytes followed by the
	               // bitmap, matching what was just written to the file.
	               byte[] Llen = Base.toByteArray(m_lFileLen);
	               byte[] Slen = Base.toByteArray(nBitLen);       
	               byte[] pflag = Base.toByteArray(255);

	               System.arraycopy(Llen, 0, pBuf,0, 8); 
	               System.arraycopy(Slen, 0, pBuf,8, 4);	
	               System.arraycopy(pflag, 0, pBuf,12, 4); 
	               System.arraycopy(pBitmap, 0, pBuf,16, nByteLen); 	        		
				char crc = CRC.caluCRC(pBuf); 			
				m_bfFile.writeInt(crc);
			}  catch(Exception e){
				if( Base.openlog ){
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					QHLogger.severe( "SetMemFile throw exception!" + sw.toString());
				}
				return false;
			}
		}
		return false;
	}
}
