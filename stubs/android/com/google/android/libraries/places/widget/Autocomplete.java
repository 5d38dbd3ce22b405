// Stand-in for Google Places' Autocomplete, which can't be had here: builds the intent of the
// stand-in search screen and reads the place or the error it returns.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {
    static final String EXTRA_FIELDS = "places_fields", EXTRA_COUNTRY = "places_country", EXTRA_STATUS = "places_status";
    static final String EXTRA_ID = "place_id", EXTRA_NAME = "place_name", EXTRA_ADDRESS = "place_address", EXTRA_LAT_LNG = "place_lat_lng";

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS), (LatLng) intent.getParcelableExtra(EXTRA_LAT_LNG));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final ArrayList<String> fields = new ArrayList<>();
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            for (Place.Field field : fields) {
                this.fields.add(field.name());
            }
        }

        /** Results are kept to this country (ISO 3166 code, as "MY"). */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, fields)
                    .putExtra(EXTRA_COUNTRY, country);
        }
    }
}
