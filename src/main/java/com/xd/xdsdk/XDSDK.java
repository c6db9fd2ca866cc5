/*
 * This is the static public entry point for the SDK. Every method forwards directly to the
 * matching XDCore static method and adds no logic, state or checks of its own, so behaviour and
 * threading rules are those of XDCore. The host app sets a callback, initialises with an activity,
 * then calls login, pay and the lifecycle methods.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class XDSDK {
	/**
	 * SDK回调设置
	 */
	public static void setCallback(XDCallback xdCallback) {
		XDCore.setCallback(xdCallback);
	}

	/**
	 * 初始化SDK
	 *
	 * @param activity
	 * @param appid 应用ID
	 * @param aOrientation 屏幕方向
	 * @param channel 渠道号
	 * @param version 版本号
	 * @param enableTapdb 是否启用TapDB
	 */
	public static void initSDK(Activity activity, String appid, int aOrientation, String channel, String version, boolean enableTapdb) {
		// The parameter order differs from XDCore's: orientation moves from third to last, so
		// changes to either signature must keep this mapping.
		XDCore.initSDK(activity, appid, channel, version, enableTapdb, aOrientation);
	}

	/**
	 * 用户请求登录的接口
	 */
	public static void login() {
		XDCore.login();
	}

	/**
	 * 获取用户 Access Token
	 */
	public static String getAccessToken() {
		return XDCore.getAccessToken();
	}

	/**
	 * 返回用户是否已登录
	 * 
	 * @return 是否已登录
	 */
	public static boolean isLoggedIn() {
		return XDCore.isLoggedIn();
	}

	/**
	 * 打开用户中心
	 */
	public static boolean openUserCenter() {
		return XDCore.openUserCenter();
	}

	/**
	 * 支付接口
	 * 
	 * @param info 支付信息
	 */
	public static boolean pay(Map<String, String> info) {
		return XDCore.pay(info);
	}

	/**
	 * 登出接口
	 */
	public static void logout() {
		XDCore.logout();
	}

	/**
	 * 退出接口
	 */
	public static void exit(ExitCallback callback) {
		XDCore.exit(callback);
	}

	/**
	 * 提供SDK版本号，以便调试
	 */
	public static String getSDKVersion() {
		return XDCore.getSDKVersion();
	}

	/**
	 * 隐藏游客登录按钮
	 */
	public static void hideGuest() {
		XDCore.hideGuest();
	}
	public static void hideWX() {
		XDCore.hideWX();
	}
	public static void hideQQ() {
		XDCore.hideQQ();
	}
	public static void showVC() {
		XDCore.showVC();
	}
	public static void setQQWeb(){
		XDCore.setQQWeb();
	}
	public static void setWXWeb(){
		XDCore.setWXWeb();
	}
	public static void hideTapTap() {
		XDCore.hideTapTap();
	};

	public static void setLoginEntries(String[] entries) {
		XDCore.setLoginEntries(entries);
	};

	/**
	 * 用户反馈
	 */
	public static void userFeedback() {
		XDCore.openReport();
	}

	/**
	 * 设置角色等级
	 */
	public static void setLevel(int level) {
		XDCore.setLevel(level);
	}

	/**
	 * 设置服务器
	 */
	public static void setServer(String server) {
		XDCore.setServer(server);
	}

	/**
	 * Both lifecycle calls pass the host activity straight through to XDCore.
	 */
	public static void onResume(Activity activity) {
		XDCore.onResume(activity);
	}
	public static void onStop(Activity activity) {
		XDCore.onStop(activity);
	}

	public static void openRealName() {
		XDCore.openRealName();
	}

	public static void openUserBindView() {
		XDCore.openUserBindView();
	}

	/**
	 * The host activity's results are forwarded here so XDCore can pass them on to the login
	 * helpers.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
		XDCore.onActivityResultData(requestCode, resultCode, data);
	}
}
