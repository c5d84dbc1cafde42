/*
 * Handles Xiaomi push broadcasts. The content of a pass-through message goes to PushHandlerManager
 * and is also written out through LogCatHelper. A successful register result stores the regId in
 * ThirdSDKManager and then sends it to the React Native side. onCommandResult only logs the regId,
 * and the notification click and arrival callbacks just call the base class. Both command handlers
 * take the regId from the first command argument.
 */
package com.briverex.lender.thirdsdk.xiaomiPush;

import android.content.Context;

import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.PushHandlerManager;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送自定义的广播
 *
 * 需要在清单文件中加上以下配置（必须，具体可看小米推送的demo），否则该广播无法正常运行
     <receiver
        android:name="com.briverex.lender.thirdsdk.xiaomiPush.MiMessageReceiver"
        android:exported="true">
        <intent-filter>
            <action android:name="com.xiaomi.mipush.RECEIVE_MESSAGE" />
        </intent-filter>
        <intent-filter>
            <action android:name="com.xiaomi.mipush.ERROR" />
        </intent-filter>
     </receiver>
 */
public class MiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        L.v("MiMessageReceiver小米推送=====>", "接收到的新消息= " + FJson.toJSONString(miPushMessage));
        // The raw content string is handed over unparsed; interpreting it is left to
        // PushHandlerManager.
        PushHandlerManager.getInstance().registerNewMessage(context, miPushMessage.getContent());
        LogCatHelper.getInstance().writeOtherToFile("xiaomiPush", miPushMessage.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // With null or empty arguments the regId is null, and the log line then shows "null".
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                L.v("MiMessageReceiver小米推送=====>", "onCommandResult: regId：" + regId);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        // Results of any other command, or any non-success code, are ignored, so the stored device
        // id keeps its old value.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                L.v("MiMessageReceiver小米推送=====>", "onReceiveRegisterResult: regId：" + regId);
                // The id is stored before it is sent to React Native.
                ThirdSDKManager.getInstance().setXiaomiDeviceId(regId);
                //回调给RN新的deviceId
                RNSDKManagerModule.sendXiaoMiDeviceIdUpdate(context, regId);
            }
        }
    }
}
