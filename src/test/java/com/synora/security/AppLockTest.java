/*
 * Robolectric tests for locking other apps. The first drives the home grid into
 * SecurityAppLockActivity, where each tick or untick of an app's box adds or removes a row of
 * AppLockTable. It also checks which result that screen returns with and without its Back button.
 * The second ticks apps, stores a password and starts GuardDaemon, then fakes the task in front
 * with inFront. Through lockScreen it checks that a locked app gets exactly one lock screen each
 * time it comes to the front, while unlocking or the launcher brings none.
 */
package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.service.GuardDaemon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String MAIL = "com.example.mail", NOTES = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataEncryptDb store = new DataEncryptDb(app);

    /**
     * Builds each adapter row and returns the check box of the first row whose name label equals
     * label, or null when none does.
     */
    private static CheckBox box(SecurityAppLockActivity screen, String label) {
        ListView list = screen.findViewById(R.id.appList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.appName)).getText().toString().equals(label))
                return row.findViewById(R.id.appCheck);
        }
        return null;
    }

    /**
     * Counts the rows of AppLockTable, one per ticked app as these tests use it.
     */
    private int lockedCount() {
        ArrayList rows = new ArrayList();
        store.loadAll("AppLockTable", rows, "_id");
        return rows.size();
    }

    /**
     * Makes the shadow package manager list the package as a launcher app with activity
     * packageName + ".Main", so the app list shows it under label.
     */
    private void addLauncherApp(String label, String packageName) {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ShadowResolveInfo.newResolveInfo(label, packageName, packageName + ".Main"));
    }

    @Test
    public void gridCellOpensAppListWhereTickIsKeptAcrossStarts() {
        addLauncherApp("Mail", MAIL);
        store.putInt("Day", HomeTest.TODAY); // no daily update check
        SecurityManageActivity home = Robolectric.buildActivity(SecurityManageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();

        var first = Robolectric.buildActivity(SecurityAppLockActivity.class, opened).setup();
        box(first.get(), "Mail").performClick();
        assertEquals(1, lockedCount());
        first.pause().stop(); // left without Back: the home grid is told to lock again
        assertTrue(first.get().isFinishing());
        assertEquals(1, shadowOf(first.get()).getResultIntent().getIntExtra("security_stop", 0));
        first.destroy();

        var second = Robolectric.buildActivity(SecurityAppLockActivity.class, opened).setup();
        CheckBox box = box(second.get(), "Mail");
        // The tick survives a new activity because it is read back from the stored row.
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(0, lockedCount());
        second.get().headerLeftButton.performClick(); // Back
        second.pause().stop();
        // After Back the result carries 0, so the grid is not told to lock.
        assertEquals(0, shadowOf(second.get()).getResultIntent().getIntExtra("security_stop", 0));
    }

    /** The app in front as GuardDaemon reads it, for a second of polls: the activity they start. */
    private Intent inFront(String packageName) {
        // Makes this the only running task. idleFor then advances the main looper by a second of
        // virtual time so the daemon's polls run. The started activity is taken off the queue, so
        // each call sees only activities started since the previous call, or null.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that the start is the lock screen for packageName, with FLAG_ACTIVITY_NEW_TASK as
     * Android requires when an activity is started from outside an activity, and then builds that
     * screen.
     */
    private ActivityController<SecurityAppLockedScreenActivity> lockScreen(Intent started, String packageName) {
        assertEquals(SecurityAppLockedScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(packageName, started.getStringExtra("app_locked_packagename"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity()); // one lock screen, not more
        return Robolectric.buildActivity(SecurityAppLockedScreenActivity.class, started).setup();
    }

    @Test
    public void guardLocksEachTimeALockedAppComesToTheFront() {
        addLauncherApp("Mail", MAIL);
        addLauncherApp("Notes", NOTES);
        var list = Robolectric.buildActivity(SecurityAppLockActivity.class).setup();
        box(list.get(), "Mail").performClick();
        box(list.get(), "Notes").performClick();
        list.pause().stop().destroy();
        // The stored password and one used space let the lock screen accept LockTest.P1 below.
        store.putString("Password", LockTest.S1);
        store.putInt("SpaceUsed", 2);
        // A new process has no screen of this app in front; earlier tests leave theirs resumed.
        while (AppLockTracker.isInFront()) AppLockTracker.onActivityPause(app);
        Robolectric.buildService(GuardDaemon.class).create();

        var lock = lockScreen(inFront(MAIL), MAIL);
        // Drawing P1 finishes the lock screen. The loop then shows that three more seconds with
        // Mail in front start nothing.
        LockTest.draw(lock.get(), LockTest.P1);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        for (int second = 0; second < 3; second++) assertNull(inFront(MAIL));

        // The launcher in front starts nothing, and Mail coming back after it is locked again.
        assertNull(inFront("com.android.launcher"));
        lock = lockScreen(inFront(MAIL), MAIL);
        // The home layout on the lock screen starts a home-category intent. With the launcher and
        // then Notes in front, only Notes gets a lock screen.
        lock.get().findViewById(R.id.homeLayout).performClick();
        assertTrue(shadowOf(lock.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        lock.pause().stop();
        assertNull(inFront("com.android.launcher"));
        lockScreen(inFront(NOTES), NOTES);
    }
}
