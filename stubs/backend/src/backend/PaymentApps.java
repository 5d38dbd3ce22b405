// Stand-in for the app's backend, which can't be had here: form paymentapps (the points TAC and placing the
// order of a booking in progress).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Placing an order turns the session of BookingSteps into a booking in "bookings", in the shape the
 * dashboard reads: {booking_id, booking_number, booking_key, company_id, agent ("" for a guest), hotel_id,
 * date_from, date_to ("yyyy-MM-dd"), date_booking, status, payment_method, title, fname, lname, phone, email,
 * hour, minute, notes, rooms:[{room_id, quantity}], extras:[{extra_id, quantity}], price:{currency, room,
 * extra, tax, discount, deposit, total}}. Points (the user's "token") pay in full and confirm at once, as does
 * pay at hotel; online and card payments stay "pending" until paid on the returned page.
 */
public final class PaymentApps {
    private PaymentApps() {}

    private static final Random RANDOM = new Random();

    public static void register() {
        Backend.form("paymentapps", "sendtokentac", PaymentApps::sendTokenTac);
        Backend.form("paymentapps", "tac", PaymentApps::tac);
        Backend.form("paymentapps", "processorder", PaymentApps::processOrder);
    }

    /** The session of a signed-in guest's own booking in progress, or null. */
    static JSONObject session(Request r) {
        JSONObject s = BookingSteps.session(r.param("booking_key"));
        if (s == null || !s.optString("company_id").equals(r.param("company_id")) || !s.optString("hotel_id").equals(r.param("hotel_id"))) return null;
        return s;
    }

    /**
     * GET company_id, hotel_id, booking_key, agent -> {"status":"OK","result":{"status":"OK"}}: a new 6-digit TAC for
     * paying with points, kept in the session and sent to the guest (as a message in "tac_messages").
     */
    static Object sendTokenTac(Request r) throws Exception {
        JSONObject s = session(r), u = BookingSteps.agentUser(r);
        if (s == null) return BookingSteps.fail("Booking not found, please start again.", "Booking not found, please start again.");
        if (u == null || !u.optString("agent").equals(s.optString("agent"))) return BookingSteps.fail("Please sign in again.", Backend.json("redirect", "login"));
        if (u.optDouble("token", 0) <= 0) return BookingSteps.fail("You have no points to pay with.", Backend.json("status", "ERR"));
        String tac = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        s.put("tac", tac);
        Backend.list("tac_messages").put(Backend.json("agent", u.optString("agent"), "email", u.optString("email"),
                "booking_key", s.optString("booking_key"), "tac", tac, "date_send", Backend.now()));
        return Backend.json("status", "OK", "result", Backend.json("status", "OK"));
    }

    /** GET company_id, hotel_id, booking_key -> {"status":"OK","result":{"status":"OK"|"ERR"}}: whether a TAC was sent. */
    static Object tac(Request r) throws Exception {
        JSONObject s = session(r);
        boolean sent = s != null && !s.optString("tac").isEmpty();
        return Backend.json("status", "OK", "result", Backend.json("status", sent ? "OK" : "ERR"));
    }

    /**
     * POST (query company_id, hotel_id, booking_key[, agent], payment_form default|cc) title, fname, lname, phone,
     * email, hour, minute, notes, payment_method token|online|pay_at_hotel|pay_with_reward[, tac][, json=0].
     * Points: {"status":"OK","result":{"status":"OK"}}; rewards: {"status":"OK","result":{company_id, outlet_id,
     * booking_no, amount, type}}; online, card and pay at hotel: an HTML page. Errors:
     * {"status":"ERR","message","error_message","result"}.
     */
    static Object processOrder(Request r) throws Exception {
        JSONObject s = session(r);
        String method = r.param("payment_method");
        if (s == null || s.optString("room_id").isEmpty()) return BookingSteps.fail("Booking not found, please start again.", "Booking not found, please start again.");
        if (BookingSteps.badAgent(r)) return BookingSteps.fail("Please sign in again.", Backend.json("redirect", "login"));
        JSONObject u = BookingSteps.agentUser(r);
        if (r.param("fname").isEmpty() || r.param("phone").isEmpty() || r.param("email").isEmpty()) {
            return BookingSteps.fail("Please fill in your name, phone and e-mail.", "Please fill in your name, phone and e-mail.");
        }
        JSONObject hotel = Backend.find("hotels", "hotel_id", s.optString("hotel_id"));
        JSONObject room = BookingSteps.room(hotel, s.optString("room_id"));
        List<String> nights = BookingSteps.nights(s.optString("date_from"), s.optString("date_to"));
        int qty = s.optInt("room_qty");
        if (BookingSteps.available(hotel, room, nights) < qty) return BookingSteps.fail("These rooms are no longer free.", "These rooms are no longer free.");

        // The same sums the booking screens show: an amount discount comes off the rooms, and what is left
        // of it off the extras; a percent discount off the rooms only.
        double rooms = BookingSteps.stayPrice(room, nights) * qty, extras = BookingSteps.extraTotal(s), discount = 0;
        JSONObject d = BookingSteps.discount(s);
        if (d != null) {
            double amount = d.optDouble("discount", 0);
            discount = d.optString("type").equals("amount") ? Math.min(amount, rooms + extras) : rooms * amount / 100;
        }
        double total = rooms + extras - discount;
        JSONObject points = Backend.find("point_discounts", "point_discount_id", s.optString("point_discount_id"));
        double pointsUsed = points == null || s.optString("point_discount_id").isEmpty() ? 0 : points.optDouble("deduct_point");

        String status;
        if (method.equals("token") || method.equals("pay_with_reward")) {
            if (u == null) return BookingSteps.fail("Please sign in to pay with points.", Backend.json("redirect", "login"));
            if (method.equals("token") && (s.optString("tac").isEmpty() || !s.optString("tac").equals(r.param("tac")))) {
                return BookingSteps.fail("The TAC number is not correct.", "The TAC number is not correct.");
            }
            if (u.optDouble("token", 0) < total + pointsUsed) return BookingSteps.fail("Not enough points.", "Not enough points.");
            pointsUsed += total;
            status = "confirmed";
        } else if (method.equals("online")) {
            status = "pending";
        } else if (method.equals("pay_at_hotel")) {
            status = "confirmed";
        } else {
            return BookingSteps.fail("Please choose a payment method.", "Please choose a payment method.");
        }
        if (pointsUsed > 0) {
            if (u == null || u.optDouble("token", 0) < pointsUsed) return BookingSteps.fail("Not enough points.", "Not enough points.");
            u.put("token", u.optDouble("token") - pointsUsed);
        }

        long id = Math.max(Backend.nextId("bookings", "booking_id"), 9001);
        String number = "VB" + Backend.now().substring(2, 10).replace("-", "") + "-" + id;
        JSONArray extraRows = new JSONArray(), chosen = s.optJSONArray("extras");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject c = chosen.getJSONObject(i);
            extraRows.put(Backend.json("extra_id", c.optString("extra_id"), "quantity", Math.max(1, c.optInt("extra_day") * c.optInt("extra_person"))));
        }
        JSONObject booking = Backend.json("booking_id", String.valueOf(id), "booking_number", number, "booking_key", s.optString("booking_key"),
                "company_id", s.optString("company_id"), "agent", u == null ? "" : u.optString("agent"), "hotel_id", s.optString("hotel_id"),
                "date_from", BookingSteps.format(BookingSteps.date(s.optString("date_from"), BookingSteps.DMY), BookingSteps.YMD),
                "date_to", BookingSteps.format(BookingSteps.date(s.optString("date_to"), BookingSteps.DMY), BookingSteps.YMD),
                "date_booking", Backend.now(), "status", status,
                "payment_method", method.equals("online") && r.param("payment_form").equals("cc") ? "credit_card" : method,
                "title", r.param("title"), "fname", r.encoded("fname"), "lname", r.encoded("lname"), "phone", r.param("phone"),
                "email", r.param("email"), "hour", r.param("hour"), "minute", r.param("minute"), "notes", r.encoded("notes"),
                "promo_code", s.optString("promo_code"), "point_discount_id", s.optString("point_discount_id"),
                "rooms", new JSONArray().put(Backend.json("room_id", s.optString("room_id"), "quantity", qty)), "extras", extraRows,
                "price", Backend.json("currency", "MYR", "room", rooms, "extra", extras, "tax", 0, "discount", discount, "deposit", 0, "total", total));
        Backend.list("bookings").put(booking);
        Backend.list("booking_sessions").remove(index(s));

        String amount = BookingSteps.money(total) + " MYR";
        if (method.equals("token")) return Backend.json("status", "OK", "result", Backend.json("status", "OK"));
        if (method.equals("pay_with_reward")) {
            return Backend.json("status", "OK", "result", Backend.json("company_id", s.optString("company_id"), "outlet_id", s.optString("hotel_id"),
                    "booking_no", number, "amount", total, "type", "hotel"));
        }
        String heading = method.equals("pay_at_hotel") ? "Booking " + number + " is confirmed" : "Pay for booking " + number;
        String line = method.equals("pay_at_hotel") ? "Please pay " + amount + " at the hotel on arrival."
                : "Amount: " + amount + (r.param("payment_form").equals("cc") ? " by card" : " by online banking");
        return "<html><body><h3>" + heading + "</h3><p>" + hotel.optString("name") + ", " + s.optString("date_from") + " to "
                + s.optString("date_to") + "</p><p>" + line + "</p><button onclick=\"window.close()\">Done</button></body></html>";
    }

    private static int index(JSONObject session) {
        JSONArray all = Backend.list("booking_sessions");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i) == session) return i;
        }
        return -1;
    }
}
