/*
 * A sample host screen built in code: a vertical column of buttons, each calling one XDSDK entry
 * point, with every outcome arriving only through the XDCallback registered below, which just logs
 * it. The callback is set before initSDK is called, so init outcomes already have a listener. The
 * activity also passes its activity results, onResume and onStop to XDSDK, so flows the SDK runs
 * on top of it can see them.
 */
package com.xd.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xd.xdsdk.ExitCallback;
import com.xd.xdsdk.XDCallback;
import com.xd.xdsdk.XDSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, and no more: a game Activity that sets the callback, initialises the SDK, calls
 * it from its buttons and forwards its own lifecycle and results.
 */
public class GameActivity extends Activity {
	private static final String TAG = "Game";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		add(buttons, "登录", new View.OnClickListener() {
			public void onClick(View v) { XDSDK.login(); }
		});
		add(buttons, "支付", new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> info = new HashMap<>();
				// 600 fen is 6.00 yuan; the price goes into the map as a string, like every other
				// field.
				info.put("Product_Price", "600"); // fen
				info.put("Product_Name", "月卡");
				info.put("Product_Id", "card.month");
				XDSDK.pay(info);
			}
		});
		add(buttons, "用户中心", new View.OnClickListener() {
			public void onClick(View v) { XDSDK.openUserCenter(); }
		});
		add(buttons, "登出", new View.OnClickListener() {
			public void onClick(View v) { XDSDK.logout(); }
		});
		add(buttons, "退出", new View.OnClickListener() {
			public void onClick(View v) {
				// The SDK shows its own exit prompt; only onConfirm finishes this activity, while
				// onCancle leaves the game running.
				XDSDK.exit(new ExitCallback() {
					public void onConfirm() { finish(); }
					public void onCancle() { }
				});
			}
		});
		setContentView(buttons);

		// Each handler only writes a log line; the login and bind tokens are logged in full.
		XDSDK.setCallback(new XDCallback() {
			public void onInitSucceed() { Log.i(TAG, "init succeeded"); }
			public void onInitFailed(String msg) { Log.i(TAG, "init failed: " + msg); }
			public void onLoginSucceed(String token) { Log.i(TAG, "logged in: " + token); }
			public void onLoginCanceled() { Log.i(TAG, "login cancelled"); }
			public void onLoginFailed(String msg) { Log.i(TAG, "login failed: " + msg); }
			public void onLogoutSucceed() { Log.i(TAG, "logged out"); }
			public void onPayCompleted() { Log.i(TAG, "paid"); }
			public void onPayFailed(String msg) { Log.i(TAG, "pay failed: " + msg); }
			public void onPayCanceled() { Log.i(TAG, "pay cancelled"); }
			public void onGuestBindSucceed(String token) { Log.i(TAG, "guest bound: " + token); }
			public void onGuestBindFailed(String msg) { Log.i(TAG, "guest bind failed: " + msg); }
			public void onRealNameSucceed() { Log.i(TAG, "real name kept"); }
			public void onRealNameFailed(String msg) { Log.i(TAG, "real name failed: " + msg); }
		});
		// appid, orientation (0 landscape, else portrait), channel, version, TapDB on
		XDSDK.initSDK(this, "demo", 1, "official", "1.0", true);
	}

	/**
	 * Buttons are appended in call order, so they read top to bottom in the order the add calls
	 * appear in onCreate.
	 */
	private void add(LinearLayout parent, String label, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(listener);
		parent.addView(button);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passed on after super, so results of screens launched from this activity for an SDK flow
		// reach the SDK.
		XDSDK.onActivityResultData(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lifecycle hooks run the Activity's own handling first and then notify the SDK with
		// this activity.
		XDSDK.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XDSDK.onStop(this);
	}
}
