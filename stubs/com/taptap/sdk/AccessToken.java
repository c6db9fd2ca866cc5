// Stand-in for the store sign-in library's access token (package com.taptap.sdk): a token string and the
// process-wide current token, which CallbackManager sets when a sign-in result carries a token.
package com.taptap.sdk;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
