/*
 * Runs the Unity player and gives Unity scripts public methods that open the Android screens,
 * request history data, clear avatar caches and stop the Bluetooth service. It shares the
 * "Ble_data" preferences with MainActivity. The stored device "address" is cleared on creation, on
 * disconnect and on destruction, so MainActivity's UpdateTask and HistoryTime treat the device as
 * not connected after those points. The activity registers itself with ActivityManager, and two
 * back presses within two seconds close the tracked activities.
 */
package com.lorbenix.lexing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorbenix.lexing.BleService;
import com.lorbenix.lexing.utils.ActivityManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity交互类
 *
 */
public class UnityTestActivity extends UnityPlayerActivity {

	Context mContext = null;
	
	public	final static String ACTION_HISTORY_SUCCESS	 = "com.lorbenix.lexing.HISTORY_SUCCESS";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed here and popped in onDestroy, so the manager tracks it for as long as it is
		// alive.
		ActivityManager.getActvityManager().pushActivity(this);
		mContext = this;
		//初始化时删除连接地址
		sp = getSharedPreferences("Ble_data", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Clearing the address at start means history requests and profile edits are refused until
		// an address is stored again.
		editor.putString("address", "");
		editor.commit();
	}

	private SharedPreferences sp;
	SharedPreferences.Editor	editor;
	
	/**
	 * 连接蓝牙
	 */
	public void linkBle(){
		Intent intent = new Intent(this, DeviceControlActivity.class);
		startActivity(intent);
	}
	/**
	 * 登录页面
	 */
	public void login(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 用户中心
	 */
	public void loginPersonal(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 会自动跳转到获取历史数据代码
	 */
	public void HistoryTime(){
		System.out.println("Unity测试======,即将跳转到获取历史数据");
		
		String address = sp.getString("address", "");
		
		// History is requested only when an address is stored; the broadcast uses the action
		// declared on MainActivity.
		if(TextUtils.isEmpty(address)){
			Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(MainActivity.ACTION_SEND_HISTORY); 
			sendBroadcast(intent);
		}
		
		
	}
	/**
	 * 获取历史数据结束后，发送广播给Unity
	 */
	public void sendHistorySuccess(){
		System.out.println("Unity测试======,即将跳转到获取历史数据");
		
		Intent intent = new Intent(ACTION_HISTORY_SUCCESS); 
				
		sendBroadcast(intent);
	}
	
	/**
	 * 退出登录的时候，主动断开蓝牙连接
	 */
	public void diconnectService(){
		// Clearing the address before stopping the service makes later checks treat the device as
		// disconnected.
		editor.putString("address", "");
		editor.commit();
		final Intent intent = new Intent(this, BleService.class);
		stopService(intent);
	}
	
	/**
	 * 清楚用户头像缓存
	 */
	public void clearPhotoCache(){
		
		// The singleton is configured here as well, so the caches can be cleared even if
		// MainActivity has never run initImageLoader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
		
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		
		// After the caches are cleared, a BleService.ACTION_DISCONNECT broadcast goes out.
		broadcastUpdate(BleService.ACTION_DISCONNECT);
	}
	
	/**
	 * 退出时，断开服务
	 * @param action
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getActvityManager().popActivity(this);
		editor.putString("address", "");
		editor.commit();
		final Intent intent = new Intent(this, BleService.class);
		stopService(intent);
	}
	
	/**
	 * 两秒内，按两次返回键，则关闭程序。
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// exitTime starts at 0, so the first press always shows the toast. E.g. a press at
			// t=1000 ms records 1000; a second press at 2500 ms gives a gap of 1500, which is 2000
			// or less, so the activities are closed.
			if((System.currentTimeMillis() - exitTime) > 2000){  
				Toast.makeText(getApplicationContext(), "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show();                                
	            exitTime = System.currentTimeMillis();   
			} else {
				exitAllActivity();
			}
			 
			// Returning true consumes the back press, so the activity is not finished by the
			// default handling.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 *  关闭所有的Activity
	 */ 
	public void exitAllActivity(){
		ActivityManager.getActvityManager().popAllActivityExceptOne();
	}
	

}
