/*
 * Records network request and response pairs sent from JavaScript under the "nativeDebug" module
 * name, but only in debug builds. logRequest turns the two maps into JSON and logs them to the
 * console unless RN debug mode is on. It always writes a combined text record to a file through
 * LogCatHelper, keyed by apiKey.
 */
package com.briverex.lender.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;

public class RNDebugLogModule extends ReactContextBaseJavaModule {

    public RNDebugLogModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "nativeDebug";
    }

    @ReactMethod
    public void logRequest(String requestUrl, String apiKey, ReadableMap request, ReadableMap response) {
        if (LoanApplication.getInstance().getAppBuildConfig().isDebugMode()) {
            HashMap<String, Object> reqMap = null;
            // Only native maps are converted; null or other ReadableMap types leave the content as
            // an empty string.
            if (request != null && request instanceof ReadableNativeMap) {
                ReadableNativeMap readableNativeMap = (ReadableNativeMap) request;
                reqMap = readableNativeMap.toHashMap();
            }
            HashMap<String, Object> resMap = null;
            if (response != null && response instanceof ReadableNativeMap) {
                ReadableNativeMap readableNativeMap = (ReadableNativeMap) response;
                resMap = readableNativeMap.toHashMap();
            }

            String reqContent = "";
            if (reqMap != null) {
                reqContent = FJson.toJSONString(reqMap);
            }

            String resContent = "";
            if (resMap != null) {
                resContent = FJson.toJSONString(resMap);
            }

            // Console output is skipped in RN debug mode, but the file write below happens in
            // either case.
            if (!LoanApplication.getInstance().getAppBuildConfig().isRnDebugMode()) {
                L.v("requestUrl=====> " + requestUrl);
                L.v("request=====> " + apiKey + "   " + reqContent);
                L.v("response=====> " + apiKey + "   " + resContent);
            }
            // The record is a set of labelled blocks separated by blank lines, for example
            // "requestUrl:   u\n\napiKey:   k\n\nrequest:   {...}\n\nresponse:   {...}".
            StringBuffer sb = new StringBuffer();
            sb.append("requestUrl:   " + requestUrl);
            sb.append("\n\napiKey:   " + apiKey);
            sb.append("\n\nrequest:   " + reqContent);
            sb.append("\n\nresponse:   " + resContent);

            LogCatHelper.getInstance().writeReqToFile(apiKey, sb.toString());
        }
    }

}
