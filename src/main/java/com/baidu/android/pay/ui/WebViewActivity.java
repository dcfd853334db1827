/*
 * Fills a fixed web-view layout from two optional extras: an empty or missing title leaves the
 * title as it is, and an empty or missing URL leaves the page unloaded.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.pay.resource.ResourceHelper;

/**
 * A wallet web page: "jump_url" is loaded, "webview_title" names the string shown as the title.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void initView(String layoutName) {
        super.initView("ebpay_activity_webview");
        String title = getIntent().getStringExtra("webview_title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        WebView web = (WebView) findViewById(ResourceHelper.getId(this, "ebpay_webview"));
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("jump_url");
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }
}
