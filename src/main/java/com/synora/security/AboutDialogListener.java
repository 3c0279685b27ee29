/*
 * Handles the About dialog's button by dismissing the dialog it was called on, whichever button
 * index arrives; no other state changes.
 */
package com.synora.security;

import android.content.DialogInterface;

/**
 * OK of the About dialog: closes it.
 */
class AboutDialogListener implements DialogInterface.OnClickListener {

    final SecurityManageActivity activity;

    AboutDialogListener(SecurityManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
