/*
 * Receives a new sqid from SqidRequestManager, persists it through NewsSdkStatus and sets it on
 * NewsSDK for immediate use.
 */
package com.qihoo360.newssdk.control;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.SqidRequestManager;

final class SqidResponseListener implements SqidRequestManager.Listener {
	@Override
	public void onResponse(String sqid) {
		NewsSdkStatus.setCurrentSqid(NewsSDK.getContext(), sqid);
		NewsSDK.setSqid(sqid);
	}
}
