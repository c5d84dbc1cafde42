/*
 * Adds a ShareSDK custom platform whose share action copies the text parameter to the system
 * clipboard rather than sending it anywhere, then shows a short toast. share reads the params as a
 * map, copies only non-empty text, and picks the toast message to match; the static clipboard
 * helper can also be called directly with any Context.
 */
package com.briverex.lender.shareSDK.copy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;

import com.mob.MobSDK;

import java.util.HashMap;

public class Copy extends CustomPlatform {

    public static final String NAME = Copy.class.getSimpleName();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getSortId() {
        return 36;
    }


    @Override
    protected boolean checkAuthorize(int i, Object o) {
        return false;
    }

    @Override
    public void share(Platform.ShareParams sp) {
        HashMap<String, Object> map = sp.toMap();
        String text = "";
        // Default message for a missing or empty text entry; it is replaced only after a
        // successful copy call.
        String msg = "内容为空";
        if (map.get("text") != null) {
            text = (String)map.get("text");
        }
        if (!TextUtils.isEmpty(text)) {
            clioboar(MobSDK.getContext(), text);
            msg = "已复制到剪切板";
        }
        Toast.makeText(MobSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 将文字复制到剪切板
     */
    public static void clioboar(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a fixed description; only the text becomes clip content.
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }
}
