// Stand-in for the AMap location SDK (com.amap.api.location, 1.x API): answers with Android's last known fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
