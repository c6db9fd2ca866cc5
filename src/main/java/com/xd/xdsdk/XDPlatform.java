/*
 * Holds the SDK's shared runtime state and acts on it: the current context and activity, the login
 * dialog, the app id and result listener, login-option flags and the status flags declared at the
 * end. Login requests go to XDLoginService, either through a stored token, a guest id or a new
 * prompt, and outcomes reach the static listener as integer codes. A payment order passes an
 * optional real-name check, is posted to payHandler on the main thread and opens XDPayActivity.
 * Progress-dialog show, dismiss and timeout requests are all sent as messages to one main-thread
 * handler, which owns the single dialog.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.Device;
import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDPayActivity;
import com.xd.sdklib.helper.XDProgressDialogInfo;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDStoreToken;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWxLoginUitl;
import com.xd.sdklib.helper.XDthirdAccesstoken;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Used as a process-wide singleton; most state is static, so even the instance setters below
 * change values shared by every caller.
 */
public class XDPlatform extends XDCore {
    /**
     * These are the message codes for progressHandler. The two timeout codes are delayed messages
     * that only act if the third-party flag is still set when they arrive.
     */
    public static final int SHOW_PROGRESSBAR = 1000101;// 显示progressbar
    public static final int DISMISS_PROGRESSBAR = 1000102;//取消隐藏progressbar
    public static final int DISMISS_PROGRESSBAR_AUTH_TIMEOUT = 100103;//取消隐藏progressbar
    public static final int DISMISS_PROGRESSBAR_PAY_TIMEOUT = 100104;//取消隐藏progressbar

    /**
     * This is the delay in milliseconds before a third-party login or payment timeout message is
     * handled.
     */
    private static final long THIRD_ACTIVITY_TIMEOUT = 3000L;


    /**
     * This is rebuilt by getInstance(Context, Boolean) whenever it is null or bound to a different
     * context, so other methods here assume that call has run first.
     */
    protected static XDView rootDialog;
    protected static XDStartView startDialog;

    public String currentSid;
    public String currentApp;
    public String currentServerName;

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    protected static volatile XDPlatform platform;
    private static OnResultListener lis;
    private static String appid = "";
    private static String appkey = "";
    private String loginMethod = "login";
    private static Boolean isLandscape = false;

    public boolean forceLogin = true;


    /**
     * This is the only progress dialog. It is created, replaced and cleared only on the main
     * looper through progressHandler, so it is never touched from two threads at once.
     */
    private static ProgressDialog mProgressDialog;
    public static Context _context;
    public static Activity _activity;
    private static XDWxLoginUitl wxLoginUtil;
    public static Boolean pingpp_wx_status = true;

    /**
     * These are the login-option defaults: TapTap is on, the VC entry is hidden, WeChat, QQ and
     * guest are shown, and native rather than web flows are used for WeChat and QQ.
     */
    private static boolean useTapTap = true;
    private static boolean hideVC = true;
    private static boolean hideWX = false;
    private static boolean useWXWeb = false;
    private static boolean useQQWeb = false;
    private static boolean hideQQ = false;
    private static boolean hideGuester = false;
    private static boolean enableTapdb = false;

    /**
     * It stays null until setLoginEntriesArray is called, so readers must handle null.
     */
    private static String[] loginEntries = null;

    /**
     * Resets four of the status flags declared at the bottom. isNeedBindCallback is not touched
     * here.
     */
    public static void initFlags() {
        isBinding = false;
        isNeedCallback = true;
        isIn3rdActivity = false;
        isRegistering = false;
    }

    public String[] getLoginEntries() {
        return loginEntries;
    }

    public void setLoginEntriesArray(String[] entries) {
        XDPlatform.loginEntries = entries;
    }

    public void setHideGuester(boolean isHide) {
        XDPlatform.hideGuester = isHide;
    }

    public boolean isHideGuester() {
        return XDPlatform.hideGuester;
    }

    public void setHideVC(boolean isHide) {
        XDPlatform.hideVC = isHide;
    }

