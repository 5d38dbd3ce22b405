// Stand-in for Google Places' AutocompleteActivityMode, which can't be had here. The stand-in search
// screen is always full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
