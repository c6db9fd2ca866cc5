// Stand-in for the QQ sign-in library (com.tencent.tauth.Tencent). login starts the QQ client's sign-in screen for a
// result: Intent action ACTION_LOGIN ("com.tencent.tauth.action.LOGIN"), extras EXTRA_APP_ID ("app_id") and
// EXTRA_SCOPE ("scope"), request code REQUEST_LOGIN (7101). The host forwards the result to onActivityResultData:
//   RESULT_OK with EXTRA_OPENID ("openid") and EXTRA_ACCESS_TOKEN ("access_token")
//                      -> listener.onComplete(JSONObject {"openid": ..., "access_token": ...})
//   RESULT_CANCELED    -> listener.onCancel()
//   anything else      -> listener.onError(UiError)
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 7101;
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_OPENID = "openid";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context argument is ignored in this stub, while the QQ library keeps it for its later
     * work.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is not kept: the result reaches the listener given to onActivityResultData. The boolean is
     * accepted and not used here.
     */
    public void login(Activity activity, String scope, IUiListener listener, boolean flag) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Returns whether the result was a sign-in result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String openid = data == null ? null : data.getStringExtra(EXTRA_OPENID);
        String accessToken = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && openid != null && accessToken != null) {
            JSONObject response = new JSONObject();
            try {
                response.put("openid", openid);
                response.put("access_token", accessToken);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "bad result", e.getMessage()));
                return true;
            }
            listener.onComplete(response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "sign-in failed", "no openid or access_token in the result"));
        }
        return true;
    }
}
