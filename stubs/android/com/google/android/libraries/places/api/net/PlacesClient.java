// Stand-in for Google Places' client, which can't be had here: the app only holds it; the place
// search itself runs in AutocompleteActivity.
package com.google.android.libraries.places.api.net;

public class PlacesClient {
}
