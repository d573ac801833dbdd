/*
 * Keeps the SDK's sqid in step with the stored and server values. init copies the stored sqid into
 * NewsSDK and registers a login listener whose callbacks do nothing. queryNetwork requests a new
 * sqid only when more than the given interval has passed since the last query, and handleScreenOn
 * calls it with a 12-hour interval. The query time is stored before the request, so a failed
 * request still waits a full interval before the next one.
 */
package com.qihoo360.newssdk.control;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.LoginSyncInterface;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.SqidRequestManager;

public class SqidManager {
	
	private static final LoginSync loginSync = new LoginSync();
	private static class LoginSync implements LoginSyncInterface {
		@Override
		public void onSuccess(Bundle responseBundle) {
			
		}
		@Override
		public void onFail(int errno, Bundle requestBundle) {
			
		}
		@Override
		public void onLogout(Bundle requestBundle) {
			
		}
	}

	public static void init(Context context) {
		NewsSDK.setSqid(NewsSdkStatus.getCurrentSqid(context));
		LoginStatusManager.register(loginSync);
	}
	
	public static void uninit(Context context) {
		
	}
	
	public static void handleScreenOn() {
		queryNetwork(12 * 60 * 60 * 1000);
	}
	
	public static void queryNetwork(long value) {
		long currentTime = System.currentTimeMillis();
		if (Math.abs(currentTime - NewsSdkStatus.getLastQueryedSqidTime(NewsSDK.getContext())) > value) {
			NewsSdkStatus.setLastQueryedSqidTime(NewsSDK.getContext(), currentTime);
			SqidRequestManager.requestSqid(NewsSDK.getContext(), new SqidResponseListener());
		}
	}
}
