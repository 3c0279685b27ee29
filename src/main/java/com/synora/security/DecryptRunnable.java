package com.synora.security;

import com.synora.security.so.NativeFunction;

/** Decrypts activity.filePath in place; the key is the space's pattern unless PasswordOkListener sets it. */
class DecryptRunnable implements Runnable {

    final SecurityDataEncryptActivity activity;
    String key;

    DecryptRunnable(SecurityDataEncryptActivity activity) {
        this.activity = activity;
        key = EncryptHandler.key(activity);
    }

    public void run() {
        activity.handler.obtainMessage(NativeFunction.decrypt(activity.filePath, key), 0, 0).sendToTarget();
    }
}
