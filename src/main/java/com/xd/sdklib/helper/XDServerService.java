/*
 * Sends the payment requests to the server: create an order, sign it, verify a returned signature,
 * and fetch a Ping++ charge. Each request carries the signed-in user's access token and posts
 * through XDHTTPService. Order creation and signing share OrderHandler, which routes every failure
 * to orderFailed. orderFailed reports result code 18 to the platform listener, hides the progress
 * dialog and closes XDPayActivity. The sign check has no such handling, so its failures reach no
 * callback.
 */
package com.xd.sdklib.helper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xd.sdk.ActivityManager;
import com.xd.xdsdk.XDPlatform;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 支付相关的服务器请求：下单、签名、验签、取 Ping++ charge
 */
public class XDServerService {

	/*
	 * 下单，fee 单位为分
	 */
	public static void createNewOrder(XDNotification.CreateOrder notification, String fee, String sid) {
		RequestParams params = new RequestParams();
		// Requires a signed-in user, because getUser() is dereferenced directly and returns null
		// after logout.
		params.put("access_token", XDUser.getUser().getToken());
		params.put("amount", fee);
		params.put("sid", sid);
		XDHTTPService.post_("/order", params, orderHandler(notification));
	}

	/**
	 * Sends the same request as the String overload, but the fee arrives as an int and the extra
	 * fields come from info rather than a single sid. For example, fee 600 is sent as "600", and
	 * each map entry is added as its own field after amount.
	 */
	public static void createNewOrder(XDNotification.CreateOrder notification, int fee, Map<String, String> info) {
		RequestParams params = new RequestParams();
		params.put("access_token", XDUser.getUser().getToken());
		params.put("amount", String.valueOf(fee));
		for (Map.Entry<String, String> entry : info.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		XDHTTPService.post_("/order", params, orderHandler(notification));
	}

	/*
	 * 取支付宝订单签名串，返回 {"res": "..."}
	 */
	public static void signOrderInfo(final XDNotification.SignOrder notification, JSONObject orderInfo) {
		RequestParams params = new RequestParams();
		params.put("access_token", XDUser.getUser().getToken());
		// optString gives an empty string when orderInfo has no "id", so such an order is sent
		// with an empty id instead of failing here.
		params.put("id", orderInfo.optString("id"));
		// Success hands the whole reply to the caller. Any failure goes through OrderHandler,
		// which reports through orderFailed, so notification is never called on failure.
		XDHTTPService.post_("/order/sign", params, new OrderHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				notification.loaded(data);
			}
		});
	}

	/*
	 * 服务器验证支付宝返回的签名，返回 {"res": true|false}
	 * 在支付宝的后台线程里调用：那里没有 Looper，回调就在请求线程上执行
	 */
	public static void checkSign(final XDNotification.CheckSign notification, String sign) {
		RequestParams params = new RequestParams();
		params.put("access_token", XDUser.getUser().getToken());
		params.put("sign", sign);
		// A plain handler, not OrderHandler: a failed check calls neither orderFailed nor
		// notification.
		XDHTTPService.post_("/order/check_sign", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				notification.loaded(data);
			}
		});
	}

	/*
	 * 以 JSON 请求体向 url 取 Ping++ 的 charge
	 */
	public static void getPingxxCharge(String url, JSONObject param, JsonHttpResponseHandler handler) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts the raw JSON text as the body with a JSON content type; the response handler
		// belongs to the caller.
		XDHTTPService.post(url, entity, "application/json", handler);
	}

	/**
	 * Shared by both createNewOrder overloads so they report success and failure in the same way.
	 */
	private static JsonHttpResponseHandler orderHandler(final XDNotification.CreateOrder notification) {
		return new OrderHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				notification.loaded(data);
			}
		};
	}

	// 下单、签名请求失败时一律按 orderFailed 处理
	private static abstract class OrderHandler extends JsonHttpResponseHandler {
		/**
		 * A JSON-array error body carries no description, so the generic network message is used.
		 */
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			orderFailed("网络请求失败");
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// loopj hands a failure without an answer, such as no connection, on with null.
			orderFailed(errorResponse == null ? "网络请求失败" : errorResponse.optString("error_description", "网络请求失败"));
		}

		@Override
		public void onFailure(Throwable e) {
			// A failure with no parsed body also falls back to the generic message.
			orderFailed("网络请求失败");
		}
	}

	// 下单失败：通知游戏，关闭进度框和支付页
	private static void orderFailed(String message) {
		// The game hears result code 18 with the message first; then the progress dialog and the
		// pay screen are closed.
		XDPlatform.getLis().onResult(18, message);
		XDPlatform.dismissProgressBar();
		ActivityManager.getInstance().finishActivity(XDPayActivity.class);
	}
}
