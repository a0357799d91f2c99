/*
 * Shows a fixed web page in a WebView under a back button, with a title bar that adapts to notched
 * screens. onCreate sets the layout and hides system UI, then either enables notch display with an
 * immersive status bar or hides the v_title view. After that, initView wires the back button and
 * loads the page. The hardware back key and the back button both step back through the WebView
 * history first, and only leave the page when no history is left. onDestroy tears the WebView down
 * and clears the field, so later lifecycle calls see null.
 */
package com.mitanex.readingBook.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mitanex.readingBook.BuildConfig;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.CutoutUtil;
import com.mitanex.readingBook.utils.StatusBarUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";

    private ImageView iv_back;
    /**
     * Loaded once in initView; it is kept apart from BuildConfig.ABOUT_URL, so editing one does
     * not change the other.
     */
    private static final String ABOUT_URL = "http://docs.example/index/index/articleinfo?id=3";
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        hideBottomUIMenu();
        // On notched screens the content is drawn into the cutout with an immersive status bar;
        // otherwise v_title is set to GONE, so it takes no space in the layout.
        if (CutoutUtil.hasNotchScreen(this)) {
            CutoutUtil.setNotchDisplay(this);
            StatusBarUtil.setImmersiveStatusBar(this, true);
        } else {
            View view = findViewById(R.id.v_title);
            view.setVisibility(View.GONE);
        }
        initView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        mWebview = findViewById(R.id.wv_about);

        setUpWebViewDefaults(mWebview);
        mWebview.loadUrl(ABOUT_URL);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Enable pinch to zoom without the zoom buttons
        settings.setBuiltInZoomControls(true);

        // Allow use of Local Storage
        settings.setDomStorageEnabled(true);

        // Hide the zoom controls
        settings.setDisplayZoomControls(false);

        // Enable remote debugging via chrome://inspect in debug builds
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow HTTP content inside HTTPS pages
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while the page has history.
        // Otherwise handling falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The null check and the nulling at the end make a second pass through this teardown do
        // nothing.
        if (mWebview != null) {
            // A blank page is loaded first, so the current page's content is dropped before the
            // view is detached.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            // The WebView is removed from its parent before destroy(), since destroy is meant to
            // be called on a detached WebView.
            ViewParent parent = mWebview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebview);
            }
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.destroy();

            mWebview = null;
        }

        super.onDestroy();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only iv_back is registered with this listener, so other ids are ignored.
        if (id == R.id.iv_back) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
        }
    }
}
