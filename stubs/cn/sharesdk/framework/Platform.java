/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: one share/login platform. A platform
 * backed by a client app (QQ, WeChat, Weibo) is valid only when that app is installed, which it is
 * not on this machine. What a client answers to a share or a login can only come from a person,
 * so only a test's own call (setNextResult) sets it; without one the request fails.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Actions passed to the listener. */
    public static final int ACTION_SHARE = 1;
    public static final int ACTION_USER_INFOR = 2;

    /** Outcomes a test can set with setNextResult. */
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_CANCEL = 2;

    private static final Map<String, Object[]> NEXT_RESULTS = new HashMap<>();

    private final String name;
    private final String clientPackage;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    /**
     * Test only: what the person in the client app does with the next share or login on the
     * platform named platformName (RESULT_COMPLETE with its data, e.g. the user's userId, token,
     * userName..., or RESULT_CANCEL).
     */
    public static void setNextResult(String platformName, int result, HashMap<String, Object> data) {
        synchronized (NEXT_RESULTS) {
            NEXT_RESULTS.put(platformName, new Object[]{result, data});
        }
    }

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the platform needs no client app or its client app is installed.
     */
    public boolean isClientValid() {
        if (clientPackage == null) {
            return true;
        }
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getToken() != null && db.getToken().length() > 0;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the client app's own login page exists, so the SSO choice changes nothing here.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void share(ShareParams sp) {
        answer(ACTION_SHARE);
    }

    /**
     * Asks for the user's info (account = null: the user who logs in now).
     */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    /**
     * Reports the result a test set for this platform, or an error when there is none (the client
     * cannot be reached from here).
     */
    private void answer(int action) {
        Object[] next;
        synchronized (NEXT_RESULTS) {
            next = NEXT_RESULTS.remove(getName());
        }
        if (listener == null) {
            return;
        }
        if (next == null) {
            reportError(action, getName() + ": the client app did not answer");
        } else if ((Integer) next[0] == RESULT_COMPLETE) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) next[1];
            if (action == ACTION_USER_INFOR && data != null) {
                db.fill(data);
            }
            listener.onComplete(this, action, data);
        } else if ((Integer) next[0] == RESULT_CANCEL) {
            listener.onCancel(this, action);
        } else {
            reportError(action, getName() + ": failed");
        }
    }

    protected void reportError(int action, String message) {
        if (listener != null) {
            listener.onError(this, action, new Throwable(message));
        }
    }

    /**
     * What to share; toMap gives the entries under the names they were set with ("text",
     * "title", "imagePath", ...).
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
