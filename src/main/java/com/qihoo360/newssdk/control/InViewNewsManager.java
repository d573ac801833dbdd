/*
 * Relays show-news broadcasts to in-process views and reports back whether one of them showed the
 * news. init registers InViewNewsReceiver for the show-news action behind the SDK's broadcast
 * permission; the receiver calls myNotifyAll. That method offers the news to each live registered
 * view in registration order until one accepts, then broadcasts a result intent carrying the task
 * id and outcome. Views are held weakly and pruned under the sViews lock before each registration
 * and notification.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.sync.NewsActionConst;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InViewNewsManager {
	private static final String TAG = "InViewNewsManager";
	private static final boolean DEBUG = NewsSDK.isDebug();
	private static final ArrayList<WeakReference<InViewNewsInterface>> sViews = new ArrayList<WeakReference<InViewNewsInterface>>();
	
	private static final BroadcastReceiver receiver = new InViewNewsReceiver();
	public static void init(Context appContext) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW);
			appContext.registerReceiver(receiver, intentFilter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
		} catch (Exception e) {
		}
	}
	
	public static void uninit(Context appContext) {
		try {
			appContext.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A view already registered, compared by identity, is ignored, so repeated calls do not make
	 * it receive news twice.
	 */
	public static void registerView(InViewNewsInterface view) {
		synchronized (sViews) {
			updateLocked();
			for (WeakReference<InViewNewsInterface> wr : sViews) {
				if (wr.get() == view) return;
			}
			
			sViews.add(new WeakReference<InViewNewsInterface>(view));
		}
	}
	
	final static void myNotifyAll(Intent intent) {
		boolean bHaveNews = false;
		long taskId = 0;
		String jsonStr = null;
		Bundle bundle = intent.getExtras();
		// For any other action bHaveNews stays false, so no view is asked, yet a result with task
		// id 0 and false is still broadcast.
		if (intent.getAction().equals(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW)) {
			taskId = bundle.getLong(NewsActionConst.KEY_NEWS_ID);
			jsonStr = bundle.getString(NewsActionConst.KEY_NEWS_JSON_STR);
			bHaveNews = true;
		}

		boolean bShowed = false;
		synchronized (sViews) {
			updateLocked();
			for (WeakReference<InViewNewsInterface> wr : sViews) {
				InViewNewsInterface view = wr.get();
				if (view != null) {
					if (bHaveNews) {
						bShowed = view.showNews(taskId, jsonStr);
						
						if (DEBUG) Log.d(TAG, "taskId:" + taskId + " bShowed:" + bShowed);
						
						// Stops at the first view that returns true, as InViewNewsInterface
						// documents; otherwise bShowed ends as the last view's answer.
						if (bShowed) break;
					}
				}
			}
		}
		
		Intent retIntent = new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW);
		Bundle retBundle = new Bundle();
		retBundle.putLong(NewsActionConst.KEY_NEWS_ID, taskId);
		retBundle.putBoolean(NewsActionConst.KEY_NEWS_RET, bShowed);
		retIntent.putExtras(retBundle);
		
		Context c = NewsSDK.getContext();
		if (c != null) {
			c.sendBroadcast(retIntent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
		}
	}
	
	/**
	 * Caller must hold the sViews lock; walking backwards keeps indices valid while cleared
	 * references are removed.
	 */
	static final private void updateLocked() {
		for (int i=sViews.size()-1; i>=0; i--) {
			if (sViews.get(i).get() == null) sViews.remove(i);
		}
	}
}
