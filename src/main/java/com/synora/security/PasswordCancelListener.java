/*
 * Cancel of the decryption key dialog, the counterpart of PasswordOkListener; no DecryptRunnable
 * is started and the dialog closes by itself.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Gives up the decryption. */
class PasswordCancelListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    PasswordCancelListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
