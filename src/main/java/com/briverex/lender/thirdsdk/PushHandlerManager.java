/*
 * Filters out repeated push payloads by message id and passes each new one to the React Native
 * bridge. The JSON content is parsed into a NotifyMessage, and its id is checked against the set
 * of seen ids kept in GlobalSimpleSP. Only an unseen id is stored and sent on, along with whether
 * the app is in the foreground.
 */
package com.briverex.lender.thirdsdk;

import android.content.Context;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.entity.NotifyMessage;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.Util;

import java.util.HashSet;
import java.util.Set;

public class PushHandlerManager {

    /**
     * The JVM builds INSTANCE once, when Singleton is first used, so every caller gets the same
     * thread-safe manager.
     */
    private enum Singleton {
        INSTANCE;
        private PushHandlerManager manager;

        Singleton() {
            manager = new PushHandlerManager();
        }

        public PushHandlerManager getInstance() {
            return manager;
        }
    }

    public static PushHandlerManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * 收到消息处理
     */
    public void registerNewMessage(Context context, String content) {
        NotifyMessage reciveMessage = null;
        try {
            reciveMessage = FJson.parseObject(content, NotifyMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Payloads that fail to parse or have no message id are dropped without any notice.
        if (reciveMessage == null || Util.isEmpty(reciveMessage.getMessageId()))
            return;

        Set<String> messageIds = GlobalSimpleSP.getPushMessageId(context);

        if (messageIds == null)
            messageIds = new HashSet<>();
        if (!messageIds.contains(reciveMessage.getMessageId())) {
            // The stored set is cleared once it holds more than 30 ids; for example, with 31
            // stored, a new id empties the set and leaves 1, so older ids can be delivered again.
            if (messageIds.size() > 30) {
                messageIds.clear();
            }
            messageIds.add(reciveMessage.getMessageId());
            // The id is saved before sending, so a repeat of the same message is ignored even if
            // this delivery goes wrong.
            GlobalSimpleSP.storePushMessageId(context, messageIds);
            boolean isReactNativeVisible = LoanApplication.getInstance().isAppOnForeground();
            RNSDKManagerModule.sendPushMessage(context, isReactNativeVisible, content);
        }
    }
}
