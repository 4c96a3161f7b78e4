package com.cyrelio.sdk.nfc;

/** Ends the read with 188 when the card has not answered again while the client still waits. */
class TimeoutTask implements Runnable {
	private final NfcReadClient client;

	TimeoutTask(NfcReadClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		if (client.waiting) {
			// Cleared before reporting, so a repeated run reports 188 only once.
			client.waiting = false;
			client.readResult(188, null);
		}
	}
}
