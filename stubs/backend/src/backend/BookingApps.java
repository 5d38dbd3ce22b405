// Stand-in for the app's backend, which can't be had here: form BookingApps (a guest's bookings: the
// history list, one booking's details, cancelling), with the HotelApps actions the dashboard calls
// around them (the hotel's cancellation policy, the guest's access key).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A booking in "bookings": {booking_id, booking_number, company_id, agent, hotel_id, date_from, date_to
 * ("yyyy-MM-dd"), date_booking, status (pending|confirmed|cancelled), payment_method,
 * rooms:[{room_id, quantity}], extras:[{extra_id, quantity}], price:{currency, room, extra, tax,
 * discount, deposit, total}}; cancelling adds date_cancel. Hotel policies are in
 * "cancellation_policies": [{hotel_id, policy (HTML)}].
 */
public final class BookingApps {
    private BookingApps() {}

    public static void register() {
        Backend.form("BookingApps", "bookinglist", BookingApps::bookingList);
        Backend.form("BookingApps", "bookingListV2", BookingApps::bookingDetails);
        Backend.form("BookingApps", "cancelBookingV2", BookingApps::cancelBooking);
        Backend.form("HotelApps", "cancellationPolicy", BookingApps::cancellationPolicy);
        Backend.form("HotelApps", "custlist", BookingApps::accessKey);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static JSONObject hotel(String hotelId) {
        return Backend.find("hotels", "hotel_id", hotelId);
    }

    /** The name of one of the hotel's rooms. */
    static String roomName(JSONObject hotel, String roomId) {
        JSONArray rooms = hotel == null ? new JSONArray() : hotel.optJSONArray("rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            if (roomId.equals(rooms.optJSONObject(i).optString("room_id"))) return rooms.optJSONObject(i).optString("name");
        }
        return roomId;
    }

    /** The review the guest wrote for this booking, if any: the booking keeps its review_id (updateBookingReview). */
    static JSONObject review(JSONObject b) {
        return b.optString("review_id").isEmpty() ? null : Backend.find("reviews", "id", b.optString("review_id"));
    }

    /** A confirmed stay can be reviewed once, after check-out. */
    static String allowReview(JSONObject b) {
        return b.optString("status").equals("confirmed") && b.optString("date_to").compareTo(today()) <= 0
                && b.optString("review_id").isEmpty() ? "1" : "0";
    }

    /** GET company_id, agent -> {"status":"OK","result":[booking rows, newest first]} or {"error_message"}. */
    static Object bookingList(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null) return Backend.json("status", "ERR", "error_message", "Please sign in to see your bookings.");
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = Backend.list("bookings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (b.optString("agent").equals(u.optString("agent")) && b.optString("company_id").equals(r.param("company_id"))) mine.add(b);
        }
        mine.sort((a, b) -> b.optString("date_booking").compareTo(a.optString("date_booking")));
        JSONArray result = new JSONArray();
        for (JSONObject b : mine) {
            JSONObject hotel = hotel(b.optString("hotel_id")), review = review(b), price = b.getJSONObject("price");
            StringBuilder rooms = new StringBuilder();
            JSONArray booked = b.getJSONArray("rooms");
            for (int i = 0; i < booked.length(); i++) {
                if (i > 0) rooms.append(", ");
                rooms.append(roomName(hotel, booked.getJSONObject(i).optString("room_id"))).append(" x ").append(booked.getJSONObject(i).optInt("quantity"));
            }
            result.put(Backend.json("booking_id", b.optString("booking_id"), "booking_number", b.optString("booking_number"),
                    "company_id", b.optString("company_id"), "hotel_id", b.optString("hotel_id"),
                    "hotel_name", hotel == null ? "" : hotel.optString("name"),
                    "date_from", b.optString("date_from"), "date_to", b.optString("date_to"), "date_booking", b.optString("date_booking"),
                    "room_list", rooms.toString(), "status", b.optString("status"),
                    "post_id", review == null ? "" : review.optString("post_id"),
                    "review_id", review == null ? "" : review.optString("id"),
                    "allow_review", allowReview(b), "unread_review_reply", 0, // the stand-in's reviews get no replies
                    "price", Backend.json("currency", price.optString("currency"), "total", price.optDouble("total"),
                            "discount", price.optDouble("discount", 0))));
        }
        return Backend.json("status", "OK", "result", result);
    }

    static JSONObject guestsBooking(Request r) {
        JSONObject b = Backend.find("bookings", "booking_id", r.param("booking_id"));
        // A guest without an account has agent "", which the signed-out app sends as "null".
        String agent = r.param("agent").equals("null") ? "" : r.param("agent");
        return b != null && b.optString("agent").equals(agent) && b.optString("company_id").equals(r.param("company_id")) ? b : null;
    }

