/*
 * Shows a payment page inside a WebView from HTML passed in the launching Intent, then sends the
 * user to a dashboard or home screen once the page signals that it is done. onCreate reads the
 * extras, theme colours and language from SharedPreferences, and starts HotelDetails on a
 * background thread to fetch the hotel's booking-engine URL. The console handler compares each
 * message's source against the two URL forms that HotelDetails leaves in shared fields. A blocking
 * warning dialog and a minimized bar take turns: closing one shows the other. Every network and
 * JSON result travels through fields, not return values.
 */
package com.albeto.app.vinters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WebView_Payment extends AppCompatActivity {

    /**
     * Raw HTML of the payment page from the "html_payment" extra, escaped again on each load
     * before it goes to WebView.loadData.
     */
    String html_payment;
    WebView myWebView;
    /**
     * Thin bar shown while the warning dialog is minimized; tapping it reopens the dialog and
     * hides the bar again.
     */
    RelativeLayout small_popup;
    ImageView imgBtnBack;
    LinearLayout btnBack;
    TextView txtBtnBack;
    String language;
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    Context context_language; Resources resources_language;
    DrawerLayout drawer; RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Login status read in onCreate; "1" routes the finished payment to Dashboard_Activity and any
     * other value to HomePage_v2, and onResume also passes it to the drawer.
     */
    String status;
    Login_Page_Activity loginstatus;
    Context contextpage;
    String hotel_id;
    /**
     * Booking-engine URL without its query string, and the same URL with the opposite http/https
     * scheme; HotelDetails sets both, and the console handler compares message sources against
     * them.
     */
    String booking_engine = "", second_booking_engine ="";
    /**
     * Company id from the "COMPANY_ID" extra, or from the "AppCompanyID" preferences when the
     * extra is empty or absent.
     */
    String company_id_hotel = "";

    /**
     * When a page finishes loading, this client loads the escaped payment HTML into the WebView
     * again.
     */
    WebViewClient yourWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("payment page 12");
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Escaping "%" before "#" matters: "50% #1" becomes "50%25 #1" and then "50%25 %231".
            // In the reverse order the "%" of the new "%23" would itself become "%2523".
            myWebView.loadData(html_payment.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
            System.out.println("payment page 11");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contextpage = this;

        // getExtras() is dereferenced directly, so this screen must be started with at least the
        // "html_payment" extra.
        Bundle extras = getIntent().getExtras();
        html_payment = extras.getString("html_payment");
        hotel_id = extras.getString("hotel_id");
        company_id_hotel = extras.getString("COMPANY_ID", "");
        // getString with a default returns "" both for a missing key and for an empty value, so
        // either case falls back to the stored company id.
        if (company_id_hotel.equals("")) {
            final SharedPreferences myPrefsCompanyID = getSharedPreferences("AppCompanyID", Activity.MODE_PRIVATE);
            company_id_hotel = myPrefsCompanyID.getString("COMPANY_ID", "");
        }

        System.out.println(html_payment);

        // Each colour is a string handed to Color.parseColor below, so stored values must be
        // colour strings such as "#ffffff".
        final SharedPreferences myPrefsColorTheme = getSharedPreferences("AppColorTheme", Activity.MODE_PRIVATE);
        primary_color = myPrefsColorTheme.getString("primary", "null");
        secondary_color = myPrefsColorTheme.getString("secondary", "null");
        tertiary_color = myPrefsColorTheme.getString("tertiary", "null");
        button_color = myPrefsColorTheme.getString("button", "null");
        title_color = myPrefsColorTheme.getString("title", "null");
        dashboard_color = myPrefsColorTheme.getString("dashboard", "null");
        nav_top_color = myPrefsColorTheme.getString("nav_top", "null");
        logo_color = myPrefsColorTheme.getString("logo", "null");
        icon_color = myPrefsColorTheme.getString("icon", "null");
        toolbar_color = myPrefsColorTheme.getString("toolbar", "null");

        transparent_color = myPrefsColorTheme.getInt("transparent", 0);

        setContentView(R.layout.webview_payment_layout);

        final SharedPreferences myPrefsLangCode = getSharedPreferences("LanguageChoices", Activity.MODE_PRIVATE);
        language = myPrefsLangCode.getString("language", "en");

        LocaleHelper.getLanguage(contextpage).equals(language);
        // Localised strings for this screen come from resources_language, a context set to the
        // chosen language, not from the activity's own resources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        // Define our custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Initialize the DrawerLayout
        drawer = findViewById(R.id.drawer_layout);
        // Create the drawer listener
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The toggle still links the drawer to the toolbar, but it draws no hamburger icon; the
        // right-hand drawer opens from the menu item instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A pure white top bar gets a black status bar; any other colour is copied to the
            // status bar as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        // DRAWER
        rv_drawer = findViewById(R.id.rv_drawer);

        // Check login status
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(WebView_Payment.this,"status");
        Log.d("status", status);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);

        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The back button starts hidden, so leaving the page goes through onBackPressed or the
        // completion handling below.
        btnBack.setVisibility(View.GONE);
        myWebView = findViewById(R.id.webView);
        small_popup = findViewById(R.id.small_popup);
        TextView txtMessage = findViewById(R.id.txtMessage);

        txtMessage.setText(resources_language.getString(R.string.do_not_close_the_page_until_transaction_complete));

        // Runs on the thread pool, in parallel with the WebView setup that follows; booking_engine
        // stays "" until onPostExecute runs on the main thread.
        new WebView_Payment.HotelDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        System.out.println("payment page 1");

        WebView_Payment.MyJavaScriptInterface myJavaInterface = new WebView_Payment.MyJavaScriptInterface(this);
        // Page scripts reach the methods of MyJavaScriptInterface as AndroidFunction, for example
        // AndroidFunction.showToast("...").
        myWebView.addJavascriptInterface(myJavaInterface, "AndroidFunction");

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Uses the same "%" then "#" escaping as the reload in yourWebClient, for the same reason.
        myWebView.loadData(html_payment.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
        // Returning false lets the WebView itself load every link and redirect of the payment
        // flow, with no external browser.
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("payment page 4");
                return false;
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {

                            public boolean onConsoleMessage(ConsoleMessage cm) {
                                System.out.println("payment page 5");
                                Log.d("MyApplication", cm.message() + " -- From line "
                                        + cm.lineNumber() + " of "
                                        + cm.sourceId());



                                // A script calling window.close() on a window it did not open gets
                                // this exact console text, so it is used as the signal that the
                                // payment page is done. Status "1" goes to Dashboard_Activity and any
                                // other status to HomePage_v2.
                                if("Scripts may close only the windows that were opened by it.".equals(cm.message())){
                                    finish();
                                    System.out.println("payment page 7");

                                    if (status.equals("1")) {
                                        Intent intent = new Intent(WebView_Payment.this,Dashboard_Activity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(WebView_Payment.this,HomePage_v2.class);
                                        startActivity(intent);
                                    }

                                } else if (cm.sourceId().equals(booking_engine)) {

                                    if (status.equals("1")) {
                                        Intent intent = new Intent(WebView_Payment.this,Dashboard_Activity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(WebView_Payment.this,HomePage_v2.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else if (cm.sourceId().equals(second_booking_engine)) {

                                    if (status.equals("1")) {
                                        Intent intent = new Intent(WebView_Payment.this,Dashboard_Activity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(WebView_Payment.this,HomePage_v2.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                }


                                // The message is passed on to the default handling whether or not
                                // it triggered navigation.
                                return super.onConsoleMessage(cm);
                            }
                          });

        small_popup.setVisibility(View.GONE);
        // Tapping the minimized bar swaps it back for the full warning dialog.
        small_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentPopup();
                small_popup.setVisibility(View.GONE);
                System.out.println("payment page 9");
            }
        });

        // The warning dialog opens by itself 4 seconds after creation, unless the screen has been
        // left or closed by then. It is not reopened until the user taps the minimized bar.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            public void run() {
                // Guards against showing a dialog on a finished activity, which would fail because
                // its window is gone.
                if (!isFinishing() && !isDestroyed()) {
                    showPaymentPopup();
                }
                System.out.println("payment page 10");
            }

        }, 4000);


        // All radii are zero, so the bar is a plain rectangle filled with the secondary colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(Color.parseColor(secondary_color));
        small_popup.setBackgroundDrawable(gd);


    }

    /**
     * Builds a new warning dialog on every call from popup_payment_alert. Because it is not
     * cancelable, it can only be closed by the minimize button, which reveals small_popup.
     */
    public void showPaymentPopup() {

        final AlertDialog dialog = new AlertDialog.Builder(WebView_Payment.this).create();
        LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_payment_alert, null);
        dialog.setView(dialogLayout);

        Button btnconfirm = dialogLayout.findViewById(R.id.btnconfirm);
        TextView txtItem = dialogLayout.findViewById(R.id.txtItem);
        txtItem.setText(resources_language.getString(R.string.do_not_close_the_page_until_transaction_complete));
        btnconfirm.setText(resources_language.getString(R.string.minimize));

        dialog.setCancelable(false);
        // The button background is applied after show(), so the dialog is already on screen when
        // its button is restyled.
        dialog.show();

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gd);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                small_popup.setVisibility(View.VISIBLE);
            }
        });
        // A programmatic cancel ends the same way as pressing minimize, so the bar never stays
        // hidden once the dialog is gone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                dialog.dismiss();
                small_popup.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Appends the stored language as an extra query parameter, e.g. "...action=hoteldetail"
     * becomes "...action=hoteldetail&lang=en". Because it always uses "&", the URL must already
     * contain a "?". An empty or literal "null" language returns the URL unchanged. It also
     * overwrites the language field.
     */
    public String addLangAPI(String url_link){
        final SharedPreferences myPrefsLangCode = getSharedPreferences("LanguageChoices", Activity.MODE_PRIVATE);
        language = myPrefsLangCode.getString("language", "en");
        if(language.isEmpty() || language.equalsIgnoreCase("null")){
            return url_link;
        } else {
            return url_link+"&lang="+language;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history, such as bank or 3-D Secure
        // redirects, and only closes the screen when no earlier page remains.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }



    /**
     * WebView client that asks the user what to do on a certificate error instead of failing
     * silently.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WebView_Payment.this);
            androidx.appcompat.app.AlertDialog dialog = builder.create();

            String message = "SSL Certificate error.";
            // Each known primary error gets its own message; any other code keeps the generic "SSL
            // Certificate error." text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignore SSL certificate errors
                            handler.proceed();
                        }
                    });

            // Cancel stops loading the resource that reported the error.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Static helper that shows a non-cancelable progress dialog with a transparent window and the
     * custom progressdialog layout. A BadTokenException from show(), thrown when the context has
     * no valid window, is caught and discarded, and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    // MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Toggles the right-hand drawer: it closes it if open and opens it otherwise.
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer((Gravity.RIGHT));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Load the items onto the drawer
        DrawerItem drawerItem = new DrawerItem();
        // The drawer items are rebuilt on each resume, using the login status read in onCreate.
        drawerItem.DrawerItem(this,rv_drawer,status,drawer);

    }

    public class MyJavaScriptInterface
    {
        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the page-supplied text as a short native toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            System.out.println("payment page 2 ");
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // Prints HTML sent from the page; nothing else is done with it.
            System.out.println(html);
            System.out.println("payment page 3");

        }
    }

    //get hotel detail
    public class HotelDetails extends AsyncTask<String, String, String> {

        /**
         * error holds the server's "error" value, or "none" after a successful parse; it stays
         * null when the request or parsing fails.
         */
        String success, error;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
        }

        @Override

        protected String doInBackground(String... strings) {
            String json = "";
            String urlString = "https://api.booking-service.example/hotelbookingdev/hotel/?form=HotelApps&action=hoteldetail";

            String inputparams = "&company_id="+company_id_hotel
            +"&hotel_id="+hotel_id;

        /*
        company_id
        hotel_id
         */

            int postDataLength = inputparams.getBytes(Charset.forName("UTF-8")).length;

            URL obj = null;
            try {

                // Adds "&lang=" plus the stored language to the endpoint before the connection is
                // opened.
                urlString = addLangAPI(urlString);

                obj = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(inputparams);
                wr.flush();
                wr.close();


                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + inputparams);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are appended without separators, so the body is rebuilt as one line before
                // JSON parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                try {
                    JSONObject jsnobject = new JSONObject(response.toString());

                    // A top-level "error" key marks failure; otherwise the "result" object must
                    // contain both "hotel_id" and "booking_engine", or a JSONException is logged
                    // and booking_engine keeps its previous value.
                    if (jsnobject.has("error")) {
                        error = jsnobject.getString("error");
                    } else {
                        error = "none";
                        json = jsnobject.toString();
                        JSONObject jsnbook = new JSONObject(json);

                        JSONObject jsonList = jsnbook.getJSONObject("result");
                        hotel_id = jsonList.getString("hotel_id");
                        booking_engine = jsonList.getString("booking_engine");
                    }




                } catch (JSONException e) {
                    // A parse failure is only logged, so the activity keeps working with whatever
                    // values it already had.
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                // Network failures are logged and swallowed, and onPostExecute still runs.
                Log.e("error", "cannot fetch data 1" + e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            System.out.println(" MILLLL "+ booking_engine);

            if(booking_engine.contains("?")) {
                String[] parts = booking_engine.split("\\?");
                booking_engine = parts[0];
            }

            System.out.println(" NEWWWWWWWW "+ booking_engine);

            if(booking_engine.startsWith("https://")){
                second_booking_engine = booking_engine.replace("https://","http://");
            } else {
                second_booking_engine = booking_engine.replace("http://","https://");
            }
        }
    }


}
