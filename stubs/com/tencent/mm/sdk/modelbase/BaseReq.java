/* Stand-in for the WeChat SDK (not served): only the members the project calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
