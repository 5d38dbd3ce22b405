package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void launcherOpensHomeWithSignedOutDrawer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.albeto.app.vinters");
        HomePage_v2 home = Robolectric.buildActivity(HomePage_v2.class, launch).setup().get();

        assertEquals(home.getString(R.string.hi), ((TextView) home.findViewById(R.id.txtBigTitle)).getText().toString());
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        assertEquals(6, drawer.getAdapter().getItemCount());
    }
}
