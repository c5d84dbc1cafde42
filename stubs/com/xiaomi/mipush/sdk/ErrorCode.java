/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which is not served: result codes of push
 * commands.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
}