    /** A booking can be cancelled until its check-in day; within three days of it the deposit is kept. */
    static boolean cancellable(JSONObject b) {
        return !b.optString("status").equals("cancelled") && b.optString("date_from").compareTo(today()) > 0;
    }

    static boolean withinNotice(JSONObject b) throws Exception {
        long days = (new SimpleDateFormat("yyyy-MM-dd").parse(b.optString("date_from")).getTime()
                - new SimpleDateFormat("yyyy-MM-dd").parse(today()).getTime()) / 86400000L;
        return days <= 3;
    }

    /** GET company_id, booking_id, agent, hotel_id -> {"status":"OK","result":{one booking with its rooms, extras and prices}}. */
    static Object bookingDetails(Request r) throws Exception {
        JSONObject b = guestsBooking(r);
        if (b == null) return Backend.json("status", "ERR", "message", "Booking not found.");
        JSONObject hotel = hotel(b.optString("hotel_id"));
        JSONArray rooms = new JSONArray(), extras = new JSONArray();
        JSONArray booked = b.getJSONArray("rooms");
        for (int i = 0; i < booked.length(); i++) {
            JSONObject room = booked.getJSONObject(i);
            rooms.put(Backend.json("room_id", room.optString("room_id"), "name", roomName(hotel, room.optString("room_id")),
                    "quantity", room.optInt("quantity")));
        }
        JSONArray bookedExtras = b.optJSONArray("extras");
        for (int i = 0; bookedExtras != null && i < bookedExtras.length(); i++) {
            JSONObject extra = Backend.find("extras", "extra_id", bookedExtras.getJSONObject(i).optString("extra_id"));
            extras.put(Backend.json("extra_id", bookedExtras.getJSONObject(i).optString("extra_id"),
                    "name", extra == null ? "" : extra.optString("name")));
        }
        JSONObject result = Backend.json("hotel_id", b.optString("hotel_id"), "hotel_name", hotel == null ? "" : hotel.optString("name"),
                "date_from", b.optString("date_from"), "date_to", b.optString("date_to"), "date_booking", b.optString("date_booking"),
                "payment_method", b.optString("payment_method"), "booking_number", b.optString("booking_number"),
                "status", b.optString("status"), "allow_cancel", cancellable(b) ? 1 : 0, "allow_review", allowReview(b),
                "room_list", rooms, "extra_list", extras, "price", b.getJSONObject("price"));
        if (cancellable(b) && withinNotice(b)) {
            result.put("cancel_notice", "Check-in is less than 3 days away: the deposit will not be refunded.");
        }
        return Backend.json("status", "OK", "result", result);
    }

    /** POST company_id, agent, hotel_id, booking_id -> {"status":"OK","message"} or {"status":"ERR","message"}. */
    static Object cancelBooking(Request r) throws Exception {
        JSONObject b = guestsBooking(r);
        if (b == null || !b.optString("hotel_id").equals(r.param("hotel_id"))) return Backend.json("status", "ERR", "message", "Booking not found.");
        if (b.optString("status").equals("cancelled")) return Backend.json("status", "ERR", "message", "This booking is already cancelled.");
        if (!cancellable(b)) return Backend.json("status", "ERR", "message", "A booking can no longer be cancelled on or after its check-in day.");
        b.put("status", "cancelled");
        b.put("date_cancel", Backend.now());
        return Backend.json("status", "OK", "message", "Booking " + b.optString("booking_number") + " is cancelled.");
    }

    /** GET company_id, hotel_id -> {"status":"OK","result":{"cancellation_policy"}}; result is empty for a hotel without one. */
    static Object cancellationPolicy(Request r) throws Exception {
        JSONObject hotel = hotel(r.param("hotel_id"));
        if (hotel == null || !hotel.optString("company_id").equals(r.param("company_id"))) {
            return Backend.json("status", "ERR", "message", "Hotel not found.");
        }
        JSONObject policy = Backend.find("cancellation_policies", "hotel_id", r.param("hotel_id"));
        JSONObject result = new JSONObject();
        if (policy != null) result.put("cancellation_policy", policy.optString("policy"));
        return Backend.json("status", "OK", "result", result);
    }

    /** POST company_id, query agent -> {"status":"OK","result":{"access_key"}}. */
    static Object accessKey(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null || !u.optString("company_id").equals(r.param("company_id"))) return Backend.json("status", "ERR", "message", "Unknown customer.");
        return Backend.json("status", "OK", "result", Backend.json("access_key", u.optString("access_key")));
    }
}
