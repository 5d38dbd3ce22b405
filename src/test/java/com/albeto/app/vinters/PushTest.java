/*
 * Hands push messages straight to MyFirebaseMessagingService under Robolectric. It checks the
 * notification the service posts and the activity a tap on that notification starts. push() builds
 * the RemoteMessage bundle, calls onMessageReceived and reads back notification id 0 from the
 * shadow NotificationManager. tap() fires the notification's content intent and pops the next
 * started activity from the application shadow. The JSON in the "result" data field picks the
 * target screen and its extras. With no result, or one that does not parse, home opens instead.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: each kind the service handles becomes a notification whose tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Both fields are rebuilt in setUp, so every test starts with a fresh service.
     */
    Application app;
    MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, and the test then calls it directly without
        // binding.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a push with a notification payload (a data-only one without a title) and, when given, the data field "result". */
    private Notification push(String title, String body, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000001");
        if (title != null) {
            // The gcm.n.* keys make up the notification part of the message. When title is null
            // they are left out, which makes the push data only.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        if (result != null) {
            bundle.putString("result", result);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call reads id 0, so it sees the notification just posted there, which replaces
        // whatever an earlier push left under that id.
        return shadowOf(nm).getNotification(0);
    }

    /** Taps the notification and returns the screen it starts. */
    private Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent records the activity start on the application shadow.
        n.contentIntent.send();
        // getNextStartedActivity removes the intent it returns, so the next tap sees only its own
        // start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachMessageKindOpensItsScreenWithItsExtras() throws Exception {
        Notification n = push("New message", "The front desk replied",
                "{\"page\":\"chat\",\"data\":{\"convo_id\":\"77\",\"type\":\"general\"}}");
        assertEquals("New message", shadowOf(n).getContentTitle().toString());
        assertEquals("The front desk replied", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(R.drawable.logo_notification, n.getSmallIcon().getResId());
        Intent chat = tap(n);
        assertEquals(Chat_Room.class.getName(), chat.getComponent().getClassName());
        assertEquals("general", chat.getStringExtra("TYPE"));
        assertEquals("77", chat.getStringExtra("CONVO_ID"));
        // HOTEL_ID, UNREAD and STATUS_CHAT are not in the payload, yet the chat screen receives an
        // empty hotel id, UNREAD 1 and STATUS_CHAT "1".
        assertEquals("", chat.getStringExtra("HOTEL_ID"));
        assertEquals(1, chat.getIntExtra("UNREAD", 0));
        assertEquals("1", chat.getStringExtra("STATUS_CHAT"));

        // A voucher redirect that carries voucher_receive_id opens the voucher detail in "pending"
        // mode. The default of true passed to getBooleanExtra makes the check fail if open_redeem
        // is missing.
        Intent voucher = tap(push("Voucher", "You received a voucher",
                "{\"redirect\":\"voucher\",\"voucher_receive_id\":\"501\",\"company_id\":\"1\"}"));
        assertEquals(Voucher_DetailV3.class.getName(), voucher.getComponent().getClassName());
        assertEquals("501", voucher.getStringExtra("voucher_receive_id"));
        assertEquals("pending", voucher.getStringExtra("type_show"));
        assertFalse(voucher.getBooleanExtra("open_redeem", true));

        // The same redirect without voucher_receive_id opens the voucher group list instead.
        Intent vouchers = tap(push("Vouchers", "New vouchers", "{\"redirect\":\"voucher\",\"company_id\":\"1\"}"));
        assertEquals(Voucher_GroupList.class.getName(), vouchers.getComponent().getClassName());

        Intent review = tap(push("Review", "The hotel replied to your review",
                "{\"page\":\"review\",\"data\":{\"review_id\":\"9\",\"post_id\":\"3\"}}"));
        assertEquals(Hotel_Review_List.class.getName(), review.getComponent().getClassName());
        assertEquals("3", review.getStringExtra("POST_ID"));
        assertEquals("9", review.getStringExtra("REVIEW_ID"));

        Intent news = tap(push("News", "A new promotion", "{\"page\":\"post\",\"data\":{\"post_id\":\"12\"}}"));
        assertEquals(PromoDetail_Page.class.getName(), news.getComponent().getClassName());
        assertEquals("12", news.getStringExtra("id"));
    }

    @Test
    public void pushWithoutTargetOrWithBrokenDataOpensHome() throws Exception {
        Intent plain = tap(push("Hello", "Welcome", null));
        assertEquals(HomePage_v2.class.getName(), plain.getComponent().getClassName());
        // A push without a result field starts home with no extras at all.
        assertNull(plain.getExtras());

        // This JSON lacks its closing brace, so it cannot be parsed, and the tap falls back to
        // home.
        Intent broken = tap(push("Hello", "Welcome", "{\"redirect\":\"voucher\""));
        assertEquals(HomePage_v2.class.getName(), broken.getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushStillPostsItsNotification() throws Exception {
        // No notification keys are set here, yet the service still posts a notification at id 0
        // that opens the target screen.
        Intent vouchers = tap(push(null, null, "{\"redirect\":\"voucher\",\"company_id\":\"1\"}"));
        assertEquals(Voucher_GroupList.class.getName(), vouchers.getComponent().getClassName());
    }
}
