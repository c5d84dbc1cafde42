/*
 * Wraps the WeChat open SDK for payments. Construction builds an IWXAPI from the WECHAT_APPID
 * manifest metadata and registers it. doPay stores the caller's listener, copies the WxPayInfo
 * fields into a PayReq and sends it, reporting code 103 at once if sending fails. The payment
 * callback activity later passes its incoming intent to handleIntent and fetches the same listener
 * through getPayListener, so the listener must stay on the shared instance between doPay and that
 * callback.
 */
package com.briverex.lender.thirdsdk.wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Util;

public class WeChatSDK {

    private IWXAPI wxApi;
    private Context context;
    private IPayListener payListener;

    private static WeChatSDK singleton = null;

    /**
     * The first caller's context builds the instance; the context passed in later calls is
     * ignored.
     */
    public static WeChatSDK getInstance(Context context) {
        if (singleton == null) {
            synchronized (WeChatSDK.class) {
                if (singleton == null) {
                    singleton = new WeChatSDK(context); // singleton 只能用于应用全局使用的对象
                }
            }
        }
        return singleton;
    }

    public WeChatSDK(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * 初始化SDK
     */
    private void init() {
        String wxAppId = Util.getMetaData(context, "WECHAT_APPID");
        L.v("WeChatSDK=====>init" + "\t" + "wxAppId:" + wxAppId);
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    public boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 拉起微信支付
     */
    public void doPay(WxPayInfo payInfo, IPayListener payListener) {
        // Each call replaces the stored listener, so only the most recent payment's listener
        // receives callback results.
        this.payListener = payListener;
        PayReq payReq = new PayReq();
        payReq.appId = payInfo.getAppId();
        payReq.partnerId = payInfo.getPartnerId();
        payReq.prepayId = payInfo.getPrepayId();
        payReq.packageValue = payInfo.getPackageValue();
        payReq.nonceStr = payInfo.getNonceStr();
        payReq.timeStamp = payInfo.getTimeStamp();
        payReq.sign = payInfo.getSign();
        boolean result = wxApi.sendReq(payReq);
        L.v("WeChatSDK=====>doPay" + "\t" + "payInfo:" + FJson.toJSONString(payInfo) + "\t" + "result:" + result);
        // A false return from sendReq means the request never reached WeChat, so no callback will
        // follow; the listener is told here with code 103.
        if (!result && payListener != null) {
            payListener.onResult(103, "发起支付失败");
        }
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        wxApi.handleIntent(intent, iwxapiEventHandler);
    }

    public IPayListener getPayListener() {
        return this.payListener;
    }

    public interface IPayListener {
        void onResult(int code, String msg);
    }

}
