/*
 * Lists the stored records of one encryption type and lets the user add, encrypt, decrypt and
 * delete them. onCreate reads the enctype extra, loads matching rows from DataEncryptDb into
 * dataList and binds them to a grid or a list. The "+" button opens an image picker, a video
 * picker or the import dialog. Picked media becomes a 128 pixel JPEG thumbnail that goes to
 * startEncryptBytes, and chosen files go to startEncrypt; both do the work on a background
 * runnable behind a progress dialog. The static helpers take the activity as a parameter and
 * change its fields, dataList, the store and the view visibility. They rely on filePath, fileName
 * and selectedPosition being set first.
 */
package com.synora.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synora.security.Function.Common;
import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.Function.FileNameUtil;
import com.synora.security.Function.ImportTask;
import com.synora.security.listener.FileSelectListener;
import com.synora.security.so.NativeFunction;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the item-click listener of the record view and as the FileSelectListener whose
 * onFileChosen starts encryption of a chosen file.
 */
public class SecurityDataEncryptActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, FileSelectListener {
	/**
	 * Set by the Back key and cleared in onResume; onStop reads it to decide whether to add the
	 * stop extra.
	 */
	private boolean backPressed;
	//选择图片、视频期间为true，避免onStop中结束界面
	boolean pickingMedia;
	
	/**
	 * Request codes for the image and video pickers, matched in onActivityResult.
	 */
	private static final int ITEM_MENU_ALBUM = 10;
	private static final int ITEM_MENU_MEDIA = 20;

	TextView emptyView;
	/**
	 * Static and set in onCreate to the newest instance; every dialog here is built on it.
	 */
	static Context appContext;
	ProgressDialog progressDialog;

	DataListAdapter adapter;
	AbsListView listView;
	/**
	 * Index into dataList of the record last clicked; it stays -1 until onItemClick runs, and the
	 * delete and decrypt helpers index dataList with it.
	 */
	int selectedPosition = -1;
	/**
	 * Raw list of Common.TData rows for the current encryptType, kept in step with the adapter and
	 * the store.
	 */
	ArrayList dataList;
	DataEncryptDb dataStore;
	
	/**
	 * Value of the enctype extra; 2 and 3 select a grid and 4 a list, and it is stored as the type
	 * of each new record.
	 */
	int encryptType;

	
	int fileLength;
	int spaceUsed;

	/**
	 * First column of the picked row; the video branch parses it as a MediaStore video id.
	 */
	String mediaId;

	int lastIndex;

	String fileName;
	/**
	 * Path of the file being worked on; set before each encrypt or decrypt thread starts and read
	 * by the record helpers afterwards.
	 */
	String filePath;
	String outputName;
	/**
	 * EditText from the password dialog built for error code 4.
	 */
	EditText passwordInput;
	
	/* 4: default   5: .txt file */
	int mode;
	/**
	 * Thumbnail bytes handed to startEncryptBytes; null when no bitmap could be decoded.
	 */
	byte[] fileBytes;

	private static final String TAG = "SecurityDataEncryptActivity";
	/**
	 * Set to 2 for album picks, 3 for video picks and 4 for chosen files, then copied into each
	 * new record.
	 */
	int sourceType;
	/**
	 * Holds the addToList flag of the last encrypt call.
	 */
	boolean fromMedia;
	
	
	/**
	 * Also receives message 50, which onActivityResult sends when a picked item could not be
	 * prepared.
	 */
	Handler handler = new EncryptHandler(this);

