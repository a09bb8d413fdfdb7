// Stand-in for the AMap location SDK (com.amap.api.location, 1.x API): answers with Android's last known fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Each request answers once, on the main thread, with the newest last known fix (GPS only when enabled). */
public class LocationManagerProxy {
    static final int ERROR_NO_FIX = 33;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * This stub ignores minTime and minDistance and answers the listener once, while AMap keeps
     * sending updates at that interval.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    Location fix = lastKnownFix();
                    listener.onLocationChanged(fix == null ? new AMapLocation(provider, ERROR_NO_FIX) : new AMapLocation(fix));
                }
            }
        });
    }

    /**
     * This stub reads only fixes that Android has already cached, while AMap runs its own
     * positioning.
     */
    private Location lastKnownFix() {
        Location best = null;
        for (String name : locationManager.getProviders(true)) {
            if (!gpsEnable && LocationManager.GPS_PROVIDER.equals(name)) {
                continue;
            }
            try {
                Location fix = locationManager.getLastKnownLocation(name);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
    }
}
