/*
 * OK of SecurityDataEncryptActivity's no-storage prompt; the button's own dismissal of the dialog
 * is its whole effect.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Closes the no-storage prompt. */
class NoSdcardOkListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    NoSdcardOkListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
