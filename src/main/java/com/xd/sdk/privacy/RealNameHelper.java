/*
 * Posts a name and ID number for real-name verification and turns the HTTP outcome into Callback
 * calls.
 */
package com.xd.sdk.privacy;

import android.util.Log;

import com.xd.sdk.Callback;
import com.xd.sdklib.helper.XDHTTPService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

class RealNameHelper {
    public static final String TAG            = RealNameHelper.class.getSimpleName();
    private static final String API_REAL_NAME = "https://api.sdk.example/v1/user/user_fcm_set";

    /**
     * 提交实名认证信息
     */
    static void fetch(final String name, final String id, final String accessToken, final boolean isTmp, final Callback callback) {
        // Form fields: access_token, is_tmp as "1" or "0", realname and realid.
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("is_tmp", isTmp ? "1" : "0");
        params.put("realname", name);
        params.put("realid", id);
        XDHTTPService.post(API_REAL_NAME, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i(TAG, XDPlatform.buildMessage(""));
                if (callback != null) {
                    // The JSON body is passed on without checking its content, so any response
                    // delivered here counts as success for the caller.
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, XDPlatform.buildMessage(""));
                if (callback != null) {
                    // With no JSON body, only a generic "network connection failed, please try
                    // again later" message is passed on.
                    callback.onFailure("网络连接失败，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                Log.e(TAG, XDPlatform.buildMessage(""));
                // optString gives an empty string when the field is absent, and RealNameDialog
                // then shows that empty string instead of its default text.
                String error = errorResponse.optString("error_description");
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
