/*
 * Shows a web page inside the payment flow, under a title bar whose main title comes from the
 * "title" extra and whose back area closes the screen. The URL comes from the "key" extra and is
 * loaded only when it is non-empty. Inside the WebView every navigation stays in the view, except
 * tel: links, which open the dialer. Back steps through page history while there is any. release
 * removes the WebView's child views and destroys it.
 */
package com.fentenix.fastpay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.ui.resource.ResourceUtils;

import java.util.Map;

public class CommonWebActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private WebView webView;
	private TitleBarManageOneClick titleBar;
	private RelativeLayout titleBarBack;
	/**
	 * Values of the "title" extra. Any value other than USER_AGREEMENT shows the bank list title.
	 */
	public static final int USER_AGREEMENT = 0;
	public static final int BANK_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested again after BaseActivity.onCreate, and still before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyboard starts hidden, and showing it neither resizes nor pans the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(ResourceUtils.getLayoutId(this, "fentenix_oneclick_common_web_layout"));
		this.context = this;
		
		//标题栏
		View title = findViewById(ResourceUtils.getId(this, "fentenix_oneclick_title_bar"));
		titleBar = new TitleBarManageOneClick(this, title);
		// A missing extra defaults to USER_AGREEMENT. A value of 1 (BANK_LIST), or any other value
		// such as 5, shows bank_list.
		int index = getIntent().getIntExtra("title", USER_AGREEMENT);
		int masterRId;
		if (index == USER_AGREEMENT){
			masterRId = ResourceUtils.getStringId(this, "user_agreement");
		}else{
			masterRId = ResourceUtils.getStringId(this, "bank_list");
		}
		this.titleBar.setMasterTitle(masterRId);
		this.titleBar.setSubTitle(ResourceUtils.getStringId(this, "bank_common_sub_title"));
		this.titleBar.setRightImageView(-1, View.GONE);
		
		//返回按钮
		this.titleBarBack = ((RelativeLayout) title.findViewById(ResourceUtils.getId(this, "title_bar_layout_back")));
		this.titleBarBack.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				CommonWebActivity.this.finish();
			}
		});
		
		//加载链接
		this.webView = ((WebView) findViewById(ResourceUtils.getId(this, "common_web")));
		this.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		WebSettings ws = this.webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		// Both clients are instance fields set up when the object is built, so they already exist
		// here even though they are declared further down.
		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setWebChromeClient(this.chromeClient);
		
		String key = getIntent().getStringExtra("key");
		if (!TextUtils.isEmpty(key)) {
			// An empty or missing key leaves the WebView blank.
			loadUrl(key);
		}
	}

	public void onClick(View v) {
	}

	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public final void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Logs progress (0 to 100) under an empty tag.
			Log.d("", "progress:" + progress);
		}
	};
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer through ACTION_DIAL, going through BaseActivity's
			// startActivity, which adds NO_USER_ACTION. Every other URL is loaded into this same
			// view, and returning true keeps the WebView from handling it again.
			if (url.startsWith("tel:")) {
				CommonWebActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Both the down and up events of Back are claimed while there is history, but goBack
			// runs only on ACTION_UP, so one press moves back one page.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (view.canGoBack())) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					view.goBack();
				}
				return true;
			}
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	public void loadUrl(String url) {
		// The null check covers calls made before onCreate has looked up the view.
		if (this.webView != null) {
			this.webView.loadUrl(url);
		}
	}

	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (this.webView != null) {
			this.webView.loadUrl(url, additionalHttpHeaders);
		}
	}

	public void release() {
		if (this.webView != null) {
			this.webView.removeAllViews();
			this.webView.destroy();
		}
	}
}
