/*
 * Robolectric tests that drive login, the profile screen, avatar upload and device binding through
 * the app's real activities against AppServer and its H2 database. Each step is reached the way a
 * user reaches it: GuideActivity leads to LoginActivity and then MainActivity, and each next
 * activity is built from the exact intent its predecessor started. Network work ends on the main
 * looper, so the tests wait with waitFor, which idles that looper. Results are then checked on
 * screen, in toasts, in the "Ble_data" preferences and, through column, directly in the database.
 */
package com.lorbenix.lexing.activity;

import static com.lorbenix.lexing.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbenix.lexing.R;
import com.lorbenix.lexing.TestSupport;
import com.lorbenix.lexing.http.HttpConstant;
import com.lorbenix.lexing.utils.BitmapUtil;
import com.lorbenix.lexing.utils.ImagesCacheUtil;
import com.lorbenix.lexing.utils.LeXingHttpUtil;
import com.lorbenix.lexing.utils.RoundedCornerAvatarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Opened with the same name and mode the app uses, so the tests read what login and the
	 * profile screen store: "curId", the per-id JSON and "address".
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Ble_data", 0);

	@Before
	public void setUp() throws Exception {
		// start reseeds the database and empties the upload folder before every test, and binds
		// the server again if an earlier test stopped it, so edits made by one test are never seen
		// by the next.
		TestSupport.startServer();
	}

	private LoginActivity openLogin() {
		// GuideActivity's btn_login only starts an intent; the LoginActivity is then built from
		// that intent.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.btn_login).performClick();
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
	}

	/** Types the name and password, taps btn_login and waits for the answer; returns text_info. */
	private String logIn(final LoginActivity login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// text_info stays empty on success, where the activity finishes instead, so the wait ends
		// on either outcome and "" means the login went through.
		final TextView info = (TextView) login.findViewById(R.id.text_info);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> info.length() > 0 || login.isFinishing());
		return info.getText().toString();
	}

	/**
	 * Fails the test unless login succeeds, so every profile test starts from a logged-in
	 * MainActivity built from LoginActivity's own intent.
	 */
	private MainActivity profileOf(String name, String password) throws Exception {
		LoginActivity login = openLogin();
		assertEquals("", logIn(login, name, password));
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The column text is pasted into the SQL unbound, so callers may pass an expression such as a
	 * concatenation, and only the id is bound. rs.next() is not checked, so a missing id makes
	 * getString throw because no current row exists.
	 */
	private static String column(String column, String id) throws Exception {
		try (Connection c = DriverManager.getConnection(AppServer.DB_URL);
				PreparedStatement query = c.prepareStatement("SELECT " + column + " FROM customer WHERE id = ?")) {
			query.setString(1, id);
			ResultSet rs = query.executeQuery();
			rs.next();
			return rs.getString(1);
		}
	}

	/** Waits until img_photo shows an image of that size (0.jpg is 64x64). */
	private static void avatarShows(Activity main, String size) throws Exception {
		final ImageView photo = (ImageView) main.findViewById(R.id.img_photo);
		// Width and height are compared as one "WxH" string, for example "40x30". The wait also
		// requires a BitmapDrawable, because the image arrives asynchronously and the drawable may
		// not be a bitmap yet.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && size.equals(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()
				+ "x" + ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight()));
	}

	@Test
	public void logInPromptsAndErrors() throws Exception {
		LoginActivity login = openLogin();
		// Empty fields are rejected locally: each click sets the prompt at once, so no wait is
		// needed, and the error row becomes visible.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", text(login, R.id.text_info));
		assertEquals(View.VISIBLE, login.findViewById(R.id.linear_login_error).getVisibility());
		((EditText) login.findViewById(R.id.userName)).setText("alice");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", text(login, R.id.text_info));
		login.findViewById(R.id.activity_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("对不起，密码错误", logIn(login, "alice", "654321"));
		assertEquals("用户名不存在", logIn(login, "nobody", "123456"));
		// With the server down but a network still reported, the request fails with the
		// network-exception text. After the active network is cleared, the app reports the
		// no-network text instead. Neither failure closes the login screen.
		AppServer.stop();
		assertEquals(HttpConstant.TEXT_NETWORK_EXCEPTION, logIn(login, "alice", "123456"));
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(HttpConstant.TEXT_NETWORK_ERROR, logIn(login, "alice", "123456"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void logInRemembersTheUserAndOpensTheProfile() throws Exception {
		LoginActivity login = openLogin();
		// This account has id 3. Login stores that id as "curId" and keeps the profile JSON under
		// the key "3"; that JSON has the short description but not the password.
		assertEquals("", logIn(login, "李雷", "654321"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", prefs.getString("curId", null));
		assertTrue(prefs.getString("3", "").contains("\"short_desc\":\"每天走一万步\""));
		assertFalse(prefs.getString("3", "").contains("654321"));
		// A fresh login screen refills both name and password, so the password is kept somewhere
		// other than the per-id JSON.
		LoginActivity again = openLogin();
		assertEquals("李雷", text(again, R.id.userName));
		assertEquals("654321", text(again, R.id.password));
	}

	@Test
	public void profileShowsTheUserAndFallsBackToTheDefaultAvatar() throws Exception {
		MainActivity main = profileOf("bob", "bob2024");
		assertEquals("bob", text(main, R.id.info_name));
		assertEquals("Likes cycling", text(main, R.id.info_sign));
		assertEquals("175cm", text(main, R.id.info_height));
		assertEquals("65kg", text(main, R.id.info_weight));
		// 64x64 is the size of the default 0.jpg, which AppServer serves from stubs/data while no
		// uploaded file of that name exists.
		avatarShows(main, "64x64");
	}

	@Test
	public void profileEditNeedsABandThenSavesOnServerAndBand() throws Exception {
		final MainActivity main = profileOf("alice", "123456");
		// Each row lists the clickable row, its display text and its editor; clicking the row
		// swaps the text for the editor.
		int[][] rows = { { R.id.linear_user, R.id.text_username, R.id.edit_username }, { R.id.linear_sign, R.id.text_sign, R.id.edit_sign },
				{ R.id.linear_height, R.id.text_height, R.id.edit_height }, { R.id.linear_weight, R.id.text_weight, R.id.edit_weight } };
		for (int[] row : rows) {
			main.findViewById(row[0]).performClick();
			assertEquals(View.GONE, main.findViewById(row[1]).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(row[2]).getVisibility());
		}
		((EditText) main.findViewById(R.id.edit_username)).setText("Alice B");
		((EditText) main.findViewById(R.id.edit_sign)).setText("Walks daily");
		((EditText) main.findViewById(R.id.edit_height)).setText("172.5");
		// btn_update puts every row back into display mode at once, before any server answer.
		main.findViewById(R.id.btn_update).performClick();
		for (int[] row : rows) {
			assertEquals(View.VISIBLE, main.findViewById(row[1]).getVisibility());
			assertEquals(View.GONE, main.findViewById(row[2]).getVisibility());
		}
		// Without a stored "address" the save stops at the connect-band toast, and the seeded
		// height 165 stays in the database.
		waitFor(() -> "请先连接蓝牙设备".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("165", column("height", "1"));

		// commit writes synchronously, so the next click already sees a band address.
		prefs.edit().putString("address", "00:11:22:33:44:55").commit();
		main.findViewById(R.id.btn_update).performClick();
		// Height is saved as the text "172.5". Weight was left unedited, so the stored 55 and age
		// 25 come back unchanged.
		waitFor(() -> text(main, R.id.info_height).equals("172.5cm"));
		assertEquals("Walks daily", text(main, R.id.info_sign));
		assertEquals("Alice B", text(main, R.id.info_name));
		assertEquals("55kg", text(main, R.id.info_weight));
		assertEquals("172.5|55|25|Walks daily", column("height || '|' || weight || '|' || age || '|' || short_desc", "1"));
		// The last broadcast hands the profile to the band as ints: 172.5 arrives as 172 and
		// gender as 0.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent info = sent.get(sent.size() - 1);
		assertEquals(MainActivity.ACTION_SEND_INFO, info.getAction());
		assertEquals("172 55 0 25", info.getIntExtra("height", -1) + " " + info.getIntExtra("weight", -1) + " "
				+ info.getIntExtra("gender", -1) + " " + info.getIntExtra("age", -1));
		// The cached JSON must hold these keys in exactly this order. "imgageUrl" is still 0.jpg
		// because no photo was uploaded.
		assertTrue(prefs.getString("1", "").contains("\"height\":\"172.5\",\"id\":\"1\",\"imgageUrl\":\"0.jpg\",\"name\":\"Alice B\""));
	}

	/** A JPEG of the given size, as a gallery or camera would leave it. */
	private static File jpeg(File file, int width, int height) throws Exception {
		// Creates the parent folders so a MediaStore path or the camera's DCIM path can be written
		// even when the folder does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void avatarIsPickedUploadedAndShown() throws Exception {
		MainActivity main = profileOf("alice", "123456");
		// The photo row starts UploadImageActivity for a result, and the same intent is used later
		// to hand that result back to MainActivity.
		main.findViewById(R.id.android_linear_photo).performClick();
		Intent forUpload = shadowOf(main).getNextStartedActivityForResult().intent;
		final UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, forUpload).setup().get();
		upload.findViewById(R.id.android_btn_uploadImageBtn).performClick();
		Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		// Inserting a MediaStore row yields a real content URI, and its DATA column gives a file
		// path. A 40x30 JPEG is written there so the activity can read the picked image.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		Uri content = upload.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (Cursor stored = upload.getContentResolver().query(content, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			stored.moveToFirst();
			jpeg(new File(stored.getString(0)), 40, 30);
		}
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.android_uploadImageView).getVisibility());
		assertEquals(View.GONE, upload.findViewById(R.id.uploadChooseBtnBar).getVisibility());
		upload.findViewById(R.id.android_startUploadBtn).performClick();
		// The upload finishes the activity with RESULT_OK and the saved name; AppServer writes the
		// file under target/upload/main.
		waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		String name = shadowOf(upload).getResultIntent().getStringExtra("imageName");
		assertTrue(new File("target/upload/main/" + name).exists());
		// Given that result, MainActivity stores the name in the photo column and shows the picked
		// 40x30 image.
		shadowOf(main).receiveResult(forUpload, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		avatarShows(main, "40x30");
		assertEquals(name, column("photo", "1"));
		// A 90-degree rotation swaps the sides, so a 40x30 source is cached as 30x40, and the
		// source file keeps its width of 40.
		String rotated = ImagesCacheUtil.cache(500, 500, 500, jpeg(new File("target/wide.jpg"), 40, 30).getPath(), 90);
		assertEquals("30x40", BitmapUtil.getOptions(rotated).outWidth + "x" + BitmapUtil.getOptions(rotated).outHeight);
		assertEquals(40, BitmapUtil.getOptions("target/wide.jpg").outWidth);
	}

	@Test
	public void cameraReChooseCloseAndFailedUpload() throws Exception {
		ActivityController<UploadImageActivity> controller = Robolectric.buildActivity(UploadImageActivity.class).setup();
		controller.get().findViewById(R.id.android_btn_uploadCameraBtn).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The activity is recreated while the camera is open, so the result reaches a new
		// instance. The toast naming the output path shows that the new instance still knows where
		// the photo went.
		UploadImageActivity upload = controller.recreate().get();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().matches(".*/DCIM/Camera/\\d+\\.jpg"));
		jpeg(new File(output.getPath()), 20, 20);
		// The camera result carries no data intent, so the file at EXTRA_OUTPUT is the only
		// source.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("图片保存到:\n" + output.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, upload.findViewById(R.id.android_uploadActionBar).getVisibility());
		upload.findViewById(R.id.android_reChooseBtn).performClick();
		assertEquals(View.VISIBLE, upload.findViewById(R.id.uploadChooseBtnBar).getVisibility());
		assertEquals(View.GONE, upload.findViewById(R.id.android_uploadImageView).getVisibility());
		// With the server stopped, the upload still finishes the activity, but with the failure
		// toast and no result.
		AppServer.stop();
		upload.findViewById(R.id.android_startUploadBtn).performClick();
		waitFor(upload::isFinishing);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		UploadImageActivity closing = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
		closing.findViewById(R.id.upload_btn_close).performClick();
		assertTrue(closing.isFinishing());
	}

	@Test
	public void deviceBinding() throws Exception {
		// Account 2 starts with no band bound and reads "0". updateDeviceId returns ExecuteQuery's
		// XML-wrapped answer, and stripping the tags leaves the update count 1.
		assertEquals("0", LeXingHttpUtil.getDeviceId("2"));
		assertEquals("1", LeXingHttpUtil.updateDeviceId("2", "C0:FF:EE:00:00:01").replaceAll("<[^>]*>", "").trim());
		assertEquals("C0:FF:EE:00:00:01", LeXingHttpUtil.getDeviceId("2"));
		assertEquals("2", LeXingHttpUtil.getId("C0:FF:EE:00:00:01"));
	}

	@Test
	public void roundedAvatar() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageView view = new ImageView(activity);
		RoundedCornerAvatarUtil.getInstant(activity).getAvatar(activity, view, "http://www.avatar-host.example/upload/main/0.jpg");
		waitFor(() -> view.getDrawable() != null);
		Bitmap round = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The 64x64 avatar comes back masked: the corner at (0,0) is fully transparent while the
		// centre at (32,32) stays opaque.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(255, Color.alpha(round.getPixel(32, 32)));
		RoundedCornerAvatarUtil.getInstant(activity).getAvatar(activity, view, "");
		// An empty URL leaves a BitmapDrawable whose bitmap is null rather than no drawable; the
		// cast in this wait relies on that.
		waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
	}
}
