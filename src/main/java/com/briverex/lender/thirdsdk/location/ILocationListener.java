/*
 * Callback contract through which ALocationSDK delivers one location result or failure.
 */
package com.briverex.lender.thirdsdk.location;

public interface ILocationListener {
    void onSuccess(LocationInfo locationInfo);
    void onFailure(int errorCode, String errorInfo, String errorDetail);
}