    public boolean isHideVC() {
        return XDPlatform.hideVC;
    }

    public boolean isHideWX() {
        return hideWX;
    }

    public void setHideWX(boolean hideWX) {
        XDPlatform.hideWX = hideWX;
    }

    public boolean isUseWXWeb() {
        return useWXWeb;
    }

    public void setUseWXWeb(boolean useWXWeb) {
        XDPlatform.useWXWeb = useWXWeb;
    }

    public boolean isUseQQWeb() {
        return useQQWeb;
    }

    public void setUseQQWeb(boolean useQQWeb) {
        XDPlatform.useQQWeb = useQQWeb;
    }

    public boolean isHideQQ() {
        return hideQQ;
    }

    public void setHideQQ(boolean hideQQ) {
        XDPlatform.hideQQ = hideQQ;
    }

    public boolean isEnableTapdb() {
        return enableTapdb;
    }

    public void setEnableTapdb(boolean enableTapdb) {
        XDPlatform.enableTapdb = enableTapdb;
    }

    public boolean isUseTapTap() {
        return useTapTap;
    }

    public void setUseTapTap(boolean useTapTap) {
        XDPlatform.useTapTap = useTapTap;
    }


    public static XDPlatform getInstance() {

        if (platform == null) {
            synchronized (XDPlatform.class) {
                if (platform == null) {
                    platform = new XDPlatform();
                }
            }
        }
        return platform;
    }

    /**
     * Every call overwrites _context and isLandscape, even when the singleton already exists, so
     * the most recent caller's context wins.
     */
    public static XDPlatform getInstance(Context context, Boolean landscape) {
        if (platform == null) {
            synchronized (XDPlatform.class) {
                if (platform == null) {
                    platform = new XDPlatform();
                }
            }
        }
        _context = context;
        isLandscape = landscape;
        // A new XDView is built only if none exists or the existing one reports a different
        // context; otherwise the old dialog and its state are kept.
        if ((XDPlatform.rootDialog == null) || XDPlatform.rootDialog.isContextChanged(context)) {
            Log.i("XDView", "rootDialog inistall");
            rootDialog = new XDView(context, landscape);

        }
        return platform;
    }


    public static Activity getActivity() {
        return _activity;
    }

    public static XDView getRootDialog() {
        return rootDialog;
    }

    /**
     * The activity is also registered as ActivityManager's default.
     */
    public static void setActivity(Activity activity) {
        _activity = activity;
        ActivityManager.setDefaultActivity(activity);
    }

    /**
     * It sets both the static result listener and the app id that later login and guest requests
     * read.
     */
    public static void set(OnResultListener lis, String appId) {
        XDPlatform.setLis(lis);
        XDPlatform.setAppid(appId);
    }

    /**
     * A valid stored third-party token is checked directly, without going through checkUser.
     * Otherwise the normal user check runs with the static listener.
     */
    public void checkLoginUser() {
        XDthirdAccesstoken thirdtoken = new XDthirdAccesstoken(XDPlatform._context);
        if (thirdtoken.isTokenValidate()) {
            thirdtoken.check();
        } else {
            checkUser(getLis());
        }

    }

    public void checkUser() {
        checkUser(getLis());
    }

    public void checkUser(boolean flag) {
        XDLoginService service = new XDLoginService();
        service.getUser(getLis(), XDPlatform.getAppid(), XDPlatform.appkey, flag);
    }

    /**
     * The user is fetched by stored token when one exists. A full fetch with appid and appkey is
     * used when no token is stored or a binding is in progress, so binding always
     * re-authenticates.
     */
    public void checkUser(OnResultListener lis) {
        XDLoginService service = new XDLoginService();

        XDStoreToken token = new XDStoreToken(_context); //有存储的token且不在绑定中时，直接用token获取用户
        if (token.getToken().equals("") || isBinding) {
            service.getUser(lis, appid, appkey);
        } else {
            service.getUserByToken(lis, "");
        }
    }

