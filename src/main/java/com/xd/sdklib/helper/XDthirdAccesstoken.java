/*
 * Stores the third-party token under "third_token" in the same preferences file as XDStoreToken.
 * check() sends the stored value to XDLoginService.getTapTapUser to sign in again.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xd.xdsdk.XDPlatform;

/**
 * The third-party (TapTap) token of the last sign-in, with which login() signs in again.
 */
public class XDthirdAccesstoken {
    private final SharedPreferences prefs;

    public XDthirdAccesstoken(Context context) {
        // XDStoreToken.PREFS names the same file, so both tokens live side by side under different
        // keys.
        prefs = context.getSharedPreferences(XDStoreToken.PREFS, Context.MODE_PRIVATE);
    }

    public boolean isTokenValidate() {
        // Both a missing key and an empty string count as no token.
        return !TextUtils.isEmpty(prefs.getString("third_token", ""));
    }

    public void check() {
        // Reads the stored token when called, which is "" if none is saved.
        new XDLoginService().getTapTapUser(XDPlatform.getLis(), XDPlatform.getAppid(), prefs.getString("third_token", ""));
    }

    public void setToken(String token) {
        prefs.edit().putString("third_token", token).commit();
    }

    public void cleanToken() {
        // Removes only the third-party key; the platform token in the same file stays.
        prefs.edit().remove("third_token").commit();
    }
}
