package com.norneVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game ad framework's manager (the host, not part of this project).
 * It records what the agents report: each ADParam status change and each onADTJ statistics call.
 */
public class ADManager {
	private static final ADManager sInstance = new ADManager();
	private final List<String> mEvents = new ArrayList<String>();

	public static ADManager getInstance() {
		return sInstance;
	}

	synchronized void onStatus(ADParam adParam, String status) {
		mEvents.add(adParam + " " + status);
	}

	/** Statistics: type 0 request, 1 show, 2 click; result 1 success, 0 failure. */
	public synchronized void onADTJ(ADParam adParam, int type, int result) {
		mEvents.add(adParam + " onADTJ(" + type + "," + result + ")");
	}

	/** What was reported so far, oldest first, as "type#id what". */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}
}
