/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which is not served: the logger the SDK
 * writes its own log lines to.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
