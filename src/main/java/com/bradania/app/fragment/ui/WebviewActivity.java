/*
 * Shows the page at the url extra in an embedded WebView with JavaScript enabled, under the title
 * extra.
 */
package com.bradania.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradania.app.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页：extras url、title
 */
public class WebviewActivity extends TitleActivity {
	@ViewInject(id = R.id.webView)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview, getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
