/*
 * Common base for the app's screens: each subclass gets no title bar, is handed to ActivityManager
 * when created and taken back when destroyed, and gets a Back handler that calls exitAllActivity
 * only when a second press comes within two seconds of the first.
 */
package com.lorbenix.lexing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.lorbenix.lexing.utils.ActivityManager;

public class BaseActivity extends Activity {
    /**
     * Time in milliseconds of the last Back press that showed the prompt; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass calls setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityManager.getActvityManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActvityManager().popActivity(this);
    }

    public void exitAllActivity() {
        ActivityManager.getActvityManager().popAllActivityExceptOne();
    }

    // Back key must be pressed twice within two seconds to close the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 stores 10000; a second at 11500 gives 1500, not over 2000,
            // so all activities are exited; one at 12500 gives 2500 and only re-shows the prompt.
            if (System.currentTimeMillis() - this.exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show();
                this.exitTime = System.currentTimeMillis();
            } else {
                exitAllActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