    public void checkGuester(String guestId) {
        XDLoginService service = new XDLoginService();
        service.getUserByToken(XDPlatform.getLis(), guestId);
    }

    /**
     * Not logged in: both stored tokens are wiped first so XDStartView starts from a clean
     * session. Already logged in: the listener gets code 4 and no view opens.
     */
    public void openLogin(OnResultListener lis) {
        if (!XDUser.hasLoggedin()) {
            XDStoreToken token = new XDStoreToken(_context);
            token.cleanToken();
            XDthirdAccesstoken thirdToken = new XDthirdAccesstoken(_context);
            thirdToken.cleanToken();
            Intent intent = new Intent(_context, XDStartView.class);
            _context.startActivity(intent);
        } else {
            lis.onResult(4, "");
        }
    }

    public void openUserCenter_() {
        XDViewActivity.openUserCenter(_context);
    }

    /**
     * The callback may be null. When no user is logged in it is told of failure, if present, and
     * the bind view is not shown.
     */
    public void openBindPhone(Callback callback) {
        if (XDUser.hasLoggedin()) {
            rootDialog.showBindPhone(callback);
        } else {
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * The progress dialog is dismissed first so it does not stay over the QR code view.
     */
    public void gotoAlipayQRcode(String orderId) {
        dismissProgressBar();
        rootDialog.gotoAlipayQRcode(orderId);

    }


    public void logout(XDNotification.Logout userNotice) {
        XDLoginService.logout(new XDNotification.Logout() {
            @Override
            public void done() {
                userNotice.done();
            }
        });
    }

    public void closeRootDialog() {
        rootDialog.dismiss();
    }


    /**
     * The status string is mapped to a result code for the core listener. For example, "9000" or
     * "success" gives 17, "8000" gives 18 with "8000" as its description, "cancel" gives 19, and
     * any other string gives 18 with an empty description.
     */
    public void triggerPurchase(String data) {
        OnResultListener lis = XDCore.getInstance().getRetInfo();
        if (data.equals("9000")) {
            lis.onResult(17, "");
        } else if (data.equals("8000")) {
            lis.onResult(18, "8000");
        } else if (data.equals("success")) {
            lis.onResult(17, "");
        } else if (data.equals("cancel")) {
            lis.onResult(19, "");
        } else {
            lis.onResult(18, "");
        }

    }

    /**
     * Unlike openLogin(OnResultListener), this leaves stored tokens in place and reports nothing
     * when the user is already logged in.
     */
    public void openLogin() {
        if (!XDUser.hasLoggedin()) {
            Intent intent = new Intent(_context, XDStartView.class);
            _context.startActivity(intent);
        }
    }


    /**
     * When no user is logged in the order is dropped silently, with no callback.
     */
    public void openPayActivity(final JSONObject orderInfo) {

        if (XDUser.hasLoggedin()) {
            Intent intent = new Intent(_context, XDPayActivity.class);
            intent.putExtra("orderInfo", orderInfo.toString());
            _context.startActivity(intent);
        }
    }

    public void openLoginView() {
        XDViewActivity.showLogin(_context);
    }

    public void openRegisterView() {
        XDViewActivity.showRegister(_context);
    }

    public void openLoginViewAndQQ() {
        if (!XDUser.hasLoggedin()) {
            rootDialog.showQQLoginDirect(true);
        }

    }

    public void openWechatQRCode() {
        if (!XDUser.hasLoggedin()) {
            rootDialog.showWechatQRCode(true);
        }
    }

    public void showTwoAuth(String userId, String mobile, String username, String password) {
        rootDialog.showTwoAuth(userId, mobile, username, password);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void Pay(final Context ctx, final Map<String, String> info) {

        // ActivityManager must have a current activity here, because all of the following work
        // runs on its UI thread.
        final Activity activity = ActivityManager.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Rebuilding rootDialog here lets payment work even when no earlier
                // getInstance(Context, Boolean) call created it.
                if (XDPlatform.rootDialog == null) {
                    XDPlatform.getInstance(ctx, isLandscape);
                }
                // A value of 0 skips verification. Otherwise the real-name check runs with mode 3
                // when the value is 1 and mode 0 for any other value. Only result code 2 lets the
                // order through; any other result reports code 18 to the listener.
                if (XDPlatform.getNeedChargeShiming() == 0) {
                    Message msg = new Message();
                    msg.obj = new JSONObject(info);
                    // Goes through payHandler, which still drops the order if no user is logged
                    // in by then.
                    XDPlatform.payHandler.sendMessage(msg);
                } else {
                    //判断是否要进行实名认证
                    XDLoginService xdLoginService = new XDLoginService();
                    xdLoginService.checkCurrentUserRealName(new OnResultListener() {
                        @Override
                        public void onResult(int code, String desc) {
                            if (code == 2) {
                                Message msg = new Message();
                                msg.obj = new JSONObject(info);
                                XDPlatform.payHandler.sendMessage(msg);
                            } else {
                                XDPlatform.getLis().onResult(18, "没有实名认证");
                            }
                        }
                    }, XDPlatform.getNeedChargeShiming() == 1 ? 3 : 0);
                }


            }
        });

    }

