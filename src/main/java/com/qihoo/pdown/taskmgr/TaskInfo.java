/*
 * A plain output record. The caller passes an instance to Engine.QueryTask, which returns a
 * boolean for success and fills the fields, so one object can be reused across queries.
 */
package com.qihoo.pdown.taskmgr;

/** QueryTask 填写的任务状态：长度、进度、速度和完成状态 */
public class TaskInfo {
    public int nTaskid;
    public int nStatus;
    public int nFinishStatus;
    public String strFileName;
    public String strContentType;

    public long I64FileLen;
    public long I64CurDownload;
    public long I64TotalDownloadLen;
    public long I64P2PDownloadLen;
    public long I64P2SDownloadLen;
    public long I64UploadLen;
    public long I64WifiDownloadLen;
    public long I64NotWifiDownloadLen;
    public long I64SpeedUpDataLen;

    /** 平均下载速度，字节/秒 */
    public int DownloadRate;
    public int nP2SDownloadRate;
    public int nP2PDownloadRate;
    public int nUploadRate;

    public int nSliceSize;
    public int nBitLen;
    public byte[] bBitmap;

    public long dwCheckDataTime;
    public int nCheckDataStatus;
    public int nCheckData;
}
