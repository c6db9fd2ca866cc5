/*
 * Sends the SDK's HTTP requests through one shared loopj AsyncHttpClient, created lazily with a
 * persistent cookie store. Relative paths starting with "/" resolve against either the web base
 * URL or a versioned API base, and absolute URLs pass through. The GET and form POST helpers add
 * device and SDK fields to the params. Most JSON-handler variants wrap the caller's handler so
 * that a String-body failure on the primary API host is retried once against the host produced by
 * changeToGF. KeepingHttpClient retains recent handlers so their callbacks survive until
 * delivered.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.xd.sdk.Device;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

public class XDHTTPService {

    private static final String BASE_URL = "https://" + "www.gamesdk.example";
    private static final String Oauth2_URL = "https://" + "api.gamesdk.example" + "/v1";
    private static final String Oauth2_URL_V2 = "https://" + "api.gamesdk.example" + "/v2";

    /**
     * Shared by every request, so cookies and KeepingHttpClient's handler list are common to all
     * callers; it stays null until the first helper call.
     */
    private static AsyncHttpClient client = null;

    /**
     * Only the first call builds the client and attaches a PersistentCookieStore made from
     * XDPlatform._context. Later calls return the same instance without touching the store, so
     * that context is read only once.
     */
    public static AsyncHttpClient inistallize_client() {

        if (client == null) {
            client = new KeepingHttpClient();
        } else {
            return client;
        }

        PersistentCookieStore myCookieStore = new PersistentCookieStore(XDPlatform._context);

        client.setCookieStore(myCookieStore);

        return client;

    }

    /**
     * True only for http or https URLs on the primary API host followed by a slash. The host
     * produced by changeToGF does not match, which limits every fallback to one retry.
     */
    public static boolean isNeedToGF(String url) {
        if (url.matches("^(http|https)://api\\.gamesdk\\.example/.*")) {
            return true;
        }
        return false;
    }

    /**
     * Only the host changes; scheme and path stay, so a "/v1/login" path is kept on the alternate
     * host.
     */
    public static String changeToGF(String url) {
        return url.replace("//api.gamesdk.example", "//api-gf.gamesdk.example");
    }

    public static void get_copy(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        inistallize_client();

        if (params == null) {
            params = new RequestParams();
        }

        // Puts go into the caller's own RequestParams when one is passed, so that object carries
        // these fields afterwards. Keys differ between helpers: get uses did and model, get_ and
        // post_ use did and device_model, and post uses device_id and device_model.
        params.put("did", Device.instance().getId());
        params.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        params.put("sdk_version", XDCore.getSDKVersion());
        params.put("model", Build.MANUFACTURER + " " + Build.MODEL);

        client.get(getAbsoluteUrl(url), params, responseHandler);

    }


    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        inistallize_client();

        if (params == null) {
            params = new RequestParams();
        }

        params.put("did", Device.instance().getId());
        params.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        params.put("sdk_version", XDCore.getSDKVersion());
        params.put("model", Build.MANUFACTURER + " " + Build.MODEL);

        client.get(getAbsoluteUrl(url), params, responseHandler);

    }

    public static void get(final String url, final RequestParams params, final JsonHttpResponseHandler responseHandler) {

        inistallize_client();

        // Only the local variable gets a fresh RequestParams on null. The params argument stays as
        // passed, and that argument is what the retry reuses.
        RequestParams requestParams = params;
        if (requestParams == null) {
            requestParams = new RequestParams();
        }

        requestParams.put("did", Device.instance().getId());
        requestParams.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        requestParams.put("sdk_version", XDCore.getSDKVersion());
        requestParams.put("model", Build.MANUFACTURER + " " + Build.MODEL);

        client.get(getAbsoluteUrl(url), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.d("onSuccess", response.toString());
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable e, String response) {

                Log.d("onFailure", response);

                // The fallback is decided on the resolved URL. A relative path resolves to the web
                // base URL, which never matches isNeedToGF, so only absolute primary-API URLs are
                // retried. The retry's URL points at the alternate host, so a second failure
                // reaches the caller's handler.
                if (isNeedToGF(getAbsoluteUrl(url))) {

                    Log.d("切换到高防域名", "api-gf.gamesdk.example");
                    get(changeToGF(getAbsoluteUrl(url)), params, responseHandler);

                } else {
                    responseHandler.onFailure(e, response);
                }
            }

            // Failures whose bodies parsed as JSON skip the host fallback and go straight to the
            // caller.
            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });

    }

    public static void get_(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        inistallize_client();

        if (params == null) {
            params = new RequestParams();
        }

        params.put("did", Device.instance().getId());
        params.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        params.put("sdk_version", XDCore.getSDKVersion());
        params.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        // Resolved against the v1 API base, not the web base that get uses.
        client.get(getOauth2(url), params, responseHandler);

    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        inistallize_client();

        if (params == null) {
            params = new RequestParams();
        }

        params.put("device_id", Device.instance().getId());
        params.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        params.put("sdk_version", XDCore.getSDKVersion());
        params.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        // This form POST resolves against the web base URL and has no host fallback; the caller's
        // handler receives the library callbacks directly.
        client.post(getAbsoluteUrl(url), params, responseHandler);

    }

    public static void post_(final String url, final RequestParams params, final JsonHttpResponseHandler responseHandler) {

        inistallize_client();

        RequestParams requestParams = params;
        if (requestParams == null) {
            requestParams = new RequestParams();
        }

        requestParams.put("did", Device.instance().getId());
        requestParams.put("system", "android" + Integer.toString(Build.VERSION.SDK_INT));
        requestParams.put("sdk_version", XDCore.getSDKVersion());
        requestParams.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        client.post(getOauth2(url), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.d("onSuccess", response.toString());
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.d("onFailure", response);
                if (isNeedToGF(getOauth2(url))) {
                    Log.d("切换到高防域名", "api-gf.gamesdk.example");
                    // The rewritten URL is absolute, so getOauth2 returns it unchanged and
                    // isNeedToGF fails for it, giving at most two attempts.
                    post_(changeToGF(getOauth2(url)), params, responseHandler);
                } else {
                    responseHandler.onFailure(e, response);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });
    }

    public static void post(String url, StringEntity params, String contentType, AsyncHttpResponseHandler responseHandler, int version) {

        inistallize_client();

        // No device fields are added to the raw entity body. Version 2 selects the v2 base for
        // relative paths, and any other value selects v1.
        client.post(null, getOauth2(url, version), params, contentType, responseHandler);
    }

    public static void post(String url, StringEntity params, String contentType, final JsonHttpResponseHandler responseHandler, int version) {

        inistallize_client();

        // Unlike the other JSON wrappers, this one has no host fallback; every failure goes
        // straight to the caller.
        client.post(null, getOauth2(url, version), params, contentType, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.d("onSuccess", response.toString());
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Throwable e, String response) {
                responseHandler.onFailure(e, response);
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });


    }

    public static void post(final String url, final StringEntity params, final String contentType, final JsonHttpResponseHandler responseHandler) {

        inistallize_client();

        client.post(null, getOauth2(url), params, contentType, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.d("onSuccess", response.toString());
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Throwable e, String response) {

                if (isNeedToGF(getOauth2(url))) {
                    Log.d("切换到高防域名", "api-gf.gamesdk.example");
                    // The retry uses the four-argument overload, which resolves with the v1 base.
                    // Because the rewritten URL is already absolute, it is used as is.
                    post(changeToGF(getOauth2(url)), params, contentType, responseHandler);
                } else {
                    responseHandler.onFailure(e, response);
                }

            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });


    }


    public static void postAddHeader(final String url, final StringEntity params, final String contentType, final JsonHttpResponseHandler responseHandler, final String header) {

        inistallize_client();

        // The header value is sent verbatim as Authorization, so callers supply any scheme prefix
        // themselves.
        client.post(null, getOauth2(url), new Header[]{new BasicHeader("Authorization", header)}, params, contentType, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                if (responseHandler != null) {
                    responseHandler.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, headers, response);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, headers, response);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, headers, response);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.d("onFailure", response);
                if (isNeedToGF(getOauth2(url))) {
                    Log.d("切换到高防域名", "api-gf.gamesdk.example");
                    postAddHeader(changeToGF(getOauth2(url)), params, contentType, responseHandler, header);
                } else if (responseHandler != null) {
                    responseHandler.onFailure(e, response);
                }

            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e, errorResponse);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e, errorResponse);
                }
            }

            @Override
            public void onFinish() {
                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }
        });
    }


    public static void getImage(String url, final bitmapHandler handler) {

        inistallize_client();

        // Responses with other content types fail inside BinaryHttpResponseHandler. No failure is
        // forwarded, since bitmapHandler has only a success method.
        String[] allowedTypes = new String[]{"image/gif", "image/jpeg", "image/png"};
        Log.d("image", getAbsoluteUrl(url));
        client.get(getAbsoluteUrl(url), new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(byte[] imageData) {

                Log.d("image", imageData.length + "");

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // decodeByteArray returns null for bytes it cannot decode, and that null is handed
                // to the handler unchanged.
                Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);

                handler.onSuccess(bm);

            }
        });

    }


    /**
     * "/login" becomes the v1 API base plus "/login". Any string not starting with "/", including
     * an absolute URL, is returned unchanged.
     */
    private static String getOauth2(String url) {
        if (url.startsWith("/")) {
            return Oauth2_URL + url;
        }

        return url;
    }

    /**
     * Version 2 picks the v2 base and every other value falls back to v1, so ("/token", 3)
     * resolves exactly like ("/token", 1).
     */
    private static String getOauth2(String url, int version) {
        if (url.startsWith("/")) {
            if (version == 2) {
                return Oauth2_URL_V2 + url;
            }
            return Oauth2_URL + url;
        }

        return url;
    }

    /**
     * Only paths starting with "/" get the web base; "login" without the slash is returned as is.
     */
    private static String getAbsoluteUrl(String relativeUrl) {

        if (relativeUrl.startsWith("/")) {
            return BASE_URL + relativeUrl;
        }

        return relativeUrl;
    }

    /**
     * Callback for getImage, called only on success and possibly with a null bitmap.
     */
    public interface bitmapHandler {
        void onSuccess(Bitmap bm);
    }

    /**
     * loopj 1.4.4 holds a handler only weakly once its request is done, so a handler collected
     * before the main thread reads its messages loses its callbacks. This keeps the handlers of the
     * last requests.
     */
    private static class KeepingHttpClient extends AsyncHttpClient {
        /**
         * Cap on retained handlers. When the 65th request is sent, the oldest handler is dropped
         * and is held only as the library holds it.
         */
        private static final int KEPT = 64;
        /**
         * Guarded by its own lock because the static helpers can send requests from any thread.
         */
        private final LinkedList<ResponseHandlerInterface> recent = new LinkedList<ResponseHandlerInterface>();

        @Override
        protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            synchronized (recent) {
                // The handler is recorded before the request reaches the library, so it is already
                // retained when callbacks can start.
                recent.addLast(responseHandler);
                if (recent.size() > KEPT) {
                    recent.removeFirst();
                }
            }
            return super.sendRequest(httpClient, httpContext, uriRequest, contentType, responseHandler, context);
        }
    }

}
