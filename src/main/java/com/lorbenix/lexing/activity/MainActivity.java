/*
 * Shows and edits the signed-in user's profile: name, signature, height, weight and avatar.
 * onCreate reads the current user id from the "Ble_data" preferences, parses that user's JSON
 * record into loginInfo, fills the labels and loads the avatar through Universal Image Loader.
 * Tapping a row swaps its label for an edit field. The update button hides the fields again,
 * copies any non-empty input into loginInfo and runs UpdateTask. An OK result from
 * UploadImageActivity runs UpdateTask for the avatar only. A successful task refreshes the screen
 * and writes the JSON back under the same id; for profile edits it also broadcasts body data with
 * ACTION_SEND_INFO.
 */
package com.lorbenix.lexing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorbenix.lexing.Constant;
import com.lorbenix.lexing.R;
import com.lorbenix.lexing.asynctask.BaseAsyncTask;
import com.lorbenix.lexing.bean.LoginInfo;
import com.lorbenix.lexing.http.HttpConstant;
import com.lorbenix.lexing.http.NetworkHelper;
import com.lorbenix.lexing.utils.LeXingHttpAPI;
import com.lorbenix.lexing.view.CircleImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;	//返回按钮
	private CircleImageView img_photo; //圆角头像
	private TextView info_name;  //用户名称
	private TextView info_sign;  //用户签名
	private TextView info_height; //用户身高
	private TextView info_weight; //用户体重
	
	private ImageView btn_update;	//更多按钮

	private LinearLayout linear_photo; //更新头像
	private LinearLayout linear_user; //更新用户名
	private LinearLayout linear_sign; //签名
	private LinearLayout linear_height; //身高
	private LinearLayout linear_weight; //体重
	
	private TextView text_username; //用户名称
	private EditText edit_username; //更新用户名称
	
	private TextView text_sign; //已有的签名
	private TextView text_height; //已有的身高
	private TextView text_weight; //已有的体重
	
	private EditText edit_sign; //更新的签名
	private EditText edit_height; //更新的身高
	private EditText edit_weight; //更新的体重
	
	private LoginInfo loginInfo; //存储用户信息

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private String imgaeUrl =""; //用户图片
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Action用于发送手环信息
	 */
	public final static String ACTION_SEND_INFO = "com.lorbenix.lexing.ACTION_SEND_INFO";
	/**
	 * Action用于发送手环通知
	 */
	public final static String ACTION_SEND_NOTIFY = "com.lorbenix.lexing.ACTION_SEND_NOTIFY";
	
	public final static String ACTION_SEND_HISTORY  = "com.lorbenix.lexing.ACTION_SEND_HISTORY" ;
	
	public final static String ACTION_CLOSE_GATT  = "com.lorbenix.lexing.ACTION_CLOSE_GATT" ;
	
	InputMethodManager imm; //虚拟键盘对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		
		// "Ble_data" holds three things used here: the current user id under "curId", each user's
		// profile JSON keyed by that id, and the device "address" that doInBackground checks.
		sp = getSharedPreferences("Ble_data", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// initView must run first, because initData writes into the views it finds. initData must
		// run before updateInfo, because it sets imgaeUrl and creates imageLoader.
		initView();
		
		initData();
		
		// The stored image value is only a file name, so the upload folder prefix is added here,
		// as in onPostExecute.
		updateInfo("http://www.avatar-host.example/upload/main/" + imgaeUrl);
	}
	
	/**
	 * Key under which this user's profile JSON is read in initData and rewritten in onPostExecute.
	 */
	private String curId;
	
	private void initData(){
		// The profile is found in two steps: "curId" gives the id, and the value stored under that
		// id is the profile JSON.
		curId = sp.getString("curId", "");
		
		String loginInfoStr = sp.getString(curId, "");
		
		loginInfo = JSON.parseObject(loginInfoStr, LoginInfo.class);
		
		info_name.setText(loginInfo.getName());
		info_sign.setText(loginInfo.getShort_desc());
		// Height and weight are kept as strings, and the units are added for display only; e.g.
		// "170" shows as "170cm".
		info_height.setText(loginInfo.getHeight()+"cm");
		info_weight.setText(loginInfo.getWeight()+"kg");
		imgaeUrl = loginInfo.getImgageUrl();
		// Builds the global ImageLoader configuration and assigns imageLoader, which updateInfo
		// needs.
		initImageLoader(this);
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		img_photo = (CircleImageView) findViewById(R.id.img_photo);
		info_name = (TextView) findViewById(R.id.info_name);
		info_sign = (TextView) findViewById(R.id.info_sign);
		info_height = (TextView) findViewById(R.id.info_height);
		info_weight = (TextView) findViewById(R.id.info_weight);
		btn_update = (ImageView) findViewById(R.id.btn_update);
		
		linear_photo = (LinearLayout) findViewById(R.id.android_linear_photo);
		linear_user = (LinearLayout) findViewById(R.id.linear_user);
		linear_sign = (LinearLayout) findViewById(R.id.linear_sign);
		linear_height = (LinearLayout) findViewById(R.id.linear_height);
		linear_weight = (LinearLayout) findViewById(R.id.linear_weight);
	
		text_username = (TextView) findViewById(R.id.text_username);
		edit_username = (EditText) findViewById(R.id.edit_username);
		
		text_sign = (TextView) findViewById(R.id.text_sign);
		text_height = (TextView) findViewById(R.id.text_height);
		text_weight = (TextView) findViewById(R.id.text_weight);
		 
		edit_sign = (EditText) findViewById(R.id.edit_sign);
		edit_height = (EditText) findViewById(R.id.edit_height);
		edit_weight = (EditText) findViewById(R.id.edit_weight);
	
		
		
		linear_photo.setOnClickListener(this);
		linear_sign.setOnClickListener(this);
		linear_height.setOnClickListener(this);
		linear_weight.setOnClickListener(this);
		linear_user.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // LoginInfo is stored as a Serializable, so edits made before the activity is recreated
	    // survive; onRestoreInstanceState puts it back.
	    outState.putSerializable("loginInfo", loginInfo);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		 loginInfo = (LoginInfo) savedInstanceState.getSerializable("loginInfo");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			
			// The user id is sent to the Unity object "Main Camera" through its "BingData" method
			// before closing, but only when Constant.getEnviroment() returns true.
			if(Constant.getEnviroment()){
				UnityPlayer.UnitySendMessage("Main Camera", "BingData", loginInfo.getId());
			}
			finish();
			break;
		case R.id.android_linear_photo:
			Intent intent = new Intent(MainActivity.this, UploadImageActivity.class);
		    // onActivityResult does not check request code 100; it acts on any OK result.
		    startActivityForResult(intent, 100);
			break;
		case R.id.linear_user:
			// A row tap only reveals its edit field. Nothing is saved until the update button
			// calls update().
			edit_username.setVisibility(View.VISIBLE);
			text_username.setVisibility(View.GONE);
			break;
		case R.id.linear_sign:
			edit_sign.setVisibility(View.VISIBLE);
			text_sign.setVisibility(View.GONE);
			break;
		case R.id.linear_height:
			edit_height.setVisibility(View.VISIBLE);
			text_height.setVisibility(View.GONE);
			break;
		case R.id.linear_weight:
			edit_weight.setVisibility(View.VISIBLE);
			text_weight.setVisibility(View.GONE);
			break;
		case R.id.btn_update:
			update();
			break;
		}
	}
	
	/**
	 * 更新
	 */
	public void update(){
		
		
		// All four fields go back to label mode first, so the screen is reset even when loginInfo
		// is null and nothing is sent.
		edit_height.setVisibility(View.GONE);
		text_height.setVisibility(View.VISIBLE);
	
		edit_username.setVisibility(View.GONE);
		text_username.setVisibility(View.VISIBLE);
		
		edit_sign.setVisibility(View.GONE);
		text_sign.setVisibility(View.VISIBLE);
		
		edit_weight.setVisibility(View.GONE);
		text_weight.setVisibility(View.VISIBLE);
		
		if(null!= loginInfo){
			// An empty field leaves the stored value unchanged, so one item can be edited without
			// retyping the others.
			if(!TextUtils.isEmpty(edit_username.getText().toString())){
				loginInfo.setName(edit_username.getText().toString());
			}
			
			if(!TextUtils.isEmpty(edit_sign.getText().toString())){
				loginInfo.setShort_desc(edit_sign.getText().toString());
			}
			
			if(!TextUtils.isEmpty(edit_height.getText().toString())){
				loginInfo.setHeight(edit_height.getText().toString());
			}
			
			if(!TextUtils.isEmpty(edit_weight.getText().toString())){
				loginInfo.setWeight(edit_weight.getText().toString());
			}
			
			// false marks a profile edit. onPostExecute then refreshes the labels and broadcasts
			// body data instead of reloading the avatar.
			UpdateTask task = new UpdateTask(this, false);
			task.execute(loginInfo);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel the profile is left untouched. Only the file name is
		// stored; onPostExecute adds the URL prefix.
		if(RESULT_OK == resultCode){
			final String imageName = data.getStringExtra("imageName");
			loginInfo.setImgageUrl(imageName);
			
			// true makes doInBackground skip the device address check and makes onPostExecute only
			// reload the avatar.
			UpdateTask task = new UpdateTask(this, true);
			task.execute(loginInfo);
		}
	}
	/**
	 * 点击屏幕，虚拟键盘自动消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Any touch down that reaches the activity hides the soft keyboard from whichever view has
		// focus.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			System.out.println("down");
			//如果关闭输入法
	        if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken() != null) {
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
		}
		return super.onTouchEvent(event);
		
	}

	
	/**
	 * 加载用户头像，失败时显示默认头像
	 */
	public synchronized void updateInfo(String url){
		// The options are rebuilt on every call. Images are cached on disc, scaled exactly to the
		// view, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(0).showImageOnFail(0)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		
		imageLoader.displayImage(url, img_photo, options, new  ImageLoadingListener(){
			
			@Override  public void onLoadingStarted(String url, View view) {
				
			}
			
			@Override public void onLoadingFailed(String url, View view, FailReason failReason){
				// Every failure type falls to the default branch, which loads the fallback "0.jpg"
				// avatar from the same upload folder.
				switch (failReason.getType()){
				
				default:
					imageLoader.displayImage("http://www.avatar-host.example/upload/main/0.jpg", img_photo);
					break;  
				}
			}
			
			@Override  public void onLoadingComplete(String url, View view, Bitmap loadedImage){}  
			@Override  public void onLoadingCancelled(String url, View view){}
			});
	}
	
	
	
	/**
	 * Turns the profile into integer extras for the receivers of the action. Empty height, weight
	 * or age are first set to "0", because Float.valueOf and Integer.valueOf throw on an empty
	 * string. Height and weight pass through Float, so decimal text is truncated: "172.6" becomes
	 * 172. The defaults are written into the object that was passed in, and onPostExecute saves it
	 * afterwards.
	 */
	private void broadcastUpdate(final String action, LoginInfo loginInfo) {
		Intent intent = new Intent(action);
		if(loginInfo!=null){
			if(TextUtils.isEmpty(loginInfo.getHeight())){
				loginInfo.setHeight("0");
			}
			
			if(TextUtils.isEmpty(loginInfo.getWeight())){
				loginInfo.setWeight("0");
			}
			
			if(TextUtils.isEmpty(loginInfo.getAge())){
				loginInfo.setAge("0");
			}
			
			if(TextUtils.isEmpty(loginInfo.getAge())){
				loginInfo.setAge("0");
			}
			
			intent.putExtra("height", Float.valueOf(loginInfo.getHeight()).intValue());
			intent.putExtra("weight", Float.valueOf(loginInfo.getWeight()).intValue());
			intent.putExtra("gender", Integer.valueOf(loginInfo.getGender()));
			intent.putExtra("age", Integer.valueOf(loginInfo.getAge()));
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * 更新信息
	 * isUpdatePhoto =true : 仅仅更新头像
	 * isUpdatePhoto =false: 更新其他信息
	 *
	 */
	public class UpdateTask extends BaseAsyncTask<LoginInfo,Object, String>{
		
		/**
		 * Decides both the check made in doInBackground and which branch onPostExecute takes on
		 * success.
		 */
		private boolean isUpdatePhoto ;  
		private Context context;
		public UpdateTask(Context context, String proDiaTitle, String proDiaMsg) {
			super(context, proDiaTitle, proDiaMsg);
			this.context = context;
		}
		
		public UpdateTask(Context context, boolean isUpdatePhoto){
			super(context, null, null);
			this.context =context;
			this.isUpdatePhoto = isUpdatePhoto;
		}
		
		/**
		 * The body is empty and does not call super, so the base class's onPreExecute does not
		 * run.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			// An empty result is treated as a network failure. Each of the three known error
			// strings is shown as a toast, and any other non-empty text counts as success.
			if(!TextUtils.isEmpty(result)){
				if(HttpConstant.TEXT_NETWORK_ERROR.equals(result)){
					 Toast.makeText(getApplicationContext(), HttpConstant.TEXT_NETWORK_ERROR, Toast.LENGTH_SHORT).show();
				}else if(HttpConstant.TEXT_NETWORK_EXCEPTION.equals(result)){
					 Toast.makeText(getApplicationContext(), HttpConstant.TEXT_NETWORK_EXCEPTION, Toast.LENGTH_SHORT).show();
				}else if("请先连接蓝牙设备".equals(result)) {
					Toast.makeText(getApplicationContext(), "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
				}else {
				
					if(isUpdatePhoto){
						updateInfo("http://www.avatar-host.example/upload/main/"+ loginInfo.getImgageUrl());
					}else{
				
						info_name.setText(loginInfo.getName());
						info_sign.setText(loginInfo.getShort_desc());
						info_height.setText(loginInfo.getHeight()+"cm");
						info_weight.setText(loginInfo.getWeight()+"kg");
						
						broadcastUpdate(ACTION_SEND_INFO, loginInfo);
					}
					
					// Saving comes after the screen refresh and the broadcast, so the JSON
					// includes any "0" defaults that broadcastUpdate filled in. commit writes
					// synchronously.
					editor.putString(curId, JSON.toJSONString(loginInfo));
					editor.commit();
				}
			}else {
				 Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(LoginInfo... info) {
			
			// A status of 0 returns the network error text without sending any request.
			int status =  NetworkHelper.getInstance().NetworkConnectStatus(MainActivity.this);
			String result;
			if (status == 0) {
				result = HttpConstant.TEXT_NETWORK_ERROR;
			}else if(!TextUtils.isEmpty(sp.getString("address", "")) || isUpdatePhoto){
				result = LeXingHttpAPI.updateInfo(context,info[0]);
			}else{
				result = "请先连接蓝牙设备";
			}
			
			return result;
		}
		
	}

	/**
	 * Imageloader缓存图片的配置
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Lower thread priority, one cached size per image in memory, MD5 disc file names, and the
		// newest requests served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()

		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
}
