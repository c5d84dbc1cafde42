/*
 * Empty subclass; all WeChat pay callback handling comes from BaseWXPayEntryActivity.
 */
package com.briverex.lender.dev.wxapi;

import com.briverex.lender.thirdsdk.wechat.base.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
