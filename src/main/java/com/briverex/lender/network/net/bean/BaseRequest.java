package com.briverex.lender.network.net.bean;

import com.briverex.lender.network.net.bean.model.SessionParam;
import com.briverex.lender.network.net.bean.model.SystemParam;

/**
 * Body of every POST to /api/proxy: the apiKey naming the server call, its parameters as a JSON
 * string in data, the sign over both, the device description and the signed-in session (none yet).
 * The getters name the JSON fields the request is sent with.
 */
public class BaseRequest<T> {
    private String apiKey;
    private T data;
    private String sign;
    private SystemParam system;
    private SessionParam session;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public SystemParam getSystem() {
        return system;
    }

    public void setSystem(SystemParam system) {
        this.system = system;
    }

    public SessionParam getSession() {
        return session;
    }
}
