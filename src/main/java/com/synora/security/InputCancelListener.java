/*
 * Cancel of the password box's input dialog: resets the editing mode that InputOkListener reads to
 * choose between adding and updating.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Closes the input dialog without saving. */
class InputCancelListener implements DialogInterface.OnClickListener {

    final SecurityPasswordActivity activity;

    InputCancelListener(SecurityPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SecurityPasswordActivity.resetEditingMode(activity);
    }
}
