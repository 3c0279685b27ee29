/*
 * Runs on the main looper and always dismisses activity.progressDialog before acting.
 * CONTACTS_READ shows the read contacts as a multi-choice list, and on OK hands the ticked ones,
 * in list order, to activity.onContactsFound. DELETE_DONE clears the selection, leaves selection
 * mode and reloads the list.
 */
package com.synora.security;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synora.security.Function.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/** Takes the results of ImportTask and DeleteTask back to the screen. */
class VipHandler extends Handler {
	/** obj: the phone's contacts (ContactInfo), for the user to tick. */
	static final int CONTACTS_READ = 1;
	/**
	 * Deletion finished; obj is not read.
	 */
	static final int DELETE_DONE = 2;

	final SecurityVipActivity activity;

	VipHandler(SecurityVipActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		switch (msg.what) {
		case CONTACTS_READ:
			final List contacts = (List) msg.obj;
			String[] items = new String[contacts.size()];
			// Starts all false, so nothing is ticked when the dialog opens; the choice listener
			// keeps it in step with each tap.
			final boolean[] ticked = new boolean[items.length];
			for (int i = 0; i < items.length; i++) {
				ContactInfo contact = (ContactInfo) contacts.get(i);
				items[i] = contact.name + "\n" + contact.number;
			}
			new AlertDialog.Builder(SecurityVipActivity.appContext)
					.setTitle(R.string.menu_add_contacts)
					.setMultiChoiceItems(items, ticked, (dialog, which, isChecked) -> ticked[which] = isChecked)
					.setPositiveButton(R.string.button_ok, (dialog, which) -> {
						ArrayList chosen = new ArrayList();
						for (int i = 0; i < ticked.length; i++) {
							if (ticked[i]) {
								chosen.add(contacts.get(i));
							}
						}
						activity.onContactsFound(chosen);
					})
					.setNegativeButton(R.string.button_cancel, null).show();
			break;
		case DELETE_DONE:
			activity.selectedItems.clear();
			activity.exitSelectionMode();
			activity.loadVipList();
			break;
		}
	}
}
