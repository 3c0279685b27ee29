package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.DataEncryptDb;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /** An L down the left column, and a hook along the top row: cells as x,y pairs. */
    static final int[] P1 = { 0, 0, 0, 1, 0, 2, 1, 2 }, P2 = { 0, 0, 1, 0, 2, 0, 2, 1 };
    static final String S1 = "0,0,0,1@0,1,2,2", S2 = "0,1,2,2@0,0,0,1";

    final Context app = RuntimeEnvironment.getApplication();
    final DataEncryptDb store = new DataEncryptDb(app);

    <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    static void touch(Activity a, int action, float x, float y) {
        View v = a.findViewById(R.id.mLockPatternView);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x + .5f) * v.getWidth() / 3,
                (y + .5f) * v.getHeight() / 3, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void draw(Activity a, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            touch(a, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(a, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    static String hint(Activity a) {
        return ((TextView) a.findViewById(R.id.text1)).getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstPatternIsDrawnTwiceWithFourCells() {
        SecurityLockActivity a = start(SecurityLockActivity.class, new Intent());
        assertEquals(app.getString(R.string.security_manage_password_init_title),
                ((TextView) a.findViewById(R.id.text)).getText().toString());
        draw(a, 0, 0, 1, 1, 2, 2);
        assertEquals(app.getString(R.string.lock_hint_short), hint(a));
        draw(a, P1);
        assertEquals(app.getString(R.string.lock_hint_confirm), hint(a));
        draw(a, P2);
        assertEquals(app.getString(R.string.lock_hint_differ), hint(a));
        draw(a, P1);
        assertNull(store.getString("Password"));
        draw(a, P1);
        assertEquals(S1, store.getString("Password"));
        assertEquals(2, store.getInt("SpaceUsed"));
        assertEquals(SecurityManageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void patternUnlocksItsSpaceAndWrongOneClearsAfterDelay() {
        store.putString("Password", S1);
        store.putString("Password_2", S2);
        store.putInt("Space2Switch", 1);
        SecurityLockActivity a = start(SecurityLockActivity.class, new Intent());
        draw(a, 2, 2, 1, 1, 0, 0, 0, 1);
        assertEquals(app.getString(R.string.lock_hint_wrong), hint(a));
        idle(a.lockTimeout - 1);
        assertEquals(app.getString(R.string.lock_hint_wrong), hint(a));
        idle(1);
        assertEquals("", hint(a));
        assertFalse(a.isFinishing());
        draw(a, P2);
        assertEquals(3, store.getInt("SpaceUsed"));
        assertEquals(SecurityManageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = start(SecurityLockActivity.class, new Intent().putExtra("notification", 1001));
        draw(a, P1);
        assertEquals(2, store.getInt("SpaceUsed"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SecurityVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getIntExtra("notification", 0));
    }

    @Test
    public void changePatternNeedsTheCurrentOneFirst() {
        store.putString("Password", S1);
        store.putInt("SpaceUsed", 2);
        SecurityLockActivity a = start(SecurityLockActivity.class,
                new Intent().putExtra("security_options", "1"));
        draw(a, P2);
        assertEquals(app.getString(R.string.lock_hint_wrong), hint(a));
        assertEquals(S1, store.getString("Password"));
        draw(a, P1);
        assertEquals(app.getString(R.string.lock_hint_new), hint(a));
        draw(a, P2);
        draw(a, P2);
        assertEquals(S2, store.getString("Password"));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    static CheckBox secondSpaceCheck(SecuritySettingsActivity settings) {
        ListView rows = HomeTest.rows(settings);
        return rows.getAdapter().getView(3, null, rows).findViewById(R.id.settingCheck);
    }

    @Test
    public void secondSpaceStartsFromTheSettingsRowWithADifferentPattern() {
        store.putString("Password", S1);
        store.putInt("SpaceUsed", 2);
        store.putInt("Day", HomeTest.TODAY); // no daily update check
        var home = Robolectric.buildActivity(SecurityManageActivity.class).setup();
        home.get().headerButton.performClick();
        home.pause().stop();
        ShadowActivity.IntentForResult mc = shadowOf(home.get()).getNextStartedActivityForResult();
        var settings = Robolectric.buildActivity(SecuritySettingsActivity.class, mc.intent).setup();
        assertFalse(secondSpaceCheck(settings.get()).isChecked());
        HomeTest.rows(settings.get()).performItemClick(null, 3, 3);
        settings.pause().stop();
        ShadowActivity.IntentForResult row = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(10, row.requestCode);

        SecuritySpace2Activity s = start(SecuritySpace2Activity.class, row.intent);
        s.findViewById(R.id.startUsed).performClick();
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(10, req.requestCode);
        assertEquals("2", req.intent.getStringExtra("security_options"));

        SecurityLockActivity a = start(SecurityLockActivity.class, req.intent);
        draw(a, P1);
        assertEquals(app.getString(R.string.lock_hint_same), hint(a));
        draw(a, P2);
        draw(a, P2);
        assertEquals(S2, store.getString("Password_2"));
        assertEquals(1, store.getInt("Space2Switch"));
        assertEquals(2, store.getInt("SpaceUsed"));
        assertTrue(a.isFinishing());
        // The result as finish() delivered it, before onStop runs.
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(1, result.getIntExtra("security_sapce2", 0));

        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertTrue(s.isFinishing());
        shadowOf(settings.get()).receiveResult(row.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertTrue(settings.get().isFinishing());
        shadowOf(home.get()).receiveResult(mc.intent, Activity.RESULT_OK, shadowOf(settings.get()).getResultIntent());
        home.restart().resume();
        assertFalse(home.get().isFinishing());
        assertTrue(secondSpaceCheck(start(SecuritySettingsActivity.class, new Intent())).isChecked());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int space = 3; space > 1; space--) {
            a = start(SecurityLockActivity.class, launcher);
            draw(a, space == 3 ? P2 : P1);
            assertEquals(space, store.getInt("SpaceUsed"));
            assertEquals(SecurityManageActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachNewCellVibratesOnlyWhenVibrationIsOn() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SecurityLockActivity a = start(SecurityLockActivity.class, new Intent());
        draw(a, P1);
        assertFalse(shadowOf(vibrator).isVibrating());

        store.putInt("PasswordVibrate", 1);
        a = start(SecurityLockActivity.class, new Intent());
        touch(a, MotionEvent.ACTION_DOWN, 0, 0);
        assertTrue(shadowOf(vibrator).isVibrating());
        idle(100);
        touch(a, MotionEvent.ACTION_MOVE, .1f, .1f);
        assertFalse(shadowOf(vibrator).isVibrating());
        touch(a, MotionEvent.ACTION_MOVE, 1, 0);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void appLockedScreenOpensForEitherPatternOnly() {
        store.putString("Password", S1);
        store.putString("Password_2", S2);
        store.putInt("Space2Switch", 1);
        store.putInt("AppLockVisiable", 1);
        SecurityAppLockedScreenActivity a = start(SecurityAppLockedScreenActivity.class,
                new Intent().putExtra("app_locked_packagename", app.getPackageName()));
        draw(a, 2, 2, 1, 1, 0, 0, 0, 1);
        assertEquals(app.getString(R.string.lock_hint_wrong), hint(a));
        idle(a.delayMillis - 1);
        assertEquals(app.getString(R.string.lock_hint_wrong), hint(a));
        idle(1);
        assertEquals("", hint(a));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.homeLayout).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        draw(a, P2);
        assertTrue(a.isFinishing());
        assertEquals(0, store.getInt("AppLockVisiable"));
        assertEquals(3, store.getInt("SpaceUsed"));
    }
}
