/*
 * Registers two accounts in one session. The first goes by phone: a missing phone number and then
 * an unticked legal box are refused, and with need_register_shiming 1 the real-name dialog must be
 * submitted before loginSucceed. The second keeps asking for SMS codes until the form switches to
 * username registration, then checks the password length and confirmation rules. It finally leaves
 * the real-name dialog, which cancels the login.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.view.View;

import com.xd.sdk.privacy.RealNameDialog;
import com.xd.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registration by phone, with the real-name prompt, and by username. */
public class RegisterTest extends SdkTestSupport {

	@Test
	public void registerByPhoneThenByUsername() throws InterruptedException {
		init("demo", false);
		XDSDK.hideTapTap();
		Dialog form = openLoginScreen();
		view(form, "switchToRegister").performClick();
		type(form, "username", "carol");
		type(form, "password", "carol-pass");
		// Submitting before a phone number is typed raises the phone-number alert.
		view(form, "submit").performClick();
		answerAlert("请输入手机号码");
		type(form, "phone_number", "13900000002");
		view(form, "action").performClick();
		settle();
		type(form, "code", StubServer.smsCodeFor("13900000002"));
		((CheckBox) view(form, "legal_check")).setChecked(false);
		view(form, "submit").performClick();
		// Button 0 makes answerAlert dismiss rather than press, and the alert must still be
		// showing with this text.
		answerAlert("请详细阅读并同意", 0);
		((CheckBox) view(form, "legal_check")).setChecked(true);
		view(form, "submit").performClick();

		// need_register_shiming is 1: the real-name form must be filled before the game hears.
		settle();
		Dialog realName = ShadowDialog.getLatestDialog();
		assertTrue(realName instanceof RealNameDialog);
		// Passing events as the message shows what did arrive if loginSucceed came early.
		assertFalse(events.toString(), events.toString().contains("loginSucceed"));
		type(realName, "name", "王五");
		type(realName, "id_number", "110101199203041234");
		view(realName, "submit").performClick();
		await("loginSucceed:");

		XDSDK.logout();
		await("logoutSucceed");
		form = openLoginScreen();
		view(form, "switchToRegister").performClick();
		type(form, "username", "dave");
		type(form, "phone_number", "13900000003");
		// The send-code control gives way to the username form after its retry limit.
		View action = view(form, "action");
		// One minute for the retry loop. The outer loop clicks send, and the inner one waits until
		// StubServer counts a new SMS or the username form appears, so each click is a separate
		// attempt.
		long end = System.currentTimeMillis() + 60000;
		while (form.findViewById(id("reg_username")) == null && System.currentTimeMillis() < end) {
			int sent = StubServer.smsSent();
			action.performClick();
			while (StubServer.smsSent() == sent && form.findViewById(id("reg_username")) == null
					&& System.currentTimeMillis() < end) {
				idle();
				// Sleeps a millisecond so responses from other threads can land between idles.
				Thread.sleep(1);
			}
		}
		// A five-character password is refused with the six-character minimum alert.
		type(form, "reg_password", "short");
		type(form, "reg_confirm", "short");
		view(form, "registerButton").performClick();
		answerAlert("密码至少6位");
		type(form, "reg_password", "dave-pass");
		view(form, "registerButton").performClick();
		answerAlert("确认密码不相同");
		type(form, "reg_confirm", "dave-pass");
		view(form, "registerButton").performClick();
		end = System.currentTimeMillis() + 10000;
		// Waits for a new RealNameDialog, skipping the first one, which getLatestDialog still
		// returns until another dialog opens.
		while ((!(ShadowDialog.getLatestDialog() instanceof RealNameDialog) || ShadowDialog.getLatestDialog() == realName)
				&& System.currentTimeMillis() < end) {
			idle();
			sleep();
		}
		// Leaving the real-name form under need_register_shiming 1 leaves the game logged out.
		view(ShadowDialog.getLatestDialog(), "close").performClick();
		// Closing asks for confirmation; the positive button confirms, and the game then hears
		// loginCanceled.
		answerAlert("未经实名认证的用户将无法正常游戏");
		await("loginCanceled");
		assertFalse(XDSDK.isLoggedIn());
	}
}