    /**
     * The JSONStringer must already be inside an open object, since this only appends keys.
     * Nothing is written when _context is null. For example, SDK level 28 gives "android28" for
     * system, and model joins manufacturer and model with one space.
     */
    public static void addDeviceInformation(final JSONStringer js) {
        if (XDPlatform._context == null) {
            return;
        }
        try {
            Device di = Device.instance();
            js.key("did").value(di.getId());
            js.key("system").value("android" + Integer.toString(Build.VERSION.SDK_INT));
            js.key("sdk_version").value(XDCore.getSDKVersion());
            js.key("model").value(Build.MANUFACTURER + " " + Build.MODEL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * It is bound to the main looper, so openPayActivity always runs on the UI thread whatever
     * thread sent the message.
     */
    private static final Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            XDPlatform.getInstance().openPayActivity((JSONObject) msg.obj);
        }
    };


    /**
     * getString turns every value, including numbers and booleans, into a string. If it fails, the
     * loop stops and the entries read so far are returned.
     */
    public static Map<String, String> jsonToMap(JSONObject jObject) {
        HashMap<String, String> map = new HashMap<String, String>();

        Iterator<String> keys = jObject.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getAppid() {
        return appid;
    }

    public static void setAppid(String appid) {
        XDPlatform.appid = appid;
    }

    public static OnResultListener getLis() {
        return lis;
    }

    public static void setLis(OnResultListener lis) {
        XDPlatform.lis = lis;
    }

    /**
     * Shows a non-cancelable dialog with the default loading text and no return button.
     */
    public static final void showProgressBar(Context context) {
        showProgressBar(context, "  载入中  ", false, false);
    }


    /**
     * All dialog work is posted to progressHandler, so this can be called from any thread while the
     * dialog is built on the main thread.
     */
    public static final void showProgressBar(Context context, String content, boolean cancelable, boolean showReturnButton) {
        Message msg = new Message();
        msg.what = SHOW_PROGRESSBAR;
        XDProgressDialogInfo dialogInfo = new XDProgressDialogInfo();
        dialogInfo.setContext(context);
        dialogInfo.setContent(content);
        dialogInfo.setCancelable(cancelable);
        dialogInfo.setReturnButtonShow(showReturnButton);
        msg.obj = dialogInfo;
        progressHandler.sendMessage(msg);
    }


    /**
     * This reads the dialog from the calling thread. Any exception from the dialog counts as not
     * showing.
     */
    public boolean isProgressDialogShowing() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * It dismisses and clears the field only when the dialog is showing. A dialog that exists but
     * is hidden is left assigned.
     */
    private static void checkProgressDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Message objects carry XDProgressDialogInfo only for SHOW_PROGRESSBAR; the other codes do not
     * use it. Any exception is caught and printed so a bad context cannot crash the main looper.
     */
    private static final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            XDProgressDialogInfo xdProgressDialogInfo = (XDProgressDialogInfo) msg.obj;
            try {
                switch (msg.what) {
                    case SHOW_PROGRESSBAR: {
                        // Any dialog already showing is closed before the new one is built, so at
                        // most one is shown.
                        checkProgressDialog();

                        mProgressDialog = new ProgressDialog(xdProgressDialogInfo.getContext());
                        mProgressDialog.setMessage(xdProgressDialogInfo.getContent());
                        mProgressDialog.setCancelable(xdProgressDialogInfo.isCancelable());
                        if (xdProgressDialogInfo.isReturnButtonShow()) {
                            // The click handler adds no action of its own.
                            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                        mProgressDialog.show();
                        break;
                    }
                    case DISMISS_PROGRESSBAR: {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        break;
                    }
                    case DISMISS_PROGRESSBAR_AUTH_TIMEOUT: {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            // 跳转到三方授权页面后超时，关闭进度框
                            if (isIn3rdActivity) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                                isIn3rdActivity = false;
                            }
                        }
                        break;
                    }
                    case DISMISS_PROGRESSBAR_PAY_TIMEOUT: {
                        if (mProgressDialog != null) {

                            if (mProgressDialog.isShowing()) {
                                // On timeout the pay screen is also finished and the listener gets
                                // code 18, so the game is told the payment failed.
                                if (isIn3rdActivity) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                    isIn3rdActivity = false;
                                    ActivityManager.getInstance().finishActivity(XDPayActivity.class);
                                    XDPlatform.getLis().onResult(18, "支付超时");
                                }
                            }

                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public static final void dismissProgressBar() {
        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR;
        progressHandler.sendMessage(msg);
    }

    /**
     * The timeout is scheduled only if the third-party flag is already set. It does nothing when
     * called before loginWithWX or similar code sets it.
     */
    public static void thirdAuthTimeout() {
        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR_AUTH_TIMEOUT;
        if (isIn3rdActivity) {
            progressHandler.sendMessageDelayed(msg, THIRD_ACTIVITY_TIMEOUT);
        }
    }

    public static void thirdPayTimeout() {
        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR_PAY_TIMEOUT;
        if (isIn3rdActivity) {
            progressHandler.sendMessageDelayed(msg, THIRD_ACTIVITY_TIMEOUT);
        }
    }

    public static Boolean getLandscape() {
        return isLandscape;
    }

    /**
     * It returns an empty string and logs an error when no context has been set yet.
     */
    public static String getPackageName() {
        if (XDPlatform._context == null) {
            Log.e("error", "getPackageName : " + "_context is null");
            return "";
        }
        return _context.getPackageName();
    }


    @Override
    public void loginWithWX(Activity activity) {
        // The WeChat helper is reused only while it is bound to the same activity; a new activity
        // gets a new helper.
        if (wxLoginUtil == null || XDWxLoginUitl.getActivity() != activity) {
            Log.d("SDKLib", activity.toString());
            wxLoginUtil = new XDWxLoginUitl(activity);
        }
        // The flag is set before leaving the app so thirdAuthTimeout can schedule the auth
        // timeout.
        isIn3rdActivity = true;
        wxLoginUtil.openWXLoginApk("login", "", activity);
    }

    /**
     * Unlike loginWithWX, this does not set isIn3rdActivity, so thirdPayTimeout schedules nothing
     * unless another path sets it.
     */
    public void payWithWX(Activity activity, String data) {
        if (wxLoginUtil == null || XDWxLoginUitl.getActivity() != activity) {
            Log.d("SDKLib", activity.toString());
            wxLoginUtil = new XDWxLoginUitl(activity);
        }
        wxLoginUtil.openWXLoginApk("pay", data, activity);
    }

    /**
     * Each activity result is handed to all three helpers: the QQ login listener, the WeChat
     * helper and the TapTap callback manager. Each one picks out its own request codes.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, QQAPIHelper.getLoginListener());
        XDWxLoginUitl.onActivityResultData(requestCode, resultCode, data);
        TapTapAPIHelper.INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginWithQQ() {
        rootDialog.showQQLoginDirect(false);
    }

    @Override
    public void loginWithGuester() {
        checkGuester();
    }

    /**
     * With no stored guest id, a new guest account is requested. With one, that id is used as the
     * token for getUserByToken.
     */
    public static void checkGuester() {
        final GuestId guester = new GuestId(XDPlatform._context, XDPlatform.getAppid());
        String user_id = guester.getGuestId();
        if (user_id.equals("")) {
            XDLoginService service = new XDLoginService();
            service.getGuestUser(XDPlatform.getLis(), XDPlatform.getAppid());
        } else {
            // 使用guest_id登录
            XDPlatform.getInstance().checkGuester(user_id);
        }
    }

    /*
    * 发送上报信息
    * */
    public void sendUsageAndDiagnosticsInformation() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("pkg", XDPlatform.getPackageName());
        requestParams.put("ver", getVersionCode(XDPlatform._context));
        requestParams.put("t", "android");
        requestParams.put("xd_appid", XDPlatform.getAppid());
        requestParams.put("ename", XDPlatform.getAlipayEname());
        requestParams.put("wx_appid", XDPlatform.getWXAppId());
        requestParams.put("wx_qrcode_appid", XDPlatform.getWxQrcodeAppid());
        requestParams.put("qq_appid", XDPlatform.getQqAppId());
        requestParams.put("kf_app", XDPlatform.getKfApp());
        requestParams.put("pingpp_appid", XDPlatform.getPingppAppId());
        requestParams.put("relation_confirmed", XDPlatform.getRelationConfirmed());
        requestParams.put("taptap_appid", XDPlatform.getTaptapId());
        XDHTTPService.get("https://diagnostics.example/check.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Toast.makeText(XDPlatform._context, "成功发送诊断信息", Toast.LENGTH_SHORT).show();
                Log.e(TAG, content);
            }

            @Override
            public void onFailure(int statusCode, Throwable reason, String content) {
                super.onFailure(statusCode, reason, content);
                Toast.makeText(XDPlatform._context, "诊断信息发送失败", Toast.LENGTH_SHORT).show();
            }

            // This is the plain network-failure path. It also closes any progress dialog and shows
            // a connection-failure message instead of the generic failure text.
            @Override
            public void onFailure(Throwable error) {
                dismissProgressBar();
                Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(XDPlatform._context, "诊断信息发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * The integer versionCode is returned as a string, for example 12 becomes "12". It returns ""
     * if the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionCode = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // for logger
    public static String getTag() {
        // Frame 0 is this method, and the loop starts at 2. It returns the simple name of the
        // first later frame whose class is not XDPlatform, for example "com.a.b.Foo" gives "Foo",
        // and falls back to TAG when none is found.
        final StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String callingClass = TAG;
        for (int i = 2; i < trace.length; i++) {
            String clazz = trace[i].getClassName();
            if (!clazz.equals(XDPlatform.class.getName())) {
                callingClass = clazz.substring(clazz.lastIndexOf('.') + 1);
                break;
            }
        }
        return callingClass;
    }

    /**
     * The caller is found the same way as in getTag, but the method name is used. For example,
     * thread 1 calling from onCreate with "hi" gives "[1] onCreate: hi".
     */
    public static String buildMessage(final String msg) {
        final StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = TAG;
        for (int i = 2; i < trace.length; i++) {
            String clazz = trace[i].getClassName();
            if (!clazz.equals(XDPlatform.class.getName())) {
                caller = trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

    /**
     * These are process-wide status flags read and written from several paths. isIn3rdActivity in
     * particular controls whether the delayed timeout messages act.
     */
    public static Boolean isBinding = false;
    public static Boolean isNeedCallback = true;
    public static Boolean isNeedBindCallback = false;
    public static Boolean isIn3rdActivity = false;
    public static Boolean isRegistering = false;
    public static Handler pingxxHandler;

}
