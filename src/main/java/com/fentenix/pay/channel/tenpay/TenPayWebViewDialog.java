/*
 * Shows a full-screen dialog that hosts a WebView, loads a payment page and watches its navigation
 * to report the outcome through ITenPayWebViewCallback. onCreate builds the layout, starts loading
 * url and installs a WebViewClient that shows a spinner while pages load. When navigation reaches
 * a URL starting with callBackUrl, the query text decides between success and a non-forced cancel.
 * Load errors report PayError, and Back either steps through the WebView history or reports a
 * forced cancel. The client reads callBackUrl and callback on each navigation, so set them before
 * the dialog is shown.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fentenix.utils.Logger;

public class TenPayWebViewDialog extends Dialog {

	private static final String TAG = TenPayWebViewDialog.class.getSimpleName();
	private Activity activity;
	private String url;
	private WebView webView;
	/**
	 * Spinner shown on each page start and dismissed on finish or error; it is set to null once
	 * the callback URL is reached, so later page events skip it.
	 */
	private ProgressDialog progressDialog;
	// cancel or success or network error

	private ITenPayWebViewCallback callback;
	/**
	 * Prefix matched with startsWith against each navigated URL.
	 */
	private String callBackUrl = "http://www.paycallback.example/"; // 财付通回调页面

	public void SetCallBackUrl(String url) {
		this.callBackUrl = url;
	}

	public void SetPayCallback(ITenPayWebViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * The Activity is kept because the WebView and ProgressDialog are built from it; url is not
	 * loaded until onCreate.
	 */
	public TenPayWebViewDialog(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		this.url = url;
	}

	/**
	 * PaySuccess and PayCancel(false) come from a callback URL, PayCancel(true) from Back with no
	 * history, and PayError from a WebView load error with its description.
	 */
	public interface ITenPayWebViewCallback {
		void PaySuccess();

		void PayCancel(boolean isForced);

		void PayError(String msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// come before addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout.LayoutParams mLParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout mBaseLayout = new RelativeLayout(this.getContext());
		mBaseLayout.setLayoutParams(mLParams);

		webView = new WebView(activity);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT));
		mBaseLayout.addView(webView);

		this.addContentView(mBaseLayout, mLParams);

		webView.loadUrl(url);
		Logger.debug("webview loading。。。");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 
		 
            // Built once and not cancelable, so the user cannot dismiss it while a page is
            // loading.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                 
                progressDialog.setMessage("加载中...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
            }

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    Logger.info("onPageFinished url " + url);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.debug("onPageStarted url " + url);
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.trace(TAG,"shouldOverrideUrlLoading","shouldOverrideUrlLoading loading url " + url);
                    if (url.startsWith(callBackUrl)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Loading stops before the result is reported, so the callback page itself
                        // is not rendered.
                        view.stopLoading();
                        if (url.contains("pay_result=0"))
                            callback.PaySuccess();
                        else
                            callback.PayCancel(false);
                    }
                    // The default return is false, which leaves the WebView to keep handling the
                    // URL itself.
                    return super.shouldOverrideUrlLoading(view, url);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    Logger.debug("onReceivedError failingUrl " + failingUrl + " errorCode:" + errorCode);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The spinner is dismissed but kept, so a later page load can show it again.
                    if (callback != null)
                        callback.PayError(description);
                }

                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                        SslError error) {
                    // Any SSL error cancels the load instead of continuing with it.
                    handler.cancel();
                };

            });
	}

	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.trace("TenPayWebViewDialog","onKeyDown","onKeyDown curr url:" + webView.getUrl());
		// Back steps through the WebView history first; only when there is none is a forced cancel
		// reported.
		if (webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webView.goBack();
			return true;
		}
		if (callback != null && keyCode == KeyEvent.KEYCODE_BACK)
			callback.PayCancel(true);
		return super.onKeyDown(keyCode, event);
	}

}
