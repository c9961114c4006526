package com.lorbenix.lexing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.lorbenix.lexing.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorbenix.lexing");
		Activity a = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		assertEquals("登录", ((Button) a.findViewById(R.id.btn_login)).getText().toString());
	}
}
