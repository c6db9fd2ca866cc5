/*
 * Base dialog for the SDK's login, bind, register and payment screens. The constructor gives a
 * transparent window a fixed landscape or portrait size, shrinks the content on phones and scrolls
 * it when it overflows the screen. Subclasses swap content into layout through setView, optionally
 * with a slide animation whose push/pop depth is kept in animStack, which dismiss empties. Static
 * helpers start browsers or XDWebView activities with auto-login URLs and build alert dialogs on
 * the current activity. Close, back and web-view handlers report outcomes through XDCore's result
 * callback and read and write shared flags on XDPlatform.
 */
package com.xd.sdklib.helper;

import android.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.Callbacks;
import com.xd.sdk.ui.Res;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.util.Stack;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public abstract class XDViewCore extends Dialog implements XDViewIF{
	/**
	 * Context the dialog was built with; used for inflating, toasts, animations and pay dialogs,
	 * and compared by reference in isContextChanged.
	 */
	public Context context_;
	protected LinearLayout layout;
	protected LinearLayout layoutall;
	/**
	 * Static, so it is shared by every instance: each constructor overwrites it, and
	 * getXDWindowSize reads it, so the most recently built dialog decides the size all static
	 * helpers report.
	 */
	protected static Boolean isLandscape = false;
	/**
	 * Display metrics of the dialog's context, with width and height swapped by setScreenSize when
	 * the platform runs in landscape.
	 */
	protected DisplayMetrics screenSize;
	protected float scale;
	protected LayoutInflater mInflater;
	protected Activity containerActivity;
	/**
	 * Only the stack depth matters: each PUSH transition adds an element and each POP removes one,
	 * so an empty stack means a POP plays no slide animation.
	 */
	protected Stack<R.integer> animStack;

	@SuppressLint("InflateParams")
	public XDViewCore(Context context) {
		super(context,Res.style("dialog"));
		goonInit(context, false);
	}

	@SuppressLint("InflateParams")
	public XDViewCore(Context context, Boolean landscape) {
		super(context,Res.style("dialog"));
		goonInit(context, landscape);
	}
	
	/**
	 * Order matters here: isLandscape must be set before any getXDWindowSize call, and context_
	 * before mInflater and the dp2px conversions. The window gets the same converted width and
	 * height as the inner layout, and a dimAmount of 0.3 dims the activity behind it.
	 */
	@SuppressLint("NewApi") private void goonInit(Context context, Boolean landscape){
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		animStack = new Stack<R.integer>();
		isLandscape=landscape;
		screenSize = setScreenSize(getDisplayMetrics(context));
		Log.v("log","screenSize = " + screenSize.toString());
		context_ = context;
		mInflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutall = (LinearLayout) mInflater.inflate(Res.layout("dialoglayout"), null);
		layout = (LinearLayout) layoutall.findViewById(Res.id("dialoglayout"));
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				DensityUtil.dp2px(context_, getXDWindowSize().widthPixels),
				DensityUtil.dp2px(context_, getXDWindowSize().heightPixels)));
		setContentView(layoutall);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = DensityUtil.dp2px(context_, getXDWindowSize().heightPixels);
		lp.width = DensityUtil.dp2px(context_, getXDWindowSize().widthPixels);
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		// Falls back to 0.67 when getTransformScale throws NullPointerException, which
		// getDisplayMetrics does if XDPlatform._context is still null.
		float scale = 0.67f;
		try {
			scale = getTransformScale();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		layout.setScaleX(scale);
		layout.setScaleY(scale);
		// Scaling shrinks the layout visually but keeps its unscaled size, so when the converted
		// height (landscape) or width (portrait) exceeds the screen, layoutall is scrolled by half
		// the excess. For example, a converted height of 1170 px on a 1080 px tall screen gives
		// offset (1170 - 1080) / 2 = 45, so scrollTo(0, 45).
		float offset = 0;
		if (isLandscape) {
			if (DensityUtil.dp2px(context_, getXDWindowSize().heightPixels) > screenSize.heightPixels) {
				offset = (DensityUtil.dp2px(context_, getXDWindowSize().heightPixels) - screenSize.heightPixels) / 2.0f;
				layoutall.scrollTo(0, (int) offset);
			}
		} else {
			if (DensityUtil.dp2px(context_, getXDWindowSize().widthPixels) > screenSize.widthPixels) {
				offset = (DensityUtil.dp2px(context_, getXDWindowSize().widthPixels) - screenSize.widthPixels) / 2.0f;
				layoutall.scrollTo((int) offset, 0);
			}
		}
	}
	
	/**
	 * Stored for subclasses; finishContainerActivity does not read it and finishes by class
	 * instead.
	 */
	public void setContainerActivity(Activity activity){
		containerActivity = activity;
	}

	/**
	 * Reads metrics from XDPlatform._context, so it needs that context to be an Activity. Tablets
	 * keep scale 1; other devices get 20/30, about 0.667.
	 */
	public static float getTransformScale() {
		float scale = 1;
		if (isPad(getDisplayMetrics(XDPlatform._context))) {
			scale = 1;
		} else {

			scale = 20 / (float) 30;
		}
		return scale;
	}

	/**
	 * Returns a new object on each call holding fixed sizes that callers pass through
	 * DensityUtil.dp2px; only width and height are set, every other field stays zero.
	 */
	public static DisplayMetrics getXDWindowSize() {
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		if (isLandscape) {
			dmDisplayMetrics.widthPixels = 577;
			dmDisplayMetrics.heightPixels = 390;
		} else {
			dmDisplayMetrics.widthPixels = 435;
			dmDisplayMetrics.heightPixels = 495;
		}
		return dmDisplayMetrics;
	}
	
	public static DisplayMetrics getScreenSize(){
		return setScreenSize(getDisplayMetrics(XDPlatform._context));
	}

	/**
	 * Diagonal in pixels divided by densityDpi approximates the screen diagonal. Example:
	 * 1080x1920 at 480 dpi gives about 2203 / 480 = 4.59, not a pad; 1600x2560 at 320 dpi gives
	 * about 3019 / 320 = 9.43, a pad.
	 */
	public static boolean isPad(DisplayMetrics dm) {
		if (Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / dm.densityDpi > 6.5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the content first, so the dialog always opens on the requested view.
	 */
	public void show(int viewid) {
		setView(viewid);
		show();
	}

	@Override
	public void show() {
		// The guard makes repeated show calls no-ops while the dialog is already visible.
		if(!isShowing()){
			super.show();	
		}
	}

	/**
	 * Wraps the URL in the auto-login redirect and hands it to whichever app handles ACTION_VIEW,
	 * started from XDPlatform._context.
	 */
	protected static void openBroser(String url) {
		Log.d("open Browser", url);
		//add auto login information
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		XDPlatform._context.startActivity(browserIntent);
	}
	
	/**
	 * The public overloads all funnel into the private four-argument form, using
	 * XDPlatform._context where no context or callback is given.
	 */
	protected static void openWebView(String url) {
		openWebView(url, XDPlatform._context);
	}

	protected static void openWebView(String url, Callback callback) {
		openWebView(XDPlatform._context, url, callback);
	}

	protected static void openWebView(String url, Context context) {
		openWebView(context, url, null);
	}

	/**
	 * The Intent is built with XDPlatform._context but started from the given context. When a
	 * callback is given, the value returned by Callbacks.register travels in the callback extra.
	 */
	private static void openWebView(Context context, String url, Callback callback) {
		Log.e("open webview", url);
		// add auto login information
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent intent = new Intent(XDPlatform._context, XDWebView.class);
		intent.putExtra("url", url);
		if (callback != null) {
			intent.putExtra("callback", Callbacks.register(callback));
		}
		context.startActivity(intent);
	}
	
	/**
	 * Same as openReport except for the userFeedback extra set to true.
	 */
	protected static void openService(String url) {
		// add auto login information
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent intent = new Intent(XDPlatform._context, XDWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("userFeedback", true);
		XDPlatform._context.startActivity(intent);
	}
	
	
	public static void openReport(String url) {
		// add auto login information
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent intent = new Intent(XDPlatform._context, XDWebView.class);
		intent.putExtra("url", url);
		XDPlatform._context.startActivity(intent);
	}

	/**
	 * Reference comparison: an equal but distinct context still counts as changed.
	 */
	public boolean isContextChanged(Context context) {
		return context_ != context;
	}

	/**
	 * layout always holds a single child; each setView removes the previous one.
	 */
	protected void setView(View view) {
		layout.removeAllViews();
		layout.addView(view);
	}

	protected void setView(int viewid) {
		layout.removeAllViews();
		layout.addView(mInflater.inflate(viewid, null));
	}

	/**
	 * PUSH always deepens the stack and slides in from the right; POP slides in from the left only
	 * when a push is outstanding. Any other value, or POP at depth zero, leaves animation null,
	 * and setAnimation(null) clears any earlier animation on layout.
	 */
	protected void setView(int viewid, AnimationEnum anim) {
		layout.removeAllViews();
		layout.addView(mInflater.inflate(viewid, null));
		Animation animation = null;
		if (anim == AnimationEnum.PUSH) {
			animStack.push(new R.integer());
			animation = AnimationUtils.loadAnimation(context_, Res.anim("animation_from_right_slide"));
		}
		else if(anim == AnimationEnum.POP && !animStack.isEmpty()){
			animStack.pop();
			animation = AnimationUtils.loadAnimation(context_, Res.anim("animation_from_left_slide"));
		}
		layout.setAnimation(animation);
	}

	/**
	 * The cast means a non-Activity context throws ClassCastException and a null one throws
	 * NullPointerException.
	 */
	protected static DisplayMetrics getDisplayMetrics(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) cx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Makes the back button visible and goes back with a POP animation, to the bind view (passing
	 * true) when opened from binding, otherwise to login.
	 */
	protected void setUpBackButton(final Boolean isFromBindView) {
		ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
		switcher.setVisibility(View.VISIBLE);
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isFromBindView){
					showBind(AnimationEnum.POP,true);
				}else{
					showLogin(AnimationEnum.POP);
				}
			}
		});
	}
	
	/**
	 * Dismisses the dialog, shows a toast and reports result code 19 with an empty message; unlike
	 * setUpBackButton it leaves the button's visibility to the layout.
	 */
	protected void setUpAlipayBackButton() {
		ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Toast.makeText(context_, "支付取消", Toast.LENGTH_SHORT).show();
				XDCore.getInstance().getRetInfo().onResult(19, "");
			}
		});
	}

	/**
	 * The result code comes from the close button's tag and XDPlatform flags. UserCenter: 2 when
	 * isNeedCallback was false (the flag is then set), else 10. Login while binding: binding is
	 * cleared, then 2 if isNeedCallback was false, 27 if isNeedBindCallback, otherwise 10; Login
	 * without binding gives 5, and isNeedBindCallback is always cleared. Register: 5 when not
	 * binding, replaced by 2 whenever isNeedCallback was false; while binding with isNeedCallback
	 * already true, retCode stays null and nothing is reported.
	 */
	protected void setUpCloseButton() {
		ImageButton close = (ImageButton) findViewById(Res.id("close"));
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if(id == Res.id("close")){
					Integer retCode =null;
					if(v.getTag().equals("UserCenter")){
						if(!XDPlatform.isNeedCallback){
							XDPlatform.isNeedCallback=true;
							retCode = 2;
						}else
							retCode = 10;						
					}else if(v.getTag().equals("Login")){
						if(XDPlatform.isBinding){
							XDPlatform.isBinding=false;
							if(!XDPlatform.isNeedCallback){
								XDPlatform.isNeedCallback=true;
								retCode = 2;
							}else if(XDPlatform.isNeedBindCallback){
								retCode = 27;
							}else retCode = 10;
						}else{
							retCode = 5;
						}
						XDPlatform.isNeedBindCallback=false;
					}else if("Register".equals(v.getTag())){
						if(XDPlatform.isBinding){
							XDPlatform.isBinding=false;
						}else{
							retCode=5;
						}
						if(!XDPlatform.isNeedCallback){
							XDPlatform.isNeedCallback=true;
							retCode = 2;
						}
						
					}
					// The UI is closed before the result is delivered, and a null retCode closes
					// it without any callback.
					dismiss();
					finishContainerActivity();
					if(retCode !=null){
						XDCore.getInstance().getRetInfo().onResult(retCode, "");
					}
					
				}
				
			}
		};
		close.setOnClickListener(listener);
	}

	/**
	 * Finishes by class through ActivityManager, so any open XDViewActivity closes, whichever one
	 * containerActivity holds.
	 */
	protected void finishContainerActivity() {
		ActivityManager.getInstance().finishActivity(XDViewActivity.class);
	}

	/**
	 * An empty field only moves focus and logs, without an alert; the login request is sent only
	 * when both fields have text.
	 */
	protected void submitLogin(EditText username, EditText password) {
		if (username.getText().toString().length() <= 0) {
			Log.d("login", "用户名空");
			username.requestFocus();
			return;
		}
		if (password.getText().toString().length() <= 0) {
			Log.d("login", "密码空");
			password.requestFocus();
			return;
		}
		Log.d("login", "开始登录");
		XDLoginService.loginWithUsername(username.getText().toString(), password.getText().toString());
	}

	/**
	 * An empty code shows an alert and sends nothing. keep becomes true only when the response has
	 * an error, needCaptcha is false and the error text contains the checked substring; onFinish
	 * then clears the code field. A network failure leaves keep false, so the typed code stays.
	 */
	protected void submitTwoAuth(final TextView code) {
		CharSequence text = code.getText();
		if (TextUtils.isEmpty(text)) {
			XDView.alert("请输入验证码");
			return;
		}
		XDLoginService.loginWithCode(text.toString(), new JsonHttpResponseHandler(){
			private boolean keep;
			@Override
			public void onSuccess(JSONObject response){
				if(response.has("error")){
					if(!response.optBoolean("needCaptcha")){
						String error = response.optString("error");
						keep=error!=null&&(error.contains("验证码"));
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				XDPlatform.dismissProgressBar();
				Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish(){
				if(keep&&code!=null){
					code.setText(null);
				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure: username, password present, password at
	 * least 6 characters (a 5-character "abc12" fails), phone, SMS code. Only the phone and code
	 * checks show an alert. An empty country code falls back to the field's hint text.
	 */
	protected void submitRegister(EditText username, EditText password, EditText countryCode, EditText phoneNumber, EditText code) {
		if (username.getText().length() <= 0) {
			Log.d("register", "用户名空");
			username.requestFocus();
			return;
		}
		if (password.getText().length() <= 0) {
			Log.d("register", "密码空");
			password.requestFocus();
			return;
		}
		if (password.getText().length() < 6) {
			Log.d("register", "至少6位");
			password.requestFocus();
			return;
		}
		if (phoneNumber.getText().length() <= 0) {
			Log.d("register", "电话号码空");
			XDView.alert("请输入手机号码");
			phoneNumber.requestFocus();
			return;
		}
		if (code.getText().length() <= 0) {
			XDView.alert("请输入短信验证码");
			code.requestFocus();
			return;
		}
		Log.d("register", "开始注册");
		String country = countryCode.getText().toString();
		if (country.length() <= 0)
			country = countryCode.getHint().toString();
		XDLoginService.register(username.getText().toString(), password.getText().toString(), country, phoneNumber.getText().toString(), code.getText().toString());

	}

	/**
	 * The length check runs only after all three fields are non-empty, and the confirmation must
	 * match the password exactly, character for character.
	 */
	protected void submitRegister(EditText username, EditText password, EditText confirm) {
		if (username.getText().toString().length() <= 0) {
			Log.d("register", "用户名空");
			username.requestFocus();
			return;
		}
		if (password.getText().toString().length() <= 0) {
			Log.d("register", "密码空");
			password.requestFocus();
			return;
		}
		if (confirm.getText().toString().length() <= 0) {
			Log.d("register", "确认密码空");
			confirm.requestFocus();
			return;
		}
		if (password.getText().toString().length() < 6) {
			Log.d("register", "至少6位");
			XDView.alert("密码至少6位");
			password.requestFocus();
			return;
		}
		if (!confirm.getText().toString().contentEquals(password.getText().toString())) {
			Log.d("register", "确认密码不相同");
			XDView.alert("确认密码不相同");
			confirm.requestFocus();
			return;
		}
		Log.d("register", "开始注册");
		XDLoginService.register(username.getText().toString(), password.getText().toString(), confirm.getText().toString());
	}

	/**
	 * Closes the root dialog through XDPlatform, then finishes any XDViewActivity.
	 */
	public static void close() {
		XDPlatform.getInstance().closeRootDialog();
		ActivityManager.getInstance().finishActivity(XDViewActivity.class);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if(animStack!=null)animStack.clear();
	}

	/**
	 * Overloads without a context build the dialog on ActivityManager's current activity; the
	 * single-button forms show one positive button whose null listener just closes the dialog.
	 */
	public static void alert(CharSequence message) {
		alert(message, null);
	}

	public static void alert(Context context, CharSequence message) {
		alert(context, message, null);
	}

	public static void alert(Context context, CharSequence message, final OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
		dialog.setMessage(message);
		dialog.show();
	}

	public static void alert(CharSequence message, final OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(ActivityManager.getInstance().currentActivity()).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
		dialog.setMessage(message);
		dialog.show();
	}

	public static void alert(CharSequence message, boolean cancleable, final OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(ActivityManager.getInstance().currentActivity()).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
		dialog.setMessage(message);
		dialog.setCancelable(cancleable);
		dialog.show();
	}

	public static void alert(CharSequence message, CharSequence title, OnClickListener postivelistener, OnClickListener negativelistener, String btnPositive, String btnNegative) {
		Activity activity = ActivityManager.getInstance().currentActivity();
		alert(activity, message, title, postivelistener, negativelistener, btnPositive, btnNegative);
	}

	/**
	 * Not cancelable, so the back key and outside touches cannot close it; the user must press one
	 * of the two buttons.
	 */
	public static void alert(Context context, CharSequence message, CharSequence title, OnClickListener postivelistener, OnClickListener negativelistener, String btnPositive, String btnNegative) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnPositive, postivelistener).setNegativeButton(btnNegative, negativelistener).setCancelable(false).show();
	}

	/**
	 * With setCancelable(false) the cancel listener runs only when cancel() is called on the
	 * dialog in code.
	 */
	public static void alert(Context context, CharSequence message, CharSequence title, OnClickListener postivelistener, OnClickListener negativelistener, String btnPositive, String btnNegative,
			final OnCancelListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnPositive, postivelistener).setNegativeButton(btnNegative, negativelistener).setOnCancelListener(cancelListener)
				.setCancelable(false).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (XDView.isShouldHideInput(v, ev)) {
				if (XDView.hideInputMethod(context_, v)) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused EditText's rectangle in window coordinates; the
	 * comparisons are strict, so a touch exactly on an edge counts as outside. A null or
	 * non-EditText view never asks for hiding.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the input method manager's own report of whether the keyboard was hidden, and false
	 * when the service is unavailable.
	 */
	public static Boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(final String url) {
		final ProgressBar progressbar = (ProgressBar) findViewById(Res.id("webview_progressbar"));
		WebView webview = (WebView) findViewById(Res.id("web"));
		WebSettings settings = webview.getSettings();
		Log.e("AliQRPay", url);
		// Emulator payments get a desktop user agent string.
		if(XDCore.isEmulatorPay()){
			settings.setUserAgentString("(Macintosh; Intel Mac OS X 10_9_5) Chrome/45.0.2454.93");//Chrome on OS X
		}
		// shouldOverrideUrlLoading always returns true and loads the URL itself unless a branch
		// handles it, so every navigation stays inside this view. isPaidflag belongs to this
		// client instance and turns true once any Alipay URL is visited.
		webview.setWebViewClient(new WebViewClient() {
			private boolean isPaidflag = false;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("Web", "Processing webview url click..." + url);
				if(url.matches("^(http|https)://.*\\.alipay\\.com/.*")){
					isPaidflag = true;
				}
				// Copies the web view's cookies for the site into a PersistentCookieStore,
				// installs it on the HTTP client, then calls checkUser. Each pair is split on its
				// first "=", so "a=b=c" becomes name a with value b=c, and a bare "flag" becomes
				// name flag with an empty value.
				if (url.contains("/m/oauth_callback")) {
					PersistentCookieStore myCookieStore = new PersistentCookieStore(XDPlatform._context);
					CookieManager cookieMgr = CookieManager.getInstance();
					String cookie = cookieMgr.getCookie("http://www.gamevendor.example/");
					String[] cookies = cookie == null ? new String[0] : cookie.split(";");
					for (String keyValue : cookies) {
						keyValue = keyValue.trim();
						// A value may hold "=" or be empty.
						String[] cookieSet = keyValue.split("=", 2);
						BasicClientCookie newCookie = new BasicClientCookie(cookieSet[0], cookieSet.length > 1 ? cookieSet[1] : "");
						newCookie.setVersion(0);
						newCookie.setDomain(".gamevendor.example");
						newCookie.setPath("/");
						myCookieStore.addCookie(newCookie);
					}
					XDHTTPService.inistallize_client().setCookieStore(myCookieStore);
					XDPlatform.getInstance().checkUser();
				} else if(isPaidflag && url.matches("^(http|https)://.*\\.gamevendor\\.example/.*[?&]trade_no=.*")){
					// Alipay hands its trade number back to the merchant only for a payment made.
					isPaidflag =false;
					dismiss();
					Toast.makeText(context_, "支付成功", Toast.LENGTH_SHORT).show();
					XDCore.getInstance().getRetInfo().onResult(17, "");
					
				}else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				Log.d("Web", "doUpdateVisitedHistory: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// setInitialScale takes a percentage, so pages start at 57 percent; on Alipay
				// pages the injected script scrolls to the element with id content.
				view.setInitialScale(57);
				if(url.matches("^(http|https)://.*\\.alipay\\.com/.*")){
				view.loadUrl("javascript:window.scrollTo(0,document.getElementById(\"content\").offsetTop)");
				}
				Log.d("Web", "Finished loading URL: " + url);
				// Same cookie transfer as the oauth_callback branch, but run once the page has
				// finished loading instead of when navigation is intercepted.
				if (url.contains("oauth/weixin_callback")) {
					PersistentCookieStore myCookieStore = new PersistentCookieStore(XDPlatform._context);
					CookieManager cookieMgr = CookieManager.getInstance();
					String cookie = cookieMgr.getCookie("http://www.gamevendor.example/");
					String[] cookies = cookie == null ? new String[0] : cookie.split(";");
					for (String keyValue : cookies) {
						keyValue = keyValue.trim();
						// A value may hold "=" or be empty.
						String[] cookieSet = keyValue.split("=", 2);
						BasicClientCookie newCookie = new BasicClientCookie(cookieSet[0], cookieSet.length > 1 ? cookieSet[1] : "");
						newCookie.setVersion(0);
						newCookie.setDomain(".gamevendor.example");
						newCookie.setPath("/");
						myCookieStore.addCookie(newCookie);
					}
					XDHTTPService.inistallize_client().setCookieStore(myCookieStore);
					XDPlatform.getInstance().checkUser();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("Web", "Error: " + description);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears for any later load that reports lower
				// progress.
				if (progressbar != null) {
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		// Wide viewport plus overview mode make pages open zoomed out to their full width, and
		// caching is disabled so every load goes to the network.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
        // setAcceptThirdPartyCookies exists only from Lollipop (API 21) on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview,true);
        }
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.loadUrl(url);
	}
	
	
	/**
	 * Both pay dialogs are built on context_ and have a single button that only dismisses them.
	 */
	public void paySuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		builder.setMessage("充值成功！");
		builder.setTitle("恭喜您");
		builder.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void payFail(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		builder.setMessage("充值失败，请重试");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Switches this dialog to the web layout and wires the payment back button, then opens the
	 * order page in a separate XDWebView activity started from XDPlatform._context; the order id
	 * is appended directly to the path.
	 */
	public void gotoAlipayQRcode(String orderid) {
		String origin_url = "https://www.gamevendor.example/orders/pay/";
		Log.d("AliQR CODE", origin_url);
		setView(Res.layout("web"));
		setUpAlipayBackButton();
		// openWebView adds the auto-login redirect itself.
		openWebView(origin_url+orderid);
	}
	
	/**
	 * The result is halved after rounding: dipValue 10 at density 3 gives (30 + 0.5) / 2 = 15.25,
	 * truncated to 15. A null dipValue throws on unboxing.
	 */
	public static int dip2px(Integer dipValue) {
		float scale = XDPlatform._context.getResources().getDisplayMetrics().density;
		return (int) ((dipValue * scale + 0.5f)/2);
	}
	
	/**
	 * Mutates and returns the same object, swapping only when XDPlatform reports landscape and the
	 * metrics still read portrait, so 1080x1920 becomes 1920x1080.
	 */
	private static  DisplayMetrics setScreenSize(DisplayMetrics size){
		if(XDPlatform.getLandscape()&&size.widthPixels < size.heightPixels){
			int hold = size.widthPixels;
			size.widthPixels = size.heightPixels;
			size.heightPixels = hold;
		}
		return size;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed(){
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideNavigationBar(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			params.systemUiVisibility = flag;
			getWindow().setAttributes(params);
		}
	}
}
