/*
 * Runs the native encryption of the activity's current file with its thumbnail bytes, then posts
 * the result code as what and 1 as arg1, which EncryptHandler reads as an encryption. The key is
 * read when the runnable is built, not when it runs.
 */
package com.synora.security;

import com.synora.security.so.NativeFunction;

/** Encrypts activity.filePath in place, keeping activity.fileBytes as its thumbnail. */
class EncryptBytesRunnable implements Runnable {

    final SecurityDataEncryptActivity activity;
    final String key;

    EncryptBytesRunnable(SecurityDataEncryptActivity activity) {
        this.activity = activity;
        key = EncryptHandler.key(activity);
    }

    public void run() {
        activity.handler.obtainMessage(NativeFunction.encrypt(activity.filePath, key, activity.fileBytes), 1, 0)
                .sendToTarget();
    }
}
