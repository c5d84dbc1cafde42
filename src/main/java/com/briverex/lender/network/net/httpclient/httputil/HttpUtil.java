/*
 * Sends asynchronous HTTP requests through a lazily created singleton holding two OkHttp clients:
 * a 5-second client for JSON posts and a 15-second client for downloads. Each request resolves a
 * relative URL against the interceptor's base URL, copies the interceptor's headers onto the
 * builder, tells the handler the URL and body, calls its onStart, then enqueues the call with the
 * handler as its callback.
 */
package com.briverex.lender.network.net.httpclient.httputil;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.net.httpclient.CustomResponseHandler;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed instance.
     */
    private volatile static HttpUtil mInstance;
    /**
     * Static but assigned only in init, which runs from the private constructor, so both clients
     * are built once along with the singleton.
     */
    private static OkHttpClient mOkHttpClient = null;
    private static OkHttpClient mDownOrUpLoadClient = null;
    /**
     * 头部设置，如果有多个公共的头部，在此类提供时需要循环全部设置
     */
    private HttpInterceptor httpInterceptor = new HttpInterceptor() {
        // Relative paths are the app backend's; no header is common to every request.
        @Override
        public String getBaseUrl() {
            return LoanApplication.getInstance().getAppBuildConfig().getBaseUrl();
        }

        @Override
        public Map<String, String> getHeaders() {
            return null;
        }
    };

    private HttpUtil() {
        init();
    }

    /**
     * Both clients use HTTP/1.1 only, no retry on connection failure, no cache and no cookies.
     * Each has its own dispatcher capped at 10 concurrent requests per host and a pool keeping up
     * to 10 idle connections for 5 minutes. They differ only in their 5000 ms versus 15000 ms
     * timeouts.
     */
    private void init() {
        Dispatcher mDispatcher = new Dispatcher();
        mDispatcher.setMaxRequestsPerHost(10);
        mOkHttpClient = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(false)
                .cache(null)
                .cookieJar(CookieJar.NO_COOKIES)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(mDispatcher)
                .build();

        Dispatcher mDownOrUploadDispatcher = new Dispatcher();
        mDownOrUploadDispatcher.setMaxRequestsPerHost(10);
        mDownOrUpLoadClient = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(false)
                .cache(null)
                .cookieJar(CookieJar.NO_COOKIES)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(mDownOrUploadDispatcher)
                .build();
    }

    public static HttpUtil getInstance() {
        // The unlocked check lets later calls skip synchronization, and the second check inside
        // the lock stops two threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtil();
                }
            }
        }
        return mInstance;
    }

    private void setHeaders(Request.Builder builder) {
        if (builder == null || httpInterceptor == null) {
            return;
        }
        Map<String, String> headerMap = httpInterceptor.getHeaders();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                // Entries with a null or empty key or value are skipped, and header() replaces any
                // earlier value of the same name.
                if (key != null && !"".equals(key) && value != null && !"".equals(value)) {
                    builder.header(key, value);
                }
            }
        }
    }

    public void post(String url, String jsonParams, final CustomResponseHandler responseHandler) {
        url = getAbsoluteUrl(url);
        responseHandler.setRequestUrl(url);
        responseHandler.setRequest(jsonParams);
        responseHandler.onStart();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);

        Request.Builder builder = new Request.Builder();
        setHeaders(builder);
        Request request = builder.post(requestBody)
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .addHeader("Connection", "close")
                .build();

        Call call = mOkHttpClient.newCall(request);

        // enqueue returns at once, and the handler's callbacks run later on an OkHttp dispatcher
        // thread.
        call.enqueue(responseHandler);
    }

    public void download(String url, final CustomResponseHandler responseHandler) {
        url = getAbsoluteUrl(url);
        responseHandler.setRequestUrl(url);
        responseHandler.setRequest(null);
        responseHandler.onStart();

        Request.Builder builder = new Request.Builder();
        setHeaders(builder);
        // No method is set, so the builder sends a GET with no body.
        Request request = builder.url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        Call call = mDownOrUpLoadClient.newCall(request);
        call.enqueue(responseHandler);
    }

    private String getAbsoluteUrl(String url) {
        // Any url not beginning with "http" counts as relative, and the base URL is prepended
        // verbatim with no separator added, so "/loan/list" becomes the base URL followed by
        // "/loan/list". url must not be null.
        if (!url.startsWith("http") && httpInterceptor != null) {
            return httpInterceptor.getBaseUrl() + url;
        }
        return url;
    }
}
