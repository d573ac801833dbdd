package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;

/**
 * Stand-in for the game pay framework's agent base class (the host, not part of this project).
 * It reads the agent's fee table from the assets, keeps the init state and hands pay results
 * to PayManager.
 */
public abstract class BasePayAgent {
	private static final String TAG = "BasePayAgent";
	protected FeeInfo mFeeInfo;
	private boolean mInited;

	public abstract boolean init(Activity activity);

	public abstract void pay(Activity activity, PayParams payParams);

	public abstract int getPayAttribute();

	public abstract int getPayType();

	public abstract String getFeeInfoFileName();

	public boolean isInited() {
		return mInited;
	}

	protected void initFeeInfo(Context context) {
		try (InputStream in = context.getAssets().open(getFeeInfoFileName())) {
			mFeeInfo = FeeInfo.parse(in);
		} catch (Exception e) {
			Log.e(TAG, "fee table " + getFeeInfoFileName() + " unreadable", e);
			mFeeInfo = new FeeInfo();
		}
	}

	protected void onInitFinish() {
		mInited = true;
	}

	public void onPayFinish(PayParams payParams) {
		PayManager.getInstance().onPayFinish(payParams);
	}
}
