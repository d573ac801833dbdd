package com.qihoo360.mobilesafe.apullsdk.download.dllib.core;

/**
 * 一个下载在引擎里的状态，随 DlInfo 保存：引擎任务号（-1 表示还没有任务，下次启动时新建）
 * 和查询任务连续失败的次数。
 */
public class DownloadCoreInfo {
	public int mTaskID = -1;
	public int mQueryTaskFailedNum = 0;
}
