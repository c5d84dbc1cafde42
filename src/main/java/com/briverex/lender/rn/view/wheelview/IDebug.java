/*
 * Declares a single callback, setDebug, for turning debug mode on or off.
 */
package com.briverex.lender.rn.view.wheelview;

public interface IDebug {
    void setDebug(boolean debug);
}
