package com.synora.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Results of the app-locked screen's pattern view: saves them and closes the screen.
 */
class PatternResultHandler extends Handler {

    final SecurityAppLockedScreenActivity activity;

    PatternResultHandler(SecurityAppLockedScreenActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        LockCompleteHandler.save(activity.storage, msg, activity.securityOptions);
        SecurityAppLockedScreenActivity.closeLockScreen(activity);
    }
}
