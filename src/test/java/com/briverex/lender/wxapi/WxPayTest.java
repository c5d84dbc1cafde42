/*
 * Tests WeChat pay without the WeChat app installed. A JS wxPay call answers 101, and doPay fails
 * at once with 103. fromWeChat then builds the answers WeChat would send back and delivers them to
 * WXPayEntryActivity and WXEntryActivity. A pay answer reaches the same pay listener, a share
 * answer adds nothing to it, and both activities finish.
 */
package com.briverex.lender.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.briverex.lender.RNHost;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.SdkJobs;
import com.briverex.lender.thirdsdk.wechat.WeChatSDK;
import com.briverex.lender.thirdsdk.wechat.WxPayInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeChat pay from JS, and WeChat's answers delivered to the wxapi activities. */
@RunWith(RobolectricTestRunner.class)
public class WxPayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wxPayWithoutWeChatAnswers101() {
        SdkJobs.startMain();
        Object[][] answer = new Object[1][];
        // The callback stores its whole argument array so the test can compare code and message
        // together.
        RNHost.module(RNSDKManagerModule.class).wxPay(
                RNHost.map("{\"appId\":\"wx0\",\"prepayId\":\"p1\",\"package\":\"Sign=WXPay\"}"), args -> answer[0] = args);
        RNHost.idle();
        assertArrayEquals(new Object[]{101, "当前微信版本过低或者未安装"}, answer[0]);
    }

    /** The intent WeChat sends back to an entry activity, made by the SDK's own message channel. */
    private Intent fromWeChat(BaseResp resp, Class<?> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Besides the response's own fields, the bundle carries its command type, which tells the
        // entry activity what kind of answer it holds.
        bundle.putInt("_wxapi_command_type", resp.getType());
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Overriding getPackageName makes the SDK send the message as if it came from
        // com.tencent.mm.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The SDK starts the entry activity through the application, so the Robolectric shadow
        // holds the intent it started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void payResultReachesThePayListenerAndEntryActivitiesClose() {
        List<String> results = new ArrayList<>();
        // The listener records each result as "code message", so the list shows the order and
        // content of every answer.
        WeChatSDK.getInstance(app).doPay(new WxPayInfo(), (code, msg) -> results.add(code + " " + msg));
        // WeChat cannot be launched here.
        assertEquals(Arrays.asList("103 发起支付失败"), results);

        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        pay.errStr = "cancelled";
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(pay, WXPayEntryActivity.class)).create().get();
        // The cancel answer goes to the listener set by the earlier doPay; ERR_USER_CANCEL shows
        // up as -2.
        assertEquals(Arrays.asList("103 发起支付失败", "-2 cancelled"), results);
        assertTrue(payEntry.isFinishing());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(new SendMessageToWX.Resp(), WXEntryActivity.class)).create().get();
        assertTrue(entry.isFinishing());
        // A share answer leaves the pay results unchanged: there are still only the two entries.
        assertEquals(2, results.size());
    }
}
