package com.albeto.app.vinters;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/** What the voucher tests share beyond TestApp: a fixed wait, and reading a QR the app drew. */
final class VoucherHelp {
    private VoucherHelp() {
    }

    /** The device has a camera and the user allows the app to use it. */
    static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A second customer of the same company, Dan, with his own referral code. */
    static void addDan() throws Exception {
        JSONObject dan = new JSONObject(Backend.find("users", "agent", TestApp.AGENT).toString());
        dan.put("agent", "AG1002").put("email", "dan@vinters.example").put("password", "secret456")
                .put("full_name", "Dan Tan").put("first_name", "Dan").put("referral_code", "DAN1002");
        Backend.data().getJSONArray("users").put(dan);
    }

    /** Lets the main looper (and the AsyncTasks it waits on) run for a while when nothing should change. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The text of the QR code in the bitmap, as a camera would read it. */
    static String readQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
