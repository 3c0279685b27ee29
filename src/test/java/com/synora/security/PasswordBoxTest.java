package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PasswordBoxTest {

    private SecurityPasswordActivity act;

    private static DataEncryptDb db() {
        return new DataEncryptDb(RuntimeEnvironment.getApplication());
    }

    private void start(int space) {
        db().putInt("SpaceUsed", space);
        act = Robolectric.buildActivity(SecurityPasswordActivity.class).setup().get();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(latest()).getMessage().toString();
    }

    /** Types the text into the open input dialog and presses OK. */
    private static void ok(String text) {
        ((EditText) latest().findViewById(R.id.e_username)).setText(text);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String text) {
        act.findViewById(R.id.settingsLayout).performClick();
        ok(text);
    }

    /** Taps the row and picks the menu item (0 view, 1 modify, 2 delete). */
    private void menu(int item) {
        list().performItemClick(null, 0, 0);
        shadowOf(latest()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return act.findViewById(R.id.scanViewList);
    }

    private int emptyText() {
        return act.findViewById(R.id.nullTextView).getVisibility();
    }

    private static ArrayList stored() {
        ArrayList rows = new ArrayList();
        db().loadAll("PasswordBoxTable", rows, "_id");
        return rows;
    }

    @Test
    public void addListsAndStoresInCurrentSpace() {
        start(2);
        add("s3cret");
        Common.TData row = (Common.TData) stored().get(0);
        assertEquals("s3cret", row.title);
        assertEquals(2, row.type);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.GONE, emptyText());
    }

    @Test
    public void emptyTextPromptsAndSavesNothing() {
        start(2);
        add("");
        assertEquals(act.getString(R.string.pwd_empty_prompt), message());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void tapViewsModifiesAndDeletes() {
        start(2);
        add("old");
        menu(0);
        assertEquals("old", message());
        menu(1);
        assertEquals("old", ((EditText) latest().findViewById(R.id.e_username)).getText().toString());
        ok("new");
        Common.TData row = (Common.TData) stored().get(0);
        assertEquals("new", row.title);
        assertEquals(8, row.summary.length());
        menu(2);
        assertTrue(stored().isEmpty());
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyText());
    }

    private static void insert(int space, String title, String stamp) {
        Common.TData d = new Common.TData();
        d.type = space;
        d.title = title;
        d.summary = stamp;
        db().insert("PasswordBoxTable", d);
    }

    private String row(int i, int id) {
        View v = list().getAdapter().getView(i, null, list());
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOnlyItsSpaceWithReadableTime() {
        insert(2, "two", "20260102030405");
        insert(3, "three", "20260102030405");
        insert(3, "edited", "20260304");
        start(3);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("three", row(0, R.id.pwd_title));
        assertEquals("2026-01-02 03:04:05", row(0, R.id.pwd_summary));
        assertEquals("2026-03-04 00:00:00", row(1, R.id.pwd_summary));
    }
}
