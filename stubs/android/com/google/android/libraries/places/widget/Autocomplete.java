// SKELETON (issue 5): stand-in for Google Places, to be written.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {
    public static Place getPlaceFromIntent(Intent intent) { return null; }
    public static Status getStatusFromIntent(Intent intent) { return null; }

    public static class IntentBuilder {
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) { return this; }

        public Intent build(Context context) { return new Intent(context, AutocompleteActivity.class); }
    }
}
