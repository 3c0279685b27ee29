package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.synora.security.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheSetPatternScreen() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SecurityLockActivity.class.getName(), launch.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(SecurityLockActivity.class, launch).setup().get();
        assertEquals(context.getString(R.string.security_manage_password_init_title),
                ((TextView) lock.findViewById(R.id.text)).getText().toString());
        assertTrue(lock.findViewById(R.id.mLockPatternView) instanceof LockPatternView);
    }

    @Test
    public void everyScreenOpensFromItsIntent() {
        Class[] screens = { SecurityManageActivity.class, SecuritySettingsActivity.class,
                SecuritySpace2Activity.class, SecurityVipActivity.class, SecurityPasswordActivity.class,
                SecurityAppLockActivity.class };
        for (Class screen : screens) {
            open(screen, new Intent());
        }
        for (int type = 2; type <= 4; type++) {
            open(SecurityDataEncryptActivity.class, new Intent().putExtra("enctype", type));
        }
        open(SecurityMessageActivity.class, new Intent().putExtra("threadId", 1).putExtra("phone", "10086"));
        open(SecurityAppLockedScreenActivity.class,
                new Intent().putExtra("app_locked_packagename", context.getPackageName()));
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(context, screen);
        assertFalse(screen.getSimpleName(), Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
    }
}
