package com.synora.security;

/** Starts the contacts import that AppFlags.importPending asked for. */
class ImportCallback implements Runnable {
	final SecurityVipActivity activity;

	ImportCallback(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startBackgroundSync();
	}
}
