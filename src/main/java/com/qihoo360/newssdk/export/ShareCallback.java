/*
 * Reports share outcomes as broadcasts guarded by the same package-derived permission as
 * LoginCallback. Success carries no extras, and failure carries only the error code under
 * KEY_ERROR_CODE.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

public class ShareCallback {
    
    /**
     * Captured once at class initialization, like the flag in LoginCallback.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onSuccess() {
    	if (DEBUG) {
    	    LogX.logDebug("ContentValues", "ShareCallback#onSuccess");
    	}

    	Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS");
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onFail(int errorCode) {
    	if (DEBUG) {
    	    LogX.logDebug("ContentValues", "ShareCallback#onFail(errorCode=%d)", errorCode);
    	}

    	Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHARE_FAIL");
        // A new Bundle holds only the code, so receivers read it as an int extra under
        // KEY_ERROR_CODE. Nothing is sent if NewsSDK.getContext() returns null.
        Bundle bundle = new Bundle();
    	bundle.putInt("KEY_ERROR_CODE", errorCode);
    	intent.putExtras(bundle);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }

    }
}
