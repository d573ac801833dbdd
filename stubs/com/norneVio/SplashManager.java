package com.norneVio;

import android.app.Activity;

/**
 * Stand-in for the game ad framework's splash manager (the host, not part of this project).
 * It records each entry into the game's main activity.
 */
public class SplashManager {
	private static final SplashManager sInstance = new SplashManager();
	private int mEnterCount;

	public static SplashManager getInstance() {
		return sInstance;
	}

	public void onEnterMainActivity(Activity splash) {
		mEnterCount++;
	}

	public int getEnterCount() {
		return mEnterCount;
	}
}
