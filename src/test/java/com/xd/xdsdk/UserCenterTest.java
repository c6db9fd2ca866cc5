/*
 * Walks one session through the user centre in order. The centre stays closed until loginAs, then
 * opens an XDViewActivity dialog whose buttons start XDWebView pages, read through page. The
 * real-name form is tried with missing, malformed and valid data and then cancelled, and the
 * centre dialog kept from the start is used last to log out.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The user centre, its logout, feedback and real name. */
public class UserCenterTest extends SdkTestSupport {

	@Test
	public void userCenterFeedbackRealNameAndLogout() {
		init("demo", false);
		XDSDK.userFeedback();
		assertFalse(XDSDK.openUserCenter());
		XDSDK.hideTapTap();
		loginAs("alice", "secret1");

		assertTrue(XDSDK.openUserCenter());
		started(XDViewActivity.class);
		Dialog center = dialog();
		assertEquals("alice", ((TextView) view(center, "username")).getText().toString());
		settle();
		view(center, "security").performClick();
		// endsWith allows anything before the page address in the url, which page has already
		// decoded.
		assertTrue(page(nextStarted()).endsWith("https://www.sdkvendor.example/security/"));
		view(center, "service").performClick();
		Intent service = nextStarted();
		assertTrue(service.getBooleanExtra("userFeedback", false));

		XDSDK.userFeedback();
		assertTrue(page(nextStarted()).endsWith(XDCore.SERVICE_URL + "demo_kf"));

		// Real name: empty fields alert, a bad id is refused by the server, a good one is kept.
		XDSDK.openRealName();
		idle();
		Dialog realName = ShadowDialog.getLatestDialog();
		view(realName, "submit").performClick();
		answerAlert("请填写真实姓名");
		type(realName, "name", "张三");
		view(realName, "submit").performClick();
		answerAlert("请填写真实有效证件信息");
		type(realName, "id_number", "12345");
		view(realName, "submit").performClick();
		// The stub server accepts only 15 digits, or 17 digits followed by a digit or X, so 12345
		// is refused while 110101199001011234 (18 digits) is accepted.
		answerAlert("身份证号码格式错误");
		// The form stays open after a refusal, so the same dialog takes the corrected id number.
		assertTrue(realName.isShowing());
		type(realName, "id_number", "110101199001011234");
		view(realName, "submit").performClick();
		await("realNameSucceed");
		XDSDK.openRealName();
		idle();
		view(ShadowDialog.getLatestDialog(), "close").performClick();
		answerAlert("未进行实名认证可能会影响部分游戏功能的体验");
		assertEquals("realNameFailed:Real name verify cancel.", await("realNameFailed"));

		view(center, "logoutButton").performClick();
		// Logout is confirmed through BUTTON_NEGATIVE: the logoutSucceed that follows shows that
		// this dialog puts the confirming choice on the negative button.
		answerAlert("确定要退出", DialogInterface.BUTTON_NEGATIVE);
		await("logoutSucceed");
		assertFalse(XDSDK.isLoggedIn());
	}

	private static String page(Intent intent) {
		assertEquals(XDWebView.class.getName(), intent.getComponent().getClassName());
		return Uri.decode(intent.getStringExtra("url"));
	}
}
