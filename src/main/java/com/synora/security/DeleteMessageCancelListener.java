package com.synora.security;

import android.content.DialogInterface;

/** Keeps the tab's records; the dialog closes itself. */
class DeleteMessageCancelListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	DeleteMessageCancelListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
