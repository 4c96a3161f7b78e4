package com.brisara.client;

/**
 * Receives what the reader client learns: a decoded ID card and each change of the Bluetooth link.
 */
public interface IClientCallBack {
	void onIddataHandle(IdCardItem idCardItem);

	/**
	 * connected is the link's new state.
	 */
	void onBtState(boolean connected);
}
