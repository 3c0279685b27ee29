/*
 * Shows the pattern lock screen and loads the stored lock patterns into a LockPatternView before
 * the user draws. onCreate reads the "security_options" and "notification" extras and several
 * values from the DataEncryptDb store. It parses each stored pattern string into a list of
 * PatternCell and hands the lists, the two handlers and the hint text to the view. The store stays
 * open for the activity's life and is closed in onDestroy. onKeyDown records a Back exit so that
 * onStop can tell it apart from any other way of leaving; any other stop puts STOPED under
 * "security_stop" in the result and finishes the activity.
 */
package com.synora.security;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synora.security.Function.AppLockTracker;
import com.synora.security.Function.DataEncryptDb;
import com.synora.security.view.LockPatternView;
import com.synora.security.view.PatternCell;

import java.util.ArrayList;

public class SecurityLockActivity extends BaseActivity {

    /**
     * 锁密码
     */
    private String password;

    /**
     * 第二个模式的密码
     */
    private String secondPassword;

    /**
     * 第几个模式
     */
    private int spaceUsed;

    /**
     * 是否点返回
     */
    private boolean backPressed;

    /**
     * 锁屏view控件
     */
    LockPatternView lockPatternView;

    /**
     * 安全存储db
     */
    DataEncryptDb store;

    /**
     * 密码类型
     */
    String securityOptions;

    /**
     * Title line from the content view; it starts with the init title and switches to the
     * lock_input prompt once a primary pattern loads outside the "2" branch.
     */
    TextView titleText;

    /**
     * Hint line, drawn in red and handed to the pattern view through setHintView.
     */
    TextView hintText;

    /**
     * Value of the "notification" extra, 0 when the intent lacks it.
     */
    int notificationType;

