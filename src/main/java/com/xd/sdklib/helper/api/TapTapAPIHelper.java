/*
 * Holds the TapTap LoginManager and CallbackManager in one eager singleton, with one callback
 * wired into them. The constructor sets them up with an empty client id so they exist before init.
 * init replaces both with ones built for the real client id. On success, the callback saves the
 * token in XDthirdAccesstoken and asks XDLoginService for the user; a cancel or error only hides
 * the progress dialog. Every outcome clears isIn3rdActivity.
 */
package com.xd.sdklib.helper.api;

import android.content.Context;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.CallbackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.TapTapLoginCallback;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDthirdAccesstoken;
import com.xd.xdsdk.XDPlatform;

/**
 * Holds the store sign-in objects. They exist before init, so XDPlatform.onActivityResultData can
 * forward results at any time.
 */
public class TapTapAPIHelper {

    /**
     * Created when the class loads, so getCallbackManager never returns null.
     */
    public static final TapTapAPIHelper INSTANCE = new TapTapAPIHelper();

    private static final String TAG = "TapTapAPIHelper";

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    /**
     * One callback object is kept across setUp calls, so every manager pair reports to the same
     * place.
     */
    private final TapTapLoginCallback callback = new TapTapLoginCallback() {
        @Override
        public void onSuccess(AccessToken accessToken) {
            XDPlatform.isIn3rdActivity = false;
            String token = accessToken.getToken();
            // 保存三方token，再调用后台登录
            new XDthirdAccesstoken(XDPlatform._context).setToken(token);
            new XDLoginService().getTapTapUser(XDPlatform.getLis(), XDPlatform.getAppid(), token);
        }

        @Override
        public void onCancel() {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
        }

        @Override
        public void onError(Throwable error) {
            Log.e(TAG, "login error: " + error.getMessage());
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
        }
    };

    private TapTapAPIHelper() {
        setUp("");
    }

    // The login manager keeps the client id; the callback is registered at once.
    private void setUp(String clientId) {
        loginManager = new LoginManager(clientId);
        callbackManager = new CallbackManager();
        loginManager.registerCallback(callbackManager, callback);
    }

    public static void init(Context context, String clientId) {
        // Builds new managers; anything holding the old ones from before init keeps the empty
        // client id.
        INSTANCE.setUp(clientId);
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public TapTapLoginCallback getCallback() {
        return callback;
    }
}
