package com.briverex.lender.network.net.httpclient;

import com.briverex.lender.network.entity.MSG;
import com.briverex.lender.network.task.UIOnMainThread;
import com.briverex.lender.network.util.NetLog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomResponseHandler implements Callback {
    protected String requestUrl;
    protected String apiKey;
    protected Object request;

    /**
     * 是否同步请求数据
     */
    protected boolean isSync;

    protected Object targetObj; /** 对象，用于返回响应参数 */

    /**
     * Fired when the request is started, override to handle in your own code
     */
    public void onStart() {
        NetLog.v("requestUrl=====> " + requestUrl);
        NetLog.v("request=====> " + apiKey + "   " + request);
    }

    /**
     * Fired in all cases when the request is finished, after both success and failure, override to handle in your own code
     */
    public void onFinish() {
    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     *
     * @param responseBody
     * @param targetObj
     */
    public void onSuccess(int httpStatusCode, Map<String, List<String>> headerMap, String responseBody, Object targetObj) {
    }

    public void onSuccess(int httpStatusCode, Map<String, List<String>> headerMap, File fileBody, Object targetObj) {
    }

    /**
     * Fired when a request fails and throwable/response payload will be passed
     *
     * @param statusCode
     * @param headerMap
     * @param responseBody
     * @param error
     * @param targetObj    对象，用于返回响应参数
     *                     <p>
     *                     statusCode: Status Code from header
     *                     headerMap:  All response HTTP headers map
     *                     responseBody: Raw string response
     */
    public void onFailure(int statusCode, Map<String, List<String>> headerMap, String responseBody, Throwable error, Object targetObj) {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        onFinish();
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(-1, null, null, e, targetObj);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        onFinish();
        try {
            final String responseString = response.body().string();

            deliver(new Runnable() {
                @Override
                public void run() {
                    parseResponse(response, responseString);
                }
            });
        } catch (final IOException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    onFailure(response.code(), null, null, e, targetObj);
                }
            });
        }
    }

    /**
     * A sync request is answered on the calling thread, an async one on the main thread.
     */
    private void deliver(Runnable answer) {
        if (isSync) {
            answer.run();
        } else {
            UIOnMainThread.runOnUiThread(answer);
        }
    }

    private void parseResponse(Response response, String responseString) {

        NetLog.v("response=====> " + apiKey + "   " + responseString);
        if (response.code() == 200) {
            onSuccess(response.code(), response.headers().toMultimap(), responseString, targetObj);
        } else {
            onFailure(response.code(), response.headers().toMultimap(), responseString, null, targetObj);
        }
    }

    protected MSG parseError(int statusCode, String responseString, JSONObject errorResponse, Throwable throwable) {
        NetLog.v("response=====> " + apiKey + "    throwable:  statusCode:  " + statusCode +
                "  throwable:  " + throwable + "  Url:" + requestUrl + "  Response:" + responseString);
        String msg = null;
        if (statusCode == 404 || statusCode == 500) {
            msg = "服务端错误" + statusCode;
        } else if (responseString != null && !"".equals(responseString)) {
            msg = responseString;
        } else if (errorResponse != null && errorResponse.toString() != null && !"".equals(errorResponse.toString())) {
            msg = errorResponse.toString();
        } else if (throwable != null) {
            if (throwable instanceof JSONException) {
                msg = "数据解析异常";
            } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {
                msg = "服务链接超时";
            } else if (throwable instanceof UnknownHostException) {
                msg = "请检查您的网络连接是否异常";
            } else if (throwable.getMessage() != null && !"".equals(throwable.getMessage())) {
                if (throwable.getMessage().toLowerCase().contains("UnknownHostException".toLowerCase())) {
                    msg = "请检查您的网络连接是否异常";
                } else if (throwable.getMessage().toLowerCase().contains("timed out")) {
                    msg = "服务链接超时";
                }
            }
        } else {
            msg = "未知异常";
        }
        // A throwable none of the checks above name gets the same text.
        if (msg == null) msg = "未知异常";

        return new MSG(false, "1000", msg);
    }


    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRequest(Object request) {
        this.request = request;
    }
}
