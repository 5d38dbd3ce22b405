// SKELETON (issue 5): stand-in for Google Places, to be written.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}
