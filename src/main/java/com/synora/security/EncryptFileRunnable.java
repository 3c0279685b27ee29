/*
 * Like EncryptBytesRunnable but passes null thumbnail bytes. The key is fixed at construction, and
 * the posted message carries the result code with arg1 1 for EncryptHandler.
 */
package com.synora.security;

import com.synora.security.so.NativeFunction;

/** Encrypts activity.filePath in place, without a thumbnail. */
class EncryptFileRunnable implements Runnable {

    final SecurityDataEncryptActivity activity;
    final String key;

    EncryptFileRunnable(SecurityDataEncryptActivity activity) {
        this.activity = activity;
        key = EncryptHandler.key(activity);
    }

    public void run() {
        activity.handler.obtainMessage(NativeFunction.encrypt(activity.filePath, key, null), 1, 0).sendToTarget();
    }
}
