/*
 * A Dialog themed by the style named dialog, resolved through Res when it is built, that can also
 * find views by id name in its own context.
 */
package com.xd.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the SDK's "dialog" style whose views can be found by id name.
 */
public class XDDialog extends Dialog {
    public XDDialog(Context context) {
        super(context, Res.style("dialog"));
    }

    public View findViewById(String name) {
        return findViewById(Res.id(getContext(), name));
    }
}
