/*
 * OK of SecurityDataEncryptActivity's message dialog; it does nothing, since an AlertDialog button
 * dismisses the dialog after its listener returns.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Closes the message. */
class MessageOkListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    MessageOkListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
