/*
 * Stand-in for the Getui push SDK (com.igexin), which is not served: the result of a command sent
 * to the push server. The app ignores it and no server answers here, so it carries nothing.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
