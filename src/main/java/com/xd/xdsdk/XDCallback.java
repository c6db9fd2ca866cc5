/*
 * Lists every result the game can receive: init, login, logout, pay, guest binding and real-name
 * checks. Failures carry a message, and login and bind successes carry the access token.
 */
package com.xd.xdsdk;

/**
 * The game's callback, set with XDSDK.setCallback. XDCore.mainHandler calls it on the main thread.
 */
public interface XDCallback {
	void onInitSucceed();

	void onInitFailed(String msg);

	void onLoginSucceed(String token);

	void onLoginCanceled();

	void onLoginFailed(String msg);

	void onLogoutSucceed();

	void onPayCompleted();

	void onPayFailed(String msg);

	void onPayCanceled();

	void onGuestBindSucceed(String token);

	void onGuestBindFailed(String msg);

	void onRealNameSucceed();

	void onRealNameFailed(String msg);
}
