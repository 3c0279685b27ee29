package com.synora.security;

import android.content.DialogInterface;

/** Deletes the tapped contact, keeping the phone's messages and calls of its number. */
class WarningCancelListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	WarningCancelListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.deleteFromSystem = false;
		activity.deleteSelectedEntry();
	}
}
