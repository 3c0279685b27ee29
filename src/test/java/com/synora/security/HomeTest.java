/*
 * Robolectric tests for the home grid, SecurityManageActivity, and for SecuritySettingsActivity.
 * The update check runs against a local HttpServer bound to the port of R.string.update_url. A
 * path ending in .apk returns the body "APK"; any other path returns three lines, with latest as
 * the version code and an apk URL on the same server. Results of the check arrive from a
 * background thread, so tests wait with await, which idles the main looper between sleeps. Stored
 * values are set before each activity is built so its onCreate reads them.
 */
package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HttpServer server;
    /**
     * Read on the server thread for each request, so a test can change it between checks without
     * restarting the server.
     */
    private volatile int latest;
    /**
     * Today's date as an int of its year, month and day digits, the form in which "Day" is stored.
     * Storing it skips the daily update check, while 0 triggers it.
     */
    static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

    @After
    public void stopServer() {
        // stop(0) frees the port at once, so the next test can bind it again.
        if (server != null) server.stop(0);
    }

    private void serve(int versionCode) throws Exception {
        latest = versionCode;
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.update_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Any path not ending in .apk is answered as the version file.
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".apk") ? "APK"
                    : latest + "\n9.0\nhttp://127.0.0.1:" + port + "/app.apk").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static DataEncryptDb store() {
        return new DataEncryptDb(RuntimeEnvironment.getApplication());
    }

    private static SecurityManageActivity home(int lastDay) {
        store().putInt("Day", lastDay);
        return Robolectric.buildActivity(SecurityManageActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, stopping as soon as done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idleMainLooper();
    }

    private static void assertToast(SecurityManageActivity home, int text) throws Exception {
        ShadowToast.reset();
        // Menu item 1 starts the update check. The toast appears once its result is handled, and
        // progressDialog must be closed by then.
        shadowOf(home).clickMenuItem(1);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(text), ShadowToast.getTextOfLatestToast());
        assertFalse(home.progressDialog.isShowing());
    }

    private static void assertInstall(SecurityManageActivity home) throws Exception {
        // peek waits without taking the intent off the queue. The file at the intent's data path
        // must hold the served "APK" bytes, so the download wrote what the server sent.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK", Files.readString(Path.of(install.getData().getPath())));
    }

    @Test
    public void gridOpensScreensAndStoppedChildLocks() {
        SecurityManageActivity home = home(TODAY);
        ShadowActivity shadow = shadowOf(home);
        GridView grid = home.contentView.findViewById(R.id.gridview);
        String[] screens = { "Vip", "AppLock", "DataEncrypt", "DataEncrypt", "DataEncrypt", "Password" };
        // Cells 3 and 4 both open DataEncrypt and differ only in enctype, which equals the cell
        // position.
        for (int i = 0; i < 6; i++) {
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cell, i, i);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(".Security" + screens[i] + "Activity", started.getComponent().getShortClassName());
            if (i > 2 && i < 5) {
                // enctype 3 is read as videos, 4 as documents.
                assertEquals(i == 3 ? "Videos" : "Documents", cell.getText().toString());
                assertEquals(i == 3 ? R.drawable.icon_sec_video : R.drawable.icon_sec_doc, home.menuIcons[i]);
                assertEquals(i, started.getIntExtra("enctype", -1));
            }
        }
        // The header button opens settings with request code 50. A result carrying security_stop 1
        // makes the grid start the lock screen and finish itself.
        home.headerButton.performClick();
        ShadowActivity.IntentForResult mc = shadow.getNextStartedActivityForResult();
        assertEquals(".SecuritySettingsActivity", mc.intent.getComponent().getShortClassName());
        assertEquals(50, mc.requestCode);
        shadow.receiveResult(mc.intent, SecurityManageActivity.RESULT_OK, new Intent().putExtra("security_stop", 1));
        assertEquals(".SecurityLockActivity", shadow.getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutShowsVersionName() {
        SecurityManageActivity home = home(TODAY);
        // Menu item 2 shows the about dialog, whose message holds the version name.
        shadowOf(home).clickMenuItem(2);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().contains("1.0"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }

    @Test
    public void menuUpgrade() throws Exception {
        SecurityManageActivity home = home(TODAY);
        // With no server bound, the check reports unreachable. With the server reporting 1 it
        // reports newest. Raising latest to 2 on the running server makes the same menu item
        // download the apk and start the install.
        assertToast(home, R.string.home_update_unreachable);
        serve(1);
        assertToast(home, R.string.home_update_newest);
        latest = 2;
        shadowOf(home).clickMenuItem(1);
        assertInstall(home);
    }

    @Test
    public void dailyCheckAsks() throws Exception {
        serve(2);
        // Day 0 triggers the daily check on start. The check stores today's date and asks, and the
        // positive button then downloads and installs.
        SecurityManageActivity home = home(0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(TODAY, home.store.getInt("Day"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertInstall(home);
    }

    private static SecuritySettingsActivity settings(int space) {
        store().putInt("SpaceUsed", space);
        return Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
    }

    static ListView rows(SecuritySettingsActivity settings) {
        // The rows list is held by the SettingsHeaderView that is the first child of contentView.
        return ((SettingsHeaderView) ((ViewGroup) settings.contentView).getChildAt(0)).listView;
    }

    @Test
    public void settingsRows() {
        SecuritySettingsActivity settings = settings(2);
        ListView rows = rows(settings);
        // Row 0 starts the lock screen with security option "1", which makes LockPatternView check
        // the current pattern before it takes a new one.
        rows.performItemClick(null, 0, 0);
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(".SecurityLockActivity", lock.getComponent().getShortClassName());
        assertEquals("1", lock.getStringExtra("security_options"));
        // The check box of row 1 stores 1 under PasswordVibrate.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.settingCheck).performClick();
        assertEquals(1, settings.dataStore.getInt("PasswordVibrate"));
        String key = null;
        // Row 2 stores the notice text under a key that depends on the space: VIPNoticationContent
        // for space 2 and VIPNoticationContent_2 for space 3. Each text equals its key, so the
        // stored value shows which key was written.
        for (int space = 2; space < 4; space++) {
            key = space == 3 ? "VIPNoticationContent_2" : "VIPNoticationContent";
            settings = settings(space);
            notice(settings, key, AlertDialog.BUTTON_POSITIVE);
            assertEquals(key, settings.dataStore.getString(key));
        }
        // The negative button leaves both the stored text and row 2's summary at what the last
        // positive click wrote.
        notice(settings, "Other", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(key, settings.dataStore.getString(key));
        assertEquals(key, ((Common.TData) settings.settingsItems.get(2)).summary);
    }

    private static void notice(SecuritySettingsActivity settings, String text, int button) {
        // Row 2 opens the notice dialog, whose input field the activity exposes as
        // notificationInput.
        rows(settings).performItemClick(null, 2, 2);
        settings.notificationInput.setText(text);
        click(button);
    }
}
