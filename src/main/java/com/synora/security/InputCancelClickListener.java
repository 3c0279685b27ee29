/*
 * Cancel button of the VIP add and modify dialog: dismisses it, leaving the list and store
 * unchanged.
 */
package com.synora.security;

import android.view.View;

class InputCancelClickListener implements View.OnClickListener {
	final SecurityVipActivity activity;

	InputCancelClickListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.inputDialog.dismiss();
	}
}
