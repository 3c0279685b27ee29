package com.synora.security;

import android.content.DialogInterface;

/** Menu of an encrypted item: decrypt, delete, back. */
class EncryptedItemMenuListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    EncryptedItemMenuListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            SecurityDataEncryptActivity.startDecrypt(activity);
        } else if (which == 1) {
            SecurityDataEncryptActivity.showDeleteDialog(activity);
        }
    }
}
