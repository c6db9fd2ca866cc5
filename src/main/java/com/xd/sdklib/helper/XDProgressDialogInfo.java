/*
 * A plain mutable holder for the progress dialog's settings: the context to build it on, the
 * message text, whether it can be cancelled, and whether a return button shows. Fields start as
 * null and false until set, and nothing here checks them, so the handler receives whatever the
 * caller filled in.
 */
package com.xd.sdklib.helper;

import android.content.Context;

/**
 * What XDPlatform.showProgressBar hands to its handler to build the progress dialog.
 */
public class XDProgressDialogInfo {
    private Context context;
    private String content;
    private boolean cancelable;
    private boolean returnButtonShow;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isReturnButtonShow() {
        return returnButtonShow;
    }

    public void setReturnButtonShow(boolean returnButtonShow) {
        this.returnButtonShow = returnButtonShow;
    }
}
