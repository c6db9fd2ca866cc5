/*
 * Calls LoginEntriesUtils.resolveLoginEntriesSequence directly with Configs, and
 * XDPlatform.triggerPurchase with raw result strings. This pins the rules the screen tests depend
 * on without any UI.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.LoginEntries.LoginEntriesUtils;

import org.junit.Test;

/** The rules under payment and the login entries: which entries show, and what a payment result means. */
public class RulesTest extends SdkTestSupport {

	@Test
	public void loginEntriesFollowTheSequenceAndTheHideFlags() {
		// A null config gives the default order WeChat, TapTap, guest, QQ, without the account
		// entry.
		assertArrayEquals(new Entry[]{Entry.WECHAT, Entry.TAPTAP, Entry.GUEST, Entry.QQ},
				LoginEntriesUtils.resolveLoginEntriesSequence(null));

		LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
		config.hideTapTap = true;
		// Hiding TapTap brings in the account entry at the end and moves QQ before guest.
		assertArrayEquals(new Entry[]{Entry.WECHAT, Entry.QQ, Entry.GUEST, Entry.XINDONG},
				LoginEntriesUtils.resolveLoginEntriesSequence(config));
		config.hideWX = true;
		config.hideGuester = true;
		assertArrayEquals(new Entry[]{Entry.QQ, Entry.XINDONG}, LoginEntriesUtils.resolveLoginEntriesSequence(config));

		// Only the first of the account and TapTap entries stays; unknown names drop; repeats stay.
		config = new LoginEntriesUtils.Config();
		// Matching is case sensitive: qq_login drops, and so does the empty name.
		config.loginEntriesSequence = new String[]{"TAPTAP_LOGIN", "XD_LOGIN", "QQ_LOGIN", "", "qq_login", "QQ_LOGIN"};
		assertArrayEquals(new Entry[]{Entry.TAPTAP, Entry.QQ, Entry.QQ}, LoginEntriesUtils.resolveLoginEntriesSequence(config));
		config.hideQQ = true;
		config.withoutEntries = new String[]{"TAPTAP_LOGIN"};
		// hideQQ removes both QQs and withoutEntries removes TapTap, leaving an empty array, not
		// null.
		assertEquals(0, LoginEntriesUtils.resolveLoginEntriesSequence(config).length);
	}

	@Test
	public void paymentResultsMapToTheGamesCallbacks() {
		XDSDK.setCallback(recorder);
		// 9000 and success both complete, 8000 fails carrying the code as its message, cancel
		// cancels, and fail fails with an empty message.
		String[] results = {"9000", "8000", "success", "cancel", "fail"};
		String[] heard = {"payCompleted", "payFailed:8000", "payCompleted", "payCanceled", "payFailed:"};
		for (int i = 0; i < results.length; i++) {
			XDPlatform.getInstance().triggerPurchase(results[i]);
			assertEquals(heard[i], await("pay"));
		}
	}
}
