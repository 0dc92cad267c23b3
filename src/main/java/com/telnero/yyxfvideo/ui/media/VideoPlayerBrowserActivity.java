/*
 * Opens the "url" extra in a JavaScript-enabled WebView. When the page asks for full screen,
 * WebChromeClient hands over a view, which goes into fullscreen_custom_content while main_content
 * is hidden. Leaving full screen reverses this and tells the page through the saved callback.
 * mCustomView being non-null is the only sign of full screen; onBackPressed and onHideCustomView
 * rely on it.
 */
package com.telnero.yyxfvideo.ui.media;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallero.lcjianlibrary.R;
import com.telnero.yyxfvideo.ui.BaseActivity;

/**
 * Plays the page of the "url" extra in a web view; a video's full-screen view replaces the page
 * until it is left.
 */
public class VideoPlayerBrowserActivity extends BaseActivity {
    private WebView webview_player;
    private View main_content;
    private ViewGroup fullscreen_custom_content;
    /**
     * Non-null exactly while a page's full-screen view is shown.
     */
    private View mCustomView;
    /**
     * Kept from onShowCustomView so onHideCustomView can report the end of full screen.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mCustomView = view;
            mCustomViewCallback = callback;
            // The page's view goes into the full-screen container and the normal content is set to
            // GONE, so only the video takes space.
            fullscreen_custom_content.addView(view);
            fullscreen_custom_content.setVisibility(View.VISIBLE);
            main_content.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so both the web view and onBackPressed can call
            // this without checking.
            if (mCustomView == null)
                return;
            fullscreen_custom_content.removeView(mCustomView);
            fullscreen_custom_content.setVisibility(View.GONE);
            main_content.setVisibility(View.VISIBLE);
            // Cleared before the callback runs, so the activity already counts as out of full
            // screen when the page is told.
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview_video);
        webview_player = (WebView) findViewById(R.id.webview_player);
        main_content = findViewById(R.id.main_content);
        fullscreen_custom_content = (ViewGroup) findViewById(R.id.fullscreen_custom_content);
        // Scripts are switched on, so the player page's scripts can run.
        webview_player.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webview_player.setWebViewClient(new WebViewClient());
        webview_player.setWebChromeClient(mChromeClient);
        // A null extra reaches loadUrl unchanged.
        webview_player.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view with the activity, so the page's activity stops while it is in the
        // background.
        webview_player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview_player.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity is still alive.
        webview_player.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves full screen first, then steps back through page history, and only closes the
        // activity when neither applies.
        if (mCustomView != null)
            mChromeClient.onHideCustomView();
        else if (webview_player.canGoBack())
            webview_player.goBack();
        else
            super.onBackPressed();
    }
}
