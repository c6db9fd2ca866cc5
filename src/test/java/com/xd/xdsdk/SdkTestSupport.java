/*
 * Base class every test here extends. Before each test it starts StubServer and a plain Activity;
 * it registers recorder as the SDK callback and turns the SDK's asynchronous results into blocking
 * steps. recorder appends each callback as a string to events. await, answerAlert and nextStarted
 * poll by idling the main looper and sleeping until a matching event, alert or started Intent
 * appears or ten seconds pass. The view helpers find SDK views by their resource id names, so
 * tests drive screens as a player does.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a game does around the SDK, for the tests: its Activity, its XDCallback (which records each
 * result), and waiting for results that come back over the stand-in server. The SDK keeps its state
 * in static fields, so every test class runs in a JVM of its own and follows one flow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
	/**
	 * A copy-on-write list, so await's iteration is unaffected by adds from other threads.
	 */
	protected static final List<String> events = new CopyOnWriteArrayList<>();
	protected Activity game;

	/**
	 * Each event is the callback's name in camel case, followed by ':' and the argument when there
	 * is one, e.g. loginSucceed:<token>; tests match on these prefixes.
	 */
	static final XDCallback recorder = new XDCallback() {
		public void onInitSucceed() { events.add("initSucceed"); }
		public void onInitFailed(String msg) { events.add("initFailed:" + msg); }
		public void onLoginSucceed(String token) { events.add("loginSucceed:" + token); }
		public void onLoginCanceled() { events.add("loginCanceled"); }
		public void onLoginFailed(String msg) { events.add("loginFailed:" + msg); }
		public void onLogoutSucceed() { events.add("logoutSucceed"); }
		public void onPayCompleted() { events.add("payCompleted"); }
		public void onPayFailed(String msg) { events.add("payFailed:" + msg); }
		public void onPayCanceled() { events.add("payCanceled"); }
		public void onGuestBindSucceed(String token) { events.add("guestBindSucceed:" + token); }
		public void onGuestBindFailed(String msg) { events.add("guestBindFailed:" + msg); }
		public void onRealNameSucceed() { events.add("realNameSucceed"); }
		public void onRealNameFailed(String msg) { events.add("realNameFailed:" + msg); }
	};

	@Before
	public void startGame() {
		// StubServer starts before the Activity, so it is up when a test first calls init.
		StubServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** setCallback and initSDK as a game does, in portrait, waiting for onInitSucceed. */
	protected void init(String appid, boolean tapdb) {
		XDSDK.setCallback(recorder);
		// Orientation 1 for every test that uses this helper; tapdb decides whether analytics is
		// switched on.
		XDSDK.initSDK(game, appid, 1, "channel", "1.0", tapdb);
		await("initSucceed");
	}

	/** Runs the main looper until a result starting with prefix arrives; takes it. */
	protected String await(String prefix) {
		// Ten seconds of wall time; each pass runs posted work, scans events, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			for (String e : events) {
				if (e.startsWith(prefix)) {
					// Only the first match is removed, so a later duplicate stays for a later
					// await.
					events.remove(e);
					return e;
				}
			}
			sleep();
		}
		// On timeout the failure message lists the events left and the last alert's message and
		// toast.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		fail("no " + prefix + " in " + events + "; last alert: " + (alert == null ? null : shadowOf(alert).getMessage())
				+ "; last toast: " + ShadowToast.getTextOfLatestToast());
		// fail throws, so this return only completes the method.
		return null;
	}

	/** Lets requests in flight come back, for a check that something did not happen. */
	protected void settle() {
		// 25 rounds of idle and a 20 ms sleep, about half a second, then a last idle for work that
		// landed during the final sleep.
		for (int i = 0; i < 25; i++) {
			idle();
			sleep();
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The Intent of the next activity started, waiting for requests in flight. */
	protected Intent nextStarted() {
		long end = System.currentTimeMillis() + 10000;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			idle();
			// getNextStartedActivity consumes the Intent, so each started Intent is returned once,
			// in start order.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) sleep();
		}
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** The next activity the SDK started, built from its Intent. */
	protected <T extends Activity> T started(Class<T> type) {
		Intent intent = nextStarted();
		// Fails if the SDK started some other activity; the activity is then built with that
		// Intent, so it sees the same extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** XDSDK.login() with no stored token: the start screen. */
	protected XDStartView openStartScreen() {
		// With no stored token, login opens the start screen, whose activity is returned built.
		XDSDK.login();
		return started(XDStartView.class);
	}

	/** The entries the start screen shows, in order. */
	protected static List<Entry> entries(Activity start) {
		LinearLayout layout = start.findViewById(id("entries"));
		List<Entry> shown = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Hidden children are skipped, and each child carries its Entry as its tag.
			if (layout.getChildAt(i).getVisibility() == View.VISIBLE) shown.add((Entry) layout.getChildAt(i).getTag());
		}
		return shown;
	}

	protected static void click(Activity start, Entry entry) {
		LinearLayout layout = start.findViewById(id("entries"));
		// The entry must be in the layout; otherwise the click throws.
		layout.findViewWithTag(entry).performClick();
		idle();
	}

	/** The account login screen, reached as a player does: start screen, account entry. */
	protected Dialog openLoginScreen() {
		// The login form lives in a dialog that XDViewActivity shows, so the latest dialog is
		// taken after that activity is built.
		click(openStartScreen(), Entry.XINDONG);
		started(XDViewActivity.class);
		return dialog();
	}

	/** Logs in with an account on the login screen; returns the token the game got. */
	protected String loginAs(String username, String password) {
		Dialog login = openLoginScreen();
		type(login, "username", username);
		type(login, "password", password);
		view(login, "loginButton").performClick();
		// Waits for loginSucceed and drops the prefix, leaving the token.
		return await("loginSucceed:").substring("loginSucceed:".length());
	}

	/** Waits for a showing alert whose message holds text, and presses one of its buttons. */
	protected void answerAlert(String text, int button) {
		long end = System.currentTimeMillis() + 10000;
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Keeps polling while there is no alert, it is closed or its message lacks the text; an
		// older alert with the same text is accepted while it still shows.
		while ((alert == null || !alert.isShowing() || !String.valueOf(shadowOf(alert).getMessage()).contains(text))
				&& System.currentTimeMillis() < end) {
			idle();
			sleep();
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull("no alert", alert);
		String message = String.valueOf(shadowOf(alert).getMessage());
		// After the timeout, the failure reports what the last alert said.
		if (!alert.isShowing() || !message.contains(text)) fail("alert says " + message);
		// The button constants are negative, so 0 is free to mean dismiss without pressing.
		if (button != 0) {
			alert.getButton(button).performClick();
		} else {
			alert.dismiss();
		}
		idle();
	}

	/**
	 * Presses the positive button.
	 */
	protected void answerAlert(String text) {
		answerAlert(text, DialogInterface.BUTTON_POSITIVE);
	}

	protected static Dialog dialog() {
		// The most recently shown dialog, which is not the expected one if another opened later.
		return ShadowDialog.getLatestDialog();
	}

	protected static View view(Dialog dialog, String id) {
		View v = dialog.findViewById(id(id));
		// The id name is the failure message, so a missing view names itself.
		assertNotNull(id, v);
		return v;
	}

	protected static void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected static int id(String name) {
		// Looks up the id by name in the com.xd.xdsdk package; an unknown name gives 0, and
		// findViewById then returns null.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.xd.xdsdk");
	}
}
