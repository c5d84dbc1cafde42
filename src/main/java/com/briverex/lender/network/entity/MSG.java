package com.briverex.lender.network.entity;

import com.briverex.lender.utils.FJson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a request or task handed to IUIController.refreshUI: whether it succeeded, the server's
 * (or local) code and message, the parsed data, the raw response text and the caller's target object.
 */
public class MSG {
    private boolean success;
    private String code;
    private String msg;
    private Object data;
    private String responseData;
    private Object targetObj;

    public MSG(boolean success, String code, String msg) {
        this(success, code, msg, null);
    }

    public MSG(boolean success, String code, String msg, Object data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public MSG setResponseData(String responseData) {
        this.responseData = responseData;
        return this;
    }

    public MSG setTargetObj(Object targetObj) {
        this.targetObj = targetObj;
        return this;
    }

    /**
     * JSON of success, code, msg, data and the raw response, for the request log.
     */
    public String toJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        map.put("responseData", responseData);
        return FJson.toJSONString(map);
    }
}
