/*
 * Application-level hook for the 360 channel: onCreate initializes the 360 Matrix SDK with the
 * Application, attachBaseContext does nothing, and getPayType returns 0.
 */
package com.lanreLio.PayAgents;

import android.app.Application;
import android.content.Context;

import com.lanreLio.BasePayApplicationAgent;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * 
 * 360渠道服务类
 */
public class QihooApplicationAgent extends BasePayApplicationAgent {
	@Override
	public void onCreate(Application applicationContext) {
		Matrix.initInApplication(applicationContext);
	}
	
	@Override
	public void attachBaseContext(Application app, Context base){
    }

	@Override
	public int getPayType() {
		return 0;
	}
	

}
