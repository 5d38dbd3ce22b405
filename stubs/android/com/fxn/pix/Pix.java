// SKELETON (issue 9): stand-in for the Pix image picker, to be written.
package com.fxn.pix;

import androidx.fragment.app.FragmentActivity;

public class Pix extends FragmentActivity {
    public static final String IMAGE_RESULTS = "image_results";

    public static void start(FragmentActivity context, int requestCode, int selectionCount) {
    }
}
