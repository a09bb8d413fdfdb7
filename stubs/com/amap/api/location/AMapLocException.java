// Stand-in for the AMap location SDK (com.amap.api.location, 1.x API): answers with Android's last known fix.
package com.amap.api.location;

/**
 * Unlike AMap's class, this one is not an Exception.
 */
public class AMapLocException {
    private final int errorCode;

    AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
