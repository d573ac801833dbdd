/*
 * Sends page-view reports for TemplateApullProxy items in a news list and a throttled scroll
 * report. addReport queues items weakly per scene, subscene and channel; doReport reports each
 * live, unreported item through ApullReportManager and empties that queue. doFirstReport reports a
 * caller's list directly without queuing. reportScroll sends at most one report per process, and
 * only when over 30 minutes have passed since the stored last report time.
 */
package com.qihoo360.newssdk.control;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PvReportManager {
	
	/**
	 * Models waiting for a pv report, keyed by scene, subscene and channel, held weakly so queued
	 * items can still be collected.
	 */
	private static final Map<String, ArrayList<WeakReference<TemplateBase>>> sceneToForReportMap = new HashMap<String, ArrayList<WeakReference<TemplateBase>>>();
	
	/**
	 * Duplicates are not checked, so one model can be queued twice, though once a report succeeds
	 * pv_reported stops it being sent again.
	 */
	public static void addReport(int scene, int subscene, String channel, TemplateBase model) {
		String sceneId = SceneKeyUtil.getChannelId(scene, subscene, channel);
		ArrayList<WeakReference<TemplateBase>> list = sceneToForReportMap.get(sceneId);
		if (list == null) {
			list = new ArrayList<WeakReference<TemplateBase>>();
			sceneToForReportMap.put(sceneId, list);
		}
		list.add(new WeakReference<TemplateBase>(model));
	}
	
	public static int doReport(Context context, int scene, int subscene, String channel) {
		int ret = 0;
		String sceneId = SceneKeyUtil.getChannelId(scene, subscene, channel);
		ArrayList<WeakReference<TemplateBase>> list = sceneToForReportMap.get(sceneId);
		if (list != null && list.size() > 0) {
			
			Iterator<WeakReference<TemplateBase>> it = list.iterator();
			while (it.hasNext()) {
				WeakReference<TemplateBase> ref = it.next();
				TemplateBase model = ref.get();
				if (model != null) {
					// ret counts reports sent, not successes: it rises even when reportApullPvAll
					// returns false.
					if (!model.pv_reported && model instanceof TemplateApullProxy) {
						ApullTemplateBase proxy = ((TemplateApullProxy)model).getApullTemplate();
						if (proxy != null) {
							model.pv_reported = ApullReportManager.reportApullPvAll(context, proxy);
							ret++;
						}
					}
				}
				// Every entry is dropped after one pass, reported or not, so a failed report is
				// not retried unless the item is queued again.
				it.remove();
			}
		}

		return ret;
	}
	
	/**
	 * pv_reported is shared with doReport, so an item reported here is skipped if it is later
	 * queued and reported there.
	 */
	public static void doFirstReport(Context context, int scene, int subscene, String channel, List<TemplateBase> list) {
		if (list != null && list.size() > 0) {
			Iterator<TemplateBase> it = list.iterator();
			while (it.hasNext()) {
				TemplateBase model = it.next();
				if (model != null) {
					if (!model.pv_reported && model instanceof TemplateApullProxy) {
						ApullTemplateBase proxy = ((TemplateApullProxy)model).getApullTemplate();
						model.pv_reported = ApullReportManager.reportApullPvAll(context, proxy);
					}
				}
			}
		}
	}

	private static boolean isScrolledReported = false;
	/**
	 * Read once at class load from stored status; the 30-minute check in reportScroll compares
	 * against this value.
	 */
	private static long lastTime = NewsSdkStatus.getLastScrollReportTime(NewsSDK.getContext());

	public static void reportScroll(Context context, SceneCommData info) {
		if (isScrolledReported)
			return;
		
		isScrolledReported = true;
		long curTime = System.currentTimeMillis();
		// 30 * 60 * 1000 is 1,800,000 ms; Math.abs means a clock set back by more than that also
		// passes the check.
		if (Math.abs(curTime - lastTime) > 30 * 60 * 1000) {
			NewsSdkStatus.setLastScrollReportTime(NewsSDK.getContext(), curTime);
			ReportManager.reportNewsNormalClickBySceneCo(context, info, "slip", null);
		}
	}
}
