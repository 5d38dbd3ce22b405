// Stand-in for the app's backend, which can't be had here: form ChatApps (conversations with a
// hotel: lists, messages, pictures, item requests, ratings) and MiscApps readNotification for chats.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatApps {
    private ChatApps() {}

    /** Pictures sent with messages, by file name, served at https://localhost/upload/<name>. */
    private static final Map<String, byte[]> uploads = new HashMap<>();

    public static void register() {
        Backend.form("ChatApps", "generalList", ChatApps::generalList);
        Backend.form("ChatApps", "chatList", ChatApps::chatList);
        Backend.form("ChatApps", "chatDetail", ChatApps::chatDetail);
        Backend.form("ChatApps", "sendMessage", ChatApps::sendMessage);
        Backend.form("ChatApps", "review", ChatApps::review);
        Backend.form("ChatApps", "complimentaryList", r -> RequestApps.complimentaryList(r));
        Backend.form("MiscApps", "readNotification", ChatApps::readNotification);
        // Chat_SliderImage asks for the large picture (_l.jpg) of a thumbnail (_m.jpg): both are the upload.
        Backend.path("localhost", "/upload/", r -> uploads.get(r.path.substring("/upload/".length()).replace("_l.jpg", "_m.jpg")));
    }

    /** The agent's conversation with this id, or null. */
    static JSONObject chat(Request r) {
        JSONObject c = Backend.find("chats", "convo_id", r.param("convo_id"));
        return c != null && c.optString("agent").equals(r.param("agent")) ? c : null;
    }

    /** Operator messages the customer has not read yet. */
    static int unread(JSONObject chat) {
        JSONArray messages = chat.optJSONArray("messages");
        int n = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m.optString("author_role").equals("operator") && !m.optBoolean("read")) n++;
        }
        return n;
    }

    /** The agent's conversations of one type, latest first. */
    static List<JSONObject> chats(String agent, String type) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = Backend.list("chats");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (c.optString("agent").equals(agent) && c.optString("type").equals(type)) out.add(c);
        }
        out.sort((a, b) -> b.optString("date_update").compareTo(a.optString("date_update")));
        return out;
    }

    /** POST company_id, agent -> {"result":[{hotel_id, name, feature_img:[..], convo_id and unread when a general chat exists}]}. */
    static Object generalList(Request r) throws Exception {
        if (Backend.company(r.param("company_id")) == null) return Backend.json("error", "Invalid company id");
        List<JSONObject> mine = chats(r.param("agent"), "general");
        JSONArray result = new JSONArray();
        JSONArray hotels = Backend.list("hotels");
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject h = hotels.getJSONObject(i);
            if (!h.optString("company_id").equals(r.param("company_id"))) continue;
            JSONObject row = Backend.json("hotel_id", h.optString("hotel_id"), "name", h.optString("name"),
                    "feature_img", h.optJSONArray("feature_img") == null ? new JSONArray() : h.optJSONArray("feature_img"));
            for (JSONObject c : mine) {
                if (c.optString("hotel_id").equals(h.optString("hotel_id"))) {
                    row.put("convo_id", c.optString("convo_id"));
                    row.put("unread", unread(c));
                    break;
                }
            }
            result.put(row);
        }
        return Backend.json("result", result);
    }

    /**
     * POST company_id, agent -> {"result":{"qr_request":{"list":[..]}, "request":{"list":[..]},
     * "complain":{"list":[..]}, "general":{"list":[..]}}}, each list latest first.
     */
    static Object chatList(Request r) throws Exception {
        String agent = r.param("agent");
        if (Backend.user(agent) == null) return Backend.json("error", "Your session has expired. Please sign in again.");
        JSONObject result = new JSONObject();
        result.put("qr_request", Backend.json("list", RequestApps.history(agent)));
        for (String type : new String[] {"request", "complain", "general"}) {
            JSONArray list = new JSONArray();
            for (JSONObject c : chats(agent, type)) {
                JSONObject description = Backend.json("hotel_id", c.optString("hotel_id"), "hotel_name", hotelName(c.optString("hotel_id")));
                if (!c.optString("booking_number").isEmpty()) {
                    description.put("room_list", c.optString("room_list"));
                    description.put("booking_number", c.optString("booking_number"));
                }
                list.put(Backend.json("convo_id", c.optString("convo_id"), "date_insert", c.optString("date_insert"),
                        "date_update", c.optString("date_update"), "status", c.optString("status"),
                        "unread", unread(c), "description", description));
            }
            result.put(type, Backend.json("list", list));
        }
        return Backend.json("result", result);
    }

    static String hotelName(String hotelId) {
        JSONObject h = Backend.find("hotels", "hotel_id", hotelId);
        return h == null ? "" : h.optString("name");
    }

    /** POST company_id, agent, convo_id -> {"result":[{author, author_role, description, date_insert, date_update, attachment, complimentary}]}. */
    static Object chatDetail(Request r) throws Exception {
        JSONObject c = chat(r);
        if (c == null) return Backend.json("error", "Conversation not found");
        JSONArray result = new JSONArray();
        JSONArray messages = c.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            result.put(Backend.json("author", m.optString("author"), "author_role", m.optString("author_role"),
                    "description", m.optString("description"), "date_insert", m.optString("date_insert"),
                    "date_update", m.optString("date_update"), "attachment", m.optString("attachment", "[]"),
                    "complimentary", m.optString("complimentary", "[]")));
        }
        return Backend.json("result", result);
    }

    /**
     * POST (form or multipart) agent, company_id, type, description, and: convo_id for type reply;
     * hotel_id (and booking_id for request, booking and some complaints) for a new conversation;
     * optional comp_id[]/qty[] pairs and image[] files -> {"result":{"convo_id"}} or {"error_message"}.
     */
    static Object sendMessage(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return Backend.json("error_message", "Your session has expired. Please sign in again.");
        String type = r.param("type");
        JSONObject c;
        if (type.equals("reply")) {
            c = chat(r);
            if (c == null) return Backend.json("error_message", "Conversation not found");
            if (!c.optString("status").equals("1")) return Backend.json("error_message", "This conversation is closed.");
        } else {
            JSONObject hotel = Backend.find("hotels", "hotel_id", r.param("hotel_id"));
            if (hotel == null || !hotel.optString("company_id").equals(r.param("company_id"))) return Backend.json("error_message", "Invalid hotel");
            if (!type.matches("general|complain|request|booking")) return Backend.json("error_message", "Invalid type");
            c = Backend.json("convo_id", String.valueOf(Backend.nextId("chats", "convo_id")), "agent", user.optString("agent"),
                    "company_id", r.param("company_id"), "type", type, "hotel_id", r.param("hotel_id"),
                    "booking_id", r.param("booking_id"), "status", "1", "date_insert", Backend.now(), "messages", new JSONArray());
            JSONObject booking = r.param("booking_id").isEmpty() ? null : Backend.find("bookings", "booking_id", r.param("booking_id"));
            if (booking != null) {
                c.put("booking_number", booking.optString("booking_number"));
                c.put("room_list", booking.optString("room_list"));
            }
        }
        JSONArray items = RequestApps.items(r, c.optString("hotel_id"));
        if (items == null) return Backend.json("error_message", "Invalid item or quantity");
        JSONArray urls = new JSONArray();
        for (Request.Part p : r.files("image")) {
            String name = "chat-" + c.optString("convo_id") + "-" + (uploads.size() + 1) + "_m.jpg";
            uploads.put(name, p.bytes);
            urls.put("https://localhost/upload/" + name);
        }
        String description = r.encoded("description").trim();
        if (description.isEmpty() && items.length() == 0 && urls.length() == 0) return Backend.json("error_message", "Please write something");
        String now = Backend.now();
        c.getJSONArray("messages").put(Backend.json("author", user.optString("full_name"), "author_role", "customer",
                "description", description, "date_insert", now, "date_update", now,
                "attachment", urls.length() == 0 ? "[]" : Backend.json("format", "image", "url", urls).toString(),
                "complimentary", items.toString()));
        c.put("date_update", now);
        if (!type.equals("reply")) Backend.list("chats").put(c);
        return Backend.json("result", Backend.json("convo_id", c.optString("convo_id")));
    }

    /** POST company_id, agent, convo_id, rating (20..100) -> {"result":{"status":"OK"}}. */
    static Object review(Request r) throws Exception {
        JSONObject c = chat(r);
        double rating;
        try {
            rating = Double.parseDouble(r.param("rating"));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        if (c == null || rating < 20 || rating > 100) return Backend.json("result", Backend.json("status", "ERR", "message", "Invalid rating"));
        c.put("rating", rating);
        return Backend.json("result", Backend.json("status", "OK"));
    }

    /** POST company_id, role=chat, agent, id=convo_id: marks the operator's messages read. */
    static Object readNotification(Request r) throws Exception {
        JSONObject c = Backend.find("chats", "convo_id", r.param("id"));
        if (!r.param("role").equals("chat") || c == null || !c.optString("agent").equals(r.param("agent"))) {
            return Backend.json("status", "ERR", "message", "Notification not found");
        }
        JSONArray messages = c.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) messages.getJSONObject(i).put("read", true);
        return Backend.json("status", "OK");
    }
}
