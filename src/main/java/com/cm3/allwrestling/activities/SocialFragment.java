/*
 * Shows a web page inside the main screen. newInstance keeps the URL in the fragment arguments,
 * and onCreateView builds a JavaScript-enabled WebView in code and loads it.
 */
package com.cm3.allwrestling.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A social page of the site, shown in a WebView inside the main screen.
 */
public class SocialFragment extends Fragment {

    public static SocialFragment newInstance(String httpURL) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        // Keeping the URL in the arguments lets it survive when the system re-creates the
        // fragment.
        args.putString("httpURL", httpURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is created each time the view is created, so the page reloads whenever the
        // fragment's view is rebuilt.
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("httpURL"));
        return webView;
    }
}
