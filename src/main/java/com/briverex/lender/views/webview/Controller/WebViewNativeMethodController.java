/*
 * Gives page JavaScript one native message channel. postMessage, marked as a JavaScript interface,
 * passes its JSON string with the action "postMessage" to interceptionPostMessage. That method
 * returns false here, so a message does nothing until a subclass overrides it.
 */
package com.briverex.lender.views.webview.Controller;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.briverex.lender.views.webview.View.AppWebView;

import java.io.Serializable;

/**
 * 将Android方法封装给Web调用
 */
public class WebViewNativeMethodController implements Serializable {

    /**
     * Kept from the constructor for subclasses to use; nothing here reads it.
     */
    private Context context;

    private AppWebView webView;


    public WebViewNativeMethodController(Context context, AppWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * WebView-JS，JS调用Android方法回调
     * 信息交换通道
     *
     * @param paramJson 参数内容，需要JSON格式
     */
    @JavascriptInterface
    public void postMessage(final String paramJson) {
        if (interceptionPostMessage("postMessage", paramJson)) return;
    }

    /**
     * 拦截JS消息，默认不拦截
     *
     * @param action    拦截文本，根据具体需求设置
     * @param paramJson 参数内容，需要JSON格式
     * @return 是否已拦截
     */
    public boolean interceptionPostMessage(String action, String paramJson) {
        // False means "not intercepted"; a subclass returns true after handling the message.
        return false;
    }

}
