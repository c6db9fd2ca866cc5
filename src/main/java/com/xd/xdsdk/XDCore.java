/*
 * A static front end for a game SDK that sets up the app, runs login, logout and payment flows,
 * and reports their results to the host game. The game registers an XDCallback with setCallback
 * first, then calls initSDK, which fetches per-app settings from the server, stores them in static
 * fields and sets up the login helpers. Every flow reports an integer code and a text through the
 * internal listener, which posts them as Messages to mainHandler. On the main thread, mainHandler
 * turns each code into one XDCallback method. Most actions hand off to XDPlatform and read login
 * state from XDUser.
 */
package com.xd.xdsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.tapdb.sdk.TapDB;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.privacy.RealNameDialog;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDViewCore;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class XDCore {

	/**
	 * Stored by goonInitSDK during initSDK, then sent with WX and QQ login requests and as "appid"
	 * in every order built by pay.
	 */
	private static String appid = "";
	/**
	 * Internal result listener, set by setCallback(XDCallback). Many methods call it without a
	 * null check, so they need setCallback to have run first.
	 */
	private static OnResultListener lis;
	/**
	 * Set by accountSwitch and cleared only when the user is still logged in after the platform
	 * logout.
	 */
	private static boolean isAccountSwitch = false;
	private static XDCallback xdCallback;
	private static boolean isPaying = false;
	/**
	 * Becomes true only in the success branch of the appid_info response. Both failure handlers
	 * set it back to false.
	 */
	private static boolean isInited = false;
	/**
	 * Set to true by setEmulatorPay and read by isEmulatorPay. Nothing in this class resets it.
	 */
	private static boolean isAlipayEmulator = false;
	private static EmulatorPayType emulatorPayType = EmulatorPayType.XD_EMULATOR_WITH_PAY;
	private static String wxAppId = "";
	private static String qqAppId = "";
	private static String taptapId = "";
	private static String pingppAppId = "";
	private static String alipayEname = "";
	private static String wxQrcodeAppid = "";
	private static String kfApp = "";
	private static String kfLink = "";
	private static String relationConfirmed = "";
	private static String tapdbAppid = "";
	/**
	 * These three defaults (2, 1, 1) hold until the appid_info response overrides them with its
	 * need_*_shiming integers.
	 */
	private static int needLoginShiming = 2;
	private static int needChargeShiming = 1;
	private static int needRegisterShiming = 1;

	private static boolean isBundleIdError = false;

	/**
	 * Plain concatenation with no separator added, so the uri needs its own leading slash: "/news"
	 * gives HOST + "/news".
	 */
	public static String getSiteURL(String uri) {
		return HOST + uri;
	}

	public static void setWXAppId(String id) {
		XDCore.wxAppId = id;
	}

	public static String getWXAppId() {
		return wxAppId;
	}
	
	public static String getQqAppId() {
		return qqAppId;
	}

	public static void setQqAppId(String qqAppId) {
		XDCore.qqAppId = qqAppId;
	}
	
	
	
	public static String getTaptapId() {
		return taptapId;
	}

	public static void setTaptapId(String taptapId) {
		XDCore.taptapId = taptapId;
	}

	public static String getPingppAppId() {
		return pingppAppId;
	}

	public static void setPingppAppId(String pingppAppId) {
		XDCore.pingppAppId = pingppAppId;
	}

	public static String getAlipayEname() {
		return alipayEname;
	}

	public static void setAlipayEname(String alipayEname) {
		XDCore.alipayEname = alipayEname;
	}

	public static String getWxQrcodeAppid() {
		return wxQrcodeAppid;
	}

	public static void setWxQrcodeAppid(String wxQrcodeAppid) {
		XDCore.wxQrcodeAppid = wxQrcodeAppid;
	}

	protected static String getKfApp() {
		return kfApp;
	}

	protected static void setKfApp(String kfApp) {
		XDCore.kfApp = kfApp;
	}

	public static String getKfLink() {
		return kfLink;
	}

	public static void setKfLink(String kfLink) {
		XDCore.kfLink = kfLink;
	}

	public static String getTapdbAppid() {
		return tapdbAppid;
	}

	public static void setTapdbAppid(String tapdbAppid) {
		XDCore.tapdbAppid = tapdbAppid;
	}
	
	public static int getNeedLoginShiming() {
		return needLoginShiming;
	}

	public static void setNeedLoginShiming(int needLoginShiming) {
		XDCore.needLoginShiming = needLoginShiming;
	}

	public static int getNeedChargeShiming() {
		return needChargeShiming;
	}

	public static void setNeedChargeShiming(int needChargeShiming) {
		XDCore.needChargeShiming = needChargeShiming;
	}

	public static int getNeedRegisterShiming() {
		return needRegisterShiming;
	}

	public static void setNeedRegisterShiming(int needRegisterShiming) {
		XDCore.needRegisterShiming = needRegisterShiming;
	}

	public static boolean isInited() {
		return isInited;
	}

	/**
	 * Reads whether XDPlatform's progress dialog is showing rather than a flag. pay uses it to
	 * refuse a second payment while the dialog is up.
	 */
	public static boolean isPaying() {
		return XDPlatform.getInstance().isProgressDialogShowing();
	}

	/**
	 * Double-checked locking. It relies on platform being volatile, so a thread never sees a
	 * partly built instance.
	 */
	public static XDCore getInstance() {
		if (platform == null) {
			synchronized (XDCore.class) {
				if (platform == null) platform = new XDCore();
			}
		}

		return platform;
	}

	public static String getRelationConfirmed() {
		return relationConfirmed;
	}

	public static void setRelationConfirmed(String relationConfirmed) {
		XDCore.relationConfirmed = relationConfirmed;
	}

	public static boolean isLogined() {
		return XDUser.hasLoggedin();
	}

	private static void setCallback(OnResultListener p) {
		lis = p;
	}

	/**
	 * Only the first registration counts: a later call logs and returns, keeping the earlier
	 * callback. The wrapper posts each result as a Message (what = code, obj = desc), so
	 * XDCallback methods run on the main looper whatever thread reported them.
	 */
	public static void setCallback(XDCallback xdCallback) {
		if (XDCore.xdCallback != null) {
			Log.e(TAG, "已经设置过callback。");
			return;
		}
		setCallback(new OnResultListener() {
			@Override
			public void onResult(int code, String desc) {
				Message msg = new Message();
				msg.what = code;
				msg.obj = desc;
				mainHandler.sendMessage(msg);
			}
		});
		XDCore.xdCallback = xdCallback;
	}

	public String getAppId() {
		return XDCore.appid;
	}

	/**
	 * Repeat calls are dropped by comparing characters 3 to 8 of the code with the last call's. A
	 * code shorter than 9 characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public void wxLogin(String wxCode, String authType) {
		XDLoginService service = new XDLoginService();
		if (wxCode.substring(3, 9).equals(lastWxCodePart)) {
			return;
		}
		lastWxCodePart = wxCode.substring(3, 9);
		service.getWXUser(lis, appid, wxCode, authType);
	}

	public void qqLogin(String openid, String accessToken, String authType) {
		XDLoginService service = new XDLoginService();
		service.getQQUser(lis, appid, accessToken, openid, authType);
	}

	/**
	 * appkey and secretKey are ignored. This calls the static form with TapDB disabled and with no
	 * channel or version.
	 */
	public void initSDK(final Activity activity, final String appid, String appkey, String secretKey, final int aOrientation) {
		initSDK(activity, appid, null, null, false, aOrientation);
	}

	@SuppressLint("InlinedApi")
	public static void initSDK(final Activity activity, final String appid, final String channel, final String version, final boolean enableTapdb, final int aOrientation) {
		// Checks run in this order, and each failure after the callback check reports code 1
		// through lis. The first check tests lis for null because the private setCallback can set
		// lis without an XDCallback.
		if (isInited) {
			Log.e(TAG, "已经进行过初始化");
			return;
		}
		if (xdCallback == null) {
			if (lis != null) {
				lis.onResult(1, "没有设置callback");
			}
			Log.e(TAG, "没有设置callback");
			return;
		}
		if (appid == null) {
			lis.onResult(1, "没有设置appID");
			Log.e(TAG, "没有设置appID");
			return;
		}
		if (appid.isEmpty()) {
			lis.onResult(1, "appID不能为空");
			Log.e(TAG, "appID不能为空");
			return;
		}
		// channel and version are required only when TapDB is requested, because TapDB.init needs
		// them.
		if (enableTapdb) {
			if (channel == null || version == null) {
				lis.onResult(1, "channel 或 version 不能为空");
				Log.e(TAG, "channel 或 version 不能为空");
				return;
			}
		}
		// The rest runs on the UI thread because it changes orientation and shows the progress
		// bar.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XDPlatform.initFlags();
				XDPlatform.set(lis, appid);
				XDPlatform.setActivity(activity);
				// Orientation 0 means sensor landscape. Any other value, such as 1, means sensor
				// portrait, and the same test passes the landscape flag to XDPlatform.
				if (aOrientation == 0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				XDPlatform.getInstance(activity, aOrientation == 0);
				goonInitSDK(appid, aOrientation);
				Pingpp.DEBUG = true;
				XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
				// For appid "123" this requests OAUTHHOST_V2 + "/sdk/appid_info?client_id=123".
				// The progress bar shown just above is dismissed in all three handlers.
				XDHTTPService.get(OAUTHHOST_V2 + "/sdk/appid_info?client_id=" + appid, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						XDPlatform.dismissProgressBar();
						try {
							// A field whose string value is "null" is skipped, so the stored value
							// stays as it was (the "" default on the first init).
							if (data.has("pingpp_appid") && !data.getString("pingpp_appid").equals("null")) {
								XDCore.setPingppAppId(data.getString("pingpp_appid"));
							}
							if (data.has("wx_appid") && !data.getString("wx_appid").equals("null")) {
								XDCore.setWXAppId(data.getString("wx_appid"));
								// The WX login entry is hidden only when the server sends an empty
								// wx_appid. The same holds for QQ below.
								if (TextUtils.isEmpty(XDCore.getWXAppId())) {
									XDCore.hideWX();
								}
							}
							// For qq_appid, "0" also counts as absent.
							if (data.has("qq_appid") && !data.getString("qq_appid").equals("null") && !data.getString("qq_appid").equals("0")) {
								XDCore.setQqAppId(data.getString("qq_appid"));
								if (TextUtils.isEmpty(XDCore.getQqAppId())) {
									XDCore.hideQQ();
								}
							}
							if (data.has("alipay_ename") && !data.getString("alipay_ename").equals("null")) {
								XDCore.setAlipayEname(data.getString("alipay_ename"));
							}
							if (data.has("wx_qrcode_appid") && !data.getString("wx_qrcode_appid").equals("null")) {
								XDCore.setWxQrcodeAppid(data.getString("wx_qrcode_appid"));
							}
							if (data.has("kf_app") && !data.getString("kf_app").equals("null")) {
								XDCore.setKfApp(data.getString("kf_app"));
							}
							if (data.has("relation_confirmed") && !data.getString("relation_confirmed").equals("null")) {
								XDCore.setRelationConfirmed(data.getString("relation_confirmed"));
							}
							// TapDB is turned on only if the caller asked for it and the server
							// sent a non-empty tapdb_appid. Otherwise it is turned off, so
							// setLevel, setServer, onResume, onStop and the login-time
							// TapDB.setUser do nothing.
							if (enableTapdb && data.has("tapdb_appid") && !data.getString("tapdb_appid").equals("null") && !data.getString("tapdb_appid").equals("")) {
								XDPlatform.getInstance().setEnableTapdb(true);
								XDCore.setTapdbAppid(data.getString("tapdb_appid"));
								// TapDB
								TapDB.init(activity, XDCore.getTapdbAppid(), channel, version);
							} else {
								XDPlatform.getInstance().setEnableTapdb(false);
							}
							if (data.has("taptap_client_id") && !data.getString("taptap_client_id").equals("null")) {
								XDCore.setTaptapId(data.getString("taptap_client_id"));
							}
							if (data.has("kefu_link") && !data.getString("kefu_link").equals("null")) {
								XDCore.setKfLink(data.getString("kefu_link"));
							}
							// getInt throws if the value is not numeric, which sends control to
							// the catch below.
							if (data.has("need_login_shiming")) {
								XDCore.setNeedLoginShiming(data.getInt("need_login_shiming"));
							}
							if (data.has("need_charge_shiming")) {
								XDCore.setNeedChargeShiming(data.getInt("need_charge_shiming"));
							}
							if (data.has("need_register_shiming")) {
								XDCore.setNeedRegisterShiming(data.getInt("need_register_shiming"));
							}
						} catch (Exception e) {
							// Parsing stops at the first field that throws. Fields read before it
							// keep their new values; init fails and the steps below do not run.
							XDCore.lis.onResult(1, e.getMessage());
							return;
						}
						// The helpers get whatever IDs are stored at this point, including "" for
						// any field the server left out.
						WXAPIHelper.init(XDPlatform._context, XDCore.getWXAppId());
						QQAPIHelper.init(XDPlatform._context, XDCore.getQqAppId());
						TapTapAPIHelper.init(XDPlatform._context, XDCore.getTaptapId());
						// A second successful response finds isInited already true and reports
						// code 1 instead of success again.
						if (!isInited) {
							XDCore.lis.onResult(0, "");
							isInited = true;
						} else {
							XDCore.lis.onResult(1, "内部错误");
						}
					}

					@Override
					public void onFailure(Throwable e) {
						XDPlatform.dismissProgressBar();
						XDCore.lis.onResult(1, e.getMessage());
						Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
						isInited = false;
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						XDPlatform.dismissProgressBar();
						XDCore.lis.onResult(1, e.getMessage());
						isInited = false;
					}
				});
			}
		});
	}

	/**
	 * Stores the appid before the request is sent, so it is in place by the time the response
	 * arrives.
	 */
	private static void goonInitSDK(String appid, int aOrientation) {
		XDCore.appid = appid;
	}

	/**
	 * Returns "" rather than null when no one is logged in. getAccessToken below follows the same
	 * rule.
	 */
	public static String getUserId() {
		if (isLogined()) {
			return XDUser.getUser().getID();
		}
		return "";
	}

	/**
	 * Logout still runs when no one is logged in; that case is only logged. The result is code 8
	 * if the platform still reports a user afterwards and 7 otherwise, and mainHandler maps both
	 * to onLogoutSucceed.
	 */
	public static void logout() {
		if (!isLogined()) {
			Log.e(TAG, "尚未登录");
		}
		XDUser.logout();
		XDPlatform.isBinding = false;
		XDView.close();
		XDPlatform.getInstance().logout(new XDNotification.Logout() {
			@Override
			public void done() {
				if (XDUser.hasLoggedin()) {
					lis.onResult(8, "");
				} else {
					lis.onResult(7, "");
				}
			}
		});
	}

	@Deprecated
	public void logout(Context ctx, int key) {
		logout();
	}

	@Deprecated
	private void enterPlatform(Context ctx) {
		XDCore.openUserCenter();
	}

	/**
	 * Returns true as soon as the user center is scheduled on the UI thread, before it opens. Code
	 * 9 has no case in mainHandler, so it never reaches XDCallback.
	 */
	public static boolean openUserCenter() {
		if (isLogined()) {
			XDPlatform.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XDPlatform.initFlags();
					XDPlatform.getInstance().openUserCenter_();
					lis.onResult(9, "");
				}
			});
			return true;
		} else {
			return false;
		}
	}

	public static void openReport() {
		if (!XDCore.isInited()) {
			Log.e("XDSDK", "Please init first");
			return;
		}
		if (!XDCore.isLoggedIn()) {
			Log.e("XDSDK", "Please login first");
			return;
		}
		// Guest accounts get a prompt to upgrade instead of the report page. The confirm button
		// sets isNeedCallback and opens the bind view; the other button only closes the dialog.
		if (XDUser.getUser() != null && XDUser.getUser().isGuester()) {
			XDView.alert(XDPlatform._context, "当前为游客账号，为防止游戏记录丢失，请尽快到用户中心升级为正式账号!", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					XDPlatform.isNeedCallback = true;
					XDViewActivity.showBind(XDPlatform._context, false);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}, "现在就去", "回到游戏");
		} else {
			// The report page URL is SERVICE_URL followed by kf_app from the appid_info response,
			// or "" if the response had none.
			XDViewCore.openReport(XDCore.SERVICE_URL + XDCore.getKfApp());
		}
	}

	public static boolean isLoggedIn() {
		return isLogined();
	}

	private void showToolBar(int toolBarPlace) {
	}

	private void hideToolBar() {
	}

	@Deprecated
	private void accountSwitch(Context ctx) {
		isAccountSwitch = true;
		XDUser.logout();
		// If a user is still logged in after the platform logout, code 16 is reported and the
		// switch flag is cleared. Otherwise the login view opens and the flag stays true.
		XDPlatform.getInstance().logout(new XDNotification.Logout() {
			@Override
			public void done() {
				if (XDUser.hasLoggedin()) {
					isAccountSwitch = false;
					lis.onResult(16, "");
				} else {
					XDPlatform.getInstance().openLogin();
				}
			}
		});
	}

	/**
	 * Reports code 12, which mainHandler ignores, then finishes ctx. ctx must be an Activity, or
	 * the cast throws ClassCastException.
	 */
	public void exit(Context ctx) {
		lis.onResult(12, "游戏退出");
		((Activity) ctx).finish();
	}

	public void pause() {
	}

	public void onDestroy(Context ctx) {
	}

	/**
	 * Uses the activity stored by initSDK, so it needs initSDK to have reached its UI runnable.
	 */
	public static void login() {
		XDPlatform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XDPlatform.initFlags();
				XDPlatform.getInstance().checkLoginUser();
			}
		});
	}

	@Deprecated
	public void Login(Context ctx, int key) {
		login();
	}

	public static String getOrderId() {
		// A random UUID with its four dashes removed, giving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean pay(Map<String, String> info) {
		// Checks run in this order: busy, then logged in, then price. Each rejection returns
		// false, and the not-logged-in and bad-price cases also report code 18.
		if (XDCore.isPaying()) {
			Log.e(TAG, "正在进行支付流程");
			return false;
		}
		if (!XDCore.isLogined()) {
			XDCore.lis.onResult(18, "login first");
			Log.v("XDSDK::payForProduct", "login first");
			return false;
		}
		int price = 0;
		try {
			// Product_Price must be a positive integer string. "600" becomes amount "600", "0" or
			// "-5" reports code 18, and "abc" or a missing key throws NumberFormatException, which
			// the catch reports as code 18.
			price = Integer.valueOf(info.get("Product_Price"));
			if (price <= 0) {
				XDCore.lis.onResult(18, "参数错误");
				return false;
			}
			Map<String, String> orderInfo = new HashMap<String, String>();
			orderInfo.put("amount", String.valueOf(price));
			orderInfo.put("appid", XDCore.appid);

			// 如果没有orderID，默认生成一个orderID

			if (info.get("OrderId") == null) orderInfo.put("orderid", getOrderId());
			else orderInfo.put("orderid", info.get("OrderId"));

			// 有些参数可能为空，需要检测
			if (info.get("EXT") != null) orderInfo.put("ext", info.get("EXT"));
			// The caller's capitalized keys are renamed to the order's lowercase keys, such as
			// "Role_Id" to "role_id". A missing key is left out of the order rather than sent as
			// null.
			if (info.get("Sid") != null) orderInfo.put("sid", info.get("Sid"));
			if (info.get("Role_Id") != null) orderInfo.put("role_id", info.get("Role_Id"));
			if (info.get("Product_Id") != null) orderInfo.put("product_id", info.get("Product_Id"));
			if (info.get("Product_Name") != null) orderInfo.put("product_name", info.get("Product_Name"));
			XDPlatform.getInstance().Pay(ActivityManager.getInstance().currentActivity(), orderInfo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			XDCore.lis.onResult(18, "参数错误");
		}
		return true;
	}

	@Deprecated
	public void payForProduct(Map<String, String> info) {
		pay(info);
	}

	public static String getAccessToken() {
		if (isLogined()) {
			return XDUser.getUser().getToken();
		} else {
			return "";
		}
	}

	public static String getSDKVersion() {
		return "3.2.14";
	}

	public static final boolean isEmulatorPay() {
		return isAlipayEmulator;
	}

	/**
	 * Always turns emulator pay on. A null type keeps the type already stored.
	 */
	public void setEmulatorPay(EmulatorPayType emulatorPayType) {
		isAlipayEmulator = true;
		if (emulatorPayType != null) {
			XDCore.setEmulatorPayType(emulatorPayType);
		}
	}

	public void loginWithGuester() {
		XDPlatform.getInstance().loginWithGuester();
	}

	public void loginWithWX(Activity activity) {
		XDPlatform.getInstance().loginWithWX(activity);
	}

	public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
		XDPlatform.onActivityResultData(requestCode, resultCode, data);
	}

	public void loginWithQQ() {
		XDPlatform.getInstance().loginWithQQ();
	}

	public void loginWithXD() {
		XDPlatform.getInstance().openLoginView();
	}

	public boolean isBinded() {
		// Returns false when no one is logged in, so XDUser.getUser is read only for a logged-in
		// user.
		if (!XDCore.isLogined()) return false;
		return XDUser.getUser().isBinded();
	}

	public static void hideWX() {
		XDPlatform.getInstance().setHideWX(true);
	}

	public static void hideQQ() {
		XDPlatform.getInstance().setHideQQ(true);
	}

	/**
	 * Unlike the hide methods around it, this clears a hide flag.
	 */
	public static void showVC() {
		XDPlatform.getInstance().setHideVC(false);
	}

	public static void hideGuest() {
		XDPlatform.getInstance().setHideGuester(true);
	}

	public static void setWXWeb() {
		XDPlatform.getInstance().setUseWXWeb(true);
	}

	public static void setQQWeb() {
		XDPlatform.getInstance().setUseQQWeb(true);
	}

	/**
	 * Both checks only log and return. No code goes to the callback, so the game gets no result.
	 */
	public static void openRealName() {
		if (!isInited) {
			Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
			return;
		}
		if (XDUser.getUser() == null) {
			Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
			return;
		}
		RealNameDialog.openRealName();
	}

	/**
	 * 打开用户绑定视图
	 */
	public static void openUserBindView() {
		try {
			// Only a logged-in guest can bind. isNeedBindCallback marks a bind in progress, and
			// mainHandler clears it on code 24 or 27.
			if (isLoggedIn() && XDUser.getUser().isGuester()) {
				XDPlatform.isNeedBindCallback = true;
				XDViewActivity.showBind(XDPlatform._context, false);
			} else {
				// Both this case and the catch report code 27, which mainHandler turns into
				// onGuestBindFailed.
				lis.onResult(27, "Wrong user status.");
			}
		} catch (Exception e) {
			lis.onResult(27, "Internal error");
		}
	}

	public static void hideTapTap() {
		XDPlatform.getInstance().setUseTapTap(false);
	}

	/**
	 * @param entries
	 *            null -- 显示全部登录方式；或数组
	 */
	public static void setLoginEntries(String[] entries) {
		// The array is stored as given. Each entry then sets one flag by membership: {"QQ_LOGIN"}
		// hides WX and guest, shows QQ and turns TapTap off, and null shows everything.
		XDPlatform.getInstance().setLoginEntriesArray(entries);
		if (entries == null) {
			XDPlatform.getInstance().setHideWX(false);
			XDPlatform.getInstance().setHideQQ(false);
			XDPlatform.getInstance().setHideGuester(false);
			XDPlatform.getInstance().setUseTapTap(true);
		} else {
			List<String> list = Arrays.asList(entries);
			XDPlatform.getInstance().setHideWX(!list.contains("WX_LOGIN"));
			XDPlatform.getInstance().setHideQQ(!list.contains("QQ_LOGIN"));
			XDPlatform.getInstance().setHideGuester(!list.contains("GUEST_LOGIN"));
			XDPlatform.getInstance().setUseTapTap(list.contains("TAPTAP_LOGIN"));
		}
	}

	public void openRegisterView() {
		// Logs out the current user before the register view opens.
		XDUser.logout();
		XDPlatform.getInstance().openRegisterView();
	}

	public final OnResultListener getRetInfo() {
		// The returned listener reads lis each time it is called, not when it is built.
		return new OnResultListener() {
			@Override
			public void onResult(int code, String desc) {
				lis.onResult(code, desc);
			}
		};
	}

	public static void exit(final ExitCallback callback) {
		// Neither button finishes the activity. The game must do that in onConfirm.
		XDView.alert(ActivityManager.getInstance().currentActivity(), "是否确定退出？", "", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onConfirm();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCancle();
			}
		}, "确定", "取消");

	}

	public static void setLevel(int level) {
		// These four TapDB calls take effect only when initSDK turned TapDB on, and do nothing
		// otherwise.
		if (XDPlatform.getInstance().isEnableTapdb()) {
			TapDB.setLevel(level);
		}
	}

	public static void setServer(String server) {
		if (XDPlatform.getInstance().isEnableTapdb()) {
			TapDB.setServer(server);
		}
	}

	public static void onResume(Activity activity) {
		if (XDPlatform.getInstance().isEnableTapdb()) {
			TapDB.onResume(activity);
		}
	}

	public static void onStop(Activity activity) {
		if (XDPlatform.getInstance().isEnableTapdb()) {
			TapDB.onStop(activity);
		}
	}

	public static EmulatorPayType getEmulatorPayType() {
		return emulatorPayType;
	}

	public static void setEmulatorPayType(EmulatorPayType emulatorPayType) {
		XDCore.emulatorPayType = emulatorPayType;
	}

	public enum EmulatorPayType {
		XD_EMULATOR_WITH_PAY, XD_EMULATOR_NO_PAY;
	}

	/**
	 * Built on the main looper, so every callback runs on the UI thread. Messages that arrive
	 * while xdCallback is null are dropped, and codes with no case, such as 9, 12 and 16, are
	 * ignored.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (xdCallback == null) return;
			switch (msg.what) {
				case 0:
					xdCallback.onInitSucceed();
					break;
				case 1:
					xdCallback.onInitFailed((String) msg.obj);
					break;
				case 2:
					if (XDPlatform.getInstance().isEnableTapdb()) {
						// Codes 2 and 24 read XDUser.getUser without a null check, so a logged-in
						// user is required when they are sent.
						TapDB.setUser(XDUser.getUser().getID());
					}
					xdCallback.onLoginSucceed(XDUser.getUser().getToken());
					break;
				case 5:
					xdCallback.onLoginCanceled();
					break;
				case 6:
					xdCallback.onLoginFailed((String) msg.obj);
					break;
				case 7:
				case 8:
					xdCallback.onLogoutSucceed();
					break;
				case 17:
					xdCallback.onPayCompleted();
					break;
				case 18:
					xdCallback.onPayFailed((String) msg.obj);
					break;
				case 19:
					xdCallback.onPayCanceled();
					break;
				case 24:
					XDPlatform.isNeedBindCallback = false;
					xdCallback.onGuestBindSucceed(XDUser.getUser().getToken());
					break;
				case 25:
					xdCallback.onRealNameSucceed();
					break;
				case 26:
					xdCallback.onRealNameFailed((String) msg.obj);
					break;
				case 27:
					XDPlatform.isNeedBindCallback = false;
					xdCallback.onGuestBindFailed((String) msg.obj);
					break;
			}
		}
	};

	public static final String TAG = XDCore.class.getSimpleName();
	public static final boolean DEBUG_MODE = true;

	public static final String gameNameClient = "jsandroid";
	public static final String gameName = "js";
	public static final String HOST = "http://www.gamesdk.example";
	public static final String OAUTHHOST = "https://api.gamesdk.example/v1";
	public static final String OAUTHHOST_V2 = "https://api.gamesdk.example/v2";
	public static final String gameDisplayName = "将神";
	public static final String SOURCE = "";
	public static final String ucentWeb_src = "http://game.gamesdk.example/";
	public static final String ucentWeb_text = "将神官网";
	public static final String ucentBbs_src = "http://bbs.gamesdk.example/forum.php";
	public static final String ucentBbs_text = "将神论坛";
	public static final String SERVICE_URL = "https://www.gamesdk.example/service/form/";

	private static final int REQUEST_EXTERNAL_STORAGE = 99;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * volatile is what makes the double-checked locking in getInstance work.
	 */
	protected static volatile XDCore platform;
	/**
	 * Holds characters 3 to 8 of the last WX code passed to wxLogin, which lets a repeated code be
	 * dropped.
	 */
	private static String lastWxCodePart = "";
	private String currentApp;
	private String currentSid;
	private String currentServerName;
	private boolean forceLogin = true;
	protected static boolean showWelcome = true;
}
