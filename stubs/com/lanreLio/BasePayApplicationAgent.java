package com.lanreLio;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the game pay framework's Application hook base class (the host, not part of
 * this project). The host calls these from its Application.
 */
public abstract class BasePayApplicationAgent {
	public abstract void onCreate(Application applicationContext);

	public abstract void attachBaseContext(Application app, Context base);

	public abstract int getPayType();
}
