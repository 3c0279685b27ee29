/*
 * Runs a polling loop on the main looper. onCreate opens the DataEncryptDb store and posts run.
 * run reads the top task's package, acts only when that package differs from the last one seen,
 * and reposts itself every 500 ms until onDestroy removes the callback and closes the store. Each
 * lock check reloads all of AppLockTable and compares the package with every row's name.
 */
package com.synora.security.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.SecurityAppLockedScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the app in front; when it changes to a locked one (AppLockTable), opens
 * SecurityAppLockedScreenActivity over it. This app's own screens, the lock screen among them, are
 * no change, so an app unlocked there stays usable while it stays in front.
 */
public class GuardDaemon extends Service implements Runnable {

    private static final long POLL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DataEncryptDb store;

    /**
     * The last foreign package acted on. It is only updated for other apps' packages, so leaving a
     * locked app for this app's screens and coming back does not reopen the lock screen.
     */
    private String lastFront;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = new DataEncryptDb(this);
        handler.post(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        store.close();
        super.onDestroy();
    }

    public void run() {
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        // getRunningTasks(1) yields at most the top task; an empty list gives null, which skips
        // this poll.
        String front = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
        if (front != null && !front.equals(getPackageName()) && !AppLockTracker.isInFront()
                && !front.equals(lastFront)) {
            lastFront = front;
            if (isLocked(front)) {
                Intent intent = new Intent(this, SecurityAppLockedScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("app_locked_packagename", front);
                startActivity(intent);
            }
        }
        handler.postDelayed(this, POLL_MILLIS);
    }

    private boolean isLocked(String packageName) {
        ArrayList rows = new ArrayList();
        store.loadAll("AppLockTable", rows, "_id");
        for (Object row : rows) {
            if (packageName.equals(((Common.TData) row).name))
                return true;
        }
        return false;
    }
}
