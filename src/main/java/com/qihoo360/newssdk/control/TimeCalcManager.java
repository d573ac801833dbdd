/*
 * Accumulates viewing seconds per scene and reports them to the server one minute at a time. The
 * four static maps, one per page type, hold seconds not yet reported under a key built from scene
 * and subscene, and are shared by every caller in the process. addSecond picks the map for the
 * type, add sums the new seconds into it, and check then takes off one full minute and passes it
 * to report. report turns the type into a tag and sends a "pagetime" event through ReportManager.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class TimeCalcManager {

	private final static String TAG = "TimeCalcManager";
	
	private final static boolean DEBUG = NewsSDK.isDebug();
	
	public final static int TYPE_PORTAL = 0;

	public final static int TYPE_NEWS_DETAIL = 1;
	
	public final static int TYPE_IMAGE_DETAIL = 2;
	
	public final static int TYPE_VIDEO_DETAIL = 3;
	
	/**
	 * Each value is the unreported seconds for one scene key; it can stay above 60 because check
	 * takes off only one minute per call.
	 */
	private static Map<String, Integer> timeCalced4Portal = new HashMap<String, Integer>();
	
	private static Map<String, Integer> timeCalced4NewsDetail = new HashMap<String, Integer>();
	
	private static Map<String, Integer> timeCalced4ImageDetail = new HashMap<String, Integer>();
	
	private static Map<String, Integer> timeCalced4VideoDetail = new HashMap<String, Integer>();
	
	/**
	 * Length of one reported chunk, in seconds.
	 */
	public final static int MINUTE = 60;
	
	public static void addSecond(SceneCommData scd, int type, int second) {
		if(DEBUG) {
			Log.d(TAG, "addSecond scene:" + scd.scene + " suscene:" + scd.subscene + " type:" + type + " time:" + second);
		}
		// A type outside the four constants leaves count null, so add and check both return
		// without doing anything.
		Map<String, Integer> count = null;
		if(type == TYPE_PORTAL) {
			count = timeCalced4Portal;
		} else if(type == TYPE_NEWS_DETAIL) {
			count = timeCalced4NewsDetail;
		} else if(type == TYPE_IMAGE_DETAIL) {
			count = timeCalced4ImageDetail;
		} else if(type == TYPE_VIDEO_DETAIL) {
			count = timeCalced4VideoDetail;
		}
		add(scd, type, second, count);
		check(scd, type, count);
	}
	
	private static void add(SceneCommData scd, int type, int second, Map<String, Integer> count) {
		if(scd == null || count == null) {
			return;
		}
		// Scenes that share scene and subscene share one key, so their seconds add up together.
		String key = SceneKeyUtil.getSceneId(scd.scene, scd.subscene);
		Integer sec = count.get(key);
		if(sec != null) {
			// With 50 stored and second 20, the entry becomes 70.
			sec += second;
			count.put(key, sec);
		} else {
			count.put(key, second);
		}
	}
	
	/**
	 * Checks only the given scene's key in the type's map. It gives up at most one minute per
	 * call: 130 seconds reports 60 and keeps 70 for later calls.
	 */
	private static void check(SceneCommData scd, int type, Map<String, Integer> count) {
		if(scd == null || count == null) {
			return;
		}
		String sceneKey = SceneKeyUtil.getSceneId(scd.scene, scd.subscene);
		Iterator<java.util.Map.Entry<String, Integer>> it = count.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, Integer> en = it.next();
			String key = en.getKey();
			Integer sec = en.getValue();
			if(!TextUtils.isEmpty(key) && sec != null && key.equals(sceneKey)) {
				// From 70, this stores 10 and reports 60; from 59, nothing changes until a later
				// call pushes it to 60.
				if(sec >= MINUTE) {
					sec -= MINUTE;
					en.setValue(sec);
					report(scd, type, MINUTE);
				}
			}
		}
	}
	
	private static void report(SceneCommData scd, int type, int time) {
		if(DEBUG) {
			Log.d(TAG, "report scene:" + scd.scene + " subscene:" + scd.subscene + " type:" + type + " time:" + time);
		}
		// report is only reached from check with one of the four known types, so a tag is always
		// chosen.
		String timeTag = "";
		switch (type) {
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
		}
		// The minute count goes in the extra parameter, for example "&ext=60".
		ReportManager.reportNewsNormalClickBySceneCo(NewsSDK.getContext(), scd, "pagetime", timeTag, "&ext=" + time);
	}
	
	public static void finish(SceneCommData scd, int type) {
		if(scd == null) {
			return;
		}
	}
}
