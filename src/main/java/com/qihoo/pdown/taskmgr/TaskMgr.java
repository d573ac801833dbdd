/*
 * Runs every download task through one message queue and one consumer thread. Public calls and
 * network or disk notifications go through SendMsg, which packs their arguments into a MsgData and
 * queues it. Synchronous calls then wait on a semaphore for msg.ret. The Consumer loop fetches
 * each message and DispatchMsg routes it by type range to the app, HTTP, P2P or disk dispatcher.
 * Those call an On* handler that finds the Task in taskLst and forwards the fields. About once a
 * second the loop also calls Timer, which ticks every task. Init must run first to start the
 * consumer, and Uninit sends a synchronous exit message that tears all tasks down.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.QHSynQueue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Task state such as taskLst, nTaskID and tracker is only touched by handlers running on the
 * Consumer thread. The public Create, Set, Start, Stop, Delete, Query and Notify methods run on
 * the caller's thread and do nothing but build and queue messages, apart from the byte counting in
 * the data notifications.
 */
public class TaskMgr {

    /**
     * bInit pairs Init with Uninit. bConsumerStarted stays true after Uninit, so a later Init does
     * not start a second consumer.
     */
    private boolean bInit = false;
    private boolean bConsumerStarted = false;
    /**
     * The next id that OnCreateTask hands out. It starts at 1 and only increases, so 0 is free to
     * mean a rejected create and ids are never reused after a delete.
     */
    private int nTaskID = 1;
    //qh 队列
    private int maxMsgLen = 1024;
    /**
     * The queue is built with maxMsgLen, and getLoad uses the same value as the divisor for its
     * percentage.
     */
    final QHSynQueue qhQueue = new QHSynQueue(maxMsgLen);
    /**
     * Tasks in creation order. Each FindTask overload is a linear scan that returns the first
     * match.
     */
    private List<Task> taskLst = new ArrayList<Task>();
    /**
     * Fetched from Engine on the first MSG_P2P_LOGIN, then reused.
     */
    private CTrackerAgent tracker = null;

    //数据管理
    private volatile long m_InDatasize = 0L;
    /**
     * Bytes counted out on the consumer thread when data messages are dispatched. For example,
     * three queued 16384-byte data messages with one dispatched give 49152 in and 16384 out, so
     * 32768 bytes are still waiting in the queue.
     */
    private volatile long m_OutDatasize = 0L;

    /**
     * Synchronized because several caller threads may add at once, and += on a volatile long is
     * not atomic.
     */
    private synchronized void AddRefData(int nLen) {
        m_InDatasize += (long)nLen;
    }
    /**
     * Only called from OnNotifyHttpData and OnNotifyP2PData, which run on the consumer thread, so
     * this counter has a single writer.
     */
    private void ReleaseData(int nLen) {
        m_OutDatasize += (long)nLen;
    }

    /**
     * Sends only the id, type and cid; every payload field is zero or null.
     */
    private int SendMsg(int id, int type, boolean bSyn, int cid)
    {
        return SendMsg(id, type, bSyn, cid, 0, null, null, null, null, 0, 0, 0, 0, null, null);
    }

    /**
     * Sends two numeric arguments in param1 and param2, with no payload.
     */
    private int SendMsg(int id, int type, boolean bSyn, int cid, long param1, long param2)
    {
        return SendMsg(id, type, bSyn, cid, 0, null, null, null, null, param1, param2, 0, 0, null, null);
    }

    /**
     * Sends two strings in strData and strData1, with no numeric payload.
     */
    private int SendMsg(int id, int type, boolean bSyn, int cid, String strData, String strData1)
    {
        return SendMsg(id, type, bSyn, cid, 0, null, strData, strData1, null, 0, 0, 0, 0, null, null);
    }

