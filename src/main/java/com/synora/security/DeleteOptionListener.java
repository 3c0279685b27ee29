/*
 * Sends the delete choice, unchanged as 0 or 1, to the activity's handler that matches the
 * selected record's state. Choice 2 returns at once.
 */
package com.synora.security;

import android.content.DialogInterface;

import com.synora.security.Function.Common;

/** Delete dialog of the selected item: record only (0), record and file (1), back (2). */
class DeleteOptionListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    DeleteOptionListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == 2) {
            return;
        }
        // State 1 is what EncryptHandler sets after an encryption; any other state takes the
        // decrypted path.
        if (((Common.TData) activity.dataList.get(activity.selectedPosition)).state == 1) {
            SecurityDataEncryptActivity.deleteEncryptedRecord(activity, which);
        } else {
            SecurityDataEncryptActivity.deleteDecryptedRecord(activity, which);
        }
    }
}
