/*
 * Positive button of the delete confirmation. It has the activity clear the records of the current
 * messages or calls tab.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Empties the messages or calls tab. */
class DeleteMessageOkListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	DeleteMessageOkListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.clearCurrentLogs();
	}
}
