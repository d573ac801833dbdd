/*
 * Retry hook for PayManager that keeps the Activity captured at construction and passes it, with
 * the new PayParams, to the agent's pay method, so the retry caller never supplies an Activity.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

/**
 * PayManager的二次支付回调：用初始化时的Activity再次发起支付
 */
class QihooPaySecondCallback implements PayManager.PaySecondCallback {
	private final QihooAgent mAgent;
	private final Activity mActivity;

	QihooPaySecondCallback(QihooAgent agent, Activity activity) {
		mAgent = agent;
		mActivity = activity;
	}

	@Override
	public void onPaySecond(PayParams payParams) {
		mAgent.pay(mActivity, payParams);
	}
}
