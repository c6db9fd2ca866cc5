/*
 * Shows a payment dialog for the order passed as JSON in the "orderInfo" intent extra, scaled to
 * fit the screen, and lets the user pay through Alipay or through Ping++ (WeChat). A channel click
 * hides the layout, shows a progress bar and hands the order to an IPayChannel. The static
 * startAlipay path creates a server order and then follows one of two routes: it signs the order
 * and runs Alipay's PayTask on a worker thread, or it fetches a Ping++ charge. Results come back
 * through mHandler (Alipay), pingxxHandler (charges) or onActivityResult (Ping++). Each outcome is
 * reported through XDPlatform.triggerPurchase, and the dialog is then finished through
 * ActivityManager.
 */
package com.xd.sdklib.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pingplusplus.android.Pingpp;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class XDPayActivity extends Activity {

	private LinearLayout payLayout;
	/**
	 * Endpoint that both getCharge and getPingxxCharge post to when requesting a Ping++ charge.
	 */
	public static String URL = "https://api.vendor.example/v1/sdk/pingpp_charge";

	/* pingpp -- wx */
	public static final int REQUEST_CODE_PAYMENT = 20001;
	private Context mContext;
	ImageButton close;
	TextView userName, amount, productName;
	ImageView logo;

	/*
	 * 支付
	 */
	LinearLayout payAlipay , payWechat;
	/**
	 * Static, so the order parsed by the most recently created dialog replaces any earlier one;
	 * the click listener reads it from here.
	 */
	static JSONObject orderInfo;

	/**
	 * Its ordinal becomes the message code in getCharge, and pingxxHandler compares that code with
	 * ChannelEnum.WX.ordinal().
	 */
	public static ChannelEnum payMethod = ChannelEnum.WX;
	
	private boolean is3rdPaying = false;

	/*
	 * 支付宝请求返回码
	 */
	private static final int RQF_PAY = 1;
	/**
	 * RQF_PAY tags Alipay results for mHandler. RQF_LOGIN is the code getPingxxCharge sends to
	 * pingxxHandler, where only its comparison with the WX ordinal matters.
	 */
	private static final int RQF_LOGIN = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Publishes the static charge handler so XDPlatform can post charge data to it.
		XDPlatform.pingxxHandler = pingxxHandler;
		// 窗口处理
		ActivityManager.getInstance().addActivity(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Window size comes from XDView's window size, converted from dp to px.
		p.height = DensityUtil.dp2px(this, XDView.getXDWindowSize().heightPixels);
		p.width = DensityUtil.dp2px(this, XDView.getXDWindowSize().widthPixels);
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(p);
		setContentView(Res.layout("pay"));
		float scale = XDView.getTransformScale();
		payLayout = (LinearLayout) findViewById(Res.id("payLayout"));
		float offset = 0;
		// The layout is scaled about a pivot. When the window in px overflows the screen on the
		// short axis, the pivot is pulled back by the overflow. Example in landscape: a window 800
		// px high on a 720 px screen gives offset 80, so pivot Y = 360 − 80 = 280.
		if (XDView.isLandscape) {
			if (DensityUtil.dp2px(this, XDView.getXDWindowSize().heightPixels) > XDView.getScreenSize().heightPixels) {
				offset = DensityUtil.dp2px(this, XDView.getXDWindowSize().heightPixels) - XDView.getScreenSize().heightPixels;
				// 横向
				payLayout.setPivotX(DensityUtil.dp2px(this, XDView.getXDWindowSize().widthPixels) / 2);
				payLayout.setPivotY((XDView.getScreenSize().heightPixels) / 2 - offset);
			}
		} else {
			if (DensityUtil.dp2px(this, XDView.getXDWindowSize().widthPixels) > XDView.getScreenSize().widthPixels) {
				offset = DensityUtil.dp2px(this, XDView.getXDWindowSize().widthPixels) - XDView.getScreenSize().widthPixels;
				payLayout.setPivotX(XDView.getScreenSize().widthPixels / 2 - offset);
				payLayout.setPivotY(DensityUtil.dp2px(this, XDView.getXDWindowSize().heightPixels) / 2);
			}
		}
		// Applied after the pivot is set, so the scale uses the adjusted pivot.
		payLayout.setScaleX(scale);
		payLayout.setScaleY(scale);
		close = (ImageButton) findViewById(Res.id("pay_close"));
		userName = (TextView) findViewById(Res.id("pay_username"));
		amount = (TextView) findViewById(Res.id("pay_amount"));
		productName = (TextView) findViewById(Res.id("pay_productName"));
		logo = (ImageView) findViewById(Res.id("pay_protrait"));

		// 设置头像
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Res.drawable("xd_default_portrait"));
		// The default portrait is a placeholder until the remote avatar arrives. It gets an 8 dp
		// border; the fetched avatar gets 2 dp.
		logo.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(mContext, 8)));
		// web笑豆用户
		String uid = XDUser.getUser().getXdId();
		// Falls back to getID when the XD id is null or empty. Guest users never fetch an avatar.
		if (uid == null || uid.length() == 0) {
			uid = XDUser.getUser().getID();
		}
		if(!XDUser.getUser().isGuester()){
			XDHTTPService.getImage("http://bbs.vendor.example/ucenter/avatar.php?uid=" + uid, new XDHTTPService.bitmapHandler() {

				@Override
				public void onSuccess(Bitmap bitmap) {
					// The image callback can arrive later, so the view is checked before use.
					if (logo != null)
						logo.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(mContext, 2)));

				}

			});
		}

		// 设置用户信息
		try {
			if(XDUser.getUser().isGuester()){
				userName.setText("游客账号");
			}else{
				userName.setText(XDUser.getUserName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 支付信息
		try {
			// The amount is read in hundredths and divided by 100, so "1990" shows as 19.9元. A
			// missing key throws JSONException, which leaves the amount and product name at their
			// layout defaults.
			orderInfo = new JSONObject(getIntent().getStringExtra("orderInfo"));
			amount.setText(Integer.valueOf(orderInfo.getString("amount")) /100f + "元");
			String product_name = orderInfo.getString("product_name");
			if (!(product_name == null || product_name.length() == 0)) {
				productName.setText(product_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				// Closing the dialog reports "cancel" to XDPlatform after finishing the activity.
				if (id == Res.id("pay_close")) {
					close();
					overridePendingTransition(0, 0);
					XDPlatform.getInstance().triggerPurchase("cancel");
				}
			}
		};
		close.setOnClickListener(listener);

		/*
		 * 支付
		 */

		payAlipay = (LinearLayout) findViewById(Res.id("pay_alipay_commit"));
		payWechat = (LinearLayout) findViewById(Res.id("pay_wechat_commit"));
		// pingpp
		if (XDPlatform.getPingppAppId().isEmpty() || !WXAPIHelper.getWxApi().isWXAppInstalled()) {
			payWechat.setVisibility(View.GONE);
			ImageView recommandImageView = (ImageView)findViewById(Res.id("pay_recommand"));
			recommandImageView.setVisibility(View.GONE);
		}
		
		
		
		View.OnClickListener viewlistener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				// The progress bar goes on the current activity and the layout is hidden before
				// the channel runs, so the dialog stays invisible under the third-party payment
				// UI.
				XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待支付平台完成支付", false, false);
				
				payLayout.setVisibility(View.INVISIBLE);
				if (id == Res.id("pay_alipay_commit")) {
					submit(new Alipay(), orderInfo);
				} else if (id == Res.id("pay_wechat_commit")) {
					submit(new WeChat(), orderInfo);
					// Only the WeChat path marks XDPlatform as inside a third-party activity;
					// onActivityResultData clears the flag.
					XDPlatform.isIn3rdActivity = true;
				}

			}
		};
		payAlipay.setOnClickListener(viewlistener);
		payWechat.setOnClickListener(viewlistener);
	}

	/**
	 * Finishes by class through ActivityManager instead of calling finish(); any exception is only
	 * logged.
	 */
	public void close() {
		try {
			ActivityManager.getInstance().finishActivity(XDPayActivity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-enables both pay buttons; submit posts it after 3000 ms.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			payAlipay.setEnabled(true);
			payWechat.setEnabled(true);
		}
	};

	/**
	 * Both buttons are disabled for 3000 ms so repeated taps do not start a second payment, then
	 * the channel's pay is called. The Handler binds to the calling thread, here the UI thread of
	 * the click.
	 */
	void submit(IPayChannel channel, JSONObject orderInfo) {
		payAlipay.setEnabled(false);
		payWechat.setEnabled(false);
		new Handler().postDelayed(mRunnable, 3000);
		channel.pay(orderInfo);
	}

	/**
	 * Handles only Pingpp.REQUEST_CODE_PAYMENT. The progress bar is dismissed for any result code,
	 * but the purchase is reported and the dialog closed only on RESULT_OK. "success" reports
	 * "success", "cancel" reports "cancel", and every other value, such as "invalid" or "fail", is
	 * passed to triggerPurchase unchanged.
	 */
	public void onActivityResultData(int requestCode, int resultCode, Intent data) {
		/** 支付页面返回处理 */
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			XDPlatform.dismissProgressBar();
			XDPlatform.isIn3rdActivity = false;
			Log.e("PAY", "requestCode : " + requestCode);
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the intent and its extras are used without a null check.
				String result = data.getExtras().getString("pay_result");
				/**
				 * 处理返回值 "success" - 支付成功 "fail" - 支付失败 "cancel" - 取消支付
				 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况） "unknown" - app进程异常被杀死(一般是低存配置以上的手机)
				 */
				Log.e("PayActivity", result);
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				Log.e("sdklib", "pay result:" + result + "; errorMsg :" + errorMsg + "; extraMsg: " + extraMsg);
				String msg = "";
				if (result.equals("success")) {
					msg = "支付成功";
				} else if (result.equals("cancel")) {
					msg = "支付取消";
				} else if (result.equals("invalid")) {
					msg = "请先安装微信";
				} else {
					msg = "支付失败";
				}
				// msg serves only to detect the cancel case here; it is never displayed.
				if (result.equals("success")) {
					XDPlatform.getInstance().triggerPurchase(result);
				} else {
					if (msg.equals("支付取消")) {
						System.out.println("取消微信支付");
						XDPlatform.getInstance().triggerPurchase("cancel");
					} else {
						XDPlatform.getInstance().triggerPurchase(result);
					}
				}
				close();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs the payment handling before the superclass sees the result.
		onActivityResultData(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tags the charge message with payMethod's ordinal. Every failure overload reports code 18
	 * with a network-failure message, dismisses the progress bar and finishes the dialog.
	 */
	public void getCharge(JSONObject param) {
		XDServerService.getPingxxCharge(URL, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				Message msg = new Message();
				msg.what = payMethod.ordinal();
				msg.obj = data.toString();
				pingxxHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {

				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
			}

			@Override
			public void onFailure(Throwable e) {

				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
			}
		});
	}

	/**
	 * Bound to the main looper so HTTP callbacks on any thread can post to it. A WX-tagged message
	 * goes to payWithWX only while pingpp_wx_status is false; everything else goes to
	 * Pingpp.createPayment on the current activity.
	 */
	private static final Handler pingxxHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			if (msg.what == ChannelEnum.WX.ordinal() && !XDPlatform.pingpp_wx_status) {
				XDPlatform.getInstance().payWithWX(XDPlatform.getActivity(), data);
				return;
			}
			Pingpp.createPayment(ActivityManager.getInstance().currentActivity(), data);

		}
	};

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	protected static DisplayMetrics getDisplayMetrics(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) cx;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;

	}

	static public void startAlipay(final String fee, String sid) {
		// Creates an order from fee and sid, then goes straight to Alipay signing with the
		// returned order.
		XDServerService.createNewOrder(new XDNotification.CreateOrder() {

			@Override
			public void loaded(JSONObject orderInfo) {
				gotoAlipay(orderInfo);

			}

		}, fee, sid);
	}

	/*
	 * 支付宝支付接入
	 * 
	 * 将产品名写入订单信息
	 */
	static public void payForAlipay(JSONObject orderInfo) {
		// Flattens the JSON order into a string map for the Map overload of startAlipay.
		startAlipay(XDPlatform.jsonToMap(orderInfo));
	}

	static public void startAlipay(Map<String, String> params) {

		// "amount" must be a numeric string; a missing or non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		final int fee = Integer.valueOf(params.get("amount"));
		final String appid = params.get("appid");
		final String appkey = params.get("appkey");
		final String productName = params.get("product_name");
		final String orderid = params.get("orderid");
		final String ext = params.get("ext");
		final String sid = params.get("sid");
		final String product_id = params.get("product_id");
		final String role_id = params.get("role_id");
		final String subPayment = params.get("subPayment");
		final String paymentType = params.get("paymentType");

		// The request always carries appid and orderid. Optional fields are added only when
		// non-null and non-empty.
		Map<String, String> info = new HashMap<String, String>();
		info.put("appid", appid);
		info.put("orderid", orderid);
		if (ext != null && !ext.equals("")) {
			// An ext longer than 512 characters stops the whole payment with only a log line; no
			// order is created and no callback fires.
			if (ext.length() > 512) {
				Log.v("XDSDK", "EXT length out of range. check it again!");
				return;
			}
			info.put("ext", ext);
		}
		if (sid != null && !sid.equals("")) {
			info.put("sid", sid);
		}
		if (product_id != null && !product_id.equals("")) {
			info.put("product_id", product_id);
		}
		if (role_id != null && !role_id.equals("")) {
			info.put("role_id", role_id);
		}
		
		if(paymentType != null && !paymentType.equals("")){
			info.put("paymentType", paymentType);
		}
		if(subPayment != null && !subPayment.equals("")){
			info.put("subPayment", subPayment);
		}
		
		// Emulator payment overrides any subPayment given by the caller.
		if (XDCore.isEmulatorPay()) {
			info.put("subPayment", "emulator");
		}

		// Adds appid, appkey and Product_Name to the server's order, then routes it. Emulator
		// payment goes to the web flow by order id. "alipay" uses the native app if installed,
		// else the web flow. "pingpp" requests a charge. Any other paymentType does nothing
		// further.
		XDServerService.createNewOrder(new XDNotification.CreateOrder() {
			@Override
			public void loaded(JSONObject orderInfo) {

				try {
					orderInfo.put("appid", appid);
					orderInfo.put("appkey", appkey);
					if (!(productName == null || productName.length() == 0)) {
						orderInfo.put("Product_Name", productName);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (XDCore.isEmulatorPay()) {
					try {
						XDLoginService.fetchAutoLoginUrlandPay(orderInfo.getString("id"));
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} else if("alipay".equals(paymentType)){
					if (checkAliPayInstalled(XDPlatform._context)) {
						gotoAlipay(orderInfo);
					} else {
						try {
							// The dialog is finished before the web flow starts, so the flow does
							// not open behind it.
							ActivityManager.getInstance().finishActivity(XDPayActivity.class);
							XDLoginService.fetchAutoLoginUrlandPay(orderInfo.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else if("pingpp".equals(paymentType)){
					JSONObject param = new JSONObject();
					try {
						param.put("client_id", appid);
						param.put("order_id", orderInfo.get("id"));
						if (!(productName == null || productName.length() == 0)) {
							param.put("subject", productName);
						}
						param.put("body", "vendorcom");
						param.put("access_token", XDUser.getUser().getToken());
						// "1" marks a guest (temporary) account, "0" a regular one.
						param.put("is_tmp", XDUser.getUser().isGuester()?"1":"0");
						// The game app id is sent only while pingpp_wx_status is set.
						if(XDPlatform.pingpp_wx_status){
							param.put("game", XDPlatform.getAppid());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getPingxxCharge(param);
				}

			}

		}, fee, info);

	}

	public static void gotoAlipay(JSONObject orderInfo) {
		// Asks the server to sign the order, then runs PayTask.pay on a new thread because that
		// call blocks until Alipay returns.
		XDServerService.signOrderInfo(new XDNotification.SignOrder() {

			@Override
			public void loaded(JSONObject signOrder) {
				String signature;
				try {
					signature = signOrder.getString("res");

					Thread alipayThread = new Thread() {
						@Override
						public void run() {
							try {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(ActivityManager.getInstance().currentActivity());
								// 调用支付接口，获取支付结果
								String result = alipay.pay(signature, true);
								// Takes the text after "result={" and drops the final character.
								// Example: "resultStatus={9000};memo={};result={abc}" gives "abc";
								// "resultStatus={" does not match, because "result" is followed by
								// "S".
								int start = result.indexOf("result={") + 8;
								String sign_string = result.substring(start, result.length() - 1);
								sign_string = URLEncoder.encode(sign_string, "utf-8");
								// The signature check is asynchronous and only sets
								// Result.isSignOk when the server answers true. The RQF_PAY
								// message below is sent without waiting for it.
								XDServerService.checkSign(new XDNotification.CheckSign() {

									@Override
									public void loaded(JSONObject isSign) {
										try {
											if(isSign.get("res").equals(true))
											{
												Result.isSignOk = true;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}, sign_string);
   
								// Hands the raw Alipay result to mHandler for handling on the
								// thread that owns that handler.
								Message msg = new Message();
								msg.what = RQF_PAY;
								msg.obj = result;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					alipayThread.start();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}, orderInfo);

	}

	/**
	 * Static variant used by startAlipay. It always tags the message RQF_LOGIN, and failures are
	 * handled as in getCharge.
	 */
	public static void getPingxxCharge(JSONObject param) {
		XDServerService.getPingxxCharge(URL, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				Message msg = new Message();
				msg.what = RQF_LOGIN;
				msg.obj = data.toString();
				pingxxHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {

				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
			}

			@Override
			public void onFailure(Throwable e) {

				XDPlatform.getLis().onResult(18, "网络请求失败");
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
			}
		});
	}

	/**
	 * check whether the Alipay app is installed.
	 * 
	 * @return true if an activity can handle the Alipay scheme
	 */
	public static boolean checkAliPayInstalled(Context context) {

		// Alipay counts as installed when some activity resolves this URI for ACTION_VIEW.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	@Override
	public void onBackPressed() {
		// Back finishes the dialog through the superclass and reports "cancel".
		super.onBackPressed();
		XDPlatform.getInstance().triggerPurchase("cancel");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("PAY", "onResume");
		// Runs each time the dialog comes to the front, including on return from a third-party
		// payment app.
		XDPlatform.thirdPayTimeout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideNavigationBar() {
		// Immersive flags are applied only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			getWindow().setAttributes(params);
		}
	}

	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// The raw string is parsed by Result before the switch, whatever the message code.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
				String meg = result.getResult();
				if (meg.equals("9000")) {
					ActivityManager.getInstance().finishActivity(XDPayActivity.class);
					meg = "充值成功";
					XDPlatform.getInstance().triggerPurchase("9000");
				} else {
					XDPlatform.getInstance().triggerPurchase("cancel");
					System.out.println("支付宝关闭充值界面");
					if (meg.equals("8000"))
						meg = "充值结果确认中";
					else
						meg = "充值失败";
				}
				XDPlatform.dismissProgressBar();
				ActivityManager.getInstance().finishActivity(XDPayActivity.class);
				break;
			}

			case RQF_LOGIN:
				Toast.makeText(XDPlatform._context, result.getResult(), Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("Pay", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also finishes by class through ActivityManager, so the manager is called when the system
		// destroys the dialog, not only when it is closed by the button or back.
		ActivityManager.getInstance().finishActivity(XDPayActivity.class);
	}
}
