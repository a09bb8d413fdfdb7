// Stand-in for the AMap location SDK (com.amap.api.location, 1.x API): answers with Android's last known fix.
package com.amap.api.location;

import android.location.Location;

/** A fix with its city and area codes (the extras "citycode" and "adcode"); error code 0 when it is a real fix. */
public class AMapLocation extends Location {
    private final AMapLocException exception;

    AMapLocation(Location fix) {
        super(fix);
        exception = new AMapLocException(0);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        exception = new AMapLocException(errorCode);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCityCode() {
        return getExtras() == null ? "" : getExtras().getString("citycode", "");
    }

    public String getAdCode() {
        return getExtras() == null ? "" : getExtras().getString("adcode", "");
    }
}
