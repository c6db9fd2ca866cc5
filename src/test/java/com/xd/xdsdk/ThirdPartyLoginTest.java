/*
 * Logs in through WeChat, QQ and TapTap in turn on one SDK session, feeding each provider's answer
 * back as its SDK would. WeChat answers through WXEntryActivity.onResp; QQ and TapTap answer
 * through onActivityResultData with their request codes. Each new third-party user passes the
 * optional real-name prompt before loginSucceed. The second test checks that WeChat share
 * responses reach the share callback, or without one go to the game's own WXEntryForXDActivity.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.taptap.sdk.LoginManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.WXEntryActivity;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDWebView;
import com.xd.xdsdk.share.XDWXShare;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** WeChat, QQ and TapTap login, and the WeChat share result. */
public class ThirdPartyLoginTest extends SdkTestSupport {

	@Test
	public void weChatQqAndTapTapLogIn() {
		init("demo", false);
		// WeChat is not installed here: the web login page, then the code WeChat hands back.
		click(openStartScreen(), Entry.WECHAT);
		// client_id in the login URL is the app id given to init.
		assertTrue(webPage().contains("sdk_weixin_login?client_id=demo"));
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = BaseResp.ErrCode.ERR_OK;
		auth.code = "wxcode-0001";
		// onResp is called directly on a fresh entry activity with a successful auth code.
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth);
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		// An answer that comes when an account is signed in still closes the entry screen.
		WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		again.onResp(auth);
		// The second answer arrives while logged in, and only the activity's finishing is checked.
		assertTrue(again.isFinishing());
		XDSDK.logout();
		await("logoutSucceed");

		click(openStartScreen(), Entry.QQ);
		assertTrue(webPage().contains("sdk_qq_login"));
		// Only openid and access_token are given; the request code routes the result to the QQ
		// login.
		XDSDK.onActivityResultData(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
				new Intent().putExtra("openid", "qq-open-1").putExtra("access_token", "qq-token"));
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		XDSDK.logout();
		await("logoutSucceed");

		XDStartView start = openStartScreen();
		click(start, Entry.TAPTAP);
		// Advances the looper's clock a second, so a delayed start of TapTap's login runs before
		// the Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginManager.ACTION_LOGIN, nextStarted().getAction());
		XDSDK.onActivityResultData(LoginManager.REQUEST_LOGIN, Activity.RESULT_OK,
				new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tt-token-1"));
		answerAlert("尚未通过实名认证");
		// Keeps the whole event so it can be compared with the next login's.
		String token = await("loginSucceed:");
		// The kept TapTap token signs in again before the stored one is looked at.
		XDSDK.login();
		answerAlert("尚未通过实名认证");
		// Equal events, token included.
		assertEquals(token, await("loginSucceed:"));
	}

	@Test
	public void shareResultsReachTheGame() {
		StringBuilder heard = new StringBuilder();
		XDWXShare.setWXShareCallback(new XDWXShare.WXShareCallback() {
			public void onWXShareSucceed() { heard.append("ok;"); }
			public void onWXShareFailed(String msg) { heard.append(msg).append(';'); }
		});
		share(BaseResp.ErrCode.ERR_OK);
		share(BaseResp.ErrCode.ERR_USER_CANCEL);
		// Success appends ok; a failure passes the error's name, here ERR_USER_CANCEL.
		assertEquals("ok;ERR_USER_CANCEL;", heard.toString());

		// With no share callback, the response goes on to the game's own WeChat entry.
		XDWXShare.setWXShareCallback(null);
		String own = game.getPackageName() + ".wxapi.WXEntryForXDActivity";
		// Registers the game's entry activity, so that the forwarded start can resolve.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName(game.getPackageName(), own));
		share(BaseResp.ErrCode.ERR_OK);
		assertEquals(own, nextStarted().getComponent().getClassName());
	}

	/**
	 * Sends one share response with the given error code through a new entry activity.
	 */
	private static void share(int errCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
	}

	private String webPage() {
		// The decoded url of the next XDWebView started.
		return Uri.decode(started(XDWebView.class).getIntent().getStringExtra("url"));
	}
}
