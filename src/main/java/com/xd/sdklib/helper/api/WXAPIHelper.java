/*
 * Keeps the single WeChat API object, created and registered with the app id in init. getWxApi
 * returns null before init, and each init replaces the object.
 */
package com.xd.sdklib.helper.api;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the one WeChat API object of the SDK. It stays null until init runs.
 */
public class WXAPIHelper {

    private static IWXAPI wxApi;

    public static void init(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        // The app is registered right after creation, so any object getWxApi returns after init is
        // already registered.
        wxApi.registerApp(appId);
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }
}
