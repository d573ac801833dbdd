/*
 * Carries a QihooApi payment result back into the agent by storing the integer result on the
 * PayParams that started the payment, then passing that same object to onPayFinish.
 */
package com.lanreLio.PayAgents;

import com.lanreLio.PayParams;
import com.libSocial.Qihoo.QihooApi;

/**
 * doSdkPay的结果回调：记录支付结果并通知框架
 */
class QihooPayResultCallback implements QihooApi.PayCallback {
	private final QihooAgent mAgent;
	private final PayParams mPayParams;

	QihooPayResultCallback(QihooAgent agent, PayParams payParams) {
		mAgent = agent;
		mPayParams = payParams;
	}

	@Override
	public void onPayResult(int result) {
		// The result is set first so that onPayFinish reads it from the params it is given.
		mPayParams.setPayResult(result);
		mAgent.onPayFinish(mPayParams);
	}
}
