// Stand-in for the store sign-in library's callback manager (package com.taptap.sdk): turns the sign-in screen's
// activity result (request code LoginManager.REQUEST_LOGIN, extras described in LoginManager) into a call on the
// registered TapTapLoginCallback. Other request codes are left alone.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

public class CallbackManager {

    private TapTapLoginCallback callback;

    void setCallback(TapTapLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns whether the result was a sign-in result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_LOGIN) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (error != null) {
            if (callback != null) callback.onError(new Exception(error));
        } else if (resultCode == Activity.RESULT_OK && token != null && token.length() > 0) {
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) callback.onSuccess(accessToken);
        } else {
            if (callback != null) callback.onCancel();
        }
        return true;
    }
}
