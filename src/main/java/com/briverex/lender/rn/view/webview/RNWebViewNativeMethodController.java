/*
 * Routes each message a page posts in the web view to an optional listener, passing the method
 * name and JSON parameters unchanged. RNWebView creates it and sets its listener.
 */
package com.briverex.lender.rn.view.webview;

import android.content.Context;

import com.briverex.lender.views.webview.Controller.WebViewNativeMethodController;
import com.briverex.lender.views.webview.View.AppWebView;

public class RNWebViewNativeMethodController extends WebViewNativeMethodController {

    private RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener;

    public RNWebViewNativeMethodController(Context context, AppWebView webView) {
        super(context, webView);
    }

    @Override
    public boolean interceptionPostMessage(String methodName, String paramJson) {
        if(onJavascriptInterfaceListener != null){
            onJavascriptInterfaceListener.OnJavascriptInterface(methodName,paramJson);
        }
        return true;
    }

    public void setOnJavascriptInterfaceListener(RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener) {
        this.onJavascriptInterfaceListener = onJavascriptInterfaceListener;
    }
}
