/*
 * Keeps a per-space list of entries in the encrypted store's PasswordBoxTable and lets the user
 * add and rename them through a one-field dialog. onCreate opens the store, reads the active space
 * number and loads only the rows whose Type equals it. It then binds those rows to the list
 * through PasswordListAdapter. The add button and the options menu open the dialog in mode 0, and
 * a row tap records selectedIndex and opens a per-row option list. addPassword and updatePassword
 * both read the text field that the latest showInputDialog call stored in usernameInput, so that
 * dialog must have been shown first. Leaving the screen any way but Back reports a stop to the
 * caller and finishes.
 */
package com.synora.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SecurityPasswordActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Set to this activity in onCreate; every AlertDialog builder in the class is created on it.
     */
    static Context appContext;
    ListView listView;
    DataEncryptDb dataStore;
    /**
     * Active space number read from the SpaceUsed key; it filters which rows are loaded and is
     * stamped as the type of each new entry.
     */
    private int spaceUsed;
    /**
     * Produces a 14-digit stamp that addPassword stores as a new entry's summary.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Eight-digit day stamp that updatePassword writes as the summary of a changed entry.
     */
    public static final SimpleDateFormat dayStampFormat = new SimpleDateFormat("yyyyMMdd");
    ArrayList passwordList;
    PasswordListAdapter passwordAdapter;
    /**
     * Position of the last tapped row, set in onItemClick; updatePassword indexes passwordList
     * with it, and at the initial -1 ArrayList.get would throw.
     */
    int selectedIndex = -1;
    /**
     * Holds the mode passed to showInputDialog (0 add, 1 modify). resetEditingMode puts it back
     * to -1.
     */
    int editingMode = -1;
    TextView emptyTextView;
    /**
     * Set only by the Back key, so onStop can tell a deliberate exit from being covered or sent to
     * the background.
     */
    private boolean finishedByBack;
    EditText usernameInput;

    /**
     * Shows message in a one-button dialog whose OK is handled by ReviewOkListener bound to the
     * given activity.
     */
    static void showPasswordReview(SecurityPasswordActivity activity, String message){
        new AlertDialog.Builder(appContext).setTitle(R.string.description_password_review_dialog_title).setMessage(message)
                .setPositiveButton(R.string.ok, new ReviewOkListener(activity)).show();
    }

    // Mode 1 opens the dialog for modifying an entry, mode 0 for adding one
    private void showInputDialog(String username, int mode){
        editingMode = mode;
        LayoutInflater factory = LayoutInflater.from(this);
        final View inputView = factory.inflate(R.layout.security_pwd_input, null);
        // Kept in a field because the OK handler runs after this method returns; each call
        // replaces it with the new dialog's field.
        usernameInput = (EditText)inputView.findViewById(R.id.e_username);
        usernameInput.setText(username);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(mode==1 ? getString(R.string.pwd_modify_coffer_title) : getString(R.string.pwd_coffer_title));
        builder.setView(inputView);
        builder.setPositiveButton(R.string.ok, new InputOkListener(this));
        builder.setNegativeButton(R.string.cancel, new InputCancelListener(this));
        builder.create();
        builder.show();
    }

    static void showModifyDialog(SecurityPasswordActivity activity, String username){
        activity.showInputDialog(username, 1);
    }

    static void showPromptDialog(SecurityPasswordActivity activity, String message){
        new AlertDialog.Builder(appContext).setTitle(R.string.dialog_prompt_title).setMessage(message)
                .setPositiveButton(R.string.ok, new PromptOkListener(activity)).show();
    }

    static void resetEditingMode(SecurityPasswordActivity activity){
        activity.editingMode = -1;
    }
    
    /**
     * Builds the entry from the dialog text, the current 14-digit stamp and the active space,
     * inserts it into the table, and appends the same object to the list so the view matches the
     * store without a reload.
     */
    public final void addPassword(){
    	Common.TData newData = new Common.TData();
    	newData.title = usernameInput.getText().toString();
    	newData.summary = timestampFormat.format(new Date());
    	newData.type = spaceUsed;
    	dataStore.insert("PasswordBoxTable", newData);
    	passwordList.add(newData);
    	// The list now holds at least the new entry, so the empty text is swapped for the list.
    	if(passwordList.size() > 0){
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
    	}
    	// Switches to a separate list_view_layout only when both list and adapter are missing;
    	// onCreate sets both.
    	if(passwordAdapter == null && listView == null){
	    	setContentView(R.layout.list_view_layout);
	        listView = (ListView)findViewById(R.id.scanViewList);
	        listView.setOnItemClickListener(this);
	        passwordAdapter = new PasswordListAdapter(this, this, passwordList);
	        listView.setAdapter(passwordAdapter);
    	}
    	passwordAdapter.notifyDataSetChanged();
    }

    /**
     * Renames the entry at selectedIndex in place, restamps its summary with the day format,
     * writes the same object back through update and redraws the list.
     */
    public final void updatePassword(){
        ((Common.TData)passwordList.get(selectedIndex)).title = usernameInput.getText().toString();
        ((Common.TData)passwordList.get(selectedIndex)).summary = dayStampFormat.format(new Date());
        dataStore.update("PasswordBoxTable", (Common.TData)passwordList.get(selectedIndex));
        passwordAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.security_pwd, R.string.passworkd_coffer_title);
        dataStore = new DataEncryptDb(this);
        appContext = this;
        // Must run before getInt and query read from the store.
        dataStore.open();
        passwordList = new ArrayList();
        // Read before the query because it is the value matched against the Type column; with
        // SpaceUsed 3, only rows of type 3 are listed.
        spaceUsed = dataStore.getInt("SpaceUsed");
        dataStore.query("PasswordBoxTable", passwordList, "Type", spaceUsed, true);
        emptyTextView = (TextView)contentView.findViewById(R.id.nullTextView);
        emptyTextView.setText(R.string.password_coffer_empty);

        listView = (ListView)contentView.findViewById(R.id.scanViewList);
        listView.setOnItemClickListener(this);
        passwordAdapter = new PasswordListAdapter(this, this, passwordList);
        listView.setAdapter(passwordAdapter);
        // The list stays visible even when empty; only the empty text's visibility depends on the
        // row count.
        listView.setVisibility(View.VISIBLE);
        if(passwordList.size() > 0)
        	emptyTextView.setVisibility(View.GONE);
        else
        	emptyTextView.setVisibility(View.VISIBLE);
        super.setRightButtonImage(R.drawable.right_button_add);
        super.setRightButtonVisible(true);
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(R.drawable.icon_sec_note);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back marks finishedByBack before finishing, so onStop leaves the stop flag out of the
    	// result; other keys return false without reaching the superclass.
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
    protected void onResume() {
    	super.onResume();
    	// Paired with onActivityPause in onPause, so each visible period adds and removes exactly one
    	// reference.
    	AppLockTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockTracker.onActivityPause(this);
    }

    /**
     * A stop not caused by Back, such as pressing Home, puts security_stop = STOPED into the
     * result, and the activity then finishes unless it is already finishing.
     */
    @Override
    protected void onStop() {
        Intent  actResult = new Intent();
        if(!finishedByBack)
        	actResult.putExtra("security_stop", SecurityManageActivity.STOPED);
        setResult(Activity.RESULT_OK, actResult);
        if(!isFinishing()){
            finish();
        }
        super.onStop();
    }

    @Override
    public void onCustomerClick(View v){
        super.onCustomerClick(v);
        switch(v.getId()){
        case R.id.settingsLayout:
        	// A click on settingsLayout opens the add dialog with an empty name.
        	showInputDialog("", 0);
        	break;
        }
    }
    
    @Override
    protected void onDestroy() {
        if (dataStore != null) {
            dataStore.close();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(R.string.select_prompt);
        builder.setItems(R.array.pwd_coffer_context_array, new PasswordMenuClickListener(this));
        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setSelector(R.drawable.selector_nomi_list);
        return dialog;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Stored first so it is current when the menu choice is handled; the position also serves
        // as the dialog id.
        selectedIndex = position;
		showDialog(position);
	}

    static final int menuAddIndex = 0;
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        menu.add(0, menuAddIndex, 0, R.string.add).setIcon(R.drawable.menu_add_icon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case menuAddIndex:{
                showInputDialog("", 0);
                break;
            }
        }
        // Reports every item as handled after the superclass has seen it.
        return true;
    }
}
