package com.synora.security;

import android.content.DialogInterface;

import com.synora.security.Function.Common.TData;

/**
 * The tapped entry's menu: on the contacts tab modify / delete, on the calls tab delete / back.
 */
class ContextMenuItemListener implements DialogInterface.OnClickListener {
	final SecurityVipActivity activity;

	ContextMenuItemListener(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The dialog is only shown on the contacts and calls tabs.
		if (activity.tabHost.getCurrentTab() == SecurityVipActivity.TAB_MANAGE_INDEX) {
			TData data = (TData) activity.listData.get(activity.selectedPosition);
			if (which == 0) {
				activity.showInputDialog(data.name, data.number, 1);
			} else {
				activity.showWarningDialog(activity.getString(R.string.vip_manage_delete_vip_log));
			}
		} else if (which == 0) {
			activity.removeSelectedLog();
		}
	}
}
