/*
 * Tracks reading time per URL and reports it in two-minute chunks, with the remainder sent when
 * reading ends. One static map holds a TimeSecData entry for each URL. resumeCalc creates the
 * entry or restamps its lastTs. pauseCalc turns the milliseconds since lastTs into seconds and
 * passes them to addTime, which adds them to the cached totalTime. check reports 120 seconds each
 * time the total reaches that amount. finish reports what is left and removes the entry. pauseCalc
 * and finish do nothing until addCalc, addTime or resumeCalc has stored an entry for the URL.
 */
package com.qihoo360.newssdk.control;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;

import java.util.HashMap;
import java.util.Map;

public class TimeCalcSecMana {

	private final static String TAG = "TimeCalcSecMana";
	
	private final static boolean DEBUG = NewsSDK.isDebug();
	
	public final static int TYPE_PORTAL = 0;

	public final static int TYPE_NEWS_DETAIL = 1;
	
	public final static int TYPE_IMAGE_DETAIL = 2;
	
	public final static int TYPE_VIDEO_DETAIL = 3;
	
	public final static int TYPE_NEWS_NATIVE_DETAIL = 4;
	public final static int TYPE_DUANZI_DETAIL = 5;
	public final static int TYPE_BEAUTY_DETAIL = 6;

	public final static int TYPE_PIC_DETAIL = 7;
	
	/**
	 * Keyed by url; only the first object stored for a URL is kept and updated, and addCalc
	 * replaces it.
	 */
	private static Map<String, TimeSecData> sTimeCalced = new HashMap<String, TimeSecData>();
	
	/**
	 * Size of one report chunk, in seconds.
	 */
	public final static int TWO_MINUTE = 60 * 2;
	
	public static void addCalc(TimeSecData ts) {
		if(ts == null) {
			return;
		}
		// Stored without setting totalTime, so an entry added here starts at 0 seconds with lastTs
		// from the constructor.
		sTimeCalced.put(ts.url, ts);
	}
	
	public static void addTime(SceneCommData scd, TimeSecData ts) {
		if(scd == null || ts == null) {
			return;
		}
		if(DEBUG) {
			Log.d(TAG, "addTime url:" + ts.url + " time:" + ts.readTime);
		}
		
		TimeSecData cacheTs = sTimeCalced.get(ts.url);
		if(cacheTs == null) {
			ts.lastTs = System.currentTimeMillis();
			// The caller's object itself becomes the cached entry, and its readTime starts the
			// total.
			sTimeCalced.put(ts.url, ts);
			ts.totalTime = ts.readTime;
			if(DEBUG) {
				Log.d(TAG, "addTime url:" + ts.url + " totalTime:" + ts.totalTime);
			}
		} else {
			// Later readings only add their readTime to the cached entry; the passed object is not
			// stored.
			cacheTs.totalTime += ts.readTime;
			cacheTs.lastTs = System.currentTimeMillis();
			if(DEBUG) {
				Log.d(TAG, "addTime url:" + ts.url + " totalTime:" + cacheTs.totalTime);
			}
		}
		// Runs check on the object that holds the running total.
		check(scd, cacheTs != null ? cacheTs : ts);
	}
	
	public static void pauseCalc(SceneCommData scd, TimeSecData ts) {
		if(scd == null || ts == null) {
			return;
		}
		
		TimeSecData cacheTs = sTimeCalced.get(ts.url);
		if(cacheTs == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// The cast to int applies before the division, so 95,400 ms gives 95 seconds.
		int second = (int) (now - cacheTs.lastTs) / 1000;
		if(DEBUG) {
			Log.d(TAG, "pauseCalc url:" + ts.url + " time:" + (now - cacheTs.lastTs)/1000);
		}
		// Reusing addTime also resets lastTs to now, so the next pause counts only from this
		// point.
		ts.readTime = second;
		addTime(scd, ts);
	}
	
	public static void resumeCalc(TimeSecData ts) {
		if(ts == null) {
			return;
		}
		if(DEBUG) {
			Log.d(TAG, "resumeCalc url:" + ts.url);
		}
		
		TimeSecData cacheTs = sTimeCalced.get(ts.url);
		if(cacheTs == null) {
			ts.lastTs = System.currentTimeMillis();
			sTimeCalced.put(ts.url, ts);
		} else {
			// Only the timestamp moves; the accumulated total is kept.
			cacheTs.lastTs = System.currentTimeMillis();
		}
	}
	
	public static void finish(SceneCommData scd, TimeSecData ts) {
		if(scd == null || ts == null) {
			return;
		}
		
		TimeSecData cacheTs = sTimeCalced.get(ts.url);
		if(cacheTs == null) {
			return;
		}
		if(cacheTs.lastTs == 0)
		{
		    return;
        }
		int totalTime = cacheTs.totalTime;
		if(DEBUG) {
			Log.d(TAG, "finish url:" + ts.url + " totalTime:" + totalTime);
		}
		// The remainder can be 120 or more: a single reading of 300 reports 120 in check and
		// leaves 180, which is reported here.
		report(scd, cacheTs, totalTime);
		sTimeCalced.remove(ts.url);
	}
	
	private static void check(SceneCommData scd, TimeSecData ts) {
		if(scd == null || ts == null) {
			return;
		}
		// At most one chunk per call, so 250 reports 120 and keeps 130.
		if(ts.totalTime >= TWO_MINUTE) {
			report(scd, ts, TWO_MINUTE);
			ts.totalTime -= TWO_MINUTE;
		}
	}
	
	private static void report(SceneCommData scd, TimeSecData ts, int time) {
		if(scd == null || ts == null) {
			return;
		}
		if(DEBUG) {
			Log.d(TAG, "report scene:" + scd.scene + " subscene:" + scd.subscene + " type:" + ts.type + " url:" + ts.url + " time:" + time);
		}
		String timeTag = "";
		switch (ts.type) {
		case TYPE_PORTAL:
			timeTag = "list";
			break;
		case TYPE_NEWS_DETAIL:
			timeTag = "t_detail";
			break;
		case TYPE_IMAGE_DETAIL:
			timeTag = "p_detail";
			break;
		case TYPE_VIDEO_DETAIL:
			timeTag = "v_detail";
			break;
		case TYPE_NEWS_NATIVE_DETAIL:
			timeTag = "native_detail";
			break;
		case TYPE_DUANZI_DETAIL:
			timeTag = "duanzi_detail";
			break;
		case TYPE_BEAUTY_DETAIL:
			timeTag = "beauty_detail";
			break;
		case TYPE_PIC_DETAIL:
			timeTag = "pic_detail";
			break;
		}
		// Unlike TimeCalcManager, this sends a "readtime" event and includes the URL.
		ReportManager.reportNewsNormalClickBySceneCo(NewsSDK.getContext(), scd, "readtime", timeTag, "", ts.url, "&ext=" + time);
	}
	
	/**
	 * readTime is the latest reading in seconds, totalTime the unreported sum, and lastTs the
	 * start of the current timing span in milliseconds.
	 */
	public static class TimeSecData {

		public int type;
		public String url;
		public int readTime;
		public int totalTime;
		public long lastTs;
		
		public TimeSecData(int type, String url, int readTime) {
			super();
			lastTs = 0;
			this.type = type;
			this.url = url;
			this.readTime = readTime;
			// Overwrites the 0 set above, so every new object has a start time.
			this.lastTs = System.currentTimeMillis();
		}
		
	}
}
