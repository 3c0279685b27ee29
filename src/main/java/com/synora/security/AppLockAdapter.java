/*
 * Adapts the activity's apps list to rows showing an icon, a label and a lock checkbox, with the
 * lock state read from lockedApps by package name. Each checkbox carries its package name as a
 * tag, so a click can call setLocked without knowing the row position. The adapter then redraws
 * every row.
 */
package com.synora.security;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Rows of SecurityAppLockActivity: icon, name, and a checkbox that locks the app. */
class AppLockAdapter extends BaseAdapter implements View.OnClickListener {

    final SecurityAppLockActivity activity;

    AppLockAdapter(SecurityAppLockActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return activity.apps.size();
    }

    public Object getItem(int position) {
        return activity.apps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below is set again and a reused row
        // never shows the previous app.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.app_lock_item, parent, false);
        ResolveInfo info = activity.apps.get(position);
        PackageManager pm = activity.getPackageManager();
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) view.findViewById(R.id.appName)).setText(info.loadLabel(pm));
        CheckBox box = (CheckBox) view.findViewById(R.id.appCheck);
        // The tag, not the row position, identifies the app, since several launcher rows can share
        // one package.
        box.setTag(info.activityInfo.packageName);
        box.setChecked(activity.lockedApps.containsKey(info.activityInfo.packageName));
        box.setOnClickListener(this);
        return view;
    }

    public void onClick(View v) {
        activity.setLocked((String) v.getTag(), ((CheckBox) v).isChecked());
        // Other rows of the same package follow the new state.
        notifyDataSetChanged();
    }
}
