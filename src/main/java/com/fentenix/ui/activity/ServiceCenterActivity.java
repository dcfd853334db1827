/*
 * Shows the payment service center screen. It has a title bar whose back area closes the activity,
 * and a WebView that loads the help URL from PayConfigHelper when one is set. The WebViewClient
 * keeps link navigation inside the same view and hands tel: links to the dialer. It also lets the
 * back key step through page history before normal key handling applies.
 */
package com.fentenix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;

import java.util.Map;

/***
 * 服务中心页面
 */

public class ServiceCenterActivity extends BaseActivity {
	private TitleBarManageUI titleBarManager;
	private RelativeLayout backLayout;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
	}

	private void initView() {
		setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_service_center_layout"));
		View titlebar = findViewById(ResourceUtils.getId(this, "title_bar"));
		titleBarManager = new TitleBarManageUI(this, titlebar);
		// 设置主标题
		titleBarManager.setMasterTitle("云汇服务中心");
		titleBarManager.setSubTitle(PayConfigHelper.getInstance().getPayHub_title());
		backLayout = (RelativeLayout) titlebar.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The WebView is given LinearLayout parameters that fill both directions, replacing the
		// sizing from the layout file.
		webView = (WebView) findViewById(ResourceUtils.getId(this, "aipay_service_view"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		String helpurl = PayConfigHelper.getInstance().getHelpUrl();
		// A null or empty help URL leaves the view blank, because no page is loaded at startup.
		if(!TextUtils.isEmpty(helpurl)){
			loadUrl(helpurl);
		}
	}
	
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// Each progress step is only logged, with an empty tag, and no progress indicator is
			// driven from here.
			Log.d("", "progress:"+newProgress);
		}
		
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer with the number filled in and place no call. Every other
			// URL is loaded into this same view. Returning true in both cases tells the WebView
			// the app has handled the navigation.
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			}else{
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// With page history, goBack runs only on key up, but true is returned for key down as
			// well so the WebView does not process either half. Without history the default
			// handling decides.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()){
				if(event.getAction() == KeyEvent.ACTION_UP){
					view.goBack();
				}
				return true;
			}
			return super.shouldOverrideKeyEvent(view, event);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	
	/**
	 * Both overloads do nothing while the WebView is still null. The map overload sends its
	 * entries as extra HTTP headers.
	 */
	public void loadUrl(String url){
		if(webView != null){
			webView.loadUrl(url);
		}
	}
	public void loadUrl(String url, Map<String, String> map){
		if(webView != null){
			webView.loadUrl(url, map);
		}
	}
	/**
	 * Child views are removed before destroy(). The field still holds the destroyed instance
	 * afterwards, so nothing should be loaded into it.
	 */
	public void release(){
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * The Home key callbacks from BaseActivity are left empty, so Home presses trigger nothing on
	 * this screen.
	 */
	@Override
	public void onHomePressed() {
		
	}

	@Override
	public void onHomeLongPressed() {
		
	}
	
}
