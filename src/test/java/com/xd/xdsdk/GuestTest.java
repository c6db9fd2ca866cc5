/*
 * Logs in as a guest twice to show that the device keeps one guest id and one user id across
 * logout. It then checks the guest-only parts of the user centre and feedback, and upgrades the
 * guest to an account through the bind screen. After the upgrade the new token is the SDK's access
 * token, and a second bind request fails with a status error.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;

import org.junit.Test;

/** Guest login, guest bind, and the guest's side of the user centre and feedback. */
public class GuestTest extends SdkTestSupport {

	@Test
	public void guestIsKeptThenBindsAnAccount() {
		init("demo", false);
		XDSDK.hideTapTap();
		click(openStartScreen(), Entry.GUEST);
		// A new guest has no real name: the optional prompt comes first.
		answerAlert("尚未通过实名认证");
		// Strips the prefix to keep the bare token, for comparing with the token after the
		// upgrade.
		String guestToken = await("loginSucceed:").substring("loginSucceed:".length());
		// GuestId is read with the same app id that was given to init.
		String guestId = new GuestId(game, "demo").getGuestId();
		String userId = XDUser.getUser().getID();
		assertTrue(XDUser.getUser().isGuester());
		assertNotEquals("", guestId);

		XDSDK.logout();
		await("logoutSucceed");
		click(openStartScreen(), Entry.GUEST);
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		assertEquals(userId, XDUser.getUser().getID());
		assertEquals(guestId, new GuestId(game, "demo").getGuestId());

		// The user centre offers the upgrade; feedback asks a guest to upgrade first.
		assertTrue(XDSDK.openUserCenter());
		started(XDViewActivity.class);
		assertEquals(View.VISIBLE, view(dialog(), "upgradeAcount").getVisibility());
		XDSDK.userFeedback();
		// Answered with the negative button; the bind screen is then opened directly by the call
		// below.
		answerAlert("当前为游客账号", DialogInterface.BUTTON_NEGATIVE);

		XDSDK.openUserBindView();
		started(XDViewActivity.class);
		Dialog bind = dialog();
		// The bind screen reuses the login form's ids, and its button text marks it as the upgrade
		// form.
		assertEquals("账号升级", ((android.widget.Button) view(bind, "loginButton")).getText().toString());
		type(bind, "username", "alice");
		type(bind, "password", "secret1");
		view(bind, "loginButton").performClick();
		String token = await("guestBindSucceed:").substring("guestBindSucceed:".length());
		assertEquals(token, XDSDK.getAccessToken());
		assertNotEquals(guestToken, token);
		assertFalse(XDUser.getUser().isGuester());

		XDSDK.openUserBindView();
		// A user who is no longer a guest gets an immediate failure instead of a screen; await
		// returns the whole event, message included.
		assertEquals("guestBindFailed:Wrong user status.", await("guestBindFailed"));
	}
}
