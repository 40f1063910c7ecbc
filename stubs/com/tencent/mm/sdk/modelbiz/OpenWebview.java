/* Stand-in for the WeChat SDK (not served): only the members the project calls. */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class OpenWebview {
    public static final int TYPE = 12;

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
