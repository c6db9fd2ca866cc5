/*
 * Stores one string per app id, under guest_id_ plus the app id, in the same preferences file
 * XDStoreToken uses.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guest id this device was given for one app, so the next guest login reuses that guest.
 */
public class GuestId {
    private final SharedPreferences prefs;
    private final String key;

    public GuestId(Context context, String appid) {
        prefs = context.getSharedPreferences(XDStoreToken.PREFS, Context.MODE_PRIVATE);
        key = "guest_id_" + appid;
    }

    public String getGuestId() {
        // An empty string stands for no guest; getUserByToken then signs in with the stored token
        // instead.
        return prefs.getString(key, "");
    }

    public void setGuestId(String guestId) {
        prefs.edit().putString(key, guestId).commit();
    }
}
