// SKELETON (issue 6): stand-in for the album picker, to be written.
package in.myinnos.awesomeimagepicker.activities;

import android.app.Activity;

public class AlbumSelectActivity extends Activity {
}
