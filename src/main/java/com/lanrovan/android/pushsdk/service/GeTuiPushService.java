package com.lanrovan.android.pushsdk.service;

import com.igexin.sdk.PushService;

/**
 * The app's own GeTui push service, declared in the manifest, that PushInitializer hands to the
 * SDK.
 */
public class GeTuiPushService extends PushService {
}
