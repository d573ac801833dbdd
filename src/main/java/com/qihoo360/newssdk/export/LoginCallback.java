/*
 * Turns login, login-failure and logout results into broadcasts. Each static method copies the
 * given Bundle into an Intent with its own action string and sends it with a permission built from
 * NewsSDK.getPkgName(), so only receivers holding that permission get it. If NewsSDK.getContext()
 * returns null, the event is dropped silently.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

public class LoginCallback {
    
    /**
     * Read once when the class initializes, so a later change to NewsSDK's debug setting does not
     * switch this logging on or off.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onSuccess(Bundle loginResultBundle) {
    	if (DEBUG) {
    	    LogX.logDebug("ContentValues", "LoginCallback#onSuccess");
    	}

    	Intent intent = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS");
    	intent.putExtras(loginResultBundle);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onFail(int errorCode, Bundle loginResultBundle) {
    	if (DEBUG) {
    	    LogX.logDebug("ContentValues", "LoginCallback#onFail");
    	}

    	Intent intent = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_FAIL");
    	intent.putExtras(loginResultBundle);
    	// The error code is added after putExtras, so it overrides any KEY_ERROR_CODE entry
    	// already in the result Bundle.
    	intent.putExtra("KEY_ERROR_CODE", errorCode);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onLogout(Bundle logoutResultBundle) {
    	if (DEBUG) {
    	    LogX.logDebug("ContentValues", "LoginCallback#onLogout");
    	}

    	Intent intent = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT");
    	intent.putExtras(logoutResultBundle);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
}
