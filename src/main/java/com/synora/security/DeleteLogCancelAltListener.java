package com.synora.security;

import android.content.DialogInterface;

/** Deletes the checked contacts, keeping the phone's messages and calls of their numbers. */
class DeleteLogCancelAltListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	DeleteLogCancelAltListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.deleteFromSystem = false;
		activity.startDeleteTask();
	}
}
