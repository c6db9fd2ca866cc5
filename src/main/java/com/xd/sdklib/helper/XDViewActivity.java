/*
 * Opens one XDView screen inside its own activity. The static helpers launch it with extras naming
 * the screen. onCreate rebinds the platform to this activity and shows that screen on the root
 * dialog. onDestroy hands the platform back to the game's activity if this activity still holds
 * it.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xd.sdk.ActivityManager;
import com.xd.xdsdk.XDPlatform;

/**
 * Hosts XDPlatform's XDView for one screen: extra "view" is "login", "register", "bind" or "usercenter",
 * extra "showBack" is the bind screen's back button. XDViewCore finishes it by class when the
 * dialog closes.
 */
public class XDViewActivity extends Activity {

	public static void showLogin(Context context) {
		start(context, "login", false);
	}

	public static void showRegister(Context context) {
		start(context, "register", false);
	}

	public static void showBind(Context context, boolean showBack) {
		start(context, "bind", showBack);
	}

	public static void openUserCenter(Context context) {
		start(context, "usercenter", false);
	}

	/**
	 * The view extra picks the screen in onCreate; showBack matters only for "bind".
	 */
	private static void start(Context context, String view, boolean showBack) {
		Intent intent = new Intent(context, XDViewActivity.class);
		intent.putExtra("view", view);
		intent.putExtra("showBack", showBack);
		// A context that is not an activity can start one only in a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// Rebuilds the platform's XDView on this activity, so the dialog belongs to it.
		XDPlatform.getInstance(this, XDPlatform.getLandscape());
		// Fetched after the rebind above, so this is the view built on this activity.
		XDView view = XDPlatform.getRootDialog();
		view.setContainerActivity(this);

		// A missing or unknown "view" extra falls through to the login screen.
		String screen = getIntent().getStringExtra("view");
		if ("register".equals(screen)) {
			view.showRegister(false);
		} else if ("bind".equals(screen)) {
			// Defaults to hiding the back button when the extra is absent.
			view.showBind(getIntent().getBooleanExtra("showBack", false));
		} else if ("usercenter".equals(screen)) {
			view.showUserCenter();
		} else {
			view.showLogin();
		}
	}

	/**
	 * Hands the platform back to the game's activity, unless a newer screen holds it by now.
	 */
	@Override
	protected void onDestroy() {
		// Only the activity the platform still points at restores it, so closing an older screen
		// does not take the platform from a newer one.
		if (XDPlatform._context == this) {
			XDPlatform.getInstance(XDPlatform.getActivity(), XDPlatform.getLandscape());
		}
		super.onDestroy();
	}

	/**
	 * Sign-ins started from this screen answer here, not to the game: hand them on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XDPlatform.onActivityResultData(requestCode, resultCode, data);
	}
}
