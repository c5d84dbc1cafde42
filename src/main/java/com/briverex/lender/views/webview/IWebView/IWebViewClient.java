package com.briverex.lender.views.webview.IWebView;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of AppWebView. It hands the WebView's page callbacks to four short methods:
 * pageStarted, pageFinished, needOverrideUrlLoading (true keeps the URL out of the WebView) and
 * receivedError.
 */
public abstract class IWebViewClient extends WebViewClient {

    public abstract void pageStarted(WebView view, String url, Bitmap favicon);

    public abstract void pageFinished(WebView view, String url);

    public abstract boolean needOverrideUrlLoading(WebView view, String url);

    public abstract void receivedError(WebView view, int errorCode, String description, String failingUrl);

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return needOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        receivedError(view, errorCode, description, failingUrl);
    }
}
