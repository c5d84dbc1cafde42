/*
 * Receives WeChat callbacks. onCreate and onNewIntent both hand the delivered intent to the shared
 * WeChatSDK with this activity as handler, which leads to onReq or onResp. onResp forwards the
 * errCode and errStr of payment responses to the listener stored by WeChatSDK.doPay and then
 * finishes the activity. A null response is reported with code 102.
 */
package com.briverex.lender.thirdsdk.wechat.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.thirdsdk.wechat.WeChatSDK;
import com.briverex.lender.utils.L;

/**
 * base微信支付回调Activity
 */
public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity======>";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatSDK.getInstance(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the newest delivery rather than the one
        // that first created the activity.
        setIntent(intent);
        WeChatSDK.getInstance(this).handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        L.v(TAG + "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            L.v(TAG + "onResp " + "\t" + "errCode:" + baseResp.errCode + "\t" + "errStr:" + baseResp.errStr);
            // Responses of other types are logged, and the activity still finishes without
            // notifying the listener.
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                handlePayResult(baseResp.errCode, baseResp.errStr);
            }
            finish();
        } else {
            L.v(TAG + "onResp：微信返回值为空");
            handlePayResult(102, "微信返回值为空");
        }
    }

    /**
     * 回调给前端支付结果
     * @param resultCode 状态码（102表示回调数据为空，103表示发起支付失败）
     * @param errorStr 错误信息
     */
    private void handlePayResult(int resultCode, String errorStr) {
        // If no listener was stored, for example when doPay never ran in this process, the result
        // is dropped.
        WeChatSDK.IPayListener payListener = WeChatSDK.getInstance(this).getPayListener();
        if (payListener != null) {
            payListener.onResult(resultCode, errorStr);
        }
    }

}
