/*
 * Exercises XDCore directly: initSDK reporting to the recorder, then WeChat login first without
 * and then with the helper app registered in Robolectric's package manager, then guest login and
 * XD account login through the XDViewActivity dialog. Each login is ended by logout so the next
 * one begins signed out, and exit comes last and must finish the game activity.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWxLoginUitl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** XDCore's own calls. */
public class XDCoreCallsTest extends SdkTestSupport {

	@Test
	public void xdCoreCallsInitLogInAndExit() {
		// The recorder is set before initSDK so that it receives initSucceed.
		XDSDK.setCallback(recorder);
		XDCore core = XDCore.getInstance();
		core.initSDK(game, "plain", "key", "secret", 1);
		await("initSucceed");

		// Without the WeChat helper app a toast says so; with it, its code logs in.
		core.loginWithWX(game);
		assertEquals("请先安装微信登录组件", ShadowToast.getTextOfLatestToast());
		ComponentName helper = new ComponentName(XDWxLoginUitl.WX_HELPER_PACKAGE, XDWxLoginUitl.WX_HELPER_PACKAGE + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(helper);
		IntentFilter filter = new IntentFilter(XDWxLoginUitl.WX_HELPER_ACTION);
		// Implicit intents given to startActivity resolve only against filters that hold
		// CATEGORY_DEFAULT, so without this category the helper would still not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(helper, filter);
		core.loginWithWX(game);
		assertEquals(XDWxLoginUitl.WX_HELPER_ACTION, nextStarted().getAction());
		// The helper's result is delivered by hand under REQUEST_CODE with a code extra.
		XDSDK.onActivityResultData(XDWxLoginUitl.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("code", "wxapp-code-1"));
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		assertTrue(core.isBinded());
		XDSDK.logout();
		await("logoutSucceed");
		// A WeChat account counts as bound while signed in and logout clears that, whereas the
		// guest below stays unbound.
		assertFalse(core.isBinded());

		core.loginWithGuester();
		answerAlert("尚未通过实名认证");
		await("loginSucceed:");
		assertFalse(core.isBinded());
		XDSDK.logout();
		await("logoutSucceed");

		core.loginWithXD();
		started(XDViewActivity.class);
		type(dialog(), "username", "alice");
		type(dialog(), "password", "secret1");
		view(dialog(), "loginButton").performClick();
		await("loginSucceed:");

		core.exit(game);
		assertTrue(game.isFinishing());
	}
}
