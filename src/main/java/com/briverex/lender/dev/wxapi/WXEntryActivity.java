package com.briverex.lender.dev.wxapi;

import com.briverex.lender.thirdsdk.wechat.base.BaseWXEntryActivity;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends BaseWXEntryActivity {

}
