package com.synora.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.synora.security.Function.Common.TData;
import com.synora.security.Function.DataEncryptDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
    static final Uri SMS = Sms.CONTENT_URI, CALLS = Calls.CONTENT_URI, PEOPLE = Phone.CONTENT_URI;
    DataEncryptDb db;
    SecurityVipActivity a;

    @Before
    public void setUp() {
        FakeProvider.install();
        db = new DataEncryptDb(RuntimeEnvironment.getApplication());
        db.putInt("SpaceUsed", 2);
    }

    void start(int notification) {
        a = Robolectric.buildActivity(SecurityVipActivity.class,
                new Intent().putExtra("notification", notification)).setup().get();
    }

    static ContentResolver cr() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static void row(Uri uri, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        cr().insert(uri, cv);
    }

    static int count(Uri uri) {
        return cr().query(uri, null, null, null, null).getCount();
    }

    TData stored(String table, String name, String number, int type, int thread) {
        TData d = new TData();
        d.name = name;
        d.number = number;
        d.type = type;
        d.threadId = thread;
        d.body = "x".repeat(30);
        db.insert(table, d);
        return d;
    }

    TData contact(String name, String number) {
        return stored("UserListTable", name, number, 2, 0);
    }

    ArrayList rows(String table, int type) {
        ArrayList list = new ArrayList();
        db.query(table, list, "Type", type, true);
        return list;
    }

    ArrayList logs(int type) {
        return rows("UserLogTable", type);
    }

    ArrayList listed() {
        return rows("UserListTable", 2);
    }

    TData first(int logType) {
        return (TData) logs(logType).get(0);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void add(int item) {
        a.headerRightButton.performClick();
        pick(item);
    }

    void input(String name, String number) {
        a.nameInput.setText(name);
        a.numberInput.setText(number);
        a.okButton.performClick();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    void menu(int id) {
        shadowOf(a).clickMenuItem(id);
    }

    CheckBox box() {
        return (CheckBox) a.vipAdapter.getView(1, null, a.vipListView).findViewById(1);
    }

    void settle() throws Exception {
        for (int i = 0; i < 100 && a.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addManuallyChecksTheNumber() {
        row(SMS, "address", "+8613812345678", "body", "hi", "date", 5, "type", 1);
        row(CALLS, "number", "13812345678", "date", 6, "type", 2);
        start(0);
        assertEquals(View.VISIBLE, a.emptyManageText.getVisibility());
        add(3);
        input("Amy", "");
        assertTrue(a.inputDialog.isShowing());
        assertEquals(a.getString(R.string.vip_number_empty), a.errorText.getText().toString());
        assertNotNull(a.numberInput.getAnimation());

        input("Amy", "+86 138-1234-5678");
        assertFalse(a.inputDialog.isShowing());
        TData amy = (TData) listed().get(0);
        assertEquals("13812345678", amy.number);
        assertEquals(amy.id, first(2000).threadId);
        assertEquals(1012, first(1000).kind);
        assertEquals(0, count(SMS) + count(CALLS));

        add(3);
        input("Ann", "138 1234 5678");
        assertEquals(a.getString(R.string.vip_list_exist_space2), a.errorText.getText().toString());
    }

    @Test
    public void addFromContactsListsDuplicates() throws Exception {
        contact("Dan", "1008");
        row(PEOPLE, "display_name", "Bob", "data1", "139 0000 1111");
        row(PEOPLE, "display_name", "Cat", "data1", "1007");
        row(PEOPLE, "display_name", "Dan2", "data1", "10-08");
        row(CALLS, "number", "+8613900001111", "date", 1, "type", 3);
        start(0);
        add(0);
        settle();
        pick(0);
        pick(2);
        button(OK);
        button(OK);
        assertEquals(2, listed().size());
        assertEquals("Bob", db.findByNumber("13900001111").name);
        assertEquals(1, ((ListView) dialog().findViewById(R.id.mListView)).getCount());
        assertEquals("Bob", first(1000).name);
        assertEquals(1013, first(1000).kind);
    }

    @Test
    public void callLogAndMessagesPrefillAdd() {
        row(PEOPLE, "display_name", "Eve", "data1", "135 0000 4444");
        row(CALLS, "number", "13500004444", "date", 1);
        row(SMS, "address", "10086", "date", 2);
        start(0);
        add(1);
        pick(0);
        assertEquals("Eve", a.nameInput.getText().toString());
        assertEquals("13500004444", a.numberInput.getText().toString());
        add(2);
        pick(0);
        assertEquals("", a.nameInput.getText().toString());
        assertEquals("10086", a.numberInput.getText().toString());
    }

    @Test
    public void modifyUpdatesTheEntry() {
        TData zed = contact("Zed", "1001");
        TData amy = contact("Amy", "1002");
        start(0);
        tap(a.vipListView, 0);
        pick(0);
        input("Ann", "1002");
        assertEquals("Ann", db.findByNumber("1002").name);
        tap(a.vipListView, 0);
        pick(0);
        input("Ann", "1009");
        assertEquals(amy.id, db.findByNumber("1009").id);
        assertEquals(zed.id, db.findByNumber("1001").id);
    }

    @Test
    public void deleteOneAsksAboutThePhoneRecords() {
        contact("Amy", "1002");
        contact("Bob", "1003");
        row(SMS, "address", "1002", "date", 1);
        row(SMS, "address", "1003", "date", 1);
        start(0);
        tap(a.vipListView, 0);
        pick(1);
        button(OK);
        assertEquals(1, count(SMS));
        tap(a.vipListView, 0);
        pick(1);
        button(NO);
        assertEquals(1, count(SMS));
        assertEquals(0, listed().size());
        assertEquals(View.VISIBLE, a.emptyManageText.getVisibility());
    }

    @Test
    public void deleteSeveral() throws Exception {
        contact("Amy", "1002");
        contact("Bob", "1003");
        contact("Cat", "1004");
        row(SMS, "address", "1003", "date", 1);
        start(0);
        assertEquals(View.GONE, box().getVisibility());
        menu(11);
        CheckBox box = box();
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        menu(21);
        button(NO);
        settle();
        assertEquals(2, listed().size());
        assertNull(db.findByNumber("1003"));
        assertEquals(1, count(SMS));

        menu(11);
        menu(22);
        assertEquals(0, a.selectionMode);
        menu(11);
        menu(20);
        menu(21);
        button(OK);
        settle();
        assertEquals(0, listed().size());
    }

    @Test
    public void messagesTabFromNotification() {
        db.putInt("VipMsgNotifyTimes", 4);
        TData amy = contact("Amy", "1002");
        stored("UserLogTable", "Amy", "1002", 2000, amy.id);
        start(1001);
        assertEquals(1, a.tabHost.getCurrentTab());
        assertEquals(0, db.getInt("VipMsgNotifyTimes"));
        assertEquals(18, ((TData) a.messageAdapter.getItem(0)).body.length());
        tap(a.messageListView, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SecurityMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(amy.id, open.getIntExtra("threadId", 0));
        assertEquals("Amy", open.getStringExtra("phone"));
        menu(4);
        assertEquals("vnd.android-dir/mms-sms", shadowOf(a).getNextStartedActivity().getType());
        menu(5);
        button(OK);
        assertEquals(0, logs(2000).size());
        assertEquals(View.VISIBLE, a.emptyMessageText.getVisibility());
    }

    @Test
    public void callsTabFromNotification() {
        db.putInt("VipCallNotifyTimes", 2);
        stored("UserLogTable", "Amy", "1002", 1000, 0);
        stored("UserLogTable", "Bob", "1003", 1000, 0);
        stored("UserLogTable", "Cat", "1004", 10000, 0);
        start(1003);
        assertEquals(2, a.tabHost.getCurrentTab());
        assertEquals(0, db.getInt("VipCallNotifyTimes"));
        tap(a.callListView, 0);
        pick(0);
        assertEquals("Amy", first(1000).name);
        menu(6);
        button(OK);
        assertEquals(0, logs(1000).size());
        assertEquals(1, logs(10000).size());
        assertEquals(View.VISIBLE, a.emptyCallText.getVisibility());
    }
}
