/*
 * Keeps the platform access token in a private SharedPreferences file so a later launch can sign
 * in again.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The access token of the last signed-in user, kept across restarts.
 */
public class XDStoreToken {
    /**
     * The file name is package-visible so XDthirdAccesstoken stores its token in the same file
     * under another key.
     */
    static final String PREFS = "xdsdk";
    private final SharedPreferences prefs;

    public XDStoreToken(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        // An empty string means no token is stored.
        return prefs.getString("token", "");
    }

    public void setToken(String token) {
        // commit writes synchronously, so the token is on disk before this returns.
        prefs.edit().putString("token", token).commit();
    }

    public void cleanToken() {
        prefs.edit().remove("token").commit();
    }
}
