/*
 * Builds the login start screen at runtime, with one image button per login entry. The entries are
 * chosen by LoginEntriesUtils from the platform's hide flags and its entry order. Every button
 * shares one click proxy, which reads the entry from the button's tag and starts the matching
 * login flow on the platform or its root dialog. The close button and back both report result 5
 * and finish. Activity results arriving here are forwarded to XDPlatform.onActivityResultData so
 * that sign-ins launched from this screen complete.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.LoginEntries.LoginEntriesUtils;
import com.xd.sdk.ui.Res;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.util.Locale;

/**
 * The login start screen: one button per login entry that the platform's settings leave. A
 * successful login finishes it through ActivityManager; close and back report a cancel (5).
 */
public class XDStartView extends Activity {

	/**
	 * The shared WeChat app id. A game using it logs in through the platform's WeChat flow
	 * (XDView.showWXLogin).
	 */
	public static String generalWxAppId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with ActivityManager is what lets other code finish this screen by class.
		ActivityManager.getInstance().addActivity(this);
		setContentView(Res.layout("xdsdk_start"));

		// The same hide rules as the login screen: WeChat also hides without a WeChat app id.
		LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
		// TapTap shows only when the platform is set to use it; the other entries hide only when
		// asked to.
		config.hideTapTap = !XDPlatform.getInstance().isUseTapTap();
		config.hideWX = XDPlatform.getInstance().isHideWX() || XDCore.getWXAppId().equals("");
		config.hideQQ = XDPlatform.getInstance().isHideQQ();
		config.hideGuester = XDPlatform.getInstance().isHideGuester();
		config.loginEntriesSequence = XDPlatform.getInstance().getLoginEntries();
		// The entries come back in the order they are drawn, left to right in the layout.
		Entry[] entries = LoginEntriesUtils.resolveLoginEntriesSequence(config);

		XDClickProxy clickProxy = new XDClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Entry set on each button in the loop below, so every button in
				// that loop carries one.
				Entry entry = (Entry) v.getTag();
				switch (entry) {
					case XINDONG:
						XDPlatform.getInstance().openLoginView();
						// The account login screen has its own back and close; its back opens a
						// new start screen, so this one leaves.
						finish();
						break;
					case WECHAT:
						XDPlatform.getRootDialog().showWXLogin(XDStartView.this);
						break;
					case QQ:
						// false: this login is not started from the bind screen.
						XDPlatform.getRootDialog().showQQLogin(false);
						break;
					case TAPTAP:
						XDPlatform.getRootDialog().showTapTapLogin(XDStartView.this);
						break;
					case GUEST:
						// The guest entry goes straight to the platform's guest check, with no
						// extra screen.
						XDPlatform.checkGuester();
						break;
					default:
						break;
				}
			}
		});

		LinearLayout entriesLayout = (LinearLayout) findViewById(Res.id("entries"));
		for (Entry entry : entries) {
			ImageButton button = new ImageButton(this);
			// The resource name is the lowercased entry name, so WECHAT uses
			// xdsdk_login_center_wechat. Locale.US keeps "XINDONG" from lowercasing to a dotless ı
			// under a Turkish locale, which would name a missing drawable.
			button.setImageResource(Res.drawable("xdsdk_login_center_" + entry.name().toLowerCase(Locale.US)));
			button.setTag(entry);
			button.setOnClickListener(clickProxy);
			entriesLayout.addView(button);
		}

		findViewById(Res.id("close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Sign-ins started from this screen answer here, not to the game: hand them on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XDPlatform.onActivityResultData(requestCode, resultCode, data);
	}

	/**
	 * Reports the cancel before finishing, so the game hears it even if nothing else runs after
	 * finish.
	 */
	private void cancel() {
		XDPlatform.getLis().onResult(5, "");
		finish();
	}
}
