// SKELETON (issue 5): stand-in for Google Places, to be written.
package com.google.android.libraries.places.api.net;

public class PlacesClient {
}
