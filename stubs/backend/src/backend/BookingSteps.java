// Stand-in for the app's backend, which can't be had here: form BookingApps, the steps of booking a stay
// (booking key, rooms, extras) and finding a booking by its number.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A booking in progress is a session in "booking_sessions": {booking_key, company_id, hotel_id, agent,
 * voucher_receive_id, date_from, date_to ("dd-MM-yyyy", as the app sends them), room_id, room_qty,
 * promo_code (applied, "" for none), point_discount_id, extras:[{extra_id, extra_day, extra_person}], tac}.
 * Rooms and extras come from "hotels" and "extras"; a room's nightly price is its "price", or the
 * price of the "rates" entry whose dates hold that night. Promo codes are the "coupons". A placed order
 * becomes a booking in "bookings" (see PaymentApps).
 */
public final class BookingSteps {
    private BookingSteps() {}

    public static void register() {
        Backend.form("BookingApps", "createBookingKey", r -> createKey(r, false));
        Backend.form("BookingApps", "createBookingKey2", r -> createKey(r, true));
        Backend.form("BookingApps", "roomlist", BookingSteps::roomList);
        Backend.form("BookingApps", "extralist", BookingSteps::extraList);
        Backend.form("BookingApps", "handleextra", BookingSteps::handleExtra);
        Backend.form("BookingApps", "searchBooking", BookingSteps::searchBooking);
    }

    static final String DMY = "dd-MM-yyyy", YMD = "yyyy-MM-dd";

    static Date date(String text, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /** The nights of a stay from date_from to date_to ("dd-MM-yyyy"), each as "yyyy-MM-dd"; empty when invalid. */
    static List<String> nights(String from, String to) {
        List<String> nights = new ArrayList<>();
        Date f = date(from, DMY), t = date(to, DMY);
        if (f == null || t == null) return nights;
        Calendar c = Calendar.getInstance();
        c.setTime(f);
        while (c.getTime().before(t)) {
            nights.add(format(c.getTime(), YMD));
            c.add(Calendar.DATE, 1);
        }
        return nights;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static JSONObject hotel(Request r) {
        JSONObject h = Backend.find("hotels", "hotel_id", r.param("hotel_id"));
        return h != null && h.optString("company_id").equals(r.param("company_id")) ? h : null;
    }

    static JSONObject room(JSONObject hotel, String roomId) {
        JSONArray rooms = hotel.optJSONArray("rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            if (rooms.optJSONObject(i).optString("room_id").equals(roomId)) return rooms.optJSONObject(i);
        }
        return null;
    }

    /** The price of one room for the whole stay. */
    static double stayPrice(JSONObject room, List<String> nights) {
        double total = 0;
        for (String night : nights) {
            double price = room.optDouble("price", 0);
            JSONArray rates = room.optJSONArray("rates");
            for (int i = 0; rates != null && i < rates.length(); i++) {
                JSONObject rate = rates.optJSONObject(i);
                if (night.compareTo(rate.optString("date_from")) >= 0 && night.compareTo(rate.optString("date_to")) <= 0) {
                    price = rate.optDouble("price", price);
                }
            }
            total += price;
        }
        return total;
    }

    /** Rooms of this type still free on every night of the stay. */
    static int available(JSONObject hotel, JSONObject room, List<String> nights) {
        int free = room.optInt("count");
        for (String night : nights) {
            int taken = 0;
            JSONArray bookings = Backend.list("bookings");
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.optJSONObject(i);
                if (!b.optString("hotel_id").equals(hotel.optString("hotel_id")) || b.optString("status").equals("cancelled")) continue;
                if (night.compareTo(b.optString("date_from")) < 0 || night.compareTo(b.optString("date_to")) >= 0) continue;
                JSONArray rooms = b.optJSONArray("rooms");
                for (int j = 0; rooms != null && j < rooms.length(); j++) {
                    if (rooms.optJSONObject(j).optString("room_id").equals(room.optString("room_id"))) taken += rooms.optJSONObject(j).optInt("quantity");
                }
            }
            free = Math.min(free, room.optInt("count") - taken);
        }
        return Math.max(free, 0);
    }

    /** The coupon with this code that holds for the hotel and the stay, or null. */
    static JSONObject coupon(String companyId, String hotelId, String code, String from) {
        if (code.isEmpty()) return null;
        Date d = date(from, DMY);
        String day = d == null ? "" : format(d, YMD);
        JSONArray coupons = Backend.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.optJSONObject(i);
            if (!c.optString("code").equalsIgnoreCase(code) || !c.optString("company_id").equals(companyId)) continue;
            if (!c.optString("hotel_id").isEmpty() && !c.optString("hotel_id").equals(hotelId)) continue;
            if (day.compareTo(c.optString("date_from")) < 0 || day.compareTo(c.optString("date_to")) > 0) continue;
            return c;
        }
        return null;
    }

