package com.libSocial.Qihoo;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the 360 channel's pay API (a billing service, not part of this project).
 * It takes no money: every payment answers PAY_FAIL, unless a test's own call to
 * {@link #setPayResultForTest(int)} says otherwise.
 */
public class QihooApi {
	private static final String TAG = "QihooApi";
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAIL = -1;

	public interface PayCallback {
		void onPayResult(int result);
	}

	private static final QihooApi sInstance = new QihooApi();
	private Activity mActivity;
	private int mPayResult = PAY_FAIL;
	private int mQuitCount;

	public static QihooApi getInstance() {
		return sInstance;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public boolean isInited() {
		return mActivity != null;
	}

	public void doSdkPay(String payId, String desc, int price, PayCallback callback) {
		Log.i(TAG, "doSdkPay id=" + payId + " desc=" + desc + " price=" + price + " -> " + mPayResult);
		callback.onPayResult(mActivity == null ? PAY_FAIL : mPayResult);
	}

	/** Opens the channel's exit screen; the stand-in only counts the requests. */
	public void doSdkQuit() {
		mQuitCount++;
	}

	public int getQuitCount() {
		return mQuitCount;
	}

	/** For tests only: the answer of the next payments. */
	public void setPayResultForTest(int result) {
		mPayResult = result;
	}
}
