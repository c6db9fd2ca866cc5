/*
 * Runs payment end to end for a logged-in account: argument checks, the pay screen's labels,
 * WeChat payments whose result comes back as Ping++'s activity result, and Alipay's web page with
 * its order record on StubServer. The same session then turns on emulator mode, which marks orders
 * and sends the login screen's WeChat and QQ to a web login inside the dialog, whose WebViewClient
 * handles cookies and Alipay's return URL. product builds the game's order map, payScreen opens
 * the pay activity for 600, and alipayPage reads the order id from the opened page.
 */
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
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.PersistentCookieStore;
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
import org.robolectric.shadows.ShadowLog;

/** Payment, and emulator mode. */
public class PayTest extends SdkTestSupport {

	@Test
	public void payThroughWeChatAndAlipay() throws Exception {
		init("demo", false);
		// Paying before login returns false and reports payFailed.
		assertFalse(XDSDK.pay(product("600")));
		assertEquals("payFailed:login first", await("payFailed"));
		XDSDK.hideTapTap();
		loginAs("alice", "secret1");
		// Prices 0 and 12.5 both come back as the same argument error.
		assertFalse(XDSDK.pay(product("0")));
		assertEquals("payFailed:参数错误", await("payFailed"));
		XDSDK.pay(product("12.5"));
		assertEquals("payFailed:参数错误", await("payFailed"));

		XDPayActivity pay = payScreen();
		assertEquals("alice", text(pay, "pay_username"));
		// A price of 600 shows as 6.0元, so Product_Price is in hundredths: 600 / 100 = 6.0.
		assertEquals("6.0元", text(pay, "pay_amount"));
		assertEquals("月卡", text(pay, "pay_productName"));
		pay.findViewById(id("pay_close")).performClick();
		// Closing the pay screen reports payCanceled.
		await("payCanceled");

		// WeChat is not installed, so its row is hidden; its listener still pays through Ping++.
		assertEquals("payCompleted", payWithWeChat("success"));
		assertEquals("payCanceled", payWithWeChat("cancel"));
		// A failed WeChat payment carries an empty message.
		assertEquals("payFailed:", payWithWeChat("fail"));

		// Without the Alipay app, the order opens the web pay page.
		payScreen().findViewById(id("pay_alipay_commit")).performClick();
		String order = alipayPage();
		// alipayPage gives the order id, and StubServer keeps the order's fields under it.
		assertEquals("alipay", StubServer.order(order).getString("paymentType"));
		// The auto-login redirect carries a credential, which no log shows.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The log line itself is the failure message, so a failing run shows which entry held
			// the credential.
			assertFalse(item.msg, String.valueOf(item.msg).contains("auto_login?token="));
		}
		// An order that names no payment type is made and goes no further.
		XDPayActivity.payForAlipay(new JSONObject().put("amount", "600").put("appid", "demo"));
		// settle rather than await, since the check is that no event arrives.
		settle();
		assertTrue(events.toString(), events.isEmpty());

		// Emulator mode: orders say so and open the pay page; the login screen's WeChat and QQ
		// open the QR login in the SDK's dialog.
		XDCore.getInstance().setEmulatorPay(null);
		payScreen().findViewById(id("pay_alipay_commit")).performClick();
		// setEmulatorPay turns the mode on even when given null.
		assertEquals("emulator", StubServer.order(alipayPage()).getString("subPayment"));
		XDSDK.logout();
		await("logoutSucceed");
		Dialog login = openLoginScreen();
		view(login, "weixinLogin").performClick();
		// The QR login replaces the form inside the same dialog, which then holds a web view.
		assertTrue(view(login, "web") instanceof WebView);
		// Back leaves the QR login for the start screen.
		view(login, "back").performClick();
		// Back starts the start screen again, and its account entry reopens the login dialog.
		click(started(XDStartView.class), Entry.XINDONG);
		started(XDViewActivity.class);
		login = dialog();
		view(login, "qqLogin").performClick();
		WebView web = (WebView) view(login, "web");
		// The client is driven directly with URLs instead of by loading pages.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The web login's callback keeps the site's cookies: none, then a value holding "=".
		client.shouldOverrideUrlLoading(web, "https://www.sdkvendor.example/m/oauth_callback");
		CookieManager.getInstance().setCookie("http://www.gamevendor.example/", "sid=a=b");
		client.shouldOverrideUrlLoading(web, "https://www.sdkvendor.example/m/oauth_callback");
		// The stored cookie keeps everything after the first '=', so sid=a=b gives the value a=b.
		assertEquals("a=b", new PersistentCookieStore(game).getCookies().get(0).getValue());
		// Back from Alipay's page to the merchant is a payment only with Alipay's trade number.
		client.shouldOverrideUrlLoading(web, "https://mapi.alipay.com/gateway.do");
		client.shouldOverrideUrlLoading(web, "https://www.gamevendor.example/orders/pay/1");
		settle();
		// A merchant URL without trade_no after Alipay's gateway is not taken as a payment.
		assertFalse(events.contains("payCompleted"));
		client.shouldOverrideUrlLoading(web, "https://mapi.alipay.com/gateway.do");
		client.shouldOverrideUrlLoading(web, "https://www.gamevendor.example/orders/return?out_trade_no=1&trade_no=2");
		// With both out_trade_no and trade_no, the same sequence reports payCompleted.
		await("payCompleted");
	}

	/**
	 * Builds the game's product map; Product_Price is a string in hundredths, so 600 shows as
	 * 6.0元.
	 */
	private static Map<String, String> product(String price) {
		Map<String, String> info = new HashMap<>();
		info.put("Product_Price", price);
		info.put("Product_Name", "月卡");
		info.put("Product_Id", "card.month");
		return info;
	}

	/**
	 * Asserts that pay accepts 600, then returns the pay activity built from the started Intent.
	 */
	private XDPayActivity payScreen() {
		assertTrue(XDSDK.pay(product("600")));
		return started(XDPayActivity.class);
	}

	private String payWithWeChat(String result) throws Exception {
		XDPayActivity pay = payScreen();
		pay.findViewById(id("pay_wechat_commit")).performClick();
		// The WeChat row starts Ping++'s payment activity, and its charge extra is JSON naming the
		// order.
		Intent payment = nextStarted();
		assertEquals(Pingpp.ACTION_PAYMENT, payment.getAction());
		JSONObject charge = new JSONObject(payment.getStringExtra("charge"));
		// The server's order holds the 600 the game asked for.
		assertEquals(600, StubServer.order(charge.getString("order_no")).getInt("amount"));
		// Feeds the payment's result back to the pay activity, with pay_result set to success,
		// cancel or fail.
		shadowOf(pay).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		// Returns whichever pay event comes first, e.g. payCompleted for success.
		return await("pay");
	}

	/** The pay page opened for an order (behind the auto-login redirect); returns the order's id. */
	private String alipayPage() {
		String url = Uri.decode(started(XDWebView.class).getIntent().getStringExtra("url"));
		assertTrue(url, url.contains("https://www.gamevendor.example/orders/pay/"));
		// Takes everything after the last '/', so a url ending in /orders/pay/17 gives 17.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Reads a TextView's text by its id name.
	 */
	private static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(id(id))).getText().toString();
	}
}
