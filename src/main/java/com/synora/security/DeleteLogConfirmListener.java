package com.synora.security;

import android.content.DialogInterface;

/** Deletes the checked contacts and the phone's messages and calls of their numbers. */
class DeleteLogConfirmListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	DeleteLogConfirmListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.deleteFromSystem = true;
		activity.startDeleteTask();
	}
}
