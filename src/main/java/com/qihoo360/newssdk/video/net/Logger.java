/*
 * Sends debug messages to Android's Log.d only when DEBUG is true. DEBUG is read once from
 * NewsSDK.isDebug() when the class loads. The one-argument form uses a fixed default tag.
 */
package com.qihoo360.newssdk.video.net;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

public class Logger {
	private static final String DEFAULTAG = "default_Logger";
	public static final boolean DEBUG = NewsSDK.isDebug();
	
	static public void d(String msg) {
		d(DEFAULTAG, msg);
	}

	static public void d(String tag, String msg) {
		if (Logger.DEBUG)
			Log.d(tag, msg);
	}

}
