/*
 * Cancel of the contacts import confirmation, built with the same arguments as
 * ImportConfirmClickListener.
 */
package com.synora.security;

import android.content.DialogInterface;

import java.util.List;

/** Imports nothing; the dialog closes itself. */
class ImportCancelClickListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	ImportCancelClickListener(SecurityVipActivity activity, List contacts) {
		this.activity = activity;
	}

	/**
	 * Nothing to do here: an AlertDialog button dismisses the dialog after its listener runs.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
