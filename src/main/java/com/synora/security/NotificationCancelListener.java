package com.synora.security;

import android.content.DialogInterface;

/**
 * Cancel of the notice dialog: the stored text and row 2 stay as they were.
 */
class NotificationCancelListener implements DialogInterface.OnClickListener {

    final SecuritySettingsActivity activity;

    NotificationCancelListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
