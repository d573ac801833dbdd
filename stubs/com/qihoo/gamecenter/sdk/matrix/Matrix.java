package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;

/**
 * Stand-in for the 360 game center SDK's entry point (outside code, not served by any registry).
 * It only keeps the application context it is initialised with.
 */
public class Matrix {
	private static Context sContext;

	public static void initInApplication(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getContext() {
		return sContext;
	}
}
