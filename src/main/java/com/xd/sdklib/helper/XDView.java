/*
 * Builds and drives the SDK's sign-in dialogs on top of XDViewCore: login, two-step verification,
 * binding a guest account to a full account, phone and username registration, and the user center
 * with logout. Most page methods follow the same pattern: load a layout with setView, look up
 * widgets with findViewById, attach listeners that jump to other pages or to third-party sign-in,
 * then call setUpCloseButton and show. QQ, WeChat and TapTap sign-in either hand off to the
 * installed app after a 500 ms delay or fall back to a web page. State is shared through static
 * fields such as XDPlatform.isBinding, XDPlatform.isIn3rdActivity and XDPlatform.isNeedCallback.
 * The static tap history mHints is shared across every instance.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.LoginEntries.LoginEntriesUtils;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

/**
 * Each page method replaces the dialog's current content, so widget lookups are only valid for the
 * layout most recently passed to setView.
 */
public class XDView extends XDViewCore {
    public static final String TAG = XDView.class.getSimpleName();
    /**
     * Holds the uptime in milliseconds of the last five taps on the hint button, oldest first.
     * Because the array is static, the count carries over between dialog instances.
     */
    private static long[] mHints = new long[5];

    public XDView(Context context) {
        super(context);

    }

    public XDView(Context context, Boolean landscape) {
        super(context,landscape);

    }

