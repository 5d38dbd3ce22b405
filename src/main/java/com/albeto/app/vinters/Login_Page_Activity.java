/*
 * Runs the app's sign-in screen, with username and password login, Facebook and Google sign-in,
 * and a first-time registration dialog that asks for terms consent, a missing email and an
 * optional referral code, which can be typed or scanned from an encrypted QR code. For either
 * provider, the callback fills the shared profile fields, and a checking task then asks the server
 * whether the account exists. A "found" value of "0" sets register_3rdparty_via and opens the
 * dialog; any other value goes straight to that provider's sign-in task. Each of the three sign-in
 * tasks, on success, stores the agent key in "LoginItemUser", writes "status" "1" to
 * "LoginSuccess" and starts TokenIDSend. Theme colours, company id and language are read from
 * shared preferences and must be loaded before the views are styled. Every network task reports
 * into its own fields from the background and acts on them in onPostExecute on the UI thread.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the QR listener so that the scanner view set up in qr_popup delivers its decoded text
 * to onQRCodeRead on this activity.
 */
public class Login_Page_Activity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    Button btnLogin, btnRegister,btnLoginFb, btnLoginGoogle;
    EditText eTusername, eTpassword;
    TextView txtHome, txtResetPassword;
    private CallbackManager callbackManager;
    DrawerLayout drawer;
    public GoogleApiClient googleApiClient;
    Login_Page_Activity loginstatus;
    String status;
    /**
     * One request code serves both camera permission requests, the one from the dialog's QR button
     * and the one from qr_popup, so onRequestPermissionsResult treats them the same way.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * These hex colour strings default to the text "null" when unset, and Color.parseColor throws
     * on that text, so the theme must already be saved in "AppColorTheme" before this screen
     * styles its views.
     */
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color, toolbar_color,icon_color,outgoing_chat, company_id, language, logo_color, nav_top_color;
    Context contextpage;
    QRCodeReaderView qrCodeReaderView;
    /**
     * Passed to startActivityForResult in UserSignInMethod; onActivityResult handles only this
     * code itself and forwards every other request code to the Facebook callbackManager.
     */
    public static final int GoogleSignInCode = 678 ;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Profile state shared by the provider callbacks, the checking tasks, the registration dialog
     * and FBSignIn, which reads these fields directly instead of taking constructor arguments.
     * from_for_qr remembers the dialog mode ("number" or "email") to reopen after a QR scan or a
     * refused camera permission.
     */
    String str_email="", str_id, str_firstname, str_lastname,str_referral="",from_for_qr="";
    /**
     * Kept as a field so onQRCodeRead can dismiss the scanner dialog after handling a result.
     */
    Dialog qr_dialog;
    String username, password;
    Resources resources_language;
    Context context_language;
    RecyclerView rv_drawer;

    ProgressDialog pd_for_google;
    String google_name, google_first_name, google_last_name, google_email, google_id;
    /**
     * Reassigned each time update_email_dialog_popup builds a dialog, so it always refers to the
     * field in the most recently built dialog.
     */
    EditText etReferral;
    /**
     * Set to "fb" or "google" by a checking task just before it opens the registration dialog. The
     * dialog's submit handler uses it to choose between FBSignIn and GoogleSignIn, and the exit
     * handler starts FBSignIn for any value other than "google".
     */
    String register_3rdparty_via = "";
    int transparent_color;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the inner AsyncTask classes can build dialogs on this activity's
        // window.
        contextpage = this;
        SharedPreferences data_company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // The company id defaults to "" and goes into the query string or the POST body of every
        // server request below.
        company_id = data_company_id.getString("COMPANY_ID", "");
        SharedPreferences data_theme_check = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // These values are read again by mainDataDefault through setDefault. They are needed here
        // first because the status bar colour below uses nav_top_color before setDefault runs.
        primary_color = data_theme_check.getString("primary", "null");
        secondary_color = data_theme_check.getString("secondary", "null");
        tertiary_color = data_theme_check.getString("tertiary", "null");
        button_color = data_theme_check.getString("button", "null");
        title_color = data_theme_check.getString("title", "null");
        dashboard_color = data_theme_check.getString("dashboard", "null");
        nav_top_color = data_theme_check.getString("nav_top", "null");
        logo_color = data_theme_check.getString("logo", "null");
        icon_color = data_theme_check.getString("icon", "null");
        toolbar_color = data_theme_check.getString("toolbar", "null");
        transparent_color = data_theme_check.getInt("transparent", 0);

        // The layout must be set before any findViewById call below, because those calls search
        // this content view.
        setContentView(R.layout.login_activity_transparent);
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Drawing the system bar background and clearing the translucent flag are both needed
            // for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            String nav_top = nav_top_color;
            // Only the exact lowercase "#ffffff" gets the black colour resource. Any other value,
            // including "#FFFFFF", is parsed and used as it is.
            if (nav_top.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        // This lookup returns null if the layout has no rv_drawer view; nothing else here touches
        // the reference.
        rv_drawer = findViewById(R.id.rv_drawer);


        // The separate instance only serves as a receiver for getPreferences. That method reads
        // from the context passed in, here this activity, so the value is the "status" key of
        // "LoginSuccess", or "" when it was never set.
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(Login_Page_Activity.this, "status");
        Log.d("status", status);


        //calling layout view
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // All of these views must be found before setDefault, because setItemColour styles and
        // labels them.
        btnRegister = (Button) findViewById(R.id.btnRegister);
        eTusername = (EditText) findViewById(R.id.eTusername);
        eTpassword = (EditText) findViewById(R.id.eTpassword);
        txtHome = (TextView) findViewById(R.id.txtHome);
        btnLoginFb = (Button) findViewById(R.id.btnLoginFb);
        btnLoginGoogle = (Button) findViewById(R.id.btnLoginGoogle);
        txtResetPassword = (TextView) findViewById(R.id.txtResetPassword);
        // OR-ing in the underline flag keeps the paint flags the text view already has.
        txtResetPassword.setPaintFlags(txtResetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Besides styling, setDefault clears the stored user profile and hotel list every time
        // this screen is created.
        setDefault();
        //click directly to reset password page
        txtResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login_Page_Activity.this, Forget_Password_Acitivity.class);
                startActivity(intent);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //click directly to register page
                Intent intent = new Intent(Login_Page_Activity.this, Register_Page_Acitivity.class);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time. The check below uses the non-short-circuit |,
                // so both sides are evaluated, and an empty value in either field, such as
                // username "a" with password "", shows the toast and does not start SignIn.
                password = eTpassword.getText().toString();
                username = eTusername.getText().toString();
                // condition getting for login data. check for empty or not
                if (username.equals("") | password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill in both field", Toast.LENGTH_LONG).show();
                } else {
                    // Credentials go in through the constructor; the request runs off the UI
                    // thread and SignIn.onPostExecute handles the outcome.
                    new Login_Page_Activity.SignIn(username, password).execute();
                }

            }
        });

        //initialise the fb sdk
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The Facebook SDK is initialised here, in onCreate, before any click can reach onFblogin
        // and use LoginManager.
        AppEventsLogger.activateApp(getApplication());


        // calling the function when facebook click
        btnLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFblogin();

            }
        });

        //direct to home page
        txtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login_Page_Activity.this, HomePage_v2.class);
                startActivity(intent);
            }
        });


        // requestEmail makes account.getEmail available in onActivityResult, and the ID token is
        // requested with the client id from the google_signin_id string resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.google_signin_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // Connection failures only show a toast, and UserSignInMethod checks isConnected before it
        // signs out.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        Toast.makeText(getApplicationContext(), connectionResult.toString(), Toast.LENGTH_SHORT).show();

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the Google flow; its result comes back in onActivityResult under
                // GoogleSignInCode.
                UserSignInMethod();

            }
        });

    }

    //define all settings
    public void setDefault(){

        // Theme and language must load first, because setItemColour below parses the colour
        // strings and reads resources_language, which mainDataDefault assigns.
        mainDataDefault();
        SharedPreferences user_data = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        // commit writes synchronously, so the profile and hotel caches are already empty when this
        // method returns.
        user_data.edit().clear().commit();
        SharedPreferences user_data_hotel = getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE);
        user_data_hotel.edit().clear().commit();
        setItemColour();
    }

    /**
     * Reloads every theme value, including quaternary, quinary and outgoing_chat, which onCreate
     * skips. It then builds the language-specific Resources that setItemColour uses for button
     * labels.
     */
    public void mainDataDefault(){
        SharedPreferences data_theme_check = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        primary_color = data_theme_check.getString("primary", "null");
        secondary_color = data_theme_check.getString("secondary", "null");
        tertiary_color = data_theme_check.getString("tertiary", "null");
        quaternary_color = data_theme_check.getString("quaternary", "null");
        quinary_color = data_theme_check.getString("quinary", "null");
        button_color = data_theme_check.getString("button", "null");
        title_color = data_theme_check.getString("title", "null");
        dashboard_color = data_theme_check.getString("dashboard", "null");
        nav_top_color = data_theme_check.getString("nav_top", "null");
        logo_color = data_theme_check.getString("logo", "null");
        icon_color = data_theme_check.getString("icon", "null");
        toolbar_color = data_theme_check.getString("toolbar", "null");
        transparent_color = data_theme_check.getInt("transparent", 0);
        outgoing_chat = data_theme_check.getString("outgoing_chat", "null");
        SharedPreferences data_company_id  = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = data_company_id.getString("COMPANY_ID", "");

        SharedPreferences locale_choice = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // "en" is the default when no language choice has been stored.
        language = locale_choice.getString("language", "en");
        //---------------- Language choosed ---------------------
        String language_check = LocaleHelper.getLanguage(contextpage);
        // Both branches are empty, so the setLocale call below runs whether or not the current
        // language already matches the stored choice.
        if (language_check.equals(language)){
        }else{
        }
        // The returned context's Resources are kept in resources_language, and setItemColour takes
        // its localised strings from that object rather than from getResources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Requires the views from onCreate and a prior mainDataDefault call, because
     * resources_language and the colour fields must already be set.
     */
    public void setItemColour(){
        GradientDrawable newShape_login = new GradientDrawable();
        newShape_login.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, each 10 px here.
        newShape_login.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        newShape_login.setColor(Color.parseColor(secondary_color));
        btnLogin.setBackgroundDrawable(newShape_login);
        btnLogin.setTextColor(Color.parseColor(button_color));

        // The login and register buttons share one GradientDrawable instance, so any later change
        // to its colour or shape shows on both.
        btnRegister.setBackgroundDrawable(newShape_login);
        btnRegister.setTextColor(Color.parseColor(button_color));

        GradientDrawable newShape_goto = new GradientDrawable();
        newShape_goto.setShape(GradientDrawable.RECTANGLE);
        newShape_goto.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // The home link gets square corners and a 3 px white outline with no fill.
        newShape_goto.setStroke(3, getResources().getColor(R.color.white));
        txtHome.setBackgroundDrawable(newShape_goto);

        btnLogin.setText(resources_language.getString(R.string.sign_in));
        btnRegister.setText(resources_language.getString(R.string.register));
        btnLoginGoogle.setText(resources_language.getString(R.string.sign_in_google));
        btnLoginFb.setText(resources_language.getString(R.string.sign_in_fb));
        txtHome.setText(resources_language.getString(R.string.go_to_home));
        txtResetPassword.setText(resources_language.getString(R.string.forget_password));

    }


    //---------------------------------- Facebook------------------------//
    private void onFblogin() {
        // A new callbackManager is made on each click, and onActivityResult forwards non-Google
        // results to it. It stays null until the first Facebook click.
        callbackManager = CallbackManager.Factory.create();
        // Logging out first makes every click start a fresh Facebook login instead of continuing
        // an earlier session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(Login_Page_Activity.this, Arrays.asList("public_profile", "email"));

        // The callback registered here receives the login result, which the SDK delivers after
        // onActivityResult forwards it to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        System.out.println("Success");

                        // The me request runs asynchronously after the login succeeds. Its
                        // callback fills the shared profile fields and then picks a checking task.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (response.getError() != null) {
                                            // handle error
                                            System.out.println("ERROR");
                                        } else {


                                            System.out.println("Success");

                                            try {
                                                String jsondata = String.valueOf(object);
                                                System.out.println("JSON Result" + jsondata);


                                                // The email field can be missing from the profile,
                                                // so it falls back to "". The id and name lookups
                                                // use getString, and a missing key there goes to the
                                                // catch, where no checking task starts.
                                                if (object.has("email")){
                                                    str_email = object.getString("email");
                                                }else{
                                                    str_email = "";
                                                }
                                                str_id = object.getString("id");
                                                str_firstname = object.getString("first_name");
                                                str_lastname = object.getString("last_name");
                                                // With no email, FBCheckingFirstTime may open the
                                                // dialog in "number" mode, which asks for one. With
                                                // an email, FBCheckingFirstTimeEmail uses "email"
                                                // mode, which hides the email field.
                                                if (str_email.equals("")){
                                                    new FBCheckingFirstTime().execute();
                                                }else{
                                                    new FBCheckingFirstTimeEmail().execute();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Only these four fields are asked for, which matches the keys read in the
                        // callback above.
                        parameters.putString("fields", "id,first_name,last_name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("XXXX ", "Cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("YYYY ", error.toString());
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }


                });

    }

    /**
     * Builds a fresh, non-cancelable registration dialog on each call. from "number" shows the
     * email field and the exit button is hidden; any other value hides the email field and shows
     * exit. A non-empty referral_code, such as a decrypted QR result, is prefilled into
     * etReferral.
     */
    private void update_email_dialog_popup(final String from,String referral_code) {

        LayoutInflater inflater = getLayoutInflater();
        View konten = inflater.inflate(R.layout.popup_fb_first_login, null);

        TextView txtBigTitle = (TextView) konten.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout) konten.findViewById(R.id.title_layout);
        Button btnSubmit = (Button) konten.findViewById(R.id.btnSubmit);

        EditText etEmail =  (EditText) konten.findViewById(R.id.etEmail);
        etReferral =  (EditText) konten.findViewById(R.id.etReferral);
        LinearLayout email_big_layout = (LinearLayout) konten.findViewById(R.id.email_big_layout);
        RelativeLayout exitBtn_layout = (RelativeLayout) konten.findViewById(R.id.exitBtn_layout);
        Button exitBtn =  (Button) konten.findViewById(R.id.exitBtn);
        LinearLayout main_layout = (LinearLayout) konten.findViewById(R.id.main_layout);
        TextView txtMsg =  (TextView) konten.findViewById(R.id.txtMsg);
        TextView txtTOC =  (TextView) konten.findViewById(R.id.txtTOC);
        CheckBox cb_terms =  (CheckBox) konten.findViewById(R.id.cb_terms);
        ImageView btn_qr =  (ImageView) konten.findViewById(R.id.btnqr);

        RadioGroup radiogroup_referral = (RadioGroup) konten.findViewById(R.id.radioGroup);
        RadioButton radio_code = (RadioButton) konten.findViewById(R.id.radio_code);
        // Clearing and then checking radio_code makes each new dialog start on the code option.
        // The handlers below compare the other option's label text to decide whether a code is
        // needed.
        radiogroup_referral.clearCheck();
        radio_code.setChecked(true);


        // The empty branch means an empty code leaves the referral field as the layout defines it.
        if (referral_code.equals("")){

        }else{
            etReferral.setText(referral_code);
        }


        // In "number" mode both str_email and str_referral are reset, so only what the user enters
        // in this dialog is sent. The other mode resets only the referral.
        if (from.equals("number")){
            email_big_layout.setVisibility(View.VISIBLE);
            exitBtn_layout.setVisibility(View.GONE);
            txtBigTitle.setText("Facebook Login");
            str_email = "";
            str_referral = "";
        }else{
            email_big_layout.setVisibility(View.GONE);
            exitBtn_layout.setVisibility(View.VISIBLE);
            txtBigTitle.setText("Do you have a referral code?");
            str_referral = "";
        }

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable newShape_small = new GradientDrawable();
        newShape_small.setShape(GradientDrawable.RECTANGLE);
        // Only the top-left and top-right corners get a 30 px radius. The body below rounds only
        // its bottom corners, so the two pieces join into one rounded card.
        newShape_small.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        newShape_small.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(newShape_small);

        GradientDrawable newShape_big = new GradientDrawable();
        newShape_big.setShape(GradientDrawable.RECTANGLE);
        newShape_big.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        newShape_big.setColor(getResources().getColor(R.color.white));
        main_layout.setBackgroundDrawable(newShape_big);

        GradientDrawable newShape_big_button = new GradientDrawable();
        newShape_big_button.setShape(GradientDrawable.RECTANGLE);
        newShape_big_button.setCornerRadius(15);
        newShape_big_button.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(newShape_big_button);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        // A view that already has a parent cannot be set as a dialog's content, so it is detached
        // first.
        if (konten.getParent() != null) {
            ((ViewGroup) konten.getParent()).removeView(konten);
        }

        final Dialog update_email_dialog = new Dialog(Login_Page_Activity.this);
        update_email_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        update_email_dialog.setContentView(konten);
        // Back presses and outside taps do not close the dialog; only a successful submit or exit,
        // or the QR button, dismisses it.
        update_email_dialog.setCancelable(false);

        // The window attributes are copied and applied unchanged here, unlike qr_popup, which also
        // sets the size.
        WindowManager.LayoutParams genLP = new WindowManager.LayoutParams();
        genLP.copyFrom(update_email_dialog.getWindow().getAttributes());


        update_email_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        update_email_dialog.getWindow().setAttributes(genLP);
        update_email_dialog.getWindow().setGravity(Gravity.CENTER);


        update_email_dialog.show();

        // This listener only logs the selected label; the submit and exit handlers query the
        // checked button themselves.
        radiogroup_referral.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selected = (RadioButton) group.findViewById(checkedId);
                if(selected != null && checkedId > -1){
                    System.out.println("GREATT " + selected.getText());
                }
            }
        });



        // The consent line is built from the company_name resource, and tapping the terms text
        // opens TOC_Page without closing the dialog.
        String textSignIn = "I agree to " + getResources().getString(R.string.company_name) + "'s ";
        txtMsg.setText(textSignIn);
        txtTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login_Page_Activity.this, TOC_Page.class);
                startActivity(intent);
            }
        });
        // Checks run in this order: terms checkbox, then in "number" mode the email (at least 5
        // characters and a full match of Patterns.EMAIL_ADDRESS), then the referral choice. For
        // example, "a@b" has 3 characters and fails the length check, while "abcde" passes the
        // length check but fails the pattern.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_terms.isChecked()) {
                    if (from.equals("number")) {
                        String str_email_number = etEmail.getText().toString();
                        // Both rejection paths show the same message, so a short address and a
                        // malformed one look the same to the user.
                        if (str_email_number.length() < 5) {
                            Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
                        } else {
                            if (isEmailValid(str_email_number)) {
                                str_email = str_email_number;
                                // getCheckedRadioButtonId returns -1 when nothing is checked. The
                                // dialog starts with radio_code checked, so one option is selected
                                // here.
                                RadioButton radioplus = (RadioButton) radiogroup_referral.findViewById(radiogroup_referral.getCheckedRadioButtonId());
                                System.out.println("GREATTBBBBB " + radioplus.getText());
                                // The branch depends on the button's displayed text matching this
                                // exact English string. A translated or reworded label would send
                                // every submit into the code-required branch.
                                if (radioplus.getText().equals("I don't have referral code")) {
                                    if (register_3rdparty_via.equals("fb")) {
                                        new FBSignIn().execute();
                                    } else if (register_3rdparty_via.equals("google")) {
                                        // GoogleSignIn takes copies of the shared fields;
                                        // str_email was set either from the Google account or just
                                        // above from the typed address.
                                        new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                                    }
                                    // The dialog closes only after a sign-in task has started.
                                    // Every validation failure leaves it open with a toast.
                                    update_email_dialog.dismiss();
                                } else {
                                    String referral = etReferral.getText().toString();
                                    if (referral.length() == 0) {
                                        str_referral = "";
                                        Toast.makeText(getApplicationContext(), "Please enter your referral code", Toast.LENGTH_LONG).show();
                                    } else {
                                        // A typed code is stored in str_referral, where FBSignIn
                                        // reads it and GoogleSignIn receives it as an argument.
                                        str_referral = referral;

                                        if (register_3rdparty_via.equals("fb")) {
                                            new FBSignIn().execute();
                                        } else if (register_3rdparty_via.equals("google")) {
                                            new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                                        }
                                        update_email_dialog.dismiss();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // In "email" mode the address already came from the provider, so only the
                        // referral choice is checked.
                        RadioButton radioplus = (RadioButton) radiogroup_referral.findViewById(radiogroup_referral.getCheckedRadioButtonId());
                        System.out.println("GREATTBBBBB " + radioplus.getText());
                        if (radioplus.getText().equals("I don't have referral code")) {
                            if (register_3rdparty_via.equals("fb")) {
                                new FBSignIn().execute();
                            } else if (register_3rdparty_via.equals("google")) {
                                new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                            }
                            update_email_dialog.dismiss();
                        } else {
                            String referral = etReferral.getText().toString();
                            if (referral.length() == 0) {
                                str_referral = "";
                                Toast.makeText(getApplicationContext(), "Please enter your referral code", Toast.LENGTH_LONG).show();
                            } else {
                                str_referral = referral;

                                if (register_3rdparty_via.equals("fb")) {
                                    new FBSignIn().execute();
                                } else if (register_3rdparty_via.equals("google")) {
                                    new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                                }
                                update_email_dialog.dismiss();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You must agree to the terms and conditions to our Terms of Use and Privacy Policy to register your account.", Toast.LENGTH_LONG).show();
                }
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit button is visible only outside "number" mode. With the no-code option
                // selected it signs in without a referral; with the code option selected it only
                // shows a toast and the dialog stays open.
                if (!from.equals("number")){
                    RadioButton radioplus = (RadioButton) radiogroup_referral.findViewById(radiogroup_referral.getCheckedRadioButtonId());
                    System.out.println("GREATTBBBBB " + radioplus.getText());
                    if (radioplus.getText().equals("I don't have referral code")){
                        if (register_3rdparty_via.equals("google")) {
                            new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                        } else {
                            // Any register_3rdparty_via value other than "google", including "",
                            // starts FBSignIn here.
                            new FBSignIn().execute();
                        }
                        update_email_dialog.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please enter your referral code", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is saved before the dialog closes so that onQRCodeRead or a refused
                // permission can reopen a new dialog in the same mode.
                from_for_qr = from;
                update_email_dialog.dismiss();
                // -1 is PackageManager.PERMISSION_DENIED. On a request, onRequestPermissionsResult
                // either opens the scanner or reopens the dialog.
                if (ContextCompat.checkSelfPermission(Login_Page_Activity.this, android.Manifest.permission.CAMERA) == -1) {
                    ActivityCompat.requestPermissions(Login_Page_Activity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    qr_popup();
                }
            }
        });

    }



    /**
     * Opens a full-screen scanner dialog. The reader gets its listener and camera only if the
     * camera permission is already granted; otherwise this asks again, and a grant calls this
     * method again.
     */
    private void qr_popup() {

        LayoutInflater inflater = getLayoutInflater();
        View konten = inflater.inflate(R.layout.popup_scan_qr, null);

        // The reader view comes from the freshly inflated layout, and the field is replaced on
        // every call.
        qrCodeReaderView = (QRCodeReaderView) konten.findViewById(R.id.qrdecoderview);

        qr_dialog = new Dialog(contextpage);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(konten);
        qr_dialog.setCancelable(true);

        WindowManager.LayoutParams genLP = new WindowManager.LayoutParams();
        genLP.copyFrom(qr_dialog.getWindow().getAttributes());
        // MATCH_PARENT in both directions makes the scanner fill the screen, with the content
        // anchored to the bottom.
        genLP.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        genLP.height = ViewGroup.LayoutParams.MATCH_PARENT;

        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(genLP);
        qr_dialog.getWindow().setGravity(Gravity.BOTTOM);

        qr_dialog.show();


        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            // Registering this activity routes decoded text to onQRCodeRead. Autofocus runs every
            // 2000 ms, and because setBackCamera is called after setFrontCamera, the back camera
            // ends up selected.
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }
    }

    /**
     * Treats the scanned text as AESCrypt ciphertext and decrypts it with the fixed key string. On
     * success the plaintext becomes the referral code prefilled in a new dialog in the saved mode.
     * A decryption or format failure shows "Invalid QR" and does not reopen the dialog.
     */
    @Override
    public void onQRCodeRead(String decodedData, PointF[] points) {
        System.out.println(" QRRRRRRRRR " + decodedData);
        String key_enc = "";
        String  key_dec = "";
        try {
            key_enc = decodedData;
                // This string is passed to AESCrypt.decrypt as its password, so only codes
                // encrypted with the same string decrypt.
                key_dec = "REPLACE_WITH_REFERRAL_QR_KEY";

                // Invalid Base64 or a wrong key raises one of the two caught exception types, so
                // neither reaches the caller.
                String message  =  AESCrypt.decrypt(key_dec, key_enc);
                update_email_dialog_popup(from_for_qr,message);


        } catch (GeneralSecurityException | IllegalArgumentException e) {
            System.out.println(decodedData +" errrorrr qr " + e);
            Toast.makeText(getApplicationContext(), "Invalid QR", Toast.LENGTH_LONG).show();
        }

        // The scanner closes after every read, whether it succeeded or failed.
        qr_dialog.dismiss();
    }

    /**
     * Only MY_CAMERA_REQUEST_CODE is handled. A grant opens the scanner; a denial, or an empty
     * result array from an interrupted request, reopens the registration dialog with no referral
     * so registration can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qr_popup();
                } else {
                    Toast.makeText(Login_Page_Activity.this, "Permission not received", Toast.LENGTH_LONG).show();
                    update_email_dialog_popup(from_for_qr,"");
                }
                break;
            }
        }
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Google request code is handled here; every other result is passed to the
        // Facebook SDK through callbackManager.
        if (requestCode == GoogleSignInCode)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed or cancelled Google sign-in does nothing, with no message and no task
            // started.
            if (result.isSuccess())
            {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null)
                {
                    //getting basic info
                    google_email = account.getEmail();
                    // The email, id and name are kept in activity fields and passed to
                    // GoogleCheckingFirstTime together with the names derived below.
                    google_id = account.getId();
                    // With no display name, the email address stands in. It has no spaces, so it
                    // becomes the whole first name and the last name is "".
                    if (account.getDisplayName() == null){
                        google_name = account.getEmail();
                    }else{
                        google_name = account.getDisplayName();
                    }


                    System.out.println("GOOOGLE " + google_email);
                    System.out.println("GOOOGLE " + google_name);
                    System.out.println("GOOOGLE " + google_id);
                    // Splitting on single spaces keeps the first and last parts: "Ana Maria Lopez"
                    // gives "Ana" and "Lopez", dropping "Maria". "Ana" alone gives first name
                    // "Ana" and last name "". " Ana" gives an empty first name and "Ana" as the
                    // last name.
                    String[] names = google_name.split(" ");


                    if (names.length > 1){
                        google_first_name = names[0];
                        google_last_name = names[names.length - 1];
                    }else{
                        google_first_name = google_name;
                        google_last_name = "";
                    }


                    // The referral starts empty; a code can only be added later through the
                    // registration dialog.
                    new GoogleCheckingFirstTime(google_email,google_id,google_first_name,google_last_name,"").execute();

                }

            }


        } else{

            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the Google account picker. The earlier sign-out is only attempted while the client is
     * connected.
     */
    public void UserSignInMethod()
    {
        System.out.println("GOOOGLETEST A");

        // signOut throws while the client is not connected (Play services missing or still
        // connecting); there is no earlier Google account to sign out of then.
        if (googleApiClient.isConnected()) {
        // Signing out first keeps the next sign-in from reusing the previously chosen Google
        // account. The sign-out is asynchronous and its callback only logs, and the intent below
        // is started without waiting for it.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

                System.out.println("GOOOGLETEST B");

            }
        });
        }

        // The sign-in intent is built and started even when the client is not connected, and its
        // result returns through onActivityResult.
        Intent AuthIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        System.out.println("GOOOGLETEST C");
        startActivityForResult(AuthIntent, GoogleSignInCode);
    }

    /**
     * Asks the server whether this Google account is already registered. error is "none" or the
     * server's error text, found holds the server's flag, and no_connection marks both transport
     * failures and unparseable replies.
     */
    public class GoogleCheckingFirstTime extends AsyncTask<String, String, String> {
        String error, found;
        ProgressDialog pd;
        String google_id, google_email,google_firstname,google_lastname,google_referral;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        /**
         * The values are copied into the task so that later changes to the shared activity fields
         * during the request do not affect it.
         */
        public GoogleCheckingFirstTime (String  google_email,String  google_id, String google_firstname, String google_lastname, String google_referral) {
            this.google_email = google_email;
            this.google_id = google_id;
            this.google_firstname = google_firstname;
            this.google_referral= google_referral;
            this.google_lastname = google_lastname;

        }
        @Override
        protected void onPreExecute() {
            // createProgressDialog has usually shown the dialog already; calling show again on a
            // dialog that is showing does not open a second one.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "&google_id="+google_id
                    +"&company_id="+company_id
                    +"&email="+Uri.encode(google_email);
            // Content-Length counts UTF-8 bytes, while DataOutputStream.writeBytes writes one byte
            // per char. The two agree only while the body is ASCII.
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            // The company id is sent in the query string and also in the body.
            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=RegisterApps&action=checkGoogleAccount&platform=hotel&company_id="+company_id;
            try{

                URL object = new URL(url);
                urlConnection = (HttpsURLConnection) object.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                // getResponseCode sends the request and waits for the status. For error statuses
                // getInputStream then throws IOException, so those end up in the no_connection
                // path.
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Reading response from input Stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                // readLine strips line breaks and the lines are joined with nothing between them,
                // which still leaves valid JSON for the parser.
                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();

                //printing result from response
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject obj = new JSONObject(response.toString());
                    // A top-level "error" key marks failure. Otherwise result.found must be
                    // present, and a missing key or non-JSON body falls into the catch with the
                    // raw body added to the message.
                    if (obj.has("error")){
                        error = obj.getString("error");
                    }else{
                        error = "none";
                        found = obj.getJSONObject("result").getString("found");
                    }
                } catch (JSONException e ){
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch(IOException e) {
                // Network failures and HTTP error statuses both land here, and the alert shows
                // only the exception message.
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            // The return value is unused; results travel through the task's fields to
            // onPostExecute.
            return null;
        }

        /**
         * Runs on the UI thread. Without no_connection, the JSON parsed and one branch assigned
         * error, so error is not null here.
         */
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);
            }else {
                if (error.equals("none")) {
                    // Copies the Google profile into the shared fields, where the registration
                    // dialog and later tasks read it.
                    str_email = google_email;
                    str_id = google_id;
                    str_firstname = google_firstname;
                    str_lastname = google_lastname;
                    str_referral = google_referral;
                    // "0" means no account yet: the dialog opens in "email" mode because Google
                    // already supplied the address. Any other value signs in directly.
                    if (found.equals("0")){
                        register_3rdparty_via = "google";
                        update_email_dialog_popup("email", str_referral);
                    }else{
                        new GoogleSignIn(str_email, str_id, str_firstname, str_lastname, str_referral).execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Sends the Google profile to the access endpoint. On an "OK" status it gets back an agent key
     * and a success message; otherwise it gets the server's message as the error.
     */
    public class GoogleSignIn extends AsyncTask<String, String, String> {
        String error, agent_key;
        ProgressDialog pd;
        String google_id, google_email, str_firstname, str_lastname, str_referral;
        String success;
        boolean no_connection = false;
        String connection_error = "";



        /**
         * Arguments are copied into this task, so the URL encoding below changes only the task's
         * copies and not the shared activity fields.
         */
        public GoogleSignIn (String google_email, String google_id,String str_firstname,String str_lastname, String str_referral) {
            this.google_email = google_email;
            this.google_id = google_id;
            this.str_firstname = str_firstname;
            this.str_referral = str_referral;
            this.str_lastname = str_lastname;

        }
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            // This raw form is a fallback: if URL encoding throws below, the referral is still
            // sent, unencoded. str_referral must be non-null, because isEmpty is called on it.
            String referral_code = "";
            if (!str_referral.isEmpty()){
                referral_code = "&referral_code="+str_referral;
            }

            // URLEncoder turns spaces into "+" and escapes reserved characters, so "Mary Ann" is
            // sent as "Mary+Ann". If encoding throws, the values encoded so far keep their new
            // form and the rest stay raw.
            try {
                str_firstname = URLEncoder.encode(str_firstname, "UTF-8");
                str_lastname = URLEncoder.encode(str_lastname, "UTF-8");
                google_email = URLEncoder.encode(google_email, "UTF-8");
                if (!str_referral.isEmpty()){
                    referral_code = "&referral_code="+URLEncoder.encode(str_referral, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The referral pair is appended only when a code was given; google_id is not encoded.
            String data = "&email="+google_email
                    +"&google_id="+google_id
                    +"&first_name="+str_firstname
                    +"&last_name="+str_lastname
                    +referral_code;
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            // A different base URL resource is used than for the check, with form=google and dev=1
            // in the query.
            String url = getResources().getString(R.string.app_url_api_hotelaccess_c3)+"?form=google&dev=1&platform=hotel&company_id="+company_id;
            try{

                URL object = new URL(url);
                urlConnection = (HttpsURLConnection) object.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Reading response from input Stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();

                //printing result from response
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject obj = new JSONObject(response.toString());
                    // A missing "status" key, or a missing result.agent on "OK", throws
                    // JSONException and is reported through connection_alert.
                    if (obj.getString("status").equals("OK")){
                        agent_key = obj.getJSONObject("result").getString("agent");
                        error = "none";
                        success = obj.getString("message");
                    }else{
                        error = obj.getString("message");
                    }
                } catch (JSONException e ){
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch(IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);


            }else {
                if (error.equals("none")) {
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();

                    //save agent
                    SharedPreferences user_data = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                    // The agent key is stored with the same "fromfb" "yes" marker that FBSignIn
                    // writes, so social and password logins can be told apart.
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.putString("agent", agent_key);
                    editor.putString("fromfb", "yes");
                    editor.apply();

                    // "status" "1" in "LoginSuccess" is the flag that onCreate reads back through
                    // getPreferences.
                    setPreferences(contextpage, "status", "1");
                    // TokenIDSend is started last, after the agent key and status flag have been
                    // saved.
                    new TokenIDSend(contextpage, agent_key).execute();
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Checks whether a Facebook id is registered when the profile supplied an email. Unlike
     * FBCheckingFirstTime, it never sets error and reads result.found without checking a status
     * field.
     */
    public class FBCheckingFirstTimeEmail extends AsyncTask<String, String, String> {
        String error, found;
        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Login_Page_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the company id and the shared str_id go in the body; neither is URL-encoded.
            String data = "&company_id="+company_id
                    +"&facebook_id="+str_id;
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            // A fixed address is used here, not the app_url_api_hotel_c3 resource that
            // FBCheckingFirstTime uses, and the company id goes only in the body.
            String url = "https://portal.example/hotelbookingdev/hotel/?form=RegisterApps&action=checkFacebookAccount";

            try{

                URL object = new URL(url);
                urlConnection = (HttpsURLConnection) object.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Reading response from input Stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();

                //printing result from response
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject obj = new JSONObject(response.toString());

                    // A reply without result.found, such as an error reply, throws JSONException
                    // and goes to the alert together with the raw body.
                    found = obj.getJSONObject("result").getString("found");

                } catch (JSONException e ){
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);


            }else {
                // An unregistered account opens the dialog in "email" mode, since str_email
                // already holds the Facebook address. Otherwise FBSignIn runs at once.
                if (found.equals("0")){
                    register_3rdparty_via = "fb";
                    update_email_dialog_popup("email", "");
                } else {
                    new FBSignIn().execute();
                }

            }

        }
    }

    /**
     * Checks whether a Facebook id is registered when the profile had no email. A non-"OK" status
     * is treated like a connection failure, with the server's message shown in the alert.
     */
    public class FBCheckingFirstTime extends AsyncTask<String, String, String> {
        String error, found;
        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Login_Page_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The same body as FBCheckingFirstTimeEmail: company id and Facebook id, both
            // unencoded.
            String data = "&company_id="+company_id
                    +"&facebook_id="+str_id;
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=RegisterApps&action=checkFacebookAccount&platform=hotel&company_id="+company_id;


            try{

                URL object = new URL(url);
                urlConnection = (HttpsURLConnection) object.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Reading response from input Stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();

                //printing result from response
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject obj = new JSONObject(response.toString());
                    // Only an "OK" status reads found. Any other status leaves found null but sets
                    // no_connection, so onPostExecute never reads found in that case.
                    if (obj.getString("status").equals("OK")){
                        found = obj.getJSONObject("result").getString("found");
                    }else{
                        no_connection = true;
                        // optString falls back to the whole response body when the reply has no
                        // "message" key.
                        connection_error = obj.optString("message", response.toString());
                    }

                } catch (JSONException e ){
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);


            }else {
               // "0" opens the dialog in "number" mode, which shows the email field and clears
               // str_email, because this path had no address from Facebook.
               if (found.equals("0")){
                   register_3rdparty_via = "fb";
                   update_email_dialog_popup("number","");
                } else {
                    new FBSignIn().execute();
                }

            }

        }
    }
    /**
     * Registers or signs in a Facebook user from the shared activity fields, not from constructor
     * arguments, so those fields must be filled before execute is called.
     */
    public class FBSignIn extends AsyncTask<String, String, String> {
        String error, agent_key;
        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Login_Page_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The raw referral pair is a fallback in case the encoding below throws.
            String referral_code = "";
            // The email is encoded into a local variable, so str_email keeps its raw form. The
            // first and last names, by contrast, are overwritten in the shared fields with their
            // encoded form.
            String encoded_email = str_email;
            if (!str_referral.equals("")){
                referral_code = "&referral_code="+str_referral;
            }

            try {
                str_firstname = URLEncoder.encode(str_firstname, "UTF-8");
                str_lastname = URLEncoder.encode(str_lastname, "UTF-8");
                encoded_email = URLEncoder.encode(str_email, "UTF-8");
                if (!str_referral.equals("")){
                    referral_code = "&referral_code="+URLEncoder.encode(str_referral, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The field order matches GoogleSignIn, with facebook_id in place of google_id; str_id
            // is not encoded.
            String data = "&email="+encoded_email
                    +"&facebook_id="+str_id
                    +"&first_name="+str_firstname
                    +"&last_name="+str_lastname
                    +referral_code;
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            // The access endpoint is selected with form=facebook; the query also carries dev=1 and
            // the company id.
            String url = getResources().getString(R.string.app_url_api_hotelaccess_c3)+"?form=facebook&dev=1&platform=hotel&company_id="+company_id;

            try{

                URL object = new URL(url);
                urlConnection = (HttpsURLConnection) object.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Reading response from input Stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();

                //printing result from response
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject obj = new JSONObject(response.toString());
                    // On "OK" the message and result.agent are required, and a missing key goes to
                    // the alert through the JSONException catch.
                    if (obj.getString("status").equals("OK")){
                        error = "none";
                        success = obj.getString("message");
                        agent_key = obj.getJSONObject("result").getString("agent");
                    }else{
                        error = obj.getString("message");
                    }
                } catch (JSONException e ){
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);


            }else {
                // error is set whenever the reply parsed, so on this path it is "none" or the
                // server's message.
                if (error.equals("none")) {
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();

                    //save agent
                    SharedPreferences user_data = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = user_data.edit();
                    // Stored with "fromfb" "yes", the same marker GoogleSignIn writes, as opposed
                    // to the "no" that SignIn writes.
                    editor.putString("agent", agent_key);
                    editor.putString("fromfb", "yes");


                    editor.apply();
                    setPreferences(contextpage, "status", "1");
                    new TokenIDSend(contextpage, agent_key).execute();

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Password login. Success is signalled by the absence of an "error" key, and the reply must
     * carry "success" and result.agent.
     */
    public class SignIn extends AsyncTask<String, String, String> {
        String error, agent_key;
        ProgressDialog pd;
        String email, password;
        String success;
        boolean no_connection = false;
        String connection_error = "";



        /**
         * The raw credentials are kept in the task; encoding happens in doInBackground.
         */
        public SignIn (String email, String password) {
            this.email = email;
            this.password = password;

        }
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Login_Page_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // form-encode the credentials so characters like '&' or '+' survive the POST body
            String encoded_email = email, encoded_password = password;
            try {
                encoded_email = URLEncoder.encode(email, "UTF-8");
                encoded_password = URLEncoder.encode(password, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body starts with "&", which yields an empty first pair, followed by company id,
            // username and password.
            String data = "&company_id="+company_id
                    +"&username="+encoded_email
                    +"&password="+encoded_password;
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;
            HttpsURLConnection urlConnection = null;
            // A fixed address is used rather than a string resource, with the form chosen by the
            // query parameter.
            String url = "https://portal.example/hotelbookingdev/hotelaccess/mobile.php?form=login";

                try{

                    URL object = new URL(url);
                    urlConnection = (HttpsURLConnection) object.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(data);
                    wr.flush();
                    wr.close();
                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'POST' request to URL : " + url);
                    // The logged parameters are rebuilt without the password, so the password is
                    // never printed even though it is in the body.
                    System.out.println("Post parameters : &company_id=" + company_id + "&username=" + encoded_email);
                    System.out.println("Response Code : " + responseCode);

                    // Reading response from input Stream
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    String output;
                    StringBuilder response = new StringBuilder();

                    while ((output = in.readLine()) != null) {
                        response.append(output);
                    }
                    in.close();

                    //printing result from response
                    System.out.println("Result : " + response.toString());

                    try{
                        JSONObject obj = new JSONObject(response.toString());
                        // Unlike the social sign-in tasks, this reply is judged by the presence of
                        // an "error" key, not by a "status" value.
                        if (obj.has("error")){
                            error = obj.getString("error");
                        }else{
                            error = "none";
                            success = obj.getString("success");
                            agent_key = obj.getJSONObject("result").getString("agent");
                        }
                    } catch (JSONException e ){
                        e.printStackTrace();
                        no_connection = true;
                        connection_error = e.getMessage() + response.toString();
                    }

            }catch(IOException e) {
                Log.e("error", "cannot fetch data 1" );
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println("FINISH");
            if (no_connection){
                connection_alert(connection_error);


            }else {
                // A successful login shows the server's "success" text, then saves the session
                // state exactly as the social paths do, apart from the marker.
                if (error.equals("none")) {
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();


                    //save agent
                    SharedPreferences user_data = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.putString("agent", agent_key);
                    // "no" marks a password login, in contrast to the "yes" written by both social
                    // sign-in tasks.
                    editor.putString("fromfb", "no");

                    editor.apply();
                    setPreferences(Login_Page_Activity.this, "status", "1");
                    new TokenIDSend(Login_Page_Activity.this, agent_key).execute();

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }



    /**
     * Writes a string into the "LoginSuccess" file. commit is synchronous, so the value can be
     * read back as soon as this returns.
     */
    public void setPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LoginSuccess", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the "LoginSuccess" file of the given context and returns "" for a missing key.
     */
    public String getPreferences(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("LoginSuccess", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }



    /**
     * Static so any context can create the shared spinner dialog. It is shown before
     * setContentView because ProgressDialog installs its own layout when first shown, which would
     * replace a custom layout set earlier.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // show throws BadTokenException when the context's window is not usable. The exception is
        // swallowed and the dialog is still configured and returned, unshown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Non-cancelable, so the spinner stays until the task's onPostExecute dismisses it.
        dialog.setCancelable(false);
        // A transparent window background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Shows the given message in an alert with an empty title. The tasks pass either an exception
     * message, sometimes with the raw response appended, or a server message.
     */
    public void connection_alert(String connection_error){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Login_Page_Activity.this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(connection_error);
        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int id) {

                // OK only cancels the alert; no request is retried, and the user starts the
                // sign-in again.
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

}
