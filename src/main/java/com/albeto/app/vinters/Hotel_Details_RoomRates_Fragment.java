/*
 * Shows one hotel's rooms as a list of cards built from a JSON string passed in as a fragment
 * argument, and sends the user to a booking screen with a stay date range. onCreate reads the
 * arguments. onCreateView loads theme colours and a language-specific Resources object from
 * preferences, fills the list through setTravelsDetails, then works out a default one-night stay
 * that starts booking_day days from today. Each card's Book Now button either opens a bottom
 * calendar dialog or starts booking at once, depending on calendar_open. Picking a range in the
 * dialog overwrites fromDate, toDate and the server-format date strings, which both booking paths
 * read.
 */
package com.albeto.app.vinters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields are shared by its inner adapter, the calendar dialog and their listeners,
 * so most state lives in instance fields rather than locals.
 */
public class Hotel_Details_RoomRates_Fragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String ARG_JSON_HOTELDETAILS = "JSON_HOTELDETAILS";
    private static final String ARG_CALENDAR_OPEN = "CALENDAR_OPEN";
    private static final String ARG_COMPANYID = "COMPANY_ID";

    RecyclerView rv_room;

    TextView txtMessage;

    /**
     * Hex colour strings read from preferences, with the literal text "null" when a key is absent;
     * the adapter and the dialog pass them to Color.parseColor.
     */
    String secondary_color, tertiary_color, title_color, primary_color, button_color, dashboard_color,
            nav_top_color, logo_color, icon_color, toolbar_color, language;
    int transparent_color;

    /**
     * setTravelsDetails fills this list, and the adapter receives this same list object rather
     * than a copy.
     */
    ArrayList<Room_Model> room_models = new ArrayList<>();

    /**
     * Context and Resources returned by LocaleHelper.setLocale for the stored language; the price
     * label and the Book Now text are looked up here.
     */
    Context context_language;
    Resources resources_language;

    String hoteldetails_introjson,company_id_hotel;
    /**
     * 0 makes Book Now open the calendar dialog first. Any other value goes straight to booking.
     * It is set to 1 once a range is picked in the dialog.
     */
    int calendar_open;

    /**
     * Read from the JSON result object and forwarded unchanged in the booking extras.
     */
    String hotel_id,hotel_name;

    public Hotel_Details_RoomRates_Fragment() {
        // Required empty public constructor
    }



    /**
     * Stores the arguments in a Bundle, so the framework can hand them back to onCreate when it
     * recreates the fragment.
     */
    public static Hotel_Details_RoomRates_Fragment newInstance(String json_hoteldetails, int calendar_open,String company_id) {

        Hotel_Details_RoomRates_Fragment fragment = new Hotel_Details_RoomRates_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_HOTELDETAILS, json_hoteldetails);
        args.putInt(ARG_CALENDAR_OPEN, calendar_open);
        args.putString(ARG_COMPANYID, company_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the JSON string and company id stay null and calendar_open stays 0.
        if (getArguments() != null) {
            hoteldetails_introjson = getArguments().getString(ARG_JSON_HOTELDETAILS);
            calendar_open = getArguments().getInt(ARG_CALENDAR_OPEN);
            company_id_hotel = getArguments().getString(ARG_COMPANYID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // theme colors
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // The "null" default is a string, not a null reference.
        primary_color = sharedpreferences.getString("primary", "null");
        secondary_color = sharedpreferences.getString("secondary", "null");
        tertiary_color = sharedpreferences.getString("tertiary", "null");
        button_color = sharedpreferences.getString("button", "null");
        title_color = sharedpreferences.getString("title", "null");
        dashboard_color = sharedpreferences.getString("dashboard", "null");
        nav_top_color = sharedpreferences.getString("nav_top", "null");
        logo_color = sharedpreferences.getString("logo", "null");
        icon_color = sharedpreferences.getString("icon", "null");
        toolbar_color = sharedpreferences.getString("toolbar", "null");
        transparent_color = sharedpreferences.getInt("transparent", 0);

        // get selected language from preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        language = prefs.getString("language", "en");

        LocaleHelper.getLanguage(getActivity()).equals(language);

        context_language= LocaleHelper.setLocale(getActivity(), language);
        resources_language= context_language.getResources();

        View view = inflater.inflate(R.layout.hotel_details_room_frag, container, false);

        // Both views must be found before setTravelsDetails runs, because it sets txtMessage's
        // visibility and attaches the adapter to rv_room.
        rv_room = (RecyclerView)view.findViewById(R.id.rv_room);

        txtMessage = (TextView)view.findViewById(R.id.txtMessage);

        setTravelsDetails();


        final SharedPreferences sharedPreferences_companyid = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // Number of days ahead the default check-in is placed; it defaults to 0, which means
        // today.
        int booking_day_advance = sharedPreferences_companyid.getInt("booking_day", 0);

        Calendar today = Calendar.getInstance();
        Calendar to_day = Calendar.getInstance();

        // Formatting the current time with a pattern that has no time part and parsing it back
        // gives midnight of the same day. That way, check-in and check-out are whole days.
        DateFormat df = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        String cd = df.format(today.getTime());
        // Keeps the current moment, time of day included; the calendar dialog uses it as the
        // earliest date it allows.
        todayDate = today.getTime();
        try {
            // Setting the date to the given date
            today.setTime(df.parse(cd));
            // Example: with booking_day 2, check-in is midnight two days after today and
            // check-out, set below, is midnight three days after today.
            today.add(Calendar.DAY_OF_MONTH, booking_day_advance);
            cd = df.format(today.getTime());

            fromDate = df.parse(cd);

            to_day.setTime(df.parse(cd));
            to_day.add(Calendar.DAY_OF_MONTH, 1);

            cd = df.format(to_day.getTime());

            toDate = df.parse(cd);

            // The dates sent to the booking screen use digits in the form day-month-year, which is
            // separate from the display pattern above.
            SimpleDateFormat df_server = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            datefrom_send = df_server.format(fromDate);
            dateto_send = df_server.format(toDate);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Parses a "result" object holding hotel_id, name and a "room" array. Each room needs
     * feature_img, name, description, price and a feature_img_2 array of slide URLs. If any key is
     * missing, a JSONException is thrown and only printed; the list is then partly filled and no
     * adapter is attached.
     */
    public void setTravelsDetails() {

        try {
            System.out.println("fkjhsksjhfkshfkjshfkjsh-----------" +  " " + hoteldetails_introjson);
            JSONObject response = new JSONObject(hoteldetails_introjson);
            JSONObject result = response.getJSONObject("result");

            hotel_id = result.getString("hotel_id");
            hotel_name = result.getString("name");

            JSONArray room_array = result.getJSONArray("room");

            // Clearing first stops rooms from appearing twice if this method runs again.
            room_models.clear();
            // An empty room array shows the message view in place of the list.
            if(room_array.length()>0){
                txtMessage.setVisibility(View.GONE);
            }else {
                txtMessage.setVisibility(View.VISIBLE);
            }

            for(int i=0; i<room_array.length(); i++){
                JSONObject room = room_array.getJSONObject(i);

                Room_Model item = new Room_Model();

                String feature_img = room.getString("feature_img");
                String name = room.getString("name");
                String description = room.getString("description");
                String price = room.getString("price");
                ArrayList<String> url_img = new ArrayList<String>();
                JSONArray img = room.getJSONArray("feature_img_2");
                for(int j=0; j<img.length(); j++){
                    // toString turns each array entry into text, whatever its JSON type.
                    String slide_img = img.get(j).toString();

                    url_img.add(slide_img);
                }

                item.setFeature_img(feature_img);
                item.setDescription(description);
                item.setPrice(price);
                item.setName(name);
                item.setUrl_img(url_img);

                room_models.add(item);
            }

            // A new adapter is made on each call, over the shared room_models list.
            RecyclerView.Adapter adapter = new RoomRatesAdapter(getActivity(), room_models);
            rv_room.setAdapter(adapter);
            rv_room.setLayoutManager(new LinearLayoutManager(getActivity()));

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class: binding reads the fragment's colours, language resources, calendar_open, hotel
     * fields and date strings. Because of this, onCreateView must have loaded them before any row
     * is bound.
     */
    public class RoomRatesAdapter extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder> {

        Context context;
        ArrayList<Room_Model> room_models;

        public RoomRatesAdapter(Context context, ArrayList<Room_Model> room_models) {
            this.context = context;

            this.room_models = room_models;
        }

        @Override
        public RoomRatesViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View mainGroup = mInflater.inflate(R.layout.cardview_hotel_details_room, parent, false);
            RoomRatesViewHolder listHolder = new RoomRatesViewHolder(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(final RoomRatesViewHolder holder, final int position) {

            final Room_Model item = room_models.get(position);

            // set room title
            holder.txtTitle.setText(item.getName());
            // Color.parseColor expects "#RRGGBB" or "#AARRGGBB".
            holder.txtTitle.setTextColor(Color.parseColor(title_color));
            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));

            // set room price
            holder.txtPrice.setText(resources_language.getString(R.string.price_from) + " " + item.getPrice());

            // set room desc
            String room_desc = item.getDescription();
            // Html.fromHtml treats plain newlines as whitespace, so they become <br> tags to keep
            // the line breaks.
            room_desc = room_desc.replace("\n", "<br>");

            // API 24 and later use the flags overload and keep the styled spans. The older path
            // calls toString, which shows only the plain text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtDesc.setText(Html.fromHtml(room_desc, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtDesc.setText(Html.fromHtml(room_desc).toString());
            }

            // An empty URL loads the bundled placeholder, scaled to fit inside the view. Otherwise
            // the URL is cropped to fill the view. A failed load falls back to the placeholder.
            if (item.getFeature_img().equals("")) {
                Picasso.with(getActivity()).load(R.drawable.img_placeholder).fit().centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            }
            else {
                Picasso.with(getActivity()).load(item.getFeature_img()).fit().centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
                System.out.println(item.getName() +" = > "+ item.getFeature_img());
            }

            // A description that is empty, or is the literal text "null", hides the whole
            // description section.
            if(item.getDescription().equals("") || item.getDescription().equals("null")) {
                holder.desc_layout.setVisibility(View.GONE);
            }
            else {
                holder.desc_layout.setVisibility(View.VISIBLE);
            }

            // calendar_open is read when the button is clicked, not when the row is bound. So
            // after a range is picked in the dialog, later clicks skip the dialog and use the
            // chosen dates.
            holder.btnBookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(calendar_open==0) {
                        calendar_date_popup();

                    }
                    else {
                        // Construct Hotel Booking
                        Intent hotel_book = new Intent(getActivity(), Hotel_Booking_v2.class);
                        Bundle passBundle = new Bundle();
                        passBundle.putString("company_id", company_id_hotel);
                        passBundle.putString("hotel_id", hotel_id);
                        passBundle.putString("hotel_name", hotel_name);
                        passBundle.putString("payment_method", "");
                        passBundle.putString("promo_code", "");
                        // These hold either the defaults from onCreateView or the last range
                        // picked in the dialog.
                        passBundle.putString("fromDate", datefrom_send);
                        passBundle.putString("toDate", dateto_send);
                        hotel_book.putExtras(passBundle);

                        startActivity(hotel_book);
                    }
                }
            });

            //Slider image pager
            holder.img_travel.setVisibility(View.GONE);
            if (item.getUrl_img().size() > 0) {
                viewpager_setup(holder.viewPager, holder.sliderDotspanel, item.getUrl_img(), context);
            } else if (item.getUrl_img().size() == 0) {
                holder.viewPager.setAdapter(null);
                holder.sliderDotspanel.removeAllViews();
                holder.img_travel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return room_models.size();
        }


        /**
         * Finds the card's views once per holder and sizes its feature image.
         */
        public class RoomRatesViewHolder extends RecyclerView.ViewHolder {

            ImageView img_travel;
            RelativeLayout title_layout;
            TextView txtTitle, txtDesc, txtPrice;
            RelativeLayout desc_layout;
            Button btnBookNow;
            ViewPager viewPager;
            LinearLayout sliderDotspanel;

            public RoomRatesViewHolder(View itemView) {
                super(itemView);

                img_travel = (ImageView) itemView.findViewById(R.id.img_travel);
                title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);

                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);

                desc_layout = (RelativeLayout) itemView.findViewById(R.id.desc_layout);
                btnBookNow = (Button) itemView.findViewById(R.id.btnBookNow);
                // The button text comes from the language-specific resources, not from the device
                // locale.
                btnBookNow.setText(resources_language.getString(R.string.hotel_book_now));

                //Slider Image Pager
                viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
                sliderDotspanel = (LinearLayout) itemView.findViewById(R.id.SliderDots);

                // Get screen layout size
                SharedPreferences sharedpreferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                // The screen width comes from preferences and defaults to 700 pixels. The height
                // is width × 0.73358, truncated: for 700 that gives 513.506, so 513.
                int screen_width = sharedpreferences.getInt("Width",700);

                ViewGroup.LayoutParams params = img_travel.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                params.width = screen_width;
                params.height = (int) (screen_width * 0.73358);
                img_travel.setAdjustViewBounds(true);
                img_travel.setLayoutParams(params);

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // All radii are zero, so the button gets square corners with a 2-pixel white
                // outline.
                shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
                shape.setStroke(2, Color.parseColor("#ffffff"));

                btnBookNow.setBackgroundDrawable(shape);

            }
        }

        /**
         * Fills a pager with one page per URL and adds one dot per page to the panel. The first
         * dot is highlighted, and a listener moves the highlight as pages change. Old dots and
         * listeners are removed first, because a recycled pager may still carry another room's
         * state.
         */
        public void viewpager_setup(ViewPager vp,LinearLayout dot,ArrayList<String> img_url, Context context){
            dot.removeAllViews();
            vp.clearOnPageChangeListeners();
            vp.setAdapter(new SlidingImage_Adapter(context,img_url));
            vp.getAdapter().notifyDataSetChanged();
            // Needs at least one URL, because dots[0] is used below; the caller only comes here
            // when the list is non-empty.
            final int dots_count = img_url.size();//Dot ların sayını dinamik şəkild eul hesablayırıq, kəcən arrayın size ını götürüb.
            final ImageView[] dots = new ImageView[dots_count];
            //Image şəklindəki dotları viewpagerə daxil edirik.
            float dpi = getResources().getDisplayMetrics().density;

            for (int i = 0; i < dots_count; i++) {

                dots[i] = new ImageView(context);

                GradientDrawable shape1 = new GradientDrawable();
                shape1.setShape(GradientDrawable.RECTANGLE);
                // The size and margins are raw pixels, not density-scaled dp.
                shape1.setSize(30, 8);
                shape1.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
                shape1.setColor(Color.parseColor("#90ffffff")); // integer für rgb color

                dots[i].setImageDrawable(shape1);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(8, 0, 8, 5);

                dot.addView(dots[i], params);

            }
            // Burda ilk dotu fəal(active) etiriq.

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setSize(30, 8);
            shape.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
            // Replacing "#" with "#90" puts an alpha byte in front of the RGB digits, so "#112233"
            // becomes "#90112233": the primary colour, partly transparent.
            shape.setColor(Color.parseColor(primary_color.replace("#","#90"))); // integer für rgb color

            dots[0].setImageDrawable(shape);


            //Viewpagerin slayd edərkən baş verən eventlər üçün OnPageChangeListener listener yazırıq.
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    for (int i = 0; i < dots_count; i++) {


                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setSize(30, 8);
                        shape.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
                        shape.setColor(Color.parseColor("#90ffffff")); // integer für rgb color

                        dots[i].setImageDrawable(shape);
                    }



                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setSize(30, 8);
                    shape.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
                    shape.setColor(Color.parseColor(primary_color.replace("#","#90"))); // integer für rgb color

                    dots[position].setImageDrawable(shape);

                    //Burdab active halda oladuğumuz dotu güclü şəkildə göstəririk.
                }
                @Override
                public void onPageScrolled(int pos, float arg1, int arg2) {

                }
                @Override
                public void onPageScrollStateChanged(int pos) {
                }
            });

        }
        //VIEWPAGER

        public class SlidingImage_Adapter extends PagerAdapter {

            /**
             * Slide URLs for one room; the page count is the size of this list.
             */
            private ArrayList<String> img_url;
            private LayoutInflater inflater;
            private Context context;

            public SlidingImage_Adapter(Context context,ArrayList<String> img_url) {
                this.context = context;
                this.img_url=img_url;
                inflater = LayoutInflater.from(context);
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem returned as its key.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return img_url.size();
            }
            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                // The layout is inflated without being attached, then added by hand. The layout
                // itself is returned as the page key, so isViewFromObject can match it.
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_room);


                Picasso.with(context).load(img_url.get(position)).fit().centerCrop()
                        .error(R.drawable.img_placeholder)
                        .into(imageView);

                SharedPreferences sharedpreferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                // Uses the same width preference, default and height ratio as the card's feature
                // image, so slides and image are the same size.
                int screen_width = sharedpreferences.getInt("Width",700);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                params.width = screen_width;
                params.height = (int) (screen_width * 0.73358);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);

                view.addView(imageLayout, 0);

                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object is the page view itself, so a plain equality check is enough.
                return view.equals(object);
            }

            /**
             * Nothing is saved and nothing is restored, so the pager keeps no adapter state across
             * recreation.
             */
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }
        }


    }



    /**
     * Shows a bottom dialog with a range calendar, with the current fromDate through toDate
     * preselected. Picking a range updates the shared dates. The confirm button dismisses the
     * dialog and starts booking with the current date strings. It relies on fromDate and toDate
     * having been set in onCreateView.
     */
    private void  calendar_date_popup() {
        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflate with null parent view
        View view = layoutInflater.inflate(R.layout.popup_calendar_title_search, null);

        RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        TextView title_text = (TextView) view.findViewById(R.id.txtBigTitle);

        Button btnCloseGps = (Button) view.findViewById(R.id.btnConfirmDate);
        LinearLayout main_layout = (LinearLayout) view.findViewById(R.id.main_layout);

        calendarView = (MaterialCalendarView)view.findViewById(R.id.calendarView);

        title_text.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The radii come as x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // Here only the top two corners are rounded, by 30 pixels.
        shape.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape);

        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadius(15);
        shape2.setColor(Color.parseColor(secondary_color)); //integer für rgb color
        btnCloseGps.setBackgroundDrawable(shape2);
        btnCloseGps.setTextColor(Color.parseColor(button_color));

        // Creating dialog with one Button
        final Dialog mBuilder = new Dialog(getActivity());

        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mBuilder.setContentView(view);
        mBuilder.setCancelable(true);


        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        // Copies the window's current attributes before changing the width, so the other settings
        // are kept. The transparent background lets the rounded title corners show.
        wmlp.copyFrom(mBuilder.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mBuilder.getWindow().setAttributes(wmlp);
        mBuilder.getWindow().setGravity(Gravity.BOTTOM);

        mBuilder.show();



        //calendar işlər c=burda başlayır.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew) );

        // Convert date string to Calendar
        Calendar fromd = Calendar.getInstance();
        fromd.setTime(fromDate);

        Calendar tod = Calendar.getInstance();
        tod.setTime(toDate);

        // Get time difference in milliseconds
        long mills = tod.getTimeInMillis() - fromd.getTimeInMillis();

        // Calculate difference in days
        int days = (int) Math.round(mills / (1000.0 * 60 * 60 * 24));

        final ArrayList<CalendarDay> dates = new ArrayList<>();
        CalendarDay startDate = CalendarDay.from(fromDate);

        // The loop includes both ends, so the default one-night stay, where days is 1, preselects
        // two days: check-in and check-out.
        for (int i = 0; i <= days; i++){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            CalendarDay date = CalendarDay.from(calendar);
            dates.add(date);


        }

        for (int i = 0; i < dates.size(); i++){

            System.out.println("dsadsadad " + dates.get(i));

            calendarView.setDateSelected(dates.get(i), true);

        }

        // Reads the calendar's full selection rather than the listener's list, and uses its first
        // and last days as check-in and check-out.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                calendar_open = 1;

                List<CalendarDay> selected_dates = new ArrayList<>();

                selected_dates = calendarView.getSelectedDates();

                System.out.println("selected new date from  " +
                        "" + selected_dates.get(0).getDate());

                System.out.println("selected new date   to  " +
                        "" + selected_dates.get(selected_dates.size()-1).getDate());

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar cal = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();

                cal.setTime(selected_dates.get(0).getDate());
                cal2.setTime(selected_dates.get(selected_dates.size()-1).getDate());

                // The last selected day is the checkout. Example: days 1 to 3 give from 1, to 3.
                if(selected_dates.size() == 1) {
                    cal2.add(Calendar.DATE,1);
                }

                fromDate = cal.getTime();
                toDate = cal2.getTime();

                // If the first and last days still match after the check above, check-out moves to
                // the following day, so the stay is always at least one night.
                if(fromDate.equals(toDate)) {
                    cal2.add(Calendar.DATE,1);
                    toDate = cal2.getTime();
                }

                // Date Check
                Date move_date = fromDate;
                Date back_date = toDate;

                // If the range came back in reverse, the two dates are swapped so that fromDate is
                // before toDate.
                if (toDate.before(fromDate)) {
                    System.out.println("xxx Date1 is before Date2"  + fromDate + " -- " + toDate);

                    toDate = move_date;
                    fromDate = back_date;
                }

                SimpleDateFormat df_server = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // The confirm button and later Book Now clicks read these strings.
                datefrom_send = df_server.format(fromDate);
                dateto_send = df_server.format(toDate);

            }
        });

        // If no range was picked, the booking screen gets the dates in effect when the dialog
        // opened. The dialog is dismissed before the new activity starts.
        btnCloseGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Construct Hotel Booking
                Intent hotel_book = new Intent(getActivity(), Hotel_Booking_v2.class);
                Bundle passBundle = new Bundle();
                passBundle.putString("company_id", company_id_hotel);
                passBundle.putString("hotel_id", hotel_id);
                passBundle.putString("hotel_name", hotel_name);
                passBundle.putString("payment_method", "");
                passBundle.putString("promo_code", "");
                passBundle.putString("fromDate", datefrom_send);
                passBundle.putString("toDate", dateto_send);
                hotel_book.putExtras(passBundle);
                mBuilder.dismiss();
                startActivity(hotel_book);


            }

        });
    }

    /**
     * fromDate and toDate start as midnight values set in onCreateView and are replaced by the
     * dialog's range listener.
     */
    Date fromDate,toDate;
    MaterialCalendarView calendarView;
    /**
     * The current moment when the view was created; used only as the calendar's minimum date.
     */
    Date todayDate;
    /**
     * Server-format (day-month-year) dates sent as extras to the booking screen.
     */
    String datefrom_send,dateto_send;

    /**
     * Title-cases the first character after each Unicode space character and leaves all other
     * characters as they are. For example, "deluxe double room" becomes "Deluxe Double Room",
     * "KING" stays "KING", and an empty string returns "".
     */
    public static String toTitleCase(String value) {
        String result = "";
        char[] chars = value.toCharArray();
        boolean found = true;
        for (char c : chars) {
            // isSpaceChar matches space separators but not control characters, so "a\tb" becomes
            // "A\tb".
            if (Character.isSpaceChar(c)) {
                found = true;
            } else if (found) {
                c = Character.toTitleCase(c);
                found = false;
            }
            result = result + c;
        }
        return result;
    }

    /**
     * Holds one room's fields exactly as read from the JSON string values.
     */
    public class Room_Model {

        String feature_img;
        String name;
        String description;
        String price;
        /**
         * Slide URLs from feature_img_2; the list may be empty but is always set by
         * setTravelsDetails.
         */
        ArrayList<String> url_img;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public ArrayList<String> getUrl_img() {
            return url_img;
        }

        public void setUrl_img(ArrayList<String> url_img) {
            this.url_img = url_img;
        }
    }


    /**
     * Shows a non-cancellable dialog with a transparent window and the custom progress layout. A
     * BadTokenException from show, raised when the context's window cannot host a dialog, is
     * caught and ignored.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The content view is set after show, which puts the custom layout in place of the default
        // one.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }



}
