/*
 * Runs one download on its own thread by driving a task in the download engine and reporting each
 * stage to a DlDelegate. run wraps _run with the delegate's init, status and exit callbacks and
 * keeps a shared count of active downloads. _run resolves the save location, creates or restarts
 * the engine task through initAndStartDLTask, then polls the task until it succeeds, pauses or
 * fails. Each poll reads the control value on DlInfo and stops the engine task when a pause, retry
 * or wait for network is requested. The DownloadCoreInfo stored in DlInfo carries the engine task
 * id and the query failure count from one run to the next.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.pdown.taskmgr.Engine;
import com.qihoo.pdown.taskmgr.Task;
import com.qihoo.pdown.taskmgr.TaskInfo;
import com.qihoo.pdown.uitls.Base;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlDelegate;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlInfo;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.utils.FileUtils;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThread implements Runnable {
	
	private static final String TAG = "DL.DownloadThread";
	private static final boolean		DEBUG = false;

	/**
	 * Total connection budget, divided in initAndStartDLTask by the number of downloads running at
	 * that moment.
	 */
	private static final int MAX_DOWNLOAD_CONNECTION_NUM = 4;
	
	private final Context 		mContext;
	private final DlInfo		mDlInfo;
	private final DlDelegate	mDlDelegate;
	private final Engine		mEngine;
	private final int 			mMaxConnectionNum;

	/**
	 * Taken from DlInfo when present, so a later run reuses the same engine task id;
	 * initAndStartDLTask creates a new engine task only when the id is -1.
	 */
	private DownloadCoreInfo 	mDlCoreInfo;
	
	/**
	 * Counts downloads currently inside _run across all instances, and is read when a task's
	 * connection count is chosen.
	 */
	private static final AtomicInteger sCurrentDownloadTaskCount = new AtomicInteger();
	
	public DownloadThread( Context context, DlInfo info, DlDelegate delegate, int maxConnectionNum) {
		mEngine = Engine.getEngineInstance();
		mContext = context.getApplicationContext();
		mDlInfo = info;
		mDlCoreInfo = mDlInfo.getDlCoreInfo();
		if (mDlCoreInfo == null) {
			mDlCoreInfo = new DownloadCoreInfo();
		}
		mDlInfo.setDlCoreInfo(mDlCoreInfo);
		mDlDelegate = delegate;
		mMaxConnectionNum = maxConnectionNum;
	}

	/**
	 * Resetting the id to -1 makes the next initAndStartDLTask create a fresh engine task instead
	 * of restarting the deleted one.
	 */
	public void deleteTask(boolean deleteTmpFile) {
		mEngine.DeleteTask(mDlCoreInfo.mTaskID, deleteTmpFile);
		mDlCoreInfo.mTaskID = -1;
	}

	@Override
	public void run() {
		try {
			mDlDelegate.onInit(mDlInfo);
		} catch (Exception e1) {
		}
		
		try {
			// Incremented before _run, so this download is part of the count it divides by and the
			// divisor is at least 1.
			sCurrentDownloadTaskCount.addAndGet(1);
			_run();
		} catch (Throwable ex) {
			// Any throwable, including the query failures thrown in the poll loop, ends as an
			// unknown error. The callbacks below still run on every path.
			mDlInfo.setDownloadStatus(DlInfo.STATUS_UNKNOWN_ERROR);
			mDlInfo.setErrorInfo(ex.toString());
		} finally {
			sCurrentDownloadTaskCount.decrementAndGet();
		}
		
		try {
			mDlDelegate.onStatusChanged(mDlInfo, true);
		} catch (Exception e) {
		}
		try {
			mDlDelegate.onExit(mDlInfo);
		} catch (Exception e) {
		}
	}

	private void _run() throws Exception {
		//some init
		try {
			// A StopRequest while preparing the save location ends the run before any engine task
			// exists.
			String savePath = mDlDelegate.getSavePath(mDlInfo);
			FileUtils.makeDir(savePath);
			
			File saveDir = new File(savePath);
			String saveFileName = mDlDelegate.getSaveFileName(mDlInfo);
			File saveFile = new File(saveDir, saveFileName);
			mDlInfo.setSaveFilePath(saveFile.getAbsolutePath());
			mDlInfo.setSaveFileName(saveFileName);
			mDlInfo.setSavePath(savePath);
		} catch (StopRequest e) {
			mDlInfo.setDownloadStatus(DlInfo.STATUS_UNKNOWN_ERROR);
			mDlInfo.setErrorInfo(e.toString());
			return;
		}
		//some init end
		
		try {

			mDlDelegate.onStartDownload(mDlInfo);
		} catch (Exception e1) {
		}
		
		boolean bHasStart =  initAndStartDLTask(false);
		if (!bHasStart) {
			mDlInfo.setDownloadStatus(DlInfo.STATUS_START_FAILED);
			return;
		}

		boolean bNotifyFileName = false;
		boolean bNotifyFileSize = false;
		boolean bNotifyStopTask2 = false;
		boolean bNotifyStopTask1 = false;
		boolean bNotifyStopTask3 = false;
		// bHasStart does not change inside the loop, so it ends only by break, return or a thrown
		// exception.
		while (bHasStart) {
			
			try {
				synchronized (mDlInfo) {
					// Polls every 500 ms. A notify on mDlInfo wakes it early, so a new control
					// value is seen sooner.
					mDlInfo.wait(500);
				}
			} catch (Exception ignored) {
			}

			TaskInfo info = new TaskInfo();
			if ( !mEngine.QueryTask(mDlCoreInfo.mTaskID, info) ) {
				if (mDlCoreInfo.mTaskID <= 0) {
					throw new Exception("init_task_failed1_" + mDlCoreInfo.mTaskID);
				}
				// Post-increment: this throws on the twelfth failed query counted on this core
				// info, because the count is never reset in this class.
				if (mDlCoreInfo.mQueryTaskFailedNum++ > 10)
					throw new Exception("init_task_failed2_" + mDlCoreInfo.mTaskID);
				continue;
			}

			// The flags make the file name and the server response each reported only once per
			// run.
			if ( !TextUtils.isEmpty(info.strFileName) && !bNotifyFileName) {
				mDlInfo.setRealSaveFilePath(info.strFileName);
				bNotifyFileName = true;
			}
			if (info.I64FileLen > 0 && !bNotifyFileSize ) {
				bNotifyFileSize = true;
				mDlDelegate.onServerResponsed(mDlInfo, info.strContentType, info.I64FileLen);
			}
			mDlInfo.setDownloadedFileSize(info.I64TotalDownloadLen);
			mDlInfo.setDownloadSpeed(info.DownloadRate);
			
			mDlDelegate.onProgressChanged(mDlInfo);

			// StopTask is retried on each poll until it returns true. After that, the loop waits
			// for the engine to report TASK_PAUSE, and the branch below turns the control value
			// into a status.
			if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_RETRY && !bNotifyStopTask2 ) {
				bNotifyStopTask2 = mEngine.StopTask(mDlCoreInfo.mTaskID);
				continue;
			} else if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_PAUSE && !bNotifyStopTask1) {
				bNotifyStopTask1 = mEngine.StopTask(mDlCoreInfo.mTaskID);
				continue;
			} else if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_WAIT_NETWORK && !bNotifyStopTask3) {
				bNotifyStopTask3 = mEngine.StopTask(mDlCoreInfo.mTaskID);
				continue;
			}  else if (info.nStatus == Task.TASK_PAUSE) {
				String[] logInfo = new String[1];
				mEngine.GetLogInfo(mDlCoreInfo.mTaskID, logInfo);

				mDlInfo.setErrorInfo(logInfo[0]);
				
				// If the engine paused while no matching control is set, only the error info
				// changes and the status is left as it was.
				if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_PAUSE) {
					mDlInfo.setDownloadStatus(DlInfo.STATUS_PAUSED);
				}
				else if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_RETRY) {
					mDlInfo.setDownloadStatus(DlInfo.STATUS_WAITING_TO_RETRY);
				}
				else if (mDlInfo.getDownloadControl() == DlInfo.CONTROL_WAIT_NETWORK) {
					mDlInfo.setDownloadStatus(DlInfo.STATUS_WAITING_FOR_NETWORK);
				}
				return;
			} else if ( info.nFinishStatus == Task.P2SP_TASK_INFO_FINISH_STATUS_FALI
											|| info.nFinishStatus == Task.P2SP_TASK_INFO_FINISH_STATUS_TIMEOUT) {

				//判断有没有电话
				if ( !checkCallPhoneAndWait() ) {
					String[] logInfo = new String[1];
					int i32FailedReason = mEngine.GetLogInfo(mDlCoreInfo.mTaskID, logInfo);

					mDlInfo.setErrorInfo(logInfo[0]);
					// The engine's failure reason becomes a negative status, e.g. reason 3 gives
					// status -3.
					mDlInfo.setDownloadStatus(i32FailedReason * -1);
					return;
				}
				// the failure came during a phone call; once the call is over, restart the task
				initAndStartDLTask(true);
				continue;
			} else if (info.nFinishStatus == Task.P2SP_TASK_INFO_FINISH_STATUS_SUCESS) {
				String[] logInfo = new String[1];
				mEngine.GetLogInfo(mDlCoreInfo.mTaskID, logInfo);

				mDlInfo.setErrorInfo(logInfo[0]);
				mDlInfo.setDownloadStatus(DlInfo.STATUS_SUCCESS);
				
				break;
			}
		}
		
		try {
			// Reached only through the success break, so the status is set again before the
			// delegate is told.
			mDlInfo.setDownloadStatus(DlInfo.STATUS_SUCCESS);
			mDlDelegate.onDownloadSucceed(mDlInfo, mDlInfo.getRealSaveFilePath());
		} catch (Exception e) {
		}
	}

	private boolean initAndStartDLTask(boolean isForFailed) {

		// This is an engine-wide setting, applied before every start.
		mEngine.SetConfigString("timeout", "60");

		if (isForFailed && mDlCoreInfo.mTaskID > 0) {
			mEngine.DeleteTask(mDlCoreInfo.mTaskID, false);
			mDlCoreInfo.mTaskID = -1;
		}
		if (mDlCoreInfo.mTaskID == -1) {
			mDlCoreInfo.mTaskID = mEngine.CreateTask(mDlInfo.getDownloadUrl(), mDlInfo.getSaveFilePath());

			// A task id of 0 from CreateTask is treated as a failed start.
			if (mDlCoreInfo.mTaskID == 0) {
				return false;
			}

			String userAgent = mDlDelegate.getUserAgent(mDlInfo, mDlInfo.getDownloadUrl());
			mEngine.SetParamTask(mDlCoreInfo.mTaskID, "agent", userAgent);
			
			// share the connection budget among the running downloads
			final int connectionNum;
			{
				int newConnectionNum = mMaxConnectionNum;
                    // Example: with mMaxConnectionNum 8 and one active download, 4/1 caps it at 4;
                    // with three active downloads, 4/3 gives 1.
                    if (newConnectionNum > MAX_DOWNLOAD_CONNECTION_NUM / sCurrentDownloadTaskCount.get()) {
                    	newConnectionNum = MAX_DOWNLOAD_CONNECTION_NUM / sCurrentDownloadTaskCount.get();
					}
                    // Integer division gives 0 once more than four downloads run, e.g. 4/5, so the
                    // count never drops below 1.
                    if (newConnectionNum <= 1)
						newConnectionNum = 1;
				connectionNum = newConnectionNum;
			}
			mEngine.SetParamTask(mDlCoreInfo.mTaskID, "maxconnect", "" + connectionNum);
				
			// nat_model is an engine-wide setting, chosen from the network type at the moment the
			// task is created.
			if (NetworkUtils.isNetworkInWiFI(mContext)) {
				mEngine.SetConfigInt("nat_model", Base.NAT_MODEL_WIFI);
			} else {
				mEngine.SetConfigInt("nat_model", Base.NAT_MODEL_3G);
			}

			mEngine.SetParamTask(mDlCoreInfo.mTaskID , "tfw", "0");
			
		}
		// A reused task, whose id is not -1, is only restarted, keeping the parameters it already
		// has.
		return mEngine.StartTask(mDlCoreInfo.mTaskID);
	}

	/**
	 * Returns true only after a call that was in progress has ended. It returns false if the phone
	 * is idle at once or the lookup throws. It blocks this thread, checking every 4 seconds with
	 * no time limit.
	 */
	private boolean checkCallPhoneAndWait() {
		try {
			TelephonyManager telMgr  = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			int curState = telMgr.getCallState();
			if (curState == TelephonyManager.CALL_STATE_IDLE) {
				return false;
			} else {
				while (true) {
					try {
						Thread.sleep(4000);
					}  catch (Exception ignored) { }
					curState = telMgr.getCallState();
					if (curState == TelephonyManager.CALL_STATE_IDLE) {
						return true;
					}
				}
				
			}
		} catch (Exception e) {
		}
		return false;
	}
	
}
