/*
 * Runs the main security menu: a grid of six features, each opened as a child screen for a result,
 * plus an options menu with an upgrade item and an about box. onCreate fills the grid icons,
 * starts the GuardDaemon and GuardWatcher services and, when the stored day differs from today,
 * starts a background check. Every handled child result goes through restartLockIfStopped, which
 * opens SecurityLockActivity and finishes this screen when the child reports "security_stop" as
 * STOPED. The backPressed and startingSubActivity flags are cleared in onResume and checked in
 * onStop: a stop that is neither Back nor a child launch reports STOPED and finishes.
 */
package com.synora.security;

import android.app.AlertDialog;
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
import android.widget.GridView;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.service.GuardDaemon;
import com.synora.security.service.GuardWatcher;
import com.synora.security.sync.SyncManager;
import com.synora.security.update.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SecurityManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Result flag shared with the lock and message screens, which put it under "security_stop"
     * when they stop without Back.
     */
    final static int STOPED = 1;

    /**
     * Grid positions; each one indexes menuIcons and selects a case in onItemClick, so
     * R.array.security_menu needs at least six entries or the icon assignments throw
     * ArrayIndexOutOfBoundsException.
     */
    private final static int IDX_CONTACTS = 0;

    private final static int IDX_APP_LOCK = 1;

    private final static int IDX_PICTURE = 2;

    private final static int IDX_DOCUMENT = 4;

    private final static int IDX_VIDEO = 3;

    private final static int IDX_JOTTER = 5;

    ProgressDialog progressDialog;

    UpdateManager updateManager;

    private boolean backPressed;

    /** Is has started any sub-activity */
    boolean startingSubActivity;

    Context context;

    SyncManager securityChecker;

    DataEncryptDb store;

    String[] menuTitles;

    int[] menuIcons;

    private TextView protectedInfoView;

    private SecurityMenuAdapter menuAdapter;

    /**
     * 0x0a is 10, distinct from the other request codes 20 to 50, so each child result maps to
     * exactly one case.
     */
    private static final int REQUEST_JOTTER = 0x0a;

    private static final int REQUEST_DATA_ENCRYPT = 30;

    private static final int REQUEST_CONTACTS = 20;

    private static final int REQUEST_APP_LOCK = 40;

    static final int REQUEST_SETTINGS = 50;

    Handler updateHandler = new UpdateHandler(this);

    /**
     * Example: a child that stopped without Back returns security_stop = 1, so this starts the
     * lock screen and finishes the menu; a null intent, or a missing extra read as 0, changes
     * nothing.
     */
    private void restartLockIfStopped(Intent data) {
        if (data != null) {
            if (data.getIntExtra("security_stop", 0) == STOPED) {
                startActivity(new Intent(context, SecurityLockActivity.class));
                finish();
            }
        }
    }

    /**
     * Sets progressDialog on the given activity before starting UpgradeThread with it, the same
     * order menu item 1 uses with MenuUpgradeThread.
     */
    static void showUpgradeProgress(SecurityManageActivity activity) {
        activity.progressDialog = ProgressDialog.show(activity,
                activity.context.getString(R.string.upgrade_software_title),
                activity.context.getString(R.string.new_update_prompt));

        new UpgradeThread(activity).start();
    }

    /**
     * All five request codes take the same path, and resultCode is not checked; any other code
     * only reaches super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DATA_ENCRYPT:
                restartLockIfStopped(data);
                break;
            case REQUEST_CONTACTS:
                restartLockIfStopped(data);
                break;
            case REQUEST_APP_LOCK:
                restartLockIfStopped(data);
                break;
            case REQUEST_SETTINGS:
                restartLockIfStopped(data);
                break;
            case REQUEST_JOTTER:
                restartLockIfStopped(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerLeftButton.setVisibility(View.GONE);
        headerRightButton.setVisibility(View.GONE);

        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(R.drawable.app_lite_icon);

        setContentLayout(R.layout.gridview, R.string.main_functionlist_security);
        // The intents and strings below use this activity as their context.
        context = this;

        store = new DataEncryptDb(this);

        menuTitles = getResources().getStringArray(R.array.security_menu);

        // One icon slot per title, so both arrays share the same indices.
        menuIcons = new int[menuTitles.length];
        menuIcons[IDX_CONTACTS] = R.drawable.icon_sec_phone;
        menuIcons[IDX_APP_LOCK] = R.drawable.icon_sec_app;
        menuIcons[IDX_PICTURE] = R.drawable.icon_sec_photo;
        menuIcons[IDX_DOCUMENT] = R.drawable.icon_sec_doc;
        menuIcons[IDX_VIDEO] = R.drawable.icon_sec_video;
        menuIcons[IDX_JOTTER] = R.drawable.icon_sec_note;

        GridView gridview = (GridView) contentView.findViewById(R.id.gridview);
        
        menuAdapter = new SecurityMenuAdapter(this);
        gridview.setAdapter(menuAdapter);
        
        gridview.setOnItemClickListener(this);

        setHeaderClickListener(new HeaderClickListener(this));

        protectedInfoView = (TextView) contentView.findViewById(R.id.protectedInfo);

        // Both guard services are started on every create of this screen.
        Intent intent = new Intent(SecurityManageActivity.this, GuardDaemon.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

        intent = new Intent(SecurityManageActivity.this, GuardWatcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

        securityChecker = new SyncManager(SecurityManageActivity.this, store);
        int lastDay = store.getInt("Day");
        // The date is stored and compared as yyyyMMdd, so each calendar day checks once.
        int currDay = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        if (lastDay != currDay) {//每天检测一次
            // onCreate never writes "Day" itself; currDay is handed to DailyCheckRunnable, which
            // runs off the main thread, so later creates run the check again until the stored
            // value matches today.
            new Thread(new DailyCheckRunnable(this, currDay)).start();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the cases matched in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.home_menu_upgrade).setIcon(R.drawable.menu_upgrade);
        menu.add(0, 2, 0, R.string.home_menu_about).setIcon(R.drawable.menu_about);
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
        Intent intent = new Intent();
        switch (position) {
            case IDX_APP_LOCK:
                // Set before each launch so that onStop neither reports STOPED nor finishes while
                // the child covers this screen.
                startingSubActivity = true;
                intent.setClass(context, SecurityAppLockActivity.class);
                startActivityForResult(intent, REQUEST_APP_LOCK);
                break;
            case IDX_CONTACTS:
                startingSubActivity = true;
                intent.setClass(context, SecurityVipActivity.class);
                startActivityForResult(intent, REQUEST_CONTACTS);
                break;
            case IDX_VIDEO:
            case IDX_DOCUMENT:
            case IDX_PICTURE:
                startingSubActivity = true;
                intent.setClass(context, SecurityDataEncryptActivity.class);
                // Picture, document and video share one screen. "enctype" carries the raw
                // position: 2 pictures, 3 videos, 4 documents, as that screen reads it.
                intent.putExtra("enctype", position);
                startActivityForResult(intent, REQUEST_DATA_ENCRYPT);
                break;
            case IDX_JOTTER:
                startingSubActivity = true;
                intent.setClass(context, SecurityPasswordActivity.class);
                startActivityForResult(intent, REQUEST_JOTTER);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当keyCode等于KeyEvent内置常量里表示的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back marks the exit so onStop sends no STOPED; other keys return false without
            // calling super.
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
            case 1:
                // progressDialog is assigned before MenuUpgradeThread starts, matching
                // showUpgradeProgress.
                progressDialog = ProgressDialog.show(SecurityManageActivity.this,
                        context.getString(R.string.upgrade_software_title),
                        context.getString(R.string.new_update_prompt));

                new MenuUpgradeThread(this).start();
                break;
            case 2:
                String versionName = AppLockTracker.getVersionName(this);
                String template = getString(R.string.home_menu_about_content);
                // The about template takes the version name as its only format argument.
                String content = String.format(template, versionName);

                new AlertDialog.Builder(this).setTitle(R.string.home_menu_about).setMessage(content)
                        .setPositiveButton(R.string.ok, new AboutDialogListener(this)).show();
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
        // Cleared on every return, including from a child, so the next stop is judged afresh.
        backPressed = false;
        startingSubActivity = false;
        // Read on each return, so a child screen's encryptions show at once.
        int protectedFiles = store.getInt("ProtectInfo");
        String protectedInfoFormat = getString(R.string.protected_info_format);
        protectedInfoView.setText(String.format(protectedInfoFormat, protectedFiles));
        super.onResume();
        AppLockTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        Intent intent = new Intent();
        // Example: pressing Home sets neither flag, so STOPED is reported and the menu finishes;
        // opening a child sets startingSubActivity, so neither happens.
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
