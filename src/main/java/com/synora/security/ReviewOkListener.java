/*
 * OK of the entry review opened from the row menu's first item; nothing else happens, as the
 * AlertDialog closes itself.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Closes the entry review. */
class ReviewOkListener implements DialogInterface.OnClickListener {

    final SecurityPasswordActivity activity;

    ReviewOkListener(SecurityPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
