/*
 * Shows a web page whose address and screen title come from the "url" and "title" Intent extras,
 * read in initViews and initTitleCenterString.
 */
package com.example.myclock.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;

/**
 * 说明:网页显示(服务条款等),extras title 和 url
 */
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mWebView = (WebView) findViewById(R.id.wv_web);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 链接在本页面内打开
		mWebView.setWebViewClient(new WebViewClient());
		// Loaded after findViews has bound mWebView, which is why onCreate calls findViews before
		// initViews.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		// A missing extra yields a null title.
		return getIntent().getStringExtra("title");
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
