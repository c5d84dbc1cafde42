/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the account a platform holds after a
 * login. It is empty until a login completes.
 */
package cn.sharesdk.framework;

import java.util.Map;

public class PlatformDb {

    private String userId;
    private String token;
    private String userIcon;
    private String userName;
    private String userGender;

    void fill(Map<String, Object> user) {
        userId = text(user.get("userId"));
        token = text(user.get("token"));
        userIcon = text(user.get("userIcon"));
        userName = text(user.get("userName"));
        userGender = text(user.get("userGender"));
    }

    void clear() {
        userId = token = userIcon = userName = userGender = null;
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }
}
