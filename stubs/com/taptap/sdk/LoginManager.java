// Stand-in for the store sign-in library's login manager (package com.taptap.sdk). logInWithReadPermissions starts
// the store client's sign-in screen for a result: Intent action ACTION_LOGIN ("com.taptap.sdk.action.LOGIN"),
// extras EXTRA_CLIENT_ID ("client_id") and EXTRA_PERMISSIONS ("permissions", String[]), request code
// REQUEST_LOGIN (7201). The result goes to CallbackManager.onActivityResult (forwarded by the host's
// onActivityResult); it reads:
//   EXTRA_ERROR ("error", String) present        -> callback.onError(Exception(message))
//   RESULT_OK with EXTRA_TOKEN ("access_token")  -> AccessToken.setCurrentAccessToken, callback.onSuccess(token)
//   anything else                                 -> callback.onCancel()
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.taptap.sdk.action.LOGIN";
    public static final int REQUEST_LOGIN = 7201;
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private final String clientId;

    public LoginManager(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The callback manager calls this callback when the sign-in result arrives; a later call replaces it.
     */
    public void registerCallback(CallbackManager callbackManager, TapTapLoginCallback callback) {
        callbackManager.setCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, String[] permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }
}
