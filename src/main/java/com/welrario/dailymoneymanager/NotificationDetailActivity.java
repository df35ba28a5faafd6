/*
 * Shows a notification message, passed in the launching intent, as HTML in a WebView, with a
 * progress bar that follows page loading. The back key while the WebView has focus, the hardware
 * back button and the action-bar home button all follow one rule: step back through the WebView's
 * history if it has any, otherwise close the screen.
 */
package com.welrario.dailymoneymanager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.util.AppUtils;

public class NotificationDetailActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar loadingBar;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);

		webView = (WebView) findViewById(R.id.content_wv);
		loadingBar = (ProgressBar) findViewById(R.id.loading_pb);

		// The extra is placed into the markup as is, so any HTML tags it holds are rendered as
		// markup rather than shown as text.
		message = getIntent().getStringExtra("message");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is made visible on every progress callback, so each new page load shows
				// it again. At 100 it is hidden with INVISIBLE, which keeps its layout space.
				loadingBar.setVisibility(WebView.VISIBLE);
				loadingBar.setProgress(progress);

				if (progress == 100)
					loadingBar.setVisibility(WebView.INVISIBLE);
			}
		});
		// A plain WebViewClient makes followed links load inside this WebView, which builds the
		// history that canGoBack and goBack step through.
		webView.setWebViewClient(new WebViewClient());

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// every event other than a key-down counts as handled
				boolean keyHandled = true;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					} else {
						keyHandled = false;
					}
				}
				return keyHandled;
			}
		});

		// The bar starts out gone and is shown only once the progress callback first fires.
		loadingBar.setVisibility(View.GONE);
		String body = "<div style='margin:5px;'>" + message + "</div>";
		webView.loadData(body, "text/html", null);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_notification_detail);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		AppUtils.trackScreen(this, "NOTIFICATION DETAIL SCREEN");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// This uses the same history-first rule as the key listener. The method returns true
			// for every item id, including ids not handled here.
			if (webView.canGoBack())
				webView.goBack();
			else
				finish();

			break;
		}

		return true;
	}

	// back goes back in the WebView first, as its key listener does while it has focus
	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	}
}
