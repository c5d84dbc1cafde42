/*
 * Configures a WebView the same way from every constructor through init. init applies page
 * settings, extends the user agent and installs a client that hands URL loads to UriUtils. It then
 * registers a native-method controller for JavaScript as "AndroidWisdom", sets a downloader that
 * is created on first use, and enables remote debugging in debug builds. The controller comes from
 * the overridable getWebViewNativeMethodController, or a default one when that returns null.
 */
package com.briverex.lender.views.webview.View;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.DownLoadUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.UriUtils;
import com.briverex.lender.utils.Util;
import com.briverex.lender.views.webview.Controller.WebViewNativeMethodController;
import com.briverex.lender.views.webview.IWebView.IWebViewClient;

/**
 * 项目统一的WebView，做了一些基础统一配置。
 */
public class AppWebView extends WebView {

    /**
     * Set first in init, because the user agent, default controller, URL handling and downloader
     * all read it.
     */
    private Context mContext = null;

    /**
     * Null until the first download starts, then reused for later downloads.
     */
    private DownLoadUtil downLoadUtil;

    /**
     * Object exposed to page JavaScript; assigned once during construction.
     */
    private WebViewNativeMethodController webViewNativeMethodController;

    public AppWebView(Context context) {
        super(context);
        init(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化基础配置
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        // Runs inside the constructor, so an override executes before a subclass's own field
        // initializers have run.
        webViewNativeMethodController = getWebViewNativeMethodController();
        if(null == webViewNativeMethodController) {
            webViewNativeMethodController = new WebViewNativeMethodController(mContext, this);
        }
        // The controller must already be set here, because initGlobalWebViewJsMethod registers
        // whatever this field holds.
        initWebSetting();//WebView基础设置
        initUserAgent();//针对WebView修改协议上的UA
        initWebViewClient();//拦截WEBVIEW加载连接的跳转等操作
        initGlobalWebViewJsMethod();//全局JS方法注册
        initDownLoader();//初始化下载器
        initWebDebug();// WebView调试
    }

    /**
     * WebSetting具体设置
     */
    private void initWebSetting() {
        WebSettings webSetting = this.getSettings();
        //使得WebView支持JS调用
        webSetting.setJavaScriptEnabled(true);
        //禁止WebView缩放
        webSetting.setSupportZoom(false);
        //自适应分辨率大小
        webSetting.setUseWideViewPort(true);
        // Together with the wide viewport, loads pages zoomed out so their width fits the view.
        webSetting.setLoadWithOverviewMode(true);
        //设置WebView默认编码
        webSetting.setDefaultTextEncodingName("utf-8");
        //设置WebView缓存模式为不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许WebView访问Content Provider
        webSetting.setAllowContentAccess(true);
        // 启用WebView访问文件数据
        webSetting.setAllowFileAccess(true);
        //混合模式配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, following the
            // platform's own rules; the call needs API 21 or later.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 启用WebView的DOM存储
        webSetting.setDomStorageEnabled(true);
        // 启用WebView的数据库存储API
        webSetting.setDatabaseEnabled(true);
    }

    /**
     * User-Agent
     * （在原UA后追加平台、应用名、包名和版本）
     */
    private void initUserAgent() {
        String userAgent = getSettings().getUserAgentString();

        // Each piece ends with a space, so the result reads "<default UA> Android WisdomApp
        // <package>/<versionName>".
        userAgent += " Android ";
        userAgent += "WisdomApp ";
        userAgent += mContext.getPackageName() + "/" + Util.getVersionName(mContext.getApplicationContext());

        getSettings().setUserAgentString(userAgent);
        L.v("initUserAgent=====>" + userAgent);
    }

    /**
     * WebViewClient 可以拦截WEBVIEW加载连接的操作
     */
    private void initWebViewClient() {
        setWebViewClient(new IWebViewClient() {
            @Override
            public void pageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void pageFinished(WebView view, String url) {

            }

            /**
             * WebView 请求加载 URL 时调用此方法
             * @param view
             * @param url
             */
            @Override
            public boolean needOverrideUrlLoading(WebView view, String url) {
                // The boolean from UriUtils.processResult is returned unchanged as this client's
                // decision on whether to take over the load.
                return UriUtils.processResult(mContext, url);
            }

            @Override
            public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the failing URL is logged; the error code and description are dropped.
                L.d(failingUrl);
            }
        });
    }

    /**
     * 全局 JS方法注册 即 JS通过 "AndroidWisdom.方法名" 调用原生方法
     */
    @SuppressLint("JavascriptInterface")
    private void initGlobalWebViewJsMethod() {
        L.v("initGlobalWebViewJsMethod=========>");
        // Pages call AndroidWisdom.postMessage(json); only methods marked @JavascriptInterface are
        // reachable from script.
        this.addJavascriptInterface(webViewNativeMethodController, "AndroidWisdom");
    }

    /**
     * WebView下载APP
     */
    private void initDownLoader() {
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downLoadUtil == null) {
                    downLoadUtil = new DownLoadUtil(mContext);
                }
                // The current page title is passed along with the URL.
                downLoadUtil.download(url, AppWebView.this.getTitle());
            }
        });
    }

    /**
     * WebView调试
     */
    private void initWebDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static switch affects every WebView in the process, not just this one.
            if (LoanApplication.getInstance().getAppBuildConfig().isDebugMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Returning a non-null controller replaces the default one; init calls this hook during
     * construction.
     */
    public WebViewNativeMethodController getWebViewNativeMethodController() {
        return null;
    }

}
