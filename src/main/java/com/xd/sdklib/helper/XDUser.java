/*
 * Holds the current user as the server's JSON reply in one static slot; setUser replaces it and
 * logout clears it. Accessors read fields with optString and optBoolean, so a missing key yields
 * "" or false, never an exception.
 */
package com.xd.sdklib.helper;

import org.json.JSONObject;

/**
 * The signed-in user as the server described it. Only one user is signed in at a time.
 */
public class XDUser {
    private static XDUser user;
    private final JSONObject data;

    /**
     * Package-private, so only code in this package builds users from server replies.
     */
    XDUser(JSONObject data) {
        this.data = data;
    }

    static void setUser(XDUser u) {
        user = u;
    }

    public static boolean hasLoggedin() {
        return user != null;
    }

    public static XDUser getUser() {
        return user;
    }

    /**
     * Forgets the user here only; the stored token is cleared by XDLoginService.logout.
     */
    public static void logout() {
        user = null;
    }

    public static String getUserName() {
        // Returns "" when no one is signed in, unlike getUser(), which returns null.
        return user == null ? "" : user.data.optString("name");
    }

    public String getID() {
        return data.optString("id");
    }

    public String getToken() {
        return data.optString("access_token");
    }

    public boolean isGuester() {
        // A missing is_guest key reads as false, so such a user counts as a full account.
        return data.optBoolean("is_guest");
    }

    public boolean isBinded() {
        return data.optBoolean("binded");
    }

    public String getXdId() {
        return data.optString("xd_id");
    }

    public String getSite() {
        return data.optString("site");
    }
}
