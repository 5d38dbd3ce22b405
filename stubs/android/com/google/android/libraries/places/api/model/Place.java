// SKELETON (issue 5): stand-in for Google Places, to be written.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    public String getId() { return null; }
    public String getName() { return null; }
    public String getAddress() { return null; }
    public LatLng getLatLng() { return null; }
}
