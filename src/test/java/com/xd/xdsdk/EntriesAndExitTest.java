/*
 * Walks one SDK session through exit confirmation, the start screen under several entry settings,
 * the account login screen's visible rows, QQ's native and web login, and the guest bind screen.
 * The settings made by setLoginEntries, hideWX, hideGuest, showVC and setQQWeb stay in the SDK
 * between steps, so each assertion depends on every call above it. The bind check at the end needs
 * a logout and a fresh guest login first.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

/** Exit, the login entry settings, and cancelling the login entry. */
public class EntriesAndExitTest extends SdkTestSupport {

	@Test
	public void exitAsksThenScreensShowTheEntriesLeft() {
		// Records the callbacks in order, so one assertion checks both exit answers in sequence.
		StringBuilder heard = new StringBuilder();
		ExitCallback callback = new ExitCallback() {
			public void onConfirm() { heard.append("confirm;"); }
			public void onCancle() { heard.append("cancel;"); }
		};
		init("demo", false);
		XDSDK.exit(callback);
		answerAlert("是否确定退出", DialogInterface.BUTTON_POSITIVE);
		XDSDK.exit(callback);
		answerAlert("是否确定退出", DialogInterface.BUTTON_NEGATIVE);
		// The positive button reached onConfirm and the negative one onCancle.
		assertEquals("confirm;cancel;", heard.toString());

		// The first of the account and TapTap entries wins; closing the start screen cancels.
		XDSDK.setLoginEntries(new String[]{"QQ_LOGIN", "XD_LOGIN", "GUEST_LOGIN", "TAPTAP_LOGIN", "NO_SUCH"});
		XDStartView start = openStartScreen();
		// NO_SUCH drops, and TAPTAP_LOGIN drops because XD_LOGIN came first, leaving QQ, account
		// and guest in the order given.
		assertEquals(Arrays.asList(Entry.QQ, Entry.XINDONG, Entry.GUEST), entries(start));
		start.findViewById(id("close")).performClick();
		await("loginCanceled");

		// With the sequence cleared the default order applies, minus WeChat and guest: TapTap then
		// QQ.
		XDSDK.setLoginEntries(null);
		XDSDK.hideWX();
		XDSDK.hideGuest();
		assertEquals(Arrays.asList(Entry.TAPTAP, Entry.QQ), entries(openStartScreen()));

		XDSDK.setLoginEntries(new String[]{"XD_LOGIN", "QQ_LOGIN"});
		// showVC is set before the login screen opens; rows named in the sequence are visible and
		// the WeChat and guest rows are gone.
		XDSDK.showVC();
		Dialog login = openLoginScreen();
		assertEquals(View.GONE, view(login, "weixinLogin").getVisibility());
		assertEquals(View.VISIBLE, view(login, "qqLogin").getVisibility());
		assertEquals(View.VISIBLE, view(login, "verycdLogin").getVisibility());
		assertEquals(View.GONE, view(login, "guest_loging_ll").getVisibility());

		// With the QQ client installed QQ signs in natively, unless setQQWeb asks for the web page.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(game.getPackageManager()).installPackage(qq);
		view(login, "qqLogin").performClick();
		// Advances the main looper's clock by one second, so a start posted with a delay runs
		// before the Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Tencent.ACTION_LOGIN, nextStarted().getAction());
		XDSDK.setQQWeb();
		view(login, "qqLogin").performClick();
		// The url extra is encoded, hence the decode before searching it for the QQ login path.
		assertTrue(Uri.decode(started(XDWebView.class).getIntent().getStringExtra("url")).contains("sdk_qq_login"));

		// The bind screen shows the entries left, without the guest; closing it fails the bind.
		XDSDK.setLoginEntries(new String[]{"WX_LOGIN", "GUEST_LOGIN", "TAPTAP_LOGIN", "QQ_LOGIN"});
		XDSDK.logout();
		await("logoutSucceed");
		// Guest login needs the logged-out state, and the real-name prompt comes before
		// loginSucceed.
		click(openStartScreen(), Entry.GUEST);
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		XDSDK.openUserBindView();
		started(XDViewActivity.class);
		Dialog bind = dialog();
		// The bind slots follow the sequence set above with GUEST_LOGIN left out: WeChat, TapTap,
		// QQ.
		assertEquals(Entry.WECHAT, view(bind, "bind_entry_first").getTag());
		assertEquals(Entry.TAPTAP, view(bind, "bind_entry_second").getTag());
		assertEquals(Entry.QQ, view(bind, "bind_entry_third").getTag());
		view(bind, "close").performClick();
		// await matches by prefix, so any message after guestBindFailed is accepted.
		await("guestBindFailed");
	}
}
