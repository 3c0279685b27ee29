package com.synora.security;

import java.util.ArrayList;

/** Deletes the checked private contacts off the main thread, then tells VipHandler. */
class DeleteTask implements Runnable {
	final SecurityVipActivity activity;

	DeleteTask(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// deleteListedEntries deletes everything in listData: hand it the checked entries only.
		activity.listData = new ArrayList(activity.selectedItems);
		activity.deleteListedEntries();
		activity.handler.sendEmptyMessage(VipHandler.DELETE_DONE);
	}
}
