/*
 * Registers one receiver at priority 999 for incoming SMS and phone-state changes, and keeps a
 * DataEncryptDb store open while the service lives. When a message's sender matches a stored
 * contact, it is stopped if the broadcast is ordered and saved with type 2000. When the phone goes
 * idle, the newest call-log row is checked; on a match it is removed from the call log and saved
 * with type 1000. Both paths go through keep.
 */
package com.synora.security.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.synora.security.Function.Common.TData;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.R;
import com.synora.security.SecurityLockActivity;

/** Moves SMS and finished calls of listed numbers into UserLogTable. */
public class GuardWatcher extends Service {

    private DataEncryptDb store;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TData data = new TData();
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // A multipart message arrives as several parts from one sender, so the first
                // part's address stands for all of them.
                data.number = parts[0].getOriginatingAddress();
                TData contact = store.findByNumber(data.number);
                if (contact == null) {
                    return;
                }
                // Aborting works only on an ordered broadcast; otherwise the message still reaches
                // the other receivers.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                data.body = "";
                // Parts are joined in the order the intent lists them, rebuilding the whole text.
                for (SmsMessage part : parts) {
                    data.body += part.getMessageBody();
                }
                data.kind = 1;
                data.threadId = contact.id;
                data.date = System.currentTimeMillis();
                keep(contact, data, 2000, "VipMsgNotifyTimes", 1001);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(
                    intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                // The code reads no number from the phone-state intent, so the newest call-log row
                // by date is taken as the call that just ended.
                Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[] { "_id", "number", "type", "date" }, null, null, "date DESC");
                if (cursor.moveToFirst()) {
                    data.number = cursor.getString(1);
                    TData contact = store.findByNumber(data.number);
                    if (contact != null) {
                        // The call-log type is offset by 1010, so incoming type 1 becomes kind
                        // 1011 and outgoing type 2 becomes kind 1012.
                        data.kind = 1010 + cursor.getInt(2);
                        data.date = cursor.getLong(3);
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?",
                                new String[] { cursor.getString(0) });
                        keep(contact, data, 1000, "VipCallNotifyTimes", 1003);
                    }
                }
                cursor.close();
            }
        }
    };

    /** Stores the record in the contact's space, counts it, posts the notice. */
    private void keep(TData contact, TData data, int type, String counter, int id) {
        // For contacts of type 3 the record type is multiplied by ten, so a message becomes 20000
        // and a call 10000.
        data.type = contact.type == 3 ? type * 10 : type;
        data.name = contact.name;
        store.insert("UserLogTable", data);
        // Read-then-write counter; messages and calls are counted under separate keys.
        store.putInt(counter, store.getInt(counter) + 1);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // API 26 and later need a channel, and creating the same "guard" channel again leaves the
        // existing one in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("guard",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("guard");
        }
        Intent intent = new Intent(this, SecurityLockActivity.class).putExtra("notification", id);
        builder.setSmallIcon(R.drawable.app_lite_icon).setContentTitle(getString(R.string.app_name))
                .setContentText(store.getString(contact.type == 3 ? "VIPNoticationContent_2"
                        : "VIPNoticationContent"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Reusing the id replaces the earlier notice of that kind instead of stacking a new one.
        manager.notify(id, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = new DataEncryptDb(this);
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.setPriority(999);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        store.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
