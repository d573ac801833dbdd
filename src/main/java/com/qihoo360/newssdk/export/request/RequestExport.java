/*
 * Static helpers that turn a scene and subscene pair into a new SceneCommData and hand it to one
 * of three request paths: PolicyApply for policy-driven news, ApullRequestManager for Apull data,
 * and RequestManager for plain news. Each call builds its own SceneCommData with the refer fields
 * zeroed and stype empty, so calls share no state. Results reach the caller only through the
 * listener passed in, since every method returns void.
 */
package com.qihoo360.newssdk.export.request;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.policy.PolicyConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;

import org.json.JSONObject;

public class RequestExport {

	public static void requestByPolicy(final Context context, int scene, int subscene, int action, String channel,
			PolicyApply.PolicyListener listener) {
		SceneCommData scenedata = new SceneCommData();
		scenedata.scene = scene;
		scenedata.subscene = subscene;
		scenedata.referScene = 0;
		scenedata.referSubscene = 0;
		// The root fields copy scene and subscene here, so the root pair equals the requested
		// pair.
		scenedata.rootScene = scene;
		scenedata.rootSubscene = subscene;
		scenedata.stype = "";
		PolicyApply.requestNewsByPolicy(context, scenedata, action, channel, 0L, 0L, listener);
	}

	public static void requestByPolicy(final Context context, int scene, int subscene, int action,
			String channel, JSONObject upreport, boolean isNew, PolicyApply.PolicyListener listener) {
		SceneCommData scenedata = new SceneCommData();
		scenedata.scene = scene;
		scenedata.subscene = subscene;
		scenedata.referScene = 0;
		scenedata.referSubscene = 0;
		scenedata.stype = "";
		// Unlike the first overload, the root fields are not assigned here, so they keep whatever
		// SceneCommData starts with; upreport and isNew are passed through unchanged.
		PolicyApply.requestNewsByPolicy(context, scenedata, action, channel, 0L, 0L, listener, upreport, isNew);
	}

	public static void requestApull(final Context context, int scene, int subscene, int action, String channel,
			JSONObject upreport, ApullRequestListener listener) {
		final SceneCommData scenedatabase = new SceneCommData();
		scenedatabase.scene = scene;
		scenedatabase.subscene = subscene;
		scenedatabase.referScene = 0;
		scenedatabase.referSubscene = 0;
		scenedatabase.stype = "";
		// The base data is first converted by createApullSceneData, and the source type is fixed
		// to the SSP type code.
		ApullRequestManager.requestApull(context, SceneCommData.createApullSceneData(scenedatabase), action, channel, 0,
				PolicyConst.SOURCETYPE.SSP.getTypeCode(), listener, upreport);
	}

	public static void requestNews(final Context context, int scene, int subscene, int action, String channel,
			int n, RequestManager.Listener listener) {
		final SceneCommData scenedatabase = new SceneCommData();
		scenedatabase.scene = scene;
		scenedatabase.subscene = subscene;
		scenedatabase.referScene = 0;
		scenedatabase.referSubscene = 0;
		scenedatabase.stype = "";
		RequestManager.requestNews(context, scenedatabase, action, channel, n, 0L, 0L, listener);
	}
}
