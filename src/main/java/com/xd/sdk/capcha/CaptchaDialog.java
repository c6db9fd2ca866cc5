/*
 * Shows a modal captcha prompt made of an image button and a text field. The button shows a
 * captcha fetched from the server, and the typed text is passed to
 * XDLoginService.loginWithCaptcha. Each show downloads a fresh image, and tapping the image
 * fetches another. Submitting by the OK button or the keyboard action sends the text, clears the
 * field and closes the dialog.
 */
package com.xd.sdk.capcha;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.xdsdk.XDPlatform;

public class CaptchaDialog {

    private AlertDialog dialog;

    /**
     * Builds a new dialog on every call; no instance is shared.
     */
    public static CaptchaDialog getInstance(Context cxt) {
        return new CaptchaDialog(cxt);
    }

    public CaptchaDialog(Context cxt) {
        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout and view ids are looked up by name against XDPlatform._context, while the
        // inflater and the dialog itself use the passed context.
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(Res.layout(XDPlatform._context, "captcha"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        final ImageButton button = (ImageButton) linearLayout.findViewById(Res.id(XDPlatform._context, "captcha_image"));
        final EditText text = (EditText) linearLayout.findViewById(Res.id(XDPlatform._context, "captcha"));
        text.setText(null);
        // The positive button's listener is left null here and attached in onShow, because the
        // positive Button object can only be fetched once the dialog is shown.
        builder.setView(linearLayout)
                .setTitle("请输入验证码")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload_captcha((ImageButton) v);
            }
        });
        // Fires for any editor action without checking actionId, and returning false leaves the
        // event to default handling as well.
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit(text);
                text.setText(null);
                return false;
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Runs on every show, so reopening the same instance loads a new captcha image.
                reload_captcha(button);
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit(text);
                        text.setText(null);
                    }
                });
                InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard for the input once the dialog is visible.
                inputManager.showSoftInput(text, 0);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private void reload_captcha(final ImageButton button) {
        // Only success is handled; when the request fails, the button keeps its previous image.
        XDHTTPService.getImage(
                "/security/captcha/refresh/",
                new XDHTTPService.bitmapHandler() {
                    @Override
                    public void onSuccess(Bitmap img) {
                        button.setImageBitmap(img);
                    }
                }
        );
    }

    private void submit(EditText text) {
        // The text is sent as is, even when empty, and the dialog closes as soon as the request
        // starts, without waiting for the login outcome.
        String captcha = text.getText().toString();
        XDLoginService.loginWithCaptcha(captcha);
        dialog.dismiss();
    }
}
