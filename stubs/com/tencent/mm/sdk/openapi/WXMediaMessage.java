// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat here: it keeps what it is given and answers false.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Webpage only, not WeChat's IMediaObject.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
