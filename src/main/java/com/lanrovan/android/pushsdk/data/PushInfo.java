/*
 * Records one push channel's registration id and whether it has been reported to the server, keyed
 * by channelType in the stored map. The hasUpload flag takes part in equality, so the same id
 * before and after upload compares unequal. toPushIdRequest turns the record into the upload body.
 */
package com.lanrovan.android.pushsdk.data;

import android.os.Build;

import com.lanrovan.android.pushsdk.data.source.remote.PushIdRequest;

public class PushInfo {
    public String pushId;
    public int channelType;
    private boolean hasUpload;

    public boolean isHasUpload() {
        return hasUpload;
    }

    public void setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
    }

    public String getPushId() {
        return pushId;
    }

    public int getChannelType() {
        return channelType;
    }

    public PushInfo(String pushId, int channelType) {
        this.pushId = pushId;
        this.channelType = channelType;
    }

    @Override
    public boolean equals(Object object) {
        // getPushId() must be non-null here; the constructor stores whatever id it receives.
        return object != null
                && object instanceof PushInfo
                && this.getPushId().equals(((PushInfo) object).getPushId())
                && this.getChannelType() == ((PushInfo) object).getChannelType()
                && this.isHasUpload() == ((PushInfo) object).isHasUpload();
    }

    @Override
    public String toString() {
        return "[PushInfo{"
                + "pushId: " + pushId
                + ", channelType:" + channelType
                + ", hasUpload:" + hasUpload
                + "}]";
    }

    public PushIdRequest toPushIdRequest() {
        PushIdRequest pushIdRequest = new PushIdRequest();
        pushIdRequest.pushId = getPushId();
        // The request carries the channel as text, for example 4 becomes "4", and adds the device
        // brand from the platform build info.
        pushIdRequest.channelType = String.valueOf(getChannelType());
        pushIdRequest.systeminfo = Build.BRAND;
        return pushIdRequest;
    }
}
