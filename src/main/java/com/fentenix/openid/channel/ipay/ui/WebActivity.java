/*
 * Loads the URL from the "PARAM_REQUIRED_STRING_URL" extra into a WebView, under a title bar that
 * reads "返回游戏". Orientation comes from the "mark_landscape" value in the "fentenix_config"
 * preferences. The hardware back key and the title-bar back area both step back through the
 * WebView history first. They close the activity only once no history remains. An empty URL shows
 * a centred toast and finishes at once.
 */
package com.fentenix.openid.channel.ipay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * 展示网页的Activity
 */
public class WebActivity extends Activity implements OnClickListener {

    private WebView webView;
    private RelativeLayout backLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置横竖版  0横版；其他竖版
        SharedPreferences sharedPreferences = getSharedPreferences("fentenix_config", MODE_PRIVATE);
        // If the key was never stored, the default of 1 applies, so the page is portrait unless 0
        // was saved.
        int mark = sharedPreferences.getInt("mark_landscape", 1);
        if (mark == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(ResourceUtils.getLayoutId(this,
                "ipay_openid_webview_layout"));

        Intent intent = getIntent();
        // A missing extra gives null. Null is not equal to "", so it takes the loading branch
        // below, not the error branch.
        String webUrl = intent.getStringExtra("PARAM_REQUIRED_STRING_URL");

        webView = (WebView) findViewById(ResourceUtils.getId(this, "about_contents"));

        titleView = (TextView)findViewById(ResourceUtils.getId(this, "tv_left_title_master"));
        backLayout = (RelativeLayout)findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
        backLayout.setOnClickListener(this);

        titleView.setText("返回游戏");

        // Only the exact empty string counts as an error here.
        if (!"".equals(webUrl)) {
            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes every load fetch from the network, without falling back to
            // cached copies.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webView.loadUrl(webUrl);
        } else {
            Toast toast = Toast.makeText(WebActivity.this, "网络错误！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The toast is tied to the application, so it stays on screen after this activity
            // finishes.
            WebActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors onClick, so the system back key and the title-bar back area behave the same way.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    public void onClick(View v) {
        // This listener is set only on backLayout. The id comparison keeps it limited to that view
        // if it is ever attached elsewhere.
        if (v.getId() == ResourceUtils.getId(this, "title_bar_layout_back")) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
