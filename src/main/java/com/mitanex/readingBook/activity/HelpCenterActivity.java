/*
 * Reuses the about screen from the parent class and then points its WebView at the help-center
 * URL.
 */
package com.mitanex.readingBook.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.mitanex.readingBook.BuildConfig;
import com.mitanex.readingBook.R;

/**
 * 帮助中心：与关于我们同一页面，加载 HELPCENTER_URL
 */
public class HelpCenterActivity extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so wv_about is looked up only after the parent has finished
        // its setup.
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.wv_about)).loadUrl(BuildConfig.HELPCENTER_URL);
    }
}
