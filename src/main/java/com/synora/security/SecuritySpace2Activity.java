/*
 * Shows the second-space introduction screen with a start button and relays a result that arrives
 * under request code 10 back to its own caller. StartUsedClickListener handles the button.
 * markUsageStarted sets usageStarted, and while it is set, onStop neither reports a stop nor
 * finishes the screen. A request-10 result copies its security_sapce2 and security_stop values,
 * defaulting to 0, into this screen's result and finishes. SecuritySettingsActivity then acts on
 * those values.
 */
package com.synora.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;

public class SecuritySpace2Activity extends BaseActivity {

    private Button startButton;
    private boolean finishedByBack;
    private DataEncryptDb dataStore;
    boolean usageStarted;

    /**
     * Sets the flag on the given activity; onResume clears it again on each return.
     */
    static void markUsageStarted(SecuritySpace2Activity activity) {
        activity.usageStarted = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.security_space2, R.string.securty_manage_settings);
        dataStore = new DataEncryptDb(this);

        startButton = (Button) contentView.findViewById(R.id.startUsed);
        startButton.setOnClickListener(new StartUsedClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean keyUsed = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishedByBack = true;
            finish();
        }
        else
            keyUsed = false;
        return keyUsed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 10: {
            // Null data leaves this screen open and its result unchanged.
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtra("security_sapce2", data.getIntExtra("security_sapce2", 0));
                intent.putExtra("security_stop", data.getIntExtra("security_stop", 0));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
        }
        default: {
            break;
        }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (dataStore != null) {
            dataStore.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Cleared on each return so a flag from an earlier exit cannot affect the next stop.
        finishedByBack = false;
        usageStarted = false;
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
        Intent intent = new Intent();
        if (!finishedByBack && !usageStarted)
            intent.putExtra("security_stop", SecurityManageActivity.STOPED);
        setResult(Activity.RESULT_OK, intent);
        if (!isFinishing() && !usageStarted) {
            finish();
        }
        super.onStop();
    }
}
