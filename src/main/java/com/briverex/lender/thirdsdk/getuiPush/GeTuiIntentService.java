/*
 * Receives messages from the GeTui push SDK. For a pass-through message it sends a delivery
 * acknowledgement, logs the message fields, and hands any payload text to PushHandlerManager and a
 * log file. A new client id is stored in ThirdSDKManager and forwarded to the React Native side.
 * The service pid and online-state callbacks are only logged, and the command and notification
 * callbacks do nothing.
 */
package com.briverex.lender.thirdsdk.getuiPush;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.PushHandlerManager;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 */

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveServicePid：" + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        if (msg == null)
            return;

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // The acknowledgement is sent before the payload is checked, so it goes out even when the
        // payload is null. The boolean result is only logged and changes nothing that follows.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveMessageData -> " + "\n"
                + "appid = " + appid + "\n"
                + "taskid = " + taskid + "\n"
                + "messageid = " + messageid + "\n"
                + "pkg = " + pkg + "\n"
                + "cid = " + cid);

        if (payload == null) {
            L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveMessageData payload = null");
        } else {
            // The bytes are decoded with the platform default charset, because no charset is
            // passed here.
            String data = new String(payload);
            L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveMessageData payload = " + data);
            // The payload text goes to the push handler first, and is then copied to a log file
            // under the "getuiPush" tag.
            PushHandlerManager.getInstance().registerNewMessage(context, data);
            LogCatHelper.getInstance().writeOtherToFile("getuiPush", data);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveClientId -> clientid = " + clientid);
        // The id is stored first, so the manager already holds the new value when the React Native
        // side is notified.
        ThirdSDKManager.getInstance().setGetuiClientId(clientid);
        RNSDKManagerModule.sendGeTuiDeviceIdUpdate(context, clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        L.v("GeTuiIntentService\u4e2a\u63a8\u63a8\u9001=====>", "onReceiveOnlineState：" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
