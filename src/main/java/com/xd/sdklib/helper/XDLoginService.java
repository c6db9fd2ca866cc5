/*
 * Drives account sign-in against the OAUTHHOST API through XDHTTPService and loopj handlers.
 * Stored-token, guest and third-party logins, and the static username, captcha, code and register
 * calls, all end in one of two places. Success goes to loggedIn, which stores the user and token
 * and leaves the final code to RealNameDialog; failure goes to a path that alerts and reports 6.
 * It shares state with XDPlatform through static flags: isRegistering, isBinding and
 * isIn3rdActivity are read here and reset on every outcome. The captcha and code steps need
 * loginWithUsername to have run first, since they reuse lastUsername and lastPassword.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.capcha.CaptchaDialog;
import com.xd.sdk.privacy.RealNameDialog;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Talks to the account API. Results go to the listener with the codes XDCore.mainHandler maps:
 * 2 logged in (24 while a guest binds an account), 5 cancelled, 6 failed.
 */
public class XDLoginService {
    public static final String TAG = XDLoginService.class.getSimpleName();
    private static final String NETWORK_ERROR = "网络连接失败，请稍后再试";

    /**
     * Kept for the captcha and second-factor steps, which send the same credentials again.
     */
    private static String lastUsername = "";
    /**
     * Replaced only by the next loginWithUsername; logout leaves both as they are.
     */
    private static String lastPassword = "";
    /**
     * Prefix for getAutoLoginUrlWithRedirect; it is null until fetchAutoLoginUrl gets a url, and
     * logout sets it back to null.
     */
    private static String autoLoginUrl = null;

    public void getUser(OnResultListener lis, String appid, String appkey) {
        getUser(lis, appid, appkey, true);
    }

