/*
 * Builds PushInfo records for channel types 3 and 4 with the upload flag false; the MiPush
 * receiver uses type 4.
 */
package com.lanrovan.android.pushsdk.data;

public class PushInfoFactory {
    public static PushInfo createChannelThree(String pushId) {
        return new PushInfo(pushId, 3);
    }

    public static PushInfo createChannelFour(String pushId) {
        return new PushInfo(pushId, 4);
    }
}