    static JSONObject session(String key) {
        return key.isEmpty() ? null : Backend.find("booking_sessions", "booking_key", key);
    }

    /** A signed-in request's user; null also when no agent was sent. */
    static JSONObject agentUser(Request r) {
        String agent = r.param("agent");
        return agent.isEmpty() || agent.equals("null") ? null : Backend.user(agent);
    }

    static boolean badAgent(Request r) {
        String agent = r.param("agent");
        return !agent.isEmpty() && !agent.equals("null") && Backend.user(agent) == null;
    }

    static JSONObject fail(String message, Object result) {
        return Backend.json("status", "ERR", "message", message, "error_message", message, "result", result);
    }

    /**
     * GET company_id, hotel_id[, agent][, voucher_receive_id] -> {"status":"OK","result":{"booking_key"}}; the old
     * flow's createBookingKey2 reads {"result":{"booking_key"}} or {"error_message"}.
     */
    static Object createKey(Request r, boolean old) throws Exception {
        if (hotel(r) == null) return old ? Backend.json("error_message", "Hotel not found.") : fail("Hotel not found.", "Hotel not found.");
        if (badAgent(r)) return old ? Backend.json("error_message", "Please sign in again.") : fail("Please sign in again.", Backend.json("redirect", "login"));
        String key = "BK" + Backend.nextId("booking_sessions", "booking_key");
        JSONObject user = agentUser(r);
        Backend.list("booking_sessions").put(Backend.json("booking_key", key, "company_id", r.param("company_id"),
                "hotel_id", r.param("hotel_id"), "agent", user == null ? "" : user.optString("agent"),
                "voucher_receive_id", r.param("voucher_receive_id"), "promo_code", "", "point_discount_id", "",
                "extras", new JSONArray(), "date_create", Backend.now()));
        return old ? Backend.json("result", Backend.json("booking_key", key)) : Backend.json("status", "OK", "result", Backend.json("booking_key", key));
    }

    /**
     * Applies or removes the promo code a request carries; only signed-in guests get one. The room list is
     * priced with the code it is sent (none when absent); the extras step keeps the code unless told.
     */
    static void promo(Request r, JSONObject s, JSONObject user, boolean absentRemoves) throws Exception {
        if (r.param("remove_promo_code").equals("1") || r.param("remove_code").equals("1") || (absentRemoves && !r.has("promo_code"))) {
            s.put("promo_code", "");
        } else if (r.has("promo_code")) {
            JSONObject c = user == null ? null : coupon(s.optString("company_id"), s.optString("hotel_id"), r.param("promo_code"), r.param("date_from"));
            s.put("promo_code", c == null ? "" : c.optString("code"));
        }
    }

    /** The discount on the rooms: a point discount in use, else the applied promo code; null for none. */
    static JSONObject discount(JSONObject s) {
        JSONObject p = Backend.find("point_discounts", "point_discount_id", s.optString("point_discount_id"));
        if (p != null && !s.optString("point_discount_id").isEmpty()) {
            return Backend.json("type", p.optString("reduction_type"), "discount", money(p.optDouble("reduction")));
        }
        JSONObject c = coupon(s.optString("company_id"), s.optString("hotel_id"), s.optString("promo_code"), s.optString("date_from"));
        return c == null ? null : Backend.json("type", c.optString("type"), "discount", money(c.optDouble("discount")));
    }

    /** One room's price for the stay: {"original","discount","final"}, a percent or amount discount taken off. */
    static JSONObject price(double original, JSONObject discount) {
        double off = 0;
        if (discount != null) {
            double d = discount.optDouble("discount", 0);
            off = discount.optString("type").equals("amount") ? Math.min(d, original) : original * d / 100;
        }
        return Backend.json("original", money(original), "discount", money(off), "final", money(original - off));
    }

    static void promoFields(JSONObject result, JSONObject s) throws Exception {
        JSONObject c = coupon(s.optString("company_id"), s.optString("hotel_id"), s.optString("promo_code"), s.optString("date_from"));
        result.put("promo_code_used", c == null ? "0" : "1");
        if (c != null) result.put("promo_detail", Backend.json("title", c.optString("title"), "code", c.optString("code")));
    }

