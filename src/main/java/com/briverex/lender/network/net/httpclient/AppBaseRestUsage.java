/*
 * Builds and sends signed POST requests. The params object becomes a JSON string in BaseRequest's
 * data, which is signed together with the apiKey. A SystemParam describing the package, app and
 * bundle versions, OS, device and channel is attached, and the whole request is posted as JSON to
 * the configured base URL plus a path. Subclasses call post with an apiKey and a handler that
 * receives the response.
 */
package com.briverex.lender.network.net.httpclient;

import android.content.Context;
import android.os.Build;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.net.bean.BaseRequest;
import com.briverex.lender.network.net.bean.model.SystemParam;
import com.briverex.lender.network.net.httpclient.httputil.HttpUtil;
import com.briverex.lender.rn.manager.RNBundleManager;
import com.briverex.lender.utils.ChannelUtil;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.MD5Util;
import com.briverex.lender.utils.Util;

public class AppBaseRestUsage
{
    protected void post(Context context,String apiKey,Object params, CustomResponseHandler responseHandler){
        // The default path is "/api/proxy"; the apiKey chooses the operation.
        post(context,"/api/proxy",apiKey,params,responseHandler);
    }
    protected void post(Context context,String urlFoot,String apiKey,Object params, CustomResponseHandler responseHandler){
        try {
            BaseRequest<String> baseRequest = new BaseRequest<String>();
            baseRequest.setApiKey(apiKey);
            // Null params are sent as "{}", so data and signature are always computed over a JSON
            // object string.
            baseRequest.setData(params!=null? FJson.toJSONString(params):"{}");
            // Must follow setData and setApiKey because the signature covers both; the system
            // parameters added below are not part of it.
            baseRequest.setSign(getSignStr(baseRequest));

            SystemParam systemParamRequest = new SystemParam();
            systemParamRequest.setIdentifier(context.getPackageName());
            systemParamRequest.setAppType("Android");
            systemParamRequest.setAppVersion(Util.getVersionName(context));
            systemParamRequest.setBundleVersion(String.valueOf(RNBundleManager.getBundleVersion()));
            systemParamRequest.setSystemVersion(Build.VERSION.RELEASE);
            systemParamRequest.setHardware(Build.DEVICE);
            systemParamRequest.setChannel(ChannelUtil.getChannel(context));
            baseRequest.setSystem(systemParamRequest);

            String url = LoanApplication.getInstance().getAppBuildConfig().getBaseUrl() + urlFoot;
            // The handler keeps the apiKey for its logs and for naming debug log directories.
            responseHandler.setApiKey(apiKey);
            HttpUtil.getInstance().post(url, FJson.toJSONString(baseRequest), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MD5(apiKey + token + data + salt), upper case
    private String getSignStr(BaseRequest<String> baseRequest){
        String apiKey = baseRequest.getApiKey();
        // A missing session or token adds an empty string to the signed text, not "null".
        String sessionToken = baseRequest.getSession() !=null && baseRequest.getSession().getToken() !=null? baseRequest.getSession().getToken() : "";
        String data = baseRequest.getData();
        String signStr = apiKey + sessionToken + data + "SIGN_SALT_PLACEHOLDER";
        // The MD5 result is upper-cased before it is sent as the sign.
        return MD5Util.md5(signStr).toUpperCase();
    }
}
