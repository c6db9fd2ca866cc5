// Stand-in for the store sign-in library's result callback (package com.taptap.sdk): what CallbackManager calls
// when a sign-in result comes back (see LoginManager for the request code and extras).
package com.taptap.sdk;

public interface TapTapLoginCallback {

    void onSuccess(AccessToken accessToken);

    void onCancel();

    void onError(Throwable error);
}
