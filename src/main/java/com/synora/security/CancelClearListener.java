/*
 * Negative button of the Clear confirmation. The empty onClick leaves every message in place, and
 * the dialog closes itself.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Declines Clear: nothing is deleted. */
class CancelClearListener implements DialogInterface.OnClickListener {

    final SecurityMessageActivity activity;

    CancelClearListener(SecurityMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
