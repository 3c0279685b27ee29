package com.synora.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Input events of the lock screen's pattern view: a rejected drawing is cleared after lockTimeout.
 */
class LockPatternHandler extends Handler {

    final SecurityLockActivity activity;

    LockPatternHandler(SecurityLockActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        postDelayed(new Runnable() {
            public void run() {
                activity.lockPatternView.clearPattern();
            }
        }, activity.lockTimeout);
    }
}
