/*
 * Callers on any thread build a DiskOp and push it onto a bounded queue. One daemon thread,
 * started by Init, takes the ops in order and applies each to the DiskFile of its task. Only that
 * thread touches the task-to-DiskFile map. Between ops the thread updates queue-load and cache
 * figures in Base, and every 100 ms it runs each DiskFile's timer and a little index checking.
 * OP_START has to reach the thread before a task's other ops, or those ops find no file.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;
import com.qihoo.pdown.uitls.QHSynQueue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘管理：每个任务一个 DiskFile，全部磁盘操作在一个磁盘线程里按顺序执行。
 * 公开方法只把操作放进队列；结果由 DiskFile 通过 TaskMgr 的 NotifyDisk* 消息回报。
 */
public class DiskMgr implements Runnable {
    /**
     * Values of DiskOp.type; Handle ignores any other value.
     */
    private static final int OP_START = 1;
    private static final int OP_STOP = 2;
    private static final int OP_WRITE = 3;
    private static final int OP_READ = 4;
    private static final int OP_RENAME = 5;
    private static final int OP_CHECKFILE = 6;
    private static final int OP_CHECKSTATUS = 7;
    private static final int OP_FILEHASH = 8;

    /** 每次定时最多校验的块数 */
    private static final int CHECK_PER_TICK = 2;
    /**
     * Queue capacity, and also the base of the load percentage: 1024 queued ops give a load of 25.
     */
    private static final int MAX_QUEUE_LEN = 4096;

    /** 已交给 DiskFile 写盘（或丢弃）的字节数，DiskFile 直接累加 */
    public static volatile long m_lOutDatasize = 0;
    /**
     * Grows when WriteData queues data; minus m_lOutDatasize, it gives the bytes accepted but not
     * yet passed to a file.
     */
    private volatile long m_lInDatasize = 0;

    private final QHSynQueue m_queue = new QHSynQueue(MAX_QUEUE_LEN);
    private final Map<Integer, DiskFile> m_mapFile = new HashMap<Integer, DiskFile>();
    private boolean m_bInit = false;

    /**
     * One queued request; which fields matter depends on type, for example bFlag1 means write-file
     * for a start and delete-file for a stop.
     */
    private static class DiskOp {
        int type;
        int taskId;
        int cid;
        String strData;
        long lValue;
        long lOffset;
        byte[] data;
        int nLen;
        boolean bFlag1;
        boolean bFlag2;
    }

    /**
     * Runs only once; a daemon thread does not keep the process alive.
     */
    public synchronized void Init() {
        if (m_bInit) {
            return;
        }
        m_bInit = true;
        Thread thread = new Thread(this, "pdown-disk");
        thread.setDaemon(true);
        thread.start();
    }

    public long getInDatasize() {
        return m_lInDatasize;
    }

    public long getOutDatasize() {
        return m_lOutDatasize;
    }

    public boolean StartFile(int taskId, String fileName, long fileLen, byte[] bitfield, int bitfieldLen,
                             boolean bWriteFile, boolean bCheckData) {
        if (fileName == null || fileLen <= 0) {
            return false;
        }
        DiskOp op = newOp(OP_START, taskId);
        op.strData = fileName;
        op.lValue = fileLen;
        if (bitfield != null) {
            // BitField.BitString hands over its array with a spare byte at the end; DiskFile takes
            // exactly one bit per slice, rounded up to whole bytes.
            PieceInfo info = new PieceInfo();
            info.Reset(fileLen);
            int len = Math.min(Math.min(bitfieldLen, bitfield.length), info.GetSliceBfLen());
            // A bitfield shorter than the slice bitmap leaves the remaining bytes zero.
            op.data = new byte[info.GetSliceBfLen()];
            System.arraycopy(bitfield, 0, op.data, 0, len);
        }
        op.bFlag1 = bWriteFile;
        op.bFlag2 = bCheckData;
        return post(op);
    }

    public boolean StopFile(int taskId, boolean bDeleteFile) {
        DiskOp op = newOp(OP_STOP, taskId);
        op.bFlag1 = bDeleteFile;
        return post(op);
    }

    public boolean WriteData(int taskId, long offset, byte[] data, int len) {
        if (data == null || len <= 0) {
            return false;
        }
        DiskOp op = newOp(OP_WRITE, taskId);
        op.lOffset = offset;
        // The caller's array is queued as is, with no copy, so it must not be reused until the
        // disk thread has consumed it.
        op.data = data;
        op.nLen = len;
        // Counted before queueing, so the cache figure includes data still waiting in the queue.
        m_lInDatasize += len;
        return post(op);
    }

    public boolean ReadData(int taskId, int cid, long offset, int len) {
        DiskOp op = newOp(OP_READ, taskId);
        op.cid = cid;
        op.lOffset = offset;
        op.nLen = len;
        return post(op);
    }

