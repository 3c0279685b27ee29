/*
 * Routes the add menu's four choices by position. Index 0 starts the activity's background contact
 * sync, and 1 and 2 list the distinct numbers in the phone's call log or SMS store. Index 3 opens
 * an empty input dialog. A number picked from a list is put, with the name ContactLookup finds for
 * it, into that same input dialog in mode 0.
 */
package com.synora.security;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony.Sms;

import com.synora.security.contact.ContactLookup;

import java.util.LinkedHashSet;

/** The add menu: from contacts, from the call log, from messages, manually. */
class AddMenuItemListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	AddMenuItemListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.startBackgroundSync();
			break;
		case 1:
			showNumbers(CallLog.Calls.CONTENT_URI, "number", R.string.menu_add_log);
			break;
		case 2:
			showNumbers(Sms.CONTENT_URI, "address", R.string.menu_add_message);
			break;
		case 3:
			activity.showInputDialog("", "", 0);
			break;
		}
	}

	/** The numbers found in a phone store, newest first; the one picked prefills the add dialog. */
	private void showNumbers(Uri uri, String column, int titleId) {
		// The LinkedHashSet drops repeats but keeps each number at its first, newest position from
		// the date DESC order, so calls from A, B, A list as A, B.
		LinkedHashSet numbers = new LinkedHashSet();
		Cursor c = activity.getContentResolver().query(uri, new String[] { column }, null, null,
				"date DESC");
		while (c.moveToNext()) {
			numbers.add(c.getString(0));
		}
		c.close();
		final String[] items = (String[]) numbers.toArray(new String[0]);
		new AlertDialog.Builder(SecurityVipActivity.appContext).setTitle(titleId)
				.setItems(items, (d, which) -> activity.showInputDialog(
						ContactLookup.findName(activity, items[which]), items[which], 0))
				.show();
	}
}
