/* Stand-in for the WeChat SDK (not served): only the members the project calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
