package com.norneVio;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the game ad framework's splash manager (the host, not part of this project).
 * It starts the game's main activity, set by the host, and records each entry.
 */
public class SplashManager {
	private static final SplashManager sInstance = new SplashManager();
	private Class<? extends Activity> mMainActivity;
	private int mEnterCount;

	public static SplashManager getInstance() {
		return sInstance;
	}

	public void setMainActivity(Class<? extends Activity> mainActivity) {
		mMainActivity = mainActivity;
	}

	public void onEnterMainActivity(Activity splash) {
		mEnterCount++;
		if (mMainActivity != null)
			splash.startActivity(new Intent(splash, mMainActivity));
	}

	public int getEnterCount() {
		return mEnterCount;
	}
}
