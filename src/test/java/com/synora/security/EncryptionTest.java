/*
 * Robolectric tests for SecurityDataEncryptActivity, the screen that encrypts and decrypts files
 * for one enctype. setUp mounts external storage, stores one used space with KEY as its password,
 * and creates a docs folder. Files are processed on a cipher thread while progressDialog shows, so
 * each step that starts one is followed by await. The helpers drive the screen's dialogs: the file
 * chooser, each item's menu and the confirm buttons. The tests check files on disk, rows of
 * DataEncryptTable and the home grid's protected count.
 */
package com.synora.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.Function.FileNameUtil;
import com.synora.security.so.NativeFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    /**
     * A pattern in LockPatternView's encode format: columns 0, 1 and 2, all on row 0.
     */
    private static final String KEY = "0,1,2@0,0,0";
    private DataEncryptDb store;
    private File dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = new DataEncryptDb(RuntimeEnvironment.getApplication());
        store.putInt("SpaceUsed", 2);
        store.putString("Password", KEY);
        dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
    }

    private static SecurityDataEncryptActivity open(int type) {
        return Robolectric.buildActivity(SecurityDataEncryptActivity.class,
                new Intent().putExtra("enctype", type)).setup().get();
    }

    private File file(String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    /**
     * Adds a DataEncryptTable row for file as a document, type 4 being the documents enctype.
     * Tests pass state 0 for a file still plain at its path and 1 for one already moved to its
     * encrypted path.
     */
    private void record(File file, int state) {
        Common.TData data = new Common.TData();
        data.originalPath = file.getPath();
        data.encryptedPath = FileNameUtil.getEncryptedPath(file.getPath());
        data.type = 4;
        data.state = state;
        store.insert("DataEncryptTable", data);
    }

    /** Lets the cipher thread finish and its result reach the handler. */
    private static void await(SecurityDataEncryptActivity a) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 seconds. Each round idles the main looper so the
        // thread's message is handled and the dialog dismissed, which ends the loop early.
        for (int i = 0; i < 300 && a.progressDialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ShadowAlertDialog dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void clickItem(String name) {
        // Picks the item by its text; a name missing from the list gives index -1.
        dialog().clickOnItem(Arrays.asList(dialog().getItems()).indexOf(name));
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at position, then the menu entry. */
    private static void tap(SecurityDataEncryptActivity a, int position, int entry) {
        // The item click opens that item's menu dialog; entry is the index within that menu.
        a.listView.performItemClick(null, position, position);
        dialog().clickOnItem(entry);
    }

    /** Opens the home grid's documents cell; the grid stays behind it. */
    private static SecurityDataEncryptActivity documents(ActivityController<SecurityManageActivity> home) {
        ((GridView) home.get().findViewById(R.id.gridview)).performItemClick(null, 4, 4);
        home.pause().stop();
        return Robolectric.buildActivity(SecurityDataEncryptActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
    }

    /** Back on the home grid: its "N files protected" line. */
    private static String backToGrid(ActivityController<SecurityManageActivity> home) {
        // Restart and resume make the grid refresh its count line.
        home.restart().resume();
        return ((TextView) home.get().findViewById(R.id.protectedInfo)).getText().toString();
    }

    @Test
    public void documentFromPlusIsEncryptedListedAndDecryptsBack() throws Exception {
        File doc = file("note.txt", "secret text");
        byte[] plain = Files.readAllBytes(doc.toPath());
        store.putInt("Day", HomeTest.TODAY); // no daily update check
        var home = Robolectric.buildActivity(SecurityManageActivity.class).setup();
        String format = home.get().getString(R.string.protected_info_format);
        SecurityDataEncryptActivity a = documents(home);
        // The settings layout opens the chooser dialog, where folders are listed with a trailing
        // slash and files by name.
        a.findViewById(R.id.settingsLayout).performClick();
        clickItem("docs/");
        clickItem("note.txt");
        await(a);
        // The encrypted file lives at FileNameUtil's path and keeps the source name readable
        // through NativeFunction, while the plain file is gone.
        File enc = new File(FileNameUtil.getEncryptedPath(doc.getPath()));
        assertFalse(doc.exists());
        assertEquals("note.txt", NativeFunction.getSourceName(enc.getPath()));
        assertEquals(1, a.listView.getCount());
        assertEquals(String.format(format, 1), backToGrid(home));

        a = documents(home);
        // Menu entry 0 on an encrypted item decrypts it. The original bytes return and the
        // encrypted file is removed, so the grid then counts 0.
        tap(a, 0, 0);
        await(a);
        assertArrayEquals(plain, Files.readAllBytes(doc.toPath()));
        assertFalse(enc.exists());
        assertEquals(String.format(format, 0), backToGrid(home));
    }

    @Test
    public void pictureFromPickerKeepsThumbnailShownInGrid() throws Exception {
        File pic = new File(dir, "p.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Type 2 is the pictures screen. Its plus button starts an image picker for a result
        // instead of the chooser, and the picked file URI is fed back as that result.
        SecurityDataEncryptActivity a = open(2);
        a.findViewById(R.id.settingsLayout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        await(a);
        assertFalse(pic.exists());
        // The row of the encrypted picture still has a drawable in its thumbnail view, though the
        // plain file is gone.
        ImageView thumb = a.adapter.getView(0, null, a.listView).findViewById(R.id.encThumb);
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void itemMenusOpenEncryptAgainAndDelete() throws Exception {
        File first = file("a.txt", "A");
        File second = file("b.txt", "B");
        record(first, 0);
        record(second, 0);
        SecurityDataEncryptActivity a = open(4);
        // On a plain item, entry 1 opens the file with ACTION_VIEW on its file URI.
        tap(a, 0, 1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());

        // Entry 2 followed by item 0 removes only the record. The file stays and one record is
        // left, so b.txt is now at position 0.
        tap(a, 0, 2);
        dialog().clickOnItem(0);
        assertTrue(first.exists());
        assertEquals(1, a.dataList.size());

        // Entry 0 encrypts it, and ProtectInfo then counts 1.
        tap(a, 0, 0);
        await(a);
        File enc = new File(FileNameUtil.getEncryptedPath(second.getPath()));
        assertEquals("b.txt", NativeFunction.getSourceName(enc.getPath()));
        assertEquals(1, store.getInt("ProtectInfo"));

        // On the encrypted item, entry 1 opens a dialog whose item 1 deletes the encrypted file
        // and its row.
        tap(a, 0, 1);
        dialog().clickOnItem(1);
        assertFalse(enc.exists());
        assertEquals(0, a.listView.getCount());
    }

    @Test
    public void alreadyEncryptedFileIsOfferedAsRecordKeptForNextVisit() throws Exception {
        File doc = file("x.txt", "X");
        // NativeFunction.encrypt leaves the encrypted data at the same path. Renaming it away from
        // both its own name and FileNameUtil's path leaves only its content to show it is
        // encrypted.
        NativeFunction.encrypt(doc.getPath(), KEY, null);
        File moved = new File(dir, "copy.bin");
        doc.renameTo(moved);
        SecurityDataEncryptActivity a = open(4);
        a.onFileChosen(moved.getPath());
        await(a);
        // The screen finds the file already encrypted and offers to add it as a record. After OK,
        // a fresh screen lists it under the path built from the source name, not copy.bin.
        assertEquals(a.getString(R.string.data_enc_add_dialog), dialog().getMessage().toString());
        ok();
        assertEquals(doc.getPath(), ((Common.TData) open(4).dataList.get(0)).originalPath);
    }

    @Test
    public void wrongKeyAsksForKeyAndRetriesWithTypedText() throws Exception {
        File doc = file("k.txt", "K");
        // This key differs from the stored KEY, so decrypting with the stored pattern fails and
        // the screen asks for a key in a dialog.
        NativeFunction.encrypt(doc.getPath(), "old", null);
        doc.renameTo(new File(FileNameUtil.getEncryptedPath(doc.getPath())));
        record(doc, 1);
        SecurityDataEncryptActivity a = open(4);
        tap(a, 0, 0);
        await(a);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.e_password)).setText("old");
        ok();
        await(a);
        assertEquals("K", new String(Files.readAllBytes(doc.toPath())));
    }

    @Test
    public void missingFileAndUnmountedStorageGiveMessages() throws Exception {
        SecurityDataEncryptActivity a = open(4);
        // A path with no file behind it ends in the data_enc_error_2 message.
        a.onFileChosen(new File(dir, "gone.txt").getPath());
        await(a);
        assertEquals(a.getString(R.string.data_enc_error_2), dialog().getMessage().toString());
        // With storage removed, the settings layout shows the no-sdcard prompt instead of the
        // chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.findViewById(R.id.settingsLayout).performClick();
        assertEquals(a.getString(R.string.no_sdcard_prompt), dialog().getMessage().toString());
    }
}
