/*
 * Checks how the app handles a Firebase messaging token. FirebaseIDService reads the token
 * Firebase holds, and MyFirebaseMessagingService receives a token directly; both are expected to
 * save it in the DeviceToken preferences and register it with the test backend as a device. setUp
 * seeds a token into Firebase's own storage before FirebaseInitProvider starts Firebase, so the
 * refresh path finds it without any network. tearDown clears the Firebase instances so the next
 * test starts Firebase afresh. Play Services availability is faked by a Robolectric shadow, and
 * only in the test that declares it.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import backend.Backend;

/** The device token: FirebaseIDService keeps a new token and registers it when Play Services are there. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {

    /** Play Services answer as on a phone that has them. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.backend();
        TestApp.home();
        // FirebaseApp keeps its instances in static state, so they are cleared before the provider
        // below initialises the default app again.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        // The token must be in place before the provider starts Firebase on the next line.
        hasToken("fcm-token-1");
        // What FirebaseInitProvider, declared in the manifest, does when the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.albeto.app.vinters.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        // Cleared again so a FirebaseApp built in this test does not leak into the next one run in
        // the same JVM.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
    }

    /** Firebase has been issued this token: it keeps it where FirebaseInstanceId.getToken() reads it. */
    private void hasToken(String token) throws Exception {
        // Creates the marker file in the no-backup directory, alongside the preferences entry
        // written below.
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        // The JSON entry records the installed versionCode and the current time together with the
        // token.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        String entry = new JSONObject().put("token", token).put("appVersion", version)
                .put("timestamp", System.currentTimeMillis()).toString();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", entry).commit();
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void newTokenIsStoredAndSent() {
        // onTokenRefresh is called by hand on a service that Robolectric has built and created.
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();

        assertEquals("fcm-token-1", app.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).getString("device_token", ""));
        // Registration reaches the backend asynchronously, so the test idles until the devices row
        // appears before reading its platform and company_id.
        TestApp.idleUntil(() -> Backend.find("devices", "device_id", "fcm-token-1") != null);
        JSONObject device = Backend.find("devices", "device_id", "fcm-token-1");
        assertEquals("android", device.optString("platform"));
        assertEquals("1", device.optString("company_id"));
    }

    @Test
    public void messagingServiceStoresAndSendsANewTokenToo() {
        // There is no Play Services shadow here, because the token arrives as an argument; it is
        // still expected to be stored and registered.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");

        assertEquals("fcm-token-2", app.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).getString("device_token", ""));
        TestApp.idleUntil(() -> Backend.find("devices", "device_id", "fcm-token-2") != null);
    }

    @Test
    public void withoutPlayServicesNothingIsStored() {
        // Without the PlayServicesPresent shadow, the availability check answers as the test
        // environment does, and neither the preference nor a backend device may appear.
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();

        assertFalse(app.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).contains("device_token"));
        assertEquals(0, Backend.list("devices").length());
    }
}
