/*
 * Lets the user pick a gallery image or take a camera photo, previews it, and uploads it under a
 * generated file name that is returned to the caller. A tap on either source button first
 * regenerates imageName and then starts the picker or the camera. onActivityResult resolves the
 * chosen image to a file Uri in currentUploadImageUri and calls onCatchImage, which caches a copy,
 * points the Uri at that copy and shows a thumbnail. The upload button runs UploadImageUtil on a
 * worker thread. The handler, back on the main thread, closes the dialog and finishes the
 * activity, with a result on success and without one on failure.
 */
package com.lorbenix.lexing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbenix.lexing.R;
import com.lorbenix.lexing.utils.BitmapUtil;
import com.lorbenix.lexing.utils.ImagesCacheUtil;
import com.lorbenix.lexing.utils.UploadImageUtil;
import com.lorbenix.lexing.utils.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadImageActivity extends Activity implements View.OnClickListener {
	/**
	 * File Uri of the image being handled: first the camera output target or the picked file, and
	 * after onCatchImage the cached copy that the upload button sends.
	 */
	Uri currentUploadImageUri;
	/** 图像宽度裁剪值 */
	int crop_width;
	/** 图像高度裁剪值 */
	int crop_height;
	// 从本地相册选择图片
	public static final int REQUEST_FILECHOOSER = 1735;
	// 拍照选择图片
	public static final int REQUEST_ACTION_IMAGE_CAPTURE = 1737;
	// 上传成功
	public static final int UPLOAD_SUCCESS = 10;
	// 上传失败
	public static final int UPLOAD_FAIL = 11;
	// 上传图像的LinearLayout
	private LinearLayout uploadImageBtn;
	// 拍照上传图像的LinearLayout
	private LinearLayout uploadCameraBtn;
	// 上传图像显示的ImageView
	private ImageView uploadImageView;
	// 显示上传状态的TextView
	private TextView uploadstatus;
	// 显示上传进度条的ProgressBar
	private ProgressBar uploadStatusBar;
	// 选择重拍、上传按钮的LinearLayout
	private LinearLayout uploadActionBar;
	/**
	 * Holds the gallery and camera choice buttons; onCatchImage hides it and the re-choose button
	 * shows it again.
	 */
	private LinearLayout uploadChooseBtnBar;

	/**
	 * Preview thumbnail; if decoding in onCatchImage fails, the field keeps its previous value,
	 * and that value is what gets shown.
	 */
	private Bitmap uploadImageViewBm;
	// 重拍按钮
	private Button reChooseBtn;
	// 上传按钮
	private Button startUploadBtn;
	/**
	 * A new dialog is created on each upload tap; the handler dismisses it when the worker thread
	 * reports back.
	 */
	private ProgressDialog progressDialog;
	private TextView btn_close;
	// 保存的图片名
	private String imageName = "";

	/** 用来处理Handler所发送过来的消息 */
	private Handler handler = new Handler() {

		// Runs on the main thread, because the handler is created as a field of the activity, so
		// the worker's outcome can touch the dialog and finish the activity. Every message
		// dismisses the dialog first. On failure no result is set, so the caller gets the default
		// canceled result with no image name.
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// 上传成功
			case UPLOAD_SUCCESS:
				Toast.makeText(UploadImageActivity.this, "上传成功", 3000).show();
				// 把保存的图片名放到Intent，回调该Activity的Activity可以获得上传的图片名
				Intent intent = new Intent();
				intent.putExtra("imageName", imageName);
				setResult(RESULT_OK, intent);
				finish();
				break;

			// 上传失败
			case UPLOAD_FAIL:
				Toast.makeText(UploadImageActivity.this, "上传失败", 3000).show();
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 将此属性设置在
													   // setContentView()之前
		setContentView(R.layout.activity_upload_img);
		// 初始化数据
		initView();
	}

	/**
	 * Binds the views from the layout and routes each clickable one to this activity's onClick.
	 */
	private void initView() {
		// 上传图像的LinearLayout
		uploadImageBtn = (LinearLayout) findViewById(R.id.android_btn_uploadImageBtn);
		// 拍照上传图像的LinearLayout
		uploadCameraBtn = (LinearLayout) findViewById(R.id.android_btn_uploadCameraBtn);
		// 上传图像显示的ImageView
		uploadImageView = (ImageView) findViewById(R.id.android_uploadImageView);
		// 显示上传状态的TextView
		uploadstatus = (TextView) findViewById(R.id.android_uploadstatus);
		// 显示上传进度条的ProgressBar
		uploadStatusBar = (ProgressBar) findViewById(R.id.android_uploadStatusBar);
		// 选择重拍、上传按钮的LinearLayout
		uploadActionBar = (LinearLayout) findViewById(R.id.android_uploadActionBar);
		uploadChooseBtnBar = (LinearLayout) findViewById(R.id.uploadChooseBtnBar);
		// 重拍按钮
		reChooseBtn = (Button) findViewById(R.id.android_reChooseBtn);
		// 上传按钮
		startUploadBtn = (Button) findViewById(R.id.android_startUploadBtn);
		btn_close = (TextView) this.findViewById(R.id.upload_btn_close);

		// 为上传图像的LinearLayout设置OnClickListener监听
		uploadImageBtn.setOnClickListener(this);
		// 为拍照上传图像的LinearLayout设置OnClickListener监听
		uploadCameraBtn.setOnClickListener(this);
		// 为重拍按钮设置OnClickListener监听
		reChooseBtn.setOnClickListener(this);
		// 为上传按钮设置OnClickListener监听
		startUploadBtn.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may be in front while this activity is recreated; its result needs both.
		outState.putParcelable("currentUploadImageUri", currentUploadImageUri);
		outState.putString("imageName", imageName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target and name saved above, so a result arriving after recreation
		// finds the same file and upload name.
		currentUploadImageUri = savedInstanceState.getParcelable("currentUploadImageUri");
		imageName = savedInstanceState.getString("imageName");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches end in onCatchImage, which expects currentUploadImageUri to point to a
		// readable image file.
		switch (requestCode) {
		case REQUEST_FILECHOOSER:
			// Only the intent data is checked here; UriUtil turns the gallery content Uri into a
			// filesystem path, which is then wrapped as a file Uri.
			if (data != null) {
				currentUploadImageUri = Uri.fromFile(new File(UriUtil
						.getFilePathFromUri(this, data.getData())));
				onCatchImage();
			}
			break;

		case REQUEST_ACTION_IMAGE_CAPTURE:
			// The camera writes to the Uri set in chooseImageFromCamera, so nothing is read from
			// data; an exception while reporting or caching shows a retry message.
			if (resultCode == Activity.RESULT_OK) {
				try {
					Toast.makeText(this,
							"图片保存到:\n" + currentUploadImageUri.getPath(), 3000)
							.show();
					onCatchImage();
				} catch (Exception e) {
					Toast.makeText(this, "拍照保存失败.请重试", 3000).show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.upload_btn_close:
			finish();

			break;
		// 如果点击了上传图像的LinearLayout
		case R.id.android_btn_uploadImageBtn:
			// 1到10的随机数

			int iRoundNumber1 = (int) (Math.random() * 10 + 1);
			// Math.random() lies in [0,1), so the roll is 1 to 10; a millisecond count of 123456
			// with a roll of 10 gives the name 12345610.jpg.
			String number1 = String.valueOf(iRoundNumber1);
			// 每次选择图片时都重新生成imageName
			imageName = String.valueOf(System.currentTimeMillis()) + number1
					+ ".jpg";

			// 从图片库中选择要上传的图片
			chooseImageFromMediaStore();
			break;

		// 如果点击了拍照上传图像的LinearLayout
		case R.id.android_btn_uploadCameraBtn:

			// 1到10的随机数
			int iRoundNumber2 = (int) (Math.random() * 10 + 1);
			String number2 = String.valueOf(iRoundNumber2);

			// Same naming as the gallery branch; it must run before chooseImageFromCamera, because
			// getOutputMediaFile builds the output path from imageName.
			imageName = String.valueOf(System.currentTimeMillis()) + number2
					+ ".jpg";
			// 调用摄像头捕获图片
			chooseImageFromCamera();
			break;

		// 如果点击了重拍按钮
		case R.id.android_reChooseBtn:
			// Returns to the source choice; the old name and Uri stay until a source button sets
			// new ones.
			uploadChooseBtnBar.setVisibility(View.VISIBLE);
			uploadActionBar.setVisibility(View.GONE);
			uploadImageView.setVisibility(View.GONE);
			;
			break;

		// 如果点击了上传按钮
		case R.id.android_startUploadBtn:
			// Hides the source and action buttons for the duration of the upload; the activity
			// finishes once the handler receives the outcome.
			uploadCameraBtn.setVisibility(View.GONE);
			uploadImageBtn.setVisibility(View.GONE);
			uploadActionBar.setVisibility(View.GONE);

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在上传头像");
			progressDialog.show();
			// 获取图像路径的字符串
			String url = currentUploadImageUri.getPath();
			// 根据图像路径的字符串得到文件
			final File file = new File(url);

			// 开启一个新线程继续执行刚才的上传图像的任务
			new Thread(new Runnable() {
				// Reads imageName when the thread runs, not when it was started. It reports only
				// through the handler, because views may be touched only from the main thread.
				@Override
				public void run() {
					// 确保图像名有值（这时候imageName的值是会有changing）
					if (TextUtils.isEmpty(imageName)) {
						handler.sendEmptyMessage(UPLOAD_FAIL);
					} else {
						// 确保文件上传成功
						if (UploadImageUtil.upload(file, imageName)) {
							handler.sendEmptyMessage(UPLOAD_SUCCESS);
						} else {
							handler.sendEmptyMessage(UPLOAD_FAIL);
						}
					}
				}
			}).start();
			break;

		default:
			break;
		}
	}

	/** 拍照或图像选择完成后调用 */
	private void onCatchImage() {
		// Switches the screen from source choice to the preview with re-choose and upload actions
		// before the image is processed.
		uploadChooseBtnBar.setVisibility(View.GONE);
		// 显示重拍、上传按钮
		uploadActionBar.setVisibility(View.VISIBLE);
		uploadImageView.setVisibility(View.VISIBLE);
		String cacheImagePath;
		try {
			// The cache call gets the current Uri and returns the path of a processed copy;
			// swapping currentUploadImageUri to that copy means the upload sends the copy, not the
			// original. On any exception the method returns with the UI already switched and no
			// new thumbnail.
			cacheImagePath = ImagesCacheUtil.cache(Long.parseLong("500"),
					Integer.parseInt("500"), Integer.parseInt("500"),
					currentUploadImageUri, 0);
			currentUploadImageUri = Uri
					.fromFile(new File(cacheImagePath));
		} catch (NumberFormatException e) {
			Toast.makeText(this, "图片参数转换失败", 3000).show();
			return;
		} catch (Exception e) {
			Toast.makeText(this, "图片缓存失败", 3000).show();
			return;
		}
		// Decodes the preview from the cached copy, with the decode options read from that same
		// path.
		try {
			// 获取指定大小的Bitmap
			uploadImageViewBm = BitmapUtil.getBitmapByPath(cacheImagePath,
					BitmapUtil.getOptions(cacheImagePath), 100, 100);
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "找不到要上传的图片:", 3000).show();
		}
		uploadImageView.setImageBitmap(uploadImageViewBm);
	}

	/** 选择图片入口 */
	private void chooseImageFromMediaStore() {
		// ACTION_PICK on the external images collection puts a content Uri in the result data,
		// which onActivityResult converts to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent = Intent.createChooser(intent, "请选择上传的图片");
		startActivityForResult(intent, REQUEST_FILECHOOSER);
	}

	/** 从相机中选择图片入口 */
	private void chooseImageFromCamera() {
		// Builds the output path before launching, so the camera app saves the full image there
		// and onActivityResult can find it; imageName must already be set.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// get outputMediaFileUri
		currentUploadImageUri = getOutputMediaFileUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUploadImageUri);
		// 执行操作
		startActivityForResult(intent, REQUEST_ACTION_IMAGE_CAPTURE);
	}

	/** Create a file Uri for saving an image */
	public Uri getOutputMediaFileUri() {
		return Uri.fromFile(getOutputMediaFile());
	}

	/**
	 * create a file for saving an image or video
	 */
	public File getOutputMediaFile() {
		// Creates DCIM and then DCIM/Camera under external storage, one level at a time where
		// missing, and names the file after imageName; any exception returns null instead of a
		// file.
		File pictureFile = null;
		// Environment.getExternalStorageDirectory() 返回的是 SDcard 的 root 路径
		File sdcardPath = Environment.getExternalStorageDirectory();
		try {
			// 提前建立 DCIM 文件夹
			File dcimPath = new File(sdcardPath.getAbsoluteFile()
					+ File.separator + "DCIM");
			if (!dcimPath.exists()) {
				dcimPath.mkdir();
			}
			File cameraPath = new File(dcimPath.getAbsoluteFile()
					+ File.separator + "Camera");
			if (!cameraPath.exists()) {
				cameraPath.mkdir();
			}

			pictureFile = new File(cameraPath.getPath() + File.separator
					+ imageName);
		} catch (Exception e) {
			return null;
		}

		System.out.println("保存的图片名:" + imageName);
		return pictureFile;
	}

	/**
	 * True only when both crop dimensions are non-zero.
	 */
	private boolean isCrop() {
		if (crop_width == 0 || crop_height == 0) {
			return false;
		}
		return true;
	}

}
