/*
 * Exit hook for PayManager that runs the QihooApi quit flow only after the wrapped agent reports
 * it is initialized; before that the call does nothing.
 */
package com.lanreLio.PayAgents;

import com.lanreLio.PayManager;
import com.libSocial.Qihoo.QihooApi;

/**
 * PayManager的退出游戏回调：打开360渠道的退出界面
 */
class QihooExitGameCallback implements PayManager.OpenExitGameCallback {
	private final QihooAgent mAgent;

	QihooExitGameCallback(QihooAgent agent) {
		mAgent = agent;
	}

	@Override
	public void onOpenExitGame() {
		if (mAgent.isInited())
			QihooApi.getInstance().doSdkQuit();
	}
}
