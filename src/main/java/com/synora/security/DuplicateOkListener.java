package com.synora.security;

import android.content.DialogInterface;

/** Closes the list of numbers that were listed already. */
class DuplicateOkListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	DuplicateOkListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
