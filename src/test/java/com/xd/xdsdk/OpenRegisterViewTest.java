/*
 * Opens registration through XDCore's instance rather than the start screen, and registers by
 * phone with the SMS code the server holds for that number. The optional real-name prompt is then
 * passed to reach loginSucceed.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.xd.sdklib.helper.XDViewActivity;
import com.xd.stub.StubServer;

import org.junit.Test;

/** Registration opened directly through XDCore. */
public class OpenRegisterViewTest extends SdkTestSupport {

	@Test
	public void openRegisterViewRegistersByPhoneAndLogsIn() {
		init("plain", false);
		XDCore.getInstance().openRegisterView();
		started(XDViewActivity.class);
		Dialog form = dialog();
		type(form, "username", "erin");
		type(form, "password", "erin-pass");
		type(form, "phone_number", "13900000004");
		view(form, "action").performClick();
		// settle lets the code request reach the server before smsCodeFor reads it.
		settle();
		type(form, "code", StubServer.smsCodeFor("13900000004"));
		view(form, "submit").performClick();
		// need_register_shiming 0: the real-name step is a prompt that lets the player in.
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		assertTrue(XDSDK.isLoggedIn());
	}
}
