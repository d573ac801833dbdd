package com.norneVio;

import android.app.Activity;

/**
 * Stand-in for the game ad framework's agent base class (the host, not part of this project).
 * The host creates an agent, calls init with its activity, then the load and open methods.
 */
public abstract class BaseADAgent {
	protected Activity mActivity;
	private boolean mInitFinished;

	public boolean init(Activity activity) {
		mActivity = activity;
		return true;
	}

	protected void onInitFinish() {
		mInitFinished = true;
	}

	public boolean isInitFinished() {
		return mInitFinished;
	}

	public abstract String getAgentName();

	public abstract void loadAdSource(ADSourceParam adSourceParam);

	public abstract void loadOfferWall(ADParam adParam);

	public abstract void openOfferWall(ADParam adParam);

	public abstract void loadIntersitial(ADParam adParam);

	public abstract void openIntersitial(ADParam adParam);

	public abstract void closeIntersitial(ADParam adParam);

	public abstract void loadVideo(ADParam adParam);

	public abstract void openVideo(ADParam adParam);

	public abstract void closeVideo(ADParam adParam);

	public abstract void loadSplash(ADParam adParam);

	public abstract void openSplash(ADParam adParam);

	public abstract void loadBanner(ADParam adParam);

	public abstract void openBanner(ADParam adParam);

	public abstract void closeBanner(ADParam adParam);

	public abstract void onDestroy(Activity activity);
}
