package com.cyrelio.sdk;

public interface OnClientCallback {
	/** A wait of waitTime ms for the reader starts. */
	void preExcute(long waitTime);

	void updateProgress(int progress);

	/** 1 = logged in to the server. */
	void onConnectChange(int status);
}