    /**
     * Signs in with the stored token or the web session's cookies. When neither names a user, the
     * token is cleared and, with openLogin set, the start screen opens.
     */
    public void getUser(final OnResultListener lis, String appid, String appkey, final boolean openLogin) {
        fetchUser(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject user) {
                loggedIn(user, lis);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // A null object means no answer came, which counts as a network failure; only a
                // server rejection clears the stored token.
                if (errorResponse == null) {
                    networkFailure(lis);
                    return;
                }
                // On a rejection the listener is never called, so with openLogin false the caller
                // hears nothing.
                new XDStoreToken(XDPlatform._context).cleanToken();
                if (openLogin) {
                    XDPlatform.getInstance().openLogin();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                networkFailure(lis);
            }
        });
    }

    /**
     * An empty guestId signs in with the stored token; any other signs in as that guest.
     */
    public void getUserByToken(OnResultListener lis, String guestId) {
        // guestId must not be null, since equals is called on it.
        if (guestId.equals("")) {
            getUser(lis, XDPlatform.getAppid(), "");
        } else {
            // For example, a saved guest id g1 posts client_id and guest_id g1 to /guest/login and
            // signs back in as that guest.
            RequestParams params = clientParams(XDPlatform.getAppid());
            params.put("guest_id", guestId);
            post("/guest/login", params, lis);
        }
    }

    public void getGuestUser(OnResultListener lis, String appid) {
        // Creates a new guest from client_id alone; loggedIn then saves its guest_id, so
        // getUserByToken can reuse that guest later.
        post("/guest", clientParams(appid), lis);
    }

    /**
     * Each provider method adds its own credential fields, passes auth_type through unchanged
     * where it has one, and shares the success and failure handling of post.
     */
    public void getWXUser(OnResultListener lis, String appid, String code, String authType) {
        RequestParams params = clientParams(appid);
        params.put("code", code);
        params.put("auth_type", authType);
        post("/oauth/weixin", params, lis);
    }

    public void getQQUser(OnResultListener lis, String appid, String token, String openid, String authType) {
        RequestParams params = clientParams(appid);
        params.put("access_token", token);
        params.put("openid", openid);
        params.put("auth_type", authType);
        post("/oauth/qq", params, lis);
    }

    public void getTapTapUser(OnResultListener lis, String appid, String token) {
        RequestParams params = clientParams(appid);
        params.put("token", token);
        post("/oauth/taptap", params, lis);
    }

    /**
     * Reads the current user from the server and lets RealNameDialog decide; 6 when that fails.
     */
    public void checkCurrentUserRealName(final OnResultListener lis, final int strict) {
        // Unlike loggedIn, nothing is stored here; the fetched user, lis and strict go straight to
        // RealNameDialog.
        fetchUser(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject user) {
                RealNameDialog.checkRealName(ActivityManager.getInstance().currentActivity(), user, lis, strict);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Failures reach lis directly with code 6 and no alert, unlike the login paths.
                lis.onResult(6, message(errorResponse));
            }

            @Override
            public void onFailure(Throwable e, String content) {
                lis.onResult(6, NETWORK_ERROR);
            }
        });
    }

    /**
     * Local state is cleared before the request is sent, so the device is signed out even if the
     * server call fails; notice.done runs from onFinish, after either outcome.
     */
    public static void logout(final XDNotification.Logout notice) {
        XDStoreToken token = new XDStoreToken(XDPlatform._context);
        RequestParams params = new RequestParams();
        // Read before cleanToken, which would otherwise leave nothing to send.
        params.put("access_token", token.getToken());
        token.cleanToken();
        new XDthirdAccesstoken(XDPlatform._context).cleanToken();
        new PersistentCookieStore(XDPlatform._context).clear();
        XDUser.logout();
        autoLoginUrl = null;
        XDHTTPService.post(XDCore.OAUTHHOST + "/logout", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                notice.done();
            }
        });
    }

    public static void loginWithUsername(String username, String password) {
        // Saved first, because the captcha and code steps resend this pair.
        lastUsername = username;
        lastPassword = password;
        // With a null handler, the result reaches the game only through XDPlatform.getLis().
        login(new RequestParams(), null);
    }

    public static void loginWithCaptcha(String captcha) {
        RequestParams params = new RequestParams();
        params.put("captcha", captcha);
        // This only works after loginWithUsername; before that, the saved pair is still empty
        // strings.
        login(params, null);
    }

    /**
     * Sends the second-factor code with the last credentials; handler hears the server's answer
     * after this class has acted on it.
     */
    public static void loginWithCode(String code, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        login(params, handler);
    }

    /**
     * Phone sign-up sends the number, its country code and the SMS code together with the new
     * credentials.
     */
    public static void register(String username, String password, String countryCode, String phoneNumber, String code) {
        RequestParams params = clientParams(XDPlatform.getAppid());
        params.put("username", username);
        params.put("password", password);
        params.put("country_code", countryCode);
        params.put("mobile", phoneNumber);
        params.put("code", code);
        register(params);
    }

    /**
     * Sign-up without a phone; confirm is sent as given, with no local comparison to password.
     */
    public static void register(String username, String password, String confirm) {
        RequestParams params = clientParams(XDPlatform.getAppid());
        params.put("username", username);
        params.put("password", password);
        params.put("confirm", confirm);
        register(params);
    }

    private static void register(RequestParams params) {
        // Set before posting, so that loggedIn picks the register real-name setting and failed
        // keeps the failure from the game.
        XDPlatform.isRegistering = true;
        post("/register", params, XDPlatform.getLis());
    }

    /**
     * Wraps url in the auto-login URL once fetchAutoLoginUrl has one; before that, url is returned
     * as it is.
     */
    public static String getAutoLoginUrlWithRedirect(String url) {
        if (autoLoginUrl == null) {
            return url;
        }
        try {
            // The whole url is encoded, so its own ? and & survive as part of one value after the
            // prefix.
            return autoLoginUrl + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback does not run in practice.
            return url;
        }
    }

    public static void fetchAutoLoginUrl() {
        fetchAutoLoginUrl(null);
    }

    /**
     * then runs after the answer, whatever it was.
     */
    public static void fetchAutoLoginUrl(final Runnable then) {
        RequestParams params = new RequestParams();
        params.put("access_token", new XDStoreToken(XDPlatform._context).getToken());
        XDHTTPService.get(XDCore.OAUTHHOST + "/user/auto_login_url", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing url field leaves autoLoginUrl null, so wrapping stays off.
                autoLoginUrl = response.optString("url", null);
                done();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // A failure leaves the previous prefix in place, and then still runs.
                done();
            }

            @Override
            public void onFailure(Throwable e, String content) {
                done();
            }

            private void done() {
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    public static void fetchAutoLoginUrlandPay(final String orderId) {
        // The QR page for orderId opens only after the fetch ends, with the new prefix, the old
        // one, or none if there never was one.
        fetchAutoLoginUrl(new Runnable() {
            @Override
            public void run() {
                XDPlatform.getInstance().gotoAlipayQRcode(orderId);
            }
        });
    }

    public static void fetchGameName() {
        // Only writes the name to the log; nothing is stored.
        XDHTTPService.get(XDCore.OAUTHHOST + "/sdk/game_name", clientParams(XDPlatform.getAppid()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "game name: " + response.optString("name"));
            }
        });
    }

    /**
     * The login request of every username path. An answer with "error" is shown and logs no one
     * in, unless it asks for a captcha or a second factor, whose screens send it again.
     */
    private static void login(RequestParams params, final JsonHttpResponseHandler handler) {
        // Credentials are added after the caller's step fields, so every path sends the saved pair
        // along with its own extra field.
        params.put("client_id", XDPlatform.getAppid());
        params.put("username", lastUsername);
        params.put("password", lastPassword);
        // While binding, the guest's token tells the server whose place the account takes.
        if (XDPlatform.isBinding && XDUser.hasLoggedin() && XDUser.getUser().isGuester()) {
            params.put("guest_token", XDUser.getUser().getToken());
        }
        // Shown before the request and dismissed on every outcome: in onSuccess, in the JSON
        // failure and in networkFailure.
        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
        XDHTTPService.post(XDCore.OAUTHHOST + "/login", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                XDPlatform.dismissProgressBar();
                // A successful HTTP answer can still carry error. The flags are checked in order,
                // so an answer asking for both a captcha and a second factor shows only the
                // captcha.
                if (!response.has("error")) {
                    loggedIn(response, XDPlatform.getLis());
                } else if (response.optBoolean("needCaptcha")) {
                    CaptchaDialog.getInstance(ActivityManager.getInstance().currentActivity()).show();
                } else if (response.optBoolean("needTwoAuth")) {
                    XDPlatform.getInstance().showTwoAuth(response.optString("uid"), response.optString("mobile"), lastUsername, lastPassword);
                } else {
                    XDView.alert(response.optString("error"));
                }
                // The handler hears error answers through onSuccess too, always after the actions
                // above.
                if (handler != null) {
                    handler.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                XDPlatform.dismissProgressBar();
                XDView.alert(message(errorResponse));
                if (handler != null) {
                    handler.onFailure(e, errorResponse);
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // No listener is passed, so a network failure here, like the JSON failure above,
                // reaches the game only as a message on screen.
                networkFailure(null);
                if (handler != null) {
                    handler.onFailure(e, content);
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows either outcome, so the caller gets a single end signal.
                if (handler != null) {
                    handler.onFinish();
                }
            }
        });
    }

    /**
     * A POST whose answer is a user: logged in, or the server's message shown and 6 reported.
     */
    private static void post(String path, RequestParams params, final OnResultListener lis) {
        XDHTTPService.post(XDCore.OAUTHHOST + path, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject user) {
                loggedIn(user, lis);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                failed(message(errorResponse));
            }

            @Override
            public void onFailure(Throwable e, String content) {
                failed(NETWORK_ERROR);
            }

            private void failed(String message) {
                // A failed registration leaves its form open for another try, so the game hears
                // nothing.
                boolean registering = XDPlatform.isRegistering;
                // Cleared on failure as on success, so a stale flag can't silence a later,
                // unrelated failure.
                XDPlatform.isRegistering = false;
                XDPlatform.dismissProgressBar();
                XDPlatform.isIn3rdActivity = false;
                XDView.alert(message);
                if (!registering) {
                    lis.onResult(6, message);
                }
            }
        });
    }

    private static void fetchUser(JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The token is read at call time, so one just stored by loggedIn is used at once.
        params.put("access_token", new XDStoreToken(XDPlatform._context).getToken());
        XDHTTPService.get(XDCore.OAUTHHOST + "/user", params, handler);
    }

    private static RequestParams clientParams(String appid) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        return params;
    }

    /**
     * loopj hands a failure without an answer, such as no connection, on with a null object.
     */
    private static String message(JSONObject errorResponse) {
        return errorResponse == null ? NETWORK_ERROR : errorResponse.optString("error_description");
    }

    private static void networkFailure(OnResultListener lis) {
        // A null lis is allowed: state is still reset and the toast shown, and only the code 6 is
        // skipped.
        XDPlatform.dismissProgressBar();
        XDPlatform.isIn3rdActivity = false;
        Toast.makeText(XDPlatform._context, NETWORK_ERROR, Toast.LENGTH_SHORT).show();
        if (lis != null) {
            lis.onResult(6, NETWORK_ERROR);
        }
    }

    /**
     * Keeps the token, the guest id and the user, closes the SDK's screens, then lets the real-name
     * check decide what the game hears: its 2 becomes 2 (24 while a guest binds), and anything else
     * signs the user out again and is passed on.
     */
    private static void loggedIn(JSONObject user, final OnResultListener lis) {
        // Captured before the reset because it picks both the register flag and the XDCore setting
        // passed to RealNameDialog.
        final boolean registering = XDPlatform.isRegistering;
        XDPlatform.isRegistering = false;
        // All flags are cleared before any listener runs, so a callback that starts a new flow
        // begins clean.
        XDPlatform.isBinding = false;
        XDPlatform.isIn3rdActivity = false;
        XDPlatform.dismissProgressBar();
        XDUser.setUser(new XDUser(user));
        // The token comes from the parsed XDUser, not from the raw JSON.
        new XDStoreToken(XDPlatform._context).setToken(XDUser.getUser().getToken());
        if (XDUser.getUser().isGuester()) {
            // Stored per app id; an answer without guest_id saves an empty string, which
            // getUserByToken treats as no guest.
            new GuestId(XDPlatform._context, XDPlatform.getAppid()).setGuestId(user.optString("guest_id"));
        }
        XDView.close();
        // Closed by class, so every tracked XDStartView instance is finished before the dialog's
        // host is picked.
        ActivityManager.getInstance().finishActivity(XDStartView.class);
        // Looked up after that, so the host is the newest live screen left or the default
        // activity.
        Activity activity = ActivityManager.getInstance().currentActivity();
        RealNameDialog.checkRealName(activity, user, registering, new OnResultListener() {
            @Override
            public void onResult(int code, String desc) {
                if (code == 2) {
                    // isNeedBindCallback is read when the check ends, not when login began; with
                    // it set, the game gets 24 instead of 2.
                    lis.onResult(XDPlatform.isNeedBindCallback ? 24 : 2, "");
                } else {
                    // Other codes undo the login: the user and token go, but the guest id saved
                    // above stays.
                    XDUser.logout();
                    new XDStoreToken(XDPlatform._context).cleanToken();
                    lis.onResult(code, desc);
                }
            }
        }, registering ? XDCore.getNeedRegisterShiming() : XDCore.getNeedLoginShiming());
    }
}
