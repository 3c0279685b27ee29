package com.synora.security;

import android.content.DialogInterface;

/** Deletes the tapped contact and the phone's messages and calls of its number. */
class WarningConfirmListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	WarningConfirmListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.deleteFromSystem = true;
		activity.deleteSelectedEntry();
	}
}
