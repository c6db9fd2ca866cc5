/*
 * Drives the real-name verification step for a logged-in user. checkRealName reads authoriz_state
 * from the user JSON and either reports state 2 at once or shows UI on the current activity's UI
 * thread. For strict 1 or 3 that UI is a RealNameDialog shown directly; otherwise a prompt comes
 * first. The dialog collects a name and an ID number and submits them through
 * RealNameHelper.fetch. The outcome, or the user's choice when closing, goes back through
 * OnResultListener as a state code, and strict picks the wording, buttons and codes used along the
 * way.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Certify;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.DensityUtil;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends XDDialog {
    private static final String TAG  = RealNameDialog.class.getSimpleName();
    /**
     * The token sent with the submission; checkRealName takes it from the user JSON or from the
     * current XDUser.
     */
    private String              accessToken = "";
    private OnResultListener    onResultListener;
    /**
     * Sent as is_tmp; openRealName sets it from whether the current user is a guest.
     */
    private boolean             isTmp = false;
    /**
     * Only changes the title: "registration successful" instead of "secure real-name
     * verification".
     */
    private boolean             isRegistering = false;
    /**
     * Mode used throughout. 1 and 3 add an "account not yet verified" notice and report leaving as
     * 5. 2 lets close return 2 with no prompt. 1 warns that unverified users cannot play normally.
     */
    private int                 strict = 0;

    public RealNameDialog(Context context, String accessToken, boolean isTmp, boolean isRegistering,
            OnResultListener onResultListener, int strict) {
        super(context);
        this.accessToken = accessToken;
        this.onResultListener = onResultListener;
        this.isTmp = isTmp;
        this.isRegistering = isRegistering;
        this.strict = strict;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "xdsdk__page_real_name_content"));

        // The back control is hidden but, being INVISIBLE rather than GONE, still takes up its
        // space.
        findViewById("back").setVisibility(View.INVISIBLE);
        final TextView idNumber = (TextView) findViewById("id_number");
        Button submit = (Button) findViewById("submit");
        idNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the ID field submits the form, and returning true consumes
                // the event.
                onSubmit(accessToken, isTmp);
                return true;
            }
        });
        if(isRegistering){
            ((TextView)findViewById("title")).setText("注册成功");
        }else{
            ((TextView)findViewById("title")).setText("安全实名认证");
        }
        ((TextView)findViewById("content")).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        if(strict == 1 || strict == 3){
            ((TextView)findViewById("content")).setText("你的账号尚未通过实名认证\n根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【游戏客服】进行人工认证。");
        }else{
            ((TextView)findViewById("content")).setText("根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【游戏客服】进行人工认证。");
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById("form_content").getLayoutParams();
        // A negative margin of -10dp pulls the form up into the space above it.
        layoutParams.topMargin = DensityUtil.dp2px(getContext(),-10);
        findViewById("form_content").setLayoutParams(layoutParams);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(accessToken, isTmp);
            }
        });

        findViewById("close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strict 2 closes without confirmation and reports state 2, the same code a
                // successful verification gives.
                if(strict == 2){
                    if(onResultListener != null){
                        onResultListener.onResult(2,"");
                    }
                    dismiss();
                    return;
                }
                String warning = "";
                if(strict == 1){
                    warning = "未经实名认证的用户将无法正常游戏，确认离开吗?";
                }else{
                    warning = "未进行实名认证可能会影响部分游戏功能的体验。";
                }
                // The first button confirms leaving; its label is "Leave" for strict 1, "Back to
                // game" for 3 and "Enter game" otherwise. The second, "Continue verifying" or "Go
                // verify", does nothing, so only the alert closes and this form stays open.
                XDView.alert(warning, "",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onResultListener != null) {
                                    // Leaving in strict 1 or 3 reports 5 with a cancel message;
                                    // other modes report 2, so the caller carries on.
                                    if(strict == 1 ||strict == 3){
                                        onResultListener.onResult(5, "Real name verify cancel.");
                                    }else{
                                        onResultListener.onResult(2, "");
                                    }

                                }
                                dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        strict == 1?"离开":(strict==3?"回到游戏":"进入游戏"),
                        strict == 1?"继续认证":"去认证");
            }
        });
    }

    /**
     * The name is checked before the ID, so with both empty only the name alert shows; neither is
     * trimmed, so whitespace passes. A progress bar covers the request and is dismissed in both
     * callbacks.
     */
    private void onSubmit(String accessToken, boolean isTmp) {
        TextView name = (TextView) findViewById("name");
        final TextView idNumber = (TextView) findViewById("id_number");
        final String nameText = name.getText().toString();
        final String idText = idNumber.getText().toString();


        if (TextUtils.isEmpty(nameText)) {
            XDView.alert(getContext(), "请填写真实姓名");
            return;
        }

        if (TextUtils.isEmpty(idText)) {
            XDView.alert(getContext(), "请填写真实有效证件信息");
            return;
        }

        XDPlatform.showProgressBar(getContext());

        RealNameHelper.fetch(nameText, idText, accessToken, isTmp, new Callback() {
            @Override
            public void onSuccess(Object... args) {
                Log.i(TAG, XDPlatform.buildMessage(""));
                // When a TapTap access token exists, the same name and ID are also sent to
                // Certify. Its callback ignores the result, so it does not change the state
                // reported here.
                if (AccessToken.getCurrentAccessToken() != null) {
                    Certify.certify(nameText, idText, new Certify.ICertifyCallback() {
                        @Override
                        public void certifyInfo(boolean adult, Throwable throwable) {
                        }
                    });
                }
                // State 2 is reported, and the dialog closes, only after the server request
                // succeeded.
                onResultListener.onResult(2, "");
                XDPlatform.dismissProgressBar();
                dismiss();
            }

            @Override
            public void onFailure(Object... args) {
                String message = "认证失败";
                Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                XDPlatform.dismissProgressBar();
                // The helper passes a String message; if it is missing or not a String, the
                // default "verification failed" text is shown. The dialog stays open so the user
                // can correct the input and resubmit.
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    message = (String) args[0];
                }
                XDView.alert(getContext(), message);
            }
        });
    }

    /**
     * 检查是否显示实名认证界面
     *
     * @param userObject    当前用户对象
     * @param resultListener    当用户不需要进行实名认证之后
     */
    public static void checkRealName(final Context context, JSONObject userObject, final OnResultListener resultListener, final int strict) {
        // Delegates with isTmp and registering both false.
        checkRealName(context, userObject, false, false, resultListener, strict);
    }

    public static void checkRealName(final Context context, JSONObject userObject, boolean registering, final OnResultListener resultListener, final int strict) {
        // Delegates with registering passed through and isTmp false.
        checkRealName(context, userObject, false, registering, resultListener, strict);
    }

    public static void checkRealName(final Context context, JSONObject userObject, final boolean isTmp, final boolean registering, final OnResultListener resultListener, final int strict) {
        try {
            // An authoriz_state other than the string "0", or none at all, counts as verified. In
            // that case the listener gets 2 at once on the calling thread and no UI is shown.
            if (!userObject.has("authoriz_state") || !userObject.getString("authoriz_state").equals("0")) {
                resultListener.onResult(2, "");
            } else {
                final String token;
                // A token in the user JSON takes priority over the one stored for the current
                // XDUser.
                if(userObject.has("access_token")){
                    token = userObject.getString("access_token");
                }else{
                    token = XDUser.getUser().getToken();
                }
                // The UI is built on the current activity's UI thread, though the dialogs are
                // created with the passed context.
                ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(strict == 1 || strict == 3){
                                RealNameDialog realNameDialog = new RealNameDialog(context,token,isTmp,registering,resultListener,strict);
                                realNameDialog.show();
                            }else {
                                XDView.alert("你的账号尚未通过实名认证，可能会影响部分游戏功能的体验。", "",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (resultListener != null) {
                                                    resultListener.onResult( 2, "");
                                                }
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                RealNameDialog realNameDialog = new RealNameDialog(context,token,isTmp,registering,resultListener,strict);
                                                realNameDialog.show();
                                            }
                                        }, "进入游戏", "去认证");
                            }
                        } catch (Exception e) {
                            // Errors while building or showing the UI are only printed, and the
                            // listener then gets no result.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON read errors report state 6.
            resultListener.onResult(6, "Real name verify failed.");
        }
    }

    /**
     * Opens the form for the current user in strict mode 3, skipping the authoriz_state check. Its
     * result is translated for the platform listener: state 2 becomes 25, and anything else, such
     * as 5 when the user leaves, becomes 26 with the message.
     */
    public static void openRealName(){
        ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    RealNameDialog realNameDialog = new RealNameDialog(ActivityManager.getInstance().currentActivity(),
                            XDUser.getUser().getToken(),XDUser.getUser().isGuester(),false,new OnResultListener(){
                        @Override
                        public void onResult(int state, String msg) {
                            if(state == 2){
                                XDPlatform.getLis().onResult(25,"");
                            }else{
                                XDPlatform.getLis().onResult(26,msg);
                            }
                        }
                    },3);
                    realNameDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
