/*
 * Holds one shared instance each of the proxy manager, disk manager, task manager, network layer,
 * uTP socket, tracker agent and connection-id allocator, each created lazily by its own
 * synchronized getter. The first getEngineInstance call records the Android SDK level, reads the
 * system proxy, initialises disk, task, network and tracker in that order, asks the task manager
 * to log in to P2P, and only then publishes the engine. Engine objects can only come from
 * getEngineInstance, so by the time any task method runs, sTaskMgr exists and the call is
 * forwarded to it unchanged.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.CID;

/**
 * 下载引擎入口：持有各个单例（任务管理、磁盘、网络、uTP、tracker、代理、连接号），
 * 第一次取引擎时启动它们的线程并登录 tracker。对外的任务接口都转给 TaskMgr 的消息队列。
 */
public class Engine {
    private static Engine sEngine;
    private static CID sCID;
    private static ProxyMgr sProxyMgr;
    private static DiskMgr sDiskMgr;
    private static TaskMgr sTaskMgr;
    private static CAsyncNetwork sNetworkMgr;
    private static CUTPSocket sUTPSocket;
    private static CTrackerAgent sTracker;

    private Engine() {
    }

    /**
     * Every getter locks the same class monitor, so the nested getter calls made here re-enter it
     * without blocking. sEngine is assigned last, so if any Init throws, it stays null and the
     * next call repeats the whole start-up sequence on the already-created managers.
     */
    public static synchronized Engine getEngineInstance() {
        if (sEngine == null) {
            // Set before any manager's Init runs.
            Base.Android_OSVersion = android.os.Build.VERSION.SDK_INT;
            getProxyMgrInstance().ResetProxy();
            getDiskMgrInstance().Init();
            getTaskMgrInstance().Init();
            getNetworkMgrInstance().Init();
            getTrackerInstance().Init();
            // The login request is made only after the tracker agent and network layer have been
            // initialised.
            getTaskMgrInstance().NotifyP2PLogin();
            sEngine = new Engine();
        }
        return sEngine;
    }

    public static synchronized CID getCIDInstance() {
        if (sCID == null) {
            sCID = new CID();
        }
        return sCID;
    }

    public static synchronized ProxyMgr getProxyMgrInstance() {
        if (sProxyMgr == null) {
            sProxyMgr = new ProxyMgr();
        }
        return sProxyMgr;
    }

    public static synchronized DiskMgr getDiskMgrInstance() {
        if (sDiskMgr == null) {
            sDiskMgr = new DiskMgr();
        }
        return sDiskMgr;
    }

    public static synchronized TaskMgr getTaskMgrInstance() {
        if (sTaskMgr == null) {
            sTaskMgr = new TaskMgr();
        }
        return sTaskMgr;
    }

    public static synchronized CAsyncNetwork getNetworkMgrInstance() {
        if (sNetworkMgr == null) {
            sNetworkMgr = new CAsyncNetwork();
        }
        return sNetworkMgr;
    }

    public static synchronized CUTPSocket getUTPSocketInstance() {
        if (sUTPSocket == null) {
            sUTPSocket = new CUTPSocket();
        }
        return sUTPSocket;
    }

    public static synchronized CTrackerAgent getTrackerInstance() {
        if (sTracker == null) {
            sTracker = new CTrackerAgent();
        }
        return sTracker;
    }

    /** 新建任务，返回任务号；0 表示失败（参数为空或该文件已有任务） */
    public int CreateTask(String strUrl, String strFileName) {
        return sTaskMgr.CreateTask(strUrl, strFileName);
    }

    public boolean StartTask(int taskId) {
        return sTaskMgr.StartTask(taskId);
    }

    public boolean StopTask(int taskId) {
        return sTaskMgr.StopTask(taskId);
    }

    public boolean DeleteTask(int taskId, boolean bDeleteFile) {
        return sTaskMgr.DeleteTask(taskId, bDeleteFile);
    }

    public boolean QueryTask(int taskId, TaskInfo info) {
        return sTaskMgr.QueryTask(taskId, info);
    }

    /** logInfo[0] 得到任务日志，返回任务的错误码 */
    public int GetLogInfo(int taskId, String[] logInfo) {
        return sTaskMgr.GetLogInfo(taskId, logInfo);
    }

    public boolean SetParamTask(int taskId, String key, String value) {
        // The cast only picks the String[] overload of TaskMgr.SetParamTask; no output array is
        // passed.
        return sTaskMgr.SetParamTask(taskId, key, value, (String[]) null);
    }

    public boolean SetConfigString(String key, String value) {
        return sTaskMgr.SetConfigString(key, value);
    }

    public boolean SetConfigInt(String key, int value) {
        return sTaskMgr.SetConfigInt(key, value);
    }
}
