/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the SMS platform. A share opens the
 * phone's SMS composer with the text; a phone without an SMS app (like this machine) gets an
 * error. Whether the person then sends the message is only known from a test's setNextResult.
 */
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mob.MobSDK;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME, null);
    }

    @Override
    public void share(ShareParams sp) {
        Context context = MobSDK.getContext();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", (String) sp.toMap().get("text"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            reportError(ACTION_SHARE, NAME + ": no SMS app is installed");
            return;
        }
        context.startActivity(intent);
        super.share(sp);
    }
}
