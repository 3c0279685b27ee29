package com.synora.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Input events of the app-locked screen's pattern view: a rejected drawing is cleared after
 * delayMillis.
 */
class PatternInputHandler extends Handler {

    final SecurityAppLockedScreenActivity activity;

    PatternInputHandler(SecurityAppLockedScreenActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        postDelayed(new Runnable() {
            public void run() {
                activity.patternView.clearPattern();
            }
        }, activity.delayMillis);
    }
}
