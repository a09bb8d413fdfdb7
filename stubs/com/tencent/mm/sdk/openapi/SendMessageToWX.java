// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat here: it keeps what it is given and answers false.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
