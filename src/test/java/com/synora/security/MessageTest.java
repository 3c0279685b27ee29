package com.synora.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;

import com.synora.security.Function.Common.TData;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.service.GuardWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** GSM SMS-DELIVER from 13812345678, UCS-2 body "hi". */
    private static final String PDU = "00040B813118325476F80008622161000000000400680069";

    private Application app;
    private DataEncryptDb db;

    @Before
    public void setUp() {
        FakeProvider.install();
        app = RuntimeEnvironment.getApplication();
        db = new DataEncryptDb(app);
    }

    private TData add(String table, int type, int kind, int thread, String body) {
        TData d = new TData();
        d.type = type;
        d.kind = kind;
        d.threadId = thread;
        d.body = body;
        d.number = "13812345678";
        d.name = "Ann";
        db.insert(table, d);
        return d;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conversationDeletesClearsAndRestores() throws Exception {
        add("UserLogTable", 2000, 1, 5, "one");
        add("UserLogTable", 2000, 2, 5, "two");
        add("UserLogTable", 2000, 1, 5, "three");
        add("UserLogTable", 2000, 1, 6, "other");
        SecurityMessageActivity a = Robolectric.buildActivity(SecurityMessageActivity.class,
                new Intent().putExtra("threadId", 5).putExtra("phone", "Ann")).setup().get();
        assertEquals("Ann", a.headerTitle.getText().toString());
        assertEquals(3, a.listView.getCount());

        shadowOf(a.listView).performItemClick(0); // newest first: "three"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, a.listView.getCount());

        shadowOf(a).clickMenuItem(1);
        idle();
        a.listView.getChildAt(1).findViewById(R.id.message_detail_check).performClick(); // "one"
        shadowOf(a).clickMenuItem(3);
        for (int i = 0; i < 100 && a.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[] { "address", "body", "type" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("13812345678 one 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        assertEquals(1, a.listView.getCount());

        shadowOf(a).clickMenuItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        ArrayList left = new ArrayList();
        db.loadAll("UserLogTable", left, "_id");
        assertEquals(1, left.size());
        assertEquals("other", ((TData) left.get(0)).body);
    }

    @Test
    public void watcherHidesListedSmsAndCalls() {
        Robolectric.buildService(GuardWatcher.class).create();
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] { HexFormat.of().parseHex(PDU) });
        app.sendOrderedBroadcast(sms, null);
        idle();
        ArrayList rows = new ArrayList();
        db.loadAll("UserLogTable", rows, "_id");
        assertEquals(0, rows.size() + nm.size());

        db.putString("VIPNoticationContent_2", "Hush");
        TData contact = add("UserListTable", 3, 1, 0, null);
        app.sendOrderedBroadcast(sms, null);
        idle();
        db.query("UserLogTable", rows, "Type", 20000, true);
        TData m = (TData) rows.get(0);
        assertEquals("hi 1 Ann", m.body + " " + m.kind + " " + m.name);
        assertEquals(contact.id, m.threadId);
        assertEquals(1, db.getInt("VipMsgNotifyTimes"));
        Notification n = nm.getNotification(1001);
        assertEquals("Hush", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SecurityLockActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1001, tap.getIntExtra("notification", 0));

        ContentValues call = new ContentValues();
        call.put("number", "+8613812345678");
        call.put("type", 3);
        call.put("date", 5L);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        rows.clear();
        db.query("UserLogTable", rows, "Type", 10000, true);
        assertEquals(1013, ((TData) rows.get(0)).kind);
        assertEquals(0, app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(1, db.getInt("VipCallNotifyTimes"));
        assertNotNull(nm.getNotification(1003));
    }
}
