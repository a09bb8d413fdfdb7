// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat here: it keeps what it is given and answers false.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
