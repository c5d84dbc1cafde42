/*
 * Stand-in for the Getui push SDK (com.igexin), which is not served: a notification message shown
 * by the SDK. The app ignores it and no server sends one here, so it carries nothing.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
