/*
 * Positive button of the add-record prompt. It hands the activity to
 * SecurityDataEncryptActivity.addRestoredRecord, which adds the file to the list as a record.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Adds the already encrypted file as a record. */
class AddRecordOkListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    AddRecordOkListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SecurityDataEncryptActivity.addRestoredRecord(activity);
    }
}
