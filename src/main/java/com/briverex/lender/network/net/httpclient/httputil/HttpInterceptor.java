/*
 * Supplies the base URL and common headers for outgoing HTTP requests.
 */
package com.briverex.lender.network.net.httpclient.httputil;

import java.util.Map;

public interface HttpInterceptor {

    String getBaseUrl();

    Map<String, String> getHeaders();
}
