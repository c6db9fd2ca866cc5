/*
 * Starts the WeChat helper app for login or pay and routes its answer. openWXLoginApk records the
 * request type and launches the helper with request code 7301; a login also shows a progress
 * dialog and starts the third-party auth timeout. The host activity passes every result to
 * onActivityResultData, which ignores other request codes. A login code goes to XDCore.wxLogin; a
 * pay result goes to triggerPurchase after the pay screen closes.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * Opens the WeChat login/pay helper app for a result. The helper app answers with:
 * login: RESULT_OK and extra "code" (the WeChat auth code); pay: extra "result"
 * ("success", "cancel", ...). The host activity forwards the result to onActivityResultData.
 */
public class XDWxLoginUitl {

    public static final String TAG = "XDWxLoginUitl";

    // 微信登录/支付助手应用
    public static final String WX_HELPER_PACKAGE = "com.example.gamesdk.wxhelper";
    public static final String WX_HELPER_ACTION = "com.example.gamesdk.wxhelper.action.WX";
    public static final int REQUEST_CODE = 7301;

    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_PAY = "pay";

    /**
     * Static, so every instance and getActivity share the activity from the latest constructor
     * call.
     */
    private static Activity activity_;
    // the type of the request now open, for results that come back without data
    private static String currentType = "";

    public XDWxLoginUitl(Activity activity) {
        activity_ = activity;
    }

    public static Activity getActivity() {
        return activity_;
    }

    public void openWXLoginApk(String type, String data, Activity activity) {
        Intent intent = new Intent(WX_HELPER_ACTION);
        intent.setPackage(WX_HELPER_PACKAGE);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        // With no app to receive the intent, the state the caller set up is undone: the
        // third-party flag clears and the dialog hides.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // 没有安装助手应用
            Log.e(TAG, "no app for " + WX_HELPER_PACKAGE);
            Toast.makeText(activity, "请先安装微信登录组件", Toast.LENGTH_SHORT).show();
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            return;
        }
        // Recorded before launching so a result with no data can still be routed.
        currentType = type;
        if (TYPE_LOGIN.equals(type)) {
            // Only login shows the waiting dialog here; pay leaves the dialog as the caller set
            // it.
            XDPlatform.showProgressBar(activity, "等待应用授权", false, false);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
        if (TYPE_LOGIN.equals(type)) {
            // The timeout starts after the launch, so it covers only time spent in the helper app.
            XDPlatform.thirdAuthTimeout();
        }
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        // Hosts forward all results here, so other request codes must pass through untouched.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        XDPlatform.isIn3rdActivity = false;
        String type = currentType;
        // A type in the reply overrides the recorded one; null data falls back to the recorded
        // type.
        if (data != null && data.getStringExtra("type") != null) {
            type = data.getStringExtra("type");
        }
        // Cleared so a later stray result is not read as this request's type.
        currentType = "";
        if (TYPE_LOGIN.equals(type)) {
            String code = data == null ? null : data.getStringExtra("code");
            // Both RESULT_OK and a code are needed; a cancel or a missing code only hides the
            // dialog.
            if (resultCode == Activity.RESULT_OK && code != null) {
                //调用后台登录
                XDCore.getInstance().wxLogin(code, "app");
            } else {
                XDPlatform.dismissProgressBar();
            }
        } else if (TYPE_PAY.equals(type)) {
            String result = data == null ? null : data.getStringExtra("result");
            XDPlatform.dismissProgressBar();
            ActivityManager.getInstance().finishActivity(XDPayActivity.class);
            // A missing result counts as "cancel". The pay screen closes before the game hears the
            // purchase outcome.
            XDPlatform.getInstance().triggerPurchase(result == null ? "cancel" : result);
        } else {
            // An unknown or empty type, as after a stray result, only hides the dialog.
            XDPlatform.dismissProgressBar();
        }
    }
}
