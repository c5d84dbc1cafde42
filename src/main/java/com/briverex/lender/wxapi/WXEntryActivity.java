/*
 * Entry activity in the wxapi package; all behaviour comes from BaseWXEntryActivity.
 */
package com.briverex.lender.wxapi;

import com.briverex.lender.thirdsdk.wechat.base.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
