/*
 * OK of the password box's input dialog; an empty username only shows a prompt, and an editingMode
 * other than 0 or 1 saves nothing.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Saves the typed text: a new entry (editingMode 0) or the selected one (1). */
class InputOkListener implements DialogInterface.OnClickListener {

    final SecurityPasswordActivity activity;

    InputOkListener(SecurityPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.usernameInput.getText().length() == 0)
            SecurityPasswordActivity.showPromptDialog(activity, activity.getString(R.string.pwd_empty_prompt));
        else if (activity.editingMode == 0)
            activity.addPassword();
        else if (activity.editingMode == 1)
            activity.updatePassword();
        // Runs on every branch, the empty-name prompt included, so the next dialog starts from a
        // reset mode.
        SecurityPasswordActivity.resetEditingMode(activity);
    }
}
