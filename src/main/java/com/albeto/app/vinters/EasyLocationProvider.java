package com.albeto.app.vinters;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.common.api.GoogleApiClient;

// SKELETON (issue 6): to be written.
public class EasyLocationProvider implements LifecycleObserver {

    public void removeUpdates() {
    }

    public interface EasyLocationCallback {
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setInterval(long interval) {
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            return this;
        }

        public Builder setListener(EasyLocationCallback callback) {
            return this;
        }

        public EasyLocationProvider build() {
            return new EasyLocationProvider();
        }
    }
}