    public boolean RenameFile(int taskId, String fileName) {
        DiskOp op = newOp(OP_RENAME, taskId);
        op.strData = fileName;
        return post(op);
    }

    public boolean CheckFile(int taskId, String strHash) {
        if (strHash == null) {
            return false;
        }
        DiskOp op = newOp(OP_CHECKFILE, taskId);
        op.strData = strHash;
        return post(op);
    }

    public boolean CheckDataStatus(int taskId) {
        return post(newOp(OP_CHECKSTATUS, taskId));
    }

    public boolean SetFileHash(int taskId, byte[] hash, int len) {
        if (hash == null) {
            return false;
        }
        DiskOp op = newOp(OP_FILEHASH, taskId);
        op.data = hash;
        op.nLen = len;
        return post(op);
    }

    private DiskOp newOp(int type, int taskId) {
        DiskOp op = new DiskOp();
        op.type = type;
        op.taskId = taskId;
        return op;
    }

    private boolean post(DiskOp op) {
        try {
            // An interrupt while inserting makes the call return false, and the op is not queued.
            m_queue.InserTail(op);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public void run() {
        long lastTimer = 0;
        while (true) {
            try {
                // With no open files, each fetch waits up to a second; otherwise it waits 50 ms,
                // so the timers keep their 100 ms pace.
                DiskOp op = (DiskOp) m_queue.Fetch(m_mapFile.isEmpty() ? 1000 : 50);
                if (op != null) {
                    Handle(op);
                }
                int size = m_queue.getDequeSize();
                if (size > Base.MaxDiskDequeSize) {
                    Base.MaxDiskDequeSize = size;
                }
                Base.DiskMgrLoad = size * 100 / MAX_QUEUE_LEN;
                // Bytes accepted by WriteData that a DiskFile has not yet handed on.
                Base.cacheDatasize = m_lInDatasize - m_lOutDatasize;
                if (Base.cacheDatasize > Base.MaxcacheDatasize) {
                    Base.MaxcacheDatasize = Base.cacheDatasize;
                }

                long now = System.currentTimeMillis();
                // The now < lastTimer test restarts the timer if the clock moved back.
                if (now - lastTimer >= 100 || now < lastTimer) {
                    lastTimer = now;
                    for (DiskFile file : m_mapFile.values()) {
                        file.Timer(now);
                        file.CheckIndexData(CHECK_PER_TICK);
                    }
                }
            } catch (Exception e) {
                if (Base.openlog) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    QHLogger.severe("DiskMgr run exception!" + sw.toString());
                }
            } catch (OutOfMemoryError oom) {
                if (Base.OOMState == 0) {
                    Base.OOMState = 1;
                    Base.OOMStateTime = System.currentTimeMillis();
                    Base.cacheSizeLimit = 3145728L;
                }
            }
        }
    }

    private void Handle(DiskOp op) {
        DiskFile file = m_mapFile.get(op.taskId);
        switch (op.type) {
            case OP_START:
                if (file != null) {
                    // A repeated start closes the old file without deleting it, then replaces it.
                    file.UnInit(false);
                }
                file = new DiskFile(op.taskId, op.lValue, op.data, op.bFlag1, op.bFlag2);
                m_mapFile.put(op.taskId, file);
                // The file is already in the map when it is opened, so later ops for the task find
                // it.
                file.OpenFile(op.strData, op.lValue);
                break;
            case OP_STOP:
                if (file != null) {
                    file.UnInit(op.bFlag1);
                    m_mapFile.remove(op.taskId);
                }
                break;
            case OP_WRITE:
                if (file != null) {
                    file.WriteData(op.lOffset, op.data, op.nLen);
                } else {
                    // Data for a task with no file is counted as handed out anyway, which stops
                    // the in-minus-out cache figure from growing.
                    m_lOutDatasize += op.nLen;
                }
                break;
            case OP_READ:
                if (file == null || !file.ReadData(op.cid, op.lOffset, op.nLen)) {
                    // A missing file, or a read that DiskFile refuses, is reported back at once as
                    // code 403 with no data.
                    Engine.getTaskMgrInstance().NotifyDiskReadOps(op.taskId, op.cid, op.lOffset, null, 0, 0, 403);
                }
                break;
            case OP_RENAME:
                if (file != null) {
                    file.RenameFile(op.strData);
                } else {
                    // Renaming a task with no file reports code 406.
                    Engine.getTaskMgrInstance().NotifyDiskRenameOps(op.taskId, 0, 406);
                }
                break;
            // Check, status and hash ops for a task with no file are dropped without a reply.
            case OP_CHECKFILE:
                if (file != null) {
                    file.CheckFile(op.strData);
                }
                break;
            case OP_CHECKSTATUS:
                if (file != null) {
                    file.CheckDataStatus();
                }
                break;
            case OP_FILEHASH:
                if (file != null) {
                    file.SetFileHash(op.data, op.nLen);
                }
                break;
            default:
                break;
        }
    }
}
