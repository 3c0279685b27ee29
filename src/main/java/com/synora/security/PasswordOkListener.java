/*
 * Each OK builds a new DecryptRunnable with the typed key and runs it on its own thread.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Retries the decryption with the typed text as the key. */
class PasswordOkListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    PasswordOkListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        DecryptRunnable runnable = new DecryptRunnable(activity);
        runnable.key = activity.passwordInput.getText().toString();
        // The progress is shown on the main thread before the work starts, so it is up before any
        // result arrives.
        activity.showProgress();
        new Thread(runnable).start();
    }
}
