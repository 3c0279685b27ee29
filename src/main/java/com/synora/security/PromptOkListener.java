/*
 * OK of SecurityPasswordActivity's prompt dialog; nothing to do, as the AlertDialog closes itself
 * after the button's listener.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Closes the prompt. */
class PromptOkListener implements DialogInterface.OnClickListener {

    final SecurityPasswordActivity activity;

    PromptOkListener(SecurityPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
