/*
 * Per-download state shared between a download thread and other threads: control value, status,
 * sizes, speed, save paths and engine-side info. The object doubles as the monitor the download
 * thread waits on.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib;

import com.qihoo360.mobilesafe.apullsdk.download.dllib.core.DownloadCoreInfo;

/**
 * 一个下载的信息，由 DownloadThread 读写。
 * <p>
 * 控制值 downloadControl：0 运行，1 暂停，2 等待重试，3 等待网络；DownloadThread 发现非 0 时停止引擎任务，
 * 并把状态置为 193 / 194 / 195。状态 downloadStatus：200 成功，491 准备保存路径失败，
 * -10000 引擎任务未能启动，负数为引擎的失败原因取反。
 * <p>
 * DownloadThread 在 wait/notify 中以本对象为锁；改控制值后 notify 可让它立即响应。
 */
public class DlInfo {
    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSE = 1;
    public static final int CONTROL_RETRY = 2;
    public static final int CONTROL_WAIT_NETWORK = 3;

    public static final int STATUS_PENDING = 190;
    /**
     * The waiting statuses follow the non-zero control values in order: control n gives status 192
     * + n, e.g. CONTROL_RETRY 2 gives 194.
     */
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_WAITING_TO_RETRY = 194;
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    /**
     * Shares the negative range with negated engine reasons; e.g. engine reason 3 would be stored
     * as -3.
     */
    public static final int STATUS_START_FAILED = -10000;

    private final String mDownloadUrl;
    /**
     * The volatile fields can be written on the download thread and read on any other thread
     * without locking.
     */
    private volatile int mDownloadControl = CONTROL_RUN;
    private volatile int mDownloadStatus = STATUS_PENDING;
    private volatile String mErrorInfo;
    private volatile long mDownloadedFileSize;
    private volatile int mDownloadSpeed;
    private volatile long mTotalFileSize;
    private String mSavePath;
    private String mSaveFileName;
    private String mSaveFilePath;
    private volatile String mRealSaveFilePath;
    /**
     * Engine-side state (task id and query failure count) carried with this download from one
     * start to the next.
     */
    private DownloadCoreInfo mDlCoreInfo;

    public DlInfo(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public int getDownloadControl() {
        return mDownloadControl;
    }

    /** 改变控制值并唤醒正在轮询的 DownloadThread */
    public void setDownloadControl(int control) {
        // The volatile write comes before the notify, so a thread woken by notifyAll reads the new
        // value. notifyAll needs this object's monitor, hence the synchronized block.
        mDownloadControl = control;
        synchronized (this) {
            notifyAll();
        }
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int status) {
        mDownloadStatus = status;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }

    public long getDownloadedFileSize() {
        return mDownloadedFileSize;
    }

    public void setDownloadedFileSize(long size) {
        mDownloadedFileSize = size;
    }

    public int getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public void setDownloadSpeed(int speed) {
        mDownloadSpeed = speed;
    }

    public long getTotalFileSize() {
        return mTotalFileSize;
    }

    public void setTotalFileSize(long size) {
        mTotalFileSize = size;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public String getSaveFileName() {
        return mSaveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        mSaveFileName = saveFileName;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    /** 引擎实际写入的文件（同名文件已存在时引擎会在名字后加序号） */
    public String getRealSaveFilePath() {
        return mRealSaveFilePath;
    }

    public void setRealSaveFilePath(String path) {
        mRealSaveFilePath = path;
    }

    public DownloadCoreInfo getDlCoreInfo() {
        return mDlCoreInfo;
    }

    public void setDlCoreInfo(DownloadCoreInfo coreInfo) {
        mDlCoreInfo = coreInfo;
    }
}
