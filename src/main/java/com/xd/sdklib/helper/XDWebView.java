/*
 * Shows one web page in an activity, with JavaScript on, links kept in place and a progress bar.
 * Back, from the button or the system key, first walks the page history and finishes only when
 * none is left. When the activity is destroyed for good, the callback stored in Callbacks under
 * the "callback" extra is taken and told onSuccess.
 */
package com.xd.sdklib.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.Callbacks;
import com.xd.sdk.ui.Res;

/**
 * Shows the page in extra "url". Extra "userFeedback" marks the service page. When the page is
 * left, the callback registered under extra "callback" hears onSuccess once.
 */
public class XDWebView extends Activity {
	/**
	 * Kept as a field because goBack reads its history after onCreate returns.
	 */
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(Res.layout("web"));
		if (getIntent().getBooleanExtra("userFeedback", false)) {
			setTitle("客服中心");
		}

		final ProgressBar progressbar = (ProgressBar) findViewById(Res.id("webview_progressbar"));
		webView = (WebView) findViewById(Res.id("web"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this page, not in a browser.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The layout may lack a progress bar; then progress is not shown.
				if (progressbar != null) {
					// At 100 the bar hides. A later value such as 30 shows it again and sets it to
					// 30, so a second page load still shows progress.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		findViewById(Res.id("back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// With history, one press goes back a page; without it, the activity finishes and
		// onDestroy runs the callback.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A configuration change recreates the page, which is not leaving it.
		if (!isChangingConfigurations()) {
			String id = getIntent().getStringExtra("callback");
			// Without a callback id, leaving the page reports nothing.
			if (id != null) {
				// take() forgets the callback, so it is called once.
				Callback callback = Callbacks.take(id);
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}
		super.onDestroy();
	}
}
