/*
 * Shows the security settings as one titled group of four rows and carries out each row's action.
 * onCreate reads the active space from the store and builds the rows as Common.TData entries. It
 * places them in a SettingsListAdapter inside a SettingsHeaderView, which registers this activity
 * as its change listener. Row 0 launches SecurityLockActivity, row 2 opens a notice text dialog
 * and row 3 launches SecuritySpace2Activity. Results from both launches come back through
 * onActivityResult, which can pass a stop signal up to this screen's caller. The finishedByBack
 * and startedOtherActivity flags decide in onStop whether the screen reports a stop and closes.
 */
package com.synora.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.event.SettingsChangeListener;

import java.util.ArrayList;
import java.util.List;

public class SecuritySettingsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
		SettingsChangeListener {

    static Context appContext;
    DataEncryptDb dataStore;
    SettingsListAdapter settingsAdapter;
    List settingsItems;
    private LinearLayout mainLayout;

    private List headerViews = new ArrayList();
    int spaceUsed;
    private boolean finishedByBack, startedOtherActivity;

    /**
     * Set to SET_VIP_NOTICATION when the notice dialog opens; notificationInput holds that
     * dialog's text field, and both are kept in fields so they outlive the click handler that
     * built the dialog.
     */
    SettingsDialogType pendingAction;
    EditText notificationInput;

    /**
     * Request 10 comes from the second-space screen and 20 from the lock screen, matching the
     * codes used in onItemClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10: {
                if (data != null) {
                    // A security_sapce2 value of 1 closes this screen at once, before any stop
                    // check and without setting a result here.
                    if (data.getIntExtra("security_sapce2", 0) == 1) {
                        finish();
                        return;
                    }
                    handleSecurityStop(data);
                }
                break;
            }
            case 20:{
                handleSecurityStop(data);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a STOPED flag from a child to this screen's own caller and finishes, so one stop
     * unwinds the chain; null data or any other value (a missing extra reads as 0) leaves the
     * screen open.
     */
    private void handleSecurityStop(Intent data){
        if(data != null && data.getIntExtra("security_stop", 0) == SecurityManageActivity.STOPED){
            Intent  actResult = new Intent();
            actResult.putExtra("security_stop", SecurityManageActivity.STOPED);
            setResult(Activity.RESULT_OK, actResult);
            finish();
        }
    }

    private String getVipNoticeText(){
      return dataStore.getString("VIPNoticationContent");
    }

    private String getVipNoticeTextSecondary(){
      return dataStore.getString("VIPNoticationContent_2");
    }

    public final int getVibrateSetting(){
      return dataStore.getInt("PasswordVibrate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.security_settings, R.string.securty_manage_settings);
        appContext  = this;
        mainLayout  = (LinearLayout)contentView.findViewById(R.id.mainEmptyLayout);
        dataStore   = new DataEncryptDb(this);

        // A value of 3 makes the notice row and dialog use the VIPNoticationContent_2 key instead
        // of the first one.
        spaceUsed = dataStore.getInt("SpaceUsed");

        Common.TData option1 = new Common.TData();
        option1.title = getString(R.string.change_password_prompt);
        option1.summary = getString(R.string.change_password_summery_prompt);

        Common.TData option2 = new Common.TData();
        option2.title = getString(R.string.password_vibrate);
        // Type 1 row carrying the stored vibrate value; optionId 1 is what onSettingChanged
        // matches to save changes.
        option2.type = 1;
        option2.value = getVibrateSetting();
        option2.enabled = 1;
        option2.optionId = 1;

        Common.TData option3 = new Common.TData();
        option3.title = getString(R.string.vipmanage_option_setnotication_title);
        String noticationContent = getVipNoticeText();
        if(spaceUsed == 3) {
            noticationContent = getVipNoticeTextSecondary();
        }
        option3.summary = noticationContent;

        Common.TData option4 = new Common.TData();
        option4.title = getString(R.string.security_settings_2_space_text1);
        option4.summary = getString(R.string.security_settings_2_space_text2);
        // Same row type with optionId 2 and enabled 0; onResume fills its value from Space2Switch,
        // and onSettingChanged stores nothing for it.
        option4.type = 1;
        option4.enabled = 0;
        option4.optionId = 2;

        // onItemClick relies on this order: position 0 is the password change, 2 the notice and
        // 3 the second space.
        settingsItems = new ArrayList();
        settingsItems.add(option1);
        settingsItems.add(option2);
        settingsItems.add(option3);
        settingsItems.add(option4);

        settingsAdapter = new SettingsListAdapter(this, this, settingsItems);

        String groupTitle = getString(R.string.change_password_title_prompt);

        // Only this one group is added, so onItemClick can take it as index 0 of headerViews.
        SettingsHeaderView headerView = new SettingsHeaderView(this, this, groupTitle, settingsAdapter);
        mainLayout.addView(headerView);
        headerView.setListener(this);
        headerViews.add(headerView);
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
    protected void onDestroy() {
        if (dataStore != null) {
            dataStore.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
    	// Both flags are cleared on every return, so a flag set when launching a child covers only
    	// the stop caused by that launch.
    	finishedByBack = false;
    	startedOtherActivity = false;

        int space2switch = dataStore.getInt("Space2Switch");
        // Row 3, the second space, shows whether a second pattern is set.
        if(settingsItems.size() > 3)
          ((Common.TData) settingsItems.get(3)).value = space2switch;
        settingsAdapter.notifyDataSetChanged();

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
        Intent  actResult = new Intent();
        if(!finishedByBack && !startedOtherActivity )
        	actResult.putExtra("security_stop", SecurityManageActivity.STOPED);
        setResult(Activity.RESULT_OK, actResult);
        if(!isFinishing() && !startedOtherActivity){
            finish();
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
      // Only clicks from the first group's list are handled; positions follow the order of
      // settingsItems, and row 1 has no case here.
      if(((SettingsHeaderView)headerViews.get(0)).listView == parent){
        switch(position){
          case 0:{
            // Set before launching so the onStop that follows neither reports a stop nor finishes
            // this screen.
            startedOtherActivity = true;
            Intent  intent = new Intent(this, SecurityLockActivity.class);
            // Asks the lock screen for option "1" and passes the active space along.
            intent.putExtra("security_options", "1");
            intent.putExtra("security_sapce_used", spaceUsed);
            startActivityForResult(intent, 20);
            break;
          }
          case 2:{ //set nofication
              String inputTitle = getString(R.string.vipmanage_dialog_title_setnotication);
              String inputContext = getString(R.string.vipmanage_dialog_title_setnotication_prompt);
              String noticationContent = getVipNoticeText();
              // The dialog is prefilled from the same key the row summary used, chosen by the
              // space number.
              if(spaceUsed == 3) {
                  noticationContent = getVipNoticeTextSecondary();
              }

              pendingAction = SettingsDialogType.SET_VIP_NOTICATION;
              LayoutInflater inputFactory = LayoutInflater.from(this);
              final View inputView = inputFactory.inflate(R.layout.single_data_input_custom_notication, null);
              notificationInput =  (EditText) inputView.findViewById(R.id.dataEdwin);
              notificationInput.setText(noticationContent);

              TextView noticationPromptTextView   = (TextView)inputView.findViewById(R.id.dataPrompt);
              noticationPromptTextView.setText(inputContext);

              AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
              dialog.setTitle(inputTitle);
              dialog.setView(inputView);
              // The OK and Cancel listeners get this activity, through which they can reach
              // pendingAction and notificationInput.
              dialog.setPositiveButton(R.string.button_ok, new NotificationOkListener(this));
              dialog.setNegativeButton(R.string.button_cancel, new NotificationCancelListener(this));
              dialog.create();
              dialog.show();
              break;
            }
          case 3:{
            startedOtherActivity = true;
            startActivityForResult(new Intent(this, SecuritySpace2Activity.class), 10);
            break;
          }
        }// switch(position)
      }
    }

    /** A checkbox row changed: the vibration row (optionId 1) is stored. */
    @Override
    public void onSettingChanged(Common.TData item) {
        if (item.optionId == 1)
            dataStore.putInt("PasswordVibrate", item.value);
    }
}
