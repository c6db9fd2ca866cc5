/*
 * Groups the single-method callbacks that the login and order services answer through.
 * XDServerService calls loaded with the server's JSON reply for the order, signing and sign-check
 * requests.
 */
package com.xd.sdklib.helper;

import org.json.JSONObject;

/**
 * Completion notices of the login and order services.
 */
public class XDNotification {
    public interface Logout {
        void done();
    }

    public interface CreateOrder {
        void loaded(JSONObject result);
    }

    public interface SignOrder {
        void loaded(JSONObject result);
    }

    public interface CheckSign {
        void loaded(JSONObject result);
    }
}
