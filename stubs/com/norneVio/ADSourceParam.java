package com.norneVio;

/**
 * Stand-in for the game ad framework's ad source settings (the host, not part of this project).
 */
public class ADSourceParam {
	private final String mAppId;

	public ADSourceParam(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}
}
