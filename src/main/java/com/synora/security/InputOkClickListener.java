package com.synora.security;

import android.view.View;

import com.synora.security.Function.Common;
import com.synora.security.Function.ContactInfo;

import java.util.ArrayList;

/** OK of the add / modify dialog; the dialog stays open on an error. */
class InputOkClickListener implements View.OnClickListener {
	final SecurityVipActivity activity;

	InputOkClickListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		String name = activity.nameInput.getText().toString();
		// Checked and stored as importContacts stores it, so "138-1234-5678" finds "13812345678".
		String number = Common.encodeNumber(activity.numberInput.getText().toString());
		boolean modify = activity.dialogMode == 1;
		if (number.length() == 0) {
			showError(activity.getString(R.string.vip_number_empty));
			activity.numberInput.startAnimation(activity.shakeAnimation);
			return;
		}
		if (modify && number.equals(activity.originalNumber)) {
			activity.inputDialog.dismiss();
			activity.updateSelectedEntry();
			return;
		}
		String prompt = activity.getExistPrompt(number);
		if (prompt.length() > 0) {
			showError(prompt);
			return;
		}
		if (modify) {
			// importContacts stores the field's text for a modify, so it gets the cleaned number.
			activity.numberInput.setText(number);
		}
		ArrayList contacts = new ArrayList();
		contacts.add(new ContactInfo(name, number));
		activity.isUpdate = modify;
		activity.importContacts(contacts);
		activity.importNumberLogs(number);
		activity.inputDialog.dismiss();
		activity.loadVipList();
	}

	private void showError(String text) {
		activity.errorText.setText(text);
		activity.errorText.setVisibility(View.VISIBLE);
	}
}
