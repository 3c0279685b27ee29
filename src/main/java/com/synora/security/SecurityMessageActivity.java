/*
 * Lists the encrypted log entries of one conversation thread and lets the user delete or reset
 * them, either singly or in a selection mode. onCreate reads the "threadId" and "phone" extras,
 * queries UserLogTable on LogThread into messages, and seeds checkedStates with one false per
 * entry. MessageAdapter shows the entries, and the static delete helpers remove them from the
 * store and from the lists. Tapping a row records it in selectedIndex and opens a choice dialog.
 * The options menu switches between a normal item set (clear, reset) and a selection set (mark
 * all, reset selected, back). onStop follows the same backPressed and startingSubActivity rule as
 * the other security screens to report STOPED and finish.
 */
package com.synora.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

import java.util.ArrayList;

public class SecurityMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    boolean startingSubActivity;

    /**
     * True while the selection item set is shown; menu item 1 turns it on and item 4 turns it off.
     */
    boolean selectionMode;

    /**
     * Whether item 2 last marked or unmarked every entry; item 4 clears it.
     */
    boolean allMarked;

    /**
     * Static and assigned in onCreate; the choice and clear dialogs are built with it.
     */
    static Context appContext;

    /**
     * Common.TData records filled by store.query in onCreate and cast back on each delete; their
     * indices are the list positions.
     */
    ArrayList messages;

    DataEncryptDb store;

    private boolean backPressed;

    MessageAdapter messageAdapter;

    TextView emptyView;

    ListView listView;

    ProgressDialog progressDialog;

    int selectedIndex;

    Activity hostActivity;

    MenuItem clearItem;

    MenuItem resetItem;

    MenuItem markAllItem;

    MenuItem resetSelectedItem;

    MenuItem backItem;

    /**
     * One Boolean per message by position, all false after onCreate.
     */
    ArrayList checkedStates;

    public SecurityMessageActivity() {
        // Runs before onCreate, so the list exists when onCreate fills it, and selectedIndex reads
        // -1 until a row is tapped.
        this.selectedIndex = -1;
        this.checkedStates = new ArrayList();
    }

    Handler messageHandler = new MessageHandler(this);

    /**
     * Removes the entry from the store and from both lists at the same index, so checkedStates
     * stays aligned; the adapter and the empty view are not refreshed here.
     */
    static void deleteMessage(SecurityMessageActivity activity, int index) {
        activity.store.delete("UserLogTable", (Common.TData) activity.messages.get(index));
        activity.messages.remove(index);
        activity.checkedStates.remove(index);
    }

    /**
     * Marks every entry; callers refresh the adapter afterwards.
     */
    private void selectAll() {
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, true);
        }
    }

    final void deselectAll() {
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }
    }

    /**
     * selectedIndex must be a valid row, set by onItemClick; at -1 the get throws
     * IndexOutOfBoundsException. After the removal the adapter is refreshed, and the empty text
     * replaces the list when the last entry goes.
     */
    static void deleteSelectedMessage(SecurityMessageActivity activity) {
        activity.store.delete("UserLogTable", (Common.TData) activity.messages.get(activity.selectedIndex));
        activity.messages.remove(activity.selectedIndex);
        activity.messageAdapter.notifyDataSetChanged();
        if (activity.messages.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.security_vip_message_view, R.string.privacy_title);
        
        appContext = SecurityMessageActivity.this;
        hostActivity = this;
        
        // getExtras is used directly, so the caller must supply extras; a missing "threadId" reads
        // as 0 and a missing "phone" as null.
        Bundle bundle = getIntent().getExtras();
        int logThread = bundle.getInt("threadId");
        String contactPhone = bundle.getString("phone");
        headerTitle.setText(contactPhone);
        
        /* list messages */
        store = new DataEncryptDb(SecurityMessageActivity.this);
        messages = new ArrayList(10);
        store.query("UserLogTable", messages, "LogThread", logThread,
                false);

        listView = (ListView) contentView.findViewById(R.id.scanViewList);
        listView.setOnItemClickListener(this);
        listView.setSelector(R.drawable.selector_nomi_list);

        messageAdapter = new MessageAdapter(SecurityMessageActivity.this, this, messages);

        listView.setAdapter(messageAdapter);

        emptyView = (TextView) contentView.findViewById(R.id.nullTextView);
        // Exactly one of the empty text and the list is visible.
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // One false per loaded message, so checkedStates starts with the same size as messages.
        for (int i = 0; i < messages.size(); i++) {
            checkedStates.add(i, false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every id builds the same dialog; because onItemClick passes the
        // row position to showDialog, Android creates and caches a separate dialog for each
        // position.
        AlertDialog.Builder builder = new AlertDialog.Builder(SecurityMessageActivity.appContext);
        builder.setTitle(R.string.select_prompt);
        builder.setItems(R.array.log_context_array, new LogItemListener(this));

        AlertDialog dialog = builder.create();
        dialog.getListView().setSelector(R.drawable.selector_nomi_list);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items 0 and 1 form the normal set; items 2, 3 and 4 start hidden and form the selection
        // set.
        clearItem = menu.add(0, 0, 0, R.string.menu_clear);
        clearItem.setIcon(R.drawable.menu_clear_icon);

        resetItem = menu.add(0, 1, 0, R.string.vip_message_detail_menu_reset);
        resetItem.setIcon(R.drawable.menu_new_message);

        markAllItem = menu.add(0, 2, 0, R.string.button_markall);
        markAllItem.setIcon(R.drawable.menu_allcheck);
        markAllItem.setVisible(false);

        resetSelectedItem = menu.add(0, 3, 0, R.string.vip_message_detail_menu_reset);
        resetSelectedItem.setIcon(R.drawable.menu_new_message);
        resetSelectedItem.setVisible(false);

        backItem = menu.add(0, 4, 0, R.string.button_backl);
        backItem.setIcon(R.drawable.menu_back);
        backItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (store != null) {
            store.close();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Stored before the dialog shows, because deleteSelectedMessage reads this field rather
        // than taking a parameter.
        selectedIndex = position;
        showDialog(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当keyCode等于KeyEvent内置常量里表示的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back suppresses STOPED in onStop; other keys return false without calling super.
            backPressed = true;
            finish();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 0: {
                // The count is taken before the dialog and passed to ClearAllListener; with no
                // entries no dialog appears.
                final int totalRecords = messages.size();
                if (totalRecords > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityMessageActivity.appContext);
                    builder.setTitle(R.string.vip_message_delete_title);
                    builder.setMessage(R.string.vip_message_delete_msg);
                    builder.setPositiveButton(R.string.button_ok,
                            new ClearAllListener(this, totalRecords));
                    builder.setNegativeButton(R.string.button_cancel,
                            new CancelClearListener(this));
                    builder.show();
                }
                break;
            }
            case 1:
                // Selection mode needs at least one entry and starts with every entry unmarked.
                if (messages.size() != 0) {
                    deselectAll();
                    // 显示要出来的子按钮
                    clearItem.setVisible(false);
                    resetItem.setVisible(false);
                    markAllItem.setVisible(true);
                    resetSelectedItem.setVisible(true);
                    backItem.setVisible(true);
                    selectionMode = true;
                    // 刷新列表
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Example: with allMarked false, a tap marks every entry, retitles the item to
                // unmark-all and sets allMarked; the next tap reverses all three.
                if (allMarked) {
                    deselectAll();
                    markAllItem.setTitle(R.string.button_markall);
                    allMarked = false;
                    messageAdapter.notifyDataSetChanged();
                }
                else {
                    selectAll();
                    markAllItem.setTitle(R.string.button_unmarkall);
                    allMarked = true;
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            case 3:

                // The progress dialog is cancelable, and the reset itself runs on a separate
                // thread through ResetSelectedRunnable.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.progressbar));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();

                new Thread(new ResetSelectedRunnable(this)).start();
                break;
            case 4:
                // Restores the normal set and resets both the mark-all title and allMarked, so the
                // next selection session starts unmarked.
                deselectAll();
                clearItem.setVisible(true);
                resetItem.setVisible(true);
                markAllItem.setVisible(false);
                resetSelectedItem.setVisible(false);
                backItem.setVisible(false);
                markAllItem.setTitle(R.string.button_markall);
                selectionMode = false;
                allMarked = false;
                messageAdapter.notifyDataSetChanged();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockTracker.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        // Cleared on each resume so onStop judges only the current visit.
        backPressed = false;
        startingSubActivity = false;
        super.onResume();
        AppLockTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        Intent intent = new Intent();
        // Any stop that is neither Back nor a child launch puts STOPED in the result and finishes
        // this screen.
        if (!backPressed && !startingSubActivity) {
            intent.putExtra("security_stop", SecurityManageActivity.STOPED);
        }

        setResult(RESULT_OK, intent);
        if (!isFinishing() && !startingSubActivity) {
            finish();
        }

        super.onStop();
    }

}
