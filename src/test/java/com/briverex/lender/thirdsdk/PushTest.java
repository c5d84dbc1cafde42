/*
 * Feeds push events into the app's Getui intent service and Xiaomi receiver as each SDK would,
 * then reads what reached JS through RNHost.events by event name. Client ids are sent on
 * pushIdChangedEmitter and kept for fetchToken. Messages go out on pushReceivedEmitter after a
 * duplicate check by messageId. A notification posted by pushNotify sends its message on
 * clickPushNotifyEmitter once its content intent comes back to MainActivity. RNHost.idle runs
 * before each read so queued emits have been delivered.
 */
package com.briverex.lender.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.briverex.lender.R;
import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.getuiPush.GeTuiIntentService;
import com.briverex.lender.thirdsdk.xiaomiPush.MiMessageReceiver;
import com.facebook.react.bridge.ReadableMap;
import com.igexin.sdk.message.GTTransmitMessage;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages and ids from Getui and Xiaomi to JS, notifications back. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ActivityController<MainActivity> main;
    private RNSDKManagerModule sdk;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        main = SdkJobs.startMain();
        sdk = RNHost.module(RNSDKManagerModule.class);
    }

    /**
     * Each event's map contributes its value under key, or null when the key is absent, so events
     * from the other source show as null in their place.
     */
    private List<String> sent(String event, String key) {
        List<String> values = new ArrayList<>();
        for (Object data : RNHost.events(event)) {
            values.add(((ReadableMap) data).hasKey(key) ? ((ReadableMap) data).getString(key) : null);
        }
        return values;
    }

    private String token() {
        ReadableMap[] ids = new ReadableMap[1];
        // The callback must run before fetchToken returns, since ids[0] is read right after.
        sdk.fetchToken(args -> ids[0] = (ReadableMap) args[0]);
        return ids[0].getString("getuiId") + "|" + ids[0].getString("xiaomiId");
    }

    @Test
    public void clientIdsAreStoredSentAndFetched() {
        // Before any id arrives, the test expects only the separator.
        assertEquals("|", token());
        Robolectric.setupService(GeTuiIntentService.class).onReceiveClientId(app, "cid-1");
        MiMessageReceiver receiver = new MiMessageReceiver();
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, Arrays.asList("reg-1"), ErrorCode.SUCCESS));
        // A register result with a non-success code is neither stored nor sent, so the Xiaomi id
        // stays reg-1.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, Arrays.asList("reg-2"), 70000001L));
        RNHost.idle();
        // Two events: the Getui one carries only getuiId, and the Xiaomi one only xiaomiId.
        assertEquals(Arrays.asList("cid-1", null), sent("pushIdChangedEmitter", "getuiId"));
        assertEquals(Arrays.asList(null, "reg-1"), sent("pushIdChangedEmitter", "xiaomiId"));
        assertEquals("cid-1|reg-1", token());
    }

    private void getui(String messageId) {
        // The messageId inside the JSON is what duplicates are detected by; the task id is built
        // from it too.
        String json = "{\"messageId\":\"" + messageId + "\",\"title\":\"T\",\"content\":\"C\"}";
        Robolectric.setupService(GeTuiIntentService.class).onReceiveMessageData(app,
                new GTTransmitMessage("app", "task", "gt-" + messageId, json.getBytes(), app.getPackageName(), "cid"));
    }

    @Test
    public void eachMessageIdIsForwardedOnceAmongTheLast31() {
        getui("m0");
        String json = "{\"messageId\":\"m0\",\"title\":\"T\",\"content\":\"C\"}";
        // This Xiaomi message repeats m0, already received from Getui, and the next one has no
        // messageId; the test expects neither to be forwarded, leaving one event.
        new MiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage(json));
        new MiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("{\"title\":\"no id\"}"));
        RNHost.idle();
        assertEquals(Arrays.asList(json), sent("pushReceivedEmitter", "message"));
        // With MainActivity set up and resumed, the event marks the app as in the foreground.
        assertEquals(true, ((ReadableMap) RNHost.events("pushReceivedEmitter").get(0)).getBoolean("isForeground"));
        // Trace: m0 gave event 1, and m1 to m30 bring the total to 31. The repeated m0 is still
        // among the last 31 and is dropped. m31 makes 32 and pushes m0 out of the kept ids, so the
        // final m0 makes 33.
        for (int i = 1; i <= 30; i++) {
            getui("m" + i);
        }
        getui("m0");
        getui("m31");
        getui("m0");
        RNHost.idle();
        assertEquals(33, RNHost.events("pushReceivedEmitter").size());
    }

    @Test
    public void tappedNotificationReachesJs() {
        sdk.pushNotify("{\"messageId\":\"n1\",\"title\":\"Hello\",\"content\":\"Body\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The posted notification uses the launcher mipmap as its small icon.
        assertEquals(R.mipmap.ic_launcher, posted.get(0).getSmallIcon().getResId());
        // The notification's saved intent is delivered to the running MainActivity as a new
        // intent, as a tap would do.
        main.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        RNHost.idle();
        // The message reaches JS re-serialized, with its keys as content, messageId, title rather
        // than in the order passed.
        assertEquals(Arrays.asList("{\"content\":\"Body\",\"messageId\":\"n1\",\"title\":\"Hello\"}"),
                sent("clickPushNotifyEmitter", "message"));
    }
}