    /**
     * Shows the second-factor page for an account that needs it. The username and password are
     * kept only so the back button can restore them on the login page.
     */
    public void showTwoAuth(String uid, String phoneNumber, String username, String password) {
        setView(Res.layout("xdsdk__twoauth"), AnimationEnum.PUSH);

        final TextView phone = (TextView) findViewById(Res.id("phone_number"));
        final TextView code = (TextView) findViewById(Res.id("code"));
        final Button action = (Button) findViewById(Res.id("action"));
        final Button submit = (Button) findViewById(Res.id("submit"));
        // The helper is not stored; it is attached to the action button and tied to the uid, so
        // the code-request behaviour lives with that button.
        new VerificationHelper(action, uid);
        phone.setText(phoneNumber);
        // The keyboard's editor action and the submit button run the same submitTwoAuth call, so
        // both paths check the same code field.
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitTwoAuth(code);
                return true;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTwoAuth(code);
            }
        });

        findViewById(Res.id("back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to login with the credentials the user had typed, using the POP
                // animation.
                showLogin(AnimationEnum.POP, username, password);
            }
        });
        // Tags the close button with the page name before setUpCloseButton is called.
        findViewById(Res.id("close")).setTag("Login");

        setUpCloseButton();

        // Any failure while showing the popup is logged and swallowed, so the caller carries on
        // without the dialog.
        try {
            show();
        } catch (Exception e) {
            Log.e(TAG, "Popup two auth error");
        }
    }


    @Override
    public void showLogin() {
        showLogin(AnimationEnum.PUSH);
    }

    @Override
    public void showLogin(AnimationEnum anim) {
        showLogin(anim, null, null);
    }

    /**
     * Both shorter overloads end here; they pass PUSH and null credentials, and setText(null)
     * leaves the fields empty.
     */
    public void showLogin(AnimationEnum anim, String usernameValue, String passwordValue) {
        setView(Res.layout("login"), anim);
        final Button forgetPassword = (Button) findViewById(Res.id("forget_password"));
        final Button switcher = (Button) findViewById(Res.id("switchToRegister"));
        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));
        backButton.setVisibility(View.VISIBLE);
        final Button login = (Button) findViewById(Res.id("loginButton"));
        final ImageView logo = (ImageView) findViewById(Res.id("xd_logo"));

        final ImageButton qq = (ImageButton) findViewById(Res.id("qqLogin"));
        final ImageButton vc = (ImageButton) findViewById(Res.id("verycdLogin"));
        final ImageButton vc2 = (ImageButton) findViewById(Res.id("verycd"));
        final ImageButton wx = (ImageButton) findViewById(Res.id("weixinLogin"));
        final ImageButton guest = (ImageButton) findViewById(Res.id("youke"));
        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        final CheckBox legal = (CheckBox) findViewById(Res.id("legal_check"));
        username.setText(usernameValue);
        password.setText(passwordValue);
        LinearLayout leagalLinearLayout = (LinearLayout) findViewById(Res.id("legal_ll"));
        LinearLayout guestLoginLinearLayout = (LinearLayout) findViewById(Res.id("guest_loging_ll"));
        LinearLayout otherLoginTypeLinearLayout = (LinearLayout) findViewById(Res.id("other_login_type_ll"));
        View hintButton = findViewById(Res.id("hint_button"));
        // The two VC buttons in the layout are shown or hidden together.
        if (!XDPlatform.getInstance().isHideVC()) {
            vc.setVisibility(View.VISIBLE);
            vc2.setVisibility(View.VISIBLE);
        } else {
            vc.setVisibility(View.GONE);
            vc2.setVisibility(View.GONE);
        }

        // WeChat is hidden either by platform config or when no WeChat app id is configured, since
        // the native flow needs one.
        if (XDPlatform.getInstance().isHideWX() || XDCore.getWXAppId().equals("")) {
            wx.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideQQ()) {
            qq.setVisibility(View.GONE);
        }
        // && binds tighter than ||, so this reads as "(WeChat usable) or (QQ shown)". Example:
        // WeChat hidden but QQ shown gives true, which hides the guest row and makes the legal row
        // invisible. Only when WeChat is unusable and QQ is hidden does the else branch move guest
        // login onto the main panel.
        if (!(XDPlatform.getInstance().isHideWX()) && !XDCore.getWXAppId().equals("") || !(XDPlatform.getInstance().isHideQQ())) {
            leagalLinearLayout.setVisibility(View.INVISIBLE);
            guestLoginLinearLayout.setVisibility(View.GONE);

        }else {     //微信和QQ均不可用时，游客登录放在主界面
            backButton.setVisibility(View.INVISIBLE);
            otherLoginTypeLinearLayout.setVisibility(View.GONE);
            if (XDPlatform.getInstance().isHideGuester()){
                guest.setVisibility(View.GONE);
            }else{
                guest.setVisibility(View.VISIBLE);
            }
            // setMargins takes raw pixels, so the 28 here is not scaled by screen density, unlike
            // the dp2px values used in the user center.
            if (XDPlatform.getLandscape()) {    //横屏时隐藏logo
                logo.setVisibility(View.GONE);
                LinearLayout loginTableLinearLayout = (LinearLayout) findViewById(Res.id("login_table_ll"));
                LinearLayout.LayoutParams loginTableLinearLayoutLayoutParams = (LinearLayout.LayoutParams)loginTableLinearLayout.getLayoutParams();
                loginTableLinearLayoutLayoutParams.setMargins(28,0,28,0);
            }else {
                logo.setVisibility(View.VISIBLE);
            }

        }

        // One listener serves every button on the page and dispatches on the view id. Every action
        // is blocked until the legal checkbox is ticked, including back and the hint button.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!legal.isChecked()) {
                    alert(v.getContext(), "进入游戏前，请先阅读并同意《心动用户隐私权声明》。",
                            "操作提示", null, null, "返回", null);
                } else {
                    int id = v.getId();

                    if (id == (Res.id("switchToRegister"))) {

                        showRegister(false);

                    } else if (id == (Res.id("forget_password"))) {

            			openWebView("https://www.sdkvendor.example/security/forget_pass/");

                    } else if (id == (Res.id("loginButton"))) {
                        submitLogin(username, password);

                    } else if (id == (Res.id("qqLogin"))) {
                        // In emulator-pay mode, QQ and WeChat sign-in are routed to platform-level
                        // screens instead of this dialog's own flows.
                        if(XDCore.isEmulatorPay()){
                            XDPlatform.getInstance().openLoginViewAndQQ();
                        }else{
                            showQQLogin(false);
                        }

                    } else if (id == (Res.id("verycdLogin"))
                            || id == (Res.id("verycd"))) {

                        showVCLogin(false);

                    } else if (id == (Res.id("weixinLogin"))) {
                        if(XDCore.isEmulatorPay()){
                            XDPlatform.getInstance().openWechatQRCode();
                        }else{
                            showWXLogin(XDView.this.context_);
                        }

                    } else if (id == (Res.id("back"))) {
                        dismiss();
                        XDPlatform.getInstance().openLogin(XDPlatform.getLis());
                        finishContainerActivity();
                    } else if (id == (Res.id("youke"))) {
                        checkGuester();

                    } else if (id == (Res.id("hint_button"))) {
                        onClickHintView();

                    }
                }
            }
        };
        // Both paths submit the form. Returning false for a real Enter key event leaves the event
        // unconsumed, while soft-keyboard actions, which arrive with a null event, are consumed by
        // returning true.
        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitLogin(username, password);
                    return false;
                }
                submitLogin(username, password);
                return true;
            }
        };

        // The privacy link gets its own listener so it can be opened before the checkbox is
        // ticked.
        findViewById(Res.id("legal_info")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.sdkvendor.example/privacy");
            }
        });

        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);

        switcher.setOnClickListener(listener);
        login.setOnClickListener(listener);
        qq.setOnClickListener(listener);
        vc.setOnClickListener(listener);
        vc2.setOnClickListener(listener);
        wx.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        forgetPassword.setOnClickListener(listener);
        guest.setOnClickListener(listener);
        // The hint button shares the main listener, so its hidden tap gesture also needs the legal
        // checkbox ticked.
        hintButton.setOnClickListener(listener);

        setUpCloseButton();
        show();
    }

    @Override
    public void showBind(boolean showBack) {
        if (XDPlatform.getInstance().isUseTapTap()) {
            showBindWithTapTap(AnimationEnum.PUSH, showBack);
        } else {
            showBind(AnimationEnum.PUSH, showBack);
        }
    }

    @Override
    public void showBind(AnimationEnum anim, boolean showBack) {
        XDPlatform.isBinding = true;
        setView(Res.layout("login"), anim);
        final Button forgetPassword = (Button) findViewById(Res.id("forget_password"));
        final Button switcher = (Button) findViewById(Res.id("switchToRegister"));
        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        final Button login = (Button) findViewById(Res.id("loginButton"));
        login.setText("账号升级");
        final ImageButton qq = (ImageButton) findViewById(Res.id("qqLogin"));
        final ImageButton vc = (ImageButton) findViewById(Res.id("verycdLogin"));
        final ImageButton wx = (ImageButton) findViewById(Res.id("weixinLogin"));
        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        LinearLayout leagalLinearLayout = (LinearLayout) findViewById(Res.id("legal_ll"));
        LinearLayout guestLoginLinearLayout = (LinearLayout) findViewById(Res.id("guest_loging_ll"));
        LinearLayout otherLoginTypeLinearLayout = (LinearLayout) findViewById(Res.id("other_login_type_ll"));
        if (XDPlatform.getInstance().isHideVC()) {
            vc.setVisibility(View.GONE);
        }

        if (XDPlatform.getInstance().isHideWX() || XDCore.getWXAppId().equals("")) {
            wx.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideQQ()) {
            qq.setVisibility(View.GONE);
        }

        // Alternative sign-in options are always offered here, while the legal row and guest login
        // are taken away because the user already has a guest session.
        otherLoginTypeLinearLayout.setVisibility(View.VISIBLE);
        leagalLinearLayout.setVisibility(View.INVISIBLE);
        guestLoginLinearLayout.setVisibility(View.GONE);
        // Unlike the login page, this listener has no legal-checkbox gate. Register and
        // third-party flows are opened with the bind flag set to true.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == (Res.id("switchToRegister"))) {

                    showRegister(true);

                } else if (id == (Res.id("forget_password"))) {

                    openWebView("https://www.sdkvendor.example/security/forget_pass/");

                } else if (id == (Res.id("loginButton"))) {

                    submitLogin(username, password);
                } else if (id == (Res.id("qqLogin"))) {

                    showQQLogin(true);

                } else if (id == (Res.id("verycdLogin"))) {

                    showVCLogin(true);
                } else if (id == (Res.id("weixinLogin"))) {

                    showWXLogin(v.getContext());
                } else if (id == (Res.id("back"))) {
                    XDPlatform.isBinding = false;
                    showUserCenter();
                }
            }
        };
        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitLogin(username, password);
                    return false;
                }
                submitLogin(username, password);
                return true;
            }
        };
        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);

        // The proxy wraps the listener and is what the buttons actually receive.
        XDClickProxy clickProxy = new XDClickProxy(listener);

        switcher.setOnClickListener(clickProxy);
        login.setOnClickListener(clickProxy);
        qq.setOnClickListener(clickProxy);
        vc.setOnClickListener(clickProxy);
        wx.setOnClickListener(clickProxy);
        backButton.setOnClickListener(clickProxy);
        forgetPassword.setOnClickListener(clickProxy);

        setUpCloseButton();
        show();
    }

    // 按登录入口配置显示绑定入口（不含游客）
    public void showBindWithTapTap(AnimationEnum anim, boolean showBack) {
        XDPlatform.isBinding = true;
        setView(Res.layout("xdsdk_bind_without_xd"), anim);
        int[] normalButtonIDs = new int[]{Res.id("bind_entry_first"),
                Res.id("bind_entry_second"), Res.id("bind_entry_third")};
        Entry[] entries;
        int centerId = Res.id("bind_entry_center");
        LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
        // TapTap is hidden exactly when the platform does not use it. The other flags copy the
        // platform's hide settings directly.
        config.hideTapTap = !XDPlatform.getInstance().isUseTapTap();
        config.hideWX = XDPlatform.getInstance().isHideWX();
        config.hideQQ = XDPlatform.getInstance().isHideQQ();
        config.hideGuester = XDPlatform.getInstance().isHideGuester();
        config.loginEntriesSequence = XDPlatform.getInstance().getLoginEntries();
        config.withoutEntries = new String[]{"GUEST_LOGIN"};
        entries = LoginEntriesUtils.resolveLoginEntriesSequence(config);

        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));

        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back check and the tag check are independent ifs. The back button has no
                // Entry tag, so only one of them acts on a given click.
                int id = v.getId();
                if (id == (Res.id("back"))) {
                    XDPlatform.isBinding = false;
                    showUserCenter();
                }

                if (v.getTag() != null && v.getTag() instanceof Entry) {
                    Entry entry = (Entry) v.getTag();
                    switch (entry) {
                        case WECHAT:
                            showWXLogin(v.getContext());
                            break;
                        case QQ:
                            showQQLogin(true);
                            break;
                        case TAPTAP:
                            showTapTapLogin((Activity) v.getContext());
                            break;
                        // Choosing the XD account reopens the classic upgrade form with back
                        // shown, so the user can return to the user center.
                        case XINDONG:
                            // 心动账号升级
                            showBind(AnimationEnum.PUSH, true);
                            break;
                        case GUEST:
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        XDClickProxy clickProxy = new XDClickProxy(listener);

        // Only the first three entries get a button. Example: four resolved entries fill first,
        // second and third, and the fourth is dropped.
        if (entries != null) {
            int loopcount = Math.min(entries.length, normalButtonIDs.length);
            for (int i = 0; i < loopcount; i++) {
                ImageButton ib = (ImageButton) findViewById(normalButtonIDs[i]);
                // With a single entry, the centered button is used instead of the first slot, so a
                // lone option sits in the middle.
                if (entries.length == 1) {
                    ib = (ImageButton) findViewById(centerId);
                }
                switch (entries[i]) {
                    case WECHAT:
                        // Slots 0 and 1 use the "center" artwork and slot 2 the "bottom" artwork.
                        // Example: [TAPTAP, WECHAT, QQ] gives center TapTap, center WeChat and
                        // bottom QQ.
                        if (i < 2) {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_center_wechat"));
                        } else {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_bottom_wechat"));
                        }
                        ib.setTag(Entry.WECHAT);
                        break;
                    case QQ:
                        if (i < 2) {

                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_center_qq"));
                        } else {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_bottom_qq"));
                        }
                        ib.setTag(Entry.QQ);
                        break;
                    case TAPTAP:
                        if (i < 2) {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_center_taptap"));
                        } else {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_bottom_taptap"));
                        }
                        ib.setTag(Entry.TAPTAP);
                        break;
                    case XINDONG:
                        if (i < 2) {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_center_xindong"));
                        } else {
                            ib.setImageResource(Res
                                    .drawable("xdsdk_login_bottom_xindong"));
                        }
                        ib.setTag(Entry.XINDONG);
                        break;
                    case GUEST:
                        if (i < 2) {
                            ib.setImageResource(Res.drawable("xdsdk_login_center_guest"));
                        } else {
                            ib.setImageResource(Res.drawable("xdsdk_login_bottom_guest"));
                        }
                        ib.setTag(Entry.GUEST);
                        break;
                    default:
                        break;
                }
                // Buttons not reached by the loop keep their visibility from the layout.
                ib.setVisibility(View.VISIBLE);
                ib.setOnClickListener(clickProxy);
            }
        }

        backButton.setOnClickListener(clickProxy);

        setUpCloseButton();
        show();

    }

    @Override
    public void showRegister(Boolean isFromBindView) {
        setView(Res.layout("xdsdk__page_register"), AnimationEnum.PUSH);

        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        final EditText countryCode = (EditText) findViewById(Res.id("country_code"));
        final EditText phoneNumber = (EditText) findViewById(Res.id("phone_number"));
        final EditText code = (EditText) findViewById(Res.id("code"));
        final TextView plus = (TextView) findViewById(Res.id("plus"));
        final TextView action = (TextView) findViewById(Res.id("action"));

        countryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the "+" prefix only while a country code is typed; clearing the field
                // removes it.
                plus.setText(s.length() > 0 ? "+" : null);
            }
        });

        VerificationHelper helper = new VerificationHelper(action, countryCode, phoneNumber);
        // The runnable switches to username registration and carries over whatever username and
        // password are currently typed.
        helper.setMaxRetryCount(999, new Runnable() {
            @Override
            public void run() {
                showUsernameRegister(isFromBindView, username.getText().toString(), password.getText().toString());
            }
        });

        findViewById(Res.id("submit")).setOnClickListener(new View.OnClickListener() {
            // The checkbox is looked up when the listener is created, right after setView, so it
            // refers to this page's checkbox.
            private CheckBox legal = (CheckBox) findViewById(Res.id("legal_check"));

            @Override
            public void onClick(View view) {
                if (!legal.isChecked()) {
                    alert(view.getContext(), "请详细阅读并同意《用户协议及隐私政策》", "操作提示",
                            null, null, "返回", null);
                } else {
                    submitRegister(username, password, countryCode, phoneNumber, code);
                }
            }
        });

        findViewById(Res.id("legal_info1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.sdkvendor.example/agreement/");
            }
        });

        findViewById(Res.id("legal_info2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.sdkvendor.example/contract/");
            }
        });

        findViewById(Res.id("close")).setTag("Register");
        setUpBackButton(isFromBindView);
        setUpCloseButton();

        show();
    }

    private void showUsernameRegister(Boolean isFromBindView, CharSequence un, CharSequence pw) {
        // A null animation is passed here, unlike the other pages, which use PUSH or POP.
        setView(Res.layout("register"), null);
        final EditText username = (EditText) findViewById(Res.id("reg_username"));
        final EditText password = (EditText) findViewById(Res.id("reg_password"));
        final EditText confirm = (EditText) findViewById(Res.id("reg_confirm"));

        username.setText(un);
        password.setText(pw);


        final Button securityButton = (Button) findViewById(Res.id("securityState"));
        final CheckBox checkBox = (CheckBox) findViewById(Res.id("register_checkbox"));
        View.OnClickListener viewActionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == (Res.id("securityState"))) {

                    openWebView("https://www.sdkvendor.example/privacy");

                }
            }
        };

        securityButton.setOnClickListener(viewActionClickListener);

        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The Enter key and other editor actions both submit; only the return value
                    // differs, as on the login page.
                    submitRegister(username, password, confirm);
                    return false;
                }
                submitRegister(username, password, confirm);
                return true;
            }
        };
        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);
        confirm.setOnEditorActionListener(action);

        final Button register = (Button) findViewById(Res.id("registerButton"));
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegister(username, password, confirm);
            }
        });

        // 注册选择框检查器
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    register.setEnabled(true);
                } else {
                    register.setEnabled(false);
                }
            }
        });

        // Same close-button tagging as the phone page, so both registration pages share the
        // "Register" tag.
        findViewById(Res.id("close")).setTag("Register");
        setUpBackButton(isFromBindView);
        setUpCloseButton();
        show();

    }

    @Override
    public void showUserCenter() {
        // Any NullPointerException while building the page, such as from missing user data, is
        // logged and the page is simply not shown.
        try {
            showUserCenter(AnimationEnum.POP);
        } catch (NullPointerException e) {
            Log.e("XDSDK", "Load user data failed.");
        }
    }

    @Override
    public void showUserCenter(AnimationEnum anim) {
        setView(Res.layout("usercenter"), anim);
        final LinearLayout upgradeAcount = (LinearLayout) findViewById(Res.id("upgradeAcount"));
        final Button logoutButton = (Button) findViewById(Res.id("logoutButton"));
        final ImageView portrait = (ImageView) findViewById(Res.id("userPortrait"));
        // A default portrait with an 8 dp white-bordered circle is shown first; for full accounts
        // it is replaced once the avatar download succeeds.
        Bitmap bitmap = BitmapFactory.decodeResource(context_.getResources(),
                Res.drawable("xd_default_portrait"));
        portrait.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(context_, 8f)));

        // 非游客隐藏账号升级入口，并加载用户名和头像
        if (!XDUser.getUser().isGuester()) {
            upgradeAcount.setVisibility(View.GONE);
            LinearLayout security = (LinearLayout) findViewById(Res.id("security"));
            LinearLayout service = (LinearLayout) findViewById(Res.id("service"));
            LinearLayout leftLayout = (LinearLayout) findViewById(Res.id("leftLayout"));
            // These are the live LayoutParams objects of the views, edited in place and then set
            // back on the views further down.
            LinearLayout.LayoutParams securityLayoutParames = (LinearLayout.LayoutParams) security.getLayoutParams();
            LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
            if (isLandscape) {
                securityLayoutParames.setMargins(0, DensityUtil.dp2px(context_, 31.5f), 0, 0);
                leftLayoutParams.setMargins(DensityUtil.dp2px(context_, 42f), DensityUtil.dp2px(context_, 45f), 0, 0);
                // In landscape, the service row is given the very same LayoutParams object as the
                // security row, so both share the 31.5 dp top margin.
                service.setLayoutParams(securityLayoutParames);
            } else {
                securityLayoutParames.setMargins(0, DensityUtil.dp2px(context_, 8f), 0, 0);
                leftLayoutParams.setMargins(0, DensityUtil.dp2px(context_, 8f), 0, 0);

                LinearLayout.LayoutParams logoutParams = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                logoutParams.setMargins(0, DensityUtil.dp2px(context_, 50f), 0, 0);
                logoutButton.setLayoutParams(logoutParams);
                logoutButton.setTextColor(Color.parseColor("#FFFFFF"));
                logoutButton.setBackgroundResource(Res.drawable("pay_submit"));
            }
            security.setLayoutParams(securityLayoutParames);
            leftLayout.setLayoutParams(leftLayoutParams);

            // Both fetches are started before the username and avatar are filled in; their results
            // are not awaited here.
            XDLoginService.fetchAutoLoginUrl();
            XDLoginService.fetchGameName();
            TextView username = (TextView) findViewById(Res.id("username"));
            username.setText(XDUser.getUserName());

            // The avatar is looked up by the XD id, with a fallback to the generic user id when
            // the XD id is null or empty.
            String uid = XDUser.getUser().getXdId();
            if (uid == null || uid.length() == 0) {
                uid = XDUser.getUser().getID();
            }

            XDHTTPService.getImage("https://bbs.sdkvendor.example/ucenter/avatar.php?uid=" + uid,new XDHTTPService.bitmapHandler() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The downloaded avatar gets a thinner 2 dp border than the 8 dp placeholder.
                    portrait.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(context_, 2f)));
                }
            });
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are warned that logging out may lose the account. The first listener
                // opens binding and the second continues with logout.
                if (XDUser.getUser().isGuester()) {
                    alert(context_,
                            "您现在使用的是游客账号，注销后容易丢失账号信息，建议您绑定心动账号！",
                            "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showBind(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The local user is cleared first, then a progress bar covers
                                    // the platform logout until its done callback arrives.
                                    XDUser.logout();
                                    XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                                    XDPlatform.getInstance().logout(new XDNotification.Logout() {
                                        @Override
                                        public void done() {
                                            XDPlatform.dismissProgressBar();
                                            // The first logout after isNeedCallback has been
                                            // cleared only re-arms the flag and reports code 6;
                                            // later ones report code 7. Either way the dialog is
                                            // closed.
                                            if (!XDPlatform.isNeedCallback) {
                                                XDPlatform.isNeedCallback = true;
                                                XDCore.getInstance().getRetInfo().onResult(6, "");
                                            } else {
                                                XDCore.getInstance().getRetInfo().onResult(7, "");
                                            }
                                            close();

                                        }
                                    });


                                }
                            }, "马上绑定", "继续退出");
                } else {
                    // Full accounts get a plain confirmation. The first listener does nothing, so
                    // that choice just closes the alert.
                    alert(context_, "确定要退出？", "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XDUser.logout();
                                    XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                                    XDPlatform.getInstance().logout(new XDNotification.Logout() {
                                        @Override
                                        public void done() {
                                            XDPlatform.dismissProgressBar();
                                            // Unlike the guest path, re-arming the flag here
                                            // reports nothing; code 7 is sent only when the flag
                                            // was already set.
                                            if (!XDPlatform.isNeedCallback) {
                                                XDPlatform.isNeedCallback = true;
                                            } else {
                                                XDCore.getInstance().getRetInfo().onResult(7, "");
                                            }
                                            close();
                                        }
                                    });
                                }
                            }, "取消", "确定");
                }
            }
        });

        upgradeAcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBind(true);
            }
        });

        final LinearLayout securityButton = (LinearLayout) findViewById(Res.id("security"));
        final LinearLayout serviceButton
                = (LinearLayout) findViewById(Res.id("service"));
        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests must upgrade before opening the security page; the second alert choice is
                // a no-op.
                if (XDUser.getUser().isGuester()) {
                    alert(context_,
                            "游客需要先升级账号，是否现在去升级？",
                            "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showBind(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, "现在就去", "稍后再说");
                } else {
                    XDViewCore.openWebView("https://www.sdkvendor.example/security/");
                }
            }
        });
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service page is gated the same way for guests as the security page.
                if (XDUser.getUser().isGuester()) {
                    alert(context_,
                            "游客需要先升级账号，是否现在去升级？",
                            "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showBind(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, "现在就去", "稍后再说");
                } else {
                    openService("https://www.sdkvendor.example/service/");
                }
            }
        });

        setUpCloseButton();
        show();

    }

    private boolean canModifyPassord() {
        // True only when the user's site value is the string "1"; any other value returns false.
        if (XDUser.getUser().getSite().equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Embedded-web QQ sign-in inside this dialog. Back closes the dialog and reopens the platform
     * login only if the flow started from the start view.
     */
    public void showQQLoginDirect(final Boolean isFromStartView) {
        setView(Res.layout("little_web"));
        final ImageButton switcher = (ImageButton) findViewById(Res
                .id("back"));
        switcher.setVisibility(View.VISIBLE);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isFromStartView) {
                    XDPlatform.getInstance().openLogin(XDPlatform.getLis());
                }
            }
        });
        String qqurl = "https://www.sdkvendor.example/oauth/qqwrap/true?scheme=jsios";
        setUpWebView(qqurl);

        show();
    }

    @Override
    public void showQQLogin(Boolean isFromBindView) {
        // The native QQ flow needs all three: the QQ client installed, the web flow not forced,
        // and a non-empty QQ app id. Otherwise the web sign-in page is opened.
        if (QQAPIHelper.isQQClientAvailable(context_)
                && !XDPlatform.getInstance().isUseQQWeb()
                && !XDCore.getQqAppId().equals("")) {
            XDPlatform
                    .showProgressBar(
                            ActivityManager.getInstance()
                                    .currentActivity(), "等待完成授权", false,
                            false);
            // Marks that a third-party app is in front before it is actually launched, so the
            // platform can tell a return from that app apart from other events.
            XDPlatform.isIn3rdActivity = true;
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the UI thread. The 500 ms delay lets the progress bar
            // appear before QQ takes over.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QQAPIHelper
                            .getQqApi()
                            .login(ActivityManager
                                            .getInstance()
                                            .currentActivity(),
                                    "get_user_info",
                                    QQAPIHelper.getLoginListener(), true);

                }

            }, 500);

        } else {
            String qqurl = "https://www.sdkvendor.example/oauth/sdk_qq_login";
            openWebView(qqurl, context_);
        }
    }

    public void showTapTapLogin(final Activity activity) {
        // Registers the callback on each call, before login starts, so the result of this attempt
        // has somewhere to go.
        TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(
                TapTapAPIHelper.INSTANCE.getCallbackManager(),
                TapTapAPIHelper.INSTANCE.getCallback());
        XDPlatform.showProgressBar(ActivityManager.getInstance()
                .currentActivity(), "等待应用授权", false, false);
        XDPlatform.isIn3rdActivity = true;
        Handler handler = new Handler();
        // The login request runs 500 ms later on the caller's Looper, after the progress bar is
        // up, with only the public_profile read permission.
        handler.postDelayed(new Runnable() {

            public void run() {
                TapTapAPIHelper.INSTANCE.getLoginManager()
                        .logInWithReadPermissions(activity,
                                new String[]{"public_profile"});

            }

        }, 500);
    }

    /**
     * Shows the web-based WeChat sign-in page inside the dialog; back works the same as in the QQ
     * web variant.
     */
    public void showWechatQRCode(final Boolean isFromStartView) {
        setView(Res.layout("little_web"));
        final ImageButton switcher = (ImageButton) findViewById(Res
                .id("back"));
        switcher.setVisibility(View.VISIBLE);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isFromStartView) {
                    XDPlatform.getInstance().openLogin(XDPlatform.getLis());
                }
            }
        });
        String wechatUrl = "https://www.sdkvendor.example/oauth/weixin_login?twoauth=xdsdk";
        setUpWebView(wechatUrl);
        show();
    }


    @Override
    public void showVCLogin(Boolean isFromBindView) {
        // VC sign-in has only a web flow; isFromBindView is ignored.
        String vcUrl = "https://www.sdkvendor.example/oauth/vcwrap?scheme=jsios";
        openWebView(vcUrl);
    }

    public void showWXLogin(final Context ctx) {
        // The WeChat API is created on first use with the configured app id. Later calls reuse it,
        // even if a different context is passed.
        if (WXAPIHelper.getWxApi() == null) {
            WXAPIHelper.init(ctx, XDCore.getWXAppId());
        }
        if (WXAPIHelper.getWxApi().isWXAppInstalled() && !XDPlatform.getInstance().isUseWXWeb()) {
            // When the configured app id equals XDStartView's general id, sign-in is handed to the
            // platform's own WeChat login instead of building a request here.
            if (XDCore.getWXAppId().equals(
                    XDStartView.generalWxAppId)) {
                XDPlatform.getInstance().loginWithWX(
                        ActivityManager.getInstance().currentActivity());
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks WeChat for profile access. The state string is sent with
                // the request and comes back in WeChat's response.
                req.scope = "snsapi_userinfo";
                req.state = "xdcompt";
                XDPlatform.showProgressBar(ActivityManager
                                .getInstance().currentActivity(), "等待应用授权",
                        false,
                        false);
                XDPlatform.isIn3rdActivity = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        WXAPIHelper.getWxApi().sendReq(req);

                    }
                }, 500);
            }
        } else {
            // Without the WeChat app, or when the web flow is forced, the web sign-in page is
            // opened with this app's id as the client_id query value.
            String appId = XDCore.getInstance().getAppId();
            String wechaturl = "https://www.sdkvendor.example/oauth/sdk_weixin_login?client_id=" + appId;
            openWebView(wechaturl, ctx);
        }
    }

    public void checkGuester() {
        // A guest id stored for this app id is reused. Without one, an empty string comes back and
        // a new guest user is requested from the login service.
        GuestId guester = new GuestId(context_, XDPlatform.getAppid());
        String user_id = guester.getGuestId();
        if (user_id.equals("")) {
            XDLoginService service = new XDLoginService();
            service.getGuestUser(XDPlatform.getLis(), XDPlatform.getAppid());
        } else {
            XDPlatform.getInstance().checkGuester(user_id);
        }
    }

    //绑定手机
    public void showBindPhone(final Callback callback) {
        // The web page is opened only after the auto-login URL fetch finishes, so it can rely on
        // that URL. The callback is handed on to the web view.
        XDLoginService.fetchAutoLoginUrl(new Runnable() {
            @Override
            public void run() {
                openWebView("https://www.sdkvendor.example/mobile_verify/", callback);
            }
        });
    }

    public void onClickHintView() {
        // Shifts the history left by one and appends the current uptime. Five taps within 5000 ms
        // trigger the action. Example: taps at 1000, 1800, 2500, 3300 and 4200 ms give 4200 - 1000
        // = 3200, which triggers.
        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
        //输出version
        if (SystemClock.uptimeMillis() - mHints[0] <= 5000) {
            Log.e(TAG, "version");
            // A fresh zeroed array means five new taps are needed before the next trigger.
            mHints = new long[5];     //重新初始化
            TextView versionTextView = (TextView) findViewById(Res.id("version"));
            // The first trigger reveals the SDK version text; a later trigger, while the version
            // is visible, sends diagnostics instead.
            if (versionTextView.getVisibility() == View.INVISIBLE) {       //不可见
                versionTextView.setText(XDPlatform.getSDKVersion());
                versionTextView.setVisibility(View.VISIBLE);
            } else {       //可见
                //上传用户日志等诊断信息
                Log.e(TAG, "sendUsageAndDiagnosticsInformation");
                XDPlatform.getInstance().sendUsageAndDiagnosticsInformation();
            }
        }

    }

    // 自定义的回调
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object is logged as a failed login and ignored;
            // anything else goes to doComplete. A response that is not a JSONObject makes the cast
            // throw a ClassCastException.
            if (null == response) {
                Log.d("返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.d("返回为空", "登录失败");
                return;
            }
            Log.d("登录成功", response.toString());
            doComplete(jsonResponse);
        }

        /**
         * An empty hook; a subclass overrides it to act on a non-empty login response.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellations are only logged; nothing reaches the caller.
            Log.d("error", "onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.d("取消", "onCancel: ");
        }
    }

}