    /**
     * Every other overload ends here. The returned msg.ret is only meaningful for synchronous
     * messages, where the handler has set it before releasing the semaphore.
     */
    private int SendMsg(int id, int type, boolean bSyn, int cid, int nLen, byte[] bData,
                        String strData, String strData1, TaskInfo taskInfo,
                        long param1, long param2, long param3, int nLen2, String[] strData2, Object object)
    {
        MsgData msg = new MsgData();
        msg.id = id;
        msg.cid = cid;
        msg.type = type;
        msg.nLen = nLen;
        msg.bData = bData;

        msg.strData = strData;
        msg.strData1 = strData1;
        msg.object = object;

        msg.nLen2 = nLen2;
        msg.strData2 = strData2;

        msg.bSyn = bSyn;

        msg.taskInfo = taskInfo;
        msg.param1 = param1;
        msg.param2 = param2;
        msg.param3 = param3;

        // The semaphore starts with zero permits, so tryAcquire below blocks until the dispatcher
        // calls release after the handler has finished.
        if(bSyn)
        {
            msg.sem = new Semaphore(0, true);
        }

        try {
            // These six types are queued with InsertHead and every other type with InserTail.
            // Three of them are synchronous requests whose callers sit blocked in SendMsg: query,
            // and both log fetches.
            if ((type == MsgType.MSG_APP_QUERYTASK) ||
                (type == MsgType.MSG_DISK_RENAMEOPS) ||
                (type == MsgType.MSG_APP_REMOVETASK) ||
                (type == MsgType.MSG_APP_STOPTASK) ||
                (type == MsgType.MSG_APP_GETTASKMSG) ||
                (type == MsgType.MSG_APP_GETTASKLOCALMSG)
                    )
            {
                qhQueue.InsertHead(msg);
            }
            else
            {
                qhQueue.InserTail(msg);
            }

            if(bSyn)
            {
                // The wait is bounded by Base.taskTimeout seconds; a value of 10 gives 10000 ms.
                // The result of tryAcquire is ignored, so after a timeout the caller goes on and
                // reads msg.ret as it is at that moment.
                msg.sem.tryAcquire(Base.taskTimeout*1000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            if (Base.openlog){
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                QHLogger.severe("sendmsg exception " + stringWriter.toString());
            }
        }

        // For asynchronous messages this is read right after queuing, before any handler has run.
        // That is why the async public wrappers discard it and return true.
        return msg.ret;
    }

    /**
     * The only consumer of qhQueue. Every handler and Timer run on this thread, which is why
     * taskLst needs no locking between them.
     */
    class Consumer implements Runnable
    {
        @Override
        public void run()
        {
            long PreTimeOut = System.currentTimeMillis();
            long now;
            long timeout;
            MsgData msg = null;

            while (true)
            {
                try {
                    // With tasks present, the fetch waits 100 ms, so Timer still fires about once
                    // a second when no messages arrive. With no tasks it waits 600 * 1000 = 600000
                    // ms.
                    if (taskLst.size() > 0)
                    {
                        msg = (MsgData) qhQueue.Fetch(100);
                    }
                    else
                    {
                        msg = (MsgData) qhQueue.Fetch(600 * 1000);
                    }

                    if (msg != null)
                    {
                        DispatchMsg(msg);
                    }

                    // The load is recomputed after every fetch, including fetches that return
                    // nothing.
                    Base.TaskMgrLoad = getLoad();

                    now = System.currentTimeMillis();
                    // Timer runs once more than 1000 ms have passed, or when the clock has gone
                    // backwards. For example, PreTimeOut 5000 and now 6200 gives 1200 > 1000, so
                    // Timer runs and PreTimeOut becomes 6200.
                    if ((now - PreTimeOut > 1000) || (now< PreTimeOut))
                    {
                        timeout = now - PreTimeOut;
                        // A gap over 3000 ms between ticks is recorded together with the type of
                        // the message just handled. A gap of 4500 ms after a disk write stores
                        // 4500 and MSG_DISK_WRITEOPS. Once the recorded type is MSG_APP_QUERYTASK,
                        // it is not overwritten here. A backwards clock gives a negative gap,
                        // which never records.
                        if (timeout > 3 * 1000)
                        {
                            if ((Base.msgValue != MsgType.MSG_APP_QUERYTASK) && (msg != null))
                            {
                                Base.msgTimeout = timeout;
                                Base.msgValue = msg.type;
                            }
                        }

                        Timer(now);
                        PreTimeOut = now;
                    }
                }catch (Exception ex)
                {
                    if (Base.openlog)
                    {
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        ex.printStackTrace(printWriter);
                        QHLogger.severe("TaskMgr run exception!" + stringWriter.toString());
                    }
                }catch (OutOfMemoryError oom)
                {
                    if (Base.OOMState == 0){
                        Base.OOMState = 1;
                        Base.OOMStateTime = System.currentTimeMillis();
                        Base.cacheSizeLimit = 3145728L;
                        Base.NetworkLimitSpeed = 524288;
                    }
                }
            }

        }
    }

    /**
     * Called about once a second from the consumer loop. It either restarts or ticks each task,
     * depending on OOMState.
     */
    private void Timer(long now) throws InterruptedException {
        Task task = null;
        for(int i=0; i<taskLst.size(); i++)
        {
            task = taskLst.get(i);
            if(1 == Base.OOMState)
            {
                task.ReStartTask();
            }
            else
            {
                task.Timer(now);
            }
        }

        // State 1 therefore lasts exactly one Timer pass. It moves to 2 even when taskLst is empty
        // and nothing was restarted.
        if (1 == Base.OOMState)
        {
            Base.OOMState = 2;
        }
    }

    /**
     * The MsgType ranges are checked in order, with each *_BUTT constant as the exclusive upper
     * bound of its group. Any type at or above MSG_P2P_BUTT is handled as a disk message.
     */
    private void DispatchMsg(MsgData msg) {
        if(msg.type < MsgType.MSG_APP_BUTT)
        {
            DispatchMsg_App(msg);
        }
        else if(msg.type < MsgType.MSG_HTTP_BUTT)
        {
            DispatchMsg_Http(msg);
        }
        else if(msg.type < MsgType.MSG_P2P_BUTT)
        {
            DispatchMsg_P2p(msg);
        }
        else
        {
            DispatchMsg_Disk(msg);
        }
    }

    /**
     * The handlers' boolean results are discarded. Results reach synchronous callers only through
     * msg.ret or objects the caller passed in, such as taskInfo or strData2.
     */
    private void DispatchMsg_App(MsgData msg) {

        if(msg.type == MsgType.MSG_APP_CREATETASK)
        {
            OnCreateTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_STARTTASK)
        {
            OnStartTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_STOPTASK)
        {
            OnStopTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_STOPSEED)
        {
            OnStopSeed(msg);
        }
        else if(msg.type == MsgType.MSG_APP_REMOVETASK)
        {
            OnDeleteTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_QUERYTASK)
        {
            OnQueryTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_GETTASKMSG)
        {
            OnGetLogInfo(msg);
        }
        else if (msg.type == MsgType.MSG_APP_GETTASKLOCALMSG) {
            OnGetLocalLogInfo(msg);
        }
        else if(msg.type == MsgType.MSG_APP_UPDATEPROXY)
        {

        }
        else if(msg.type == MsgType.MSG_APP_SETOPTION)
        {

        }
        else if(msg.type == MsgType.MSG_APP_GETSERVERINFO)
        {

        }
        else if(msg.type == MsgType.MSG_APP_QUERYTASKPEER)
        {

        }
        else if(msg.type == MsgType.MSG_APP_GETUPLOADINFO)
        {

        }
        else if (msg.type == MsgType.MSG_APP_QUERYTASK2)
        {

        }
        else if (msg.type == MsgType.MSG_APP_DNSHANDLE)
        {

        }
        else if(msg.type == MsgType.MSG_APP_SETCONFIG_STRING)
        {
            OnSetConfigString(msg);
        }
        else if(msg.type == MsgType.MSG_APP_SETCONFIG_INT)
        {
            OnSetConfigInt(msg);
        }
        else if(msg.type == MsgType.MSG_APP_SETPARAM)
        {
            OnSetParamTask(msg);
        }
        else if(msg.type == MsgType.MSG_APP_UNINIT)
        {
            OnNotifyExit();
        }

        // For synchronous messages, release wakes the caller in SendMsg, which may still read
        // strData2 or taskInfo, so the payload is kept. For asynchronous messages no one reads the
        // message again, so its payload references are dropped.
        if(msg.bSyn)
            msg.sem.release();
        else
        {
            msg.bData = null;
            msg.strData = null;
            msg.strData1 = null;
            msg.strData2 = null;
            msg.taskInfo = null;
        }
    }

    /**
     * Same pattern as the app dispatcher: call the matching handler, then release the waiting
     * caller or drop the payload.
     */
    private void DispatchMsg_Http(MsgData msg) {
        if(msg.type == MsgType.MSG_HTTP_DNS)
        {
            OnNotifyHttpDns(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_CONNECT)
        {
            OnNotifyHttpConnect(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_HEADER)
        {
            OnNotifyHttpHeader(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_DATA)
        {
            OnNotifyHttpData(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_ERROR)
        {
            OnNotifyHttpError(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_RELEASE)
        {
            OnNotifyHttpRelease(msg);
        }
        else if(msg.type == MsgType.MSG_HTTP_AUTHINFO)
        {

        }
        else if(msg.type == MsgType.MSG_HTTP_PROXY_CHANGE)
        {

        }
        else if(msg.type == MsgType.MSG_HTTP_HNAME)
        {

        }
        else if(msg.type == MsgType.MSG_HTTP_BLOCK)
        {
            OnNotifyHttpBlock(msg);
        }
        if(msg.bSyn)
            msg.sem.release();
        else
        {
            msg.bData = null;
            msg.strData = null;
            msg.strData1 = null;
            msg.strData2 = null;
            msg.taskInfo = null;
        }
    }

    /**
     * P2P messages follow the same dispatch-then-release pattern. Login is handled inline through
     * the tracker.
     */
    private void DispatchMsg_P2p(MsgData msg) {
        if(msg.type == MsgType.MSG_P2P_GETPEERS)
        {
            OnNotifyPeers(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_STUNT)
        {
            OnNotifyStunt(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_TRACKERPEER)
        {
            OnNotifyTrackerPeer(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_BITFIELD)
        {
            OnNotifyP2PBitfield(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_CANCEL)
        {
            OnNotifyP2PCancel(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_INTERESTED)
        {
            OnNotifyP2PInterested(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_UNCHOKE)
        {
            OnNotifyP2PUnchoke(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_CONNECT)
        {
            OnNotifyP2PConnect(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_DATA)
        {
            OnNotifyP2PData(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_DATAREQ)
        {
            OnNotifyP2PDataReq(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_METAFILE)
        {
            OnNotifyP2PMetaFile(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_METAREQ)
        {
            OnNotifyP2PMetaReq(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_HAVE)
        {
            OnNotifyP2PHave(msg);
        }
        else if(msg.type == MsgType.MSG_P2P_ERROR)
        {
            OnNotifyP2PError(msg);
        }
        else if (msg.type == MsgType.MSG_P2P_RELEASE)
        {
            OnNotifyP2PRelease(msg);
        }
        else if (msg.type == MsgType.MSG_P2P_RELOGIN)
        {
            OnNotifyP2PRelogin(msg);
        }
        else if (msg.type == MsgType.MSG_P2P_LOGIN)
        {
            // The tracker instance is looked up lazily on the first login message and cached in
            // the field.
            if (tracker == null)
            {
                tracker = Engine.getTrackerInstance();
            }

            tracker.Login();
        }

        if(msg.bSyn)
            msg.sem.release();
        else
        {
            msg.bData = null;
            msg.strData = null;
            msg.strData1 = null;
            msg.strData2 = null;
            msg.taskInfo = null;
        }
    }

    /**
     * Disk results follow the same pattern. Rename results arrive through the queue head, as
     * chosen in SendMsg.
     */
    private void DispatchMsg_Disk(MsgData msg) {
        if(msg.type == MsgType.MSG_DISK_CREATEOPS)
        {
            OnNotifyDiskCreateOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_WRITEOPS)
        {
            OnNotifyDiskWriteOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_CHECKOPS)
        {
            OnNotifyDiskCheckOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_CHECKSTATUSOPS)
        {
            OnNotifyDiskCheckStatusOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_READOPS)
        {
            OnNotifyDiskReadOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_RENAMEOPS)
        {
            OnNotifyDiskRenameOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_FILEHASHOPS)
        {
            OnNotifyDiskFileHashOps(msg);
        }
        else if(msg.type == MsgType.MSG_DISK_CREATETORRENT)
        {

        }

        if(msg.bSyn)
            msg.sem.release();
        else
        {
            msg.bData = null;
            msg.strData = null;
            msg.strData1 = null;
            msg.strData2 = null;
            msg.taskInfo = null;
        }
    }

    /**
     * Creates a task for strData and strData1, replying through msg.ret with the new id or 0.
     */
    private boolean OnCreateTask(MsgData msg) {
        // Both strings are required; a null for either gives ret 0 and no task.
        if ((msg.strData == null) || (msg.strData1 == null)) {
            msg.ret = 0;
            return false;
        }

        // A duplicate is detected by comparing strData1 with each existing task's getFileName(). A
        // match also gives ret 0.
        Task tmpTask = FindTask(msg.strData1);
        if (tmpTask != null) {
            msg.ret = 0;
            return false;
        }

        // The reply takes the current counter before it is incremented. The first task created
        // gets 1 and the next gets 2.
        msg.ret = nTaskID;

        // The Task joins taskLst before Init, so it is in the list even though its id is assigned
        // by Init.
        tmpTask = AddTask();
        tmpTask.Init(nTaskID, msg.strData, msg.strData1);

        nTaskID++;
        Base.sumTaskNum++;

        return true;
    }

    private boolean OnStartTask(MsgData msg){
        Task tmpTask = FindTask(msg.id);
        if(tmpTask != null)
            return tmpTask.StartTask();
        return false;
    }

    private boolean OnStopTask(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if(tmpTask != null)
            return tmpTask.StopTask();
        return false;
    }

    private boolean OnStopSeed(MsgData msg) {
        return false;
    }

    /**
     * cid carries the delete-file flag, which DeleteTask sends as 1 or 0. The task is deleted and
     * uninitialised before it leaves the list and the count drops. An exception anywhere is
     * swallowed and returns false, so a task that threw before the remove stays listed.
     */
    private boolean OnDeleteTask(MsgData msg) {
        try {
            Task tmpTask = FindTask(msg.id);
            if (tmpTask != null) {
                tmpTask.DeleteTask(msg.cid > 0 ? true : false);
                tmpTask.UnInit();
                taskLst.remove(tmpTask);
                Base.sumTaskNum--;
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * ret is set to 1 whenever the task exists, before QueryTask fills the caller's TaskInfo. The
     * public QueryTask therefore reports true for any existing task, whatever tmpTask.QueryTask
     * returns.
     */
    private boolean OnQueryTask(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            msg.ret = 1;
            return tmpTask.QueryTask(msg.taskInfo);
        }

        msg.ret = 0;

        return false;
    }

    /**
     * Only strData, strData1 and strData2 are passed to the task.
     */
    private boolean OnSetParamTask(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null)
            tmpTask.SetParam(msg.strData, msg.strData1, msg.strData2);

        return false;
    }

    /**
     * Writes element 0 of the caller's strData2 array, so GetLogInfo needs an array of length at
     * least 1. ret carries the task's error code, which means a missing task and an error code of
     * 0 both return 0.
     */
    private boolean OnGetLogInfo(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null)
        {
            msg.strData2[0] = tmpTask.getLogInfo();
            msg.ret = tmpTask.getErrorCode();
            return true;
        }
        msg.ret = 0;
        return false;
    }

    /**
     * Same as OnGetLogInfo but with the local log text; the error code is read before the log
     * text.
     */
    private boolean OnGetLocalLogInfo(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null){
            msg.ret = tmpTask.getErrorCode();
            msg.strData2[0] = tmpTask.getLocalLogInfo();
            return true;
        }else {
            msg.ret = 0;
            return false;
        }
    }

    /**
     * Runs from the synchronous NotifyExit. Each task is deleted without removing its file and
     * uninitialised, then the whole list is cleared. Both the success path and the exception path
     * return true.
     */
    private boolean OnNotifyExit() {
        try {
            Task tmpTask;
            for (int i = 0; i < taskLst.size(); i++) {
                tmpTask = taskLst.get(i);
                if (tmpTask != null) {
                    tmpTask.DeleteTask(false);
                    tmpTask.UnInit();
                }
            }
            taskLst.clear();
            return true;
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Values arrive as text and are parsed. A bad number throws inside the try and returns false,
     * leaving the setting unchanged. Keys other than timeout and nat_model are ignored, yet still
     * return true.
     */
    private boolean OnSetConfigString(MsgData msg) {
        try {
            if (msg.strData.equals("timeout")) {
                Base.taskTimeout = Integer.parseInt(msg.strData1);
            } else if (msg.strData.equals("nat_model")) {
                Base.natModel = Integer.parseInt(msg.strData1);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The integer value travels in cid, as packed by SetConfigInt.
     */
    private boolean OnSetConfigInt(MsgData msg) {
        if (msg.strData.equals("timeout")) {
            Base.taskTimeout = msg.cid;
        } else if (msg.strData.equals("nat_model")) {
            Base.natModel = msg.cid;
        }
        return true;
    }

    //NotifyHttpDns, strData:IP, nLen2 data send len
    private boolean OnNotifyHttpDns(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // The send length is read from nLen2, although NotifyHttpDns also copies it into
            // param1.
            return tmpTask.OnNotifyHttpDns(msg.strData, msg.strData2, msg.nLen2);
        } else {
            return false;
        }
    }

    //NotifyHttpConnec ,no data
    private boolean OnNotifyHttpConnect(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyHttpConnect(msg.cid);
        } else {
            return false;
        }
    }

    //NotifyHttpHeader param1 recieve data len
    private boolean OnNotifyHttpHeader(MsgData msg)
    {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // param1 holds a long on the queue and is narrowed back to the int the caller sent.
            return tmpTask.OnNotifyHttpHeader(msg.cid, (int) msg.param1);
        } else {
            return false;
        }
    }

    //NotifyHttpData
    private boolean OnNotifyHttpData(MsgData msg) {
        // Bytes are counted out before the task lookup. That keeps the in and out counters matched
        // even for data aimed at a task that was already removed.
        ReleaseData(msg.nLen);

        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // param1 carries the content value from NotifyHttpData as a full long, without
            // narrowing.
            return tmpTask.OnNotifyHttpData(msg.cid, msg.param1, msg.nLen, msg.bData);
        } else {
            return false;
        }
    }

    //NotifyHttpError
    private boolean OnNotifyHttpError(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyHttpError(msg.cid, (int) msg.param1);
        } else {
            return false;
        }
    }

    //NotifyHttpRelease
    private boolean OnNotifyHttpRelease(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyHttpRelease(msg.cid);
        } else {
            return false;
        }
    }

    //NotifyHttpBlock param1 for block info
    private boolean OnNotifyHttpBlock(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyHttpBlock(msg.cid, (int) msg.param1);
        } else {
            return false;
        }
    }

    //NOTIFYPEER ,data for peers param1-param3 for idx count type
    private boolean OnNotifyPeers(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // param1 to param3 are narrowed back to the idx, count and type ints packed by
            // NotifyP2PPeers.
            tmpTask.OnNotifyP2PPeers(msg.nLen, msg.bData,
                    (int) msg.param1,
                    (int) msg.param2,
                    (int) msg.param3);
        }
        return false;
    }

    //NOTIFYSTUNT data
    private boolean OnNotifyStunt(MsgData msg) {
        // The lookup key is the peer id string that NotifyP2PStunt put in strData. It is matched
        // against the file hashes of P2P tasks only.
        int tmptaskID = -1;

        // The length argument is not used by FindTask(String, int).
        tmptaskID = FindTask(msg.strData, msg.strData.length());
        if (tmptaskID == -1)
            return false;

        Task tmpTask = FindTask(tmptaskID);
        if (tmpTask != null)
            tmpTask.OnNotifyP2PPeers(msg.nLen, msg.bData, 0, 0, 0);

        return true;
    }

    //NOTIFYTRACKERPEER ,data for peer peers
    private boolean OnNotifyTrackerPeer(MsgData msg)
    {
        // A task is first found by message id. Failing that, it is found by a hash in strData1.
        // The object is cast to CP2PClient, and the int-id overload of NotifyP2PTrackerPeer leaves
        // it null.
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PTrackerPeer((CP2PClient)msg.object);
        }

        // ProcTrackerPeerErrInfo returns false with no effect, and its result is discarded here,
        // so the search goes on.
        if (msg.id != -1) {
            ProcTrackerPeerErrInfo(msg);
        }

        // Both NotifyP2PTrackerPeer overloads leave strData1 null, so messages from them with an
        // unknown id end at this return.
        if (msg.strData1 == null)
        {
            return ProcTrackerPeerErrInfo(msg);
        }

        //按文件hash查找P2P任务
        int tmptaskID = FindTask(msg.strData1, msg.nLen);
        if (tmptaskID == -1)
        {
            return ProcTrackerPeerErrInfo(msg);
        }

        // FindTask(String, int) only returns ids of tasks in taskLst, and nothing on this thread
        // changes the list between the two calls, so tmpTask is non-null here.
        tmpTask = FindTask(tmptaskID);
        return tmpTask.OnNotifyP2PTrackerPeer((CP2PClient)msg.object);
    }

    private  boolean ProcTrackerPeerErrInfo(MsgData msg) {
        return false;
    }

    //NotifyP2PBitfield data1 for data
    private boolean OnNotifyP2PBitfield(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PBitfield(msg.cid, msg.nLen, msg.bData);
        }
        return false;
    }

    //NotifyP2PCancel param1-param3 for index offset nblock
    private boolean OnNotifyP2PCancel(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PCancel(msg.cid, (int) msg.param1, (int) msg.param2, (int) msg.param3);
        }
        return false;
    }

    //NotifyP2PInterested
    private boolean OnNotifyP2PInterested(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyP2PInterested(msg.cid);
        }
        return false;
    }

    private boolean OnNotifyP2PUnchoke(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyP2PUnchoke(msg.cid);
        }
        return false;
    }

    private boolean OnNotifyP2PConnect(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyP2PConnect(msg.cid);
        }
        return false;
    }

    //NotifyP2PData data, param1-param2 for index offset
    private boolean OnNotifyP2PData(MsgData msg) {

        // Bytes are counted out before the lookup, as in OnNotifyHttpData.
        ReleaseData(msg.nLen);

        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // param1 and param2 carry idx and offset as longs from NotifyP2PData, narrowed here to
            // int.
            return tmpTask.OnNotifyP2PData(msg.cid, (int) msg.param1, (int) msg.param2, msg.nLen, msg.bData);
        }

        return false;
    }

    //NotifyP2PDataReq para 1，2，3 for index offset nblock
    private boolean OnNotifyP2PDataReq(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PDataReq(msg.cid, (int) msg.param1, (int) msg.param2, (int) msg.param3);
        }
        return false;
    }

    //NotifyP2PMetaFile ,data for data
    private boolean OnNotifyP2PMetaFile(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyP2PMetaFile(msg.cid, msg.nLen, msg.bData);
        }
        return false;
    }

    //NotifyP2PMetaReq
    private boolean OnNotifyP2PMetaReq(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PMetaReq(msg.cid);
        }

        return false;
    }

    //NotifyP2PHave idx for data
    private boolean OnNotifyP2PHave(MsgData msg) {

        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PHave(msg.cid, (int) msg.param1);
        }

        return false;
    }

    //NotifyP2PError ,errno for data
    private boolean OnNotifyP2PError(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PError(msg.cid, (int) msg.param1);
        }
        return false;
    }

    private boolean OnNotifyP2PRelease(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyP2PRelease(msg.cid);
        }
        return false;
    }

    /**
     * A broadcast: every task whose download type has the P2SP_TASK_TYPE_P2P bit set is told to
     * log in again. msg.id is not used.
     */
    private boolean OnNotifyP2PRelogin(MsgData msg) {

        //通知所有的taskP2P重新登录
        Task tmpTask;
        for (int i=0; i<taskLst.size(); i++) {
            tmpTask = taskLst.get(i);
            if ((tmpTask.GetDownloadType() & Base.P2SP_TASK_TYPE_P2P) != 0) {
                tmpTask.OnNotifyP2PRelogin();
            }
        }

        return false;
    }

    //NotifyDiskCreateOps param1-param2 for resultValue errcode
    private boolean OnNotifyDiskCreateOps(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyDiskCreateOps((int) msg.param1, (int) msg.param2);
        }
        return false;
    }

    //NotifyDiskWriteOps
    private boolean OnNotifyDiskWriteOps(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyDiskWriteOps(msg.cid, (int) msg.param1, (int) msg.param2);
        }

        return false;
    }