	// 按屏幕宽度的三分之一缩放图片
	static Bitmap scaleForGrid(SecurityDataEncryptActivity activity, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
		Matrix matrix = new Matrix();
		// Both axes scale to the same side, so the result is square; on a 720 pixel wide display a
		// 1000x500 bitmap becomes 240x240.
		matrix.postScale((float) size / w, (float) size / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * An empty array yields null instead of a decode attempt; the length check needs a non-null
	 * array.
	 */
	static Bitmap decodeBitmap(byte[] bytes) {
		return bytes.length != 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
	}

	/**
	 * Turns a native error code into a message and shows it. Codes 1 and 4 open their own dialogs
	 * and return without the common message dialog. An unknown code shows an empty message.
	 */
	static String handleEncryptError(SecurityDataEncryptActivity activity, int errorCode) {
		String message = "";
		switch (errorCode) {
		case 1: {
			message = activity.getString(R.string.data_enc_error_1);
			// Recovers the source name from the file and keeps only its last path segment, so a
			// result of dir/a.jpg becomes a.jpg.
			activity.fileName = NativeFunction.getSourceName(activity.filePath);
			File file = new File(activity.fileName);
			if (file.getParent() != null) {
				activity.fileName = file.getName();
			}
			// With a usable name the user is asked whether to add a record; otherwise a different
			// error message is shown.
			if (activity.fileName != null && !"".equals(activity.fileName)) {
				String msg = activity.getString(R.string.data_enc_add_dialog);
				new AlertDialog.Builder(appContext).setTitle(R.string.warning_title)
						.setMessage(msg)
						.setPositiveButton(R.string.button_ok, new AddRecordOkListener(activity))
						.setNegativeButton(R.string.button_cancel, new AddRecordCancelListener(activity))
						.show();
				return message;
			}
			activity.showMessage(activity.getString(R.string.data_enc_error_7));
			return message;
		}
		case 2:
			message = activity.getString(R.string.data_enc_error_2);
			break;
		case 3:
			message = activity.getString(R.string.data_enc_error_3);
			break;
		case 4: {
			message = activity.getString(R.string.data_enc_error_4);
			View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_password_input, null);
			((TextView) view.findViewById(R.id.t_username)).setText(message);
			// Kept on the activity so the OK listener can read the typed password.
			activity.passwordInput = (EditText) view.findViewById(R.id.e_password);
			new AlertDialog.Builder(appContext).setTitle(R.string.warning_title).setView(view)
					.setPositiveButton(R.string.button_ok, new PasswordOkListener(activity))
					.setNegativeButton(R.string.button_cancel, new PasswordCancelListener(activity))
					.show();
			return message;
		}
		case 5:
			message = activity.getString(R.string.data_enc_error_5);
			break;
		case 6:
			message = activity.getString(R.string.data_enc_error_6);
			break;
		default:
			break;
		}
		activity.showMessage(message);
		return message;
	}

	// 根据扩展名选择打开方式
	static void openFile(SecurityDataEncryptActivity activity, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		String kind;
		if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") || ext.equals("xmf")
				|| ext.equals("ogg") || ext.equals("wav")) {
			kind = "audio";
		} else if (ext.equals("3gp") || ext.equals("mp4")) {
			kind = "video";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg")
				|| ext.equals("bmp")) {
			kind = "image";
		} else {
			kind = "*";
		}
		String type = kind + "/*";
		intent.setDataAndType(Uri.fromFile(file), type);
		activity.startActivity(intent);
	}

	static void encryptBytesNotAdding(SecurityDataEncryptActivity activity, String inputFile, byte[] data) {
		// Passes addToList as false, so fromMedia ends up false.
		activity.startEncryptBytes(inputFile, data, false);
	}
	
	/**
	 * Stores the path and flags before any check, so they change even when the call returns early;
	 * the work runs on EncryptFileRunnable behind an indeterminate progress dialog.
	 */
	private void startEncrypt(String inputFile, boolean addToList) {
		fromMedia = addToList;
		filePath = inputFile;
		mode = 4;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String mediaStatus = getString(R.string.sdcard_onlyread_error);
			showMessage(mediaStatus);
			return;
		}

		// Only a lowercase .txt suffix switches to mode 5, and the null check keeps endsWith from
		// throwing.
		if (filePath != null && filePath.endsWith(".txt")) {
			mode = 5;
		}
		if (filePath == null || "".equals(filePath)) {
			return;
		}
		showProgress();
		new Thread(new EncryptFileRunnable(this)).start();
	}
