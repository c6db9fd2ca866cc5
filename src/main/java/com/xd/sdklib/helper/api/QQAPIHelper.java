/*
 * Keeps the QQ API object and the single listener for QQ login results. init must run before
 * getQqApi returns anything but null, while the listener exists from class load. On success, the
 * listener passes openid and access_token to XDCore.qqLogin. On an error, a cancel or a reply
 * missing a field, it only hides the progress dialog. Every outcome clears
 * XDPlatform.isIn3rdActivity.
 */
package com.xd.sdklib.helper.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the QQ API object and the one listener that QQ login results go to.
 */
public class QQAPIHelper {

    private static final String TAG = "QQAPIHelper";

    // 手机QQ和TIM都可以完成QQ授权
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    /**
     * Null until init runs; each init replaces it.
     */
    private static Tencent qqApi;

    // Built with the class, so XDPlatform.onActivityResultData can pass it even before init.
    private static final IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Cleared first, so the flag resets even if the login call below fails.
            XDPlatform.isIn3rdActivity = false;
            try {
                JSONObject json = (JSONObject) response;
                // getString throws JSONException when a key is missing, which leads to the catch
                // below instead of a login with empty values.
                String openid = json.getString("openid");
                String accessToken = json.getString("access_token");
                //调用后台登录
                XDCore.getInstance().qqLogin(openid, accessToken, "app");
            } catch (JSONException e) {
                Log.e(TAG, "QQ login result without openid or access_token");
                XDPlatform.dismissProgressBar();
            }
        }

        @Override
        public void onError(UiError e) {
            Log.e(TAG, "QQ login error: " + e.errorCode + " " + e.errorMessage);
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
        }

        @Override
        public void onCancel() {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
        }
    };

    public static void init(Context context, String appId) {
        qqApi = Tencent.createInstance(appId, context);
    }

    /**
     * True when one of the QQ client packages is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : QQ_PACKAGES) {
            try {
                // Throws NameNotFoundException when the package is absent; flags 0 ask for no
                // extra information.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return false;
    }

    public static Tencent getQqApi() {
        return qqApi;
    }

    public static IUiListener getLoginListener() {
        return loginListener;
    }
}
