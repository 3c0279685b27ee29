package com.synora.security;

import android.content.DialogInterface;

import com.synora.security.Function.Common;

/**
 * OK of the notice dialog: saves the text for the current space and shows it in row 2.
 */
class NotificationOkListener implements DialogInterface.OnClickListener {

    final SecuritySettingsActivity activity;

    NotificationOkListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = activity.notificationInput.getText().toString();
        activity.dataStore.putString(activity.spaceUsed == 3 ? "VIPNoticationContent_2" : "VIPNoticationContent", text);
        ((Common.TData) activity.settingsItems.get(2)).summary = text;
        activity.settingsAdapter.notifyDataSetChanged();
    }
}
