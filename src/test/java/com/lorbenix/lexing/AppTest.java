/*
 * Robolectric checks of app start-up. The launcher intent must open GuideActivity, whose buttons
 * have labels and which blanks the saved band address. Two back presses in LoginActivity must
 * finish every open activity, GuideActivity included.
 */
package com.lorbenix.lexing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.lorbenix.lexing.activity.GuideActivity;
import com.lorbenix.lexing.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void launcherOpensGuideAndClearsTheBandAddress() {
		// Seeds a non-empty address so the last check proves GuideActivity blanked it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Ble_data", 0).edit().putString("address", "AA").commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorbenix.lexing");
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.btn_link, R.id.btn_history_unity, R.id.btn_login, R.id.btn_clear_chche, R.id.btn_notify_success }) {
			assertTrue(((Button) guide.findViewById(id)).getText().length() > 0);
		}
		assertEquals("", guide.getSharedPreferences("Ble_data", 0).getString("address", null));
	}

	@Test
	public void backTwiceClosesEveryActivity() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the confirmation toast and consumes the key.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing() || guide.isFinishing());
		// The second press finishes both activities, not just the one that got the key.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(login.isFinishing());
		assertTrue(guide.isFinishing());
	}
}
