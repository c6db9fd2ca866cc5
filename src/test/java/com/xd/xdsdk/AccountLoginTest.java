/*
 * Runs account login end to end under Robolectric. It checks the start screen's entries with
 * TapTap hidden and the version and diagnostics taps on the hint button. It then covers focus on
 * empty fields, a wrong password, and a successful login that stores the token. Finally it checks
 * a silent re-login with that token and logout clearing it.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.xd.sdk.LoginEntries.Entry;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The login entry, account login, logout, and the version and diagnostics taps. */
public class AccountLoginTest extends SdkTestSupport {

	@Test
	public void accountLoginKeepsTheTokenUntilLogout() {
		init("demo", false);
		XDSDK.hideTapTap();
		// With TapTap hidden, four entries remain, in this order.
		assertEquals(Arrays.asList(Entry.WECHAT, Entry.QQ, Entry.GUEST, Entry.XINDONG), entries(openStartScreen()));
		Dialog login = openLoginScreen();

		// Five taps on the hint within 5 s show the version; five more send the diagnostics.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		TextView version = (TextView) view(login, "version");
		// Four taps are not enough, so the version stays hidden until the fifth.
		for (int i = 0; i < 4; i++) view(login, "hint_button").performClick();
		assertEquals(View.INVISIBLE, version.getVisibility());
		view(login, "hint_button").performClick();
		assertEquals(View.VISIBLE, version.getVisibility());
		assertEquals(XDSDK.getSDKVersion(), version.getText().toString());
		// The second run of five taps sends the diagnostics, which a toast confirms.
		for (int i = 0; i < 5; i++) view(login, "hint_button").performClick();
		settle();
		assertEquals("成功发送诊断信息", ShadowToast.getTextOfLatestToast());

		// An empty field takes the focus and sends nothing.
		view(login, "loginButton").performClick();
		assertTrue(view(login, "username").hasFocus());
		// With a name but no password, focus moves to the password field instead.
		type(login, "username", "alice");
		view(login, "loginButton").performClick();
		assertTrue(view(login, "password").hasFocus());

		type(login, "password", "wrong");
		view(login, "loginButton").performClick();
		// A rejected password shows an alert and leaves the user signed out.
		answerAlert("用户名或密码错误");
		assertFalse(XDSDK.isLoggedIn());

		type(login, "password", "secret1");
		view(login, "loginButton").performClick();
		// The recorded event holds the token after the "loginSucceed:" prefix, which must equal
		// what getAccessToken returns.
		String token = await("loginSucceed:").substring("loginSucceed:".length());
		assertTrue(XDSDK.isLoggedIn());
		assertEquals(token, XDSDK.getAccessToken());
		assertFalse(login.isShowing());

		// The stored token logs in again without a screen.
		XDSDK.login();
		assertEquals("loginSucceed:" + token, await("loginSucceed:"));
		// No activity was started, so this second login used the stored token without showing a
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		XDSDK.logout();
		await("logoutSucceed");
		assertFalse(XDSDK.isLoggedIn());
		// After logout the token reads as "", not null.
		assertEquals("", XDSDK.getAccessToken());
		// The start screen can still open after logout.
		openStartScreen();
	}
}
