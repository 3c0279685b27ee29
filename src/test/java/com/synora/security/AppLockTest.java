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
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.service.GuardDaemon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataEncryptDb store = new DataEncryptDb(app);

    private static CheckBox mailBox(SecurityAppLockActivity screen) {
        ListView list = screen.findViewById(R.id.appList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.appName)).getText().toString().equals("Mail"))
                return row.findViewById(R.id.appCheck);
        }
        return null;
    }

    private int lockedCount() {
        ArrayList rows = new ArrayList();
        store.loadAll("AppLockTable", rows, "_id");
        return rows.size();
    }

    @Test
    public void gridCellOpensAppListWhereTickIsKeptAcrossStarts() {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ShadowResolveInfo.newResolveInfo("Mail", MAIL, MAIL + ".Main"));
        store.putInt("Day", new Date().getDate()); // no daily update check
        SecurityManageActivity home = Robolectric.buildActivity(SecurityManageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();

        var first = Robolectric.buildActivity(SecurityAppLockActivity.class, opened).setup();
        mailBox(first.get()).performClick();
        assertEquals(1, lockedCount());
        first.pause().stop(); // left without Back: the home grid is told to lock again
        assertTrue(first.get().isFinishing());
        assertEquals(1, shadowOf(first.get()).getResultIntent().getIntExtra("security_stop", 0));
        first.destroy();

        var second = Robolectric.buildActivity(SecurityAppLockActivity.class, opened).setup();
        CheckBox box = mailBox(second.get());
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(0, lockedCount());
        second.get().headerLeftButton.performClick(); // Back
        second.pause().stop();
        assertEquals(0, shadowOf(second.get()).getResultIntent().getIntExtra("security_stop", 0));
    }

    /** GuardDaemon's first poll with that package in front: the activity it starts. */
    private Intent pollWithInFront(String packageName) {
        // A new process has no screen of this app in front; earlier tests leave theirs resumed.
        while (AppLockTracker.isInFront()) AppLockTracker.onActivityPause(app);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        Robolectric.buildService(GuardDaemon.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockedAppInFrontGetsOneLockScreen() {
        Common.TData row = new Common.TData();
        row.name = MAIL;
        store.insert("AppLockTable", row);
        Intent lock = pollWithInFront(MAIL);
        assertEquals(SecurityAppLockedScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(MAIL, lock.getStringExtra("app_locked_packagename"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, store.getInt("AppLockVisiable"));
        // The next poll finds AppLockVisiable 1 and opens no second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unlockedAppInFrontIsLeftAlone() {
        assertNull(pollWithInFront("com.example.game"));
        assertEquals(0, store.getInt("AppLockVisiable"));
    }
}
