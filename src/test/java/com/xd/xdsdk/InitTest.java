/*
 * Checks initSDK's refusals in order: no callback, empty app id, null channel, unknown app. A
 * successful init then fills XDCore's third-party ids and register flag from the server's reply.
 * TapDB.CALLS shows that only calls made after a TapDB-enabled init reach analytics.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapdb.sdk.TapDB;

import org.junit.Test;

/** Init, analytics and the SDK version. */
public class InitTest extends SdkTestSupport {

	@Test
	public void initChecksItsArgumentsThenStoresTheServersKeys() {
		// No callback yet: nothing to report to, and init does not start.
		XDSDK.initSDK(game, "demo", 1, "channel", "1.0", false);
		settle();
		assertFalse(XDCore.isInited());

		XDSDK.setCallback(recorder);
		XDSDK.initSDK(game, "", 1, "channel", "1.0", false);
		assertEquals("initFailed:appID不能为空", await("initFailed"));
		XDSDK.initSDK(game, "demo", 1, null, "1.0", true);
		assertEquals("initFailed:channel 或 version 不能为空", await("initFailed"));
		XDSDK.initSDK(game, "nosuchapp", 1, "channel", "1.0", false);
		await("initFailed");
		assertFalse(XDCore.isInited());

		// This setLevel comes before init, so it is absent from TapDB's calls below.
		XDSDK.setLevel(1);
		// Orientation 0 here, while the helper init passes 1; init still succeeds.
		XDSDK.initSDK(game, "demo", 0, "channel", "1.0", true);
		await("initSucceed");
		assertTrue(XDCore.isInited());
		assertEquals("wxdemo0001", XDCore.getWXAppId());
		assertEquals("1100001", XDCore.getQqAppId());
		assertEquals("app_demo", XDCore.getPingppAppId());
		assertEquals("taptap_demo", XDCore.getTaptapId());
		assertEquals("demo_kf", XDCore.getKfApp());
		assertEquals(1, XDCore.getNeedRegisterShiming());
		assertEquals("3.2.14", XDSDK.getSDKVersion());

		// TapDB was enabled by init, so the game's analytics calls reach it from now on only.
		XDSDK.setLevel(7);
		XDSDK.setServer("s1");
		XDSDK.onResume(game);
		XDSDK.onStop(game);
		// The list starts with init's own call, carrying the TapDB id, the channel and the
		// version.
		assertEquals("[init:tapdb_demo:channel:1.0, setLevel:7, setServer:s1, onResume, onStop]", TapDB.CALLS.toString());
	}
}
