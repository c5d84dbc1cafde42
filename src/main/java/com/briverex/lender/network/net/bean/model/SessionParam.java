package com.briverex.lender.network.net.bean.model;

/**
 * Signed-in session sent with a request; its token takes part in the request sign.
 */
public class SessionParam {
    private String token;

    public String getToken() {
        return token;
    }
}