    /**
     * GET company_id, hotel_id, date_from, date_to, booking_key[, agent][, promo_code | remove_code=1] ->
     * {"status":"OK","result":{"room_discount"?, "room_list":[{room_id, feature_img, feature_img_2, name,
     * description, currency, count, people, price}], "promo_code_used", "promo_detail"?, "room_list_date"}}.
     * With no free room, room_list is empty and room_list_date.other_date offers the next stays of the same
     * length. The old flow (not the c3 address) reads the same result under "result_2".
     */
    static Object roomList(Request r) throws Exception {
        boolean old = !r.path.contains("_c3");
        JSONObject hotel = hotel(r), s = session(r.param("booking_key"));
        if (hotel == null || s == null || !s.optString("hotel_id").equals(hotel.optString("hotel_id"))) {
            return fail("Booking not found, please start again.", "Booking not found, please start again.");
        }
        if (badAgent(r)) return fail("Please sign in again.", Backend.json("redirect", "login"));
        List<String> nights = nights(r.param("date_from"), r.param("date_to"));
        if (nights.isEmpty()) return fail("Please choose a check-out date after the check-in date.", "Please choose valid dates.");
        s.put("date_from", r.param("date_from"));
        s.put("date_to", r.param("date_to"));
        promo(r, s, agentUser(r), true);
        JSONObject discount = discount(s);

        JSONArray rooms = hotel.optJSONArray("rooms"), list = new JSONArray();
        boolean any = false;
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            int free = available(hotel, room, nights);
            any |= free > 0;
            list.put(Backend.json("room_id", room.optString("room_id"), "feature_img", room.optString("feature_img"),
                    "feature_img_2", room.optJSONArray("feature_img_2") == null ? new JSONArray() : room.optJSONArray("feature_img_2"),
                    "name", room.optString("name"), "description", room.optString("description"), "currency", "MYR",
                    "count", free, "people", room.optInt("people"), "price", price(stayPrice(room, nights), discount)));
        }
        JSONObject result = new JSONObject();
        if (discount != null) result.put("room_discount", discount);
        promoFields(result, s);
        if (any) {
            result.put("room_list", list);
            result.put("room_list_date", "[]");
        } else {
            result.put("room_list", new JSONArray());
            result.put("room_list_date", Backend.json("other_date", otherDates(hotel, r.param("date_from"), nights.size(), discount)));
        }
        return old ? Backend.json("result_2", result) : Backend.json("status", "OK", "result", result);
    }

    /** The three stays of the same length starting on the following days, each with its free rooms. */
    static JSONArray otherDates(JSONObject hotel, String from, int length, JSONObject discount) throws Exception {
        JSONArray out = new JSONArray();
        Calendar c = Calendar.getInstance();
        c.setTime(date(from, DMY));
        for (int shift = 0; shift < 3; shift++) {
            c.add(Calendar.DATE, 1);
            String f = format(c.getTime(), DMY);
            Calendar e = (Calendar) c.clone();
            e.add(Calendar.DATE, length);
            String t = format(e.getTime(), DMY);
            List<String> nights = nights(f, t);
            JSONArray small = new JSONArray();
            int availableRooms = 0;
            JSONArray rooms = hotel.optJSONArray("rooms");
            for (int i = 0; rooms != null && i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                int free = available(hotel, room, nights);
                availableRooms += free;
                small.put(Backend.json("featured_img_url", room.optString("feature_img"), "name", room.optString("name"),
                        "currency", "MYR", "count", free, "price", price(stayPrice(room, nights), discount)));
            }
            out.put(Backend.json("date_from", f, "date_to", t, "is_available", availableRooms > 0 ? 1 : 0, "room_list", small));
        }
        return out;
    }

    /** What each chosen extra costs: its price once per booking, else price x days x people. */
    static double extraTotal(JSONObject s) {
        double total = 0;
        JSONArray chosen = s.optJSONArray("extras");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject c = chosen.optJSONObject(i), extra = Backend.find("extras", "extra_id", c.optString("extra_id"));
            if (extra == null) continue;
            total += extra.optString("per").equals("booking") ? extra.optDouble("price")
                    : extra.optDouble("price") * c.optInt("extra_day") * c.optInt("extra_person");
        }
        return total;
    }

    /**
     * GET company_id, hotel_id, date_from, date_to, booking_key, room_id, room_qty[, agent][, promo_code |
     * remove_promo_code=1 | remove_code=1][, point_discount_id | remove_point_discount=1] ->
     * {"status":"OK","result":{"room_discount"?, "room_price":[{original, discount, final}], "extra_list":[{extra_id,
     * per, name, price, feature_img}], "promo_code_used", "promo_detail"?, "payment_method":{token, credit_card,
     * online_banking, pay_at_hotel, pay_with_reward}, "point_discount_used"}}. Holds the room in the session.
     */
    static Object extraList(Request r) throws Exception {
        JSONObject hotel = hotel(r), s = session(r.param("booking_key"));
        if (hotel == null || s == null || !s.optString("hotel_id").equals(hotel.optString("hotel_id"))) {
            return fail("Booking not found, please start again.", "Booking not found, please start again.");
        }
        if (badAgent(r)) return fail("Please sign in again.", Backend.json("redirect", "login"));
        JSONObject room = room(hotel, r.param("room_id"));
        List<String> nights = nights(r.param("date_from"), r.param("date_to"));
        int qty = (int) number(r.param("room_qty"));
        if (room == null || nights.isEmpty() || qty < 1) return fail("Please choose a room.", "Please choose a room.");
        if (qty > available(hotel, room, nights)) return fail("Not enough rooms left for these dates.", "Not enough rooms left for these dates.");
        s.put("date_from", r.param("date_from"));
        s.put("date_to", r.param("date_to"));
        s.put("room_id", room.optString("room_id"));
        s.put("room_qty", qty);
        JSONObject user = agentUser(r);
        promo(r, s, user, false);
        if (r.param("remove_point_discount").equals("1")) {
            s.put("point_discount_id", "");
        } else if (r.has("point_discount_id")) {
            JSONObject p = Backend.find("point_discounts", "point_discount_id", r.param("point_discount_id"));
            boolean ok = p != null && user != null && user.optDouble("token", 0) >= p.optDouble("deduct_point");
            s.put("point_discount_id", ok ? p.optString("point_discount_id") : "");
        }
        JSONObject discount = discount(s);

        JSONArray extras = Backend.list("extras"), list = new JSONArray();
        for (int i = 0; i < extras.length(); i++) {
            JSONObject e = extras.getJSONObject(i);
            if (!e.optString("hotel_id").equals(hotel.optString("hotel_id"))) continue;
            list.put(Backend.json("extra_id", e.optString("extra_id"), "per", e.optString("per"), "name", e.optString("name"),
                    "price", money(e.optDouble("price")), "feature_img", e.optJSONArray("feature_img") == null ? new JSONArray() : e.optJSONArray("feature_img")));
        }
        JSONObject result = new JSONObject();
        if (discount != null) result.put("room_discount", discount);
        result.put("room_price", new JSONArray().put(price(stayPrice(room, nights), discount)));
        result.put("extra_list", list);
        promoFields(result, s);
        result.put("payment_method", Backend.json("token", "1", "credit_card", "1", "online_banking", "1", "pay_at_hotel", "1", "pay_with_reward", "1"));
        result.put("point_discount_used", s.optString("point_discount_id").isEmpty() ? "0" : "1");
        return Backend.json("status", "OK", "result", result);
    }

    /** GET company_id, hotel_id, booking_key, extra_id, checked=1|0, extra_day, extra_person -> {"status":"OK"}. */
    static Object handleExtra(Request r) throws Exception {
        JSONObject s = session(r.param("booking_key"));
        JSONObject extra = Backend.find("extras", "extra_id", r.param("extra_id"));
        if (s == null || extra == null || !extra.optString("hotel_id").equals(s.optString("hotel_id"))) return fail("Extra not found.", "Extra not found.");
        JSONArray chosen = s.getJSONArray("extras"), kept = new JSONArray();
        for (int i = 0; i < chosen.length(); i++) {
            if (!chosen.getJSONObject(i).optString("extra_id").equals(r.param("extra_id"))) kept.put(chosen.getJSONObject(i));
        }
        if (r.param("checked").equals("1")) {
            kept.put(Backend.json("extra_id", r.param("extra_id"), "extra_day", (int) number(r.param("extra_day")),
                    "extra_person", (int) number(r.param("extra_person"))));
        }
        s.put("extras", kept);
        return Backend.json("status", "OK", "result", Backend.json("extras", kept.length()));
    }

    /**
     * GET company_id, booking_number, email -> {"status":"OK","result":{"booking_id","hotel_id"}}, the booking whose
     * guest e-mail matches; else {"status":"ERR","message"}.
     */
    static Object searchBooking(Request r) throws Exception {
        JSONObject b = Backend.find("bookings", "booking_number", r.encoded("booking_number").trim());
        String email = b == null ? "" : b.optString("email");
        if (b != null && email.isEmpty()) {
            JSONObject u = Backend.user(b.optString("agent"));
            email = u == null ? "" : u.optString("email");
        }
        if (b == null || !b.optString("company_id").equals(r.param("company_id")) || !email.equalsIgnoreCase(r.encoded("email").trim())) {
            return Backend.json("status", "ERR", "message", "No booking matches this number and e-mail.");
        }
        return Backend.json("status", "OK", "result", Backend.json("booking_id", b.optString("booking_id"), "hotel_id", b.optString("hotel_id")));
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
