package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.webkit.WebView;

import com.pingplusplus.android.Pingpp;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.XDPayActivity;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;
import com.xd.stub.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 12 (pay) and 21 (emulator mode). */
public class PayTest extends SdkTestSupport {

	@Test
	public void payThroughWeChatAndAlipay() throws Exception {
		init("demo", false);
		assertFalse(XDSDK.pay(product("600")));
		assertEquals("payFailed:login first", await("payFailed"));
		XDSDK.hideTapTap();
		loginAs("alice", "secret1");
		assertFalse(XDSDK.pay(product("0")));
		assertEquals("payFailed:参数错误", await("payFailed"));
		XDSDK.pay(product("12.5"));
		assertEquals("payFailed:参数错误", await("payFailed"));

		XDPayActivity pay = payScreen();
		assertEquals("alice", text(pay, "pay_username"));
		assertEquals("6.0元", text(pay, "pay_amount"));
		assertEquals("月卡", text(pay, "pay_productName"));
		pay.findViewById(id("pay_close")).performClick();
		await("payCanceled");

		// WeChat is not installed, so its row is hidden; its listener still pays through Ping++.
		assertEquals("payCompleted", payWithWeChat("success"));
		assertEquals("payCanceled", payWithWeChat("cancel"));

		// Without the Alipay app, the order opens the web pay page.
		payScreen().findViewById(id("pay_alipay_commit")).performClick();
		String order = alipayPage();
		assertEquals("alipay", StubServer.order(order).getString("paymentType"));

		// Emulator mode: orders say so and open the pay page; the login screen's WeChat and QQ
		// open the QR login in the SDK's dialog.
		XDCore.getInstance().setEmulatorPay(null);
		payScreen().findViewById(id("pay_alipay_commit")).performClick();
		assertEquals("emulator", StubServer.order(alipayPage()).getString("subPayment"));
		XDSDK.logout();
		await("logoutSucceed");
		Dialog login = openLoginScreen();
		view(login, "weixinLogin").performClick();
		assertTrue(view(login, "web") instanceof WebView);
		// Back leaves the QR login for the start screen.
		view(login, "back").performClick();
		click(started(XDStartView.class), Entry.XINDONG);
		started(XDViewActivity.class);
		login = dialog();
		view(login, "qqLogin").performClick();
		assertTrue(view(login, "web") instanceof WebView);
	}

	private static Map<String, String> product(String price) {
		Map<String, String> info = new HashMap<>();
		info.put("Product_Price", price);
		info.put("Product_Name", "月卡");
		info.put("Product_Id", "card.month");
		return info;
	}

	private XDPayActivity payScreen() {
		assertTrue(XDSDK.pay(product("600")));
		return started(XDPayActivity.class);
	}

	private String payWithWeChat(String result) throws Exception {
		XDPayActivity pay = payScreen();
		pay.findViewById(id("pay_wechat_commit")).performClick();
		Intent payment = nextStarted();
		assertEquals(Pingpp.ACTION_PAYMENT, payment.getAction());
		JSONObject charge = new JSONObject(payment.getStringExtra("charge"));
		assertEquals(600, StubServer.order(charge.getString("order_no")).getInt("amount"));
		shadowOf(pay).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		return await("pay");
	}

	/** The pay page opened for an order (behind two auto-login redirects); returns the order's id. */
	private String alipayPage() {
		String url = Uri.decode(Uri.decode(started(XDWebView.class).getIntent().getStringExtra("url")));
		assertTrue(url, url.contains("https://www.gamevendor.example/orders/pay/"));
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(id(id))).getText().toString();
	}
}