/*	与startEncrypt类似  区别在于传递数据为字节数组  fileBytes*/
	final void startEncryptBytes(String inputFile, byte[] data,
			boolean addToList) {
		fromMedia = addToList;
		filePath = inputFile;
		fileBytes = data;
		// Unlike startEncrypt, mode stays 4 here even for a .txt path.
		mode = 4;

		// With null data, fileLength keeps its previous value.
		if (fileBytes != null) {
			fileLength = fileBytes.length;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String mediaStatus = getString(R.string.sdcard_onlyread_error);
			showMessage(mediaStatus);
			return;
		}

		if (filePath == null || "".equals(filePath)) {
			return;
		}
		
		showProgress();
		new Thread(new EncryptBytesRunnable(this)).start();
	}

	/**
	 * Stretches the bitmap to exactly 128x128 whatever its aspect; a 400x200 input scales by 0.32
	 * and 0.64. The result is encoded as JPEG at quality 100 and the scaled copy is recycled.
	 */
	static byte[] bitmapToBytes(Bitmap bitmap) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = 128.0f / w;
		float scale2 = 128.0f / h;
		// 缩放图片的尺寸
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale2);

		// 产生缩放后的Bitmap对象
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();

		byte[] bytes = bos.toByteArray();
		bitmap.recycle();
		return bytes;
	}


	final void showProgress() {
		// Replaces any earlier progressDialog with a new cancelable, indeterminate one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.progressbar));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * Type 1 opens an image picker, 2 a video picker and 3 the import dialog; other values do
	 * nothing. onCustomerClick passes encryptType minus 1, so enctype 2 leads to type 1.
	 */
	private void handleAddAction(int type) {
		switch (type) {
		case 1: {
			if (!AppLockTracker.hasSdcard()) {
				showMessage(getString(R.string.no_sdcard_prompt));
				return;
			}
			// Set before the picker launches so that onStop, which runs while the picker covers
			// this screen, does not finish the activity.
			pickingMedia = true;
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String mediaStatus = getString(R.string.sdcard_onlyread_error);
				showMessage(mediaStatus);
				return;
			}

			Intent intent = new Intent();
			intent.setType("image/*");

			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, ITEM_MENU_ALBUM);

			break;
		}
		case 2: {
			if (!AppLockTracker.hasSdcard()) {
				showMessage(getString(R.string.no_sdcard_prompt));
				return;
			}
			pickingMedia = true;
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String mediaStatus = getString(R.string.sdcard_onlyread_error);
				showMessage(mediaStatus);
				return;
			}

			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, ITEM_MENU_MEDIA);
			break;
		}
		case 3: {
			if (!AppLockTracker.hasSdcard()) {
				String msg = getString(R.string.no_sdcard_prompt);
				// Without a card, type 3 shows a dialog with its own OK listener instead of the
				// shared message dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setTitle(R.string.dialog_prompt_title)
				       .setMessage(msg)
					   .setPositiveButton(R.string.button_ok,new NoSdcardOkListener(this))
					   .show();
				return;
			}
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String mediaStatus = getString(R.string.sdcard_onlyread_error);
				showMessage(mediaStatus);
				return;
			}
			new ImportTask(this, this).show();
			break;
		}

		}
	}

	/**
	 * Builds a state 1 record from the current filePath, encryptType and sourceType, renames the
	 * file to the path from FileNameUtil, then stores the record and appends it to the list. The
	 * list is then made visible, since it now has at least one row.
	 */
	static void addEncryptedRecord(SecurityDataEncryptActivity activity) {
		Common.TData data = new Common.TData();
		data.originalPath = activity.filePath;
		data.encryptedPath = FileNameUtil.getEncryptedPath(activity.filePath);
		data.type = activity.encryptType;
		data.sourceType = activity.sourceType;
		data.state = 1;
		new File(activity.filePath).renameTo(new File(data.encryptedPath));
		activity.dataStore.insert("DataEncryptTable", data);
		activity.dataList.add(data);
		if (activity.dataList.size() > 0) {
			activity.emptyView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
		}
		activity.adapter.notifyDataSetChanged();
	}

	// deleteMode为1时同时删除加密文件
	static void deleteEncryptedRecord(SecurityDataEncryptActivity activity, int deleteMode) {
		switch (deleteMode) {
		case 1: {
			// Reads the row at selectedPosition, which must be a valid index set by onItemClick.
			String path = ((Common.TData) activity.dataList.get(activity.selectedPosition)).encryptedPath;
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			break;
		}
		default:
			break;
		}
		// The store delete runs before the list removal because it needs the same record; once the
		// list is empty, the empty view shows again.
		activity.dataStore.delete("DataEncryptTable", (Common.TData) activity.dataList.get(activity.selectedPosition));
		activity.dataList.remove(activity.selectedPosition);
		activity.adapter.notifyDataSetChanged();
		if (activity.dataList.size() == 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads only the bounds first, then decodes with a power-of-two sample size so the larger side
	 * lands near 800 pixels; any exception returns null.
	 */
	public static Bitmap decodeScaledBitmap(String path) {
		
		File file = new File(path);
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			float maxSize = 800f;

			int scale = 1;
			if (o.outHeight > maxSize || o.outWidth > maxSize) {
				// The exponent is the base 0.5 log of 800 over the larger side, rounded. A 3200
				// side gives 0.25, exponent 2 and scale 4. A 1000 side gives 0.8, which rounds to
				// exponent 0 and scale 1, so sides up to about 1131 decode at full size.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(maxSize/ (double) Math.max(o.outHeight, o.outWidth))/ Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(file);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		}  catch (Exception e) {
		}
		return b;
	}

	// deleteMode为1时同时删除原文件
	static void deleteDecryptedRecord(SecurityDataEncryptActivity activity, int deleteMode) {
		switch (deleteMode) {
		case 1: {
			// Mode 1 removes the file at originalPath, not the encrypted one.
			String path = ((Common.TData) activity.dataList.get(activity.selectedPosition)).originalPath;
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			break;
		}
		default:
			break;
		}
		activity.dataStore.delete("DataEncryptTable", (Common.TData) activity.dataList.get(activity.selectedPosition));
		activity.dataList.remove(activity.selectedPosition);
		activity.adapter.notifyDataSetChanged();
		if (activity.dataList.size() == 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.GONE);
		}
	}

	static void encryptNotAdding(SecurityDataEncryptActivity activity, String inputFile) {
		activity.startEncrypt(inputFile, false);
	}

	final void showMessage(String message) {
			// Every message dialog uses appContext and closes through MessageOkListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setTitle(R.string.warning_title)
				   .setMessage(message)
				   .setPositiveButton(R.string.button_ok, new MessageOkListener(this))
				   .show();
	}

	static void startDecrypt(SecurityDataEncryptActivity activity) {
		// Decrypts the encrypted file of the selected record on DecryptRunnable; a null or empty
		// path does nothing and shows no message.
		activity.filePath = ((Common.TData) activity.dataList.get(activity.selectedPosition)).encryptedPath;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			activity.showMessage(activity.getString(R.string.sdcard_onlyread_error));
		} else if (activity.filePath != null && !"".equals(activity.filePath)) {
			activity.showProgress();
			new Thread(new DecryptRunnable(activity)).start();
		}
	}

	static void setPickingMedia(SecurityDataEncryptActivity activity) {
		activity.pickingMedia = true;
	}

	static void showDeleteDialog(SecurityDataEncryptActivity activity) {
		// Offers three options, which DeleteOptionListener handles.
		String[] items = { activity.getString(R.string.encrypt_delete_log),
				activity.getString(R.string.encrypt_delete_file),
				activity.getString(R.string.button_backl) };
		AlertDialog dialog = new AlertDialog.Builder(appContext).setTitle(R.string.vip_message_delete_title)
				.setItems(items, new DeleteOptionListener(activity)).create();
		dialog.getListView().setSelector(R.drawable.selector_nomi_list);
		dialog.show();
	}

	/**
	 * Records a file that is already encrypted. filePath serves as the encrypted path, and
	 * originalPath is its folder plus fileName, as handleEncryptError sets it for code 1. For
	 * example, /sdcard/x/f.dat with the name a.jpg gives /sdcard/x/a.jpg.
	 */
	static void addRestoredRecord(SecurityDataEncryptActivity activity) {
		Common.TData data = new Common.TData();
		File file = new File(activity.filePath);
		data.originalPath = file.getParent() + "/" + activity.fileName;
		data.encryptedPath = activity.filePath;
		// The type is this screen's enctype, so the record lists on the next visit.
		data.type = activity.encryptType;
		data.sourceType = activity.sourceType;
		data.state = 1;
		new File(activity.filePath).renameTo(new File(data.encryptedPath));
		activity.dataStore.insert("DataEncryptTable", data);
		activity.dataList.add(data);
		if (activity.dataList.size() > 0) {
			activity.emptyView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
		}
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onFileChosen(String filePath) {
		// Chosen files are tagged sourceType 4 and encrypted from disk with addToList true.
		sourceType = 4;
		
		startEncrypt(filePath, true);
	}

	/**
	 * Finds the MediaStore video row whose DATA column equals the path and returns its micro
	 * thumbnail, or null when no row matches; managedQuery ties the cursor to the activity.
	 */
	public final Bitmap getVideoThumbnail(String filePath) {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		ContentResolver resolver = getContentResolver();
		String[] data = new String[1];
		data[0] = filePath;
		Cursor cursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Video.Media.DATA + "=?", data, null);
		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

			long videoId = cursor.getLong(id);

			b = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
					MediaStore.Video.Thumbnails.MICRO_KIND, options);
		}
		return b;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// A cancelled pick does nothing beyond the superclass call.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);

			String pickedPath = null;

			// With no cursor, the URI path itself is used; otherwise column 0 is kept as mediaId
			// and column 1 as the path. An empty cursor leaves pickedPath null and mediaId
			// unchanged.
			if (cursor == null) {
				pickedPath = uri.getPath();
			} else if (cursor.moveToFirst()) {
				mediaId = cursor.getString(0);
				Log.v("imgNo", "" + mediaId);
				pickedPath = cursor.getString(1);
				Log.v("imagpath", "" + pickedPath);
			}
			if (cursor != null) {
				cursor.close();
			}
			
			switch (requestCode) {
			case ITEM_MENU_ALBUM: {
				// Images are downsampled to about 800 pixels and reduced to 128 pixel JPEG bytes,
				// which go to startEncryptBytes with the path; bt stays null if decoding failed.
				sourceType = 2;
				try {
					byte[] bt = null;
					if (pickedPath != null) {
						Bitmap bmp = decodeScaledBitmap(pickedPath);
						if (bmp != null) {
							bt = bitmapToBytes(bmp);
							bmp.recycle();
						}
					}
					startEncryptBytes(pickedPath, bt, true);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					handler.sendEmptyMessage(50);
				}
				break;
			}
			case ITEM_MENU_MEDIA: {
				sourceType = 3;
				try {
					// mediaId is parsed as a video id; a null or non-numeric value throws, and
					// like any failure here that ends in handler message 50.
					long videoId = Long.valueOf(mediaId);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					ContentResolver resolver = getContentResolver();
					Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(resolver,videoId,MediaStore.Video.Thumbnails.MICRO_KIND, options);
					byte[] bt = null;
					if (b != null) {
						bt = bitmapToBytes(b);
					}
					startEncryptBytes(pickedPath, bt, true);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					handler.sendEmptyMessage(50);
				}
				break;
			}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleIcon.setVisibility(View.VISIBLE);

		// enctype decides the title, icon, layout, adapter and which stored rows load; only 2, 3
		// and 4 assign listView and adapter.
		encryptType = getIntent().getExtras().getInt("enctype");
		int id=R.string.data_encrypt_title;
		switch(encryptType)
		{
		case 2:
			id=R.string.main_sec_photo;
			titleIcon.setImageResource(R.drawable.icon_sec_photo);
			break;
		case 3:
			id=R.string.main_sec_video;
			titleIcon.setImageResource(R.drawable.icon_sec_video);
			break;
		case 4:
			id=R.string.main_sec_doc;
			titleIcon.setImageResource(R.drawable.icon_sec_doc);
			break;
		}
		setContentLayout((4==encryptType)?R.layout.data_enc:R.layout.data_enc_list,id);

		// Set before any dialog can appear, since dialogs are built on appContext.
		appContext = this;
		dataStore = new DataEncryptDb(this);

		spaceUsed = dataStore.getInt("SpaceUsed");
		dataList = new ArrayList();
		// Loads the rows whose Type equals encryptType into dataList.
		dataStore.query("DataEncryptTable", dataList, "Type", encryptType, true);
		
		emptyView = (TextView) contentView.findViewById(R.id.nullTextView);
		// Types 2 and 3 use DataGridAdapter on a GridView; type 4 uses DataListAdapter on a
		// ListView.
		if(2==encryptType||3==encryptType)
		{
			listView = (GridView) contentView.findViewById(R.id.scanViewList);
			adapter = new DataGridAdapter(this, this, dataList);
		}
		else if(4==encryptType)
		{
			listView =(ListView) contentView.findViewById(R.id.scanViewList);
			adapter = new DataListAdapter(this, this, dataList);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The empty view shows only when no row loaded; the add helpers hide it again.
		if (dataList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		//显示“+” 按钮
		super.setRightButtonImage(R.drawable.right_button_add);
		//是否显示“+”按钮
		super.setRightButtonVisible(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCustomerClick(final View v) {
		super.onCustomerClick(v);
		switch (v.getId()) {
		case R.id.settingsLayout:
			// Maps enctype to an add action: 2 to 1, 3 to 2 and 4 to 3.
			int type = encryptType-1;
			handleAddAction(type);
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
	public void onItemClick(final AdapterView parent, final View v,final int position, final long id) {
		// Remembers the row for the follow-up menu and for the delete and decrypt helpers.
		selectedPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle(R.string.select_prompt);
		ArrayList contextList = new ArrayList();
		String[] contextItems = getResources().getStringArray(R.array.data_enc_context_array);
		// State 1 shows entries 1, 3 and 4 of data_enc_context_array, and state 0 shows entries 0,
		// 2, 3 and 4, each with its own listener. Any other state gives a dialog with only a
		// title.
		if (1 == ((Common.TData) dataList.get(selectedPosition)).state) {
			contextList.clear();
			contextList.add(contextItems[1]);
			contextList.add(contextItems[3]);
			contextList.add(contextItems[4]);
			String[] items = new String[contextList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = (String) contextList.get(i);
			}
			builder.setItems(items, new EncryptedItemMenuListener(this));
		} else if (((Common.TData) dataList.get(selectedPosition)).state == 0) {
			contextList.clear();
			contextList.add(contextItems[0]);
			contextList.add(contextItems[2]);
			contextList.add(contextItems[3]);
			contextList.add(contextItems[4]);
			String[] items = new String[contextList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = (String) contextList.get(i);
			}
			builder.setItems(items, new DecryptedItemMenuListener(this));
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.getListView().setSelector(R.drawable.selector_nomi_list);
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is marked before finish so onStop leaves the stop extra out; other keys return
			// false without reaching the superclass.
			this.backPressed = true;
			this.finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);
		// The menu item id is used directly as the add action type, so only ids 1 to 3 do
		// anything.
		int index = item.getItemId();
		handleAddAction(index);
		return true;
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppLockTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		// Both flags reset on every return, so a picker protects only the one onStop it caused.
		this.backPressed = false;
		pickingMedia = false;
		super.onResume();
		AppLockTracker.onActivityResume(this);
	}


	/**
	 * Leaving the screen for any reason other than Back or a media picker finishes it. When Back
	 * was not pressed, the result carries "security_stop".
	 */
	@Override
	protected void onStop() {
		Intent intent =new Intent();
		if(!backPressed && !pickingMedia)
		{
			intent.putExtra("security_stop", SecurityManageActivity.STOPED);
		}
		// The result is set before finish so it reaches the caller.
		setResult(RESULT_OK,intent);
		if(!isFinishing() && !pickingMedia)
		{
			finish();
		}
		super.onStop();
	}
}
