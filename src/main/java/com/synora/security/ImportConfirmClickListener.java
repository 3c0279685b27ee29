package com.synora.security;

import android.content.DialogInterface;

import com.synora.security.Function.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the chosen contacts, moves each new number's messages and calls into the private logs and
 * lists the numbers that were listed already.
 */
class ImportConfirmClickListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;
	final List contacts;

	ImportConfirmClickListener(SecurityVipActivity activity, List contacts) {
		this.activity = activity;
		this.contacts = contacts;
	}

	public void onClick(DialogInterface dialog, int which) {
		ArrayList newNumbers = new ArrayList();
		for (int i = 0; i < contacts.size(); i++) {
			String number = ((ContactInfo) contacts.get(i)).number;
			if (number != null && activity.vipDb.findByNumber(number) == null) {
				newNumbers.add(number);
			}
		}
		activity.importContacts(contacts);
		for (int i = 0; i < newNumbers.size(); i++) {
			activity.importNumberLogs((String) newNumbers.get(i));
		}
		activity.loadVipList();
		if (activity.duplicateItems.size() > 0) {
			activity.showDuplicateDialog();
		}
	}
}
