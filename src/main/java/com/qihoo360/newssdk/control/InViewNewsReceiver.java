/*
 * Forwards every broadcast it receives to InViewNewsManager.myNotifyAll, which does all filtering
 * and dispatch.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InViewNewsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		InViewNewsManager.myNotifyAll(intent);
	}
}
