/*
 * Serializable flag telling whether new messages exist.
 */
package com.lanrovan.android.messagecentersdk.model;

import java.io.Serializable;

public class UnreadMsgResult implements Serializable{

    public boolean hasNewMsg;

    /**
     * Works as an OR: merging can set the flag to true but never back to false.
     */
    public void merge(UnreadMsgResult otherResult) {
        if (otherResult.hasNewMsg) {
            hasNewMsg = otherResult.hasNewMsg;
        }
    }

    @Override
    public String toString(){
        return "hasNewMsg: " + hasNewMsg;
    }
}
