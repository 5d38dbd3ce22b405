/*
 * Wraps LocationManager to feed GPS and network fixes into the PhoneData preferences. The Builder
 * sets the update interval, the minimum gap between kept fixes and an optional callback. The
 * lifecycle callbacks register the shared listener on resume and remove it on pause, and
 * requesting tracks whether it is registered. Every kept fix, whether a live update or a
 * provider's last known location, goes through saveLocation, which writes the preferences before
 * calling onLocationUpdated.
 */
package com.albeto.app.vinters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Location updates for a screen whose fused last location is empty. It follows the screen's
 * lifecycle once added as its observer: updates start on resume and stop on pause. Each fix is
 * stored in PhoneData (latitude, longitude), where the screens look first, and then reported.
 */
public class EasyLocationProvider implements LifecycleObserver {

    private final Context context;
    /**
     * interval is the minTime asked of each provider, and fastestInterval is the smallest gap in
     * fix time that onLocationChanged keeps. Both are milliseconds and stay 0 when the Builder
     * leaves them unset.
     */
    private final long interval, fastestInterval;
    private final EasyLocationCallback callback;
    private final LocationManager locationManager;
    /**
     * Fix time of the last kept fix in milliseconds; 0 means none has been kept yet.
     */
    private long lastUpdate;
    private boolean requesting = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes closer together than the fastest interval are dropped.
            if (lastUpdate != 0 && location.getTime() - lastUpdate < fastestInterval) return;
            // With fastestInterval 5000 and a kept fix at time 10000, a fix at 13000 was dropped
            // above (gap 3000), while one at 15000 reaches here and becomes the new mark.
            lastUpdate = location.getTime();
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private EasyLocationProvider(Builder builder) {
        context = builder.context;
        interval = builder.interval;
        fastestInterval = builder.fastestInterval;
        callback = builder.callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void requestUpdates() {
        // The requesting flag makes a second resume without a pause do nothing, so the listener is
        // not registered twice.
        if (requesting || locationManager == null) return;
        try {
            boolean any = false;
            // Both providers share one listener, so fixes from either pass through the same
            // fastestInterval filter.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) continue;
                any = true;
                // Updates arrive on the main looper with no minimum distance, so the callback can
                // touch views directly.
                locationManager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
                requesting = true;
                // A cached fix seeds the preferences at once, but only while nothing has been
                // kept, so only the first provider in this order that has one is used.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && lastUpdate == 0) {
                    lastUpdate = last.getTime();
                    saveLocation(last);
                }
            }
            if (!any && callback != null) {
                // Reached only when both providers are switched off; nothing is registered and
                // requesting stays false.
                callback.onGoogleAPIClient(null, "No location provider is enabled");
            }
        } catch (SecurityException e) {
            if (callback != null) callback.onGoogleAPIClient(null, "Location permission not granted");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void removeUpdates() {
        if (!requesting) return;
        // The requesting guard means a pause with no registration neither calls removeUpdates nor
        // reports a removal.
        locationManager.removeUpdates(locationListener);
        requesting = false;
        if (callback != null) callback.onLocationUpdateRemoved();
    }

    private void saveLocation(Location location) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PhoneData", Context.MODE_PRIVATE).edit();
        // Coordinates are stored as their Double text, e.g. "51.5072", so readers must parse them
        // back.
        editor.putString("latitude", location.getLatitude() + "");
        editor.putString("longitude", location.getLongitude() + "");
        editor.apply();
        if (callback != null) callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
    }

    public interface EasyLocationCallback {
        /** Reports why no updates can be had; no Play services client is used, so it is null. */
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    public static class Builder {
        private final Context context;
        private long interval, fastestInterval;
        private EasyLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }

        public Builder setListener(EasyLocationCallback callback) {
            this.callback = callback;
            return this;
        }

        public EasyLocationProvider build() {
            return new EasyLocationProvider(this);
        }
    }
}
