/*
 * Test screen whose five buttons each start one app action: opening the device-control or login
 * screen, broadcasting history requests or a success notice, or clearing image caches and
 * broadcasting a BLE disconnect. It shares the "Ble_data" preferences with the login screen and
 * treats a non-empty stored "address" as the sign that a device is connected. Both onCreate and
 * onDestroy blank that address, and onDestroy also stops BleService. The Back-key exit logic is
 * repeated here with its own timer.
 */
package com.lorbenix.lexing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorbenix.lexing.BleService;
import com.lorbenix.lexing.R;
import com.lorbenix.lexing.utils.ActivityManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GuideActivity extends BaseActivity {
    /**
     * Broadcast action sent by sendHistorySuccess; receivers must register for this exact string.
     */
    public static final String ACTION_HISTORY_SUCCESS = "com.lorbenix.lexing.HISTORY_SUCCESS";
    private Button btn_clear;
    private Button btn_history_unity;
    private Button btn_link;
    private Button btn_login;
    private Button btn_notify_success;
    SharedPreferences.Editor editor;
    private SharedPreferences sp;
    Context mContext = null;
    /**
     * BaseActivity's exitTime is private, so this is a separate timer used only by this class's
     * onKeyDown.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity);
        this.mContext = this;
        this.sp = getSharedPreferences("Ble_data", Context.MODE_PRIVATE);
        this.editor = this.sp.edit();
        // Clears any address left from an earlier run, so HistoryTime refuses to send a history
        // request until a new address is written.
        this.editor.putString("address", "");
        this.editor.commit();
        initView();
    }

    private void initView() {
        this.btn_link = (Button) findViewById(R.id.btn_link);
        this.btn_history_unity = (Button) findViewById(R.id.btn_history_unity);
        this.btn_login = (Button) findViewById(R.id.btn_login);
        this.btn_clear = (Button) findViewById(R.id.btn_clear_chche);
        this.btn_notify_success = (Button) findViewById(R.id.btn_notify_success);
        this.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.this.login();
            }
        });
        this.btn_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.this.linkBle();
            }
        });
        this.btn_history_unity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.HistoryTime();
            }
        });
        this.btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.this.clearPhotoCache();
            }
        });
        this.btn_notify_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.this.sendHistorySuccess();
            }
        });
    }

    public void linkBle() {
        Intent intent = new Intent(this, DeviceControlActivity.class);
        startActivity(intent);
    }

    public void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void loginPersonal() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void HistoryTime() {
        System.out.println("Unity测试======,即将跳转到获取历史数据");
        String adress = this.sp.getString("address", "");
        // An empty or missing address shows a toast and returns without broadcasting
        // MainActivity.ACTION_SEND_HISTORY.
        if (TextUtils.isEmpty(adress)) {
            Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MainActivity.ACTION_SEND_HISTORY);
        sendBroadcast(intent);
    }

    public void sendHistorySuccess() {
        System.out.println("Unity测试======,即将跳转到获取历史数据");
        Intent intent = new Intent(ACTION_HISTORY_SUCCESS);
        sendBroadcast(intent);
    }

    public void diconnectService() {
        // Blanks the stored address before stopping BleService, leaving the preferences in the
        // same state that onCreate sets up.
        this.editor.putString("address", "");
        this.editor.commit();
        Intent gattServiceIntent = new Intent(this, BleService.class);
        stopService(gattServiceIntent);
    }

    public void clearPhotoCache() {
        // Initialises the ImageLoader singleton with this configuration, so the two clear calls
        // below act on a configured instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        // After both caches are cleared, the same button also broadcasts
        // BleService.ACTION_DISCONNECT.
        broadcastUpdate(BleService.ACTION_DISCONNECT);
    }

    private void broadcastUpdate(String action) {
        // The Intent carries no extras, so receivers get only the action string.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes synchronously, so the blank address is saved before the service is
        // stopped.
        this.editor.putString("address", "");
        this.editor.commit();
        Intent gattServiceIntent = new Intent(this, BleService.class);
        stopService(gattServiceIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Same timing as the base class: a second press within 2000 ms of the stored time
            // exits, and a later one restarts the timer.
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

    @Override
    public void exitAllActivity() {
        ActivityManager.getActvityManager().popAllActivityExceptOne();
    }
}
