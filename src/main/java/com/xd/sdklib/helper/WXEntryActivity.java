/*
 * Receives WeChat SDK callbacks for share and login results and routes them into the SDK. Each
 * launching or new intent goes to an IWXAPI built with XDCore's WeChat app id, which calls back
 * onResp. Share results go to the callback registered with XDWXShare. When no callback is
 * registered, they pass on to the host app's own entry activity. Login results either close
 * silently for a logged-in non-guest user or trade the returned code for a server login. The
 * activity finishes after every response.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;
import com.xd.xdsdk.share.XDWXShare;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, XDCore.getWXAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent current, so a forwarded share result carries
        // this intent's extras rather than the first launch's.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp instanceof SendMessageToWX.Resp) {
            if (XDWXShare.getWXShareCallback() != null) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        XDWXShare.getWXShareCallback().onWXShareFailed("ERR_AUTH_DENIED");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        XDWXShare.getWXShareCallback().onWXShareFailed("ERR_USER_CANCEL");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        XDWXShare.getWXShareCallback().onWXShareSucceed();
                        break;
                    default:
                        XDWXShare.getWXShareCallback().onWXShareFailed("ERROE CODE : " + resp.errCode);
                        break;
                }
            } else {
                Intent intent = new Intent();
                // With no share callback, the response goes to WXEntryForXDActivity under the host
                // package's wxapi subpackage. That activity starts only if the package declares
                // it, and this one finishes either way.
                String classname = this.getPackageName() + ".wxapi.WXEntryForXDActivity";
                intent.setClassName(this.getPackageName(), classname);
                if(intent.resolveActivity(this.getPackageManager())!= null){
                    intent.putExtras(this.getIntent());
                    this.startActivity(intent);
                }
                this.finish();
            }
        }
        if (resp instanceof SendAuth.Resp) {

            // A non-guest user who is already logged in ignores the login result; only the
            // third-party flag is cleared before closing.
            if (XDPlatform.isLoggedIn() && !XDUser.getUser().isGuester()) {
                XDPlatform.isIn3rdActivity = false;
                finish();
                return;
            }

            XDPlatform.isIn3rdActivity = false;

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //返回
                    XDPlatform.dismissProgressBar();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //返回
                    XDPlatform.dismissProgressBar();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //调用后台登录
                    String code = ((SendAuth.Resp) resp).code;
                    XDCore.getInstance().wxLogin(code, "app");
                    break;
                default:
                    //返回
                    XDPlatform.dismissProgressBar();
                    break;
            }
        }

        finish();

    }
}
