package com.lanrovan.android.pushsdk.data.source.remote;

/**
 * Body of the push id upload (msg/user/pushid): the id, its channel as text and the device brand.
 */
public class PushIdRequest {
    public String pushId;
    public String channelType;
    public String systeminfo;

    @Override
    public String toString() {
        return "PushIdRequest{"
                + "pushId:" + pushId
                + ", channelType:" + channelType
                + ", systeminfo:" + systeminfo
                + "}";
    }
}
