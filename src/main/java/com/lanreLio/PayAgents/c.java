package com.lanreLio.PayAgents;

import com.lanreLio.PayManager;
import com.libSocial.Qihoo.QihooApi;

/**
 * PayManager的退出游戏回调：打开360渠道的退出界面
 */
class c implements PayManager.OpenExitGameCallback {
	private final QihooAgent mAgent;

	c(QihooAgent agent) {
		mAgent = agent;
	}

	@Override
	public void onOpenExitGame() {
		if (mAgent.isInited())
			QihooApi.getInstance().doSdkQuit();
	}
}
