package com.briverex.lender.thirdsdk.getuiPush;

import com.igexin.sdk.PushService;

/**
 * The app's own push service for Getui (declared in the manifest and passed to
 * PushManager.initialize); the SDK's PushService does the work.
 */
public class GeTuiService extends PushService {
}
