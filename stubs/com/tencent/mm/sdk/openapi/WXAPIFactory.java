// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat here: it keeps what it is given and answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Keeps the last registered app id and the last request sent, for reading back. */
public class WXAPIFactory {
    private static String registeredAppId;
    private static SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Both methods always return false, unlike WeChat's SDK, which returns true on success.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return false;
            }
        };
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    public static SendMessageToWX.Req getLastReq() {
        return lastReq;
    }
}
