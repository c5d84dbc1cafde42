package com.briverex.lender.thirdsdk.wechat.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.thirdsdk.wechat.WeChatSDK;
import com.briverex.lender.utils.L;

/**
 * base微信回调Activity（登录、分享等非支付结果）
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity======>";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WeChat delivers its result in the launching intent; handleIntent dispatches it to onReq
        // or onResp on this Activity, which only logs it. The Activity has no view and closes
        // whatever the intent held.
        WeChatSDK.getInstance(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatSDK.getInstance(this).handleIntent(intent, this);
        finish();
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        L.v(TAG + "onReq");
    }

    // 发送到微信请求的响应结果将回调到onResp方法
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            L.v(TAG + "onResp " + "\t" + "type:" + baseResp.getType() + "\t" + "errCode:" + baseResp.errCode + "\t" + "errStr:" + baseResp.errStr);
        } else {
            L.v(TAG + "onResp：微信返回值为空");
        }
    }
}