    /**
     * How long a rejected drawing stays before LockPatternHandler clears it.
     */
    long lockTimeout = 600L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.security_lock, R.string.main_functionlist_security);
        
        headerButton.setVisibility(View.GONE);
        lockHeaderView.setVisibility(View.VISIBLE);

        // Opened here and closed in onDestroy; every stored setting read below comes through it.
        store = new DataEncryptDb(this);

        Intent intent = getIntent();
        securityOptions = intent.getStringExtra("security_options");
        notificationType = intent.getIntExtra("notification", 0);
        spaceUsed = store.getInt("SpaceUsed"); // 获取使用哪个空间
        password = store.getString("Password");
        secondPassword = store.getString("Password_2");

        int vibrate = store.getInt("PasswordVibrate");// 触摸时是否震动
        titleText = (TextView) contentView.findViewById(
                R.id.text);
        titleText.setText(getString(R.string.security_manage_password_init_title));

        hintText = (TextView) findViewById(R.id.text1);
        hintText.setTextColor(Color.RED);
        lockPatternView = (LockPatternView) findViewById(R.id.mLockPatternView);
        lockPatternView.setPatternHandler(patternHandler);
        lockPatternView.setCompleteHandler(completeHandler);
        lockPatternView.setHintView(hintText);
        lockPatternView.setPatternVisible(true);
        // Mode 2 is the default: the "2" branch switches it to 3, the "1" branch to the stored
        // spaceUsed value, and any other option keeps 2.
        lockPatternView.setMode(2);
        lockPatternView.setVibrate(vibrate != 0);// 触摸时是否震动
        // 密码格式: x坐标列表@y坐标列表, 坐标之间用逗号分隔
        if ("2".equals(securityOptions)) {
            // Option "2" loads only the primary pattern and leaves it visible, unlike the other
            // branch, which hides the drawing whenever a stored pattern splits into two parts.
            lockPatternView.setMode(3);
            if (password != null) {
                // Example: "0,1,2@0,0,0" splits into "0,1,2" and "0,0,0", giving the cells (0,0),
                // (1,0) and (2,0); a string with no '@' or with several yields a length other than
                // 2 and loads nothing.
                String[] passwdArr = password.split("\\@");
                if (passwdArr != null && passwdArr.length == 2) {
                    String[] xIndex = passwdArr[0].split("\\,");
                    String[] yIndex = passwdArr[1].split("\\,");
                    // Lists of unequal length are skipped whole; each coordinate must parse as a
                    // decimal integer, or Integer.valueOf throws NumberFormatException out of
                    // onCreate.
                    if (xIndex != null && yIndex != null && xIndex.length == yIndex.length) {
                        ArrayList<PatternCell> passwd = new ArrayList<PatternCell>();
                        for (int i = 0; i < xIndex.length; i++) {
                            PatternCell cell = new PatternCell(Integer.valueOf(xIndex[i]),
                                    Integer.valueOf(yIndex[i]));
                            passwd.add(cell);
                        }
                        lockPatternView.setPassword(passwd);
                    }
                }
            }
        }
        else {
            if ("1".equals(securityOptions)) {
                // Only option "1" passes the option string to the view and uses the stored space
                // number as its mode.
                lockPatternView.setSecurityOption(securityOptions);// 密码类型
                lockPatternView.setMode(spaceUsed);
                // For option "1" the second pattern is loaded here whatever Space2Switch holds;
                // the Space2Switch block further down may set it again.
                if (secondPassword != null) {
                    String[] passwdArr = secondPassword.split("\\@");
                    if (passwdArr != null && passwdArr.length == 2) {
                        String[] xIndex = passwdArr[0].split("\\,");
                        String[] yIndex = passwdArr[1].split("\\,");
                        if (xIndex != null && yIndex != null && xIndex.length == yIndex.length) {
                            ArrayList<PatternCell> passwd = new ArrayList<PatternCell>();
                            for (int i = 0; i < xIndex.length; i++) {
                                PatternCell cell = new PatternCell(Integer.valueOf(xIndex[i]),
                                        Integer.valueOf(yIndex[i]));
                                passwd.add(cell);
                            }
                            lockPatternView.setSecondPassword(passwd);
                        }
                    }
                }
            }

            if (password != null) {
                String[] passwdArr = password.split("\\@");
                if (passwdArr != null && passwdArr.length == 2) {
                    // The drawing is hidden as soon as the string splits into two parts, even if
                    // the coordinate lists then fail the length check.
                    lockPatternView.setPatternVisible(false);
                    String[] xIndex = passwdArr[0].split("\\,");
                    String[] yIndex = passwdArr[1].split("\\,");
                    if (xIndex != null && yIndex != null && xIndex.length == yIndex.length) {
                        ArrayList<PatternCell> passwd = new ArrayList<PatternCell>();
                        for (int i = 0; i < xIndex.length; i++) {
                            PatternCell cell = new PatternCell(Integer.valueOf(xIndex[i]),
                                    Integer.valueOf(yIndex[i]));
                            passwd.add(cell);
                        }
                        lockPatternView.setPassword(passwd);
                        titleText.setText(getString(R.string.lock_input));
                    }
                }
            }

            // Space2Switch equal to 1 loads the second pattern for every option except "2", not
            // only for "1".
            int space2Switch = store.getInt("Space2Switch");
            if (secondPassword != null) {
                if (space2Switch == 1) {
                    String[] passwdArr = secondPassword.split("\\@");
                    if (passwdArr != null && passwdArr.length == 2) {
                        lockPatternView.setPatternVisible(false);
                        String[] xIndex = passwdArr[0].split("\\,");
                        String[] yIndex = passwdArr[1].split("\\,");
                        if (xIndex != null && yIndex != null && xIndex.length == yIndex.length) {
                            ArrayList<PatternCell> passwd = new ArrayList<PatternCell>();
                            for (int i = 0; i < xIndex.length; i++) {
                                PatternCell cell = new PatternCell(Integer.valueOf(xIndex[i]),
                                        Integer.valueOf(yIndex[i]));
                                passwd.add(cell);
                            }
                            lockPatternView.setSecondPassword(passwd);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (store != null) {
            store.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当keyCode等于KeyEvent内置常量里表示的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks a Back exit so onStop leaves "security_stop" out of the result.
            backPressed = true;
            finish();
            return true;
        }

        // Other keys return false without calling super, so the default key handling never sees
        // them.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockTracker.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        Intent intent = new Intent();
        // Leaving by anything but Back, such as Home or another app coming to the front, puts
        // STOPED in the result.
        if (!backPressed) {
            intent.putExtra("security_stop", SecurityManageActivity.STOPED);
        }

        setResult(RESULT_OK, intent);
        
        // A stop that is not already a finish ends the activity, so the lock screen is removed
        // rather than kept behind.
        if (!isFinishing()) {
            finish();
        }

        super.onStop();
    }

    /**
     * Both handlers take this activity; as field initialisers they exist once the object is
     * constructed, before onCreate wires them into the view.
     */
    private Handler patternHandler = new LockPatternHandler(this);

    private Handler completeHandler = new LockCompleteHandler(this);

}
