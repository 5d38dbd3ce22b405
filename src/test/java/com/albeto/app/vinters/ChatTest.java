/*
 * Tests the guest chat screens under Robolectric against the Backend's chats data: the history
 * list grouped by kind, and a conversation with text, pictures, ratings, item requests and polling
 * for hotel replies. Before each test, setUp resets the backend and signs in. Helpers build the
 * Chat_Room intent, append operator messages to a stored conversation as the hotel's staff would,
 * count unread operator messages and read the last shown message. Tests read screen fields such as
 * model_chats and start_checkChat directly. MediaImages answers MediaStore queries, so the Pix
 * picker lists a JPEG that the test writes.
 */
package com.albeto.app.vinters;

import static com.albeto.app.vinters.ConciergeTest.clickRow;
import static com.albeto.app.vinters.ConciergeTest.row;
import static com.albeto.app.vinters.ConciergeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fxn.pix.Pix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Every test starts from the same backend data with a signed-in user.
        TestApp.backend();
        TestApp.signIn();
    }

    /** The intent Chat_Hotel_List sends for a history row, or its booking list for a new request chat. */
    static Intent chat(String type, String convoId, String bookingId, int unread) {
        // HOTEL_ID is fixed at 101 and STATUS_CHAT at 1; a test that needs a closed chat puts the
        // extra again, and putExtra replaces the value under the same key.
        return new Intent(RuntimeEnvironment.getApplication(), Chat_Room.class).putExtra("TYPE", type).putExtra("HOTEL_ID", "101")
                .putExtra("BOOKING_ID", bookingId).putExtra("CONVO_ID", convoId).putExtra("UNREAD", unread).putExtra("STATUS_CHAT", "1");
    }

    static JSONObject convo(String id) {
        return Backend.find("chats", "convo_id", id);
    }

    /** The hotel answers in the conversation, as its staff would. */
    static void hotelSays(String convoId, String text) throws Exception {
        // Stored with author_role operator and no read flag, so unread() counts it; attachment and
        // complimentary hold JSON text, not arrays.
        convo(convoId).getJSONArray("messages").put(Backend.json("author", "Front desk", "author_role", "operator",
                "description", text, "date_insert", Backend.now(), "date_update", Backend.now(), "attachment", "[]", "complimentary", "[]"));
    }

    static String lastShown(Chat_Room room) {
        // Returns "" when nothing is shown, so idleUntil conditions compare strings instead of
        // throwing on an empty list.
        return room.model_chats.isEmpty() ? "" : room.model_chats.get(room.model_chats.size() - 1).getDescription();
    }

    @Test
    public void historyShowsEachKindOpensItsScreenAndSeesMore() throws Exception {
        ActivityController<Chat_Hotel_List> screen = Robolectric.buildActivity(Chat_Hotel_List.class,
                new Intent().putExtra("TYPE", "reply")).setup();
        Chat_Hotel_List history = screen.get();
        TestApp.idleUntil(() -> history.list_rv.getAdapter() != null);
        // TYPE reply opens the history, which must group conversations into three categories.
        assertEquals(3, history.model_history_categories.size());
        // in-house requests, reservation requests and general inquiries, each with one row
        RecyclerView requests = row(history.list_rv, 0).findViewById(R.id.rv_hotel);
        RecyclerView general = row(history.list_rv, 2).findViewById(R.id.rv_hotel);
        TextView preview = row(general, 0).findViewById(R.id.txtLastMessage);
        // The preview fills in after its own load, hence the wait.
        TestApp.idleUntil(() -> preview.getText().toString().equals("Yes, until 10 pm."));
        assertEquals("1", ((TextView) row(general, 0).findViewById(R.id.txtNotification_count)).getText().toString());

        // clickRow comes from ConciergeTest; each click queues one intent, which is read and
        // consumed before the next click.
        clickRow(requests, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(Amenities_Details_History.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("REQUEST_ID"));
        assertEquals("pending", detail.getStringExtra("STATUS_REQUEST"));
        clickRow(general, 0);
        Intent room = shadowOf(history).getNextStartedActivity();
        assertEquals("4001", room.getStringExtra("CONVO_ID"));
        assertEquals(1, room.getIntExtra("UNREAD", 0));

        // Four more inquiries: back on this screen the group shows three rows and a way to the rest.
        for (int i = 0; i < 4; i++) {
            // Copies of conversation 4001 get ids 500 to 503 and hotels 101, 102, 103 and 101 from
            // i % 3 + 1, giving five general inquiries in all.
            Backend.list("chats").put(new JSONObject(convo("4001").toString()).put("convo_id", "50" + i).put("hotel_id", "10" + (i % 3 + 1)));
        }
        // The wait shows that resuming reloads the history, since the group's actual size must
        // reach 5.
        screen.pause().resume();
        TestApp.idleUntil(() -> history.model_history_categories.size() == 3
                && history.model_history_categories.get(2).getActual_chat_size() == 5);
        // Rebinding the outer rows makes the nested list take the new data before row() lays it
        // out.
        history.list_rv.getAdapter().notifyDataSetChanged();
        View generalGroup = row(history.list_rv, 2);
        // Only three of the five show, and the view-more link leads to the rest.
        assertEquals(3, ((RecyclerView) generalGroup.findViewById(R.id.rv_hotel)).getAdapter().getItemCount());
        generalGroup.findViewById(R.id.txtViewMore).performClick();
        Chat_Hotel_List_More more = TestApp.next(history, Chat_Hotel_List_More.class);
        TestApp.idleUntil(() -> more.list_rv.getAdapter() != null);
        assertEquals(1, more.list_rv.getAdapter().getItemCount());
        View all = row(more.list_rv, 0);
        // The more screen shows a single group holding all five rows, with no further link.
        assertEquals(5, ((RecyclerView) all.findViewById(R.id.rv_hotel)).getAdapter().getItemCount());
        assertEquals(View.GONE, all.findViewById(R.id.txtViewMore).getVisibility());
    }

    @Test
    public void conversationSendsTextAndPicturesRatesAndSeesReplies() throws Exception {
        // UNREAD is 1 for the one stored operator message, and opening the chat must bring the
        // stored count down to 0.
        Chat_Room room = Robolectric.buildActivity(Chat_Room.class, chat("general", "4001", "", 1)).setup().get();
        TestApp.idleUntil(() -> room.model_chats.size() == 2 && room.start_checkChat);
        TestApp.idleUntil(() -> unread("4001") == 0);

        room.etMessage.setText("Can I get a late check-out?");
        room.findViewById(R.id.btnSend).performClick();
        TestApp.idleUntil(() -> lastShown(room).equals("Can I get a late check-out?"));
        // Two stored messages plus the one sent make three.
        assertEquals(3, convo("4001").getJSONArray("messages").length());

        // The hotel answers; the poll brings it in.
        hotelSays("4001", "Sure, until 2 pm.");
        TestApp.idleUntil(() -> lastShown(room).equals("Sure, until 2 pm."));

        // A picture from the device, picked in Pix, goes up with the next message.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pool.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MediaImages.paths = new String[]{photo.getAbsolutePath()};
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        room.findViewById(R.id.btnAttach).performClick();
        // The same intent builds the Pix activity and later carries the picked path back through
        // receiveResult.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        Pix pix = Robolectric.buildActivity(Pix.class, pick).setup().get();
        pickFirst(pix);
        Intent picked = shadowOf(pix).getResultIntent();
        assertEquals(photo.getAbsolutePath(), picked.getStringArrayListExtra(Pix.IMAGE_RESULTS).get(0));
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(View.VISIBLE, room.findViewById(R.id.rv_img_preview).getVisibility());
        room.etMessage.setText("The pool towel");
        room.findViewById(R.id.btnSend).performClick();
        TestApp.idleUntil(() -> lastShown(room).equals("The pool towel"));
        // The attachment is JSON whose url array holds the uploaded picture's address.
        JSONObject attachment = new JSONObject(room.model_chats.get(room.model_chats.size() - 1).getAttachment());
        String url = attachment.getJSONArray("url").getString(0);
        assertTrue(url.startsWith("https://localhost/upload/"));

        // Its thumbnail opens the picture full screen.
        room.rv_chat.getAdapter().notifyDataSetChanged();
        RecyclerView thumbs = row(room.rv_chat, room.model_chats.size() - 1).findViewById(R.id.rv_img);
        row(thumbs, 0).findViewById(R.id.image_review).performClick();
        Chat_SliderImage slider = TestApp.next(room, Chat_SliderImage.class);
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("The pool towel", text(slider, R.id.txttitle));

        // Four of five faces: the rating is stored and shown in the chat as stars.
        row(room.rv_rating, 3).findViewById(R.id.img_face).performClick();
        TestApp.idleUntil(() -> lastShown(room).equals("Rating:80.0"));
        assertEquals(80.0, convo("4001").getDouble("rating"), 0);
    }

    @Test
    public void pollingGoesOnAfterTheChatIsPausedAndResumed() throws Exception {
        ActivityController<Chat_Room> screen = Robolectric.buildActivity(Chat_Room.class, chat("general", "4001", "", 0)).setup();
        Chat_Room room = screen.get();
        TestApp.idleUntil(() -> room.model_chats.size() == 2 && room.start_checkChat);
        screen.pause().resume();
        // The reply added after the resume must reach the screen through polling.
        hotelSays("4001", "The pool is heated, too.");
        TestApp.idleUntil(() -> lastShown(room).equals("The pool is heated, too."));
        // The first poll after the resume runs in any case; this one only if polling goes on.
        hotelSays("4001", "Towels are at the pool bar.");
        TestApp.idleUntil(() -> lastShown(room).equals("Towels are at the pool bar."));
    }

    @Test
    public void aRatingMessageWithoutANumberIsShownAsText() throws Exception {
        // A message that starts with Rating: but has no number must stay as plain text in both the
        // history preview and the chat row.
        hotelSays("4001", "Rating: soon");
        Chat_Hotel_List history = Robolectric.buildActivity(Chat_Hotel_List.class, new Intent().putExtra("TYPE", "reply")).setup().get();
        TestApp.idleUntil(() -> history.list_rv.getAdapter() != null);
        TextView preview = row(row(history.list_rv, 2).findViewById(R.id.rv_hotel), 0).findViewById(R.id.txtLastMessage);
        TestApp.idleUntil(() -> preview.getText().toString().equals("Rating: soon"));
        assertEquals(View.VISIBLE, preview.getVisibility());

        Chat_Room room = Robolectric.buildActivity(Chat_Room.class, chat("general", "4001", "", 0)).setup().get();
        // The two stored messages plus the one added make three, and row 2 is the added one.
        TestApp.idleUntil(() -> room.model_chats.size() == 3);
        TextView shown = row(room.rv_chat, 2).findViewById(R.id.txtMessage);
        assertEquals("Rating: soon", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void sendsNothingEmptyNorIntoAClosedChat() throws Exception {
        Chat_Room open = Robolectric.buildActivity(Chat_Room.class, chat("general", "4001", "", 0)).setup().get();
        TestApp.idleUntil(() -> open.start_checkChat);
        // Sending empty text shows a toast and sends nothing.
        open.findViewById(R.id.btnSend).performClick();
        assertEquals(open.getString(R.string.please_write_something), ShadowToast.getTextOfLatestToast());

        // STATUS_CHAT 0 replaces the 1 that chat() put.
        Chat_Room closed = Robolectric.buildActivity(Chat_Room.class, chat("general", "4001", "", 0).putExtra("STATUS_CHAT", "0")).setup().get();
        TestApp.idleUntil(() -> closed.etMessage.getText().toString().equals(closed.getString(R.string.chat_closed)));
        assertFalse(closed.etMessage.isEnabled());
        closed.findViewById(R.id.btnSend).performClick();
        // The count staying at 2, on the screen and in the backend, shows that the send did
        // nothing.
        TestApp.idleUntil(() -> closed.model_chats.size() == 2);
        assertEquals(2, convo("4001").getJSONArray("messages").length());
    }

    static int unread(String convoId) {
        // Counts operator messages whose read flag is absent or false; the conversation must have
        // a messages array.
        JSONArray messages = convo(convoId).optJSONArray("messages");
        int n = 0;
        for (int i = 0; i < messages.length(); i++) {
            if (messages.optJSONObject(i).optString("author_role").equals("operator") && !messages.optJSONObject(i).optBoolean("read")) n++;
        }
        return n;
    }

    static void pickFirst(Pix pix) {
        GridView grid = findGrid(pix.getWindow().getDecorView());
        // Row 0's view is taken straight from the adapter and clicked as item 0; the Done button
        // then sets Pix's result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        findDone(pix.getWindow().getDecorView()).performClick();
    }

    static GridView findGrid(View v) {
        // Depth-first walk of the view tree that returns the first GridView it meets, or null if
        // there is none.
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    static View findDone(View v) {
        // Same walk as findGrid, matching the first Button whose text begins with Done.
        if (v instanceof android.widget.Button && ((TextView) v).getText().toString().startsWith("Done")) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View d = findDone(((android.view.ViewGroup) v).getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }

    @Test
    public void requestsItemsInAnExistingAndInANewRequestChat() throws Exception {
        Chat_Room room = Robolectric.buildActivity(Chat_Room.class, chat("request", "4002", "", 0)).setup().get();
        // Waits until the two complimentary item types have loaded along with the chat.
        TestApp.idleUntil(() -> room.start_checkChat && room.model_complimentary_types.size() == 2);
        assertEquals(View.VISIBLE, room.findViewById(R.id.btnrequest).getVisibility());
        requestTowels(room);
        TestApp.idleUntil(() -> room.model_chats.size() == 2);
        // The second message carries the request as JSON text in its complimentary field.
        JSONArray asked = new JSONArray(room.model_chats.get(1).getComplimentary());
        assertEquals("Towel", asked.getJSONObject(0).getString("name"));
        assertEquals(2, asked.getJSONObject(0).getInt("quantity"));

        // A request chat for a booking with no conversation yet: the first request opens it, and
        // it then shows the rating row and keeps polling like any other conversation.
        Chat_Room fresh = Robolectric.buildActivity(Chat_Room.class, chat("request", "", "BK-77", 0)).setup().get();
        TestApp.idleUntil(() -> fresh.model_complimentary_types.size() == 2);
        requestTowels(fresh);
        // The screen takes up the id of the conversation the first request created.
        TestApp.idleUntil(() -> !fresh.convo_id.isEmpty() && fresh.model_chats.size() == 1);
        assertEquals("request", convo(fresh.convo_id).getString("type"));
        TestApp.idleUntil(() -> fresh.findViewById(R.id.review_layout).getVisibility() == View.VISIBLE);
        hotelSays(fresh.convo_id, "Towels are on their way.");
        TestApp.idleUntil(() -> lastShown(fresh).equals("Towels are on their way."));
    }

    static void requestTowels(Chat_Room room) {
        room.findViewById(R.id.btnrequest).performClick();
        // The request sheet is the latest dialog; the first item of its first group is the towel,
        // raised to 2 by two taps before Done sends the request.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView free = row(sheet.findViewById(R.id.rv_comp), 0).findViewById(R.id.rv_hotel);
        View towel = row(free, 0);
        assertEquals("Towel", ((TextView) towel.findViewById(R.id.txtName)).getText().toString());
        towel.findViewById(R.id.btnPlus_big).performClick();
        towel.findViewById(R.id.btnPlus_big).performClick();
        assertEquals("2", ((TextView) towel.findViewById(R.id.txtQty)).getText().toString());
        sheet.findViewById(R.id.doneBtn).performClick();
    }

    /** The device's pictures, as MediaStore lists them. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; an empty array
         * lists no pictures.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) cursor.addRow(new Object[]{p});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every uri as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