    //NotifyDiskCheckOps
    private boolean OnNotifyDiskCheckOps(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyDiskCheckOps(msg.cid, (int) msg.param1, (int) msg.param2);
        }

        return false;
    }

    //NotifyDiskCheckStatusOps
    public boolean OnNotifyDiskCheckStatusOps(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            return tmpTask.OnNotifyDiskCheckStatusOps((int) msg.param1);
        }
        return false;
    }

    //NotifyDiskReadOps  param1-param3 for offset idx errcode  data for data
    private boolean OnNotifyDiskReadOps(MsgData msg) {
        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            // offset stays a long, while idx and errcode are narrowed from param2 and param3.
            tmpTask.OnNotifyDiskReadOps(msg.cid, msg.param1/*offset*/, msg.nLen, msg.bData, (int) msg.param2, (int) msg.param3);
        }

        return false;
    }


    //NotifyDiskRenameOps param1 for op param2 for errcode
    private boolean OnNotifyDiskRenameOps(MsgData msg) {

        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyDiskRenameOps((int) msg.param1, (int) msg.param2);
        }

        return false;
    }

    //NotifyDiskFileHashOps param1-param2 for  op  errcode
    private boolean OnNotifyDiskFileHashOps(MsgData msg) {

        Task tmpTask = FindTask(msg.id);
        if (tmpTask != null) {
            tmpTask.OnNotifyDiskFileHashOps((int) msg.param1, (int) msg.param2);
        }
        return false;
    }

    /**
     * Appends an uninitialised Task; the caller must Init it.
     */
    private Task AddTask()
    {
        Task task = new Task();
        this.taskLst.add(task);
        return task;
    }

    /**
     * Matches on getFileName() with equals and returns the first hit, or null when no task
     * matches.
     */
    private Task FindTask(String strFileName)
    {
        Task tmpTask;
        for(int i=0; i<this.taskLst.size(); i++)
        {
            tmpTask = this.taskLst.get(i);
            if(tmpTask.getFileName().equals(strFileName)) {
                return tmpTask;
            }
        }
        return null;
    }

    /**
     * Ids are unique because nTaskID only increases, so the first match is the only one.
     */
    private  Task FindTask(int taskID) {
        Task tmpTask;

        for (int i=0; i<taskLst.size(); i++) {
            tmpTask = taskLst.get(i);
            if (taskID == tmpTask.getTaskID()) {
                return tmpTask;
            }
        }

        return null;
    }


    //按文件hash查找P2P任务，返回taskID，未找到返回-1
    private int FindTask(String strData, int nLen) {
        Task tmpTask = null;
        String strTemp = null;

        for (int i=0; i<taskLst.size(); i++)
        {
            //只查找P2P任务
            tmpTask = taskLst.get(i);
            // Tasks whose GetFileHash() is null are skipped rather than compared.
            if ((tmpTask.GetDownloadType() & Base.P2SP_TASK_TYPE_P2P) != 0) {
                strTemp = tmpTask.GetFileHash();
                if (strTemp != null)
                {
                    if (strTemp.equals(strData)) {
                        return tmpTask.getTaskID();
                    }
                }
            }
        }

        return -1;
    }

    public int Init()
    {
        // A second Init while initialised does nothing. The single Consumer thread is started on a
        // cached pool by the first Init only, and it keeps serving the queue after Uninit.
        if(bInit)
            return 0;

        bInit = true;
        Base.ExitFlag = false;

        if (!bConsumerStarted)
        {
            bConsumerStarted = true;
            ExecutorService exec = Executors.newCachedThreadPool();
            exec.submit(new Consumer());
        }
        return 0;
    }

    /**
     * Sets ExitFlag first, then sends the synchronous exit message. The call returns once every
     * task is torn down or after Base.taskTimeout seconds, whichever comes first.
     */
    public int Uninit()
    {
        if(!bInit)
            return 0;

        bInit = false;
        Base.ExitFlag = true;

        NotifyExit();

        return 0;
    }

    //创建成功后返回的有效taskID
    public int CreateTask(String strTaskData, String strFileHash)
    {
        // Synchronous. It returns the new task id, or 0 when the strings are null or the name is
        // already in use.
        return SendMsg(0,MsgType.MSG_APP_CREATETASK,
                true, 0,
                strTaskData,strFileHash
                );
    }

    //SetConfigString
    public boolean SetConfigString(String key, String value)
    {
        // Asynchronous, so true only means the message was queued; a parse failure in the handler
        // is not reported back.
        SendMsg(0, MsgType.MSG_APP_SETCONFIG_STRING, false, 0,
                key, value
                );

        return true;
    }

    //SetConfigInt  cid for data
    public boolean SetConfigInt(String key, int data)
    {
        // The integer is carried in the cid slot, which OnSetConfigInt reads.
        SendMsg(0, MsgType.MSG_APP_SETCONFIG_INT, false,
                data,
                key, null
                );

        return true;
    }

    //SetParamTask
    public boolean SetParamTask(int taskID, String key, String value1, long value2)
    {
        // value2 is carried in param1.
        SendMsg(taskID, MsgType.MSG_APP_SETPARAM, false, 0,
                0, null,
                key, value1, null,
                value2, 0, 0, 0,
                null, null
                );

        return true;
    }

    //SetParamTask
    public boolean SetParamTask(int taskID, String key, String value1, String[] value2)
    {
        // The string array travels in strData2 and reaches Task.SetParam unchanged.
        SendMsg(taskID, MsgType.MSG_APP_SETPARAM, false, 0,
                0, null,
                key, value1, null,
                0, 0, 0, 0,
                value2, null
                );

        return true;
    }

    public boolean StartTask(int taskID)
    {
        // Asynchronous; an unknown taskID is dropped silently on the consumer thread.
        SendMsg(taskID, MsgType.MSG_APP_STARTTASK, false, 0);
        return true;
    }

    public boolean StopTask(int taskID)
    {
        // Stop requests are queued at the head, as chosen in SendMsg.
        SendMsg(taskID, MsgType.MSG_APP_STOPTASK, false, 0);
        return true;
    }

    public boolean DeleteTask(int taskID, boolean deleteFile)
    {
        // The delete-file flag is encoded as cid 1 or 0 and decoded in OnDeleteTask with cid > 0.
        SendMsg(taskID, MsgType.MSG_APP_REMOVETASK, false, deleteFile?1:0);
        return true;
    }

    public boolean QueryTask(int taskID, TaskInfo ainfo)
    {
        // ainfo is filled on the consumer thread before the semaphore is released. The result is
        // true only when ret is positive, which happens only when the task exists.
        return 0 < SendMsg(taskID, MsgType.MSG_APP_QUERYTASK, true, 0, 0, null, null, null, ainfo, 0, 0, 0, 0, null, null);
    }

    public int  GetLogInfo(int taskId, String[] logtxt)
    {
        // The text arrives in logtxt[0]. The return value is the task's error code, or 0 when no
        // task matches.
        return SendMsg(taskId, MsgType.MSG_APP_GETTASKMSG, true, 0, 0, null, null, null, null, 0, 0, 0, 0, logtxt, null);
    }

    public int GetLocalLogInfo(int taskId, String[] logtxt)
    {
        return SendMsg(taskId, MsgType.MSG_APP_GETTASKLOCALMSG, true, 0, 0, null, null, null, null, 0, 0, 0, 0, logtxt, null);
    }

    //--------------------------------------------------------------------
    public int NotifyExit()
    {
        // Synchronous, so Uninit waits for OnNotifyExit to clear the task list.
        return SendMsg(0, MsgType.MSG_APP_UNINIT, true, 0
                ,null, null
        );
    }

    //strData for ip, param1 and nLen2 for send len, strData2 for data
    public boolean NotifyHttpDns(int taskID, String ip, int sendlen, String[] data)
    {
        // sendlen goes both into param1 as a long and into nLen2; the handler reads nLen2.
        SendMsg(taskID, MsgType.MSG_HTTP_DNS, false, 0,
                0, null,
                ip,null, null,
                (long)sendlen,
                0,0, sendlen,
                data, null
                );
        return true;
    }

    //NotifyHttpConnect  no data
    public boolean NotifyHttpConnect(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_HTTP_CONNECT, false, cid);
        return true;
    }

    //NotifyHttpHeader cid for data  param1 for recv data len
    public boolean NotifyHttpHeader(int taskID, int cid, int recvdatalen)
    {
        // recvdatalen goes into param1 through the two-long overload.
        SendMsg(taskID, MsgType.MSG_HTTP_HEADER, false, cid, recvdatalen, 0);
        return true;
    }

    //NOTIFYHTTPDATA
    public boolean NotifyHttpData(int taskID, int cid, long content, int nLen, byte[] data)
    {

        // Counting in before queuing means the consumer cannot count these bytes out before they
        // are counted in.
        AddRefData(nLen);

        SendMsg(taskID, MsgType.MSG_HTTP_DATA, false, cid, nLen, data, null, null, null, content,
        0,0,0,null, null
        );
        return true;
    }

    //NOTIFYHTTPERROR
    public boolean NotifyHttpError(int taskID, int cid, int errorcode)
    {
        SendMsg(taskID, MsgType.MSG_HTTP_ERROR, false, cid, 0, null, null, null, null,
                errorcode, 0,0,0,null,null);

        return true;
    }

    //NOTIFYHTTPRELEASE
    public boolean NotifyHttpRelease(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_HTTP_RELEASE, false, cid);
        return true;
    }

    //NotifyHttpBlock param1 for idx
    public boolean NotifyHttpBlock(int taskID, int cid, int idx)
    {
        SendMsg(taskID, MsgType.MSG_HTTP_BLOCK, false, cid, 0, null, null, null, null,
            idx,0,0,0,null, null
        );
        return true;
    }

    //NOTIFYPEER  data for peers
    public boolean NotifyP2PPeers(int taskID, int idx, int count, int type, int nLen, byte[] data)
    {
        // idx, count and type ride in param1 to param3, and the peer bytes in bData.
        SendMsg(taskID, MsgType.MSG_P2P_GETPEERS, false, 0,
            nLen, data,null, null, null, (long)idx, (long)count, (long)type, 0,
            null, null
        );
        return true;
    }

    //NOTIFYSTUNT data
    public boolean NotifyP2PStunt(String peerid, int nLen, byte[] data)
    {
        // No task id is known here, so id is 0 and the handler finds the task by matching peerid
        // against task hashes.
        SendMsg(0, MsgType.MSG_P2P_STUNT, false, 0,
            nLen, data, peerid , null,null, 0,0,0,0, null, null
        );
        return true;
    }

    //NOTIFYTRACKERPEER  data
    public boolean NotifyP2PTrackerPeer(int taskID, int nLen, byte[] data)
    {
        SendMsg(taskID, MsgType.MSG_P2P_TRACKERPEER, false, 0,
                nLen, data, null, null,null, 0,0,0,0, null, null
        );
        return true;
    }

    //NOTIFYTRACKERPEER
    public boolean NotifyP2PTrackerPeer(byte[] data, CP2PClient object) {
        // The data length is taken from data itself, so data must be non-null. The client object
        // rides in the object slot.
        SendMsg(0, MsgType.MSG_P2P_TRACKERPEER, false, 0,
            data.length, data, null, null, null, 0,0,0,0,null, object
        );
        return true;
    }

    //NotifyP2PBitfield cid  datalen data
    public boolean NotifyP2PBitfield(int taskID, int cid, int nLen, byte[] data)
    {
        SendMsg(taskID, MsgType.MSG_P2P_BITFIELD, false, cid,
                nLen, data, null, null, null,
                0,0,0,0,null, null
        );
        return true;
    }

    //NotifyP2PCancel
    public boolean NotifyP2PCancel(int taskID, int cid, int idx, int offset, int nblock)
    {
        // idx, offset and nblock are carried in param1 to param3.
        SendMsg(taskID, MsgType.MSG_P2P_CANCEL, false, cid,0,null, null, null, null,
                (long)idx,(long)offset,(long)nblock,0,
                null, null
        );
        return true;
    }

    //NOTIFYP2PINTERESTED
    public boolean NotifyP2PInterested(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_P2P_INTERESTED, false, cid);
        return true;
    }

    //NOTIFYP2PUNCHOKE
    public boolean NotifyP2PUnchoke(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_P2P_UNCHOKE, false, cid);

        return true;
    }

    //NOTIFYP2PCONNECT
    public boolean NotifyP2PConnect(int taskID,int cid)
    {
        SendMsg(taskID, MsgType.MSG_P2P_CONNECT, false, cid);
        return true;
    }

    //NotifyP2PData
    public boolean NotifyP2PData(int taskID,int cid, long idx, long offset, int nlen, byte[] data)
    {
        // Counted in before queuing, as in NotifyHttpData.
        AddRefData(nlen);

        // idx and offset are passed as longs but narrowed to int by OnNotifyP2PData.
        SendMsg(taskID, MsgType.MSG_P2P_DATA, false, cid,
            nlen, data, null, null, null,
            idx,offset,0,0,null, null
        );
        return true;

    }

    //NotifyP2PDataReq
    public boolean NotifyP2PDataReq(int taskID, int cid, int idx, int offset, int nblock)
    {
        // Same packing as NotifyP2PCancel: idx, offset and nblock in param1 to param3.
        SendMsg(taskID, MsgType.MSG_P2P_DATAREQ, false, cid,
        0,null, null, null,null,
            (long)idx,(long)offset,(long)nblock,0,null, null
        );
        return true;
    }
    //NotifyP2PMetaFile
    public boolean NotifyP2PMetaFile(int taskID, int cid, int nLen, byte[] data)
    {
        SendMsg(taskID, MsgType.MSG_P2P_METAFILE, false, cid,
            nLen, data, null, null, null,
            0,0,0,0,null, null
        );
        return true;
    }

    //NOTIFYP2PMETAREQ
    public boolean NotifyP2PMetaReq(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_P2P_METAREQ, false, cid);
        return true;
    }

    //NOTIFYP2PHAVE
    public boolean NotifyP2PHave(int taskID,int cid, int idx)
    {
        SendMsg(taskID, MsgType.MSG_P2P_HAVE, false, cid,
        0, null, null,null,null,
            (long)idx,0,0,0,
             null, null);
        return true;
    }

    //NOTIFYP2PERROR
    public boolean NotifyP2PError(int taskID,int cid, int errno)
    {
        SendMsg(taskID, MsgType.MSG_P2P_ERROR, false, cid,
        0, null, null, null, null, (long)errno,0,0,0,
            null, null
        );
        return true;
    }

    //NOTIFYP2PRELEASE
    public boolean NotifyP2PRelease(int taskID, int cid)
    {
        SendMsg(taskID, MsgType.MSG_P2P_RELEASE, false, cid,
            0,null, null, null,null,
            0,0,0,0,null, null
        );
        return true;
    }

    //NOTIFYP2PRELOGIN 在task消息队列中直接处理，通知给TaskP2P
    public boolean NotifyP2PRelogin()
    {
        // id 0 because the handler broadcasts to every P2P task.
        SendMsg(0, MsgType.MSG_P2P_RELOGIN, false, 0,
                0, null,null,null, null,
                0,0,0,0,
                null, null
        );
        return true;
    }

    //NOTIFYP2PLOGIN 在task消息队列中直接处理
    public boolean NotifyP2PLogin()
    {
        // id 0 because login is done once on the shared tracker, not per task.
        SendMsg(0, MsgType.MSG_P2P_LOGIN, false, 0,
                0, null,null,null, null,
                0,0,0,0,
                null, null
        );
        return true;
    }

    //NOTIFYDISKCREATEOPS
    public boolean NotifyDiskCreateOps(int taskID,int result,int errcode)
    {
        // result goes in param1 and errcode in param2.
        SendMsg(taskID, MsgType.MSG_DISK_CREATEOPS, false, 0,
            0,null, null, null,null,
            result,errcode,0,0,
             null, null
        );
        return true;
    }

    //NOTIFYDISKWRITEOPS
    public boolean NotifyDiskWriteOps(int taskID,int slice,int result, int errcode)
    {
        // The slice number travels in cid, with result and errcode in param1 and param2.
        SendMsg(taskID, MsgType.MSG_DISK_WRITEOPS, false, slice,
        0,null, null, null,null,
            result, errcode,0,0,
            null, null
        );
        return true;
    }

    //NOTIFYDISKCHECKOPS
    public boolean NotifyDiskCheckOps(int taskID, int pieceIndex, int result, int errcode)
    {
        // The piece index travels in cid, with result and errcode in param1 and param2.
        SendMsg(taskID, MsgType.MSG_DISK_CHECKOPS, false, pieceIndex,
        0,null, null, null,null,
            result, errcode,0,0,
            null, null
        );
        return true;
    }

    //NOTIFYDISKCHECKSTATUSOPS
    public boolean NotifyDiskCheckStatusOps(int taskID, int result)
    {
        // Only result is sent, in param1.
        SendMsg(taskID, MsgType.MSG_DISK_CHECKSTATUSOPS, false, 0,
        0,null, null, null,null,
            result, 0,0,0,
            null, null
        );
        return true;
    }

    //NOTIFYDISKREADOPS
    public boolean NotifyDiskReadOps(int taskID, int cid,
										long offset, byte[] data, int datalen, int idx, int errcode)
    {
        // offset stays a long in param1, and idx and errcode go in param2 and param3.
        SendMsg(taskID, MsgType.MSG_DISK_READOPS, false, cid,
        datalen,data, null, null,null,
            offset, idx,errcode,0,
             null, null
        );
        return true;
    }

    //NOTIFYDISKRENAMEOPS
    public boolean NotifyDiskRenameOps(int taskID, int result, int errcode)
    {
        // Rename results are among the types inserted at the queue head.
        SendMsg(taskID, MsgType.MSG_DISK_RENAMEOPS, false, 0,
        0,null, null, null, null,
            result, errcode,0,0,
            null, null
        );
        return true;
    }

    //NOTIFYDISKFILEHASHOPS
    public boolean NotifyDiskFileHashOps(int taskID, int result, int errcode)
    {
        // result and errcode go in param1 and param2, as OnNotifyDiskFileHashOps reads them.
        SendMsg(taskID, MsgType.MSG_DISK_FILEHASHOPS, false, 0,
        0,null, null, null,null,
            result, errcode,0,0,
            null, null
        );
        return true;
    }

    /**
     * Returns the queue depth as a percentage of maxMsgLen, using integer division. For example,
     * 256 queued gives 256 * 100 / 1024 = 25, and 10 queued gives 0. The deepest depth seen is
     * kept in Base.MaxTaskDequeSize.
     */
    public int getLoad() throws InterruptedException {
        int DequeSize = qhQueue.getDequeSize();
        if (DequeSize > Base.MaxTaskDequeSize) {
            Base.MaxTaskDequeSize = DequeSize;
        }

        return DequeSize * 100 / maxMsgLen;
    }

    /**
     * Both counters are volatile, so these getters can be read from any thread.
     */
    public long getInDatasize() { return  m_InDatasize; }
    public long getOutDatasize() {return m_OutDatasize;}

}
