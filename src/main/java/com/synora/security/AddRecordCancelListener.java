/*
 * Negative button of the add-record prompt. The empty onClick gives the file no record in the
 * list, and the dialog closes itself.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Leaves the file out of the list. */
class AddRecordCancelListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    AddRecordCancelListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
