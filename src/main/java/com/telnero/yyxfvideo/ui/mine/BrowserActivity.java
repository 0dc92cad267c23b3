/*
 * Makes a WebView the whole content and loads the "url" extra with JavaScript on. The
 * WebViewClient keeps tapped links in this view. Back goes through the page history before closing
 * the activity.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnero.yyxfvideo.ui.BaseActivity;

/**
 * Shows the web page of the "url" extra; links open in the same view.
 */
public class BrowserActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }
}
