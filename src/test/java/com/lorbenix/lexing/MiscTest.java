/*
 * Robolectric tests for the Unity bridge activity, YXEntryActivity, the custom toast, progress
 * dialogs, and HttpConnectionHelper together with XmlParser. Tests that touch HTTP or login call
 * TestSupport.startServer first and assert on its replies. The Unity-mode and theme system
 * properties are process-wide, and ThemeHelper has a static INSTANCE. For that reason tearDown
 * clears both properties and resets INSTANCE by reflection after each test.
 */
package com.lorbenix.lexing;

import static com.lorbenix.lexing.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbenix.lexing.activity.DeviceControlActivity;
import com.lorbenix.lexing.activity.LoginActivity;
import com.lorbenix.lexing.activity.MainActivity;
import com.lorbenix.lexing.activity.UnityTestActivity;
import com.lorbenix.lexing.asynctask.BaseAsyncTask;
import com.lorbenix.lexing.asynctask.CustomProgressDialog;
import com.lorbenix.lexing.asynctask.ThemeHelper;
import com.lorbenix.lexing.http.HttpConnectionHelper;
import com.lorbenix.lexing.utils.XmlParser;
import com.lorbenix.lexing.view.ToastView;
import com.lorbenix.lexing.yxapi.YXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
	/**
	 * All tests share the "Ble_data" file that BleService and the activities use for the band
	 * address.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Ble_data", 0);

	@After
	public void tearDown() throws Exception {
		System.clearProperty(Constant.SYSTEM_PROPERTY);
		System.clearProperty(ThemeHelper.SYSTEM_PROPERTY);
		// Without this, ThemeHelper's static INSTANCE would keep a theme chosen in one test for
		// the tests after it.
		resetTheme();
	}

	private static void resetTheme() throws Exception {
		Field instance = ThemeHelper.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		// The field is static, so set(null, null) clears it.
		instance.set(null, null);
	}

	private static String next(Activity activity) {
		// Pops the next started-activity intent, so each call consumes one.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Lists every broadcast the app has sent so far in this test, as actions in send order.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void unityBridge() throws Exception {
		TestSupport.startServer();
		// Turns on Unity mode, which Constant.getEnviroment reads.
		System.setProperty(Constant.SYSTEM_PROPERTY, "true");
		prefs.edit().putString("address", "00:11:22:33:44:55").commit();
		ActivityController<UnityTestActivity> controller = Robolectric.buildActivity(UnityTestActivity.class).setup();
		UnityTestActivity unity = controller.get();
		// Starting the Unity activity blanks a saved address.
		assertEquals("", prefs.getString("address", null));
		unity.HistoryTime();
		// With no address, HistoryTime only shows a toast and sends nothing; the broadcast list
		// below confirms it.
		assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());
		unity.linkBle();
		assertEquals(DeviceControlActivity.class.getName(), next(unity));
		unity.loginPersonal();
		assertEquals(MainActivity.class.getName(), next(unity));
		prefs.edit().putString("address", "00:11:22:33:44:55").commit();
		unity.HistoryTime();
		unity.sendHistorySuccess();
		unity.clearPhotoCache();
		// The three calls above yield exactly these broadcasts, in this order.
		assertEquals(List.of(MainActivity.ACTION_SEND_HISTORY, UnityTestActivity.ACTION_HISTORY_SUCCESS, BleService.ACTION_DISCONNECT), broadcasts());
		unity.diconnectService();
		// diconnectService blanks the address and stops BleService.
		assertEquals("", prefs.getString("address", null));
		assertEquals(BleService.class.getName(), shadowOf(unity).getNextStoppedService().getComponent().getClassName());

		unity.login();
		// Builds LoginActivity from the intent that login() started, so its extras reach the
		// activity.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login finishes the activity.
		waitFor(login::isFinishing);
		// In Unity mode a successful login finishes without starting another activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.back).performClick();
		assertTrue(main.isFinishing());
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
		// The login and the back button together must produce two identical BingData(1) entries
		// under the UnityPlayer log tag.
		assertEquals("Main Camera.BingData(1) Main Camera.BingData(1)", sent.get(0).msg + " " + sent.get(1).msg);

		LoginActivity open = Robolectric.buildActivity(LoginActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two back presses on the Unity activity finish it and every other open activity, here the
		// LoginActivity built just before.
		unity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		unity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(open.isFinishing() && unity.isFinishing());
		// Seeds the address again so destroying the activity can be seen to blank it and stop the
		// service once more.
		prefs.edit().putString("address", "00:11:22:33:44:55").commit();
		controller.destroy();
		assertEquals("", prefs.getString("address", null));
		assertEquals(BleService.class.getName(), shadowOf(unity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void yixinEntryTakesAMessage() {
		Intent message = new Intent().putExtra("_yxmessage_title", "hello");
		// Only checks that the activity gets through setup with a message extra.
		assertNotNull(Robolectric.buildActivity(YXEntryActivity.class, message).setup().get());
	}

	@Test
	public void customToast() {
		ToastView.toastShow(RuntimeEnvironment.getApplication(), "同步完成", Toast.LENGTH_LONG);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.BOTTOM, toast.getGravity());
		// The custom toast sits at the bottom, offset 150 px up, with its text in the first child
		// of a LinearLayout.
		assertEquals(150, toast.getYOffset());
		assertEquals("同步完成", ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString());
	}

	/** A caller's theme: the log-in layout as the dialog, text_info as its message view. */
	public static class LayoutTheme extends ThemeHelper {
		/**
		 * With this theme active, BaseAsyncTask shows a CustomProgressDialog built from these ids.
		 */
		@Override
		public int getProgereeDialogView() {
			return R.layout.activity_login;
		}

		@Override
		public int getProgereeDialogMessageView() {
			return R.id.text_info;
		}
	}

	@Test
	public void progressDialogs() throws Exception {
		TestSupport.startServer();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// With no theme property the stock ProgressDialog is used; it shows the login message
		// while the task runs and is gone once it finishes.
		ProgressDialog stock = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在登录中", shadowOf(stock).getMessage().toString());
		assertTrue(stock.isShowing());
		waitFor(login::isFinishing);
		assertFalse(stock.isShowing());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Resets before setting the property, so ThemeHelper picks up LayoutTheme and not a theme
		// kept from the login above.
		resetTheme();
		// The property holds the theme's class name.
		System.setProperty(ThemeHelper.SYSTEM_PROPERTY, LayoutTheme.class.getName());
		BaseAsyncTask<Void, Void, String> custom = new BaseAsyncTask<Void, Void, String>(activity, "", "正在上传");
		custom.execute();
		CustomProgressDialog dialog = (CustomProgressDialog) custom.getProgressDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在上传", ((TextView) dialog.findViewById(R.id.text_info)).getText().toString());
		// Cancelling the dialog also cancels the task.
		dialog.cancel();
		assertFalse(dialog.isShowing());
		assertTrue(custom.isCancelled());
	}

	@Test
	public void httpCallsWithAndWithoutCallback() throws Exception {
		TestSupport.startServer();
		String url = "http://www.app-server.example/bbq.asmx/SelectWhere";
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("tableName", "customer");
		params.put("items", "name");
		params.put("col", "id");
		params.put("op", "=");
		params.put("values", "2");
		final List<String> results = new ArrayList<String>();
		// The callback form hands the body to results; the /none request yields null, as
		// results.get(1) shows.
		HttpConnectionHelper.getInstance().connect(url, params, HttpConnectionHelper.HttpMethod.GET, results::add);
		HttpConnectionHelper.getInstance().connectKeepSession("http://www.app-server.example/none", HttpConnectionHelper.HttpMethod.POST, results::add);
		// XmlParser strips the <string> wrapper and leaves the JSON body.
		assertEquals("{\"customer\":[{\"name\":\"bob\"}]}", XmlParser.pullXml(results.get(0)));
		assertNull(results.get(1));
		params.put("values", "3");
		// Non-ASCII replies must come through intact, both for GET and for POST with a non-ASCII
		// parameter.
		String body = HttpConnectionHelper.getInstance().connectKeepSession(url, params, HttpConnectionHelper.HttpMethod.GET);
		assertEquals("{\"customer\":[{\"name\":\"李雷\"}]}", XmlParser.pullXml(body));
		params.put("col", "name");
		params.put("values", "李雷");
		body = HttpConnectionHelper.getInstance().connectKeepSession(url, params, HttpConnectionHelper.HttpMethod.POST);
		assertEquals("{\"customer\":[{\"name\":\"李雷\"}]}", XmlParser.pullXml(body));
		// Null and truncated XML both come back as "".
		assertEquals("", XmlParser.pullXml(null));
		assertEquals("", XmlParser.pullXml("<string>{"));
	}
}
