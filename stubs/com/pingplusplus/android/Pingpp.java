/*
 * Stand-in for the Ping++ Android SDK (com.pingplusplus.android), a billing library that no
 * registry serves. Only the members the SDK calls, written from its callers.
 *
 * createPayment(activity, charge) starts an Intent with action ACTION_PAYMENT and extra
 * "charge" (the charge JSON from the server) through activity.startActivityForResult(intent,
 * REQUEST_CODE_PAYMENT). Nothing handles that action and the stand-in decides nothing itself:
 * the payment stays unpaid and no result comes back unless a test delivers one, e.g.
 * shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data) where data carries extra
 * "pay_result" ("success", "fail", "cancel", "invalid", "unknown") and optionally "error_msg"
 * and "extra_msg", as XDPayActivity.onActivityResult reads them.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Pingpp {

	public static final String ACTION_PAYMENT = "com.pingplusplus.android.action.PAYMENT";
	public static final String EXTRA_CHARGE = "charge";

	// the value of XDPayActivity's own REQUEST_CODE_PAYMENT
	public static final int REQUEST_CODE_PAYMENT = 20001;

	// logs the charge when set
	public static boolean DEBUG = false;

	public static void createPayment(Activity activity, String charge) {
		if (DEBUG) {
			Log.d("Pingpp", "createPayment: " + charge);
		}
		Intent intent = new Intent(ACTION_PAYMENT);
		intent.putExtra(EXTRA_CHARGE, charge);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
}
