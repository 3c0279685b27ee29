package com.synora.security;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.view.LockPatternView;
import com.synora.security.view.PatternCell;

import java.util.ArrayList;
import java.util.List;

public class SecurityAppLockedScreenActivity extends Activity {
TextView titleText;
TextView messageText;
private ImageView appIconView;
LockPatternView patternView;
private String password;
private String backupPassword;
private int spaceUsed;
DataEncryptDb storage;
String securityOptions;

private Handler inputHandler = new PatternInputHandler(this);
long delayMillis = 600;

private Handler resultHandler = new PatternResultHandler(this);

private void navigateHome() {
	Intent intentHome = new Intent(Intent.ACTION_MAIN);
	intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intentHome.addCategory(Intent.CATEGORY_HOME);
	startActivity(intentHome);
}

// Marks the lock screen as no longer visible and closes it.
static void closeLockScreen(SecurityAppLockedScreenActivity activity) {
	activity.storage.putInt("AppLockVisiable", 0);
	activity.finish();
}

public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.security_app_lock_screen);
    
    storage = new DataEncryptDb(this);
    securityOptions = getIntent().getStringExtra("security_options");
    spaceUsed = storage.getInt("SpaceUsed");
	password =  storage.getString("Password");
	backupPassword =  storage.getString("Password_2");
	int vibrate = storage.getInt("PasswordVibrate");
	
    titleText = (TextView)findViewById(R.id.text);
    titleText.setText(getString(R.string.security_manage_password_init_title));
    messageText = (TextView)findViewById(R.id.text1);
    messageText.setTextColor(Color.RED);
    messageText.setText("");
    
    patternView = (LockPatternView)findViewById(R.id.mLockPatternView);
    patternView.setPatternHandler(inputHandler);
    patternView.setCompleteHandler(resultHandler);
    patternView.setHintView(messageText);
    // The view stays in initial mode, where a new pattern is set, unless a stored pattern parses
    // below.
    patternView.setPatternVisible(true);
    patternView.setMode(spaceUsed);
    patternView.setVibrate(vibrate != 0);
    
    // Stored patterns have the form "x1,x2,...@y1,y2,..."
    if(password!=null){
    // The stored pattern must contain exactly one '@'. Each side is a comma list of decimal
    // integers, and the two lists pair up by index, so "1,0,2@0,1,2" gives the cells (1,0), (0,1)
    // and (2,2). A non-numeric part makes Integer.valueOf throw.
    String[] ps = password.split("\\@");
	if(ps!=null&&ps.length==2){
		// Entry mode ends as soon as the string splits into two parts, but the pattern is set only
		// when both lists have the same length.
		patternView.setPatternVisible(false);
		String[] sXs = ps[0].split("\\,");
		String[] sYs = ps[1].split("\\,");
		if(sXs!=null&&sYs!=null&&sXs.length==sYs.length){
			List<PatternCell> pointList = new ArrayList<PatternCell>();
			for(int i=0;i<sXs.length;i++){
				PatternCell cell = new PatternCell(Integer.valueOf(sXs[i]), Integer.valueOf(sYs[i]));
				pointList.add(cell);
			}
			patternView.setPassword(pointList);
			titleText.setText(getString(R.string.lock_input));
		}
	}
    }  
	
	int space2Switch = storage.getInt("Space2Switch");
	// The backup pattern is loaded only when Space2Switch is 1.
	if(backupPassword!=null&&space2Switch==1){
		String[] ps = backupPassword.split("\\@");
		if(ps!=null&&ps.length==2){
			patternView.setPatternVisible(false);
			String[] sXs = ps[0].split("\\,");
			String[] sYs = ps[1].split("\\,");
			if(sXs!=null&&sYs!=null&&sXs.length==sYs.length){
				List<PatternCell> pointList = new ArrayList<PatternCell>();
				for(int i=0;i<sXs.length;i++){
					PatternCell cell = new PatternCell(Integer.valueOf(sXs[i]), Integer.valueOf(sYs[i]));
					pointList.add(cell);
				}
				patternView.setSecondPassword(pointList);
			}
		}
	} 
    
    appIconView=(ImageView)findViewById(R.id.titleImage);
	String packageName=getIntent().getStringExtra("app_locked_packagename");
	PackageInfo packInfo;
	// A missing or unknown package name ends up here, and the layout's default icon stays.
	try {
		packInfo = getPackageManager().getPackageInfo(packageName, 0);
		Drawable dr=packInfo.applicationInfo.loadIcon(getPackageManager());
		if(dr!=null){
			appIconView.setImageDrawable(dr);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public void onCustomerClick(View v){
	switch (v.getId()) {

	case R.id.homeLayout:	
		navigateHome();		
		break;
	}
}



@Override
protected void onDestroy() {
	// Storage is null if onCreate stopped before it was created.
	if(storage!=null){
		storage.close();
	}
	super.onDestroy();
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result=true;
	switch (keyCode) {

	case KeyEvent.KEYCODE_BACK:
		// Back goes to the home screen, and returning true consumes the key, so the lock screen is
		// not finished.
		navigateHome();		
		break;

	default:
		result=false;
		break;
	}
	return result;
}

protected void onPause() {
	super.onPause();
	AppLockTracker.onActivityPause(this);
}

protected void onResume() {
	super.onResume();
	// Clears any message left from the last attempt each time the screen returns.
	messageText.setText("");
	AppLockTracker.onActivityResume(this);
}


}
