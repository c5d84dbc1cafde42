/*
 * Turns HTTP results into MSG objects and hands them to the UI controller registered under
 * identification, tagged with taskId. On success the body is parsed into BaseResponse<T>; on
 * failure parseError builds the message. Both paths attach the raw body and targetObj before
 * handlerMsg. The handler is its own ParameterizedType for FJson: the raw type is BaseResponse and
 * the type argument comes from the subclass's generic superclass. It must therefore be created as
 * an anonymous subclass, such as new GsonCustomResponseHandler<Foo>(id, key) {}.
 */
package com.briverex.lender.network.net.httpclient;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.entity.MSG;
import com.briverex.lender.network.net.bean.BaseResponse;
import com.briverex.lender.network.task.IUIController;
import com.briverex.lender.network.task.TaskManager;
import com.briverex.lender.network.util.NetLog;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonCustomResponseHandler<T> extends CustomResponseHandler implements ParameterizedType {
    private String identification;
    private int taskId;

    public GsonCustomResponseHandler(int taskId, String identification) {
        this.taskId = taskId;
        this.identification = identification;
    }

    @Override
    public void onSuccess(int httpStatusCode, Map<String, List<String>> headerMap, String responseBody, Object targetObj) {
        super.onSuccess(httpStatusCode, headerMap, responseBody, targetObj);
        MSG msg;
        BaseResponse<T> baseResponse = null;
        try {
            // Passing this as the type makes FJson parse data as T. If the handler is not a
            // generic subclass, getActualTypeArguments throws, the exception is caught here, and
            // the result becomes the "1001" parse-error MSG.
            baseResponse = FJson.parseObject(responseBody, this);
        } catch (Exception e) {
            NetLog.e("response=====> " + e.toString());
        }
        if (baseResponse == null) {
            msg = new MSG(false, "1001", "数据解析异常", null);
        } else {
            String code = baseResponse.getCode();
            // Only the exact code "success" counts; any other code, null included, gives a failed
            // MSG that still carries the server's message and data.
            if ("success".equals(code)) {
                msg = new MSG(true, baseResponse.getCode(), baseResponse.getMessage(), baseResponse.getData());
            } else {
                msg = new MSG(false, baseResponse.getCode(), baseResponse.getMessage(), baseResponse.getData());
            }
        }
        msg.setResponseData(responseBody).setTargetObj(targetObj);
        handlerMsg(msg);
    }

    @Override
    public void onFailure(int statusCode, Map<String, List<String>> headerMap, String responseBody, Throwable error, Object targetObj) {
        super.onFailure(statusCode, headerMap, responseBody, error, targetObj);
        // parseError always returns code "1000"; for example, status 500 gives the server-error
        // text with 500 appended.
        MSG msg = parseError(statusCode, responseBody, null, error);
        msg.setResponseData(responseBody).setTargetObj(targetObj);
        handlerMsg(msg);
    }

    @Override
    public Type[] getActualTypeArguments() {
        // For new GsonCustomResponseHandler<Foo>(...){} the generic superclass is
        // GsonCustomResponseHandler<Foo>, giving [Foo]; a plain instance's superclass is
        // CustomResponseHandler, a Class, so this throws.
        Class clz = getClass();
        Type type = clz.getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("没传泛型,请带上{}...");
        }
        ParameterizedType p = (ParameterizedType) type;
        return p.getActualTypeArguments();
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return BaseResponse.class;
    }

    protected void handlerMsg(MSG msg) {
        if (LoanApplication.getInstance().getAppBuildConfig().isDebugMode()) {
            StringBuffer sb = new StringBuffer();
            sb.append("requestUrl:   " + requestUrl);
            sb.append("\n\nrequest:   " + request);
            sb.append("\n\nresponse:   " + (msg != null ? msg.toJson() : ""));
            // A null or empty apiKey puts the log under "android".
            String dirName = null != apiKey && !"".equals(apiKey)? apiKey :"android";
            LogCatHelper.getInstance().writeReqToFile(dirName,sb.toString());
        }

        // With no identification, or no controller registered under it (for example, after the
        // activity's onDestroy), the MSG is dropped without notice.
        if (identification != null) {
            IUIController uiController = TaskManager.getInstance().getUIController(identification);
            if (uiController != null) {
                uiController.refreshUI(taskId, msg);
            }
        }
    }
}
