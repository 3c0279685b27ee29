/*
 * Shows three tabs for a list of VIP numbers and for the messages and calls logged for them, all
 * kept in a DataEncryptDb. Each tab switch or resume reloads the shared listData for the visible
 * tab, so listData, selectedPosition and the matching adapter refer to the rows of the tab on
 * screen. spaceUsed, read from the db in onCreate, picks which space's rows are shown: value 3
 * selects log types 10000 for calls and 20000 for messages, any other value 1000 and 2000. Imports
 * and bulk deletes run on new threads started here after a progress dialog is shown. onStop
 * finishes the activity and returns a stop result unless keepActivity or userExited was set first.
 */
package com.synora.security;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.CacheHelper;
import com.synora.security.Function.Common;
import com.synora.security.Function.Common.TData;
import com.synora.security.Function.ContactInfo;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.config.AppFlags;
import com.synora.security.contact.ContactLookup;
import com.synora.security.importer.ImportListener;
import com.synora.security.message.SmsLogImporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One instance takes list clicks, checkbox changes, tab changes and import results for all three
 * tabs; the tab on screen decides which branch of each handler runs.
 */
public class SecurityVipActivity extends BaseActivity implements
		OnItemClickListener, OnCheckedChangeListener, OnTabChangeListener,
		ImportListener {
	/**
	 * These indexes follow the order of addTab in onCreate and of tabTags, and onItemClick passes
	 * them to showDialog as dialog ids.
	 */
	final static int TAB_MANAGE_INDEX = 0;
	final static private int TAB_MESSAGE_INDEX = 1;
	final static private int TAB_CALL_INDEX = 2;

	/**
	 * All menu ids are added hidden in onCreateOptionsMenu, and onPrepareOptionsMenu shows the set
	 * that fits the tab and selectionMode.
	 */
	static final private int MENU_ITEM_ADD = 10;
	static final private int MENU_ITEM_DELETE = 11;

	static final private int MENU_ITEM_MARK_ALL = 20;
	static final private int MENU_ITEM_DELETE_ALL = 21;
	static final private int MENU_ITEM_BACK = 22;

	static final private int MENU_ITEM_MESSAGE_ADD = 4;
	static final private int MENU_ITEM_MESSAGE_DELETE = 5;
	static final private int MENU_ITEM_LOG_DELETE = 6;

	/**
	 * The spaceUsed value that switches log types to 10000 for calls and 20000 for messages.
	 */
	static final private int SECOND_SPACE = 3;

	/**
	 * onTabChanged compares tab ids against these strings, so their order must match the tab
	 * indexes.
	 */
	private static final String[] tabTags = { "VipManage", "VipMessage",
			"VipCall" };
	/**
	 * Set in onCreate and used as the context of each AlertDialog.Builder in this class.
	 */
	static Context appContext;

	ListView vipListView;
	ListView messageListView;
	ListView callListView;

	CallerListAdapter vipAdapter;
	MessageListAdapter messageAdapter;
	CallLogAdapter callAdapter;
	ProgressDialog progressDialog;
	CacheHelper cacheHelper;

	private MenuItem addItem;
	private MenuItem deleteItem;

	private MenuItem markAllItem;
	private MenuItem deleteAllItem;
	private MenuItem backItem;

	private MenuItem addMessageItem;
	private MenuItem clearMessageItem;

	private MenuItem clearCallItem;

	AlertDialog inputDialog;
	Button okButton;
	Button cancelButton;

	DataEncryptDb vipDb;
	/**
	 * Rows of the tab now shown; loadVipList, loadMessageList and loadCallList each replace it
	 * with a new list.
	 */
	ArrayList listData;
	TabHost tabHost;
	Handler handler = new VipHandler(this);

	/**
	 * Filled by importContacts with each stored row whose last 9 digits match an imported number,
	 * then shown by showDuplicateDialog.
	 */
	ArrayList duplicateItems = new ArrayList();

	TextView emptyManageText;
	TextView emptyMessageText;
	TextView emptyCallText;
	EditText nameInput;
	EditText numberInput;
	TextView errorText;
	Animation shakeAnimation;

	boolean stopped;
	boolean allMarked;
	boolean savedAllMarked;
	private boolean userExited;
	/**
	 * While true, onStop neither finishes the activity nor adds the stop extra; it is set before
	 * dialogs or child screens are opened and cleared in onResume.
	 */
	boolean keepActivity;
	/**
	 * When true, deleting a list entry also passes its number to deleteSystemRecords.
	 */
	boolean deleteFromSystem;
	/**
	 * When true, importContacts writes the dialog's name and number into the selected row instead
	 * of inserting new rows.
	 */
	boolean isUpdate;

	/**
	 * 0 for add and 1 for modify, as passed to showInputDialog.
	 */
	int dialogMode = -1;
	/**
	 * Index into listData of the row last clicked on the manage or call tab.
	 */
	int selectedPosition = -1;
	/**
	 * 0 is normal browsing and 1 is multi-select for deletion; setSelectionMode also clears
	 * allMarked.
	 */
	int selectionMode = 0;
	int spaceUsed;

	private int notificationType;
	private NotificationManager mNotificationManager;

	String originalNumber;
	/**
	 * Checked TData rows of the manage tab; onCheckedChanged adds and removes them.
	 */
	HashSet selectedItems;

	void showUncancelableProgress() {
		showProgress(false);
	}

	/**
	 * On the message tab one deleteByType call removes every message of this space's type; on the
	 * call tab only the loaded rows are deleted one by one. Either way the list is emptied and the
	 * empty-text view is shown.
	 */
	void clearCurrentLogs() {
		if (tabHost.getCurrentTab() == TAB_MESSAGE_INDEX) {
			// Example: spaceUsed 3 gives 20000, and 1 or 2 give 2000, the same types
			// loadMessageList reads.
			int logType = spaceUsed == SECOND_SPACE ? 20000 : 2000;
			vipDb.deleteByType("UserLogTable", logType);
			listData.clear();
			messageAdapter.notifyDataSetChanged();
			if (listData.size() == 0) {
				messageListView.setVisibility(View.GONE);
				emptyMessageText.setVisibility(View.VISIBLE);
			}
		} else if (tabHost.getCurrentTab() == TAB_CALL_INDEX) {
			int size = listData.size();
			for (int i = 0; i < size; i++) {
				vipDb.delete("UserLogTable", (TData) listData.get(i));
			}
			listData.clear();
			callAdapter.notifyDataSetChanged();
			if (listData.size() == 0) {
				callListView.setVisibility(View.GONE);
				emptyCallText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The progress dialog here can be cancelled, unlike the one from showUncancelableProgress;
	 * DeleteTask runs on its own thread.
	 */
	void startDeleteTask() {
		showProgress(true);
		new Thread(new DeleteTask(this)).start();
	}

	/**
	 * For each row the stored number is read by the row's id before the row is deleted, then
	 * passed to deleteSystemRecords when deleteFromSystem is set; listData is emptied at the end.
	 */
	void deleteListedEntries() {
		for (TData data : (ArrayList<TData>) listData) {
			String number = vipDb.findNumberById(String.valueOf(data.id));
			vipDb.delete("UserListTable", data);
			if (deleteFromSystem) {
				vipDb.deleteSystemRecords(number);
			}
		}
		listData.clear();
	}

	/**
	 * The other space is checked before the current one, and the text names whichever space holds
	 * the number. Example: spaceUsed 2 with the number stored in the other space returns the
	 * space1 text. A number found in neither returns an empty string.
	 */
	String getExistPrompt(String number) {
		if (vipDb.isInOtherSpace(number)) {
			return spaceUsed == 2 ? getString(R.string.vip_list_exist_space1)
					: getString(R.string.vip_list_exist_space2);
		}
		if (vipDb.isInCurrentSpace(number)) {
			return spaceUsed == 2 ? getString(R.string.vip_list_exist_space2)
					: getString(R.string.vip_list_exist_space1);
		}
		return "";
	}

	/**
	 * Builds a fresh name and number dialog each call and keeps originalNumber so the OK listener
	 * can compare it with the edited number. isUpdate is reset to false here, whatever the mode.
	 */
	void showInputDialog(String name, String number, int mode) {
		isUpdate = false;
		dialogMode = mode;
		View view = LayoutInflater.from(this).inflate(R.layout.phone_input,
				null);
		nameInput = (EditText) view.findViewById(R.id.e_username);
		nameInput.setText(name);
		numberInput = (EditText) view.findViewById(R.id.e_password);
		numberInput.setText(number);
		originalNumber = number;
		errorText = (TextView) view.findViewById(R.id.error);
		errorText.setText("");
		errorText.setVisibility(View.GONE);
		inputDialog = new AlertDialog.Builder(appContext).create();
		// A mode other than 0 or 1 leaves the dialog without a title.
		switch (mode) {
		case 0:
			inputDialog.setTitle(R.string.menu_add_manually);
			break;
		case 1:
			inputDialog.setTitle(R.string.menu_modify);
			break;
		}
		inputDialog.setView(view);
		// The empty Message objects only make the dialog create both buttons; getButton returns
		// them once show() has run, so the listeners below must be set after it.
		inputDialog.setButton(getString(R.string.button_ok), new Message());
		inputDialog.setButton2(getString(R.string.button_cancel),
				new Message());
		inputDialog.show();
		// Click handling is attached to the buttons once the dialog is shown
		okButton = inputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new InputOkClickListener(this));
		cancelButton = inputDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new InputCancelClickListener(this));
	}

	/**
	 * Reloads the rows of every space, so a number already stored in either space counts as a
	 * duplicate. Each contact is matched against them by its last 9 digits; matches go to
	 * duplicateItems, and each other contact is inserted or, in update mode, written into the
	 * selected row.
	 */
	void importContacts(List contacts) {
		duplicateItems.clear();
		// The row being modified, taken before listData is reloaded with every space's rows.
		TData selected = isUpdate ? (TData) listData.get(selectedPosition) : null;
		listData.clear();
		vipDb.loadAll("UserListTable", listData, "Type");
		for (int i = 0; i < contacts.size(); i++) {
			String number = ((ContactInfo) contacts.get(i)).number;
			// A contact without a number is skipped and is neither inserted nor listed as a
			// duplicate.
			if (number == null) {
				continue;
			}
			// Numbers are compared by their last 9 digits
			String suffix = number.length() > 9 ? number.substring(
					number.length() - 9, number.length()) : number;
			boolean exists = false;
			for (int j = 0; j < listData.size(); j++) {
				String existingNumber = ((TData) listData.get(j)).number;
				String existingSuffix = existingNumber.length() > 9 ? existingNumber
						.substring(existingNumber.length() - 9,
								existingNumber.length()) : existingNumber;
				int existingType = ((TData) listData.get(j)).type;
				if (suffix.equals(existingSuffix)) {
					TData duplicate = new TData();
					duplicate.number = ((TData) listData.get(j)).number;
					duplicate.type = existingType;
					duplicateItems.add(duplicate);
					exists = true;
					break;
				}
			}
			if (!exists) {
				// In update mode the values come from the dialog fields, not from the contact.
				// isUpdate is cleared after the first non-duplicate, so any further contacts are
				// inserted.
				if (isUpdate) {
					selected.name = nameInput.getText().toString();
					selected.number = numberInput.getText().toString();
					vipDb.update("UserListTable", selected);
				} else {
					ContactInfo contact = (ContactInfo) contacts.get(i);
					// A contact whose name equals the unknown-name prompt text is stored under its
					// altName.
					String name = contact.name
							.equals(getString(R.string.unknow_name_prompt)) ? contact.altName
							: contact.name;
					String cleanNumber = contact.number;
					// Example: "+86 138-1234-5678" becomes "13812345678" after "+86", dashes and
					// spaces are removed.
					if (cleanNumber != null) {
						cleanNumber = cleanNumber.replace("+86", "")
								.replace("-", "").replace(" ", "");
					}
					TData data = new TData();
					data.name = name;
					data.number = cleanNumber;
					// New rows go to the current space with kind and flag both set to 1.
					data.type = spaceUsed;
					data.kind = 1;
					data.flag = 1;
					vipDb.insert("UserListTable", data);
				}
				isUpdate = false;
			}
		}
	}

	private void cancelNotification(int notificationId) {
		mNotificationManager.cancel(notificationId);
	}

	void showWarningDialog(String message) {
		new AlertDialog.Builder(appContext)
				.setTitle(R.string.warning_title)
				.setMessage(message)
				.setPositiveButton(R.string.scan_cloundy_dialog_yes,
						new WarningConfirmListener(this))
				.setNegativeButton(R.string.scan_cloundy_dialog_no,
						new WarningCancelListener(this)).show();
	}

	/**
	 * Each call makes a new dialog and overwrites progressDialog, so only the most recent one
	 * stays reachable through the field.
	 */
	private void showProgress(boolean isCancel) {
		progressDialog = new ProgressDialog(SecurityVipActivity.this);
		progressDialog.setMessage(getResources().getString(
				R.string.progressbar));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancel);
		progressDialog.show();
	}

	/**
	 * Shows only the rows of the current space, sorted with VipComparator. The empty text replaces
	 * the list when nothing is stored.
	 */
	final void loadVipList() {
		vipListView = (ListView) this.findViewById(R.id.vipListView);
		listData = new ArrayList();
		vipDb.query("UserListTable", listData, "Type", spaceUsed, true);
		vipDb.markNumber(Common.encodeNumber("10010"), 1);
		Collections.sort(listData, new VipComparator(this));
		vipAdapter = new CallerListAdapter(this, this, listData);
		vipListView.setAdapter(vipAdapter);
		vipListView.setOnItemClickListener(this);
		if (listData.size() == 0) {
			emptyManageText.setVisibility(View.VISIBLE);
			vipListView.setVisibility(View.GONE);
		} else {
			emptyManageText.setVisibility(View.GONE);
			vipListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * selectedItems is not cleared here; MENU_ITEM_BACK clears it itself.
	 */
	final void setSelectionMode(int mode) {
		allMarked = false;
		selectionMode = mode;
	}

	/**
	 * Copies the messages and calls of one number into UserLogTable and then removes them from the
	 * system stores. Calls are matched by numberSuffix over the whole call log.
	 */
	void importNumberLogs(String number) {
		ArrayList messages = SmsLogImporter.readMessages(this, number,
				vipDb.findByNumber(number));
		for (int i = 0; i < messages.size(); i++) {
			TData data = (TData) messages.get(i);
			// In the second space messages are stored as type 20000; loadMessageList and
			// clearCurrentLogs select that same type there.
			if (spaceUsed == SECOND_SPACE) {
				// In the second space messages are stored as type 20000, the same value
				// loadMessageList and clearCurrentLogs select with in that space.
				data.type = 20000;
			}
			vipDb.insert("UserLogTable", data);
		}
		SmsLogImporter.deleteMessages(this, number);
		ArrayList calls = new ArrayList();
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,
				null, null);
		// The query has no selection, so every call log row is read and filtered here.
		while (cursor.moveToNext()) {
			String callNumber = cursor.getString(cursor
					.getColumnIndex("number"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			int callType = cursor.getInt(cursor.getColumnIndex("type"));
			if (DataEncryptDb.numberSuffix(callNumber).equals(DataEncryptDb.numberSuffix(number))) {
				TData data = new TData();
				data.number = callNumber;
				data.name = ContactLookup.findName(this, callNumber);
				// The system call type is shifted by 1010, so a type 1 call is stored as kind
				// 1011.
				data.kind = callType + 1010;
				data.date = date;
				data.type = 1000;
				calls.add(data);
			}
		}
		cursor.close();
		for (int i = 0; i < calls.size(); i++) {
			TData data = (TData) calls.get(i);
			if (spaceUsed == SECOND_SPACE) {
				// Calls are stored as type 10000 in the second space and as 1000 otherwise,
				// matching the values loadCallList queries with.
				data.type = 10000;
			}
			vipDb.insert("UserLogTable", data);
		}
		// Calls are copied above and deleted here by the same last 9 digits.
		String suffix = number.length() > 9 ? number.substring(
				number.length() - 9, number.length()) : number;
		getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				"number like ?", new String[] { "%" + suffix });
	}

	private void loadMessageList() {
		// Opening the message tab resets the stored notify count and cancels notification 1001.
		vipDb.putInt("VipMsgNotifyTimes", 0);
		mNotificationManager.cancel(1001);
		messageListView = (ListView) this.findViewById(R.id.vipMessageView);
		listData = new ArrayList();
		int logType = spaceUsed == SECOND_SPACE ? 20000 : 2000;
		vipDb.loadMessages(listData, logType);
		// Bodies are cut to 18 characters for the list, so a 30-character body keeps its first 18
		// and a 10-character body is unchanged. Each row's type is then replaced with the one
		// getTypeByThread gives for its thread.
		for (int i = 0; i < listData.size(); i++) {
			((TData) listData.get(i)).body = ((TData) listData.get(i)).body
					.substring(0, ((TData) listData.get(i)).body.length() > 18 ? 18
							: ((TData) listData.get(i)).body.length());
			((TData) listData.get(i)).type = vipDb
					.getTypeByThread(((TData) listData.get(i)).threadId);
		}
		messageAdapter = new MessageListAdapter(this, this, listData);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnItemClickListener(this);
		if (listData.size() == 0) {
			emptyMessageText.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
		} else {
			emptyMessageText.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
		}
	}

	private void loadCallList() {
		 // Opening the call tab resets its notify count and cancels notification 1003.
		 vipDb.putInt("VipCallNotifyTimes", 0);
		mNotificationManager.cancel(1003);
		callListView = (ListView) this.findViewById(R.id.vipCallView);
		listData = new ArrayList();
		// Example: spaceUsed 3 reads type 10000 rows, any other space type 1000, the values
		// importNumberLogs stores calls with.
		int logType = spaceUsed == SECOND_SPACE ? 10000 : 1000;
		vipDb.query("UserLogTable", listData, "Type", logType, false);
		callAdapter = new CallLogAdapter(this, this, listData);
		callListView.setAdapter(callAdapter);
		callListView.setOnItemClickListener(this);
		cancelNotification(1003);
		if (listData.size() == 0) {
			emptyCallText.setVisibility(View.VISIBLE);
			callListView.setVisibility(View.GONE);
		} else {
			emptyCallText.setVisibility(View.GONE);
			callListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same confirmation serves both the message tab and the call tab; the OK listener decides
	 * what is cleared.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle(R.string.vip_message_delete_title);
		builder.setMessage(R.string.vip_message_delete_msg);
		builder.setPositiveButton(R.string.button_ok,
				new DeleteMessageOkListener(this));
		builder.setNegativeButton(R.string.button_cancel,
				new DeleteMessageCancelListener(this));
		builder.show();
	}

	/**
	 * Lists duplicateItems in a dialog; the header text of the reused layout is hidden.
	 */
	void showDuplicateDialog() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.call_harassment, null);
		((TextView) view.findViewById(R.id.text1)).setVisibility(View.GONE);
		ListView duplicateListView = (ListView) view
				.findViewById(R.id.mListView);
		duplicateListView.setAdapter(new DuplicateListAdapter(this, this,
				duplicateItems));
		duplicateListView.setCacheColorHint(0);
		new AlertDialog.Builder(appContext).setView(view)
				.setTitle(R.string.warning_title)
				.setPositiveButton(R.string.button_ok,
						new DuplicateOkListener(this)).show();
	}

	/**
	 * AddMenuItemListener gets the index of the chosen item: 0 contacts, 1 call log, 2 messages, 3
	 * manual entry.
	 */
	private void showAddMenu() {
		String[] items = new String[] {
				getString(R.string.menu_add_contacts),
				getString(R.string.menu_add_log),
				getString(R.string.menu_add_message),
				getString(R.string.menu_add_manually) };
		AlertDialog dialog = new AlertDialog.Builder(appContext).setTitle(
				R.string.select_prompt).setItems(items,
				new AddMenuItemListener(this)).create();
		dialog.getListView().setSelector(R.drawable.selector_nomi_list);
		dialog.show();
	}

	/**
	 * Cleans the number the same way importContacts does, saves the row, then reloads the list so
	 * it is sorted again and listData is replaced.
	 */
	void updateSelectedEntry() {
		((TData) listData.get(selectedPosition)).name = nameInput
				.getText().toString();
		String number = numberInput.getText().toString();
		String cleanNumber = number != null ? number.replace("+86", "")
				.replace("-", "").replace(" ", "") : number;
		((TData) listData.get(selectedPosition)).number = cleanNumber;
		vipDb.update("UserListTable", (TData) listData.get(selectedPosition));
		loadVipList();
	}

	void markKeepActivity() {
		keepActivity = true;
	}

	/**
	 * On the message tab only the view is refreshed and no row is removed here; on the call tab
	 * the row at selectedPosition is deleted from the db and from listData.
	 */
	void removeSelectedLog() {
		if (tabHost.getCurrentTab() == TAB_MESSAGE_INDEX) {
			messageAdapter.notifyDataSetChanged();
			if (listData.size() == 0) {
				messageListView.setVisibility(View.GONE);
				emptyMessageText.setVisibility(View.VISIBLE);
			}
		} else if (tabHost.getCurrentTab() == TAB_CALL_INDEX) {
			vipDb.delete("UserLogTable", (TData) listData.get(selectedPosition));
			listData.remove(selectedPosition);
			callAdapter.notifyDataSetChanged();
			if (listData.size() == 0) {
				callListView.setVisibility(View.GONE);
				emptyCallText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The number is read by id before the row is deleted so it can still be passed to
	 * deleteSystemRecords.
	 */
	void deleteSelectedEntry() {
		TData data = (TData) listData.get(selectedPosition);
		String number = vipDb.findNumberById(String.valueOf(data.id));
		vipDb.delete("UserListTable", data);
		if (deleteFromSystem) {
			vipDb.deleteSystemRecords(number);
		}
		listData.remove(selectedPosition);
		if (listData.size() == 0) {
			emptyManageText.setVisibility(View.VISIBLE);
			vipListView.setVisibility(View.GONE);
		}
		vipAdapter.notifyDataSetChanged();
	}

	void exitSelectionMode() {
		setSelectionMode(0);
	}

	/**
	 * The progress dialog cannot be cancelled, and allMarked is copied to savedAllMarked before
	 * ImportTask starts on its own thread.
	 */
	public final void startBackgroundSync() {
		showProgress(false);
		savedAllMarked = allMarked;
		new Thread(new ImportTask(this)).start();
	}

	@Override
	public final void onContactsFound(List contacts) {
		if (contacts.size() > 0) {
			keepActivity = true;
			new AlertDialog.Builder(appContext)
					.setTitle(getString(R.string.dialog_prompt_title))
					.setCancelable(false)
					.setMessage(
							getString(R.string.vipmanage_dialog_insert_message))
					.setPositiveButton(getString(R.string.button_ok),
							new ImportConfirmClickListener(this, contacts))
					.setNegativeButton(getString(R.string.button_cancel),
							new ImportCancelClickListener(this, contacts))
					.show();
		}
	}

	/**
	 * Request code 10 is used for both the message screen and the compose screen. When the child
	 * returns the stop extra, this activity passes it on in its own result and finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (data != null && data.getIntExtra("security_stop", 0) == SecurityManageActivity.STOPED) {
				Intent i = new Intent();
				i.putExtra("security_stop", SecurityManageActivity.STOPED);
				setResult(RESULT_OK, i);
				this.finish();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Each checkbox's id is read as its row position in listData, so the adapter must set the
		// ids to positions.
		int pos = ((CheckBox) buttonView).getId();
		if (isChecked) {
			selectedItems.add(listData.get(pos));
		} else {
			selectedItems.remove(listData.get(pos));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentLayout must run before contentView and titleIcon are used below.
		setContentLayout(R.layout.security_vip, R.string.privacy_title);
		appContext = this;
		vipDb = new DataEncryptDb(this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationType = getIntent().getIntExtra("notification", 0);
		tabHost = (TabHost) contentView.findViewById(R.id.tabhost);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

		// Tab 页装饰代码，通过inflate 获取一个View
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.security_vip_tab_left, null);
		TextView tvName = (TextView) ll.findViewById(R.id.tab_label);
		tvName.setText(R.string.vip_tab_1_prompt);

		LinearLayout ll2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.security_vip_tab_middle, null);
		tvName = (TextView) ll2.findViewById(R.id.tab_label);
		tvName.setText(R.string.vip_tab_2_prompt);

		LinearLayout ll3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.security_vip_tab_right, null);
		tvName = (TextView) ll3.findViewById(R.id.tab_label);
		tvName.setText(R.string.vip_tab_3_prompt);

		// 加入Tabs 页
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec(tabTags[TAB_MANAGE_INDEX])
				.setIndicator(ll)
				.setContent(
						R.id.vip_manage_tab1));
		tabHost.addTab(tabHost.newTabSpec(tabTags[TAB_MESSAGE_INDEX])
				.setIndicator(ll2)
				.setContent(
						R.id.vip_manage_tab2));
		tabHost.addTab(tabHost.newTabSpec(tabTags[TAB_CALL_INDEX])
				.setIndicator(ll3)
				.setContent(
						R.id.vip_manage_tab3));

		tabHost.setOnTabChangedListener(this);

		emptyManageText = (TextView) tabHost.getTabContentView().findViewById(
				R.id.vip_manage_tab1_text);
		emptyManageText.setText(getString(R.string.spam_list_empty));
		emptyMessageText = (TextView) tabHost.getTabContentView().findViewById(
				R.id.vip_manage_tab2_text);
		emptyMessageText.setText(getString(R.string.no_record));
		emptyCallText = (TextView) tabHost.getTabContentView().findViewById(
				R.id.vip_manage_tab3_text);
		emptyCallText.setText(getString(R.string.no_record));

		// AppFlags.importPending is cleared right after it is checked, so only one creation
		// registers the import callback per request.
		if (this.getIntent() != null && AppFlags.importPending) {
			setCallback(new ImportCallback(this));
		}
		AppFlags.importPending = false;
		// The space is read once per creation; a change in the db shows only after the activity is
		// created again.
		spaceUsed = vipDb.getInt("SpaceUsed");
		selectedItems = new HashSet();
		super.setRightButtonImage(R.drawable.right_button_add);
		super.setRightButtonVisible(true);
		titleIcon.setVisibility(View.VISIBLE);
		titleIcon.setImageResource(R.drawable.icon_sec_phone);
	}

	/**
	 * The id is the tab index passed by onItemClick: the manage tab gets the VIP options, any
	 * other id the call log options. showDialog reuses a created dialog for the same id.
	 */
	protected Dialog onCreateDialog(int id) {
		String[] values;
		if (id == TAB_MANAGE_INDEX) {
			values = getResources().getStringArray(R.array.vip_mgr_context_array);
		} else {
			values = this.getResources().getStringArray(
					R.array.call_log_context_array);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle(R.string.select_prompt);
		builder.setItems(values, new ContextMenuItemListener(this));
		AlertDialog dialog = builder.create();
		dialog.getListView().setSelector(R.drawable.selector_nomi_list);
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Every item starts hidden; onPrepareOptionsMenu decides which ones show.
		addItem = menu.add(0, MENU_ITEM_ADD, 0, R.string.menu_add);
		addItem.setIcon(R.drawable.menu_add_icon);
		addItem.setVisible(false);
		deleteItem = menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
		deleteItem.setIcon(R.drawable.menu_delete);
		deleteItem.setVisible(false);

		markAllItem = menu.add(0, MENU_ITEM_MARK_ALL, 0,
				R.string.button_markall);
		markAllItem.setIcon(R.drawable.menu_allcheck);
		markAllItem.setVisible(false);
		deleteAllItem = menu.add(0, MENU_ITEM_DELETE_ALL, 0,
				R.string.menu_delete);
		deleteAllItem.setIcon(R.drawable.menu_delete);
		deleteAllItem.setVisible(false);
		backItem = menu.add(0, MENU_ITEM_BACK, 0, R.string.button_backl);
		backItem.setIcon(R.drawable.menu_back);
		backItem.setVisible(false);

		addMessageItem = menu.add(0, MENU_ITEM_MESSAGE_ADD, 0,
				R.string.vip_message_menu_add);
		addMessageItem.setIcon(R.drawable.menu_new_message);
		addMessageItem.setVisible(false);
		clearMessageItem = menu.add(0, MENU_ITEM_MESSAGE_DELETE, 0,
				R.string.menu_clear);
		clearMessageItem.setIcon(R.drawable.menu_clear_icon);
		clearMessageItem.setVisible(false);

		clearCallItem = menu.add(0, MENU_ITEM_LOG_DELETE, 0,
				R.string.menu_clear);
		clearCallItem.setIcon(R.drawable.menu_clear_icon);
		clearCallItem.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Clicks on the title bar's settings area open the same add menu as MENU_ITEM_ADD.
	 */
	public void onCustomerClick(View v) {
		super.onCustomerClick(v);
		if (v.getId() == R.id.settingsLayout) {
			showAddMenu();
		}
	}

	@Override
	protected void onDestroy() {
		if (vipDb != null) {
			vipDb.close();
		}
		super.onDestroy();
	}

	/**
	 * IT is the method describe the function when the item of a listview is
	 * clicked.
	 * 
	 * @param parent
	 *            : the parent of the item.
	 * @param view
	 *            : the view of the item
	 * @param position
	 *            : place of the item in in current list view.
	 * */
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The manage and call tabs open an options dialog for the row. The message tab opens the
		// thread in SecurityMessageActivity and sets keepActivity so onStop does not finish this
		// activity.
		switch (tabHost.getCurrentTab()) {
		case TAB_MANAGE_INDEX:
		case TAB_CALL_INDEX:
			selectedPosition = position;
			showDialog(tabHost.getCurrentTab());
			break;
		case TAB_MESSAGE_INDEX:
			keepActivity = true;
			cancelNotification(1001);
			Intent intent = new Intent();
			intent.setClass(SecurityVipActivity.this,
					SecurityMessageActivity.class);
			Bundle b = new Bundle();
			b.putInt("threadId", ((TData) listData.get(position)).threadId);
			// When the row has no name its number is passed as "phone".
			if (((TData) listData.get(position)).name.length() > 0) {
				b.putString("phone", ((TData) listData.get(position)).name);
			} else {
				b.putString("phone", ((TData) listData.get(position)).number);
			}
			intent.putExtras(b);
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back sets userExited so onStop leaves out the stop extra. Other keys return false
		// without calling super, so the system's default handling may still act on them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			userExited = true;
			this.finish();
			value = true;
		} 
		return value;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, whichever branch runs.
		super.onOptionsItemSelected(item);
		switch (tabHost.getCurrentTab()) {
		case TAB_MANAGE_INDEX:
			switch (item.getItemId()) {
			case MENU_ITEM_ADD:
				showAddMenu();
				break;
			case MENU_ITEM_DELETE:
				if (listData.size() > 0) {
					setSelectionMode(1);
					vipAdapter.notifyDataSetChanged();
				}
				break;
			case MENU_ITEM_MARK_ALL:
				// Mark all works only in selection mode and toggles: it fills selectedItems with
				// every row and switches the title to unmark, or empties the set and switches it
				// back.
				if (selectionMode == 1) {
					if (allMarked == false) {
						selectedItems.clear();
						Iterator iter = listData.iterator();
						while (iter.hasNext()) {
							selectedItems.add(iter.next());
						}
						allMarked = true;
						markAllItem
								.setTitle(getString(R.string.button_unmarkall));
					} else {
						selectedItems.clear();
						allMarked = false;
						markAllItem.setTitle(getString(R.string.button_markall));
					}
					vipAdapter.notifyDataSetChanged();
				}
				break;
			case MENU_ITEM_DELETE_ALL:
				// The confirmation only appears when something is selected or all rows are marked.
				if (allMarked || selectedItems.size() > 0) {
					keepActivity = true;
					String message = getString(R.string.vip_manage_delete_vip_log);
					new AlertDialog.Builder(appContext)
							.setTitle(R.string.warning_title)
							.setMessage(message)
							.setPositiveButton(
									R.string.scan_cloundy_dialog_yes,
									new DeleteLogConfirmListener(this))
							.setNegativeButton(
									R.string.scan_cloundy_dialog_no,
									new DeleteLogCancelAltListener(this))
							.show();
				}
				break;
			case MENU_ITEM_BACK:
				setSelectionMode(0);
				selectedItems.clear();
				allMarked = false;
				markAllItem.setTitle(getString(R.string.button_markall));
				vipAdapter.notifyDataSetChanged();
				break;
			}
			break;
		case TAB_MESSAGE_INDEX:
			switch (item.getItemId()) {
			case MENU_ITEM_MESSAGE_ADD:
				// keepActivity is set first so leaving for the compose screen does not finish this
				// activity; a failed start is only logged.
				try {
					keepActivity = true;
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
					intent.putExtra("address", "");
					intent.setType("vnd.android-dir/mms-sms");
					startActivityForResult(intent, 10);
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
				break;
			case MENU_ITEM_MESSAGE_DELETE:
				if (listData.size() > 0) {
					confirmDelete();
				}
				break;
			}
			break;
		case TAB_CALL_INDEX:
			// On the call tab any menu item leads to the clear confirmation when rows exist.
			if (listData.size() > 0) {
				confirmDelete();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLockTracker.onActivityPause(this);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		switch (tabHost.getCurrentTab()) {
		case TAB_MANAGE_INDEX:
			// In selection mode the add and delete items give way to mark all, delete and back.
			if (selectionMode == 0) {
				addItem.setVisible(true);
				deleteItem.setVisible(true);
				markAllItem.setVisible(false);
				deleteAllItem.setVisible(false);
				backItem.setVisible(false);
			} else if (selectionMode == 1) {
				addItem.setVisible(false);
				deleteItem.setVisible(false);
				markAllItem.setVisible(true);
				deleteAllItem.setVisible(true);
				backItem.setVisible(true);
			}
			addMessageItem.setVisible(false);
			clearMessageItem.setVisible(false);
			clearCallItem.setVisible(false);
			break;
		case TAB_MESSAGE_INDEX:
			addItem.setVisible(false);
			deleteItem.setVisible(false);
			markAllItem.setVisible(false);
			deleteAllItem.setVisible(false);
			backItem.setVisible(false);
			addMessageItem.setVisible(true);
			clearMessageItem.setVisible(true);
			clearCallItem.setVisible(false);
			break;
		case TAB_CALL_INDEX:
			addItem.setVisible(false);
			deleteItem.setVisible(false);
			markAllItem.setVisible(false);
			deleteAllItem.setVisible(false);
			backItem.setVisible(false);
			addMessageItem.setVisible(false);
			clearMessageItem.setVisible(false);
			clearCallItem.setVisible(true);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These flags are cleared on each resume, so a keepActivity or userExited set earlier only
		// lasts until the next resume.
		userExited = false;
		keepActivity = false;
		stopped = false;
		int index = tabHost.getCurrentTab();
		// notificationType is read in onCreate and selects the tab on the first resume only.
		if (notificationType == 1001) {
			index = TAB_MESSAGE_INDEX;
		} else if (notificationType == 1003) {
			index = TAB_CALL_INDEX;
		}
		// Clearing notificationType keeps later resumes on whichever tab is current.
		notificationType = 0;
		tabHost.setCurrentTab(index);
		switch (index) {
		case TAB_MANAGE_INDEX:
			loadVipList();
			break;
		case TAB_MESSAGE_INDEX:
			loadMessageList();
			break;
		case TAB_CALL_INDEX:
			loadCallList();
			break;
		}
		AppLockTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		// Example: pressing Home leaves userExited and keepActivity false, so the result carries
		// the stop extra and the activity finishes. Pressing Back leaves the extra out.
		stopped = true;
		Intent i = new Intent();
		if (userExited == false && keepActivity == false) {
			i.putExtra("security_stop", SecurityManageActivity.STOPED);
		}
		setResult(RESULT_OK, i);
		if (!this.isFinishing() && keepActivity == false) {
			this.finish();
		}
		super.onStop();
	}

	/**
	 * It is the describe the function when the tabs are changed
	 * */
	public void onTabChanged(String tabId) {
		// Each tab change reloads that tab's rows into listData and leaves selection mode; the
		// title bar's right button shows only on the manage tab.
		if (tabId.equals(tabTags[TAB_MANAGE_INDEX])) {
			loadVipList();
			super.setRightButtonVisible(true);
		} else if (tabId.equals(tabTags[TAB_MESSAGE_INDEX])) {
			loadMessageList();
			super.setRightButtonVisible(false);
		} else if (tabId.equals(tabTags[TAB_CALL_INDEX])) {
			loadCallList();
			super.setRightButtonVisible(false);
		}
		setSelectionMode(0);
	}

}
