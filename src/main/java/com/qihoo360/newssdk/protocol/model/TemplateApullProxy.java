/*
 * Adapts an ApullTemplateBase so it can be handled as a TemplateBase alongside the other
 * templates. The constructor copies the wrapped template's shared fields into the inherited ones
 * through syncData. toJson starts from the wrapped template's own JSON and lays the inherited
 * fields over it. createFromJsonString reverses this: it parses the wrapped template first, then
 * reads the inherited fields again from the same string.
 */
package com.qihoo360.newssdk.protocol.model;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;

import org.json.JSONObject;

public class TemplateApullProxy extends TemplateBase {

	private final ApullTemplateBase mApullTemplateBase;

	public TemplateApullProxy(ApullTemplateBase atb) {
		mApullTemplateBase = atb;
		// With a null template the inherited fields keep their defaults, since syncData reads the
		// wrapped template without a null check.
		if (mApullTemplateBase != null) {
			syncData();
		}
	}

	@Override
	public String toJsonString() {
		JSONObject json = toJson();
		if (json != null) {
			return json.toString();
		}
		return null;
	}

	@Override
	public JSONObject toJson() {
		// A null wrapped template gives null here, superToJson ignores null, and toJsonString then
		// returns null too.
		JSONObject json = mApullTemplateBase != null ? mApullTemplateBase.toJson() : null;
		superToJson(json);
		return json;
	}

	public static TemplateApullProxy createFromJsonString(String jsonString) {
		ApullTemplateBase atp = ApullTemplateBase.createFromJsonString(jsonString);
		TemplateApullProxy p = null;
		if (atp != null) {
			p = new TemplateApullProxy(atp);
			try {
				JSONObject json = new JSONObject(jsonString);
				// Runs after the constructor's syncData, so values found in the string replace the
				// ones copied from the wrapped template; any failure here is swallowed and the
				// synced values stay.
				p.superParseJson(json);
			} catch (Throwable ignore) {

			}
		}
		return p;
	}

	public ApullTemplateBase getApullTemplate() {
		return mApullTemplateBase;
	}

	/**
	 * Needs a non-null wrapped template; later changes to the wrapped template's fields show up
	 * here only when this runs again.
	 */
	public void syncData() {
		tt = mApullTemplateBase.tt;
		index = mApullTemplateBase.index;
		fromCache = mApullTemplateBase.fromCache;
		requestTs = mApullTemplateBase.requestTs;
		responseTs = mApullTemplateBase.responseTs;

		scene = mApullTemplateBase.scene;
		subscene = mApullTemplateBase.subscene;
		referScene = mApullTemplateBase.referScene;
		referSubscene = mApullTemplateBase.referSubscene;
		rootScene = mApullTemplateBase.rootScene;
		rootSubscene = mApullTemplateBase.rootSubscene;
		customViewWidth = mApullTemplateBase.customViewWidth;
		forceIgnorePadding = mApullTemplateBase.forceIgnorePadding;
		showBottomDivider = mApullTemplateBase.showBottomDivider;

		type = mApullTemplateBase.type;
		uniqueid = mApullTemplateBase.uniqueid;

		action = mApullTemplateBase.action;
		channel = mApullTemplateBase.channel;

		click_reported = mApullTemplateBase.click_reported;
		forceHideIgnoreButton = mApullTemplateBase.forceHideIgnoreButton;
		forceJumpVideoDetail = mApullTemplateBase.forceJumpVideoDetail;
		forceShowFullscreen = mApullTemplateBase.forceShowFullscreen;
		forceShowOnTop = mApullTemplateBase.forceShowOnTop;
		isIgnored = mApullTemplateBase.isIgnored;
		play_reported = mApullTemplateBase.play_reported;
		playAuto_reported = mApullTemplateBase.playAuto_reported;
		ptime_reported = mApullTemplateBase.ptime_reported;
		pv_added = mApullTemplateBase.pv_added;
		pv_reported = mApullTemplateBase.pv_reported;

	}
}
