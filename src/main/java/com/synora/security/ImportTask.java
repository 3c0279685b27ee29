package com.synora.security;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.synora.security.Function.Common;
import com.synora.security.Function.ContactInfo;

import java.util.ArrayList;

/** Reads the phone's contacts that have a number, off the main thread, for VipHandler. */
class ImportTask implements Runnable {
	final SecurityVipActivity activity;

	ImportTask(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void run() {
		ArrayList contacts = new ArrayList();
		Cursor c = activity.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		while (c.moveToNext()) {
			// A contact without a name gets the placeholder, which importContacts stores as the number.
			String name = c.getString(0);
			// Numbers are cleaned as importContacts stores them, so its duplicate check compares
			// like with like.
			contacts.add(new ContactInfo(name != null ? name
					: activity.getString(R.string.unknow_name_prompt), Common.encodeNumber(c.getString(1))));
		}
		c.close();
		activity.handler.obtainMessage(VipHandler.CONTACTS_READ, contacts).sendToTarget();
	}
}
