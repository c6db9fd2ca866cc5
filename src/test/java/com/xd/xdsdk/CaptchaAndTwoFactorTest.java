/*
 * Drives one account login against StubServer, then a second one. With WeChat hidden by the app's
 * empty id and TapTap hidden, the start screen lists QQ, guest and account. Three wrong passwords
 * make the server ask for a captcha, which the test reads back from StubServer and submits to log
 * in. After logout a second account's login turns the same dialog into a second-factor screen,
 * where an empty code, a wrong SMS code and then the right one are tried in that order.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.stub.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Account login's branches: the server asks a captcha after repeated wrong passwords, or a second
 * factor; and init's: an app without a WeChat id shows no WeChat entry.
 */
public class CaptchaAndTwoFactorTest extends SdkTestSupport {

	@Test
	public void captchaThenSecondFactor() {
		// This app has an empty WeChat id, which hides WeChat.
		init("plain", false);
		XDSDK.hideTapTap();
		XDStartView start = openStartScreen();
		assertEquals(Arrays.asList(Entry.QQ, Entry.GUEST, Entry.XINDONG), entries(start));
		click(start, Entry.XINDONG);
		started(XDViewActivity.class);
		Dialog login = dialog();
		type(login, "username", "alice");
		type(login, "password", "wrong");
		// Each failed attempt shows an alert that answerAlert waits for and dismisses, so the next
		// click starts from the login form again.
		for (int i = 0; i < 3; i++) {
			view(login, "loginButton").performClick();
			answerAlert("用户名或密码错误");
		}
		// Now even the right password needs the captcha the server last drew.
		type(login, "password", "secret1");
		view(login, "loginButton").performClick();
		settle();
		AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(captcha.isShowing());
		// The captcha dialog stands between the right password and the session, so nobody is
		// logged in yet.
		assertFalse(XDSDK.isLoggedIn());
		((EditText) captcha.findViewById(id("captcha"))).setText(StubServer.currentCaptcha());
		captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("loginSucceed:");

		XDSDK.logout();
		await("logoutSucceed");
		login = openLoginScreen();
		type(login, "username", "bob");
		type(login, "password", "secret2");
		view(login, "loginButton").performClick();
		settle();
		// The same SDK dialog now shows the second-factor screen.
		Dialog twoAuth = login;
		view(twoAuth, "submit").performClick();
		answerAlert("请输入验证码");
		view(twoAuth, "action").performClick();
		settle();
		// Picks a code that always differs from the one the server holds for uid 10002: if that
		// code is 000000 the test types 111111, otherwise it types 000000, so this submit is
		// always wrong.
		type(twoAuth, "code", "000000".equals(StubServer.smsCodeFor("uid:10002")) ? "111111" : "000000");
		view(twoAuth, "submit").performClick();
		answerAlert("验证码错误");
		assertFalse(XDSDK.isLoggedIn());
		// A fresh code is requested before the correct one is typed; settle lets that request come
		// back before smsCodeFor reads it.
		view(twoAuth, "action").performClick();
		settle();
		type(twoAuth, "code", StubServer.smsCodeFor("uid:10002"));
		view(twoAuth, "submit").performClick();
		await("loginSucceed:");
	}
}
