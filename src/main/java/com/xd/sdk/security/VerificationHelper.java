/*
 * Turns a TextView into an SMS-code sender. Each public constructor keeps the view's current text
 * as the label and installs a click listener. That listener builds the request, from a user id or
 * from a country code and phone number, then calls send. send enforces the retry limit, disables
 * the control and posts to the sms endpoint. Success counts the send and starts a countdown on the
 * main looper; failure re-enables the control and shows an alert.
 */
package com.xd.sdk.security;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDCore;

import org.json.JSONObject;

/**
 * Binds a "send code" control: each click asks the server to send an SMS code, then the control
 * counts down before it can send again. Once the retry limit is reached, a click runs the limit's
 * Runnable instead of sending.
 */
public class VerificationHelper {
    private static final int COUNTDOWN_SECONDS = 60;

    private final TextView action;
    private final CharSequence label;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts only accepted sends, so failed requests never use up retries.
     */
    private int sent = 0;
    /**
     * There is no limit until setMaxRetryCount is called.
     */
    private int maxRetryCount = Integer.MAX_VALUE;
    private Runnable onMaxRetry;

    /**
     * Sends the second-factor code of the user uid.
     */
    public VerificationHelper(TextView action, final String uid) {
        this(action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("uid", uid);
                send(params);
            }
        });
    }

    /**
     * Sends a registration code to the phone number; an empty country code means its hint.
     */
    public VerificationHelper(TextView action, final EditText countryCode, final EditText phoneNumber) {
        this(action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber.getText().length() <= 0) {
                    XDView.alert("请输入手机号码");
                    phoneNumber.requestFocus();
                    return;
                }
                String country = countryCode.getText().toString();
                // For example, an empty field whose hint is +86 sends +86.
                if (country.length() <= 0) {
                    country = String.valueOf(countryCode.getHint());
                }
                RequestParams params = new RequestParams();
                params.put("country_code", country);
                params.put("mobile", phoneNumber.getText().toString());
                send(params);
            }
        });
    }

    private VerificationHelper(TextView action) {
        this.action = action;
        // Read once here, before any countdown changes the text, so this is what countDown
        // restores.
        this.label = action.getText();
    }

    /**
     * count is compared with successful sends: with 3, the fourth click after three accepted sends
     * runs onMaxRetry instead of posting. A null Runnable makes such clicks do nothing.
     */
    public void setMaxRetryCount(int count, Runnable onMaxRetry) {
        this.maxRetryCount = count;
        this.onMaxRetry = onMaxRetry;
    }

    private void send(RequestParams params) {
        if (sent >= maxRetryCount) {
            if (onMaxRetry != null) {
                onMaxRetry.run();
            }
            return;
        }
        // Disabled while the request is in flight so repeat clicks can't post twice; a failure
        // re-enables it at once, a success only when the countdown ends.
        action.setEnabled(false);
        XDHTTPService.post(XDCore.OAUTHHOST + "/sms/send", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                sent++;
                countDown(COUNTDOWN_SECONDS);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                action.setEnabled(true);
                // No answer at all, such as no connection, comes with a null object.
                XDView.alert(errorResponse == null ? "网络连接失败，请稍后再试" : errorResponse.optString("error_description"));
            }

            // This overload handles an answer that is not JSON, so only the generic message can be
            // shown.
            @Override
            public void onFailure(Throwable e, String content) {
                action.setEnabled(true);
                XDView.alert("网络连接失败，请稍后再试");
            }
        });
    }

    /**
     * countDown(60) shows 60s, a second later 59s, and so on down to 1s; the call with 0 restores
     * the label and re-enables, so the control stays locked about 60 seconds.
     */
    private void countDown(final int seconds) {
        if (seconds <= 0) {
            action.setText(label);
            action.setEnabled(true);
            return;
        }
        action.setText(seconds + "s");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown(seconds - 1);
            }
        }, 1000);
    }
}
