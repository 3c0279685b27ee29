package com.synora.security;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The installed launchable apps, each with a checkbox: a ticked app is kept in AppLockTable
 * (Name = package name), and GuardDaemon covers it with the lock screen.
 */
public class SecurityAppLockActivity extends BaseActivity {

    DataEncryptDb dataStore;
    List<ResolveInfo> apps;
    /** The AppLockTable row of each locked package. */
    HashMap<String, Common.TData> lockedApps = new HashMap<String, Common.TData>();
    private boolean finishedByBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_lock_list, R.string.app_lock_title);
        dataStore = new DataEncryptDb(this);
        ArrayList rows = new ArrayList();
        dataStore.loadAll("AppLockTable", rows, "_id");
        for (Object row : rows) {
            lockedApps.put(((Common.TData) row).name, (Common.TData) row);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        apps = getPackageManager().queryIntentActivities(launcher, 0);
        ListView listView = (ListView) contentView.findViewById(R.id.appList);
        listView.setAdapter(new AppLockAdapter(this));
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(R.drawable.icon_sec_app);
    }

    /** Stores or removes the package's AppLockTable row. */
    void setLocked(String packageName, boolean locked) {
        if (locked && !lockedApps.containsKey(packageName)) {
            Common.TData data = new Common.TData();
            data.name = packageName;
            dataStore.insert("AppLockTable", data);
            lockedApps.put(packageName, data);
        } else if (!locked && lockedApps.containsKey(packageName)) {
            dataStore.delete("AppLockTable", lockedApps.remove(packageName));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        // Set before finish so that onStop leaves security_stop out of the result.
        finishedByBack = true;
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockTracker.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        Intent actResult = new Intent();
        // Any stop not caused by Back reports security_stop=1 so the home grid locks again.
        if (!finishedByBack)
            actResult.putExtra("security_stop", SecurityManageActivity.STOPED);
        setResult(Activity.RESULT_OK, actResult);
        if (!isFinishing()) {
            finish();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dataStore.close();
        super.onDestroy();
    }
}
