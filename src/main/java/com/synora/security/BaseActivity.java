/*
 * Base screen that inflates a shared frame with a header and a content area and caches the
 * header's views. Subclasses fill the area through setContentLayout and adjust the header buttons.
 * The header's back button replays a back key press through onKeyDown, so a subclass that
 * overrides onKeyDown handles both the same way. A Runnable given to setCallback runs at most
 * once, on the next onResume.
 */
package com.synora.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen with the app's header (back button, icon, title, settings and right buttons) above a
 * content area that setContentLayout fills.
 */
public class BaseActivity extends Activity {

    View headerLeftButton;
    ImageView titleIcon;
    TextView headerTitle;
    View lockHeaderView;
    View headerButton;
    ImageButton headerRightButton;
    View contentView;
    private Runnable callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below, which look up views of this frame.
        setContentView(R.layout.base_frame);
        headerLeftButton = findViewById(R.id.headerLeftButton);
        titleIcon = (ImageView) findViewById(R.id.titleIcon);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        lockHeaderView = findViewById(R.id.lockHeaderView);
        headerButton = findViewById(R.id.headerButton);
        headerRightButton = (ImageButton) findViewById(R.id.settingsLayout);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    void setContentLayout(int layoutId, int titleId) {
        ViewGroup area = (ViewGroup) findViewById(R.id.contentArea);
        // Inflating against the area with attachToRoot false gives the content the area's layout
        // params, and addView then attaches it; each call adds one more child.
        contentView = getLayoutInflater().inflate(layoutId, area, false);
        area.addView(contentView);
        headerTitle.setText(titleId);
    }

    void setHeaderClickListener(View.OnClickListener listener) {
        headerButton.setOnClickListener(listener);
        headerButton.setVisibility(View.VISIBLE);
    }

    void setRightButtonImage(int resId) {
        headerRightButton.setImageResource(resId);
    }

    void setRightButtonVisible(boolean visible) {
        headerRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Runs the callback once, on the next onResume. */
    void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void onCustomerClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            Runnable pending = callback;
            // The field is cleared before the callback runs, so a callback that calls setCallback
            // again is kept for the following resume instead of being erased.
            callback = null;
            pending.run();
        }
    }
}
