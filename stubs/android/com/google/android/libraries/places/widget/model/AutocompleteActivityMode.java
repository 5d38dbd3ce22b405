// SKELETON (issue 5): stand-in for Google Places, to be written.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
