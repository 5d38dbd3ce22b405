// Stand-in for AwesomeImagePicker's AlbumSelectActivity (in.myinnos:awesomeimagepicker), which can't be had
// here: the Pix stand-in's picker, which lists the device's images from MediaStore, with the "limit" extra as
// the most images to pick; the chosen paths come back under Pix.IMAGE_RESULTS, where the callers read them.
package in.myinnos.awesomeimagepicker.activities;

import android.os.Bundle;

import com.fxn.pix.Pix;

public class AlbumSelectActivity extends Pix {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("selection_count", getIntent().getIntExtra("limit", 10));
        super.onCreate(savedInstanceState);
    }
}
