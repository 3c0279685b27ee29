package com.synora.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synora.security.Function.DataEncryptDb;

/**
 * Results of the lock screen's pattern view: saves them, then goes on as the security option says.
 */
class LockCompleteHandler extends Handler {

    final SecurityLockActivity activity;

    LockCompleteHandler(SecurityLockActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * Saves a view's result: msg.what is the space (2 or 3), msg.obj a new pattern or null. The
     * space becomes the one in use, except while the second space's pattern is set (option "2").
     */
    static void save(DataEncryptDb store, Message msg, String securityOptions) {
        if (msg.obj != null) {
            if (msg.what == 3) {
                store.putString("Password_2", (String) msg.obj);
                store.putInt("Space2Switch", 1);
            } else {
                store.putString("Password", (String) msg.obj);
            }
        }
        if (!"2".equals(securityOptions)) {
            store.putInt("SpaceUsed", msg.what);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        save(activity.store, msg, activity.securityOptions);
        if ("2".equals(activity.securityOptions)) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("security_sapce2", 1));
        } else if (!"1".equals(activity.securityOptions)) {
            Intent intent = new Intent(activity, SecurityManageActivity.class);
            if (activity.notificationType != 0) {
                intent.setClass(activity, SecurityVipActivity.class);
                intent.putExtra("notification", activity.notificationType);
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
