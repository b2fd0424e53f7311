/*
 * Shows a single web page, chosen by pageUrl, in a WebView that fills the whole screen; subclasses
 * override pageUrl to show a different page.
 */
package com.talteria.clogisticsdriver.profile.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talteria.clogisticsdriver.wshelper.Url;

/**
 * Shows the driver's terms and conditions page from the web service.
 */
public class TermsAndConditionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps links that are followed inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // pageUrl is resolved here, so a subclass's override decides which page is loaded.
        webView.loadUrl(pageUrl());
    }

    protected String pageUrl() {
        return Url.DRIVERTERMSANDCONDITION;
    }
}
