/*
 * Shows the rooms of one hotel for a chosen stay and lets the user pick one room type and quantity
 * and a promo code, then passes that choice to the next booking screen. onCreate reads the hotel
 * and dates from the intent and starts BookingKeyCreate. Once that has a key, it starts RoomList,
 * which fills RoomRatesAdapter, and HotelDetails, which loads the terms text. Spinner picks in the
 * adapter write the *_confirm fields, and btnBook runs getRoomExtras, which opens the details
 * screen or the extras screen with them. Background tasks and UI listeners share state through the
 * activity's fields, such as booking_key, promo_code and the promo flags.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Booking_Activity extends AppCompatActivity {

    //declaring color
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, toolbar_color, logo_color, icon_color;
    int transparent_color;

    // sliding menu
    DrawerLayout drawer;

    //intent
    String date_from_show, date_to_show, hotel_id, hotel_name;

    //declaring recyclerview drawer
    RecyclerView rv_drawer,rv_room;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    TextView etCheckIn, etCheckOut, txtTerms;

    RelativeLayout etCheckIn_layout, etCheckOut_layout;

    RelativeLayout btnBook;
    Button btnCheck, btnApplyPromo;

    /**
     * todayDate is the earliest day the calendar allows. fromDate and toDate hold the current
     * stay: they are first parsed from the intent in onCreate and are replaced when the user picks
     * a new range.
     */
    Date todayDate, fromDate, toDate;

    /**
     * Reassigned each time calendar_date_popup inflates a new dialog, so it refers to the calendar
     * most recently shown.
     */
    MaterialCalendarView calendarView;

    //navigation drawer
    Login_Page_Activity loginstatus;
    /**
     * Login status string read through Login_Page_Activity's preferences. The value "1" turns on
     * the logged-in paths: getRole, member prices, the promo lookup and checkingAgentStatus. It is
     * re-read in onResume.
     */
    String status;

    /**
     * Two-digit day, four-digit year, short month name and two-digit month of each end of the
     * stay. They are recomputed in onCreate and in the range listener from fromDate and toDate.
     */
    String datefrom, dateto, monthfrom, monthto, monthnofrom, monthnoto, yearfrom, yearto;

    TextView txtHotel_Name, txtPromoCode, txtPromoCodeTitle, txtPromoCodeDesc, txtTNC_promo;

    /**
     * Rooms from the last successful RoomList. onPostExecute replaces the list object instead of
     * editing it and builds a new RoomRatesAdapter around it.
     */
    ArrayList<Model_Room> model_rooms = new ArrayList<>();
    /**
     * The *_chosen values hold a room picked while another was already confirmed, waiting for
     * confirm_CustomDialog. The *_confirm values are what btnBook and getRoomExtras send. An empty
     * room_id_confirm means nothing is confirmed yet.
     */
    String room_id_chosen = "", room_name_chosen = "", room_id_confirm = "", room_name_confirm = "";
    /**
     * room_qty_confirm equals the spinner position picked, which is the room count because entry k
     * of the spinner reads k. A value of 0 hides the book bar and makes btnBook ask for a room.
     */
    int room_qty_chosen, room_qty_people_chosen, room_qty_confirm, room_qty_people_confirm;
    /**
     * currency_room pairs with the *_chosen values and currency_room_confirm with the *_confirm
     * values, and they are copied across together in confirm_CustomDialog.
     */
    String currency_room_confirm, currency_room;
    double room_price_chosen, room_price_confirm;

    TextView txtMessage, txtBookNow;

    /**
     * promo_auto_layout shows the suggested or applied code with its buttons, and
     * promo_enter_layout holds the text box for typing a code. RoomList switches back to the auto
     * view after each successful load.
     */
    RelativeLayout promo_auto_layout, promo_enter_layout, layout_terms;
    Button btnApplyNewPromo, btnApplyTextPromo;

    LinearLayout whole_applypromo_button;
    RelativeLayout separator_promo;
    RelativeLayout promo_code_layout;
    ImageView btn_exit_voucher;
    /**
     * promo_code_applied follows the server's promo_code_used flag for logged-in users.
     * promo_code_removed makes the next RoomList send remove_code=1 in place of the code.
     */
    boolean promo_code_applied = false, promo_code_removed = false;
    /**
     * The code sent with RoomList and forwarded to the next screen. It comes from the intent, from
     * manual entry or from GetPromoCode's suggestion. It is blanked before a reload whenever no
     * code is applied.
     */
    String promo_code = "";

    EditText etPromo_Code;
    /**
     * Set by getRole from the profile result, and the value "staff" blocks booking. It stays empty
     * for guests, since getRole is started only when status is "1".
     */
    String user_role = "";
    /**
     * Filled by HotelDetails. When it is non-empty the terms row is shown, and txtTerms passes
     * this text to Terms_Activity.
     */
    String terms_conditions = "";

    /**
     * Hotel company id, taken from the intent extra COMPANY_ID or else from the AppCompanyID
     * preference. RoomList, GetPromoCode, getRoomExtras and HotelDetails send it; BookingKeyCreate
     * and getRole read the preference directly instead.
     */
    String company_id_hotel = "";
    /**
     * Created by BookingKeyCreate on its background thread and saved to the BookingHotel
     * preferences. It is appended to the roomlist and extralist URLs and forwarded to the next
     * screen.
     */
    String booking_key;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used without a null check, so the launching intent must carry extras.
        // date_from and date_to must be in dd-MM-yyyy form for the parsing at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        date_from_show = extras.getString("date_from");
        date_to_show = extras.getString("date_to");
        hotel_id = extras.getString("hotel_id");
        hotel_name = extras.getString("hotel_name");
        // With a default, getString returns "" when COMPANY_ID is absent, and that empty value
        // triggers the preference fallback just below.
        company_id_hotel = extras.getString("COMPANY_ID","");

        System.out.println(" sdkjskgksghkhgkjhgdkjhgdjg " + company_id_hotel);
        if (company_id_hotel.equals("")) {
            SharedPreferences companyID_storage = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            company_id_hotel = companyID_storage.getString("COMPANY_ID","");
        }
        // A missing key gives the default "null", and so does a stored literal "null". Both become
        // the empty string, which everywhere else means no promo code.
        promo_code = extras.getString("promo_code","null");
        if (promo_code.equals("null")) {
            promo_code = "";
        }

        SharedPreferences shared = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = (shared.getString("primary", "null"));
        secondary_color = (shared.getString("secondary", "null"));
        tertiary_color = (shared.getString("tertiary", "null"));
        button_color = (shared.getString("button", "null"));
        title_color = (shared.getString("title", "null"));
        dashboard_color = (shared.getString("dashboard", "null"));
        nav_top_color = (shared.getString("nav_top", "null"));
        logo_color = (shared.getString("logo", "null"));
        icon_color = (shared.getString("icon", "null"));
        toolbar_color = (shared.getString("toolbar", "null"));
        transparent_color = shared.getInt("transparent", 0);

        setContentView(R.layout.hotel_booking_layout);

        //Custom Tool Bar Title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color also drives the status bar color set a few steps below.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // hamburger icon
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered as a drawer listener, but its indicator is switched off so no
        // hamburger icon shows. The drawer is opened instead from the menuRight action in
        // onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Coloring the status bar needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // translucency cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact, so only the lowercase text "#ffffff" switches to a black
            // status bar. Any other value, including "#FFFFFF", is used as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        btnCheck = (Button) findViewById(R.id.btnCheck);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        etCheckIn = (TextView) findViewById(R.id.etCheckIn);
        etCheckOut = (TextView) findViewById(R.id.etCheckOut);
        etCheckIn_layout = (RelativeLayout) findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout = (RelativeLayout) findViewById(R.id.etCheckOut_layout);
        rv_room = (RecyclerView) findViewById(R.id.rv_room);
        txtHotel_Name = (TextView) findViewById(R.id.txtHotel_Name);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtPromoCodeTitle = (TextView) findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView) findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo = (TextView) findViewById(R.id.txtTNC);
        txtPromoCode = (TextView) findViewById(R.id.txtPromoCode);
        btnApplyPromo = (Button) findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout) findViewById(R.id.promo_code_layout);
        btn_exit_voucher = (ImageView) findViewById(R.id.btn_exit_voucher);
        separator_promo = (RelativeLayout) findViewById(R.id.separator_promo);
        btnApplyNewPromo = (Button) findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout) findViewById(R.id.whole_applypromo_button);
        promo_auto_layout = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout = (RelativeLayout) findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button) findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText) findViewById(R.id.etPromo_Code);
        txtTerms = (TextView) findViewById(R.id.txtTerms);
        layout_terms = (RelativeLayout) findViewById(R.id.layout_terms);

        // The terms row, the typed-code box and the promo panel start hidden. HotelDetails,
        // btnApplyNewPromo and the promo tasks reveal them later.
        layout_terms.setVisibility(View.GONE);

        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);

        etCheckIn.setText(date_from_show);
        etCheckOut.setText(date_to_show);

        txtHotel_Name.setText(hotel_name);

        // Both date fields open the same range picker, which updates check-in and check-out
        // together.
        etCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_date_popup();
            }
        });
        etCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_date_popup();
            }
        });

        // setColor also hides the book bar, because room_qty_confirm is still 0 before any room is
        // picked.
        setColor();

        // Only the booking key is requested here. BookingKeyCreate starts RoomList and
        // HotelDetails once it has the key, because the roomlist URL carries it. AsyncTask.execute
        // runs tasks one at a time on a shared background thread, so getRole below waits behind
        // this task.
        new BookingKeyCreate().execute();

        if (status.equals("1")) {
            new getRole().execute();
        }

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code shown by GetPromoCode sits in promo_code without being applied. Blanking
                // it keeps this reload from sending it as if the user had applied it.
                if (!promo_code_applied) {
                    promo_code = "";
                }
                new RoomList().execute();
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three checks run in order: a room must be confirmed, staff users may not book,
                // and then getRoomExtras decides which screen comes next.
                if (room_qty_confirm == 0) {
                    Toast.makeText(getApplicationContext(), "Please choose room", Toast.LENGTH_LONG).show();
                } else if (user_role.equals("staff")) {
                    Toast.makeText(getApplicationContext(), "Staff are not allowed to proceed booking", Toast.LENGTH_LONG).show();
                } else {
                    new getRoomExtras().execute();
                }
            }
        });

        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both applies and removes. With no code applied, RoomList sends the
                // current promo_code, usually the suggestion from GetPromoCode. With a code
                // applied, promo_code_removed makes RoomList send remove_code=1 in place of the
                // code.
                if (!promo_code_applied) {
                    promo_code_removed = false;
                } else {
                    promo_code_removed = true;
                }
                new RoomList().execute();
            }
        });

        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the suggestion panel for the text box. RoomList swaps them back after its
                // next successful load.
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String manual_code = etPromo_Code.getText().toString();
                // Empty input is ignored. Clearing the box right after execute is harmless,
                // because RoomList reads the promo_code field and not the text box.
                if (!manual_code.equals("")) {
                    promo_code_removed = false;
                    promo_code = manual_code;
                    new RoomList().execute();
                    etPromo_Code.getText().clear();
                }
            }
        });

        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only local state changes here and no request is sent. The next btnCheck or date
                // change then blanks promo_code, because promo_code_applied is now false.
                promo_code_applied = false;
                promo_code_layout.setVisibility(View.GONE);

            }
        });

        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms screen with the text that HotelDetails loaded into
                // terms_conditions.
                Intent intent = new Intent(Hotel_Booking_Activity.this, Terms_Activity.class);
                intent.putExtra("terms_conditions", terms_conditions);
                startActivity(intent);
            }
        });

        Calendar calendar_now = Calendar.getInstance(); // creates calendar
        Calendar cal = Calendar.getInstance(); // creates calendar
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String datein_string = date_from_show;
        String dateout_string = date_to_show;
        // todayDate is the current moment and becomes the calendar's minimum date in
        // calendar_date_popup.
        todayDate = calendar_now.getTime(); // get current date time with Calendar()

        try {
            // calendar_date_popup reads fromDate and toDate. A date string not in dd-MM-yyyy form
            // leaves them unset, and only the stack trace is printed.
            fromDate = formatter.parse(datein_string);
            toDate = formatter.parse(dateout_string);

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
            String datein_day = simpleDateformat.format(fromDate);
            String dateout_day = simpleDateformat.format(toDate);

            SimpleDateFormat format_date = new SimpleDateFormat("dd", Locale.US);
            // The fields get a two-digit day here, a four-digit year, an English short month name
            // (US locale) and a two-digit month number. The range listener recomputes them the
            // same way.
            datefrom = format_date.format(fromDate);
            dateto = format_date.format(toDate);

            SimpleDateFormat format_year = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = format_year.format(fromDate);
            yearto = format_year.format(toDate);

            SimpleDateFormat dateName = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = dateName.format(fromDate);
            monthto = dateName.format(toDate);

            SimpleDateFormat month_num = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = month_num.format(fromDate);
            monthnoto = month_num.format(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each themed button gets its own GradientDrawable filled with secondary_color, with
     * button_color used for the text. Only the corner radii differ between them.
     */
    public void setColor(){

        //check button
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // With 10 in every slot, all four corners of the check button are rounded.
        gd.setCornerRadii(new float[]{10, 10, 10, 10,10, 10, 10, 10});
        gd.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        btnCheck.setBackgroundDrawable(gd);
        btnCheck.setTextColor(Color.parseColor(button_color));

        //bookbuttonlayout
        GradientDrawable gd_book = new GradientDrawable();
        gd_book.setShape(GradientDrawable.RECTANGLE);
        // All zeros, so the book bar has square corners.
        gd_book.setCornerRadii(new float[]{0, 0, 0, 0,0, 0, 0, 0});
        gd_book.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        btnBook.setBackgroundDrawable(gd_book);
        txtBookNow.setTextColor(Color.parseColor(button_color));
        // Called here so the book bar starts hidden until a room is confirmed.
        checkBookNowButtonView();

        //apply  promo layout
        GradientDrawable gd_book_promo = new GradientDrawable();
        gd_book_promo.setShape(GradientDrawable.RECTANGLE);
        gd_book_promo.setCornerRadii(new float[]{10, 10, 10, 10,10, 10, 10, 10});
        gd_book_promo.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        whole_applypromo_button.setBackgroundDrawable(gd_book_promo);


        //Auto
        GradientDrawable gd_auto = new GradientDrawable();
        gd_auto.setShape(GradientDrawable.RECTANGLE);
        // Only the top-left and bottom-left pairs are non-zero, so this button is rounded on its
        // left side only.
        gd_auto.setCornerRadii(new float[]{10, 10, 0, 0,0, 0, 10, 10});
        gd_auto.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        btnApplyPromo.setBackgroundDrawable(gd_auto);

        GradientDrawable gd_enter_new = new GradientDrawable();
        gd_enter_new.setShape(GradientDrawable.RECTANGLE);
        // The mirror of the previous shape: only the top-right and bottom-right corners are
        // rounded.
        gd_enter_new.setCornerRadii(new float[]{0, 0, 10, 10,10, 10, 0, 0});
        gd_enter_new.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        btnApplyNewPromo.setBackgroundDrawable(gd_enter_new);

        GradientDrawable gd_apply = new GradientDrawable();
        gd_apply.setShape(GradientDrawable.RECTANGLE);
        gd_apply.setCornerRadii(new float[]{10, 10, 10, 10,10, 10, 10, 10});
        gd_apply.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
        btnApplyTextPromo.setBackgroundDrawable(gd_apply);

        // Text color of the promo buttons
        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Ties the book bar's visibility to room_qty_confirm. It is called after the confirmed room
     * changes in the spinner listener and in confirm_CustomDialog.
     */
    public void checkBookNowButtonView(){
        if (room_qty_confirm == 0){
            btnBook.setVisibility(View.GONE);
        }else{
            btnBook.setVisibility(View.VISIBLE);
        }
    }

    private void calendar_date_popup() {
        // A new dialog and a new calendar are inflated on each tap, and the calendarView field is
        // repointed to this one.
        View dialogContent = getLayoutInflater().inflate(R.layout.popup_calendar_title_search, null);
        RelativeLayout title_layout = (RelativeLayout) dialogContent.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) dialogContent.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) dialogContent.findViewById(R.id.btnConfirmDate);
        LinearLayout main_layout = (LinearLayout) dialogContent.findViewById(R.id.main_layout);
        calendarView = (MaterialCalendarView) dialogContent.findViewById(R.id.calendarView);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable gd_title = new GradientDrawable();
        gd_title.setShape(GradientDrawable.RECTANGLE);
        // Only the first four values are non-zero, which rounds the top-left and top-right corners
        // of the title bar.
        gd_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        gd_title.setColor(Color.parseColor(toolbar_color)); // Changes this drawbale to use a single color instead of a gradient
        title_layout.setBackgroundDrawable(gd_title);

        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        GradientDrawable gd_btn = new GradientDrawable();
        gd_btn.setShape(GradientDrawable.RECTANGLE);
        gd_btn.setCornerRadius(15);
        gd_btn.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gd_btn);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));
        // The confirm button stays hidden. Picking a range in the calendar applies it directly
        // through the listener set below.
        btnConfirmDate.setVisibility(View.GONE);

        final Dialog calendar_date_dialog = new Dialog(this);
        calendar_date_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calendar_date_dialog.setContentView(dialogContent);
        calendar_date_dialog.setCancelable(true);

        //Set Width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(calendar_date_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A transparent window background lets the rounded title corners show. The dialog spans
        // the screen width and sits at the bottom.
        calendar_date_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        calendar_date_dialog.getWindow().setAttributes(lp);
        calendar_date_dialog.getWindow().setGravity(Gravity.BOTTOM);
        calendar_date_dialog.show();

        // Days before todayDate cannot be picked and weeks start on Sunday. Range mode selects a
        // span of days rather than a single one.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).setMinimumDate(todayDate).commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));

        Calendar c_start = Calendar.getInstance();
        c_start.setTime(fromDate);
        Calendar c_end = Calendar.getInstance();
        c_end.setTime(toDate);

        long diff = c_end.getTimeInMillis() - c_start.getTimeInMillis(); //result in millis
        // The whole-day difference is found by dividing by 86,400,000 ms and rounding to the
        // nearest day. For example, a check-out
        // three days after check-in gives days = 3.
        long days = Math.round(diff / (24 * 60 * 60 * 1000.0));
        int numberofDays = (int) days;

        ArrayList<CalendarDay> dates = new ArrayList<>();
        CalendarDay date_start = CalendarDay.from(fromDate);
        CalendarDay date_end = CalendarDay.from(toDate);

        // preselect every day of the current stay
        for (int i = 0; i<=numberofDays;i++){
            // i runs from 0 to numberofDays inclusive, so a stay with days = 3 marks four calendar
            // days, the check-out day included. Each day is fromDate plus i days, so the range
            // carries correctly across month ends.
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DAY_OF_MONTH, i);
            CalendarDay date = CalendarDay.from(c);
            dates.add(date);
        }

        for (int i = 0; i < dates.size(); i++) {
            System.out.println("dsadsadad " + dates.get(i));
            // Selecting the days one by one shows the current stay as the highlighted range when
            // the popup opens.
            calendarView.setDateSelected(dates.get(i), true);
        }

        // Runs when the user picks a new range. It reads the whole selection back from the
        // calendar rather than using the dates argument, and takes the first and last entries.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                List<CalendarDay> dates_selected = new ArrayList<>();
                dates_selected = calendarView.getSelectedDates();
                System.out.println("selected new date from  " + dates_selected.get(0).getDate());
                System.out.println("selected new date   to  " + dates_selected.get(dates_selected.size() - 1).getDate());

                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar start_cal = Calendar.getInstance();
                Calendar end_cal = Calendar.getInstance();
                start_cal.setTime(dates_selected.get(0).getDate());
                end_cal.setTime(dates_selected.get(dates_selected.size() - 1).getDate());

                // The last selected day is the check-out, as in the preselected range. With one
                // day it is pushed forward below.

                fromDate = start_cal.getTime();
                toDate = end_cal.getTime();

                //if datefrom equals toDate
                if (fromDate.equals(toDate)) {
                    // A single selected day would make a zero-night stay, so check-out moves to
                    // the next day.
                    end_cal.add(Calendar.DAY_OF_MONTH, 1);
                    toDate = end_cal.getTime();
                }

                // The temporaries keep the original references so the two dates can be swapped
                // below.
                Date tempDate1 = fromDate;
                Date tempDate2 = toDate;
                // swap the dates if the range was picked backwards
                if (toDate.before(fromDate))
                {
                    System.out.println("xxx Date1 is before Date2" + fromDate +" -- " + toDate);
                    toDate = tempDate1;
                    fromDate = tempDate2;
                }

                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
                String datein_day = simpleDateformat.format(fromDate);
                String dateout_day = simpleDateformat.format(toDate);

                SimpleDateFormat format_date = new SimpleDateFormat("dd", Locale.US);
                datefrom = format_date.format(fromDate);
                dateto = format_date.format(toDate);

                SimpleDateFormat format_year = new SimpleDateFormat("yyyy", Locale.US);
                yearfrom = format_year.format(fromDate);
                yearto = format_year.format(toDate);

                SimpleDateFormat dateName = new SimpleDateFormat("MMM", Locale.US);
                monthfrom = dateName.format(fromDate);
                monthto = dateName.format(toDate);

                SimpleDateFormat month_num = new SimpleDateFormat("MM", Locale.US);
                monthnofrom = month_num.format(fromDate);
                monthnoto = month_num.format(toDate);

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // These locals shadow the fields of the same name. The fields keep the two-digit
                // day set above, while the locals hold the full dd-MM-yyyy text shown on screen
                // and copied to date_from_show and date_to_show, which the request URLs use.
                String datefrom = format.format(fromDate);
                String dateto = format.format(toDate);

                etCheckIn.setText(datefrom);
                date_from_show = datefrom;
                etCheckOut.setText(dateto);
                date_to_show = dateto;
                // The popup closes before the reload. As with btnCheck, a suggestion that was not
                // applied is dropped so RoomList does not send it.
                calendar_date_dialog.dismiss();

                if (!promo_code_applied) {
                    promo_code = "";
                }
                new RoomList().execute();
            }
        });
    }

    private void confirm_CustomDialog() {

        // Asks before replacing the confirmed room with the one held in the *_chosen fields. The
        // spinner listener calls this before it fills those fields. That order works because a
        // button click can only be handled after the listener has returned on the main thread.
        View dialogContent = getLayoutInflater().inflate(R.layout.popup_change_room, null);
        TextView txtBigTitle = (TextView) dialogContent.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) dialogContent.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogContent.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogContent.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = (RelativeLayout) dialogContent.findViewById(R.id.title_layout);
        LinearLayout main_layout = (LinearLayout) dialogContent.findViewById(R.id.main_layout);

        txtBigTitle.setText("Change Room Type");

        // detach the content from any previous parent before showing it
        if (dialogContent.getParent() != null) {
            ((ViewGroup) dialogContent.getParent()).removeView(dialogContent);
        }

        final Dialog confirm_room_dialog = new Dialog(this);
        confirm_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirm_room_dialog.setContentView(dialogContent);
        confirm_room_dialog.setCancelable(true);

        //Set Width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(confirm_room_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        confirm_room_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirm_room_dialog.getWindow().setAttributes(lp);
        confirm_room_dialog.getWindow().setGravity(Gravity.CENTER);
        confirm_room_dialog.show();

        txtMessage.setText("Are you sure you want to change to this room type? \n \n *One room type per booking.");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd_title = new GradientDrawable();
        gd_title.setShape(GradientDrawable.RECTANGLE);
        gd_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        gd_title.setColor(Color.parseColor(toolbar_color)); // Changes this drawbale to use a single color instead of a gradient
        title_layout.setBackgroundDrawable(gd_title);

        GradientDrawable gd_main_layout = new GradientDrawable();
        gd_main_layout.setShape(GradientDrawable.RECTANGLE);
        gd_main_layout.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        gd_main_layout.setColor(getResources().getColor(R.color.white)); // Changes this drawbale to use a single color instead of a gradient
        main_layout.setBackgroundDrawable(gd_main_layout);

        GradientDrawable gd_btn = new GradientDrawable();
        gd_btn.setShape(GradientDrawable.RECTANGLE);
        gd_btn.setCornerRadius(15);
        gd_btn.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(gd_btn);
        // The same drawable is set on both buttons, so they share one background.
        btnCancel.setBackgroundDrawable(gd_btn);
        btnConfirm.setTextColor(Color.parseColor(button_color));
        btnCancel.setTextColor(Color.parseColor(button_color));

        //buttonclick
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies the pending choice over the confirmed one and refreshes the book
                // bar. Cancel only dismisses, leaving the confirmed room unchanged.
                room_id_confirm = room_id_chosen;
                room_name_confirm = room_name_chosen;
                room_qty_confirm = room_qty_chosen;
                room_qty_people_confirm = room_qty_people_chosen;
                room_price_confirm = room_price_chosen;
                currency_room_confirm = currency_room;
                confirm_room_dialog.dismiss();
                checkBookNowButtonView();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_room_dialog.dismiss();
            }
        });
    }

    public static ProgressDialog createProgressDialog(Context context) {
        // Static, so any task can build one from a context. show() is wrapped because a window
        // that is gone throws BadTokenException; the dialog is returned either way.
        ProgressDialog mDialog = new ProgressDialog(context);
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // setContentView comes after show() because ProgressDialog builds its own layout when
        // first shown, which would replace a layout set earlier. The transparent window background
        // leaves only the progressdialog layout visible.
        mDialog.setContentView(R.layout.progressdialog);
        return mDialog;
    }

    //right menu drawer
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuRight opens or closes the drawer on the right edge. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menuRight:
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is re-read on each resume, so a login or logout on another screen takes effect
        // here. The drawer list is then rebuilt with the current status.
        status = loginstatus.getPreferences(this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkingAgentStatus() {

        // A stored agent of "" or "null" counts as logged out. The login keys are blanked, status
        // becomes "0", and HomePage_v2 starts with NEW_TASK and CLEAR_TASK, which removes this
        // activity and the rest of its task.
        SharedPreferences login_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String check_agent = login_user.getString("agent", "null");
        if (check_agent.equals("") || check_agent.equals("null")) {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");
            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Otherwise the check is handed to AgentCheckingClass together with this activity.
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }

    public void connection_alert(String message) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("");
        // The message is the error text a task collected. The single OK button just cancels the
        // dialog.
        builder1.setMessage(message);

        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Binds Model_Room entries to cards. It is an inner class so its listeners can write the
     * activity's confirm and chosen fields and read status and the theme colors directly.
     */
    public class RoomRatesAdapter extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder> {
        Context context;
        ArrayList<Model_Room> model_rooms;

        public RoomRatesAdapter(Context context, ArrayList<Model_Room> model_rooms) {
            this.context = context;
            this.model_rooms = model_rooms;
        }

        @Override
        public Hotel_Booking_Activity.RoomRatesAdapter.RoomRatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_hotel_booking_room, parent, false);
            return new RoomRatesAdapter.RoomRatesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RoomRatesAdapter.RoomRatesViewHolder holder, int position) {
            Double price_origin, price_final;

            // position here is the card index. The spinner listener below has its own position
            // parameter, which shadows this one and means the chosen quantity.
            final Model_Room model_room = model_rooms.get(position);

            holder.txtTitle.setText(model_room.getRoom_name());

            // Newlines become <br> before HTML parsing, because Html.fromHtml treats plain line
            // breaks as spaces. From API 24 the styled result is shown; on older versions it is
            // flattened to plain text, which drops the styling.
            String room_desc = model_room.getDescription().replace("\n","<br>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For 24 and above
                holder.txtDesc.setText(Html.fromHtml(room_desc,Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                holder.txtDesc.setText(Html.fromHtml(room_desc).toString());
            }

            holder.txtQtyPeople.setText(model_room.getPeople() + "");

            // Logged-in users see the final price as the main figure and the original price in
            // parentheses, while guests see the final price only. For example, a final price of
            // 1234.5 and an original of 1500 in an English locale show "1,234.50 USD" and
            // "(1,500.00 USD)".
            if (status.equals("1")){
                holder.txtPriceTitle.setText("Member Price");
                price_final = model_room.getPrice_final();
                price_origin = model_room.getPrice_original();
                holder.txtOriginalPrice.setText(String.format("%,.2f", price_final) + " " + model_room.getCurrency());
                holder.txtDiscPrice.setText("(" + String.format("%,.2f", price_origin) + " " + model_room.getCurrency() + ")");
                holder.txtDiscPrice.setVisibility(View.VISIBLE);

                // The getters return primitive doubles, so == compares the values. The
                // parenthesised original price is hidden when no discount applies.
                if (model_room.getPrice_final() == model_room.getPrice_original()) {
                    holder.txtDiscPrice.setVisibility(View.GONE);
                } else {
                    holder.txtDiscPrice.setVisibility(View.VISIBLE);
                }
            }else{
                holder.txtPriceTitle.setText("Price");
                price_final = model_room.getPrice_final();
                holder.txtOriginalPrice.setText(String.format("%,.2f", price_final) + " " + model_room.getCurrency());
                holder.txtDiscPrice.setVisibility(View.GONE);
            }


            holder.txtTitle.setTextColor(Color.parseColor(title_color));

            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));

            // An empty string or the text "null" from the JSON gets the placeholder image.
            // Otherwise Picasso fits and center-crops the image, showing progress_animation while
            // it loads and img_placeholder if loading fails.
            if (model_room.getFeature_img().equals("") || model_room.getFeature_img().equals("null") || model_room.getFeature_img().equals(null)) {
                holder.img_travel.setImageResource(R.drawable.img_placeholder);
            } else {
                Picasso.with(context)
                        .load(model_room.getFeature_img())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            }

            // room_count lists "0" up to count, so a size of 1 means count was 0, and the
            // availability message replaces the quantity spinner. Example: count 3 gives
            // "0","1","2","3", and picking index 2 means two rooms.
            if (model_room.getRoom_count().size() == 1){
                holder.txtMessageAvailable.setVisibility(View.VISIBLE);
                holder.roomqty_layout.setVisibility(View.GONE);
            }else{
                holder.txtMessageAvailable.setVisibility(View.GONE);
                holder.roomqty_layout.setVisibility(View.VISIBLE);

                // A new ArrayAdapter and a new listener are set on every bind, so a recycled card
                // gets this room's counts and this room's listener.
                ArrayAdapter<String> adapter_room_qty = new ArrayAdapter<String>(context, R.layout.spinner_item, model_room.getRoom_count());
                adapter_room_qty.setDropDownViewResource(R.layout.spinner_dropdown_list);
                holder.spinner_room_qty.setAdapter(adapter_room_qty);

                holder.spinner_room_qty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                        ((TextView) adapter.getChildAt(0)).setTextSize(12);

                        // A non-zero quantity either confirms this room at once, when none is
                        // confirmed yet, or stages it as chosen and asks through
                        // confirm_CustomDialog. Picking another quantity for the room that is
                        // already confirmed also goes through the dialog, because room_id_confirm
                        // is non-empty then.
                        if (position > 0) {
                            if (room_id_confirm.equals("")) {

                                room_id_confirm = model_room.getRoom_id();
                                room_name_confirm = model_room.getRoom_name();
                                room_price_confirm = model_room.getPrice_final();
                                room_qty_people_confirm = model_room.getPeople();
                                room_qty_confirm = position;
                                currency_room_confirm = model_room.getCurrency();

                                checkBookNowButtonView();
                            } else{
                                // another room type is already chosen, ask before switching
                                confirm_CustomDialog();
                                room_id_chosen = model_room.getRoom_id();
                                room_name_chosen = model_room.getRoom_name();
                                room_price_chosen = model_room.getPrice_final();
                                room_qty_people_chosen = model_room.getPeople();
                                room_qty_chosen = position;
                                currency_room = model_room.getCurrency();
                                checkBookNowButtonView();
                            }
                        } else if (room_id_confirm.equals(model_room.getRoom_id())) {
                            // Position 0 of the confirmed room's row clears it. room_qty_confirm
                            // becomes 0, which hides the book button and blocks booking.
                            room_id_confirm = "";
                            room_name_confirm = "";
                            room_price_confirm = 0;
                            room_qty_people_confirm = 0;
                            room_qty_confirm = position;
                            currency_room_confirm = "";
                            checkBookNowButtonView();
                        }

                        System.out.println("Chosen ROOMM " + model_room.getRoom_name() + " " + room_id_confirm + " " + room_qty_confirm );

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {
                        // When nothing is selected, the confirmed id and quantity are cleared.
                        // btnBook then asks the user to choose a room, because room_qty_confirm is
                        // 0.
                        room_id_confirm = "";
                        room_qty_confirm = 0;

                        System.out.println("Chosen ROOMM " + model_room.getRoom_name() + " " + room_id_confirm + " " + room_qty_confirm );

                    }
                });

            }



            // The single image view is hidden, and the pager shows the room's URL list in its
            // place.
            holder.img_travel.setVisibility(View.GONE);
            viewpager_setup(holder.viewPager,holder.sliderDotspanel,model_room.getUrl_img(),context);

        }

        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        /**
         * Looks up the card's views once per inflated card, so binding does no view lookups.
         */
        public class RoomRatesViewHolder extends RecyclerView.ViewHolder {

            ImageView img_travel;
            RelativeLayout title_layout;
            TextView txtMessageAvailable,txtTitle, txtOriginalPrice, txtDiscPrice, txtQtyPeople, txtPriceTitle, txtDesc;
            Spinner spinner_room_qty;
            RelativeLayout  roomqty_layout;
            ViewPager viewPager;
            LinearLayout sliderDotspanel;

            public RoomRatesViewHolder(View itemView) {
                super(itemView);
                img_travel = (ImageView) itemView.findViewById(R.id.img_travel);
                title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtOriginalPrice = (TextView) itemView.findViewById(R.id.txtOriginalPrice);
                txtDiscPrice = (TextView) itemView.findViewById(R.id.txtDiscPrice);
                txtQtyPeople = (TextView) itemView.findViewById(R.id.txtQtyPeople);
                txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
                spinner_room_qty = (Spinner) itemView.findViewById(R.id.spinner_room_qty);
                txtPriceTitle = (TextView) itemView.findViewById(R.id.txtPriceTitle);
                txtMessageAvailable = (TextView) itemView.findViewById(R.id.txtMessageAvailable);
                roomqty_layout = (RelativeLayout) itemView.findViewById(R.id.roomqty_layout);
                viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
                sliderDotspanel = (LinearLayout) itemView.findViewById(R.id.SliderDots);

            }
        }

        /**
         * Installs a fresh image adapter and rebuilds the dot indicators for one card. Old dots
         * are removed first, because the card may have been recycled from another room.
         */
        public void viewpager_setup(final ViewPager viewPager, LinearLayout SliderDots, ArrayList<String> ImagesArray, Context context) {

            final LinearLayout sliderDotspanel = SliderDots;
            sliderDotspanel.removeAllViews();
            viewPager.setAdapter(new SlidingImage_Adapter(context, ImagesArray));
            viewPager.getAdapter().notifyDataSetChanged();

            // Pager listener over indicator
            final int dotsCount = ImagesArray.size();
            // One dot per image. RoomList puts at least one URL in every room's list, so dots[0]
            // below exists.
            final ImageView[] dots = new ImageView[dotsCount];
            final float scale = getResources().getDisplayMetrics().density;

            GradientDrawable shape_active = new GradientDrawable();
            shape_active.setShape(GradientDrawable.RECTANGLE);
            // setSize and the margins below are in pixels, not dp, so the dots are 30 by 8 pixels
            // at every screen density.
            shape_active.setSize(30, 8);
            shape_active.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
            // Color.parseColor accepts #AARRGGBB. For a #RRGGBB theme color, inserting 90 after
            // the # gives the same color at alpha 0x90, which is 144 of 255.
            shape_active.setColor(Color.parseColor(primary_color.replace("#", "#90"))); // Changes this drawbale to use a single color instead of a gradient

            GradientDrawable shape_not_active = new GradientDrawable();
            shape_not_active.setShape(GradientDrawable.RECTANGLE);
            shape_not_active.setSize(30, 8);
            shape_not_active.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
            shape_not_active.setColor(Color.parseColor("#90ffffff")); // Changes this drawbale to use a single color instead of a gradient


            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(shape_not_active);

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 5);

                sliderDotspanel.addView(dots[i], params);
            }

            dots[0].setImageDrawable(shape_active);


            // A recycled card's pager may still hold the listener from a previous binding, which
            // points at that binding's dots. Clearing first leaves only this listener.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Every dot is reset and then the selected page's dot is made active, so
                    // exactly one dot is highlighted.
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i].setImageDrawable(shape_not_active);
                    }
                    dots[position].setImageDrawable(shape_active);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        /**
         * Pager adapter that builds one image page per URL. The ViewPager asks it to create and
         * remove pages as the user swipes.
         */
        public class SlidingImage_Adapter extends PagerAdapter {

            private ArrayList<String> img_url;
            private LayoutInflater inflater;
            private Context context;

            public SlidingImage_Adapter(Context context, ArrayList<String> imagesArray) {
                this.context = context;
                this.img_url = imagesArray;
                inflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return img_url.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, container, false);
                final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_room);

                Picasso.with(context)
                        .load(img_url.get(position))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(imageView);

                // The width comes from the Width key of the ScreenResolution preferences, with 700
                // when absent. The height is 0.73358 of the width, truncated: 700 gives 513.506,
                // so 513.
                int dp700 = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).getInt("Width", 700);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = dp700;

                double height_double = dp700;
                double height_reduce = height_double * 0.73358;

                params.height = (int) height_reduce;

                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);

                (container).addView(imageLayout, 0);

                // The page is added at index 0 of the container. The returned view is the key that
                // isViewFromObject matches and destroyItem removes.
                return imageLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public Parcelable saveState() {
                // No pager state is saved or restored.
                return null;
            }
        }
    }

    /**
     * Fetches the rooms for the current hotel and dates, then rebuilds the room list and the promo
     * panel. It is started from BookingKeyCreate, the check button, the date picker and both promo
     * buttons. Each run is a new instance, so its fields start fresh.
     */
    public class RoomList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        int count_room = 0;
        ArrayList<Model_Room> rooms_loaded = new ArrayList<>();
        /**
         * Title of the applied promo, set only when promo_code_used is "1" for a logged-in user.
         */
        String promo_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new task has no dialog yet, so one is created here and dismissed at the end of
            // onPostExecute.
            if (pd == null) {
                pd = createProgressDialog(Hotel_Booking_Activity.this);
                pd.show();
            }

        }

        @Override
        protected String doInBackground(String... args) {
            String url;

            SharedPreferences shared = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = (shared.getString("agent", "null"));

            // An agent of "", "null" or fewer than 5 characters counts as not logged in. Such
            // requests carry neither an agent nor any promo parameter.
            if (agent.equals("") || agent.equals("null") || agent.length() < 5) { //not loggedin yet
                url = getResources().getString(R.string.app_url_api_hotel)
                        +"?form=bookingapps&action=roomlist&company_id="
                        + company_id_hotel
                        + "&hotel_id=" + hotel_id
                        + "&date_from=" + date_from_show
                        + "&date_to=" + date_to_show
                        + "&booking_key=" + booking_key;

            } else {
                // Logged-in requests take one of three forms: no promo, promo_code URL-encoded, or
                // remove_code=1 when promo_code_removed is set. Only the promo code is encoded;
                // ids, dates and the key are appended as they are.
                if (promo_code.equals("")) { // without promo code

                    url = getResources().getString(R.string.app_url_api_hotel)
                            +"?form=bookingapps&action=roomlist&company_id="
                            + company_id_hotel
                            + "&hotel_id=" + hotel_id
                            + "&date_from=" + date_from_show
                            + "&date_to=" + date_to_show
                            + "&agent=" + agent
                            + "&booking_key=" + booking_key;

                } else {

                    if (!promo_code_removed) {
                        url = getResources().getString(R.string.app_url_api_hotel)
                                +"?form=bookingapps&action=roomlist&company_id="
                                + company_id_hotel
                                + "&hotel_id=" + hotel_id
                                + "&date_from=" + date_from_show
                                + "&date_to=" + date_to_show
                                + "&agent=" + agent
                                + "&booking_key=" + booking_key
                                + "&promo_code=" + Uri.encode(promo_code);
                    } else {
                        url = getResources().getString(R.string.app_url_api_hotel)
                                +"?form=bookingapps&action=roomlist&company_id="
                                + company_id_hotel
                                + "&hotel_id=" + hotel_id
                                + "&date_from=" + date_from_show
                                + "&date_to=" + date_to_show
                                + "&agent=" + agent
                                + "&booking_key=" + booking_key
                                + "&remove_code=" + 1;
                    }
                }
            }

            System.out.print(url);

            try {
                URL url_connect = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_connect.openConnection();
                con.setRequestMethod("GET");

                // A status of 400 or above makes getInputStream throw an IOException, which the
                // outer catch handles.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // The body is joined line by line without the line breaks, which JSON parsing does
                // not need.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    JSONObject obj = jsonObj.getJSONObject("result_2");
                    JSONArray room_list = obj.getJSONArray("room_list");
                    // Rooms are collected into rooms_loaded and handed to the list on the main
                    // thread only after the whole body has parsed, so a malformed body keeps the
                    // previous rooms.
                    rooms_loaded.clear();
                    for (int i = 0; i < room_list.length(); i++) {
                        JSONObject jsonObject = room_list.getJSONObject(i);

                        String room_id, feature_img, name, description, currency;
                        int qty_people;
                        int count;
                        ArrayList<String> room_count = new ArrayList<>();
                        ArrayList<String> room_img_url = new ArrayList<>();

                        room_id = jsonObject.getString("room_id");
                        feature_img = jsonObject.getString("feature_img");
                        name = jsonObject.getString("name");
                        description = jsonObject.getString("description");
                        currency = jsonObject.getString("currency");
                        count = jsonObject.getInt("count");
                        qty_people = jsonObject.getInt("people");

                        // Entry k is the text of k, so a spinner position equals the room
                        // quantity.
                        for (int k = 0; k <= count; k++) {
                            room_count.add(k + "");
                        }

                        // Gallery URLs come from feature_img_2 when it has entries, and from
                        // feature_img alone otherwise. Spaces become %20 in each URL; no other
                        // character is escaped.
                        boolean feature_img_2 = jsonObject.has("feature_img_2");
                        if (feature_img_2) {
                            JSONArray array = jsonObject.getJSONArray("feature_img_2");
                            if (array.length() > 0) {
                                for (int t = 0; t < array.length(); t++) {
                                    room_img_url.add(array.get(t).toString().replace(" ", "%20"));
                                }
                            } else {
                                feature_img = feature_img.replace(" ", "%20");
                                room_img_url.add(feature_img);
                            }
                        } else {
                            feature_img = feature_img.replace(" ", "%20");
                            room_img_url.add(feature_img);
                        }


                        JSONObject rates = jsonObject.getJSONObject("price");

                        Double price_original, price_discount, price_final;
                        // Prices arrive as text that may contain thousands separators. Commas are
                        // stripped before parsing, so "1,250.00" becomes 1250.0.
                        price_original = Double.parseDouble(rates.getString("original").replace(",",""));
                        price_discount = Double.parseDouble(rates.getString("discount").replace(",",""));
                        price_final = Double.parseDouble(rates.getString("final").replace(",",""));

                        Model_Room model_room = new Model_Room();
                        model_room.setRoom_id(room_id);
                        model_room.setFeature_img(feature_img);
                        model_room.setRoom_name(name);
                        model_room.setDescription(description);
                        model_room.setPrice_original(price_original);
                        model_room.setPrice_discount(price_discount);
                        model_room.setPrice_final(price_final);
                        model_room.setCurrency(currency);
                        model_room.setCount(count);
                        model_room.setPeople(qty_people);
                        model_room.setRoom_count(room_count);
                        model_room.setUrl_img(room_img_url);
                        rooms_loaded.add(model_room);
                    }
                    // count_room decides in onPostExecute whether the no-rooms message or the list
                    // is shown.
                    count_room = room_list.length();

                    // promo_code_used is read with getString, so a reply without it goes to the
                    // error path. The applied flag changes only for logged-in users, so guests
                    // keep the previous value.
                    String promo_code_used = obj.getString("promo_code_used");
                    if (status.equals("1")) {
                        if (promo_code_used.equals("1")) { //promo_code already use
                            promo_code_applied = true;
                            promo_name = obj.getJSONObject("promo_detail").getString("title");
                        } else {
                            promo_code_applied = false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported the same way as a network failure, with the
                    // message and the raw body shown in the alert.
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            } else {

                // The field is replaced only on success, so an error leaves the previous rooms and
                // adapter on screen.
                model_rooms = rooms_loaded;

                // Each successful load returns the promo area to the auto view and hides the text
                // box.
                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);


                // Both branches build a new adapter, so an empty result clears any old cards. The
                // promo panel is hidden when no rooms come back.
                if (count_room == 0) { // no room found
                    txtMessage.setVisibility(View.VISIBLE);
                    rv_room.setAdapter(new RoomRatesAdapter(Hotel_Booking_Activity.this, model_rooms));
                    rv_room.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Activity.this));

                    promo_code_layout.setVisibility(View.GONE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                    rv_room.setAdapter(new RoomRatesAdapter(Hotel_Booking_Activity.this, model_rooms));
                    rv_room.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Activity.this));

                    // With a code applied, the panel becomes a removal prompt. txtPromoCodeTitle,
                    // txtPromoCode, txtTNC_promo, btnApplyNewPromo and the separator are hidden,
                    // and btnApplyPromo, now the only button, gets fully rounded corners instead
                    // of left-side ones.
                    if (promo_code_applied) {
                        promo_code_layout.setVisibility(View.VISIBLE);
                        txtPromoCodeDesc.setText("You are now using promo code " + "\n" + promo_name + "\n Do you want to remove it?");
                        btnApplyPromo.setText("Remove Promo Code");

                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtPromoCode.setVisibility(View.GONE);
                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtTNC_promo.setVisibility(View.GONE);
                        btnApplyNewPromo.setVisibility(View.GONE);
                        separator_promo.setVisibility(View.GONE);

                        GradientDrawable gd_apply = new GradientDrawable();
                        gd_apply.setShape(GradientDrawable.RECTANGLE);
                        gd_apply.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                        gd_apply.setColor(Color.parseColor(secondary_color)); // Changes this drawbale to use a single color instead of a gradient
                        btnApplyPromo.setBackgroundDrawable(gd_apply);
                    } else {
                        //if use promo code but invalid
                        if (!promo_code.equals("")) {
                            // A non-empty code that the server did not mark as used, while the
                            // user was not removing one, is reported as a wrong code.
                            if (!promo_code_applied && !promo_code_removed) {
                                Toast.makeText(getApplicationContext(), "Wrong promo code entered", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Logged-in users with no applied code get a suggestion from GetPromoCode,
                        // which overwrites promo_code.
                        if (status.equals("1") && !promo_code_applied) {
                            new GetPromoCode().execute();
                        }
                    }
                }

            }

            // The dialog is dismissed on both the success path and the error path.
            if (pd != null) {
                pd.dismiss();
            }
        }

    }

    /**
     * Holds one room from the roomlist response. count is the number of rooms offered, room_count
     * holds the spinner labels "0" to count, and url_img is the gallery list, which is non-empty
     * whenever RoomList builds it.
     */
    public class Model_Room {
        String room_id;
        String feature_img;
        String room_name;
        String description;
        double price_original, price_discount, price_final;
        String currency;
        int count, people;
        ArrayList<String> room_count;
        ArrayList<String> url_img;

        public ArrayList<String> getRoom_count() {
            return room_count;
        }

        public void setRoom_count(ArrayList<String> room_count) {
            this.room_count = room_count;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice_original() {
            return price_original;
        }

        public void setPrice_original(double price_original) {
            this.price_original = price_original;
        }

        public double getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(double price_discount) {
            this.price_discount = price_discount;
        }

        public double getPrice_final() {
            return price_final;
        }

        public void setPrice_final(double price_final) {
            this.price_final = price_final;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPeople() {
            return people;
        }

        public void setPeople(int people) {
            this.people = people;
        }

        public ArrayList<String> getUrl_img() {
            return url_img;
        }

        public void setUrl_img(ArrayList<String> url_img) {
            this.url_img = url_img;
        }
    }

    /**
     * Posts the company id from the AppCompanyID preference and the agent to the profile endpoint
     * and stores result.role in user_role. It is started only when status is "1". An "error" key
     * in the reply leaves user_role unchanged.
     */
    public class getRole extends AsyncTask<String, String, String> {
        String success, error;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected String doInBackground(String... args) {
            Calendar calendar = Calendar.getInstance(); // creates calendar
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String Server_DateTime = formatter.format(calendar.getTime());

            SharedPreferences COMPANY_ID_storage = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String companyID_curr = COMPANY_ID_storage.getString("COMPANY_ID", "");

            SharedPreferences shared = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = (shared.getString("agent", "null"));

            // The form body starts with "&". Spaces are turned into %20, and nothing else is
            // encoded.
            String urlParameters = "&company_id=" + companyID_curr
                    + "&agent=" + agent;
            urlParameters = urlParameters.replace(" ", "%20");

            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            // The base URL here is app_url_api_hotelaccess, unlike the other tasks. The connection
            // is cast to HttpsURLConnection, so the URL must use https or the cast fails.
            String url = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";

            try {
                URL myurl = new URL(url);
                HttpsURLConnection urlConnection = (HttpsURLConnection) myurl.openConnection();

                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                // Content-Length is the UTF-8 byte count of the body.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);
                // Writing the body sends the request, and getResponseCode then waits for the
                // reply.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {
                    JSONObject json = new JSONObject(response.toString());

                    if (json.has("error")) {
                        error = json.getString("error");

                    } else {
                        error = "none";

                        success = json.getString("success");

                        JSONObject result = json.getJSONObject("result");

                        // Written on the background thread and read by btnBook on the UI thread.
                        // It stays empty until this task finishes.
                        user_role = result.getString("role");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            }

        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Looks up a promo code suggestion for the logged-in agent and the current dates and shows it
     * in the promo panel. It is started only from RoomList's onPostExecute, when no code is
     * applied.
     */
    public class GetPromoCode extends AsyncTask<String, String, String> {
        String error_message;
        String title = "", description = "";
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String url;


            SharedPreferences shared = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = (shared.getString("agent", "null"));
            // Only the company, the agent and the dates are sent; this request carries no booking
            // key or hotel id.
            url = getResources().getString(R.string.app_url_api_hotel)
                    +"?form=miscapps&action=promocode&company_id="
                    + company_id_hotel
                    + "&agent=" + agent
                    + "&date_from=" + date_from_show
                    + "&date_to=" + date_to_show;


            System.out.print(url);

            try {
                URL url_connect = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_connect.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");
                    } else {
                        error_message = "none";

                        // result_2 is preferred, with result used otherwise. A reply with neither
                        // throws and ends in the error alert.
                        JSONArray result = null;
                        if (jsonObj.has("result_2")) {
                            result = jsonObj.getJSONArray("result_2");
                        } else {
                            result = jsonObj.getJSONArray("result");
                        }

                        // Each entry overwrites the previous one, so the last entry wins.
                        // promo_code, a shared activity field, is set directly so btnApplyPromo
                        // can send it.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonObject = result.getJSONObject(i);

                            title = jsonObject.getString("title");
                            description = jsonObject.getString("description");
                            promo_code = jsonObject.getString("code");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // The panel appears only when there was no error_message and the last entry had a
                // non-empty title. An empty list leaves title as "" and hides the panel.
                if (error_message.equals("none") && !title.isEmpty()) {

                    promo_code_layout.setVisibility(View.VISIBLE);

                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    // The whole "Promo Code : " line, code included, is bold from index 0 to the
                    // end.
                    SpannableStringBuilder str = new SpannableStringBuilder("Promo Code : " + promo_code);
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(str);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    // These calls restore the suggestion view that RoomList hides while a code is
                    // applied.
                    btnApplyPromo.setText("Apply Promo Code");
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);

                } else {
                    promo_code_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks the server for the extras of the confirmed room and quantity, then opens the next
     * booking screen and finishes this one. It is started only from btnBook, after a room is
     * confirmed.
     */
    public class getRoomExtras extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        String response_extras;
        int count_extras;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences shared = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = (shared.getString("agent", "null"));

            String url;
            // Guests get the same URL without the agent parameter.
            if (agent.equals("") || agent.equals("null") || agent.length() < 5) { //not loggedin yet
                url = getResources().getString(R.string.app_url_api_hotel)
                        +"?form=bookingapps&action=extralist&company_id="
                        + company_id_hotel
                        + "&hotel_id=" + hotel_id
                        + "&date_from=" + date_from_show
                        + "&date_to=" + date_to_show
                        + "&booking_key=" + booking_key
                        + "&room_id=" + room_id_confirm
                        + "&room_qty=" + room_qty_confirm;
            }else{
                url = getResources().getString(R.string.app_url_api_hotel)
                        +"?form=bookingapps&action=extralist&company_id="
                        + company_id_hotel
                        + "&hotel_id=" + hotel_id
                        + "&date_from=" + date_from_show
                        + "&date_to=" + date_to_show
                        + "&booking_key=" + booking_key
                        + "&room_id=" + room_id_confirm
                        + "&room_qty=" + room_qty_confirm
                        + "&agent=" + agent;
            }

            System.out.print(url);

            try {
                URL url_connect = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_connect.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());

                // The raw body is kept so it can be forwarded to the next screen as
                // room_extra_json.
                response_extras = response.toString();

                try {
                    JSONObject jsonObj = new JSONObject(response_extras);
                    JSONObject result = jsonObj.getJSONObject("result");
                    JSONArray extra_list = null;
                    extra_list = result.getJSONArray("extra_list");

                    // Only the number of extras is used here, and it picks the next screen.
                    count_extras = extra_list.length();

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // With no extras, the flow goes straight to Hotel_Booking_Details_Activity with
                // room_extra set to 0.
                if (count_extras == 0)
                {

                // move to hotel booking details activity
                    Intent intent = new Intent(Hotel_Booking_Activity.this, Hotel_Booking_Details_Activity.class);
                    Bundle extras = new Bundle();
                    extras.putString("date_from", date_from_show);
                    extras.putString("date_to", date_to_show);
                    extras.putString("hotel_id", hotel_id);
                    extras.putString("hotel_name", hotel_name);
                    extras.putString("hotel_name", hotel_name);
                    extras.putString("booking_key", booking_key);
                    extras.putString("room_id", room_id_confirm);
                    extras.putInt("room_qty", room_qty_confirm);
                    extras.putDouble("room_price", room_price_confirm);
                    extras.putString("room_name", room_name_confirm);
                    extras.putInt("room_qty_people", room_qty_people_confirm);
                    extras.putString("currency", currency_room_confirm);
                    extras.putDouble("room_extra", 0);
                    extras.putString("room_extra_json", response_extras);
                    extras.putString("promo_code", promo_code);

                    // This branch stores the company id under "COMPANY_ID", while the extras
                    // branch below uses "company_id"; each target screen reads its own spelling.
                    extras.putString("COMPANY_ID", company_id_hotel); //sent intent to next page

                    intent.putExtras(extras);
                    startActivity(intent);
                    // finish() removes this screen, so Back does not return to the room list.
                    finish();
                }else{

                    Intent intent = new Intent(Hotel_Booking_Activity.this, Hotel_Booking_Extra_v2.class);
                    Bundle extras = new Bundle();
                    extras.putString("date_from", date_from_show);
                    extras.putString("date_to", date_to_show);
                    extras.putString("hotel_id", hotel_id);
                    extras.putString("hotel_name", hotel_name);
                    extras.putString("hotel_name", hotel_name);
                    extras.putString("booking_key", booking_key);
                    extras.putString("room_id", room_id_confirm);
                    extras.putInt("room_qty", room_qty_confirm);
                    extras.putDouble("room_price", room_price_confirm);
                    extras.putString("room_name", room_name_confirm);
                    extras.putInt("room_qty_people", room_qty_people_confirm);
                    extras.putString("currency", currency_room_confirm);
                    extras.putString("room_extra_json", response_extras);
                    extras.putString("promo_code",promo_code);
                    extras.putString("company_id", company_id_hotel); //sent intent to next page

                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }

            }
            // pd was created in onPreExecute, so it exists on both paths.
            pd.dismiss();
        }

    }

    /**
     * Creates the booking key for this hotel, stores it, and then starts RoomList and
     * HotelDetails. It reads the company id from the AppCompanyID preference, not from
     * company_id_hotel.
     */
    public class BookingKeyCreate extends AsyncTask<String, String, String> {
        String error_message;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            String url;

            SharedPreferences shared = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = (shared.getString("agent", "null"));

            SharedPreferences companyID_storage = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String companyID_curr = companyID_storage.getString("COMPANY_ID","");

            // The same guest rule as RoomList: a short, empty or "null" agent is left out of the
            // URL.
            if (agent.equals("") || agent.equals("null") || agent.length() < 5) { //not loggedin yet
                url = getResources().getString(R.string.app_url_api_hotel) +
                        "?form=bookingapps&action=createBookingKey2&company_id=" + companyID_curr
                        + "&hotel_id=" + hotel_id;

            }else{
                url = getResources().getString(R.string.app_url_api_hotel) +
                        "?form=bookingapps&action=createBookingKey2&company_id=" + companyID_curr
                        + "&hotel_id=" + hotel_id
                        + "&agent=" + agent;
            }

            System.out.print(url);

            try {
                URL url_connect = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_connect.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    // An error_message key in the reply means no key was issued. Otherwise
                    // result.booking_key is read and error_message is set to "none".
                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");

                    } else {
                        JSONObject result = jsonObj.getJSONObject("result");
                        error_message = "none";
                        booking_key = result.getString("booking_key");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // The key is saved to the BookingHotel preferences before the dependent tasks
                // start. RoomList and HotelDetails then run one after the other on the serial
                // executor.
                if (error_message.equals("none")) {
                    // store booking key to Shared Preferences
                    SharedPreferences.Editor editor = getSharedPreferences("BookingHotel", Context.MODE_PRIVATE).edit();
                    editor.putString("booking_key", booking_key);
                    editor.apply();

                    new RoomList().execute();
                    new HotelDetails().execute();
                } else {
                    // Without a key, no rooms are loaded, and the server's message is shown
                    // together with a request to log in again.
                    Toast.makeText(getApplicationContext(), error_message + " . Please log in again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts the company and hotel id to the hoteldetail action and copies result.terms_conditions
     * into the field, which decides whether the terms row shows.
     */
    public class HotelDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String success, error;
        String hoteldetails_introjson;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected String doInBackground(String... args) {

            String urlParameters = "&company_id=" + company_id_hotel
                    + "&hotel_id=" + hotel_id;

            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            // The cast below needs app_url_api_hotel to be an https URL for this request.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=hoteldetail";

            try {
                URL myurl = new URL(url);
                HttpsURLConnection urlConnection = (HttpsURLConnection) myurl.openConnection();

                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {
                    JSONObject json = new JSONObject(response.toString());

                    if (json.has("error")) {
                        error = json.getString("error");

                    } else {
                        error = "none";
                        // The whole reply is kept as text and parsed again below, outside the
                        // network try block.
                        hoteldetails_introjson = json.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();

            }
            // This runs only when the first parse succeeded without an "error" key. A reply with
            // "error" leaves terms_conditions as it was.
            if(hoteldetails_introjson != null && !hoteldetails_introjson.equals("")) {
                try {
                    JSONObject json = new JSONObject(hoteldetails_introjson);
                    JSONObject result = json.getJSONObject("result");

                    terms_conditions = result.getString("terms_conditions");

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + hoteldetails_introjson;
                }
                System.out.println(" ksdjgfkljsfkldsjkldfjdlfjkdlfj " + terms_conditions);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // terms_conditions starts as "" and stays that way after an error reply, which
                // keeps the terms row hidden.
                if (terms_conditions.equals("")) {
                    layout_terms.setVisibility(View.GONE);
                } else {
                    layout_terms.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {


        }
    }
}
