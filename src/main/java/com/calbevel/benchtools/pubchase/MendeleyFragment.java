package com.calbevel.benchtools.pubchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;

/**
 * Shows the Mendeley link page whose URL (with this installation's uid) comes in the argument
 * "mendeley_key". Links, including the sign-in, stay inside the WebView.
 */
public class MendeleyFragment extends ContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_webview, container, false);
        WebView webView = (WebView) view.findViewById(R.id.article_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("mendeley_key"));
        return view;
    }
}
