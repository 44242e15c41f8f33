/*
 * Shows the page at the "httpURL" intent extra in a WebView with JavaScript on, and uses that URL
 * as the screen title.
 */
package com.cm3.allwrestling.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.util.AppUtils;

/**
 * Shows the page of the extra "httpURL" in a WebView.
 */
public class ExternalPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        AppUtils.setupActivity(this);

        AppUtils.setupToolbar(this);

        String httpURL = getIntent().getStringExtra("httpURL");
        setTitle(httpURL);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // opening a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(httpURL);
    }
}
