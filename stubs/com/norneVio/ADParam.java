package com.norneVio;

import java.io.Serializable;

/**
 * Stand-in for the game ad framework's ad request (the host, not part of this project).
 * Agents report each status change on it; it keeps the last one and hands every change to
 * ADManager, which records it, so a copy made by serialization still reports to the host.
 */
public class ADParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String STATUS_LOAD_SUCCESS = "loadSuccess";
	public static final String STATUS_LOAD_FAIL = "loadFail";
	public static final String STATUS_CLOSED = "closed";
	public static final String STATUS_OPEN_SUCCESS = "openSuccess";
	public static final String STATUS_OPEN_FAIL = "openFail";
	public static final String STATUS_CLICKED = "clicked";

	private final int mId;
	private final String mType;
	private String mStatus;

	public ADParam(int id, String type) {
		mId = id;
		mType = type;
	}

	public int getId() {
		return mId;
	}

	public String getType() {
		return mType;
	}

	public String getStatus() {
		return mStatus;
	}

	private void report(String status) {
		mStatus = status;
		ADManager.getInstance().onStatus(this, status);
	}

	public void setStatusLoadSuccess() {
		report(STATUS_LOAD_SUCCESS);
	}

	public void setStatusLoadFail() {
		report(STATUS_LOAD_FAIL);
	}

	public void setStatusClosed() {
		report(STATUS_CLOSED);
	}

	public void openSuccess() {
		report(STATUS_OPEN_SUCCESS);
	}

	public void openFail() {
		report(STATUS_OPEN_FAIL);
	}

	public void onClicked() {
		report(STATUS_CLICKED);
	}

	@Override
	public String toString() {
		return mType + "#" + mId;
	}
}
