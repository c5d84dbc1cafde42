/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: a platform the app defines itself and
 * registers with ShareSDK.registerPlatform. It needs no client app and does its own share.
 */
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {

    public CustomPlatform() {
        super(null, null);
    }

    @Override
    public abstract String getName();

    public abstract int getSortId();

    protected abstract boolean checkAuthorize(int action, Object extra);
}
